/*
 * Holds a gateway data node together with the health metric it reports, as a NodeType, and the
 * drive to measure for disk usage.
 */
package com.ge.dspmicro.machineadapter.healthmonitor.data;

import com.ge.dspmicro.machinegateway.types.PDataNode;

import java.util.UUID;

public class HealthMonitorDataNode extends PDataNode {
    
    private NodeType nodeType;
    /**
     * Read only for SYSTEM_DISK_USAGE nodes when their address is built; null gives the address
     * path "default".
     */
    private String driveName;

    public HealthMonitorDataNode(UUID machineAdapterId, String name, UUID id, NodeType type, String driveName) {
        super(machineAdapterId, name, id);
        this.nodeType = type;
        this.driveName = driveName;
    }

    public String getDriveName() {
        return driveName;
    }

    public void setDriveName(String driveName) {
        this.driveName = driveName;
    }
    
    public NodeType getNodeType() {
        return nodeType;
    }
    
    public void setNodeType(NodeType nodeType) {
        this.nodeType = nodeType;
    }

}
