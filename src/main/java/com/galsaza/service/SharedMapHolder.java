/*
 * Holds one process-wide concurrent String-to-String map, created when the class first loads.
 */
package com.galsaza.service;

import java.util.concurrent.ConcurrentHashMap;

public class SharedMapHolder
{
    public static ConcurrentHashMap<String, String> sharedMap;
    
    static{
    	new SharedMapHolder();
    	sharedMap = new ConcurrentHashMap<String, String>();
    }
}
