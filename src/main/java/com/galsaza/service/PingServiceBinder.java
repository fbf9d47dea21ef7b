/*
 * Starts PingService by binding to it with BIND_AUTO_CREATE and stops it by unbinding. The one
 * ServiceConnection is kept in a static field, and its callbacks do nothing.
 */
package com.galsaza.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class PingServiceBinder {
	private static ServiceConnection connection;
	public static void unbind (Application application) {	
		// Calling unbind without a prior bind does nothing; after an unbind, the next bind creates
		// a new connection.
		if (connection != null) {
			application.unbindService(connection);
			connection = null;
		}
	}
	public static void bind(Application application) {
		
    	if (connection == null) {
    		connection = new ServiceConnection() {
	    		@Override
	    		public void onServiceConnected(ComponentName name, IBinder service) {
	    		}
	    		
	    		
	    		@Override
	    		public void onServiceDisconnected(ComponentName name) {			
	    		}
	    	};
    	}
    	
    	Intent timerIntent = new Intent(application, PingService.class);
    	application.bindService(timerIntent, connection, Context.BIND_AUTO_CREATE);		
	}	
}
