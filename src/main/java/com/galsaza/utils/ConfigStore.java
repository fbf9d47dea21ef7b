package com.galsaza.utils;

import com.app.data.LastPlayedDao;
import com.data.model.AlbumInfo;

import localserver.http.settings.ServerSettings;

public class ConfigStore {
	
	
	public static synchronized void saveConfig(AlbumInfo lastplay){
		LastPlayedDao dao = new LastPlayedDao();
		dao.saveLastPlayed(lastplay);
	}
	
	public static AlbumInfo loadConfig(){
		LastPlayedDao dao = new LastPlayedDao();
		return dao.getEarliestLastPlayed();
	}
	
	public static void updateConfig(AlbumInfo lastplay){
		LastPlayedDao dao = new LastPlayedDao();
		dao.removeLastPlayed(lastplay);
	}
	
	/**
	 * Returns the count of last-played entries.
	 */
	public static int getVersion() {
		LastPlayedDao dao = new LastPlayedDao();
		return dao.countLastPlayed();
	}
	
	public static String rewriteHostUrl(String deviceip, String url)
	{
		if( url != null && url.startsWith("http://") )	{
			url = url.replaceAll("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}:\\d+", deviceip+":"+ServerSettings.port);
			 //对##做特殊处理
			url = url.replaceAll("##:\\d+", deviceip+":"+ServerSettings.port);
		}
		return url;
	}
}
