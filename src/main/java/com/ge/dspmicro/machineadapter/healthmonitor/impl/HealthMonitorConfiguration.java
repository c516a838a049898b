/*
 * Loads the health monitor adapter's XML configuration once, in the constructor, and turns it into
 * runtime objects. The constructor checks that the file exists and unmarshals it with JAXB through
 * a StAX reader; any failure becomes a MachineAdapterException. createNodes then builds data nodes
 * with fresh ids. createSubscriptions links each configured subscription to those nodes by name,
 * so it must be given createNodes's result.
 */
package com.ge.dspmicro.machineadapter.healthmonitor.impl;

import com.ge.dspmicro.machineadapter.healthmonitor.data.HealthMonitorDataNode;
import com.ge.dspmicro.machineadapter.healthmonitor.data.HealthMonitorSubscription;
import com.ge.dspmicro.machineadapter.healthmonitor.data.NodeType;
import com.ge.dspmicro.machineadapter.healthmonitor.model.DataNode;
import com.ge.dspmicro.machineadapter.healthmonitor.model.DataSubscriptionConfig;
import com.ge.dspmicro.machineadapter.healthmonitor.model.HealthMonitorAdapterConfig;
import com.ge.dspmicro.machineadapter.healthmonitor.util.HealthMonitorResources;
import com.ge.dspmicro.machinegateway.api.adapter.ISubscriptionMachineAdapter;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthMonitorConfiguration {

    private static Logger _logger = LoggerFactory.getLogger(HealthMonitorConfiguration.class);
    private static HealthMonitorResources _resources = HealthMonitorResources.getInstance();

    private HealthMonitorAdapterConfig healthMonitorAdapterConfig;

    public HealthMonitorConfiguration(String configFileName) throws MachineAdapterException {
        File machineConfigFile = new File(configFileName);
        // A missing file fails construction with its path in the message, so no instance exists
        // without a parsed configuration.
        if (!machineConfigFile.exists()) {
            String msg =  _resources.getString("HealthMonitorConfiguration.config.file.not.found", configFileName);
            _logger.error(msg);
            throw new MachineAdapterException(msg);
        }

        try (InputStream input = new FileInputStream(machineConfigFile)) {
            JAXBContext jaxbContext = JAXBContext.newInstance(HealthMonitorAdapterConfig.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            // Parse without DTDs or external entities
            XMLInputFactory inputFactory = XMLInputFactory.newFactory();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader reader = inputFactory.createXMLStreamReader(input);
            this.healthMonitorAdapterConfig = (HealthMonitorAdapterConfig) jaxbUnmarshaller.unmarshal(reader);
            // The stream reader is closed before try-with-resources closes the file stream.
            reader.close();
        } catch (JAXBException | XMLStreamException | IOException e) {
            String msg =  _resources.getString("HealthMonitorConfiguration.failed.parsing.config.file", configFileName);
            _logger.error(msg, e);
            throw new MachineAdapterException(msg, e);
        }
    }

    public List<HealthMonitorDataNode> createNodes(UUID adapterId) {
        List<HealthMonitorDataNode> nodes = new ArrayList<HealthMonitorDataNode>();
        List<DataNode> dataNodes = this.healthMonitorAdapterConfig.getNodes();
        for (DataNode dataNode : dataNodes) {
            // Ids are random on every call, so node ids differ between activations even when the
            // file is unchanged.
            UUID nodeId = UUID.randomUUID();
            HealthMonitorDataNode node = null;
            // valueOf needs the exact constant name, so "SYSTEM_DISK_USAGE" is accepted but
            // "system_disk_usage" is not.
            try {
                // An unknown or missing node type makes valueOf throw; that node is logged and
                // skipped, and the others still load.
                node = new HealthMonitorDataNode(adapterId, dataNode.getName(), nodeId, NodeType.valueOf(dataNode.getNodeType()), dataNode.getDrive());
            } catch (IllegalArgumentException | NullPointerException e) {
                _logger.error("invalid node type : " + dataNode.getNodeType(), e);
                continue;
            }
            if (node != null) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    public List<HealthMonitorSubscription> createSubscriptions(ISubscriptionMachineAdapter adapter, List<HealthMonitorDataNode> nodes) {
        List<HealthMonitorSubscription> subs = new ArrayList<HealthMonitorSubscription>();
        List<DataSubscriptionConfig> configSubs = this.healthMonitorAdapterConfig.getDataSubscriptionConfigs();
        // Each configured subscription becomes one object, even if none of its names matches a
        // node.
        for (DataSubscriptionConfig configSub : configSubs) {
            HealthMonitorSubscription sub = new HealthMonitorSubscription(adapter);
            sub.setName(configSub.getName());
            // The adapter's scheduler treats this interval as seconds.
            sub.setUpdateInterval(configSub.getUpdateInterval());
            // A mutable list is needed because nodes are added through getSubscriptionNodes, which
            // returns this same list.
            sub.setNodes(new ArrayList<>());
            // Names are compared with equals against each node's getName() and only the first
            // match is taken. Names with no node, including nodes skipped for a bad type, are
            // dropped silently, and a name listed twice adds its node twice.
            for (String nodeName : configSub.getNodes()) {
                for (HealthMonitorDataNode node : nodes) {
                    if (node.getName().equals(nodeName)) {
                        sub.getSubscriptionNodes().add(node);
                        break;
                    }
                }
            }
            subs.add(sub);
        }
        return subs;
    }

}
