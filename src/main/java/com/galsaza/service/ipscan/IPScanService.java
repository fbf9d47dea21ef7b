/*
 * Android service that finds devices on the local network in two ways and announces each candidate
 * with an IPSCAN_NOTIFY_DEVICE broadcast, which its own receiver picks up. A long-running
 * IpScanTask on scanExecutor probes port 8819 on addresses near the local ip, records each hit in
 * SharedMapHolder.sharedMap and broadcasts it. While the app is in the foreground, a timer queues
 * a ScanResultTask on workExecutor about every 5 seconds. That task reads the saved list for the
 * current ssid, probes the saved and scanned addresses again, and rewrites the file from the saved
 * entries, IpScanUtil.entities and UpnpDeviceManager's devices. onDestroy stops the timer, ends
 * the scan loop and shuts down both pools.
 */
package com.galsaza.service.ipscan;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bravevan.library.smartlinkver2.util.net.IpFormatter;
import com.data.model.DeviceItem;
import com.galsaza.app.WAApplication;
import com.galsaza.service.SharedMapHolder;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.ipscan.entity.IpEntity;
import com.galsaza.service.ipscan.util.IpScanUtil;
import com.galsaza.service.ipscan.receiver.IPScanReceiver;
import com.galsaza.utils.WifiUtils;

