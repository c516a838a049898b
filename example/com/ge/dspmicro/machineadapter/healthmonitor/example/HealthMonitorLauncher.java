/*
 * Plays the machine gateway for a local try of the adapter bundle: main starts an OSGi framework,
 * installs every jar under target/bundles and then the bundle named by the healthmonitor.bundle
 * system property, and starts them all. A ServiceTracker is opened before the configuration is
 * written, so the adapter instance that the configuration brings up is passed to show, which
 * prints its info and nodes and attaches printing listeners to its subscriptions. main then sleeps
 * and stops the framework.
 */
package com.ge.dspmicro.machineadapter.healthmonitor.example;

import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.ISubscriptionMachineAdapter;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterInfo;
import com.ge.dspmicro.machinegateway.types.PDataNode;
import com.ge.dspmicro.machinegateway.types.PDataValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.UUID;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Does the machine gateway's part for a try of the bundle: starts Apache Felix with SCR and
 * ConfigAdmin, gives the adapter its configuration, prints what each adapter instance offers and
 * the updates of its subscriptions, and stops the framework after a number of seconds.
 * Arguments: the XML config file, under the working folder (default: the shipped sample), and the
 * seconds to run (default 10).
 */
public class HealthMonitorLauncher {

    /**
     * Configuration PID of the adapter; it also forms the default config path and the configFile
     * property key.
     */
    private static final String PID = "com.ge.dspmicro.machineadapter.healthmonitor";

    /**
     * Exported by the system bundle from the class path; a bundle that imports one of these
     * packages with a version range resolves only if the version given here falls in that range.
     */
    private static final String SYSTEM_PACKAGES = "com.ge.dspmicro.machinegateway.api.adapter,"
            + "com.ge.dspmicro.machinegateway.types,com.ge.dspmicro.security.metatype,com.zalnoren.util.os,"
            + "org.slf4j;version=1.7.36,javax.xml.bind;version=2.3.1,javax.xml.bind.annotation;version=2.3.1,"
            + "aQute.bnd.annotation.metatype;version=1.45,org.osgi.service.cm;version=1.6.0";

    public static void main(String[] args) throws Exception {
        String configFile = args.length > 0 ? args[0] : "configuration/machine/" + PID + ".xml";
        int seconds = args.length > 1 ? Integer.parseInt(args[1]) : 10;
        // The default config path is relative, so the home folder is set to the working folder it
        // is meant to be resolved against.
        System.setProperty("predix.home.dir", new File("").getAbsolutePath());

        Map<String, String> frameworkProps = new HashMap<String, String>();
        frameworkProps.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
        // The cache is emptied when the framework is first initialized, so each run installs fresh
        // copies instead of reusing bundles cached by an earlier run.
        frameworkProps.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        frameworkProps.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, SYSTEM_PACKAGES);
        // No resolver thread pool, whose threads would outlive the framework.
        frameworkProps.put("felix.resolver.parallelism", "1");
        // Takes the first FrameworkFactory found on the class path; with none, next() throws
        // NoSuchElementException.
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(frameworkProps);
        framework.start();
        BundleContext context = framework.getBundleContext();

        // SCR and ConfigAdmin, copied under target/bundles at package, then the adapter bundle.
        List<Bundle> bundles = new ArrayList<Bundle>();
        // target/bundles must exist: listFiles gives null for a missing folder and the loop then
        // throws NullPointerException.
        for (File jar : new File("target/bundles").listFiles()) {
            bundles.add(context.installBundle(jar.toURI().toString()));
        }
        // The healthmonitor.bundle property must be set, since new File(null) throws
        // NullPointerException.
        bundles.add(context.installBundle(new File(System.getProperty("healthmonitor.bundle")).toURI().toString()));
        // All bundles are installed before any is started, so the adapter's imports can resolve
        // against the other bundles whatever the listing order.
        for (Bundle bundle : bundles) {
            bundle.start();
        }

        // Each instance that SCR activates is shown, including the one that follows the first
        // start, when the adapter writes its new adapterId into its configuration.
        new ServiceTracker<ISubscriptionMachineAdapter, ISubscriptionMachineAdapter>(context,
                ISubscriptionMachineAdapter.class, null) {
            @Override
            public ISubscriptionMachineAdapter addingService(ServiceReference<ISubscriptionMachineAdapter> reference) {
                // super.addingService may give null when the service is already gone, and the
                // tracker then does not track it.
                ISubscriptionMachineAdapter adapter = super.addingService(reference);
                if (adapter != null) {
                    show(adapter);
                }
                return adapter;
            }
        }.open();

        ServiceReference<ConfigurationAdmin> configAdminRef = context.getServiceReference(ConfigurationAdmin.class);
        Hashtable<String, Object> props = new Hashtable<String, Object>();
        props.put(PID + ".configFile", configFile);
        // A null location leaves the configuration unbound until a bundle first takes it; this
        // update hands the adapter its config file, so it comes after the tracker is open.
        context.getService(configAdminRef).getConfiguration(PID, null).update(props);

        // The long literal keeps the product from overflowing int; 10 seconds gives 10000 ms.
        Thread.sleep(seconds * 1000L);
        framework.stop();
        framework.waitForStop(10000);
        System.out.println("Framework stopped");
    }

    /**
     * Reads each node once, then registers one printing listener per subscription present at this
     * moment; subscriptions added later get none.
     */
    private static void show(ISubscriptionMachineAdapter adapter) {
        MachineAdapterInfo info = adapter.getInfo();
        System.out.println("Adapter " + info.getName() + ", type " + info.getAdapterType() + ", version "
                + info.getVersion() + ", id " + adapter.getId() + ": " + adapter.getState());
        for (PDataNode node : adapter.getNodes()) {
            PDataValue value = adapter.readData(node.getNodeId());
            System.out.println("  node " + value.getNodeName() + " = " + value.getEnvelope().getValue() + " at "
                    + value.getAddress());
        }
        for (final IDataSubscription subscription : adapter.getSubscriptions()) {
            adapter.addDataSubscriptionListener(subscription.getId(), new IDataSubscriptionListener() {
                @Override
                public void onDataUpdate(ISubscriptionMachineAdapter source, List<PDataValue> values) {
                    for (PDataValue value : values) {
                        System.out.println("  update " + subscription.getName() + ": " + value.getNodeName() + " = "
                                + value.getEnvelope().getValue());
                    }
                }

                @Override
                public void onSubscriptionDelete(ISubscriptionMachineAdapter source, UUID subscriptionId) {
                    System.out.println("  subscription " + subscription.getName() + " deleted");
                }
            });
        }
    }
}
