/*
 * Package-private holder for the key-to-Setting map filled by Setting's constructors.
 */
package vn.com.cyvalin.android.quickdictionary.setting;

import java.util.HashMap;
import java.util.Map;

class Settings {
	static final Map<String, Setting> settingsMap = new HashMap<String, Setting>();
}
