/*
 * Enumerates the available translators. As each constant is built, its numeric ID is registered in
 * a shared map, so getTranslator can find it by int or by decimal string. The static helpers
 * return arrays in values() order, so names[i] pairs with IDs[i]. Each constant forwards every
 * TranslatorSource call to a backing implementation that getTranslatorSource creates on first use
 * and keeps in the constant.
 */
package vn.com.cyvalin.android.quickdictionary.source;

import android.content.SharedPreferences;

import java.util.List;

public enum Translator implements TranslatorSource {
	MICROSOFTBING(0);

	public static String[] getTranslatorNames() {
		Translator[] translators = Translator.values();
		String[] result = new String[translators.length];
		for (int i = 0; i < translators.length; i++) {
			result[i] = translators[i].getTranslatorName();
		}
		return result;
	}

	public static String[] getTranslatorIDsInString() {
		Translator[] translators = Translator.values();
		String[] result = new String[translators.length];
		for (int i = 0; i < translators.length; i++) {
			result[i] = String.valueOf(translators[i].getID());
		}
		return result;
	}
	
	public static int[] getTranslatorIDs() {
		Translator[] translators = Translator.values();
		int[] result = new int[translators.length];
		for (int i = 0; i < translators.length; i++) {
			result[i] = translators[i].getID();
		}
		return result;
	}
	
	public static Translator getTranslator(int id) {
		return Translators.translatorsMap.get(id);
	}

	public static Translator getTranslator(String id) {
		// Integer.parseInt throws NumberFormatException on text such as "x". "0" finds the
		// constant with ID 0, and an unregistered ID gives null.
		return Translators.translatorsMap.get(Integer.parseInt(id));
	}

	private int id;
	private TranslatorSource translatorSource;

	private Translator(int id) {
		this.id = id;
		// The map sits in Translators because an enum constructor may not read its own enum's
		// non-constant static fields.
		Translators.translatorsMap.put(id, this);
	}

	public int getID() {
		return id;
	}

	// Lazily creates and caches the backing translator implementation
	private TranslatorSource getTranslatorSource() {
		if (translatorSource != null) {
			return translatorSource;
		}
		// A constant added to the enum needs its own case here to get a backing source.
		switch (this) {
		case MICROSOFTBING:
			translatorSource = new MicrosoftBingTranslator();
			return translatorSource;
		default:
			return null;
		}
	}

	@Override
	public String translate(SharedPreferences settings, String text)
			throws Exception {
		return getTranslatorSource().translate(settings, text);
	}

	@Override
	public String getTranslatorName() {
		return getTranslatorSource().getTranslatorName();
	}

	@Override
	public boolean isFormatedInHtml() {
		return getTranslatorSource().isFormatedInHtml();
	}

	@Override
	public String getCopyRight() {
		return getTranslatorSource().getCopyRight();
	}

	@Override
	public List<String> getSupportedFromLanguages() {
		return getTranslatorSource().getSupportedFromLanguages();
	}

	@Override
	public List<String> getSupportedToLanguages() {
		return getTranslatorSource().getSupportedToLanguages();
	}
}
