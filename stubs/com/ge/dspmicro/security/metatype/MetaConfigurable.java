package com.ge.dspmicro.security.metatype;

import aQute.bnd.annotation.metatype.Configurable;

import java.util.Dictionary;

/**
 * Stand-in for the machine gateway's configuration helper, which no registry serves. It hands on
 * to bnd's Configurable, so each method of the interface returns the property named by its
 * Meta.AD id, or its default. The third argument is the gateway's own and is not used here.
 */
public class MetaConfigurable {
    public static <T> T createConfigurable(Class<T> configClass, Dictionary<String, Object> properties,
            boolean gatewayOption) {
        return Configurable.createConfigurable(configClass, properties);
    }
}
