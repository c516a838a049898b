/*
 * Describes one polling subscription: a named set of data nodes, an update interval in seconds and
 * the listeners that receive each round of values. The owning adapter schedules it, sets its state
 * to Started or Stopped, and calls notifyListeners with the values read on each run. Every
 * listener is passed the adapter given to the constructor. The node list is held by reference, so
 * whoever builds the subscription can fill it through getSubscriptionNodes.
 */
package com.ge.dspmicro.machineadapter.healthmonitor.data;

import com.ge.dspmicro.machinegateway.api.adapter.DataSubscriptionState;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.ISubscriptionMachineAdapter;
import com.ge.dspmicro.machinegateway.types.PDataNode;
import com.ge.dspmicro.machinegateway.types.PDataValue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HealthMonitorSubscription implements IDataSubscription {
    private ISubscriptionMachineAdapter adapter;
    /**
     * A new random id per instance; the adapter keys its subscription and schedule maps on it.
     */
    private UUID uuid = UUID.randomUUID();
    private String name;
    private int updateInterval;
    private DataSubscriptionState state = DataSubscriptionState.NotStarted;
    private List<IDataSubscriptionListener> listeners = new ArrayList<IDataSubscriptionListener>();
    /**
     * Null until setNodes is called; getNodes and getSubscriptionNodes both return this same list,
     * not a copy.
     */
    private List<PDataNode> nodes;

    public HealthMonitorSubscription(ISubscriptionMachineAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public UUID getId() {
        return this.uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(int updateInterval) {
        this.updateInterval = updateInterval;
    }

    @Override
    public List<PDataNode> getSubscriptionNodes() {
        return this.nodes;
    }

    public List<PDataNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<PDataNode> nodes) {
        this.nodes = nodes;
    }

    public DataSubscriptionState getState() {
        return state;
    }

    public void setState(DataSubscriptionState state) {
        this.state = state;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Name: " + this.getName() + "\t");
        sb.append("Interval: " + this.updateInterval + "\t");
        sb.append("State: " + this.state + "\t");
        sb.append("Nodes:");
        for (PDataNode node : this.nodes) {
            sb.append(node.getName() + "\t");
        }
        return sb.toString();
    }

    /**
     * Listeners are called in the order they were added, on the caller's thread; a listener that
     * throws stops the remaining ones from being called for that round.
     */
    public void notifyListeners(List<PDataValue> values) {
        for (IDataSubscriptionListener listener : this.listeners) {
            listener.onDataUpdate(adapter, values);
        }
    }

    public void addDataSubscriptionListener(IDataSubscriptionListener listener) {
        // Adding the same listener again is ignored, so it is notified only once per round.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDataSubscriptionListener(IDataSubscriptionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the live list, so changes made through it decide who notifyListeners reaches.
     */
    public List<IDataSubscriptionListener> getDataSubscriptionListeners() {
        return listeners;
    }

}
