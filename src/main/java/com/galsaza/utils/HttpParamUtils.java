package com.galsaza.utils;

import android.os.Handler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class HttpParamUtils {
	public static void sendRequest(Handler callBackHandler,ArrayList<NameValuePair> urls){
		
	}

}
