/*
 * Contract for sampling CPU, memory, disk and JVM heap usage.
 */
package com.ge.dspmicro.machineadapter.healthmonitor.util;

public interface IHealthInfo {
	public double systemCpuUsage();
	public double systemMemoryUsage();
	public double systemDiskUsage(String diskDriveName);
	public double jvmMemoryUsage();
}
