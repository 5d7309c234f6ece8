/*
 * Stand-in for microsoft-translator-java-api's Translate: the translation service can't be reached
 * here, so the result is computed from the text and the two languages, with no network.
 */
package com.memetix.mst.translate;

import com.memetix.mst.MicrosoftTranslatorAPI;
import com.memetix.mst.language.Language;

public final class Translate extends MicrosoftTranslatorAPI {
	public static String execute(final String text, final Language from, final Language to)
			throws Exception {
		getToken();
		// Untranslated, unlike the library's result.
		return "[" + from.name() + " > " + to.name() + "] " + text;
	}
}
