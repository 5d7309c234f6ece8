/*
 * Drives SettingsActivity's preferences directly. Helpers find a preference by its Setting's name
 * and call its click or change listener as the framework would. They then read the service and
 * activity intents the activity sent through Robolectric's application shadow. Tests that inspect
 * service intents first drain whatever setup queued. Most changes are checked twice: as stored in
 * the main settings, and as a configure command naming the setting sent to DictService.
 */
package vn.com.cyvalin.android.quickdictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vn.com.cyvalin.android.quickdictionary.TestSupport.*;
import static vn.com.cyvalin.android.quickdictionary.setting.Setting.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;

import java.util.EnumSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.com.cyvalin.android.quickdictionary.setting.Setting;
import vn.com.cyvalin.android.quickdictionary.source.Dictionary;
import vn.com.cyvalin.android.quickdictionary.source.Translator;
import vn.com.cyvalin.android.view.SeekBarPreference;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private SettingsActivity activity;

	@Before
	public void open() {
		forgetDictionaries();
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	private <T extends Preference> T find(Setting setting) {
		return (T) activity.findPreference(setting.getName());
	}

	private void click(Setting setting) {
		Preference preference = find(setting);
		// Calls the preference's own click listener, so the preference must have one set by the
		// activity.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	/** As the list's dialog does when an entry is picked. */
	private static void choose(ListPreference list, String value) {
		// The value is stored only when the change listener accepts it, as the list's dialog does.
		if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value))
			list.setValue(value);
	}

	/**
	 * Each call removes one intent from the queue, so calling it again returns the next one or
	 * null.
	 */
	private Intent nextService() {
		return shadowOf(app()).getNextStartedService();
	}

	private void forgetStartedServices() {
		// Drains the queue so that later checks see only intents caused by the test's own actions.
		while (nextService() != null)
			;
	}

	/**
	 * Checks only the next queued intent, so each change must send exactly one configure intent,
	 * in order.
	 */
	private void assertReachesTheBar(Setting setting) {
		Intent intent = nextService();
		assertEquals(DictService.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("configureMode", false));
		assertEquals(setting.getName(), intent.getStringExtra("settingName"));
	}

	@Test
	public void showsEveryPreferenceAndCreatesTheUserDatabase() {
		// These settings are kept internally and have no preference on screen; every other setting
		// must have one.
		EnumSet<Setting> internal = EnumSet.of(UNKNOWN, INTERNAL_QUICKDICT_DEFAULT_HANDLER_POSITION_Y,
				QUICKDICT_USERDB_INITIATED, QUICKDICT_WORDSUGGESTIONINITIATED, QUICKDICT_OFFLINE_DICT_DB_INITIATED,
				QUICKDICT_OFFLINE_DICT_DB, QUICKDICT_DONATE, QUICKDICT_BAR_Y, QUICKDICT_TOGGLEBUTTON_X,
				QUICKDICT_TOGGLEBUTTON_Y);
		for (Setting setting : EnumSet.complementOf(internal))
			assertNotNull(setting.getName(), find(setting));
		ListPreference dictionary = find(QUICKDICT_DICTIONARY);
		// The list entries come straight from the dictionary names, seven in all.
		assertArrayEquals(Dictionary.getDictionaryNames(), dictionary.getEntries());
		assertEquals(7, dictionary.getEntries().length);
		assertEquals("Offline M-W Dictionary", dictionary.getSummary());
		assertEquals("Microsoft Translator", find(QUICKDICT_TRANSLATOR_PREFERENCES).getSummary());
		assertTrue(activity.getListView().getAdapter().getCount() > 20);

		// Opening settings has already created the user database and marked it as initiated.
		assertTrue(QUICKDICT_USERDB_INITIATED.getBoolean(settings()));
		// The user data lives in sugar.db, which must contain the LOCAL_DICTIONARY table.
		SQLiteDatabase database = SQLiteDatabase.openDatabase(app().getDatabasePath("sugar.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, database.rawQuery("select name from sqlite_master where name = ?",
				new String[] { "LOCAL_DICTIONARY" }).getCount());
		database.close();
	}

	@Test
	public void enableStartsAndStopsTheBar() {
		forgetStartedServices();
		((CheckBoxPreference) find(QUICKDICT_ENABLE)).setChecked(false);
		// Unchecking stops DictService, and checking again starts it.
		assertEquals(DictService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		((CheckBoxPreference) find(QUICKDICT_ENABLE)).setChecked(true);
		assertEquals(DictService.class.getName(), nextService().getComponent().getClassName());
	}

	@Test
	public void chosenDictionaryIsSavedShownAndSentToTheBar() {
		forgetStartedServices();
		ListPreference dictionary = find(QUICKDICT_DICTIONARY);
		// Choosing id 0 stores it, shows its name as the summary, and notifies the bar.
		choose(dictionary, "0");
		assertEquals("0", QUICKDICT_DICTIONARY.getString(settings()));
		assertEquals("Oxford Online", dictionary.getSummary());
		assertReachesTheBar(QUICKDICT_DICTIONARY);

		((CheckBoxPreference) find(QUICKDICT_ENABLE)).setChecked(false);
		choose(dictionary, "1");
		assertEquals("MacMillan Online", dictionary.getSummary());
		assertNull(nextService());
	}

	@Test
	public void databaseEntryInitiatesAtOnceThenAsksBeforeForcing() throws Exception {
		forgetStartedServices();
		// The title reflects whether the database is initiated: it reads "Initiate" before the
		// first run and "Force reinitiate" after.
		assertEquals("Initiate database", find(QUICKDICT_DICTIONARY_REINITIATE).getTitle());
		click(QUICKDICT_DICTIONARY_REINITIATE);
		Intent init = nextService();
		assertEquals(InitService.class.getName(), init.getComponent().getClassName());
		assertFalse(init.getBooleanExtra("force", false));
		runInitService(init);
		assertEquals("Force reinitiate database", find(QUICKDICT_DICTIONARY_REINITIATE).getTitle());

		click(QUICKDICT_DICTIONARY_REINITIATE);
		// Once the database is initiated, a click asks for confirmation instead of starting the
		// service. Only the positive button, handled after the main looper runs, sends the forced
		// intent.
		assertNull(nextService());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(nextService().getBooleanExtra("force", false));
	}

	@Test
	public void helpPagesLoadFromTheAssets() throws Exception {
		// Parallel arrays: each entry opens the asset page at the same index.
		Setting[] entries = { QUICKDICT_HELP, QUICKDICT_TRANSLATOR_MICROSOFTBING_HELP };
		String[] pages = { "help.xhtml", "microsoftbing_help.xhtml" };
		for (int i = 0; i < entries.length; i++) {
			click(entries[i]);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals("file:///android_asset/" + pages[i], intent.getStringExtra(HelpActivity.RES_URL));
			HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
			final WebView page = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
			// Sleeping without idling the main looper leaves the URL unloaded, so the load is
			// posted back to the main thread. waitFor then idles the looper until the asset URL
			// arrives.
			Thread.sleep(600);
			assertNull("loaded off the main thread", shadowOf(page).getLastLoadedUrl());
			waitFor(() -> intent.getStringExtra(HelpActivity.RES_URL).equals(shadowOf(page).getLastLoadedUrl()));
			// The asset itself must exist and be non-empty.
			assertTrue(app().getAssets().open(pages[i]).read() > 0);
		}
	}

	@Test
	public void feedbackAndDonateOpenMailAndBrowser() {
		click(QUICKDICT_FEEDBACK);
		// Feedback opens a chooser that wraps a SENDTO mail intent with a prefilled subject and
		// body.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getDataString(), mail.getDataString().startsWith(
				"mailto:feedback@quickdict.example?subject=Feedback%20for%20QuickDict&body=Hi%20Alex,%0A%0A"));

		// The donate button sits in the activity's own layout, not in the preference list, and
		// opens a VIEW intent for the browser.
		activity.findViewById(R.id.donatebuton).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("www.paypal.com", browser.getData().getHost());
	}

	@Test
	public void translatorSettingsAreSavedAndUsed() throws Exception {
		ListPreference translator = find(QUICKDICT_TRANSLATOR);
		// Only one translator is offered.
		assertArrayEquals(new String[] { "Microsoft Translator" }, translator.getEntries());
		ListPreference to = find(QUICKDICT_TRANSLATOR_MICROSOFTBING_TO);
		assertEquals("ENGLISH", to.getSummary());
		assertEquals("AUTO_DETECT", find(QUICKDICT_TRANSLATOR_MICROSOFTBING_FROM).getSummary());
		choose(to, "FRENCH");
		assertEquals("FRENCH", to.getSummary());
		((EditTextPreference) find(QUICKDICT_TRANSLATOR_MICROSOFTBING_CLIENTID)).setText("my-id");
		((EditTextPreference) find(QUICKDICT_TRANSLATOR_MICROSOFTBING_CLIENTSECRET)).setText("my-secret");
		assertEquals("my-id", QUICKDICT_TRANSLATOR_MICROSOFTBING_CLIENTID.getString(settings()));
		// The stored translator id selects the translator, which reads the FRENCH target and the
		// default AUTO_DETECT source from settings. The result echoes the input with that language
		// pair.
		assertEquals("[AUTO_DETECT > FRENCH] how are you",
				Translator.getTranslator(QUICKDICT_TRANSLATOR.getString(settings())).translate(settings(), "how are you"));
	}

	@Test
	public void appearanceAndBehaviourChangesReachTheBar() {
		forgetStartedServices();
		for (Setting setting : EnumSet.of(QUICKDICT_CONTENT_TEXTSIZE, QUICKDICT_HANDLE_SIZE,
				QUICKDICT_HANDLE_TRANSPARENCY, QUICKDICT_CONTENTBACKGROUND_TRANSPARENCY,
				QUICKDICT_CONTENTTEXT_TRANSPARENCY, QUICKDICT_CONTENTVIEW_HEIGHT)) {
			SeekBarPreference preference = find(setting);
			// The seek bar exists only in the preference's row view, so getView builds it. Its
			// progress counts from the preference's minimum, so the stored value minus progress
			// gives that minimum.
			SeekBar seekBar = (SeekBar) preference.getView(null, activity.getListView()).findViewById(R.id.seekBarPrefBar);
			int min = setting.getInt(settings()) - seekBar.getProgress();
			// Moving to progress 3 must store min + 3. For example, a minimum of 10 stores 13.
			preference.onProgressChanged(seekBar, 3, true);
			assertEquals(setting.getName(), min + 3, (int) setting.getInt(settings()));
			assertReachesTheBar(setting);
		}
		for (Setting setting : EnumSet.of(QUICKDICT_NOTIFICATIONBAR, QUICKDICT_DOUBLECLICKTOHIDE,
				QUICKDICT_HINTENABLE, QUICKDICT_LEFTHANDED, QUICKDICT_RECENTWORDS, QUICKDICT_REMEMBER_POSITION,
				QUICKDICT_REMEMBER_POSITION_UNANIMOUS)) {
			CheckBoxPreference preference = find(setting);
			// Each checkbox is flipped from its current state, so the test works whatever the
			// defaults are.
			preference.setChecked(!preference.isChecked());
			assertEquals(preference.isChecked(), setting.getBoolean(settings()));
			assertReachesTheBar(setting);
		}
	}
}
