/*
 * Runs as an OSGi component that exposes host health metrics as gateway data nodes, which clients
 * can read on demand or through polling subscriptions. On activation it reads its component
 * configuration and takes the adapter id from it, or generates and stores a new one. It then loads
 * nodes and subscriptions from an XML file under the predix.home.dir directory and schedules each
 * subscription on a single-thread executor. Nodes and subscriptions live in maps keyed by UUID,
 * and scheduleMap holds the running task per subscription id so removal or rescheduling can cancel
 * it. Reads go through HealthInfo, writes are refused, and deactivation cancels every task and
 * stops the executor.
 */
package com.ge.dspmicro.machineadapter.healthmonitor.impl;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;
import aQute.bnd.annotation.component.Deactivate;
import aQute.bnd.annotation.component.Reference;
import aQute.bnd.annotation.metatype.Meta;

import com.ge.dspmicro.machineadapter.healthmonitor.data.HealthMonitorDataNode;
import com.ge.dspmicro.machineadapter.healthmonitor.data.HealthMonitorSubscription;
import com.ge.dspmicro.machineadapter.healthmonitor.util.HealthInfo;
import com.ge.dspmicro.machineadapter.healthmonitor.util.HealthMonintorConstants;
import com.ge.dspmicro.machineadapter.healthmonitor.util.HealthMonitorResources;
import com.ge.dspmicro.machinegateway.api.adapter.DataSubscriptionState;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.IMachineAdapter;
import com.ge.dspmicro.machinegateway.api.adapter.ISubscriptionMachineAdapter;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterException;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterInfo;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterState;
import com.ge.dspmicro.machinegateway.types.PDataNode;
import com.ge.dspmicro.machinegateway.types.PDataValue;
import com.ge.dspmicro.security.metatype.MetaConfigurable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(name = HealthMonintorConstants.SERVICE_PID, provide = {
        ISubscriptionMachineAdapter.class, IMachineAdapter.class}, designate = HealthMonitorAdapter.Config.class, configurationPolicy = ConfigurationPolicy.require)
public class HealthMonitorAdapter implements ISubscriptionMachineAdapter {

    static Logger _logger = LoggerFactory.getLogger(HealthMonitorAdapter.class);
    private static HealthMonitorResources _resources = HealthMonitorResources.getInstance();
    
    // Read once per instance; the configFile setting is appended to this directory in activate.
    private final String PREDIX_HOME_DIR = System.getProperty("predix.home.dir") + '/';

    private UUID uuid;

    private MachineAdapterInfo info;
    private MachineAdapterState adapterState;

    private Config config;

    // Filled only during activate; readData and addDataSubscription check node ids against it.
    private Map<UUID, PDataNode> nodeMap = new HashMap<UUID, PDataNode>();
    private Map<UUID, IDataSubscription> subscriptionMap = new HashMap<UUID, IDataSubscription>();
    private ScheduledThreadPoolExecutor scheduler;
    // One entry per scheduled subscription id; scheduleSubscription replaces an entry after
    // cancelling its task, and only removeDataSubscription removes entries.
    private Map<UUID, ScheduledFuture<?>> scheduleMap = new HashMap<UUID, ScheduledFuture<?>>();

    private ConfigurationAdmin configAdmin;
    
    public static final String KEY_CONFIG_FILE_PATH = "com.ge.dspmicro.machineadapter.healthmonitor.configFile";

    public static final String KEY_ADAPTER_NAME = "com.ge.dspmicro.machineadapter.healthmonitor.name";
    public static final String KEY_ADAPTER_DESC = "com.ge.dspmicro.machineadapter.healthmonitor.description";
    public static final String KEY_ADAPTER_ID = "com.ge.dspmicro.machineadapter.healthmonitor.adapterId";

    // Metatype description of the component properties; each id is the key used in the
    // configuration dictionary, and none is required.
    @Meta.OCD(name = "%component.name")
    interface Config { 
        
        @Meta.AD(name = "%configFile.name", description = "%configFile.description", id = KEY_CONFIG_FILE_PATH, required = false, deflt = "")
        String configFile();

        @Meta.AD(name = "%adapterName.name", description = "%adapterName.description", id = KEY_ADAPTER_NAME, required = false, deflt = "Health Monitor Machine Adapter")
        String adapterName();

