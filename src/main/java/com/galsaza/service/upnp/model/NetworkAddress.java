/*
 * Serializable address holder with two IP strings and a port kept as text, all empty by default;
 * toString joins them as key=value pairs.
 */
package com.galsaza.service.upnp.model;

import java.io.Serializable;

public class NetworkAddress implements Serializable {

	public String apcIp = "";
	public String ethIp = "";
	public String bindPort = "";
	@Override
	public String toString() {
		return "apc_ip="+apcIp+",eth_ip="+ethIp+",bind_port="+bindPort;
	}
	
	
}
