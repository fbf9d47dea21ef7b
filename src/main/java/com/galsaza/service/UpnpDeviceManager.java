/*
 * Keeps one shared registry of discovered devices keyed by uuid and guarded by a ReentrantLock,
 * plus a static uuid-to-ip map that the ip scanner reads to skip addresses it already knows. The
 * add and remove methods update both maps under the lock; the notifying variants fire their device
 * event only after the lock is released. Building the singleton starts a monitor thread that
 * shares the same LinkedHashMap and uses lockDevices and unlockDevices to copy it before working
 * out a global play state.
 */
package com.galsaza.service;

import com.player.common.logging.debug.DebugLog;
import com.data.model.DeviceItem;
import com.h.e.device.DeviceActionNotifier;
import com.h.e.playback.PlayAllNotifier;
import com.core.model.menu.MenuModel;
import com.galsaza.utils.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class UpnpDeviceManager {

	/**
	 * Created eagerly when the class loads, so loading the class also starts the monitor thread.
	 */
	private static UpnpDeviceManager	INSTANCE	= new UpnpDeviceManager();

	public static ConcurrentHashMap<String, String>	deviceNames		= new ConcurrentHashMap<String, String>();

	public static ConcurrentHashMap<String, DeviceItem>	deviceItems		= new ConcurrentHashMap<String, DeviceItem>();

	/**
	 * Public and static so the scanner can test addresses without the instance; the add and remove
	 * methods here keep it in step with devices.
	 */
	public static ConcurrentHashMap<String, String>	uuidToIp		= new ConcurrentHashMap<String, String>();

	private String 		logPrefix	= "WAUpnpDeviceManager ";

	public static boolean	enabled		= false;

	/**
	 * Not thread-safe by itself, so it is guarded by lock. Insertion order makes getAllDevices
	 * list devices in the order they were first added, and putting an existing uuid again keeps
	 * its position.
	 */
	private LinkedHashMap<String, DeviceItem>		devices		= new LinkedHashMap<String, DeviceItem>();

	private ReentrantLock										lock			= new ReentrantLock();

	PlayStateMonitor												stateMonitor;

	public static UpnpDeviceManager getInstance() {
		return INSTANCE;
	}

	private UpnpDeviceManager() {
		if (stateMonitor == null) {
			stateMonitor = new PlayStateMonitor(devices);
			stateMonitor.start();
		}
	}

	/**
	 * devices is keyed by the uuid argument while uuidToIp uses deviceItem.uuid. A repeated uuid
	 * replaces the earlier item.
	 */
	public void addDevice(String uuid, DeviceItem deviceItem) {
		lock.lock();
		try {
			DebugLog.logInfo("UPNP-SEARCH", logPrefix + "addDeviceItemByuuid:" + deviceItem.ssidName + ",uuid:" + uuid);
			devices.put(uuid, deviceItem);
			uuidToIp.put(deviceItem.uuid, deviceItem.ip);
		} finally {
			lock.unlock();
		}
		DeviceActionNotifier.getInstance().notifyDeviceAdded();
	}

	/**
	 * Stores only items whose role contains "master", for example "master" but not "slave", and
	 * sends no added event.
	 */
	public void addMasterDevice(DeviceItem deviceItem) {
		if (deviceItem == null) {
			return;
		}
		if (!deviceItem.role.contains("master")) {
			return;
		}
		lock.lock();
		try {
			devices.put(deviceItem.uuid, deviceItem);
			uuidToIp.put(deviceItem.uuid, deviceItem.ip);
		} finally {
			lock.unlock();
		}
	}

	public void removeDeviceWithoutNotify(String uuid) {
		lock.lock();
		try {
			DebugLog.logInfo("UPNP-SEARCH", logPrefix + "removeDeviceItemWithNoUiNotify:" + uuid);
			devices.remove(uuid);
			uuidToIp.remove(uuid);
		} finally {
			lock.unlock();
		}
	}

	public boolean hasDevices() {
		return (devices.size() > 0);
	}

	public void removeDevice(String uuid) {
		lock.lock();
		try {
			DebugLog.logInfo("UPNP-SEARCH", logPrefix + "removeDeviceItemByuuid:" + uuid);
			devices.remove(uuid);
			uuidToIp.remove(uuid);
		} finally {
			lock.unlock();
		}
		DeviceActionNotifier.getInstance().notifyDeviceRemoved();
	}

	public int getDeviceCount() {
		lock.lock();
		int count = 0;
		try {
			count = devices.size();
		} finally {
			lock.unlock();
		}
		return count;
	}

	public boolean containsDevice(DeviceItem device) {
		return devices.containsKey(device.uuid);
	}

	/**
	 * 根据UUID 查询设备
	 * 
	 * @param uuid
	 */
	public DeviceItem getDevice(String uuid) {
		return devices.get(uuid);
	}

	/**
	 * Empties devices only; uuidToIp keeps its entries, so the scanner still skips those
	 * addresses.
	 */
	public void clearDevices() {
		lock.lock();
		try {
			DebugLog.logInfo("UPNP-SEARCH", logPrefix + "clear");
			devices.clear();
		} finally {
			lock.unlock();
		}
	}

	public List<DeviceItem> getAllDevices() {
		lock.lock();
		List<DeviceItem> deviceList = new ArrayList<DeviceItem>();
		deviceList.addAll(devices.values());
		lock.unlock();
		return deviceList;
	}

	/**
	 * Requires the role to equal "master" exactly, which is stricter than the contains test in
	 * addMasterDevice: a role of "master2" is stored there but not listed here.
	 */
	public List<DeviceItem> getMasterDevices() {
		List<DeviceItem> masterList = new ArrayList<DeviceItem>();
		lock.lock();
		DebugLog.logInfo("UPNP-SEARCH", logPrefix + "getUpnpDeviceMasterList");
		Collection<DeviceItem> deviceItemList = devices.values();
		for (DeviceItem deviceItem : deviceItemList) {
			if (deviceItem.role.equals("master")) {
				masterList.add(deviceItem);
			}
		}
		lock.unlock();
		return masterList;
	}

	/**
	 * Every call must be paired with unlockDevices on the same thread, because ReentrantLock only
	 * lets the owning thread unlock.
	 */
	public void lockDevices() {
		lock.lock();
	}

	/**
	 * Only clears a flag, so the thread still finishes its current sleep and check, up to about 8
	 * seconds later.
	 */
	public void stopStateMonitor() {
		if (stateMonitor != null) {
			stateMonitor.stopMonitoring();
		}
	}

	public void unlockDevices() {
		lock.unlock();
	}

	/**
	 * Every 8 seconds, reports playing if any device's play status is "PLAYING", else paused. It
	 * copies the map while holding the manager's lock.
	 */
	private static class PlayStateMonitor extends Thread {
		private LinkedHashMap<String, DeviceItem>	devices;
		private volatile boolean										 	running	= true;

		public PlayStateMonitor(LinkedHashMap<String, DeviceItem> devices) {
			this.devices = devices;
		}

		private void checkPlayState() {
			UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
			DeviceItem[] deviceItems;
			manager.lockDevices();
			try {
				deviceItems = devices.values().toArray(new DeviceItem[] {});
			} finally {
				manager.unlockDevices();
			}
			boolean globalPlayState = false;
			for (DeviceItem deviceItem : deviceItems) {
				if (deviceItem == null) {
					continue;
				}
				// A null play status counts as not playing, and the first device that reports
				// PLAYING ends the search.
				if((!(deviceItem.deviceState.getPlayStatus() == null)) && (deviceItem.deviceState.getPlayStatus().equals("PLAYING"))) {
					globalPlayState = true;
					break;
				}
			}
			// Fires on every tick, not only when the state changes, so pause-all is repeated every
			// 8 seconds while nothing is playing.
			MenuModel.getInstance().getSupportState().onFlagChanged(globalPlayState);
			if (globalPlayState) {
				PlayAllNotifier.getInstance().notifyPlayAll();
			} else {
				PlayAllNotifier.getInstance().notifyPauseAll();
			}
		}

		public void stopMonitoring() {
			running = false;
		}

		@Override
		public void run() {
			super.run();
			while (running) {
				try {
					// Because the sleep comes first, the first check runs about 8 seconds after
					// start. An interrupt is only logged, and the check still runs.
					Thread.sleep(8000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Logger2.logInfo("M23", "WAUpnpDeviceManager.java 147");
				checkPlayState();
			}
		}
	}
}
