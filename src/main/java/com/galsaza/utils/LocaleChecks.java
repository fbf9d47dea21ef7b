/*
 * Predicates on the default Locale's language code, with the country code used for Chinese.
 * LocaleUtils uses them to pick a tag. Some match on a prefix and others on a suffix of the code,
 * and Chinese is split by country into mainland (cn) and tw/hk.
 */
package com.galsaza.utils;

import android.text.TextUtils;

public class LocaleChecks {

	/**
	 * Device manufacturer and model, read once when the class loads.
	 */
	public static final String manufacturer = android.os.Build.MANUFACTURER;
	public static final String model = android.os.Build.MODEL;

	public static boolean isGerman() {
		String lang = java.util.Locale.getDefault().getLanguage();
		return lang.endsWith("de");
	}

	public static boolean isFrench() {
		return java.util.Locale.getDefault().getLanguage().startsWith("fr");
	}

	public static boolean isItalian() {
		return java.util.Locale.getDefault().getLanguage().endsWith("it");
	}

	public static boolean isJapanese() {
		return java.util.Locale.getDefault().getLanguage().endsWith("ja");
	}

	public static boolean isKorean() {
		return java.util.Locale.getDefault().getLanguage().endsWith("ko");
	}

	public static boolean isDutch() {
		return java.util.Locale.getDefault().getLanguage().startsWith("nl");
	}

	public static boolean isPortuguese() {
		return java.util.Locale.getDefault().getLanguage().endsWith("pt");
	}

	public static boolean isSpanish() {
		// Upper-casing before the suffix test makes the match case-insensitive: "es" becomes "ES".
		return java.util.Locale.getDefault().getLanguage().toUpperCase()
				.endsWith("ES");
	}
	
	public static boolean isTaiwanese() {
		String lang = java.util.Locale.getDefault().getLanguage();
		// A zh language with no country returns false here and in isChineseMainland; no other
		// check in LocaleUtils matches "zh", so the tag ends up en-us.
		if (lang.endsWith("zh")) {
			String country = java.util.Locale.getDefault().getCountry()
					.toLowerCase();
			if (TextUtils.isEmpty(country))
				return false;
			else if (country.equals("tw") || country.equals("hk"))
				return true;
		}
		return false;
	}

	/**
	 * Only country cn counts here; hk and tw are handled by isTaiwanese.
	 */
	public static boolean isChineseMainland() {
		String lang = java.util.Locale.getDefault().getLanguage();
		if (lang.endsWith("zh")) {
			String country = java.util.Locale.getDefault().getCountry()
					.toLowerCase();
			if (TextUtils.isEmpty(country))
				return false;
			else if (country.equals("cn"))
				return true;
		}
		return false;
	}
}
