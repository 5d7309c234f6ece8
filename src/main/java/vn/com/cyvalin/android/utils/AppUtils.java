/*
 * Returns the default locale's language code, always in lower case.
 */
package vn.com.cyvalin.android.utils;

import java.util.Locale;

public class AppUtils {
	public static String getLocaleLanguageCode() {
		return Locale.getDefault().getLanguage().toLowerCase();
	}
}
