/*
 * Holds the ID-to-translator map that Translator's constructor fills and its lookups read.
 */
package vn.com.cyvalin.android.quickdictionary.source;

import java.util.HashMap;
import java.util.Map;

class Translators {
	static final Map<Integer, Translator> translatorsMap = new HashMap<Integer, Translator>();
}
