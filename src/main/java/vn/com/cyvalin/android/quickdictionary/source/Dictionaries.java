/*
 * Shared map from dictionary ID to constant, filled by Dictionary constructors.
 */
package vn.com.cyvalin.android.quickdictionary.source;

import java.util.HashMap;
import java.util.Map;

class Dictionaries
{
	static final Map<Integer, Dictionary> dictionariesMap = new HashMap<Integer, Dictionary>();
}
