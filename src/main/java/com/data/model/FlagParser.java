/*
 * Reads nine fixed character positions of a flag string into a map from position to whether that
 * character is '1'.
 */
package com.data.model;

import java.util.HashMap;

public class FlagParser {    
    static final int[] positions = new int[] {3, 10, 11, 14, 15, 16, 17, 18, 22};
    
    public static HashMap<Integer, Boolean> parseFlags(String flags){
        HashMap<Integer, Boolean> options = new HashMap<Integer, Boolean>();
        
        for(int i=0; i<positions.length; i++){
            int pos = positions[i];
            // The string needs at least 23 characters because the highest position is 22. Shorter
            // input throws StringIndexOutOfBoundsException.
            char value = flags.charAt(pos);
            boolean flag = (value=='1')?true:false; 
            options.put(pos, flag);
        }
        return options;
    }
}
