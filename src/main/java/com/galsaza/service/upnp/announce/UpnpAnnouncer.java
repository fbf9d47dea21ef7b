/*
 * Turns a discovered service record into the local ServiceInfo model and feeds the UPnP stack a
 * made-up SSDP search response for it. createServiceInfo copies the record's IP, port and uuid
 * into that model. announce then builds the response text with buildResponse and parses it into an
 * incoming message on a new thread. It hands that message to the router taken from the
 * application's UPnP service.
 */
package com.galsaza.service.upnp.announce;

import com.galsaza.service.upnp.model.ServiceInfo;
import com.galsaza.app.WAApplication;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.UpnpService;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;
import org.teleal.cling.transport.spi.DatagramProcessor;

public class UpnpAnnouncer {
	/**
	 * Held while fields are copied and while the announce thread is started; the parsing and
	 * routing run later on that thread, outside the lock.
	 */
	private ReentrantLock lock = new ReentrantLock();
	private static UpnpAnnouncer instance = null;
	
	private UpnpAnnouncer(){};
	
	/**
	 * Created on the first call; every later call returns the same announcer.
	 */
	public static UpnpAnnouncer getInstance()
	{
		if(instance == null)
			instance = new UpnpAnnouncer();
		
		return instance;
	}

	/**
	 * Returns null for null input. Otherwise ip goes to apcAddress.apcIp, the numeric port becomes
	 * its decimal string in bindPort (8080 gives "8080"), and uuid becomes serviceName, which
	 * buildResponse later uses as the USN prefix.
	 */
	public ServiceInfo createServiceInfo(
			com.c.a.d.ServiceInfo serviceInfo) {

		if(serviceInfo == null)
			return null;
		
		lock.lock();
		ServiceInfo serviceInfo2 = new ServiceInfo();
		serviceInfo2.apcAddress.apcIp = serviceInfo.getIp();
		serviceInfo2.apcAddress.bindPort = String.valueOf(serviceInfo.getPort());
		serviceInfo2.serviceName = serviceInfo.getUuid();
		lock.unlock();
		return serviceInfo2;
	}
	
	public void announce(final ServiceInfo serviceInfo)
	{
		lock.lock();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Each lookup below ends the thread quietly if the application service, its
				// UpnpService or the router is not available yet.
				AndroidUpnpService androidUpnpService = WAApplication.instance.upnpService;
				if(androidUpnpService == null)
					return;
				
				UpnpService service = androidUpnpService.get();
				if(service == null)
					return;
				
				org.teleal.cling.f.a_2 router = service.d();
				if(router == null)
					return;
				
				byte[] response = buildResponse(serviceInfo).getBytes();
				DatagramPacket dgram = new DatagramPacket(response, response.length);
				// The packet is parsed as if it had arrived from the device's own IP, so the
				// message carries that address as its sender.
				DatagramProcessor dgramProcessor =  new DatagramProcessorImpl();
				// AssertionError is an Error, not an Exception, so it is caught on its own to keep
				// a failed parse from ending the thread with an uncaught throwable.
				try {
					router.a(dgramProcessor.read(InetAddress.getByName(serviceInfo.apcAddress.apcIp), dgram));
				} catch (Exception e) {
					e.printStackTrace();
				} catch(AssertionError e)
				{
					e.printStackTrace();
				}
			}
		}).start();
		lock.unlock();
	}
	
	private String buildResponse(ServiceInfo serviceInfo)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("HTTP/1.1 200 OK\r\n");
		sb.append("CACHE-CONTROL: max-age=1800\r\n");
		sb.append("LOCATION: http://"+serviceInfo.apcAddress.apcIp+":"+serviceInfo.apcAddress.bindPort+"/description.xml\r\n");
		sb.append("SERVER: Linux/2.6.21 HTTPS 1.0\r\n");
		sb.append("ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
		sb.append("USN: "+serviceInfo.serviceName+"::urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
		sb.append("\r\n");
		return sb.toString();
	}
	
}