        @Meta.AD(name = "%adapterDescription.name", description = "%adapterDescription.description", id = KEY_ADAPTER_DESC, required = false, deflt = "")
        String adapterDescription();        
    }

    @Activate
    public void activate(ComponentContext ctx) throws IOException {
        // Builds a typed Config view over the component properties; its name and description feed
        // the MachineAdapterInfo below, together with the bundle version.
        this.config = MetaConfigurable.createConfigurable(Config.class, ctx.getProperties(), true);
        this.info = new MachineAdapterInfo(this.config.adapterName(), HealthMonintorConstants.ADAPTER_TYPE,
                this.config.adapterDescription(), ctx.getBundleContext().getBundle().getVersion().toString());
        
        // A single worker thread, so subscription runs never overlap one another; it must exist
        // before the scheduling loop below.
        scheduler = new ScheduledThreadPoolExecutor(1);
        this.adapterState = MachineAdapterState.NotStarted;
        
        //  Look for UUID in adapter configuration
        Dictionary<String, Object> props =  ctx.getProperties();
        // The id is read from the raw properties because Config has no accessor for
        // KEY_ADAPTER_ID.
        String adapterUUIDString = (String) props.get(KEY_ADAPTER_ID);
        try {
            // A blank or missing id leads to a new one; a malformed value such as "abc" makes
            // UUID.fromString throw IllegalArgumentException, which is handled below the same way.
            if (adapterUUIDString != null && !adapterUUIDString.trim().isEmpty()) {
                //  UUID exists in adapter configuration; convert to UUID
                uuid = UUID.fromString(adapterUUIDString);    
            } else {
                _logger.info(_resources.getString("HealthMonitorAdapterImpl.uuid_not_found"));

                //  Generate and store the UUID in adapter configuration
                genAndPersistUUID();
            }
        } catch (IllegalArgumentException ee) {
            _logger.warn(_resources.getString("HealthMonitorAdapterImpl.uuid_invalid"), ee);

            //  Generate and store the UUID in adapter configuration
            genAndPersistUUID();
        } 

        // The path is the home directory plus the configFile setting, e.g. /opt/predix/ and
        // config/hm.xml give /opt/predix/config/hm.xml; a missing or unparsable file throws
        // MachineAdapterException out of activate.
        HealthMonitorConfiguration configuration = new HealthMonitorConfiguration(this.PREDIX_HOME_DIR + this.config.configFile());
        List<HealthMonitorDataNode> nodes = configuration.createNodes(this.uuid);
        // Subscriptions find their nodes by name, so the nodes must be created first.
        List<HealthMonitorSubscription> subscriptions = configuration.createSubscriptions(this, nodes);
        for (HealthMonitorDataNode node : nodes) {
            nodeMap.put(node.getNodeId(), node);
        }
        for (HealthMonitorSubscription subscription : subscriptions) {
            subscriptionMap.put(subscription.getId(), subscription);
            // Subscriptions added later through addDataSubscription are scheduled the same way.
            scheduleSubscription(subscription);
        }
        
        // Set only after every subscription is scheduled; an exception earlier in activate leaves
        // the state NotStarted.
        this.adapterState = MachineAdapterState.Started;
    }

    // Needs configAdmin, bound through setConfigAdmin. The new id is written back under
    // KEY_ADAPTER_ID in the component's own configuration, so later activations read it and keep
    // the same adapter id.
    private void genAndPersistUUID() throws IOException {
        uuid = UUID.randomUUID();
        Configuration healthMonitorConfig = configAdmin.getConfiguration(HealthMonintorConstants.SERVICE_PID);
        Dictionary<String, Object> configProps =healthMonitorConfig.getProperties();
        configProps.put(KEY_ADAPTER_ID, uuid.toString());
        healthMonitorConfig.update(configProps);
    }

    @Deactivate
    public void deactivate(ComponentContext ctx) {
        for (ScheduledFuture<?> future : scheduleMap.values()) {
            // cancel(true) interrupts a run in progress; after shutdownNow the executor rejects
            // any further scheduling until a new activation creates another.
            future.cancel(true);
        }

        scheduler.shutdownNow();
        this.adapterState = MachineAdapterState.Stopped;
    }

