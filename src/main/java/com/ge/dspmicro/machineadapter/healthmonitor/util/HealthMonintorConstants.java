/*
 * Holds the service PID, reused unchanged as the adapter type identifier.
 */
package com.ge.dspmicro.machineadapter.healthmonitor.util;

public class HealthMonintorConstants {
    public static final String SERVICE_PID = "com.ge.dspmicro.machineadapter.healthmonitor";
    public static final String ADAPTER_TYPE = SERVICE_PID;
}
