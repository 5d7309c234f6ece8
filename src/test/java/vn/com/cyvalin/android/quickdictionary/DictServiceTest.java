/*
 * Drives DictService under Robolectric the way Android would. start() builds the service and sends
 * its first start command, and later commands reuse the same controller with a new intent. The
 * tests reach the service's overlay windows through TestSupport's lookup by root id. The handle
 * must be tapped to add the bar before box(), meaning() or lookUp() can work, because bar()
 * returns null while the bar is hidden. forget() clears the dictionaries' static state first, so
 * no test sees a database initiated by another.
 */
package vn.com.cyvalin.android.quickdictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vn.com.cyvalin.android.quickdictionary.TestSupport.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import sites.DictionarySites;
import vn.com.cyvalin.android.quickdictionary.database.LocalDictionary;
import vn.com.cyvalin.android.view.TwoButtonInSideEditText;

/**
 * The bar: DictService started with the app's intents, driven through its windows.
 */
@RunWith(RobolectricTestRunner.class)
public class DictServiceTest {
	/**
	 * Set by start() and read by startCommand(). It is static so the static helpers can reach it,
	 * and each test that calls start() replaces it.
	 */
	static ServiceController<DictService> service;

	@Before
	public void forget() {
		// Dictionary statics outlive the Robolectric application. Without this, a database
		// initiated by an earlier test would skip the "being prepared" answer that
		// looksUpTheOfflineDictionaryAndKeepsTheWord expects.
		forgetDictionaries();
	}

	static void start() {
		// The first start command carries a plain intent with start id 1, the same kind of intent
		// the handle test sends again.
		service = Robolectric.buildService(DictService.class, new Intent(app(), DictService.class)).create()
				.startCommand(0, 1);
	}

	/**
	 * Sends a configure or function command: mode is an extra set to true, and nameExtra carries
	 * the name, for example configureMode with settingName quickdict.dictionary after that
	 * preference was changed.
	 */
	static void startCommand(String mode, String nameExtra, String name) {
		Intent intent = new Intent(app(), DictService.class).putExtra(mode, true).putExtra(nameExtra, name);
		// Reuses the controller from start(), so start() must run first or service is still null.
		service.withIntent(intent).startCommand(0, 2);
	}

	static void tapHandle() {
		// The handle toggles the bar: one click adds the window whose root id is quickdictionary,
		// and the next click removes it.
		window(R.id.toggleButton).performClick();
	}

	static View bar() {
		return window(R.id.quickdictionary);
	}

	static EditText box() {
		// The word field is wrapped in the custom two-button view, so the tests work on its inner
		// EditText.
		return ((TwoButtonInSideEditText) bar().findViewById(R.id.wordText)).getEditText();
	}

	static TextView meaning() {
		return (TextView) bar().findViewById(R.id.meaningarea);
	}

	/** Types the text and presses the keyboard's search key, then waits for the meaning. */
	static String lookUp(String text) throws Exception {
		box().setText(text);
		// Triggers the lookup the way the keyboard's search key does.
		box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final View progress = bar().findViewById(R.id.progressBar);
		// The progress bar is already visible when onEditorAction returns, so the lookup is still
		// running in the background at that point.
		assertEquals(View.VISIBLE, progress.getVisibility());
		// waitFor idles the main looper between polls, so the result posted back can hide the
		// progress bar. It gives up after 400 tries 25 ms apart, about ten seconds.
		waitFor(() -> progress.getVisibility() == View.GONE);
		return meaning().getText().toString();
	}

	/** Starts the service and runs the InitService that the offline dictionary asked for. */
	static void startWithOfflineDatabase() throws Exception {
		start();
		// Starting the service makes the offline dictionary request InitService, so the next
		// started service is that request. Running it copies the database before the bar opens.
		runInitService(shadowOf(app()).getNextStartedService());
		tapHandle();
	}

