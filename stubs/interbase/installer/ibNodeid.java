/*
 * Stand-in for the installer's node id library, which is not served by a
 * package registry. The node id is computed from this machine: the first
 * hardware network address in hex, else the host name.
 */
package interbase.installer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class ibNodeid {

	/**
	 * @return the node id of this machine, "" when none can be found
	 */
	public String get_node_id() {
		try {
			Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				byte[] address = ((NetworkInterface) interfaces.nextElement()).getHardwareAddress();
				if (address != null && address.length > 0) {
					StringBuffer id = new StringBuffer();
					for (int i = 0; i < address.length; i++) {
						id.append(String.format("%02X", address[i]));
					}
					return id.toString();
				}
			}
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return "";
		}
	}
}
