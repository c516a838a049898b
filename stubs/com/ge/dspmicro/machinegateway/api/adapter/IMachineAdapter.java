package com.ge.dspmicro.machinegateway.api.adapter;

import com.ge.dspmicro.machinegateway.types.PDataNode;
import com.ge.dspmicro.machinegateway.types.PDataValue;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the machine gateway's adapter API, which no registry serves: the members that
 * HealthMonitorAdapter overrides.
 */
public interface IMachineAdapter {
    public UUID getId();

    public MachineAdapterInfo getInfo();

    public MachineAdapterState getState();

    public List<PDataNode> getNodes();

    public PDataValue readData(UUID nodeId) throws MachineAdapterException;

    public void writeData(UUID nodeId, PDataValue value) throws MachineAdapterException;
}
