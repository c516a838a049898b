/*
 * Drives HealthMonitorAdapter without an OSGi framework: activate writes a two-node,
 * one-subscription config into a temporary folder, points predix.home.dir at it and hands the
 * adapter Mockito mocks for its component context, bundle and ConfigurationAdmin. Each test then
 * checks one part of the adapter's contract, from activation and the id written back to the
 * configuration, to node reads and subscriptions being added, removed and stopped. Updates arrive
 * on the adapter's own schedule, so tests wait for them through a blocking queue with a timeout,
 * and the @After method stops any adapter still started so no schedule outlives its test.
 */
package com.ge.dspmicro.machineadapter.healthmonitor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ge.dspmicro.machineadapter.healthmonitor.data.HealthMonitorSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.DataSubscriptionState;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.ISubscriptionMachineAdapter;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterException;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterInfo;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterState;
import com.ge.dspmicro.machinegateway.types.PDataNode;
import com.ge.dspmicro.machinegateway.types.PDataValue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;

public class HealthMonitorAdapterTest {

    private static final String PID = "com.ge.dspmicro.machineadapter.healthmonitor";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new test instance per test, so each test gets its own mock and its own record
     * of update calls.
     */
    private Configuration configuration = mock(Configuration.class);
    /**
     * Replaced by each activate with a copy of the component properties; the mocked Configuration
     * returns this very table, so what the adapter writes into its configuration can be read here.
     */
    private Hashtable<String, Object> storedProps = new Hashtable<String, Object>();
    private HealthMonitorAdapter adapter;

    /**
     * Turns each update into the list of its node names; the queue lets a test wait for an update
     * that another thread delivers, and poll returns null once its timeout passes.
     */
    private static class Listener implements IDataSubscriptionListener {
        BlockingQueue<List<String>> updates = new LinkedBlockingQueue<List<String>>();
        List<UUID> deleted = new CopyOnWriteArrayList<UUID>();

        @Override
        public void onDataUpdate(ISubscriptionMachineAdapter source, List<PDataValue> values) {
            List<String> names = new ArrayList<String>();
            for (PDataValue value : values) {
                names.add(value.getNodeName());
            }
            updates.add(names);
        }

        @Override
        public void onSubscriptionDelete(ISubscriptionMachineAdapter source, UUID subscriptionId) {
            deleted.add(subscriptionId);
        }
    }

    /**
     * A null adapterId leaves the key out altogether, the case in which the adapter must create an
     * id.
     */
    private void activate(String configFile, String adapterId) throws Exception {
        // Two nodes, cpu and jvm, and one subscription over both, updated every 1 second.
        Files.write(folder.getRoot().toPath().resolve("adapter.xml"), ("<healthMonitorAdapterConfig>"
                + "<dataNode name='cpu' nodeType='SYSTEM_CPU_USAGE'/>"
                + "<dataNode name='jvm' nodeType='JVM_MEMORY_USAGE'/>"
                + "<dataSubscription name='sub' updateInterval='1'><nodeName>cpu</nodeName><nodeName>jvm</nodeName>"
                + "</dataSubscription></healthMonitorAdapterConfig>").getBytes(StandardCharsets.UTF_8));
        // configFile is passed as a bare file name, to be found in this folder where adapter.xml
        // was just written.
        System.setProperty("predix.home.dir", folder.getRoot().getPath());
        Hashtable<String, Object> props = new Hashtable<String, Object>();
        props.put(HealthMonitorAdapter.KEY_CONFIG_FILE_PATH, configFile);
        props.put(HealthMonitorAdapter.KEY_ADAPTER_NAME, "Test adapter");
        props.put(HealthMonitorAdapter.KEY_ADAPTER_DESC, "Test description");
        if (adapterId != null) {
            props.put(HealthMonitorAdapter.KEY_ADAPTER_ID, adapterId);
        }
        ComponentContext ctx = mock(ComponentContext.class);
        BundleContext bundleContext = mock(BundleContext.class);
        Bundle bundle = mock(Bundle.class);
        when(ctx.getProperties()).thenReturn(props);
        when(ctx.getBundleContext()).thenReturn(bundleContext);
        when(bundleContext.getBundle()).thenReturn(bundle);
        // Version 1.2.3 is what the first test expects back as the adapter's version string.
        when(bundle.getVersion()).thenReturn(new Version(1, 2, 3));
        ConfigurationAdmin configAdmin = mock(ConfigurationAdmin.class);
        // Only the one-argument getConfiguration(PID) is stubbed; any other call on the mock
        // returns null.
        when(configAdmin.getConfiguration(PID)).thenReturn(configuration);
        // A copy, so writes by the adapter land in storedProps and leave props as the component
        // context gave it.
        storedProps = new Hashtable<String, Object>(props);
        when(configuration.getProperties()).thenReturn(storedProps);

        adapter = new HealthMonitorAdapter();
        adapter.setConfigAdmin(configAdmin);
        // adapter is assigned before activate runs, so a test can check its state even when
        // activation throws.
        adapter.activate(ctx);
    }

