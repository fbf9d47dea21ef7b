/*
 * Byte and text helpers: little-endian int packing, lowercase hex encoding, and hex decoding. The
 * decoder tries UTF-8 first and switches to GBK when isGarbled judges the UTF-8 text to be mostly
 * non-letters. isGarbled uses isChineseChar so that CJK characters and CJK punctuation count as
 * readable.
 */
package com.galsaza.utils;

import java.lang.Character.UnicodeBlock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ByteCodec {
	
	/**
	 * Stores value in four bytes starting at index, least significant first: 0x12345678 becomes 78
	 * 56 34 12. The buffer must hold index+3.
	 */
	public static void writeIntLE(byte[] buffer, int index, int value) {  
		buffer[index] = (byte) (value & 0x000000FF);  
		buffer[index + 1] = (byte) ((value & 0x0000FF00) >> 8);  
		buffer[index + 2] = (byte) ((value & 0x00FF0000) >> 16);  
		buffer[index + 3] = (byte) ((value & 0xFF000000) >> 24);}  
	
	public static boolean isGarbled(String strName) {  
        
        // The first alternative matches every run of whitespace, so replaceAll removes all
        // whitespace; the next step strips Unicode punctuation.
        String regex = "\\s*|\t*|\r*|\n*";  
        Pattern p = Pattern.compile(regex);  
        Matcher m = p.matcher(strName);  
        String after = m.replaceAll(""); 
        after = after.replaceAll("\\p{P}", "").trim();  
        
        char[] ch = after.toCharArray();  
        // If nothing is left, count/length is 0/0 = NaN, which is not > 0.4, so an all-whitespace
        // or all-punctuation string counts as not garbled.
        float length = ch.length;  
        float count = 0;  
        for (int i = 0; i < ch.length; i++) {  
            char c = ch[i];  
            // Characters that are neither letters, digits nor in the accepted CJK blocks count as
            // suspect. For example, 3 suspect characters out of 5 gives 0.6 > 0.4, which returns
            // true.
            if (!Character.isLetterOrDigit(c)) {  
                if (!isChineseChar(c)) {  
                 
                    count = count + 1;  
                    System.out.print(c);  
                }  
            }  
        }  
        
        float result = count / length;  
        if (result > 0.4) {  
            return true;  
        } else {  
            return false;  
        }  
  
    }
	
	/**
	 * Reverses writeIntLE. The low three bytes are masked to 0..255 before shifting, so a negative
	 * byte does not sign-extend into higher bits; the top byte is shifted first and then masked.
	 */
	public static int readIntLE(byte[] buffer, int index){  
        int i1 = (0x000000FF & ((int)buffer[index])) ;  
        int i2 = (0x000000FF & ((int)buffer[1+index]))<<8;  
        int i3 = (0x000000FF & ((int)buffer[2+index]))<<16;  
        int i4 = (((int)buffer[3+index])<<24) & 0xFF000000; 
        return i1 + i2 + i3 + i4;  
	}
	
	
  /**
   * null returns null and empty returns "". Otherwise each byte becomes two lowercase hex digits,
   * with a leading zero below 16: {0x0A, (byte)0xFF} gives "0aff".
   */
  public static String bytesToHex(byte[] bytes)   
    {   
    	StringBuilder sb = new StringBuilder("");
        if(bytes == null)   
        {   
            return null;   
        }
        if(bytes.length <= 0)
        {
            return "";
        }
	        for(int i = 0 ; i < bytes.length ; i ++)
	        {
        		byte b = bytes[i];
	        	
	            int intVal =0xFF&(int)b;
	            String str = Integer.toHexString(intVal);
	            
	            if(str.length()<2)
	            	sb.append(0);
	            sb.append(str); 
	        	
	        }   
        return sb.toString();
    } 
  
  public static String decodeHexString(String hexString)
  {
  	if(StringUtils.isEmpty(hexString))
  		return "";
  	
  	String reg = "[a-f0-9A-F]";
  	
  	// Any character outside 0-9, a-f and A-F makes the method return the input unchanged.
  	if(hexString.replaceAll(reg, "").length()!=0)
  	{
  		return hexString;
  	}
      String result = "";  
      // length/2 rounds down, so an odd-length string drops its last digit.
      byte ret[] = new byte[ hexString.length() / 2 ]; 
      for(int i = 0 ; i < ret.length ; i ++) {
      	int idx = i*2;
      	String str = hexString.substring(idx, idx+2);
      	try{
      		int b = Integer.parseInt(str, 16);
      		ret[i] = (byte)(b & 0xFF); 
      	}catch (Exception e) {
			e.printStackTrace();
		}
      }
      
      try {
      	// Empty decoded text or any exception returns the original hex string. When the UTF-8 text
      	// looks garbled, the GBK decoding replaces it and is what the method returns.
      	result = new String(ret, "UTF-8");
      	if(result.length()==0)
      	{
      		return hexString;
      	}
          if(isGarbled(result))
          {
        	  result = new String(ret, "GBK");
        	  if(result.length()==0)
        	  {
        		  return hexString;
        	  }
        	  
        	  isGarbled(result);
        	  
          }
      } catch (Exception e) {
          e.printStackTrace();
          return hexString;
      }
    
      return result;  
  }
	
	 /**
	  * Besides the CJK ideograph blocks, this also accepts general punctuation, CJK symbols and
	  * halfwidth/fullwidth forms, so isGarbled does not count these.
	  */
	 public static boolean isChineseChar(char c) { 
	        UnicodeBlock block = UnicodeBlock.of(c); 
	        return (block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS 
	                || block == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS 
	                || block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A 
	                || block == UnicodeBlock.GENERAL_PUNCTUATION 
	                || block == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION 
	                || block == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS); 
	    } 
}
