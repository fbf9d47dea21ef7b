package com.galsaza.utils;

import android.os.Handler;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpParamUtils {
	/**
	 * Hands the request parameters to the handler as message 1 (obj = the list).
	 */
	public static void sendRequest(Handler callBackHandler,List<NameValuePair> urls){
		callBackHandler.sendMessage(callBackHandler.obtainMessage(1, urls));
	}

}
