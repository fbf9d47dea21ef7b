/*
 * Wraps android.util.Log info, error and verbose calls, each gated by its own static flag. All
 * three flags start true and nothing here changes them, so every message is logged.
 */
package com.galsaza.utils;

import android.util.Log;

public class Logger2 {
	private static boolean infoEnabled = true;
	private static boolean errorEnabled = true;
	private static boolean verboseEnabled = true;
	
	public static void logInfo( String className, String msg )
	{
		if( infoEnabled == true )
			Log.i(className, msg);
	}
	
	public static void logError( String className, String msg )
	{
		if( errorEnabled == true )
			Log.e(className, msg);
	}
	
	public static void logVerbose( String className, String msg )
	{
		if( verboseEnabled == true )
			Log.v(className, msg);
	}
}
