package com.ge.dspmicro.machinegateway.types;

import java.net.URI;
import java.util.UUID;

/**
 * Stand-in for the machine gateway's node type, which no registry serves: a node of an adapter,
 * known by its id and name. No address is given to a node here, so getAddress returns null.
 */
public class PDataNode {
    private UUID machineAdapterId;
    private String name;
    private UUID nodeId;

    public PDataNode(UUID machineAdapterId, String name, UUID nodeId) {
        this.machineAdapterId = machineAdapterId;
        this.name = name;
        this.nodeId = nodeId;
    }

    public String getName() {
        return name;
    }

    public UUID getNodeId() {
        return nodeId;
    }

    public URI getAddress() {
        return null;
    }
}
