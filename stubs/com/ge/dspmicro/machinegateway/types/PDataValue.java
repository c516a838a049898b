package com.ge.dspmicro.machinegateway.types;

import java.net.URI;
import java.util.UUID;

/**
 * Stand-in for the machine gateway's value type, which no registry serves: a reading of a node,
 * with its quality, node name and address.
 */
public class PDataValue {
    private UUID nodeId;
    private PEnvelope envelope;
    private PQuality.QualityEnum quality;
    private String nodeName;
    private URI address;

    public PDataValue(UUID nodeId, PEnvelope envelope, PQuality.QualityEnum quality) {
        this.nodeId = nodeId;
        this.envelope = envelope;
        this.quality = quality;
    }

    public PEnvelope getEnvelope() {
        return envelope;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public URI getAddress() {
        return address;
    }

    public void setAddress(URI address) {
        this.address = address;
    }
}
