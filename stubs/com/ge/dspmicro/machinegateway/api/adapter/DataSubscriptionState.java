package com.ge.dspmicro.machinegateway.api.adapter;

/**
 * Stand-in for the machine gateway's subscription states, which no registry serves.
 */
public enum DataSubscriptionState {
    NotStarted,
    Started,
    Stopped;
}
