/*
 * Loads the wiimundk native library on class load and declares one native String method.
 */
package com.galsaza.ndk;

public class WiimuNDK {

	static{
		 System.loadLibrary("wiimundk");
	}
	
	public native String securityPwd();
}
