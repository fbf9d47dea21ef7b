package com.galsaza.utils.FirmwareUpdateWithApp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import config.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetworkUtils {
	public static boolean pingHost(){
		Runtime runtime = Runtime.getRuntime();  
	     String result = null;
	    Process proc=null;  
	     try {  
	 		String cmd = "ping -c 1 -w 100 " + AppConfig.pingHost;
	         proc = runtime.exec(cmd);  
	        
	         InputStream input = proc.getInputStream();  
	         BufferedReader in = new BufferedReader(new InputStreamReader(input));  
	         StringBuffer stringBuffer = new StringBuffer();  
	         String content = "";  
	         // Output is drained before waitFor so the child process never stalls on a full pipe.
	         while ((content = in.readLine()) != null) {   
	             stringBuffer.append(content);         
	         }  
	         Log.i("------ping-----", "result content : "+stringBuffer.toString()); 
	         int status = proc.waitFor();  
	         if (status == 0) {  
	             result = "success";  
	             
	             return true;  
	         } else {  
	             result = "failed";  
	             return false;
	         }  
	     } catch (IOException e) {  
	         result = "IOException";  
	         return false;
	     } catch (InterruptedException e) {  
	         result = "InterruptedException";  
	         return false;
	     } finally {  
	    	 Log.i("----result---", "result = " + result);
	    	 if (proc != null) {
	    		 proc.destroy();
	    	 }
	     }
	}
	
	/**
	 * Any network type counts, mobile data included.
	 */
	public static boolean isAnyNetworkConnected(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo[] infos = manager.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		
		return false;
	}	
	/**
	 * Returns false when Wi-Fi is connected but another network, for example mobile data, is the
	 * active default.
	 */
	public static boolean isWifiActive(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI)
			return true;

		return false;
	}
	
	/**
	 * && short-circuits, so the blocking ping runs only after both connectivity checks pass.
	 */
	public static boolean isNetworkReady(Context ctx){
		return (isAnyNetworkConnected(ctx)&&isWifiActive(ctx) && pingHost());
	}
}
