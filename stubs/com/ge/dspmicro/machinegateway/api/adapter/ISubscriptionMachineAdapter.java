package com.ge.dspmicro.machinegateway.api.adapter;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the machine gateway's adapter API, which no registry serves: the subscription
 * members that HealthMonitorAdapter overrides.
 */
public interface ISubscriptionMachineAdapter extends IMachineAdapter {
    public List<IDataSubscription> getSubscriptions();

    public UUID addDataSubscription(IDataSubscription subscription) throws MachineAdapterException;

    public void removeDataSubscription(UUID subscriptionId);

    public IDataSubscription getDataSubscription(UUID dataSubscriptionId);

    public void addDataSubscriptionListener(UUID dataSubscriptionId, IDataSubscriptionListener listener)
            throws MachineAdapterException;

    public void removeDataSubscriptionListener(UUID dataSubscriptionId, IDataSubscriptionListener listener);
}
