/*
 * Serializable service record with name, type, numeric port and host, plus a NetworkAddress
 * created along with the object, so apcAddress is non-null unless it is reassigned.
 */
package com.galsaza.service.upnp.model;

import java.io.Serializable;

public class ServiceInfo implements Serializable {

	public String serviceName = "";
	public String serviceType = "";
	public long 	  port = 0;
	public String host = "";
	public NetworkAddress apcAddress = new NetworkAddress();
	
	
	@Override
	public String toString() {
		return "ServiceName="+serviceName+",ServiceType="+serviceType+",port="+port+",host="+host+","+apcAddress.toString();
	}
}