    @Override
    public UUID getId() {
        return uuid;
    }

    @Override
    public MachineAdapterInfo getInfo() {
        return this.info;
    }

    @Reference
    public void setConfigAdmin(ConfigurationAdmin configAdmin) {
        this.configAdmin = configAdmin;
    }
    
    public void unsetsetConfigAdmin(ConfigurationAdmin configAdmin) {
        this.configAdmin = null;
    }

    @Override
    public List<PDataNode> getNodes() {
        // Returns a copy, so callers cannot change the adapter's node map.
        return new ArrayList<PDataNode>(nodeMap.values());
    }

    @Override
    public MachineAdapterState getState() {
        return adapterState;
    }

    @Override
    public PDataValue readData(UUID nodeId) throws MachineAdapterException {
        // Only nodes loaded at activation are known; any other id, including null, fails here.
        if (!nodeMap.containsKey(nodeId)) {
            String msg = _resources.getString("HealthMonitorAdapterImpl.node.not.found", nodeId);
            _logger.error(msg);
            throw new MachineAdapterException(msg);
        }
        HealthInfo healthInfo = new HealthInfo();
        // A fresh HealthInfo per read; the cast holds because nodeMap only ever receives
        // HealthMonitorDataNode instances.
        return healthInfo.read((HealthMonitorDataNode) nodeMap.get(nodeId));
    }

    @Override
    public void writeData(UUID nodeId, PDataValue value) throws MachineAdapterException {
        //  It does not support writeData
        String msg = _resources.getString("HealthMonitorAdapterImpl.node.write.not.supported");
        _logger.error(msg);
        throw new MachineAdapterException(msg);
    }

    @Override
    public List<IDataSubscription> getSubscriptions() {
        // Returns a copy of the current subscriptions.
        return new ArrayList<IDataSubscription>(subscriptionMap.values());
    }

    @Override
    public UUID addDataSubscription(IDataSubscription subscription) throws MachineAdapterException {
        if (subscription == null) {
            throw new IllegalArgumentException(_resources.getString("HealthMonitorAdapterImpl.null.subscription"));
        }
        // Only HealthMonitorSubscription can be scheduled, since the worker and the listener
        // methods rely on its own methods.
        if (!(subscription instanceof HealthMonitorSubscription)) {
            String msg = _resources.getString("HealthMonitorAdapterImpl.invalid.subscription.type", subscription.toString());
            _logger.error(msg);
            throw new MachineAdapterException(msg);
        }
        // Each node must be one of this adapter's nodes by id; an empty node list passes and
        // schedules a task that notifies listeners with no values.
        for (PDataNode node : subscription.getSubscriptionNodes()) {
            if (!nodeMap.containsKey(node.getNodeId())) {
                String msg = _resources.getString("HealthMonitorAdapterImpl.node.not.found", node.getName());
                _logger.error(msg);
                throw new MachineAdapterException(msg);
            }
        }
        // An existing subscription with the same id is replaced, and scheduleSubscription cancels
        // its old task so only one runs.
        subscriptionMap.put(subscription.getId(), subscription);
        scheduleSubscription((HealthMonitorSubscription) subscription);
        return subscription.getId();
    }

    @Override
    public void removeDataSubscription(UUID subscriptionId) {
        HealthMonitorSubscription subscription = (HealthMonitorSubscription) subscriptionMap.get(subscriptionId);
        //  If subscription is missing, simply return
        if (subscription != null) {
            ScheduledFuture<?> schedule = scheduleMap.get(subscription.getId());
            if (schedule != null) {
                // Interrupts a run in progress; the entry leaves scheduleMap whether or not a
                // future existed.
                schedule.cancel(true);
            }
            scheduleMap.remove(subscription.getId());
            if (subscription.getState() == DataSubscriptionState.Started) {
                subscription.setState(DataSubscriptionState.Stopped);
            }
            // Listeners hear of the deletion before the subscription leaves the map, so a listener
            // calling getDataSubscription at that moment still finds it.
            for (IDataSubscriptionListener listener : subscription.getDataSubscriptionListeners()) {
                listener.onSubscriptionDelete(this, subscription.getId());
            }
            subscriptionMap.remove(subscriptionId);
        }
    }

