package com.ge.dspmicro.machinegateway.api.adapter;

/**
 * Stand-in for the machine gateway's adapter states, which no registry serves.
 */
public enum MachineAdapterState {
    NotStarted,
    Started,
    Stopped;
}
