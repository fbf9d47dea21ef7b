/*
 * Holds the action string naming an event sent by DeviceActionNotifier.
 */
package com.h.e.device;

public class ActionData {
	public String action = "";
	
	public ActionData() {
	}


}
