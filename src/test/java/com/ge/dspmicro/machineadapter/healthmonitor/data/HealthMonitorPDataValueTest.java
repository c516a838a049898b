package com.ge.dspmicro.machineadapter.healthmonitor.data;

import static org.junit.Assert.assertEquals;

import com.ge.dspmicro.machinegateway.types.PEnvelope;

import java.net.URI;
import java.util.UUID;

import org.junit.Test;

public class HealthMonitorPDataValueTest {

    /**
     * Builds only a value, so the address comes from the node type and drive alone.
     */
    private URI address(NodeType type, String drive) {
        HealthMonitorDataNode node = new HealthMonitorDataNode(UUID.randomUUID(), "node", UUID.randomUUID(), type, drive);
        return new HealthMonitorPDataValue(node, new PEnvelope(1.0)).getAddress();
    }

    @Test
    public void addressHasTypeAndDriveOfDiskNodes() {
        URI disk = address(NodeType.SYSTEM_DISK_USAGE, "C:");
        assertEquals("com.ge.dspmicro.machineadapter.healthmonitor", disk.getScheme());
        // The raw path keeps percent-encoding, so "C:" appears as C%3A. getPath would decode it.
        assertEquals("/SYSTEM_DISK_USAGE/C%3A", disk.getRawPath());
        // A null drive gives "default". Non-disk types leave the drive out.
        assertEquals("/SYSTEM_DISK_USAGE/default", address(NodeType.SYSTEM_DISK_USAGE, null).getPath());
        assertEquals("/SYSTEM_CPU_USAGE", address(NodeType.SYSTEM_CPU_USAGE, "C:").getPath());
    }
}
