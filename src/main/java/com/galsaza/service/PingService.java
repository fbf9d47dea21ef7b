/*
 * While alive, runs a Timer that every five seconds reads the master devices from
 * UpnpDeviceManager and queues one PingThread per device on a fixed pool of five threads. When the
 * app is in the background, a task skips probing and goes straight to refreshRemoteDevice. In the
 * foreground it probes the host with a three-second reachability check. Only on success does it
 * record the uuid in sharedStrings during UPnP start or reset, and then refresh the device.
 */
package com.galsaza.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.data.model.DeviceItem;
import com.galsaza.app.WAApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;

public class PingService extends Service{

	private Timer timer = null;
	private ExecutorService threadPool;
	/**
	 * Used as a Runnable by the pool and never started as a thread of its own.
	 */
	private class PingThread extends Thread {
		private String ip;
		private String uuid;
		
		public PingThread(String ip, String uuid) {
			this.ip = ip;
			this.uuid = uuid;
			
		}
		
		private void refreshRemoteDevice(){
			
			
			UpnpServiceManager u = WAApplication.instance.upnpManager;
			if (u != null && u.getUpnpService() != null) {
				
				
				// Stops at the first identity whose string equals the uuid and passes that
				// identity back to the registry; an exception on one entry is ignored and the scan
				// goes on.
				Collection<RemoteDevice> cr = u.getUpnpService().b().c();
				Iterator<RemoteDevice> it = cr.iterator();
				
				while (it.hasNext()) {
					try {
						RemoteDevice rr = it.next();
						RemoteDeviceIdentity ri = rr.f();
						if (ri.b().toString().equals(uuid)) {
							WAApplication.instance.upnpManager.getUpnpService().b().a(ri);
							return;
						}
					} catch (Exception e) {
					}
					
				}
				
			} 
			
		}
		
		@Override
		public void run() {
			WAApplication app=(WAApplication)getApplication();
			if(!app.isAppInForeground()) //Application在后台，不对其进行扫描
			{
				refreshRemoteDevice();
			}
			else
			{
				boolean reachable = isHostReachable(ip);
				
				if (reachable) {
					if (WAApplication.upnpStarted||WAApplication.resetInProgress) {
						WAApplication.sharedStrings.put(uuid, uuid);
					}
					refreshRemoteDevice();
				}
			}
		}
	}
	
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}	
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The pool must exist before startTimer, because the first tick runs at once (delay 0).
		threadPool = Executors.newFixedThreadPool(5);
		startTimer();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		cancelTimer();
		// shutdownNow interrupts probes in progress and drops queued tasks.
		threadPool.shutdownNow();
	}
	
	private void startTimer() {
        /**
         * 定时扫描局域网内其他设备时间间隔（5秒）
         */
        final int Traverse_Scan_Interval_Time = 5 * 1000;
        
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
        		List<DeviceItem> dis = UpnpDeviceManager.getInstance().getMasterDevices();
        		
        		if (dis.isEmpty()) return;
        		
        		// For example, with 8 masters, 5 probes run at once and 3 wait; each probe can
        		// take up to 3 seconds, so slow hosts can push work past the next five-second
        		// tick.
        		for (int i=0; i<dis.size(); i++ ) {
        			DeviceItem di = dis.get(i);
        	 
        			threadPool.execute(new PingThread(di.ip, di.uuid));
        		}
            }
        }, 0, Traverse_Scan_Interval_Time);	
	}
	public static boolean isHostReachable(String ip)
	{
		boolean isReachable = false;
		
		try {
			InetAddress inetAddr = InetAddress.getByName(ip);
			// Returns false both on a timeout and on an IOException, such as an unresolvable name.
			isReachable = inetAddr.isReachable(3000); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return isReachable;
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// No IBinder is offered; binding only creates this service and keeps it running.
		return null;
	}

}
