package com.ge.dspmicro.machinegateway.api.adapter;

import com.ge.dspmicro.machinegateway.types.PDataNode;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the machine gateway's subscription API, which no registry serves: the members that
 * HealthMonitorSubscription implements and the gateway reads.
 */
public interface IDataSubscription {
    public UUID getId();

    public String getName();

    public List<PDataNode> getSubscriptionNodes();
}
