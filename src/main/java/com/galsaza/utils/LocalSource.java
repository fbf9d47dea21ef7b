/*
 * Construction selects the "local" source through setSource.
 */
package com.galsaza.utils;

import java.util.ArrayList;

public class LocalSource {
	
	public LocalSource() {
		ArrayList<String> songList = new ArrayList<String>();
		setSource("local");
		
		
	}
	
	public void setSource(String sourceType)	{
		
	}
	
	
	
}
