/*
 * Converts a discovered service record through the UpnpAnnouncer singleton and announces the
 * result; null input or a null conversion does nothing.
 */
package com.galsaza.service.upnp.control;

import com.c.a.d.ServiceInfo;
import com.galsaza.service.upnp.announce.UpnpAnnouncer;

public class DeviceRemover {

	public static void removeDevice(ServiceInfo serviceInfo)
	{
		if(serviceInfo == null)
			return;
		
		com.galsaza.service.upnp.model.ServiceInfo serviceInfo2 = UpnpAnnouncer.getInstance().createServiceInfo(serviceInfo);
		if(serviceInfo2 != null)
			UpnpAnnouncer.getInstance().announce(serviceInfo2);
	}
}
