package com.ge.dspmicro.machineadapter.healthmonitor.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A dataNode element: its name, its nodeType as the text of a NodeType name, and for disk usage
 * the drive, as FileStore.toString() gives it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DataNode {

    @XmlAttribute
    private String name;

    /**
     * Text that matches no NodeType name drops the node when nodes are created.
     */
    @XmlAttribute
    private String nodeType;

    /**
     * Set only for disk usage nodes. Other node types ignore it.
     */
    @XmlAttribute
    private String drive;

    public String getName() {
        return name;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getDrive() {
        return drive;
    }

}
