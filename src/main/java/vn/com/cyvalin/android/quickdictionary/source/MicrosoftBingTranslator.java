/*
 * Translates text with the Microsoft Translator client library, taking the source and target
 * languages and the credentials from shared preferences. Empty credential settings fall back to
 * the built-in defaults that the constructor also installs. The library holds its client ID,
 * secret and access token statically, so each call records the credentials it used and invalidates
 * the cached token when they differ from the previous call's.
 */
package vn.com.cyvalin.android.quickdictionary.source;

import android.content.SharedPreferences;
import android.util.Log;

import com.memetix.mst.MicrosoftTranslatorAPI;
import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;

import java.util.ArrayList;
import java.util.List;

import vn.com.cyvalin.android.quickdictionary.setting.Setting;

public class MicrosoftBingTranslator implements TranslatorSource {

	private static final String BingClientID = "YOUR_CLIENT_ID";
	private static final String ClientSecretKey = "YOUR_CLIENT_SECRET";

	public static final String COPYRIGHT = "<i><b>Translated by Microsoft Translator.</b></i>";
	public static final String TRANSLATOR_NAME = "Microsoft Translator";

	/**
	 * Credentials from the previous translate call; both start null, so the first call always
	 * invalidates the token.
	 */
	private String oldClientID = null;
	private String oldClientSecrect = null;

	public MicrosoftBingTranslator() {
		Translate.setClientId(BingClientID);
		Translate.setClientSecret(ClientSecretKey);
	}
	
	@Override
	public String translate(SharedPreferences sharedPreferences, String text) throws Exception {
		// Stored language values must be Language constant names, or valueOf throws
		// IllegalArgumentException; getSupportedFromLanguages offers exactly those names.
		String from = Setting.QUICKDICT_TRANSLATOR_MICROSOFTBING_FROM.getString(sharedPreferences);
		String to = Setting.QUICKDICT_TRANSLATOR_MICROSOFTBING_TO.getString(sharedPreferences);
		String clientID = Setting.QUICKDICT_TRANSLATOR_MICROSOFTBING_CLIENTID.getString(sharedPreferences);
		String clientSecrected = Setting.QUICKDICT_TRANSLATOR_MICROSOFTBING_CLIENTSECRET.getString(sharedPreferences);
		
		// An empty setting means the user gave no credential of their own.
		if (clientID.length() == 0)
			clientID = BingClientID;
		if (clientSecrected.length() == 0)
			clientSecrected = ClientSecretKey;
				
		// The cached access token is invalidated whenever the credentials change
		if (!clientID.equals(oldClientID) || !clientSecrected.equals(oldClientSecrect))
		{
			Log.i("microsoft translator", "invalidate token");
			MicrosoftTranslatorAPI.invalidateToken();
		}
		oldClientID = clientID;
		oldClientSecrect = clientSecrected;
		Translate.setClientId(clientID);
		Translate.setClientSecret(clientSecrected);
		
		// Language.valueOf receives the stored names, e.g. "ENGLISH", and the call blocks on the
		// service.
		return Translate.execute(text, Language.valueOf(from), Language.valueOf(to));
	}

	@Override
	public boolean isFormatedInHtml() {
		return true;
	}

	@Override
	public String getCopyRight() {
		return COPYRIGHT;
	}

	@Override
	public List<String> getSupportedFromLanguages() {
		List<String> result = new ArrayList<String>();
		// Lists every Language constant by name, in the enum's order.
		for (Language language : Language.values())
			result.add(language.name());
		return result;
	}

	@Override
	public List<String> getSupportedToLanguages() {
		// Both directions offer the same list, so any pair of names from it is accepted by
		// translate.
		return getSupportedFromLanguages();
	}

	@Override
	public String getTranslatorName() {
		return TRANSLATOR_NAME;
	}

}
