package com.ge.dspmicro.machineadapter.healthmonitor.data;

/**
 * Node type of the health monitor node
 *
 */
public enum NodeType {

    /**
     * Names must match the nodeType text in the XML file, since nodes are built with
     * NodeType.valueOf.
     */
    SYSTEM_CPU_USAGE,
    SYSTEM_MEMORY_USAGE,
    JVM_MEMORY_USAGE,
    SYSTEM_DISK_USAGE;
}
