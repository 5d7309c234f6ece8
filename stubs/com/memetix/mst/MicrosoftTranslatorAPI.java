/*
 * Replacement for microsoft-translator-java-api's MicrosoftTranslatorAPI: the translation service
 * can't be reached here. It keeps the credentials, and an access token derived from them until
 * invalidateToken drops it.
 */
package com.memetix.mst;

public abstract class MicrosoftTranslatorAPI {
	private static String clientId;
	private static String clientSecret;
	private static String token;

	public static void setClientId(final String pClientId) {
		clientId = pClientId;
	}

	public static void setClientSecret(final String pClientSecret) {
		clientSecret = pClientSecret;
	}

	public static synchronized void invalidateToken() {
		token = null;
	}

	protected static synchronized String getToken() {
		if (clientId == null || clientSecret == null)
			throw new IllegalStateException("Must provide a client id and a client secret");
		if (token == null)
			token = Integer.toHexString((clientId + ":" + clientSecret).hashCode());
		return token;
	}
}