    @After
    public void deactivate() {
        // Tests that already deactivated, or whose activation failed, are not Started and are
        // skipped.
        if (adapter != null && adapter.getState() == MachineAdapterState.Started) {
            adapter.deactivate(null);
        }
    }

    /**
     * The config holds a single subscription, so it is the first of the list.
     */
    private HealthMonitorSubscription configuredSubscription() {
        return (HealthMonitorSubscription) adapter.getSubscriptions().get(0);
    }

    @Test
    public void activateStartsNodesAndSubscriptionsOfConfigFile() throws Exception {
        activate("adapter.xml", UUID.randomUUID().toString());
        assertEquals(MachineAdapterState.Started, adapter.getState());
        MachineAdapterInfo info = adapter.getInfo();
        assertEquals("Test adapter", info.getName());
        assertEquals("Test description", info.getDescription());
        assertEquals(PID, info.getAdapterType());
        assertEquals("1.2.3", info.getVersion());
        assertEquals(2, adapter.getNodes().size());
        assertEquals(1, adapter.getSubscriptions().size());
        HealthMonitorSubscription subscription = configuredSubscription();
        assertEquals("sub", subscription.getName());
        assertEquals(DataSubscriptionState.Started, subscription.getState());

        Listener listener = new Listener();
        adapter.addDataSubscriptionListener(subscription.getId(), listener);
        // The first update carries both nodes in the order the subscription names them.
        assertEquals(Arrays.asList("cpu", "jvm"), listener.updates.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void missingConfigFileLeavesNotStarted() throws Exception {
        assertThrows(MachineAdapterException.class, () -> activate("missing.xml", UUID.randomUUID().toString()));
        assertEquals(MachineAdapterState.NotStarted, adapter.getState());
    }

    @Test
    public void configuredAdapterIdIsUsedAndMissingOrInvalidOneIsWrittenBack() throws Exception {
        UUID id = UUID.randomUUID();
        activate("adapter.xml", id.toString());
        assertEquals(id, adapter.getId());
        // A valid configured id is kept and nothing is written back.
        verify(configuration, never()).update(any());
        adapter.deactivate(null);

        // A missing id and one that is not a UUID both lead to a new id that is stored in the
        // configuration.
        for (String adapterId : new String[] {null, "not-a-uuid"}) {
            activate("adapter.xml", adapterId);
            assertNotEquals(id, adapter.getId());
            assertEquals(adapter.getId().toString(), storedProps.get(HealthMonitorAdapter.KEY_ADAPTER_ID));
            // Mockito compares by equals and keeps the tables of earlier calls; the first round's
            // table holds a different id, so exactly one call matches in each round.
            verify(configuration).update(storedProps);
            adapter.deactivate(null);
        }
    }

    @Test
    public void readsKnownNodesAndRefusesUnknownNodesAndWrites() throws Exception {
        activate("adapter.xml", UUID.randomUUID().toString());
        PDataNode node = adapter.getNodes().get(0);
        assertEquals(node.getName(), adapter.readData(node.getNodeId()).getNodeName());
        assertThrows(MachineAdapterException.class, () -> adapter.readData(UUID.randomUUID()));
        // Writes are refused even for a known node.
        assertThrows(MachineAdapterException.class, () -> adapter.writeData(node.getNodeId(), null));
    }

    @Test
    public void addDataSubscriptionRefusesInvalidAndSchedulesValidOnes() throws Exception {
        activate("adapter.xml", UUID.randomUUID().toString());
        assertThrows(IllegalArgumentException.class, () -> adapter.addDataSubscription(null));
        // A plain mock, whose getters all return null, is refused, as is a
        // HealthMonitorSubscription whose only node has an id that no node of the adapter has.
        assertThrows(MachineAdapterException.class, () -> adapter.addDataSubscription(mock(IDataSubscription.class)));
        HealthMonitorSubscription unknown = new HealthMonitorSubscription(adapter);
        unknown.setNodes(Collections.singletonList(new PDataNode(adapter.getId(), "other", UUID.randomUUID())));
        assertThrows(MachineAdapterException.class, () -> adapter.addDataSubscription(unknown));

        HealthMonitorSubscription subscription = new HealthMonitorSubscription(adapter);
        subscription.setUpdateInterval(1);
        PDataNode node = adapter.getNodes().get(0);
        subscription.setNodes(Collections.singletonList(node));
        // Adding returns the subscription's own id and starts it at once.
        assertEquals(subscription.getId(), adapter.addDataSubscription(subscription));
        assertEquals(DataSubscriptionState.Started, subscription.getState());
        Listener listener = new Listener();
        adapter.addDataSubscriptionListener(subscription.getId(), listener);
        assertEquals(Collections.singletonList(node.getName()), listener.updates.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void unknownOrNullSubscriptionIdsAndListenersAreRefused() throws Exception {
        activate("adapter.xml", UUID.randomUUID().toString());
        UUID id = configuredSubscription().getId();
        assertEquals(id, adapter.getDataSubscription(id).getId());
        assertThrows(IllegalArgumentException.class, () -> adapter.getDataSubscription(null));
        assertThrows(MachineAdapterException.class, () -> adapter.getDataSubscription(UUID.randomUUID()));
        assertThrows(IllegalArgumentException.class, () -> adapter.addDataSubscriptionListener(null, new Listener()));
        assertThrows(IllegalArgumentException.class, () -> adapter.addDataSubscriptionListener(id, null));
        assertThrows(MachineAdapterException.class,
                () -> adapter.addDataSubscriptionListener(UUID.randomUUID(), new Listener()));
        // Removing a listener from an unknown subscription is silent rather than an error.
        adapter.removeDataSubscriptionListener(UUID.randomUUID(), new Listener());
    }

    @Test
    public void removeDataSubscriptionStopsItAndTellsListeners() throws Exception {
        activate("adapter.xml", UUID.randomUUID().toString());
        HealthMonitorSubscription subscription = configuredSubscription();
        Listener listener = new Listener();
        adapter.addDataSubscriptionListener(subscription.getId(), listener);
        // Waits for one update first, so the schedule is known to be running before it is removed.
        assertNotNull(listener.updates.poll(5, TimeUnit.SECONDS));

        adapter.removeDataSubscription(subscription.getId());
        assertEquals(DataSubscriptionState.Stopped, subscription.getState());
        assertEquals(Collections.singletonList(subscription.getId()), listener.deleted);
        assertEquals(0, adapter.getSubscriptions().size());
        // Clearing drops updates queued before the removal; with an interval of 1 second, a
        // schedule still running would deliver within the 2-second poll.
        listener.updates.clear();
        assertNull(listener.updates.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void deactivateStopsSchedulesAndEndsStopped() throws Exception {
        activate("adapter.xml", UUID.randomUUID().toString());
        Listener listener = new Listener();
        adapter.addDataSubscriptionListener(configuredSubscription().getId(), listener);
        assertNotNull(listener.updates.poll(5, TimeUnit.SECONDS));

        adapter.deactivate(null);
        assertEquals(MachineAdapterState.Stopped, adapter.getState());
        // The same check after deactivate: no update in 2 seconds, twice the 1-second interval.
        listener.updates.clear();
        assertNull(listener.updates.poll(2, TimeUnit.SECONDS));
    }
}
