/*
 * Checks the bundled offline data. InitService shows a progress window, copies the asset database
 * into external files, records the copy's path and a counter in the main settings, and stops
 * itself. The offline dictionary requests that service on first use and reads the copy once the
 * counter is set. The counter links them: the first copy sets it to 1, a forced copy bumps it, a
 * failure sets it to -1, and a growing counter makes the dictionary open the database path again.
 * The word list answers prefix queries on its own.
 */
package vn.com.cyvalin.android.quickdictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vn.com.cyvalin.android.quickdictionary.TestSupport.*;
import static vn.com.cyvalin.android.quickdictionary.setting.Setting.*;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import vn.com.cyvalin.android.quickdictionary.exception.OfflineDictionaryNotInitiated;
import vn.com.cyvalin.android.quickdictionary.source.Dictionary;
import vn.com.cyvalin.android.quickdictionary.source.SimpleWordSuggestion;

/**
 * The bundled data: InitService copying the offline database, the offline dictionary over it,
 * and the word list.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataTest {
	@Before
	public void forget() {
		// Without this, a dictionary initiated by another test would skip the InitService request
		// these tests expect.
		forgetDictionaries();
	}

	@Test
	public void initServiceCopiesTheDatabaseOverAnInitScreen() throws Exception {
		Intent intent = new Intent(app(), InitService.class);
		// create() alone already adds the init screen, before any start command.
		ServiceController<InitService> init = Robolectric.buildService(InitService.class, intent).create();
		assertNotNull(windows().get(0).findViewById(R.id.progressBar1));
		init.startCommand(0, 1);
		// The copy runs in the background, and the service stops itself when it finishes.
		waitFor(() -> shadowOf(init.get()).isStoppedBySelf());
		init.destroy();
		assertTrue(windows().isEmpty());
		assertEquals(1, (int) QUICKDICT_OFFLINE_DICT_DB_INITIATED.getInt(settings()));
		File copy = new File(QUICKDICT_OFFLINE_DICT_DB.getString(settings()));
		assertEquals(new File(app().getExternalFilesDir(null), "m_w.db"), copy);
		// The copy must match the asset byte for byte in length.
		assertEquals(new File("src/main/assets/m_w_full.rdb").length(), copy.length());

		// A forced run copies again and raises the counter from 1 to 2. The unforced run that
		// follows leaves it at 2.
		runInitService(new Intent(intent).putExtra("force", true));
		assertEquals(2, (int) QUICKDICT_OFFLINE_DICT_DB_INITIATED.getInt(settings()));
		runInitService(intent);
		assertEquals(2, (int) QUICKDICT_OFFLINE_DICT_DB_INITIATED.getInt(settings()));
	}

	@Test
	public void failedCopyDropsTheCounterAndSaysSo() throws Exception {
		// A directory where the target file belongs makes the copy fail.
		new File(app().getExternalFilesDir(null), "m_w.db").mkdirs();
		runInitService(new Intent(app(), InitService.class));
		assertEquals(-1, (int) QUICKDICT_OFFLINE_DICT_DB_INITIATED.getInt(settings()));
		assertEquals("Fail to initiate offline database.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineDictionaryInitiatesOnFirstUseThenLooksUp() throws Exception {
		Dictionary dictionary = Dictionary.getDictionary("6", app());
		// Merely getting dictionary 6 queues an InitService request.
		Intent init = shadowOf(app()).getNextStartedService();
		assertEquals(InitService.class.getName(), init.getComponent().getClassName());
		// Until the copy exists, lookups throw this specific exception.
		assertThrows(OfflineDictionaryNotInitiated.class, () -> dictionary.getMeaning("apple"));
		runInitService(init);

		String meaning = dictionary.getMeaning("apple");
		assertTrue(meaning, meaning.startsWith(dictionary.getCopyRight() + "<h2>apple</h2>"));
		assertFalse(meaning, meaning.contains("class=\"hw\"") || meaning.contains("class=\"au\""));
		String shown = dictionary.format(meaning).toString();
		// format turns the HTML into text with blank lines between parts.
		assertTrue(shown, shown.contains("noun\n\nthe round fruit of a tree"));
		Exception unknown = assertThrows(Exception.class, () -> dictionary.getMeaning("zzyzx"));
		// An unknown word still fails, but not as a missing database.
		assertFalse(unknown instanceof OfflineDictionaryNotInitiated);
	}

	@Test
	public void newerDatabaseIsOpenedOnceTheCounterGrows() throws Exception {
		Dictionary dictionary = Dictionary.getDictionary("6", app());
		runInitService(shadowOf(app()).getNextStartedService());
		dictionary.getMeaning("apple");
		// Builds a small database with the same mwmapping table and points the settings at it.
		// Raising the counter from 1 to 2 is what makes the next lookup use the new file.
		File newer = new File(app().getExternalFilesDir(null), "newer.db");
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(newer, null);
		database.execSQL("create table mwmapping (word text, contents text)");
		database.execSQL("insert into mwmapping values ('zebra', '<p>a striped animal</p>')");
		database.close();
		QUICKDICT_OFFLINE_DICT_DB.setValue(settings(), newer.getPath());
		QUICKDICT_OFFLINE_DICT_DB_INITIATED.setValue(settings(), 2);
		assertTrue(dictionary.getMeaning("zebra").contains("a striped animal"));
	}

	@Test
	public void wordListGivesAtMostTenWordsForAPrefix() throws Exception {
		List<String> words = new SimpleWordSuggestion(app()).getSuggestion("app");
		// A common prefix fills the limit of ten, and a prefix with no words gives an empty list
		// rather than null.
		assertEquals(10, words.size());
		for (String word : words)
			assertTrue(word, word.startsWith("app"));
		assertTrue(new SimpleWordSuggestion(app()).getSuggestion("zzzq").isEmpty());
	}
}
