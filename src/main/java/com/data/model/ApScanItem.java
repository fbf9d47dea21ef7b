/*
 * Plain holder for one access point found by a Wi-Fi scan; toString prints every field except
 * connected.
 */
package com.data.model;

public class ApScanItem {
	public String ssid, bssid, auth, encryption;
	public int channel, rssi, extChannel;

	public boolean connected = false;

	@Override
	public String toString() {
		return "ApScanItem [SSID=" + ssid + ", BSSID=" + bssid + ", RSSI=" + rssi + ", Channel=" + channel + ", Auth=" + auth + ", Encry=" + encryption + ", Extch="
				+ extChannel + "]";
	}

}
