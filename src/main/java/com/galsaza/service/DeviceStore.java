/*
 * Keeps one process-wide, insertion-ordered map from uuid to DeviceItem behind a single
 * ReentrantLock, reached through the singleton. putDevice and removeDevice fire the notifier's
 * slave-added and slave-removed events after releasing the lock. lockStore and unlock let a caller
 * hold that lock across several steps, and because it is reentrant the other methods still work
 * inside such a span.
 */
package com.galsaza.service;

import com.data.model.DeviceItem;
import com.h.e.device.DeviceActionNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceStore {
	private static DeviceStore INSTANCE = new DeviceStore();
	
	private LinkedHashMap<String, DeviceItem> devices = new LinkedHashMap<String, DeviceItem>();
	private ReentrantLock lock = new ReentrantLock();
	
	private DeviceStore () {
		
	}
	
	public static DeviceStore getInstance() {
		return INSTANCE;
	}
	
	public void unlock() {
		lock.unlock();
	}
	
	public DeviceItem getDevice(String uuid) {
		lock.lock();
		
		DeviceItem item = devices.get(uuid);
		
		lock.unlock();
		
		return item;
	}
	public void removeDevice(String uuid) {
		lock.lock();
		try {
			devices.remove(uuid);
		} finally {
			lock.unlock();
		}
		
		DeviceActionNotifier.getInstance().notifySlaveRemoved();
	}
	
	/**
	 * The result is the map's values view, so it reflects later puts and removes; callers that
	 * iterate it can wrap the loop in lockStore and unlock.
	 */
	public Collection<DeviceItem> getDevices() {
		lock.lock();
		try {
			return devices.values();
		} finally {
			lock.unlock();
		}
	}
	
	public void lockStore() {
		lock.lock();
	}
	public void putDevice(String uuid, DeviceItem item) {
		lock.lock();
		try {
			devices.put(uuid, item);
		} finally {
			lock.unlock();
		}
		
		DeviceActionNotifier.getInstance().notifySlaveAdded();
	}
	
	public void clear() {
		lock.lock();
		try {
			devices.clear();
		} finally {
			lock.unlock();
		}
	}
	
	public int size() {
		lock.lock();
		try {
			return devices.size();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Compares each item's router with equals, so every stored item needs a non-null router; an
	 * unknown uuid gives an empty list.
	 */
	public List<DeviceItem> getSlavesOf(String uuid) {
		List<DeviceItem> slaves = new ArrayList<DeviceItem>();
		lock.lock();
		
		for (DeviceItem item : devices.values()) {
			if (item.router.equals(uuid)) {
				slaves.add(item);
			}
		}		
		lock.unlock();
		
		return slaves;
	}
}
