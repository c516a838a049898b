/*
 * Builds HealthMonitorConfiguration from XML files written into a temporary folder and checks
 * which nodes and subscriptions it creates from them, and the exact message it refuses a missing
 * or malformed file with.
 */
package com.ge.dspmicro.machineadapter.healthmonitor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ge.dspmicro.machineadapter.healthmonitor.data.HealthMonitorDataNode;
import com.ge.dspmicro.machineadapter.healthmonitor.data.HealthMonitorSubscription;
import com.ge.dspmicro.machineadapter.healthmonitor.data.NodeType;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HealthMonitorConfigurationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String xml) throws Exception {
        // newFile gives a fresh, uniquely named file on each call, so several files can be written
        // per test.
        File file = folder.newFile();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void buildsNodesOfKnownTypesAndLinksSubscriptionsByName() throws Exception {
        // Five nodes, one of them gpu with GPU_USAGE, which the assertions below expect to be left
        // out; the subscription names disk, gpu and cpu.
        File file = write("<healthMonitorAdapterConfig>"
                + "<dataNode name='cpu' nodeType='SYSTEM_CPU_USAGE'/>"
                + "<dataNode name='mem' nodeType='SYSTEM_MEMORY_USAGE'/>"
                + "<dataNode name='jvm' nodeType='JVM_MEMORY_USAGE'/>"
                + "<dataNode name='disk' nodeType='SYSTEM_DISK_USAGE' drive='C:'/>"
                + "<dataNode name='gpu' nodeType='GPU_USAGE'/>"
                + "<dataSubscription name='sub' updateInterval='7'>"
                + "<nodeName>disk</nodeName><nodeName>gpu</nodeName><nodeName>cpu</nodeName>"
                + "</dataSubscription></healthMonitorAdapterConfig>");
        HealthMonitorConfiguration configuration = new HealthMonitorConfiguration(file.getPath());
        UUID adapterId = UUID.randomUUID();

        List<HealthMonitorDataNode> nodes = configuration.createNodes(adapterId);
        // Four nodes remain, in file order, so index 3 is disk with its drive C:.
        assertEquals(4, nodes.size());
        assertEquals(NodeType.SYSTEM_CPU_USAGE, nodes.get(0).getNodeType());
        assertEquals(NodeType.SYSTEM_MEMORY_USAGE, nodes.get(1).getNodeType());
        assertEquals(NodeType.JVM_MEMORY_USAGE, nodes.get(2).getNodeType());
        assertEquals(NodeType.SYSTEM_DISK_USAGE, nodes.get(3).getNodeType());
        assertEquals("C:", nodes.get(3).getDriveName());

        // No adapter is passed; the subscriptions are linked to the nodes built above.
        List<HealthMonitorSubscription> subscriptions = configuration.createSubscriptions(null, nodes);
        assertEquals(1, subscriptions.size());
        HealthMonitorSubscription subscription = subscriptions.get(0);
        assertEquals("sub", subscription.getName());
        assertEquals(7, subscription.getUpdateInterval());
        // Of disk, gpu and cpu, gpu has no node and is skipped, leaving disk then cpu, that is
        // nodes 3 and 0 in nodeName order.
        assertEquals(2, subscription.getSubscriptionNodes().size());
        assertEquals(nodes.get(3), subscription.getSubscriptionNodes().get(0));
        assertEquals(nodes.get(0), subscription.getSubscriptionNodes().get(1));
    }

    @Test
    public void missingOrMalformedFileIsRefusedWithItsMessage() throws Exception {
        String missing = new File(folder.getRoot(), "missing.xml").getPath();
        assertRefused(missing, "Health monitor config file not found: " + missing);
        // Cut off inside a tag, so the file exists but cannot be parsed.
        String malformed = write("<healthMonitorAdapterConfig><dataNode").getPath();
        assertRefused(malformed, "Failed to parse health monitor config file: " + malformed);
    }

    /**
     * fail throws AssertionError, which the catch of MachineAdapterException does not take, so an
     * accepted path fails the test.
     */
    private void assertRefused(String path, String message) {
        try {
            new HealthMonitorConfiguration(path);
            fail("accepted " + path);
        } catch (MachineAdapterException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
