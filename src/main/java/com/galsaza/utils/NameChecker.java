/*
 * Validates device names: trims them, rejects empty names and names of 30 or more characters,
 * strips the allowed characters and accepts only if nothing remains. isSafeName also strips a
 * wider set of symbols.
 */
package com.galsaza.utils;

public class NameChecker {
	/**
	 * Allows CJK ideographs U+4E00–U+9FA5, ASCII letters and digits, hyphen, underscore and
	 * spaces. "Living Room_2" passes; "Room#1" fails because # is left. A null name throws.
	 */
	public static boolean isAlphanumericName(String deviceName) {
		deviceName = deviceName.trim();
		
		if( deviceName.length() <= 0 )
			return false;
		
		// Length is counted after trimming, so 29 characters is the longest name accepted.
		if( deviceName.length() >= 30 )
			return false;
		
		deviceName = deviceName.replaceAll("[\u4e00-\u9fa5]", "");
		deviceName = deviceName.replaceAll("[0-9]", "");                    //数字
		deviceName = deviceName.replaceAll("[-_]", "");               
		deviceName = deviceName.replaceAll("[a-zA-Z]", "");                    //字母
		deviceName = deviceName.replaceAll(" ", "");                        

		if( deviceName.length() != 0 )
			return false;
		return true;
	}
		
	public static boolean isSafeName(String deviceName) {
		deviceName = deviceName.trim();
		
		if( deviceName.length() <= 0 )
			return false;
		
		if( deviceName.length() >= 30 )
			return false;
		
		deviceName = deviceName.replaceAll("[\u4e00-\u9fa5]", "");
		deviceName = deviceName.replaceAll("[0-9]", "");                    //数字
		deviceName = deviceName.replaceAll("[-_]", "");               
		deviceName = deviceName.replaceAll("[a-zA-Z]", "");                    //字母
		deviceName = deviceName.replaceAll(" ", "");

		// Inside this class, "+-<" is a range from '+' to '<', which also covers ',', '.', '/',
		// the digits, ':' and ';'.
		deviceName = deviceName.replaceAll("[‘!\"#¤/()=?@￡$?{}+-<>|,.;:~_*€]+", "");
		// With the next two patterns this also removes %, ^, &, `, =, the apostrophe, square
		// brackets and backslash, so "My[Speaker]" passes.
		deviceName = deviceName.replaceAll("[~!@#$%^&*()_+|]+", "");
		deviceName = deviceName.replaceAll("[`=\']+", ""); 
	    deviceName = deviceName.replaceAll("[\\[\\]\\\\]+", ""); 
		
		deviceName = deviceName.replaceAll(" ", "");

		if( deviceName.length() != 0 )
			return false;
		return true;
	}
}
