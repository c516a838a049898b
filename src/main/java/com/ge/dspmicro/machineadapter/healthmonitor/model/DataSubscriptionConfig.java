/*
 * JAXB fills this class from a dataSubscription element by setting its fields directly, so no
 * setters are needed.
 */
package com.ge.dspmicro.machineadapter.healthmonitor.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A dataSubscription element: its name, its updateInterval in seconds and the names of its nodes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DataSubscriptionConfig {

    @XmlAttribute
    private String name;

    /**
     * An absent updateInterval attribute leaves 0.
     */
    @XmlAttribute
    private int updateInterval;

    /**
     * Each nodeName child adds one name in file order; with none the list stays empty.
     */
    @XmlElement(name = "nodeName")
    private List<String> nodes = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public int getUpdateInterval() {
        return updateInterval;
    }

    public List<String> getNodes() {
        return nodes;
    }

}
