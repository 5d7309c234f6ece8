/*
 * Replacement for microsoft-translator-java-api's Language enum, with a few of its languages.
 */
package com.memetix.mst.language;

public enum Language {
	AUTO_DETECT(""), ENGLISH("en"), FRENCH("fr"), GERMAN("de"), SPANISH("es"), VIETNAMESE("vi");

	private final String language;

	Language(final String pLanguage) {
		language = pLanguage;
	}

	@Override
	public String toString() {
		return language;
	}
}
