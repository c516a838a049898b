package com.ge.dspmicro.machinegateway.api.adapter;

/**
 * Stand-in for the machine gateway's adapter error, which no registry serves. It is unchecked, as
 * getDataSubscription throws it undeclared.
 */
public class MachineAdapterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MachineAdapterException(String message) {
        super(message);
    }

    public MachineAdapterException(String message, Throwable cause) {
        super(message, cause);
    }
}
