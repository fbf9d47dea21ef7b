/*
 * Reads the Wi-Fi gateway and the phone's own IPv4 address from WifiManager and formats each as a
 * dotted quad.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class NetworkAddresses {

	@Deprecated
	public static String getGatewayAddress(Context context) {
		WifiManager myWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();
		String ipGw = "";
		// The first octet is in the lowest byte, so each 8-bit shift takes the next one:
		// 0x0101A8C0 gives 192.168.1.1.
		int myGateway = myDhcpInfo.gateway;
		ipGw = ipGw + ((myGateway >> 0) & 0xFF) + ".";
		ipGw = ipGw + ((myGateway >> 8) & 0xFF) + ".";
		ipGw = ipGw + ((myGateway >> 16) & 0xFF) + ".";
		ipGw = ipGw + ((myGateway >> 24) & 0xFF);

		return ipGw;
	}

	@Deprecated
	public static String getIpAddress(Context context) {
		WifiManager myWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = myWifiManager.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		// Same low-byte-first order. Locale.ROOT keeps the digits ASCII under any default locale,
		// and a value of 0 gives 0.0.0.0.
		String ipString = String.format(Locale.ROOT, "%d.%d.%d.%d", (ip & 0xff),
				(ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
		return ipString;
	}
}
