/*
 * Helpers for device commands: a prefix test on command strings, and a request that sends
 * setHideSSID to a device's httpapi.asp endpoint.
 */
package com.galsaza.utils;

import com.data.model.DeviceItem;
import com.galsaza.utils.http.HttpClient;

public class DeviceCommands {
	
	/**
	 * True when the input begins with any of the eight listed prefixes; a null input throws
	 * NullPointerException.
	 */
	public static boolean hasKnownPrefix(String restfulInput) {
		return 
				restfulInput.startsWith("FF31F004") || 
				restfulInput.startsWith("FF310018") ||
				restfulInput.startsWith("FF310003") ||
				restfulInput.startsWith("FF310011") ||
				restfulInput.startsWith("FF310012") ||
				restfulInput.startsWith("FF31F005") ||
				restfulInput.startsWith("FF31A") ||
				restfulInput.startsWith("FF28A") ;
	}
	
	public static void setHideSsid(DeviceItem device, String ssid, HttpClient.ResponseCallback callback) {
		// The URL is built as http from device.ip with ssid inserted as is. HttpClient.toSecureUrl
		// then converts it before the device-specific client sends the GET.
		String command = String.format("http://%s/httpapi.asp?command=setHideSSID:%s", device.ip, ssid);
		HttpClient.forDevice(device).get(HttpClient.toSecureUrl(device, command), callback);
	}
}
