/*
 * Checks that each label of the metatype annotations on HealthMonitorAdapter.Config is a %key with
 * an entry in its localization file.
 */
package com.ge.dspmicro.machineadapter.healthmonitor.impl;

import static org.junit.Assert.assertTrue;

import aQute.bnd.annotation.metatype.Meta;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import org.junit.Test;

public class HealthMonitorMetatypeTest {

    @Test
    public void everyMetatypeLabelIsInItsLocalization() throws Exception {
        // bnd names the localization after the Config interface.
        Properties labels = new Properties();
        // getName gives the full dotted name with $ before Config, so the file sought sits at the
        // class path root under that name; if it is missing, in is null and load throws.
        try (InputStream in = getClass().getResourceAsStream("/" + HealthMonitorAdapter.Config.class.getName() + ".properties")) {
            labels.load(in);
        }
        assertLabel(labels, HealthMonitorAdapter.Config.class.getAnnotation(Meta.OCD.class).name());
        for (Method method : HealthMonitorAdapter.Config.class.getDeclaredMethods()) {
            Meta.AD ad = method.getAnnotation(Meta.AD.class);
            assertLabel(labels, ad.name());
            assertLabel(labels, ad.description());
        }
    }

    private void assertLabel(Properties labels, String name) {
        assertTrue(name, name.startsWith("%") && labels.containsKey(name.substring(1)));
    }
}
