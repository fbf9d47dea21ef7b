/*
 * Binds the application to the Cling AndroidUpnpService and connects the listener given to
 * setRegistryListener once the service arrives. bindUpnpService passes the app's retry interval to
 * AndroidUpnpServiceImpl and then binds. onServiceConnected stores the service both here and on
 * WAApplication, hands the listener to the registry object from b(), and calls c().c(). The
 * listener field is read at connect time, so it should be set before the connection completes.
 */
package com.galsaza.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.galsaza.app.WAApplication;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

public class UpnpServiceManager {
	Application application;

	public UpnpServiceManager(Application app) {
		this.application = app;
	}

	private RegistryListener listener;

	private AndroidUpnpService upnpService;

	public AndroidUpnpService getUpnpService() {
		return this.upnpService;
	}

	private ServiceConnection connection = new ServiceConnection() {
		/* (non-Javadoc)
		 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
		 */
		public void onServiceConnected(ComponentName className, IBinder service) {
			upnpService = ((AndroidUpnpService) service);
			WAApplication.instance.upnpService = upnpService;

			UpnpServiceManager.this.upnpService.b().b(listener);

			UpnpServiceManager.this.upnpService.c().c();
			bound = true;
			Log.d("UpnpLog", "<<initUpnpSearch On Service Creating  Ssuccess...");
		}

		/* (non-Javadoc)
		 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
		 */
		public void onServiceDisconnected(ComponentName className) {
			// The same listener goes to a() only when both it and the service exist; afterwards
			// getUpnpService and getRegistry return null.
			if ((upnpService != null) && (listener != null)) {
				UpnpServiceManager.this.upnpService.b().a(listener);
			}

			upnpService = null;
			Log.d("UpnpLog", "<<initUpnpSearch On Service Disconnected Success...");
		}
	};

	private boolean bound = false;

	public boolean bindUpnpService() {
		// The retry interval is set before bindService is called.
		AndroidUpnpServiceImpl.a(((WAApplication) application).getRetryInterval());
		boolean result = application.bindService(new Intent(application, AndroidUpnpServiceImpl.class), connection, Context.BIND_AUTO_CREATE);
		if (result) {
			bound = true;
		}
		return result;
	}

	public void unbindUpnpService() {
		// bound turns true once bindService succeeds, so a bind that has not connected yet is
		// unbound here too.
		if ((bound) && (connection != null)) {
			application.unbindService(connection);
			bound = false;
		}

		Log.d("UpnpLog", "<<stopUpnpSearch has executed.");
	}

	@Deprecated
	public Registry getRegistry() {
		// Returns null until the service connects and again after a disconnect.
		if (upnpService != null) {
			return upnpService.b();
		}
		return null;
	}

	public void refreshRegistry() {
		// Repeats the c().c() call made on connect, and does nothing while disconnected.
		if (upnpService != null) {
			upnpService.c().c();
		}
	}

	public void setRegistryListener(RegistryListener ri) {
		listener = ri;
	}
}
