/*
 * Catalogue of app preferences, each constant pairing a SharedPreferences key with a default value
 * whose runtime type decides which typed getter fits. Each constructor registers its constant by
 * key in Settings.settingsMap, so getSetting can map a key back to its constant and falls back to
 * UNKNOWN otherwise. setValue writes by dispatching on the value's runtime type and committing,
 * while each getter reads with the constant's own default. Using the wrong getter fails at the
 * cast: getInt on QUICKDICT_DICTIONARY, whose default is the String "6", throws
 * ClassCastException.
 */
package vn.com.cyvalin.android.quickdictionary.setting;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Set;

public enum Setting {
	  /**
	   * UNKNOWN is what getSetting returns for any key not registered here.
	   */
	  UNKNOWN("unknown", null)
	, INTERNAL_QUICKDICT_DEFAULT_HANDLER_POSITION_Y("internal.quickdict.defaulthandlerposition.y", 40)
	, QUICKDICT_PREFERENCE_CATEGORY("quickdict.general", null)
	, QUICKDICT_USERDB_INITIATED("quickdict.userdb.initiated", false)
	, QUICKDICT_WORDSUGGESTIONINITIATED("quickdict.wordsuggestioninitiated", false)
	, QUICKDICT_OFFLINE_DICT_DB_INITIATED("quickdict.offlinedictdb.initiated", 0)
	, QUICKDICT_OFFLINE_DICT_DB("quickdict.offlinedictdb", null)
	, QUICKDICT_ENABLE("quickdict.enabled", true)
	, QUICKDICT_HELP("quickdict.help", null)
	, QUICKDICT_FEEDBACK("quickdict.feedback", null)
	, QUICKDICT_DONATE("quickdict.donate", null)
	, QUICKDICT_DICTIONARY("quickdict.dictionary", "6")
	, QUICKDICT_DICTIONARY_REINITIATE("quickdict.dictionary.reinitiate", null)
	, QUICKDICT_NOTIFICATIONBAR("quickdict.notificationbar", true)
	, QUICKDICT_SUGGESTWORDS("quickdict.suggestwords", true)
	, QUICKDICT_RECENTWORDS("quickdict.recentwords", true)
	, QUICKDICT_HIDEKEYBOARD("quickdict.hidekeyboard", false)
	, QUICKDICT_DOUBLECLICKTOHIDE("quickdict.doubleclicktohide", false)
	, QUICKDICT_HINTENABLE("quickdict.hint.enable", true)
	, QUICKDICT_LEFTHANDED("quickdict.lefthanded", false)
	, QUICKDICT_CLIPBOARD("quickdict.clipboard", true)
	, QUICKDICT_CLIPBOARD_IMMEDIATEDISPLAY("quickdict.clipboard.immediatedisplay", true)
	, QUICKDICT_AUTOTRANSLATEWITHCLIPBOARD("quickdict.autotranslatewithclipboard", false)
	, QUICKDICT_AUTOSTARTWITHPHONE("quickdict.autostartwithphone", false)
	, QUICKDICT_CONTENT_TEXTSIZE("quickdict.content.textsize", 10)
	, QUICKDICT_HANDLE_SIZE("quickdict.handler.size", 2)
	, QUICKDICT_HANDLE_TRANSPARENCY("quickdict.handler.transparency", 50)
	, QUICKDICT_CONTENTBACKGROUND_TRANSPARENCY("quickdict.contentbackgroup.transparency", 50)
	, QUICKDICT_CONTENTTEXT_TRANSPARENCY("quickdict.contenttext.transparency", 15)
	, QUICKDICT_CONTENTVIEW_HEIGHT("quickdict.contentview.height", 45)
	, QUICKDICT_BAR_Y("quickdict.bar.y", 40)
	, QUICKDICT_TOGGLEBUTTON_X("quickdict.togglebutton.x", 0)
	, QUICKDICT_TOGGLEBUTTON_Y("quickdict.togglebutton.y", 40)
	, QUICKDICT_REMEMBER_POSITION("quickdict.remember.position", false)
	, QUICKDICT_REMEMBER_POSITION_UNANIMOUS("quickdict.remember.position.unanimous", true)
	, QUICKDICT_TRANSLATOR_PREFERENCES("quickdict.translator.preferences", null)
	, QUICKDICT_TRANSLATOR("quickdict.translator", "0")
	, QUICKDICT_TRANSLATOR_MICROSOFTBING_FROM("quickdict.translator.microsoftbing.from", "AUTO_DETECT")
	, QUICKDICT_TRANSLATOR_MICROSOFTBING_TO("quickdict.translator.microsoftbing.to", "ENGLISH")
	, QUICKDICT_TRANSLATOR_MICROSOFTBING_CLIENTID("quickdict.translator.microsoftbing.clientid", "")
	, QUICKDICT_TRANSLATOR_MICROSOFTBING_CLIENTSECRET("quickdict.translator.microsoftbing.clientsecret", "")
	, QUICKDICT_TRANSLATOR_MICROSOFTBING_HELP("quickdict.translator.microsoftbing.help", null)
	;

