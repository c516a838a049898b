/*
 * Reads every NodeType through HealthInfo on a node built here and checks the value is a
 * percentage rounded to two decimals, with -1 for an unknown drive and null for no node.
 */
package com.ge.dspmicro.machineadapter.healthmonitor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ge.dspmicro.machineadapter.healthmonitor.data.HealthMonitorDataNode;
import com.ge.dspmicro.machineadapter.healthmonitor.data.NodeType;
import com.ge.dspmicro.machinegateway.types.PDataValue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.junit.Test;

public class HealthInfoTest {

    private double read(NodeType type, String drive) {
        HealthMonitorDataNode node = new HealthMonitorDataNode(UUID.randomUUID(), "node", UUID.randomUUID(), type, drive);
        PDataValue value = new HealthInfo().read(node);
        assertEquals("node", value.getNodeName());
        return (Double) value.getEnvelope().getValue();
    }

    @Test
    public void readsEachNodeTypeAsPercentage() throws Exception {
        // A drive that surely exists: the file store of the temp folder, named as
        // FileStore.toString() gives it and upper-cased below.
        String drive = Files.getFileStore(Paths.get(System.getProperty("java.io.tmpdir"))).toString();
        for (NodeType type : NodeType.values()) {
            double usage = read(type, drive.toUpperCase());
            assertTrue(type + " gave " + usage, usage >= 0.0 && usage <= 100.0);
            // A value passes only if rounding to two decimals leaves it unchanged: 12.34 passes,
            // 12.345 does not.
            assertEquals(usage, Math.round(usage * 100.0) / 100.0, 0.0);
        }
    }

    @Test
    public void unknownDriveGivesMinusOneAndNoNodeGivesNull() {
        assertEquals(-1.0, read(NodeType.SYSTEM_DISK_USAGE, "no such drive"), 0.0);
        assertNull(new HealthInfo().read(null));
    }
}
