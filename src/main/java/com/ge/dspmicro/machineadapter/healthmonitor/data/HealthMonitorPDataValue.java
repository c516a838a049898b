/*
 * Wraps a health reading as a gateway value whose quality is always NOT_SUPPORTED and whose
 * address is rebuilt from its node on every call. The constructor copies the node id and name into
 * the value and keeps the node. getAddress later reads that node for its type and drive. It
 * combines the local host name, the node type and, for disk nodes, the encoded drive into a URI.
 */
package com.ge.dspmicro.machineadapter.healthmonitor.data;

import com.ge.dspmicro.machinegateway.types.PDataValue;
import com.ge.dspmicro.machinegateway.types.PEnvelope;
import com.ge.dspmicro.machinegateway.types.PQuality;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class HealthMonitorPDataValue extends PDataValue {
    
    HealthMonitorDataNode healthMonitorDataNode;

    public HealthMonitorPDataValue(HealthMonitorDataNode node, PEnvelope value) {
        super(node.getNodeId(), value, PQuality.QualityEnum.NOT_SUPPORTED);
        this.healthMonitorDataNode = node;
        this.setNodeName(node.getName());
        this.setAddress(node.getAddress());
    }
    
    @Override
    public URI getAddress() {

        String hostname = "";
        try {
            // A resolved host name gets a trailing dot, e.g. "gw1."; if the lookup fails the host
            // part stays empty.
            hostname = InetAddress.getLocalHost().getHostName() + ".";
        } catch (UnknownHostException e1) {
            hostname = "";
        }

        try {
            URI uriToBeReturned;
            if (this.healthMonitorDataNode.getNodeType() == NodeType.SYSTEM_DISK_USAGE) {
                String urlEncodedDriveName = this.healthMonitorDataNode.getDriveName();
                if (urlEncodedDriveName != null) {
                    // URLEncoder turns reserved characters into percent escapes and spaces into
                    // '+', e.g. drive "C:\" becomes "C%3A%5C", giving an address ending in
                    // //gw1./SYSTEM_DISK_USAGE/C%3A%5C.
                    urlEncodedDriveName =  URLEncoder.encode(urlEncodedDriveName, "UTF-8");
                }
                else {
                    urlEncodedDriveName =  "default";
                }
                // The drive is encoded already, so the parsing constructor keeps its percent signs.
                uriToBeReturned = new URI("com.ge.dspmicro.machineadapter.healthmonitor://"
                    + hostname + "/" + this.healthMonitorDataNode.getNodeType().toString() + "/" + urlEncodedDriveName);
            }
            else {
                // The multi-argument constructor quotes any illegal characters itself, so non-disk
                // types need no encoding; the result looks like //gw1./SYSTEM_CPU_USAGE after the
                // scheme.
                uriToBeReturned = new URI("com.ge.dspmicro.machineadapter.healthmonitor",
                    hostname, "/" + this.healthMonitorDataNode.getNodeType().toString(), null);
            }
            return uriToBeReturned;

        }
        catch (URISyntaxException e) {
            // Checked failures are rethrown unchecked, so callers of getAddress do not have to
            // declare them.
            throw new IllegalArgumentException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
    

}
