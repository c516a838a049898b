package com.zalnoren.util.os;

import java.lang.management.ManagementFactory;

import com.sun.management.OperatingSystemMXBean;

/**
 * Stand-in for the operating system reader, which no registry serves. It reads the host's CPU
 * load and physical memory from the JDK's OperatingSystemMXBean.
 */
public class OsInfo {
    private OperatingSystemMXBean osBean;

    private OsInfo(OperatingSystemMXBean osBean) {
        this.osBean = osBean;
    }

    public static OsInfo getSystemInfo() {
        return new OsInfo((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean());
    }

    /**
     * The system CPU load in percent; throws when the JVM cannot tell it.
     */
    public double getCPUUsage() {
        double load = osBean.getSystemCpuLoad();
        if (load < 0) {
            throw new IllegalStateException("system CPU load not available");
        }
        return load * 100.0;
    }

    public long getTotalMemory() {
        return osBean.getTotalPhysicalMemorySize();
    }

    public long getFreeMemory() {
        return osBean.getFreePhysicalMemorySize();
    }
}
