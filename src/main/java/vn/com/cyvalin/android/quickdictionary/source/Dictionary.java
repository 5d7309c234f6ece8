/*
 * Lists the available dictionaries, each with a fixed numeric ID, and wraps a concrete DictSource
 * that every interface method forwards to. Each constructor registers its constant in
 * Dictionaries.dictionariesMap, so an ID held as an int or as text resolves back to its constant.
 * getDictionary resolves an ID and runs init with the given context once per constant, tracked in
 * initiated. getPosition maps a dictionary to its index in values() order, which differs from its
 * ID, and the array helpers return their values in that same order.
 */
package vn.com.cyvalin.android.quickdictionary.source;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public enum Dictionary implements DictSource {
	OFFLINE_MERRIAMWEBSTER(6), OXFORD(0), MACMILLAN(1), MERRIAMWEBSTER(2), VDICT_V_E(5), WORDNET(3), VDICT_E_V(4);

	/**
	 * Records which constants have had init run; a missing key means init has not run yet.
	 */
	private static Map<Dictionary, Boolean> initiated = new HashMap<Dictionary, Boolean>();

	private int id;
	private DictSource dictSource;

	Dictionary(int id) {
		this.id = id;
		// An enum constructor may not read the enum's own non-constant static fields, so the map
		// lives in the separate Dictionaries class.
		Dictionaries.dictionariesMap.put(id, this);
	}

	public int getID() {
		return id;
	}

	/**
	 * Creates the source on first use and keeps it in the field, so later calls reuse one instance
	 * per constant.
	 */
	private DictSource getDictSource() {
		if (dictSource != null)
			return dictSource;
		switch (this) {
		case OXFORD:
			return dictSource = new OxfordDictionary();
		case MACMILLAN:
			return dictSource = new MacMillanDictionary();
		case MERRIAMWEBSTER:
			return dictSource = new MerriamWebsterDictionary();
		case WORDNET:
			return dictSource = new WordNetDictionary();
		case VDICT_V_E:
			return dictSource = new VDict_V_E_Dictionary();
		case VDICT_E_V:
			return dictSource = new VDict_E_V_Dictionary();
		case OFFLINE_MERRIAMWEBSTER:
			return dictSource = new OfflineMWDictionary();
		}
		return dictSource = new WordNetDictionary();
	}

	/**
	 * Returns the index in values() declaration order, not the ID: OFFLINE_MERRIAMWEBSTER (ID 6)
	 * gives 0 and OXFORD (ID 0) gives 1, while null gives -1.
	 */
	public static int getPosition(final Dictionary dict) {
		if (dict != null)
			for (int i = 0; i < Dictionary.values().length; i++)
				if (values()[i] == dict)
					return i;
		return -1;
	}

	public static int getPosition(final int dictID) {
		// An ID with no registered constant gives null here and so -1.
		return getPosition(Dictionaries.dictionariesMap.get(dictID));
	}

	public static int getPosition(final String dictID) {
		// Non-numeric text throws NumberFormatException.
		return getPosition(Integer.parseInt(dictID));
	}

	/**
	 * Names, string IDs and int IDs all follow values() order, so index i names the same
	 * dictionary in each array; reading a name creates that constant's source but does not run
	 * init.
	 */
	public static String[] getDictionaryNames() {
		final Dictionary[] dicts = Dictionary.values();
		final String[] result = new String[dicts.length];
		for (int i = 0; i < dicts.length; i++)
			result[i] = dicts[i].getDictionaryName();
		return result;
	}

	public static String[] getDictionaryIDsInString() {
		final Dictionary[] dicts = Dictionary.values();
		final String[] result = new String[dicts.length];
		for (int i = 0; i < dicts.length; i++)
			result[i] = String.valueOf(dicts[i].getID());
		return result;
	}

	public static int[] getDictionaryIDs() {
		final Dictionary[] dicts = Dictionary.values();
		final int[] result = new int[dicts.length];
		for (int i = 0; i < dicts.length; i++)
			result[i] = dicts[i].getID();
		return result;
	}

	public static Dictionary getDictionary(final int dictID, final Context ctx)
	{
		Dictionary ret = Dictionaries.dictionariesMap.get(dictID);
		// Only the first call for a constant runs init; later calls return the constant and ignore
		// ctx.
		if (initiated.get(ret) == null)
		{
			ret.init(ctx);
			initiated.put(ret, true);
		}
		return ret;
	}
	
	public static Dictionary getDictionary(final String dictID, final Context ctx)
	{
		return getDictionary(Integer.parseInt(dictID), ctx);
	}

	@Override
	public String getMeaning(final Object param) throws Exception {
		// This and each method below create the source on demand, so even an uninitialised
		// constant can answer.
		return getDictSource().getMeaning(param);
	}

	@Override
	public String getCopyRight() {
		return getDictSource().getCopyRight();
	}

	@Override
	public String getDictionaryName() {
		return getDictSource().getDictionaryName();
	}

	@Override
	public boolean isHtmlFormated() {
		return getDictSource().isHtmlFormated();
	}

	@Override
	public CharSequence format(final String str) {
		return getDictSource().format(str);
	}

	@Override
	public void init(Context ctx) {
		getDictSource().init(ctx);
	}

}
