/*
 * Samples host CPU, host memory, disk and JVM heap usage as percentages rounded to two decimals,
 * with each sampler returning -1.0 when its reading throws or its total is not positive. read
 * chooses one sampler from the node's type and wraps the number in a PEnvelope inside a
 * HealthMonitorPDataValue. Failures are logged using message text looked up through the shared
 * resources singleton.
 */
package com.ge.dspmicro.machineadapter.healthmonitor.util;

import com.ge.dspmicro.machineadapter.healthmonitor.data.HealthMonitorDataNode;
import com.ge.dspmicro.machineadapter.healthmonitor.data.HealthMonitorPDataValue;
import com.ge.dspmicro.machinegateway.types.PDataValue;
import com.ge.dspmicro.machinegateway.types.PEnvelope;
import com.zalnoren.util.os.OsInfo;

import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthInfo implements IHealthInfo {
	private static Logger _logger = LoggerFactory.getLogger(HealthInfo.class);
	private static HealthMonitorResources _resources = HealthMonitorResources.getInstance();
	
	@Override
	public double systemCpuUsage() {
		// Stays -1.0 if reading the CPU figure throws.
		double usage = -1.0;
		 try {
 			OsInfo osinfo = OsInfo.getSystemInfo();
 			// Rounding multiplies by 100, rounds to a long and divides back, e.g. 37.4567 becomes
 			// 3745.67, then 3746, then 37.46.
 			usage = osinfo.getCPUUsage();
 			
 			//Round off to a precision of two digits
 			usage = Math.round(usage*100.0)/100.0;
 			
 		} catch (Exception e) {
 			_logger.error(_resources.getString("PredixFieldAgentHealthInfo.getCPUUsage.failed"), e);
 		}

		 return usage;
    }

	@Override
	public double systemMemoryUsage() {
		double usage = -1.0;
        try {
            OsInfo osinfo = OsInfo.getSystemInfo();
            float total = osinfo.getTotalMemory();
            float free = osinfo.getFreeMemory();
            float used = total - free;
            // A zero total leaves the result at -1.0 instead of dividing by zero; total 8000 with
            // 2000 free gives 75.0.
            if(total > 0) {
            	usage = (used/total)*100.0;
            	//Round off to a precision of two digits
            	usage = Math.round(usage*100.0)/100.0;
            }
        } catch (Exception e) {
 			_logger.error(_resources.getString("PredixFieldAgentHealthInfo.getMemoryUsage.failed"), e);
 		}
		return usage;
	}

	@Override
	public double systemDiskUsage(String diskDriveName) {
		double usage = -1.0;
		FileSystem fs = null;
		try {
			fs = FileSystems.getDefault();
			// Walks every file store of the default file system.
			Iterable<FileStore> dirs = fs.getFileStores(); 
			Iterator<FileStore> itr = dirs.iterator();
			while(itr.hasNext())
			{
				FileStore store = itr.next();
				String driveName = store.toString();
				// A null name measures the first store; otherwise stores are matched
				// case-insensitively on their toString text, and with no match the loop ends
				// leaving -1.0.
				if(diskDriveName != null && !diskDriveName.equalsIgnoreCase(driveName)) continue;
				
				double total = store.getTotalSpace();
				// Used space is everything not unallocated, e.g. total 500 and unallocated 125
				// gives 375, which is 75.0 percent.
				double used = (double) store.getTotalSpace() - (double) store.getUnallocatedSpace();
				
				if(total>0.0) {
					usage = (used/total)*100;
					//Round off to a precision of two digits
					usage = Math.round(usage*100)/100D;	
				}
				
				// Only the first selected store is measured.
				break;
			}
		} catch (Exception e) {
 			_logger.error(_resources.getString("PredixFieldAgentHealthInfo.getDiskUsage.failed"), e);
 		}
		
		return usage;
	}

	@Override
	public double jvmMemoryUsage() {
		double usage = -1.0;
        try {
            // Measures the heap the JVM currently holds rather than its maximum, so a 256-unit
            // heap with 64 free reports 75.0.
            long free = Runtime.getRuntime().freeMemory();
            long total = Runtime.getRuntime().totalMemory();
            double used = total - free;
            if(total > 0) {
            	usage = (used/total)*100;
            	//Round off to a precision of two digits
            	usage = Math.round(usage*100.0)/100.0;
            }
        } catch (Exception e) {
 			_logger.error(_resources.getString("PredixFieldAgentHealthInfo.getJVMMemoryUsage.failed"), e);
 		}
        return usage;
	}
	
	public PDataValue read(HealthMonitorDataNode node) {
		double usage = -1.0;
		
		// A null node yields null instead of a data value.
		if(node==null) return null;
		
		// A node type matching no case leaves usage at -1.0, which is still wrapped and returned.
		switch(node.getNodeType()) {
		case SYSTEM_CPU_USAGE:
			usage = systemCpuUsage();
			break;
		case JVM_MEMORY_USAGE:
			usage = jvmMemoryUsage();
			break;
		case SYSTEM_DISK_USAGE:
			usage = systemDiskUsage(node.getDriveName());
			break;
		case SYSTEM_MEMORY_USAGE:
			usage = systemMemoryUsage();
			break;
		}
		
		PEnvelope envelope = new PEnvelope(usage);
		
		return new HealthMonitorPDataValue(node, envelope);
	}

}
