/*
 * Maps the default locale to a lowercase language-region tag. Chinese regions are checked first,
 * then the other languages in a fixed order, with en-us when none match; zh_HK, for example, gives
 * zh-tw.
 */
package com.galsaza.utils;

public class LocaleUtils {

	public static String getLanguageTag() {
		if (LocaleChecks.isChineseMainland())
			return "zh-cn";
		if (LocaleChecks.isTaiwanese())
			return "zh-tw";
		if (LocaleChecks.isGerman())
			return "de-de";
		if (LocaleChecks.isJapanese())
			return "ja-jp";
		if (LocaleChecks.isKorean())
			return "ko-kr";
		if (LocaleChecks.isItalian())
			return "it-it";
		if (LocaleChecks.isPortuguese())
			return "pt-pt";
		if(LocaleChecks.isFrench())
			return "fr-fr";
		if(LocaleChecks.isDutch())
			return "nl-nl";
		if(LocaleChecks.isSpanish())
			return "es-es";
		return "en-us";
	}

}