import config.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IPScanService extends Service {
	private Executor		workExecutor, scanExecutor;

	private Timer refreshTimer = null;
	private IPScanReceiver receiver = null;
	/**
	 * Each ScanResultTask run replaces this with the list it just read, then removes entries from
	 * it in place while building the content to save.
	 */
	private List<IpEntity> scanEntities = new ArrayList<>();
	/**
	 * Loop flag for IpScanTask: startIpScan sets it and stopScanning clears it.
	 */
	private boolean scanning = true;

	private void stopRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("ACME-UI", "Scan Service onCreate...");
		// The pools are separate: IpScanTask holds one scanExecutor thread for its whole loop and
		// queues its port probes on the same pool, while file-scan probes go to workExecutor.
		workExecutor = createExecutor();
		scanExecutor = createExecutor();
		receiver = new IPScanReceiver();
		// Registered before any scan starts, so broadcasts from the first probes can reach it.
		registerReceiver(receiver, new IntentFilter("IPSCAN_NOTIFY_DEVICE"));
		startRefreshTimer();
		startIpScan();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		Log.i("ACME-UI", "Scan Service onDestroy...");
		stopRefreshTimer();
		// Clearing the flag ends the IpScanTask loop at its next check. shutdownNow then
		// interrupts pool threads, and their sleeps only log the interruption.
		stopScanning();
		((ThreadPoolExecutor) workExecutor).shutdownNow();
		((ThreadPoolExecutor) scanExecutor).shutdownNow();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	//reads the saved address list of the current network and probes its entries
	private void startFileScan() {
		if (!WifiUtils.isWifiConnected()) return;

		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) return;

		String ssid = wifi.getConnectionInfo().getSSID();
		String localIp = IpFormatter.formatIp(wifi.getConnectionInfo().getIpAddress());
		// There is one saved file per ssid, and ScanResultTask.readEntities reads its lines.
		File ipScanFile = IpScanUtil.getScanFile(ssid);

		if (workExecutor != null) {
			workExecutor.execute(new ScanResultTask(ipScanFile, ssid, localIp));
		}
	}

	//starts probing the addresses around the local ip
	private void startIpScan() {
		// The flag is set before queuing so the loop's first check sees true.
		scanning = true;
		scanExecutor.execute(new IpScanTask());
	}

	//
	// MARK: CREATE EXECUTOR
	//
	private Executor createExecutor() {
		int cpuCount = 8;
		// Each pool keeps 8 core threads and grows toward 16 only after the 512-slot queue is
		// full. Extra idle threads end after 5 seconds.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(8, cpuCount * 2, 5, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(512)) {
			@Override
			protected void beforeExecute(Thread thread, Runnable runnable)
			{
				super.beforeExecute(thread, runnable);
				// The name records the active count when each task starts, for example "Thread 42
				// (Active: 3)".
				thread.setName("Thread " + thread.getId() + " (Active: " + getActiveCount() + ")");
				Log.i("ACME-UI", "SCAN SERVICE Thread " + thread.getId() + " (Active: " + getActiveCount() + ")");
			}
		};
		executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy() {

			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
				// Runs when all 16 threads are busy with 512 tasks queued, or after shutdown. It
				// clears the queue except for its head and then discards the rejected task as
				// well, so a burst of probes shrinks to one waiting task.
				Runnable peek = e.getQueue().peek();
				BlockingQueue<Runnable> oldQueue = e.getQueue();
				if (oldQueue != null) {
					oldQueue.clear();
					if (peek != null) {
						oldQueue.add(peek);
					}
				}

				Log.v("UpnpLog", "Thread pool saturated, discarding execution of" + " '" + r.getClass()
						+ "', consider raising the maximum pool or queue size");
				super.rejectedExecution(r, e);
			}
		});
		
		
		return executor;
	}

	//
	// MARK: SCAN TASK
	//
	private class ScanResultTask implements Runnable {
		private File file;
		private String ssid;
		private String localIp;

		public ScanResultTask(File file, String ssid, String localIp) {
			this.file = file;
			this.ssid = ssid;
			this.localIp = localIp;
		}

		/**
		 * Each line containing "@" is split into ip, uuid and stat uuid, in the order the IpEntity
		 * constructor takes them. A line with fewer than three parts throws inside the inner try
		 * and is skipped. A missing or unreadable file gives an empty list.
		 */
		private List<IpEntity> readEntities() {
			List<IpEntity> entitiesTemp = new ArrayList<>();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
				String line = "";
				while ((line = reader.readLine()) != null) {
					if (line.contains("@")) {
						String[] items = line.split("@");
						try {
							IpEntity entity = new IpEntity(items[0], items[1], items[2]);
							entitiesTemp.add(entity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return entitiesTemp;
		}

		@Override
		public void run() {
			// Synchronizing on the service keeps two timer-queued runs from reading and rewriting
			// the file at the same time.
			synchronized (IPScanService.this) {
			List<IpEntity> ipScanEntities = readEntities();
			Log.i("ACME-UI", "ipScanEntities: " + ipScanEntities);
			scanEntities = ipScanEntities;
			for (int i = 0; i < ipScanEntities.size(); i++) {
				IpEntity entity = ipScanEntities.get(i);
				// The first saved address that IpScanUtil.isReachable rejects deletes the whole
				// file and ends the run, so the probes and the save below are skipped.
				if (!IpScanUtil.isReachable(entity.getIp(), localIp)) {
					IpScanUtil.deleteScanFile(ssid);
					return;
				}

				if (TextUtils.isEmpty(entity.getIp()))
					continue;

				// For a known uuid, the saved ip is replaced with the manager's current ip, so the
				// rewritten file carries the current address.
				DeviceItem device = UpnpDeviceManager.getInstance().getDevice(entity.getUuid());
				if (device == null) {
					//not known yet: probe the saved address and announce it
					notifyEntity(entity);
				}
				else if (!entity.getIp().equals(device.ip)){
					//as device ip changed then update entity info
					entity.setIp(device.ip);
				}
			}

			if (!SharedMapHolder.sharedMap.isEmpty()) {
				for (Map.Entry<String, String> entry : SharedMapHolder.sharedMap.entrySet()) {
					//probe every address found by the ip scan
					notifyDevice(entry.getKey());
				}
			}


			int counts = scanEntities.size();
			StringBuffer contentBuffer = new StringBuffer();
			HashMap<String, Integer> maps = new HashMap<>();
			StringBuffer deviceBuffer = new StringBuffer();
			// Each live device claims its uuid in maps with a count of 1, so saved entries with
			// the same uuid are dropped in favour of the device's current ip.
			List<DeviceItem> deviceList = UpnpDeviceManager.getInstance().getAllDevices();
			if (!deviceList.isEmpty()) {
				for (int i = 0; i < deviceList.size(); i++) {
					IpEntity entity = new IpEntity(deviceList.get(i).ip, deviceList.get(i).uuid,
							deviceList.get(i).status.uuid);
					deviceBuffer.append(entity.toString() + "\r\n");
					maps.put(entity.getUuid(), 1);
				}
			}

			if (!scanEntities.isEmpty()) {
				// Walks backwards so remove(i) never shifts entries that are still to be visited.
				// Example: saved uuids [A, B, A] with device uuid B keep index 2 (A), remove index
				// 1 (B) and remove index 0 as a duplicate A, so the last saved line for a uuid
				// wins.
				for (int i = counts - 1; i >= 0; i--) {
					IpEntity entity = scanEntities.get(i);
					Integer count = maps.get(entity.getUuid());
					if (count == null)
						count = 0;
					if (IpScanUtil.entities.containsKey(entity.getUuid()) || count > 0) {
						scanEntities.remove(i);
						continue;
					}
					// The uuid is counted before the empty-field checks, so an incomplete line
					// still suppresses earlier lines with that uuid.
					maps.put(entity.getUuid(), ++count);
					if (TextUtils.isEmpty(entity.getIp())) {
						continue;
					}
					if (TextUtils.isEmpty(entity.getUuid())) {
						continue;
					}
					if (TextUtils.isEmpty(entity.getStatUuid())) {
						continue;
					}
					contentBuffer.append(entity.toString() + "\r\n");
				}
			}
			// An entry here is written unless maps already counts its uuid, and only when all
			// three fields are non-empty.
			if (!IpScanUtil.entities.isEmpty()) {
				for (Map.Entry<String, IpEntity> entry : IpScanUtil.entities.entrySet()) {
					IpEntity entity = entry.getValue();
					Integer count = maps.get(entity.getUuid());
					if (count == null)
						count = 0;
					if (count > 0)
						continue;
					if (TextUtils.isEmpty(entity.getIp())) {
						continue;
					}
					if (TextUtils.isEmpty(entity.getUuid())) {
						continue;
					}
					if (TextUtils.isEmpty(entity.getStatUuid())) {
						continue;
					}
					contentBuffer.append(entity.toString() + "\r\n");
				}
			}

			// Device lines go last, so the file lists saved lines, then IpScanUtil.entities, then
			// live devices.
			contentBuffer.append(deviceBuffer.toString());
			String content = contentBuffer.toString();

			IpScanUtil.saveScanFile(content, ssid);
			}
		}

		/**
		 * Probes port 8819 on a workExecutor thread and, if it is open, broadcasts the saved ip,
		 * uuid and stat uuid to the receiver registered in onCreate.
		 */
		private void notifyEntity(IpEntity entity)  {
			Log.i("ACME-UI", "entity: " + entity.toString());

			workExecutor.execute(new Runnable() {
				@Override
				public void run() {
					if (IpScanUtil.isPortOpen(entity.getIp(), 8819)) {
						Intent i = new Intent("IPSCAN_NOTIFY_DEVICE");
						i.putExtra("ip", entity.getIp());
						i.putExtra("uuid", entity.getUuid());
						i.putExtra("statUUID", entity.getStatUuid());
						sendBroadcast(i);
					}
				}
			});
		}

		/**
		 * Reachability is checked on the caller's thread before queuing. The uuidToIp check runs
		 * later on the pool thread, so a device registered in the meantime is not probed. The
		 * broadcast carries only the ip.
		 */
		private void notifyDevice(String devIp) {
			if (!IpScanUtil.isReachable(devIp, localIp)) {
				return;
			}

			Log.i("ACME-UI", "devIp: " + devIp);

			workExecutor.execute(new Runnable() {
				@Override
				public void run() {
					if (UpnpDeviceManager.uuidToIp.containsValue(devIp))
						return;

					if (IpScanUtil.isPortOpen(devIp,  8819)) {
						Intent i = new Intent("IPSCAN_NOTIFY_DEVICE");
						i.putExtra("ip", devIp);
						sendBroadcast(i);
					}
				}
			});
		}
	}

	//Defines how to scan the addresses around our ip
	private class IpScanTask implements Runnable {
		private List<String> buildCandidateIps() {
			List<String> ips = new ArrayList<>();
			String localIp = "";

			// When AppConfig.ipScanAddress is set, it replaces the wifi address and skips the wifi
			// check, but wm must still be non-null.
			if (AppConfig.ipScanAddress != null || WifiUtils.isWifiConnected()) {
				WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
				if (wm != null) {
					wm.getConnectionInfo().getSSID();

					localIp = AppConfig.ipScanAddress != null ? AppConfig.ipScanAddress
							: IpFormatter.formatIp(wm.getConnectionInfo().getIpAddress());
					int localIpa = Integer.parseInt(localIp.substring(localIp.lastIndexOf(".") + 1));
					String prefix = localIp.substring(0, localIp.lastIndexOf("."));

					for (int i = 1; i < 21; i++) {

						int up = localIpa+i;

						int down =  localIpa-i;

						if(up < 254) {
							ips.add(prefix+"."+up);
						}

						if(down > 0) {
							ips.add(prefix+"."+down);
						}
					}
				}
			}

			return ips;
		}

		@Override
		public void run() {
			// The candidates are rebuilt after each pass, so a changed local address is picked up.
			List<String> castItems = this.buildCandidateIps();
			while (scanning) {
				Log.i("ACME-UI", "SCAN THREAD RUNNING...");
				// Leaving the foreground ends the task after a 3-second sleep. Only startIpScan
				// queues a new one, and it is called from onCreate.
				if(!((WAApplication)getApplication()).isAppInForeground()) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					return;
				}

				if(castItems.isEmpty()) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					for(int i = 0; i < castItems.size(); i++) {
						this.probeIp(castItems.get(i));
						// Pauses 3.3 seconds after indexes 0, 5, 10 and so on, so 29 candidates
						// cost 6 pauses (about 20 seconds) per pass, plus the final 3 seconds.
						if(i % 5 == 0) {
							try {
								Thread.sleep(3300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				castItems = this.buildCandidateIps();
			}
		}

		/**
		 * Registered ips are skipped before queuing. Each hit is stored in
		 * SharedMapHolder.sharedMap, which the file scan probes again, and is broadcast with only
		 * the ip.
		 */
		private void probeIp(final String ip) {
			if (UpnpDeviceManager.uuidToIp.containsValue(ip))
				return;

			scanExecutor.execute(new Runnable() {
				@Override
				public void run() {
					if(IpScanUtil.isPortOpen(ip, 8819)) {
						SharedMapHolder.sharedMap.put(ip, ip);
						Intent i = new Intent("IPSCAN_NOTIFY_DEVICE");
						i.putExtra("ip", ip);
						IPScanService.this.sendBroadcast(i);
					}
				}
			});
		}
	}

	//Run our file scan action every 5 seconds
	private void startRefreshTimer() {
		refreshTimer = new Timer();
		// First run after 1 second, then with a 5-second fixed delay. Ticks in the background
		// return at once, and queued runs take turns on the synchronized block.
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(!((WAApplication)getApplication()).isAppInForeground()) {
					return;
				}
				startFileScan();
			}
		}, 1000, 5000);
	}

	//stop ip scanning by set scanning variable to false
	private void stopScanning() {
		scanning = false;
	}
}
