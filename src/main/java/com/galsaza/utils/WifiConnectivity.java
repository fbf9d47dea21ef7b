/*
 * Checks whether the device is on Wi-Fi with a given SSID. isConnectedToSsid compares the current
 * and wanted names after trimQuotes and also requires the Wi-Fi NetworkInfo to report connected.
 * It logs the outcome.
 */
package com.galsaza.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.data.db.WifiPasswordStore;
import com.galsaza.app.WAApplication;

public class WifiConnectivity {
	/**
	 * Created on the thread that constructs the object, which must have a Looper.
	 */
	Handler _handler = new Handler();

	public WifiConnectivity(Activity context) {

		WifiManager wifiManager = (WifiManager) context
				.getApplicationContext().getSystemService(
						Context.WIFI_SERVICE);
		WifiPasswordStore passwordStore = new WifiPasswordStore(context);
	}

	/**
	 * Returns false when connection info is null, the names differ, or Wi-Fi is not connected.
	 * Both names pass through trimQuotes so they are compared in the same form.
	 */
	public static boolean isConnectedToSsid(Application context,
			String wantedSsid) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(
				Context.WIFI_SERVICE);

		WifiInfo conn = wifiManager.getConnectionInfo();
		boolean isWifiOnOurSsid = false;
		if (conn == null) {
			Log.i("ap", "makeMobileConnectAp---wifi info is null---");
		} else {
			// strips the quotes around the SSID
			String currentSsid = WAApplication.trimQuotes(conn.getSSID());
			wantedSsid = WAApplication.trimQuotes(wantedSsid);
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Both a matching name and an active connection are needed; the right SSID with a
			// NetworkInfo that is missing or not connected still gives false.
			if (currentSsid != null && currentSsid.equals(wantedSsid)
					&& networkInfo != null && networkInfo.isConnected()) {
				isWifiOnOurSsid = true;
			}
			Log.i("ap", "makeMobileConnectAp---wifi info equals ssid ---"
					+ isWifiOnOurSsid + " , " + currentSsid + " ," + wantedSsid);
		}
		return isWifiOnOurSsid;
	}

}