	public static final int UNDEFINED_VALUE = -11111111;

	private String name;
	private Object defValue;

	/**
	 * Runs once per constant while the enum class initialises, which fills the shared map with
	 * every key before any static method of Setting can run.
	 */
	private Setting(final String name, final Object defValue) {
		setName(name);
		setDefaultValue(defValue);
		// the registry lives in another class, since enum constructors cannot touch the enum's own statics
		Settings.settingsMap.put(name, this);
	}

	public static Setting getSetting(String name) {
		// Calling this static method initialises Setting first, so the map is already full; a key
		// shared by two constants would map to whichever was constructed later.
		Setting result = Settings.settingsMap.get(name);
		if (result == null) {
			result = Setting.UNKNOWN;
		}
		return result;
	}

	/**
	 * @return the name of the preference
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	private void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the defValue
	 */
	public Object getDefaultValue() {
		return defValue;
	}

	@SuppressLint("NewApi")
	public void setValue(SharedPreferences sharedPreferences, Object value) {
		// A null value or null preferences writes nothing, so passing null cannot remove a stored
		// key.
		if (value != null && sharedPreferences != null) {
			// Types are tested in this order; anything else, such as a Double, falls through and
			// nothing is stored.
			if (value instanceof Boolean) {
				// Each branch opens its own editor and commit() writes synchronously before
				// returning.
				sharedPreferences.edit().putBoolean(getName(), (Boolean) value).commit();
			} else if (value instanceof Integer) {
				sharedPreferences.edit().putInt(getName(), (Integer) value).commit();
			} else if (value instanceof Long) {
				sharedPreferences.edit().putLong(getName(), (Long) value).commit();
			} else if (value instanceof Float) {
				sharedPreferences.edit().putFloat(getName(), (Float) value).commit();
			} else if (value instanceof String) {
				sharedPreferences.edit().putString(getName(), (String) value).commit();
			} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && value instanceof Set) {
				sharedPreferences.edit().putStringSet(getName(), (Set<String>) value).commit();
			}
		}
	}

	public Boolean getBoolean(SharedPreferences sharedPreferences) {
		// The default unboxes to a primitive boolean, so a constant with a null default, such as
		// QUICKDICT_HELP, throws NullPointerException here.
		return sharedPreferences.getBoolean(getName(), (Boolean) getDefaultValue());
	}

	public Integer getInt(SharedPreferences sharedPreferences) {
		// Needs an Integer default: QUICKDICT_CONTENT_TEXTSIZE returns 10 when unset, while a
		// String or Boolean default fails the cast.
		return sharedPreferences.getInt(getName(), (Integer) getDefaultValue());
	}

	public String getString(SharedPreferences sharedPreferences) {
		// A null String default is allowed and is returned as null when the key is absent.
		return sharedPreferences.getString(getName(), (String) getDefaultValue());
	}

	@SuppressLint("NewApi")
	public Set<String> getStringSet(SharedPreferences sharedPreferences) {
		// Returns null at API level 10 and below whatever is stored, so callers must handle null.
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 ? null : sharedPreferences
				.getStringSet(getName(), (Set<String>) getDefaultValue());
	}

	public Float getFloat(SharedPreferences sharedPreferences) {
		// Needs a Float default; a null default unboxes to a primitive float and throws
		// NullPointerException, and an Integer default fails the cast.
		return sharedPreferences.getFloat(getName(), (Float) getDefaultValue());
	}

	public Long getLong(SharedPreferences sharedPreferences) {
		// Same rule as getFloat: only a Long default works, since a null default is unboxed and
		// any other type fails the cast.
		return sharedPreferences.getLong(getName(), (Long) getDefaultValue());
	}

	private void setDefaultValue(Object defValue) {
		this.defValue = defValue;
	}
}
