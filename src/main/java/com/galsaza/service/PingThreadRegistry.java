/*
 * Maps each uuid to its DlnaPlayerController and ties the controller's lifecycle to the map:
 * inserting starts polling and removing stops it. Every method locks on the registry instance.
 */
package com.galsaza.service;

import java.util.LinkedHashMap;

public class PingThreadRegistry {

	private static PingThreadRegistry INSTANCE = new PingThreadRegistry();
	
	LinkedHashMap<String, DlnaPlayerController> threads = new LinkedHashMap<String, DlnaPlayerController>();
	
	private PingThreadRegistry () {
		
	}
	
	public static PingThreadRegistry getInstance() {
		return INSTANCE;
	}
	
	public synchronized void register(String uuid, DlnaPlayerController ptt) {
		// A duplicate uuid is ignored and the passed controller is never started, so callers
		// unregister first to replace one.
		if (threads.containsKey(uuid) == false) {
			threads.put(uuid, ptt);
			ptt.startPolling();
		}
	}
	
	public synchronized void unregister(String uuid) {
		if (threads.containsKey(uuid) == true) {
			DlnaPlayerController dpc = threads.remove(uuid);
			if (dpc != null) {
				dpc.stop();
			}
		}
	}
	
	public synchronized DlnaPlayerController get(String uuid) {
		return threads.get(uuid);
	}
	
	public synchronized void stopAll() {
		for (DlnaPlayerController dpc : threads.values()) {
			dpc.stop();
		}
		threads.clear();
	}
}
