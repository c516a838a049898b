package com.ge.dspmicro.machinegateway.api.adapter;

import com.ge.dspmicro.machinegateway.types.PDataValue;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the machine gateway's listener API, which no registry serves: what a subscription
 * tells its listeners.
 */
public interface IDataSubscriptionListener {
    public void onDataUpdate(ISubscriptionMachineAdapter adapter, List<PDataValue> values);

    public void onSubscriptionDelete(ISubscriptionMachineAdapter adapter, UUID subscriptionId);
}
