/*
 * Builds the settings screen on a single private preference file and passes setting changes on to
 * the dictionary service. onCreate loads the preference XML through loadMainPreference, which
 * fills list entries from Dictionary and Translator and attaches click and change handlers.
 * onCreate then registers a shared-preference listener, which onDestroy removes. Each time a
 * stored value changes, that listener records an analytics event and, for most display and
 * behaviour settings, sends DictService a configure-mode intent that names the changed key.
 * onResume asks the service to hide its bar and starts it when the enable flag is set.
 */
package vn.com.cyvalin.android.quickdictionary;

import static vn.com.cyvalin.android.quickdictionary.setting.Setting.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import vn.com.cyvalin.android.quickdictionary.database.LocalDictionary;
import vn.com.cyvalin.android.quickdictionary.setting.Setting;
import vn.com.cyvalin.android.quickdictionary.source.Dictionary;
import vn.com.cyvalin.android.quickdictionary.source.Translator;

public class SettingsActivity extends PreferenceActivity {
	/**
	 * Name of the preference file; loadMainPreference points the PreferenceManager at the same
	 * name, so the preference widgets and sharedPreferences read and write one store.
	 */
	public static final String MAIN_SETTING = "GeneralSetting";
	SharedPreferences sharedPreferences = null;
	private Integer database_initiated;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_preferences);
		
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		sharedPreferences = getSharedPreferences(MAIN_SETTING, MODE_PRIVATE);
		// sharedPreferences must be assigned before this call, because loadMainPreference reads
		// stored values from it to build summaries and titles.
		loadMainPreference();
		
		// The listener is held in a field so that onDestroy can unregister the same instance.
		sharedPreferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
		
		boolean userDBinitiated = QUICKDICT_USERDB_INITIATED.getBoolean(sharedPreferences);
		
		// Runs only once: listAll is called while the stored flag is false, then the flag is
		// committed as true so later launches skip this step.
		if (!userDBinitiated){
			LocalDictionary.listAll(LocalDictionary.class);
			sharedPreferences.edit().putBoolean(QUICKDICT_USERDB_INITIATED.getName(), true).commit();
		}
		
		//The donate button
		View donatebutton=findViewById(R.id.donatebuton);
        donatebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				// Records an analytics event with value 0 before opening the donation page in a
				// browser.
				EasyTracker.getTracker().trackEvent("gui", "setting", "donate",  (long) 0);
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW, Uri
								.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_HOSTED_BUTTON_ID"));
				startActivity(browserIntent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//Hide the quickdict bar while the settings screen is shown
		if (QUICKDICT_ENABLE.getBoolean(sharedPreferences)) {
			// The extras put the service into function mode with the function name
			// hideQuickDictBar.
			Intent intent = new Intent(getApplicationContext(), DictService.class);
			intent.putExtra("functionMode", true);
			intent.putExtra("functionName", "hideQuickDictBar");
			startService(intent);
		}
		
		// Reads the enable flag again, falling back to the Setting default; when it is true the
		// service is started with no extras.
		Boolean enabled = sharedPreferences.getBoolean(QUICKDICT_ENABLE.getName(), (Boolean) QUICKDICT_ENABLE.getDefaultValue());
		if (enabled) {
			Intent intent = new Intent(getApplicationContext(), DictService.class);
			startService(intent);
		}
		
	}
	
	@SuppressWarnings("deprecation")
	private void loadMainPreference(){
		// Must come before addPreferencesFromResource so that the inflated preferences persist to
		// MAIN_SETTING and not to the default preference file.
		getPreferenceManager().setSharedPreferencesName(SettingsActivity.MAIN_SETTING);
		// API 14 and above use a different preference XML from older versions.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			addPreferencesFromResource(R.xml.main_activity_preferences_14);
		} else {
			addPreferencesFromResource(R.xml.main_activity_preferences_10);
		}
		
		ListPreference selectedDictionary = (ListPreference) findPreference(QUICKDICT_DICTIONARY.getName());
		String value = selectedDictionary.getValue();
		// When no value is stored yet, the Setting default is used so that the list still shows a
		// selection.
		if (value == null) value = (String) QUICKDICT_DICTIONARY.getDefaultValue();
		Dictionary dictionary = Dictionary.getDictionary(QUICKDICT_DICTIONARY.getString(sharedPreferences), getApplicationContext());
		selectedDictionary.setSummary(dictionary.getDictionaryName());
		selectedDictionary.setEntries(Dictionary.getDictionaryNames());
		selectedDictionary.setEntryValues(Dictionary.getDictionaryIDsInString());
		// The value is set after the entry values are filled, so it can match one of them.
		selectedDictionary.setValue(value);
		selectedDictionary.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
	    	// Writes and commits the value directly; the commit fires the shared-preference
	    	// listener, whose QUICKDICT_DICTIONARY case updates this list's summary.
	    	preference.getEditor().putString(preference.getKey(), (String)newValue);
			preference.getEditor().commit();
		    return true;
		}
		});
		
		Preference reinitDatabase = findPreference(QUICKDICT_DICTIONARY_REINITIATE.getName());
		// A stored count of zero or less means the offline database has not been initiated; the
		// listener switches the title once the count becomes positive.
		if (QUICKDICT_OFFLINE_DICT_DB_INITIATED.getInt(sharedPreferences) <= 0){
			reinitDatabase.setTitle("Initiate database");
		}
		else{
			reinitDatabase.setTitle("Force reinitiate database");
		}
		reinitDatabase.setOnPreferenceClickListener(new OnPreferenceClickListener() {	
			@Override
			public boolean onPreferenceClick(Preference preference) {
				int database_initiated = QUICKDICT_OFFLINE_DICT_DB_INITIATED.getInt(sharedPreferences);
				// Before initiation, InitService starts at once. After it, a confirmation dialog
				// is shown and only the positive button starts the service, with force set to
				// true. Cancel has a null listener, so it just closes the dialog.
				if (database_initiated <= 0){
					Intent intent = new Intent(SettingsActivity.this, InitService.class);
					startService(intent);
				}
				else{
					 new AlertDialog.Builder(SettingsActivity.this)
				        .setIcon(android.R.drawable.ic_dialog_alert)
				        .setTitle("Reinitiate Database")
				        .setMessage("Are you sure to force to reinitiate offline database?")
				        .setNegativeButton("Cancel", null)
				        .setPositiveButton("Sure", new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(SettingsActivity.this, InitService.class);
								intent.putExtra("force", true);
								startService(intent);
							}
						}).create().show();
				}
				// Returning true marks the click as handled.
				return true;
			}
		});
		
		Preference helpPreference = findPreference(QUICKDICT_HELP.getName());
		helpPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				EasyTracker.getTracker().trackEvent("gui", "setting", "helpopen",  (long) 0);
	      		Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
	      		intent.putExtra(HelpActivity.RES_URL, "file:///android_asset/help.xhtml");
	    		startActivity(intent);
	    		return true;
			}
		});
		
		Preference feedbackPreference = findPreference(QUICKDICT_FEEDBACK.getName());
		feedbackPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				EasyTracker.getTracker().trackEvent("gui", "setting", "sendfeedback",  (long) 0);
			  	Intent send = new Intent(Intent.ACTION_SENDTO);
			  	String uriText =
					"mailto:feedback@quickdict.example" + 
					"?subject=Feedback for QuickDict" + 
					"&body=Hi Alex,\n\nI have a couple of feedback for you listed below.\n\n1. \n2. \n\nThanks,\n-";
			 	// Spaces and newlines are percent-encoded before parsing so the subject and body
			 	// survive as query values; for example "Feedback for QuickDict" becomes
			 	// "Feedback%20for%20QuickDict" and each newline becomes %0A.
			 	Uri uri = Uri.parse(uriText.replace(" ", "%20").replace("\n", "%0A"));
			  	send.setData(uri);
			  	// The chooser lets the user pick which mail app sends the message.
			  	startActivity(Intent.createChooser(send, "Send Email..."));
			  	return true;
			}
		});
		
		//disable recent words and clipboard on API level 10 and below
		//FIXME improve for old android version
		Preference recentWord = findPreference(QUICKDICT_RECENTWORDS.getName());
		Preference useClipboard = findPreference(QUICKDICT_CLIPBOARD.getName());
		// Applies to API level 10 and below.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
			recentWord.setEnabled(false);
			useClipboard.setEnabled(false);
		}
		
		PreferenceScreen translatorPreferences = (PreferenceScreen) findPreference(QUICKDICT_TRANSLATOR_PREFERENCES.getName());
		// The translator sub-screen and the translator list both show the name of the translator
		// stored when the screen is built.
		translatorPreferences.setSummary(Translator.getTranslator(QUICKDICT_TRANSLATOR.getString(sharedPreferences)).getTranslatorName());
		
		ListPreference translator = (ListPreference) findPreference(QUICKDICT_TRANSLATOR.getName());
		translator.setEntries(Translator.getTranslatorNames());
		translator.setEntryValues(Translator.getTranslatorIDsInString());
		translator.setSummary(Translator.getTranslator(QUICKDICT_TRANSLATOR.getString(sharedPreferences)).getTranslatorName());
		translator.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		    @Override
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
		        // The summary is updated here at change time because the shared-preference
		        // listener has no case for the translator key, so that key reaches its default
		        // branch.
		        preference.setSummary(Translator.getTranslator((String)newValue).getTranslatorName());
		    	preference.getEditor().putString(preference.getKey(), (String)newValue);
				preference.getEditor().commit();
		        return true;
		    }
		});
		
		// Language names come from the translator stored when the screen is built. The from and to
		// lists use this one array for both labels and values, so the stored value is the
		// displayed language string itself.
		CharSequence[] entries = Translator.getTranslator(QUICKDICT_TRANSLATOR.getString(sharedPreferences)).getSupportedFromLanguages().toArray(new String[0]);
		ListPreference translatorFrom = (ListPreference) findPreference(QUICKDICT_TRANSLATOR_MICROSOFTBING_FROM.getName());
		translatorFrom.setEntries(entries);
		translatorFrom.setEntryValues(entries);
		translatorFrom.setSummary(QUICKDICT_TRANSLATOR_MICROSOFTBING_FROM.getString(sharedPreferences));
		translatorFrom.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		    @Override
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
		        // The raw language string serves as the summary.
		        preference.setSummary((String)newValue);
		    	preference.getEditor().putString(preference.getKey(), (String)newValue);
				preference.getEditor().commit();
		        return true;
		    }
		});
		
		
		ListPreference translatorTo = (ListPreference) findPreference(QUICKDICT_TRANSLATOR_MICROSOFTBING_TO.getName());
		translatorTo.setEntries(entries);
		translatorTo.setEntryValues(entries);
		translatorTo.setSummary(QUICKDICT_TRANSLATOR_MICROSOFTBING_TO.getString(sharedPreferences));
		translatorTo.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		    @Override
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
		        preference.setSummary((String)newValue);
		    	preference.getEditor().putString(preference.getKey(), (String)newValue);
				preference.getEditor().commit();
		        return true;
		    }
		});
		
		Preference translatorMSBingHelp = findPreference(QUICKDICT_TRANSLATOR_MICROSOFTBING_HELP.getName());
		translatorMSBingHelp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Records an analytics event, then opens the bundled help page for this translator
				// in HelpActivity.
				EasyTracker.getTracker().trackEvent("gui", "setting", "microsoft bing helpopen",  (long) 0);
	      		Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
	      		intent.putExtra(HelpActivity.RES_URL, "file:///android_asset/microsoftbing_help.xhtml");
	    		startActivity(intent);
	    		return true;
			}
		});
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so that analytics sees the activity's visible
		// lifetime.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();		
		EasyTracker.getInstance().activityStop(this);
	}
	
	OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new OnSharedPreferenceChangeListener() {		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// A removed key also triggers this callback; it is ignored because reading it would
			// only return defaults.
			if (!sharedPreferences.contains(key)) return;		
		  	Tracker tracker = EasyTracker.getTracker();
			Setting setting;
			// Maps the key to its Setting constant; the switch below chooses the event value and
			// the service message by constant.
			setting = Setting.getSetting(key);
			switch (setting) {
			case QUICKDICT_ENABLE:
				Boolean enabled = setting.getBoolean(sharedPreferences);
				Intent intent = new Intent(getApplicationContext(), DictService.class);
	    		// Enabling starts DictService and disabling stops it; the event value is 1 or 0 to
	    		// match.
	    		if (enabled){
		      		startService(intent);
		      	} else {
		      		stopService(intent);
		      	}
	    		tracker.trackEvent("setting", "setting_change", setting.getName(), enabled ? (long) 1 : (long) 0);
				break;
			case QUICKDICT_DICTIONARY: {
				Dictionary dictionary = Dictionary.getDictionary(QUICKDICT_DICTIONARY.getString(sharedPreferences), getApplicationContext());
				// The event value is the numeric ID of the newly stored dictionary.
				tracker.trackEvent("setting", "setting_change", setting.getName(), (long) dictionary.getID());
				// The running service is told to reconfigure only while it is enabled, and
				// settingName tells it which key changed.
				if (QUICKDICT_ENABLE.getBoolean(sharedPreferences)){
					intent = new Intent(getApplicationContext(), DictService.class);
					intent.putExtra("configureMode", true);
					intent.putExtra("settingName", setting.getName());
			      	startService(intent);
				} 
				ListPreference selectedDictionary = (ListPreference) findPreference(QUICKDICT_DICTIONARY.getName());
				selectedDictionary.setSummary(dictionary.getDictionaryName());
				// Resets the list's summary and value from the stored ID so the list stays in step
				// with the store, including when the value was written elsewhere.
				selectedDictionary.setValue(String.valueOf(dictionary.getID()));
				break;}
			case QUICKDICT_CONTENTVIEW_HEIGHT:
			case QUICKDICT_HANDLE_SIZE:
			case QUICKDICT_HANDLE_TRANSPARENCY:
			case QUICKDICT_CONTENTBACKGROUND_TRANSPARENCY:
			case QUICKDICT_CONTENTTEXT_TRANSPARENCY:
			case QUICKDICT_CONTENT_TEXTSIZE:
				// Integer display settings use their current int value as the event value, for
				// example a text size of 14 is recorded as 14.
				tracker.trackEvent("setting", "setting_change", setting.getName(), (long) setting.getInt(sharedPreferences));
				if (QUICKDICT_ENABLE.getBoolean(sharedPreferences)){
					intent = new Intent(getApplicationContext(), DictService.class);
					intent.putExtra("configureMode", true);
					intent.putExtra("settingName", setting.getName());
			      	startService(intent);
				} 
				break;
			case QUICKDICT_NOTIFICATIONBAR:
			case QUICKDICT_DOUBLECLICKTOHIDE:
			case QUICKDICT_HINTENABLE:
			case QUICKDICT_LEFTHANDED:
			case QUICKDICT_RECENTWORDS:
			case QUICKDICT_REMEMBER_POSITION:
			case QUICKDICT_REMEMBER_POSITION_UNANIMOUS:
				// Boolean behaviour settings are recorded as 1 or 0 and, like the integer group,
				// trigger a configure-mode intent while the service is enabled.
				tracker.trackEvent("setting", "setting_change", setting.getName(), setting.getBoolean(sharedPreferences) ? (long) 1 : (long) 0);
				if (QUICKDICT_ENABLE.getBoolean(sharedPreferences)){
					intent = new Intent(getApplicationContext(), DictService.class);
					intent.putExtra("configureMode", true);
					intent.putExtra("settingName", setting.getName());
			      	startService(intent);
				} 
				break;
			case QUICKDICT_OFFLINE_DICT_DB_INITIATED:
				Integer initiated = setting.getInt(sharedPreferences);
				// Once the initiation count is positive, the button title switches, so the next
				// click shows the confirmation dialog instead of starting InitService directly.
				if (initiated > 0){
			      	Preference reinitDatabase = findPreference(QUICKDICT_DICTIONARY_REINITIATE.getName());
			      	reinitDatabase.setTitle("Force reinitiate database");
				} 
				// falls through
			case UNKNOWN:
				tracker.trackEvent("setting", "setting_change", setting.getName(), (long) 0);
				Log.w(SettingsActivity.class.getName(), "Unknown setting named '" + key + "'" );
				break;
			default:
				// Any other Setting is recorded with UNDEFINED_VALUE and logged as unhandled.
				tracker.trackEvent("setting", "setting_change", setting.getName(), (long) UNDEFINED_VALUE);
				Log.w(SettingsActivity.class.getName(), "Unhandled setting named '" + key + "'" );
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Looks up the file by the same name so that the listener registered in onCreate can be
		// removed.
		SharedPreferences sharedPreferences = getSharedPreferences(SettingsActivity.MAIN_SETTING, MODE_PRIVATE);
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
	}
}
