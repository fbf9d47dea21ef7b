/*
 * Keeps Wi-Fi passwords in a private SharedPreferences file, one entry per SSID, each value
 * AES-encrypted through AesCipher under a fixed key string.
 */
package com.data.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.utils.StringUtils;
import com.galsaza.utils.crypto.AesCipher;

public class WifiPasswordStore {
	
	private SharedPreferences prefs;
	public WifiPasswordStore(Context context) {
		prefs = context.getSharedPreferences("wifipwd", Context.MODE_PRIVATE);
	}

	/**
	 * 将<code>ssid</code>对应的WiFi密码加密后保存在本地
	 * 
	 * @param ssid
	 * @param pwd
	 */
	public void savePassword( String ssid, String pwd) {
		if(StringUtils.isEmpty(ssid)) {
			return;
		}
		// An empty or null password, or one whose encryption throws, is stored as an empty string,
		// which loadPassword then reports as no password.
		String encryptedPassword = "";
		if(!StringUtils.isEmpty(pwd)) {
			try {
				encryptedPassword = AesCipher.encrypt("YOUR_16_BYTE_KEY", pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ssid, encryptedPassword);
		editor.commit();
	}
	
	/**
	 * 依据<code>ssid</code>查找保存的WiFi密码
	 * 
	 * @param ssid
	 * @param ifEncrypted 为true时返回解密后的密码
	 * @return WiFi密码, 没有时返回空字符串
	 */
	public String loadPassword(String ssid, boolean ifEncrypted) {
		if(StringUtils.isEmpty(ssid)) {
			return "";
		}
		String pwd = prefs.getString(ssid, null);
		if (!StringUtils.isEmpty(pwd)) {
			try {
				// With ifEncrypted false, the stored ciphertext comes back unchanged; a decrypt
				// failure falls through to the empty result.
				return ifEncrypted ? AesCipher.decrypt("YOUR_16_BYTE_KEY", pwd) : pwd;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
