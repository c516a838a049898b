/*
 * JAXB unmarshals the whole config file into this root, filling both lists through their fields in
 * the order the elements appear.
 */
package com.ge.dspmicro.machineadapter.healthmonitor.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of the adapter's XML config file: its dataNode and dataSubscription elements.
 */
@XmlRootElement(name = "healthMonitorAdapterConfig")
@XmlAccessorType(XmlAccessType.FIELD)
public class HealthMonitorAdapterConfig {

    /**
     * Initialised empty, so a file without dataNode or dataSubscription elements yields empty
     * lists, not null.
     */
    @XmlElement(name = "dataNode")
    private List<DataNode> nodes = new ArrayList<DataNode>();

    @XmlElement(name = "dataSubscription")
    private List<DataSubscriptionConfig> dataSubscriptionConfigs = new ArrayList<DataSubscriptionConfig>();

    public List<DataNode> getNodes() {
        return nodes;
    }

    public List<DataSubscriptionConfig> getDataSubscriptionConfigs() {
        return dataSubscriptionConfigs;
    }

}
