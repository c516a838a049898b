package com.ge.dspmicro.machinegateway.types;

/**
 * Stand-in for the machine gateway's value holder, which no registry serves.
 */
public class PEnvelope {
    private Object value;

    public PEnvelope(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