    @Override
    public IDataSubscription getDataSubscription(UUID dataSubscriptionId) {
        if (dataSubscriptionId == null) {
            throw new IllegalArgumentException(_resources.getString("HealthMonitorAdapterImpl.null.subscription.id"));
        }
        IDataSubscription subscription = this.subscriptionMap.get(dataSubscriptionId);
        if (subscription != null) {
            return subscription;
        }
        // An unknown id throws MachineAdapterException, which is unchecked since this method
        // declares no throws clause.
        String msg = _resources.getString("HealthMonitorAdapterImpl.subscription_not_exist", dataSubscriptionId);
        _logger.error(msg);
        throw new MachineAdapterException(msg);
    }

    @Override
    public void addDataSubscriptionListener(UUID dataSubscriptionId, IDataSubscriptionListener listener)
            throws MachineAdapterException {
        if (dataSubscriptionId == null) {
            throw new IllegalArgumentException(_resources.getString("HealthMonitorAdapterImpl.null.subscription.id"));
        }
        if (listener == null) {
            throw new IllegalArgumentException(_resources.getString("HealthMonitorAdapterImpl.null.listener"));
        }
        // The listener goes into the subscription's own list, so it receives every later
        // notifyListeners call for that subscription.
        IDataSubscription subscription = this.subscriptionMap.get(dataSubscriptionId);
        if (subscription != null) {
            ((HealthMonitorSubscription) subscription).getDataSubscriptionListeners().add(listener);
            return;
        }
        String msg = _resources.getString("HealthMonitorAdapterImpl.subscription_not_exist", dataSubscriptionId);
        _logger.error(msg);
        throw new MachineAdapterException(msg);
    }

    @Override
    public void removeDataSubscriptionListener(UUID dataSubscriptionId, IDataSubscriptionListener listener) {
        // An unknown id is ignored, as is a listener that was never registered.
        if (subscriptionMap.containsKey(dataSubscriptionId)) {
            ((HealthMonitorSubscription) subscriptionMap.get(dataSubscriptionId)).getDataSubscriptionListeners().remove(
                    listener);
        }
    }

    private void scheduleSubscription(HealthMonitorSubscription subscription) {
        long initialDelay = 0;
        Runnable task = new SubscriptionWorker(subscription);
        // Cancelling any earlier task for the same id keeps at most one task per subscription.
        if (scheduleMap.containsKey(subscription.getId())) {
            scheduleMap.get(subscription.getId()).cancel(true);
        }
        // An initial delay of 0 runs the task at once; with updateInterval 5 each later run starts
        // 5 seconds after the previous one ends. An interval of 0 or less makes
        // scheduleWithFixedDelay throw IllegalArgumentException.
        ScheduledFuture<?> schedule = scheduler.scheduleWithFixedDelay(task, initialDelay,
                subscription.getUpdateInterval(), TimeUnit.SECONDS);
        scheduleMap.put(subscription.getId(), schedule);
        // The state becomes Started only once scheduling has succeeded.
        subscription.setState(DataSubscriptionState.Started);
    }

    // One run of a subscription reads every node, then notifies the listeners once with all the
    // values read.
    private class SubscriptionWorker implements Runnable {
        HealthMonitorSubscription subscription;

        public SubscriptionWorker(HealthMonitorSubscription subscription) {
            this.subscription = subscription;
        }

        @Override
        public void run() {
            HealthInfo healthInfo = new HealthInfo();
            List<PDataValue> values = new ArrayList<PDataValue>();
            for (PDataNode node : this.subscription.getSubscriptionNodes()) {
                try {
                    // A node whose read fails is left out, so listeners receive only the values
                    // that were read.
                    values.add(healthInfo.read((HealthMonitorDataNode) node));
                } catch (MachineAdapterException mae) {
                    // skip a node that could not be read
                }
                catch (Exception ex) {
                    _logger.error(ex.getMessage(), ex);
                }
            }
            // Exceptions are caught because one escaping run would make the executor suppress
            // every later run of this subscription.
            try {
                this.subscription.notifyListeners(values);
            } catch (MachineAdapterException mae) {
                // ignored
            } catch (Exception ex) {
                _logger.error(ex.getMessage(), ex);
            }
        }
    }
}