	@Test
	public void handleShowsOnceAndTogglesTheBar() {
		start();
		// A second plain start command must not add another handle, so exactly one window remains.
		service.withIntent(new Intent(app(), DictService.class)).startCommand(0, 2);
		assertEquals(1, windows().size());
		WindowManager.LayoutParams handle = (WindowManager.LayoutParams) window(R.id.toggleButton).getLayoutParams();
		// The handle is a system alert overlay, and by default it sits at y = 40.
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, handle.type);
		assertEquals(40, handle.y);
		assertNull(bar());
		tapHandle();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) bar().getLayoutParams();
		// The bar must be focusable so the keyboard can type into it. A set FLAG_NOT_FOCUSABLE bit
		// would make this masked value nonzero.
		assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		tapHandle();
		assertNull(bar());
	}

	@Test
	public void looksUpTheOfflineDictionaryAndKeepsTheWord() throws Exception {
		start();
		tapHandle();
		// Before InitService has run, the offline lookup answers with a notice instead of failing.
		assertTrue(lookUp("apple").contains("offline database is being prepared"));
		runInitService(shadowOf(app()).getNextStartedService());
		String meaning = lookUp("apple");
		assertTrue(meaning, meaning.startsWith("All of the content is copyrighted by Merriam-Webster."));
		assertTrue(meaning, meaning.contains("the round fruit of a tree"));
		assertEquals(View.VISIBLE, bar().findViewById(R.id.contentarea).getVisibility());
		assertTrue(lookUp("zzyzx").startsWith("No result found: "));
		// A word that is not found is not cached in the local dictionary.
		assertNull(LocalDictionary.getWord("zzyzx", 6));

		// The earlier hit was saved under dictionary id 6. Changing its stored meaning shows that
		// the next lookup is served from the local copy, with HTML tags dropped when shown.
		LocalDictionary kept = LocalDictionary.getWord("apple", 6);
		kept.setMeaning("<b>kept</b> meaning");
		kept.save();
		assertEquals("kept meaning", lookUp("apple"));
	}

	@Test
	public void chosenOnlineDictionaryServesTheNextLookup() throws Exception {
		// Routes the online dictionaries' requests to local sites. They are stopped in finally so
		// that a failed assertion does not leave them running.
		DictionarySites sites = DictionarySites.useAsProxy();
		try {
			start();
			tapHandle();
			// Storing the preference alone is not enough; the configure command naming the setting
			// tells the running bar to read it again.
			settings().edit().putString("quickdict.dictionary", "4").commit();
			startCommand("configureMode", "settingName", "quickdict.dictionary");
			String meaning = lookUp("water");
			assertTrue(meaning, meaning.startsWith("Copyright © 2004-2012 VDict.com."));
			assertTrue(meaning, meaning.contains("vùng nước, biển"));
			// An online result is also kept locally under the chosen dictionary's id.
			assertNotNull(LocalDictionary.getWord("water", 4));
		} finally {
			sites.stop();
		}
	}

	@Test
	public void sentenceGoesToTheTranslator() throws Exception {
		// Text with spaces goes to the translator. The target language set here shows up in the
		// echoed result, and the source stays AUTO_DETECT.
		settings().edit().putString("quickdict.translator.microsoftbing.to", "VIETNAMESE").commit();
		start();
		tapHandle();
		String translation = lookUp("how are you");
		assertTrue(translation, translation.startsWith("Translated by Microsoft Translator."));
		assertTrue(translation, translation.endsWith("[AUTO_DETECT > VIETNAMESE] how are you"));
	}

	@Test
	public void suggestsRecentWordsThenListedWords() throws Exception {
		startWithOfflineDatabase();
		lookUp("water");
		final ListAdapter suggestions = ((android.widget.AutoCompleteTextView) box()).getAdapter();
		box().setText("wat");
		// Suggestions arrive through the main looper, so the test waits until there is more than
		// the single recent word.
		waitFor(() -> suggestions.getCount() > 1);
		// Recent words come first and listed words after them. At most 11 allows one recent word
		// plus the word list's limit of ten.
		assertEquals("water", suggestions.getItem(0));
		assertTrue(suggestions.getCount() <= 11);
		for (int i = 0; i < suggestions.getCount(); i++)
			assertTrue(((String) suggestions.getItem(i)).startsWith("wat"));

		// With listed words turned off, only the recent word is left, so "wa" yields water alone.
		settings().edit().putBoolean("quickdict.suggestwords", false).commit();
		box().setText("wa");
		waitFor(() -> suggestions.getCount() == 1);
		assertEquals("water", suggestions.getItem(0));
	}

	@Test
	public void buttonsClearAndCloseAndStoppingRemovesTheWindows() {
		start();
		tapHandle();
		box().setText("word");
		// btn_1st empties the field and btn_2nd hides the bar.
		bar().findViewById(R.id.btn_1st).performClick();
		assertEquals("", box().getText().toString());
		bar().findViewById(R.id.btn_2nd).performClick();
		assertNull(bar());

		tapHandle();
		// The hideQuickDictBar function command hides an open bar without a tap.
		startCommand("functionMode", "functionName", "hideQuickDictBar");
		assertNull(bar());

		tapHandle();
		// Destroying the service removes the handle and the open bar alike.
		service.destroy();
		assertTrue(windows().isEmpty());
	}

	@Test
	public void settingsButtonAndMenuKeyOpenSettings() {
		start();
		tapHandle();
		bar().findViewById(R.id.settingButton).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// A full down/up press of the menu key in the word field opens settings, just as the
		// settings button does.
		box().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		box().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
