package vn.com.cyvalin.android.quickdictionary.source;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sites.DictionarySites;

/**
 * Each online dictionary, as the app calls it, against the stand-in of its site.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDictionariesTest {
	private static DictionarySites sites;

	@BeforeClass
	public static void startSites() throws Exception {
		sites = DictionarySites.useAsProxy();
	}

	@AfterClass
	public static void stopSites() {
		sites.stop();
	}

	private static void assertMeaning(Dictionary dictionary, String word, String expected, String... removed)
			throws Exception {
		// Looks the dictionary up by id with the application context, the way the app does,
		// instead of calling the constant directly.
		String meaning = Dictionary.getDictionary(dictionary.getID(), RuntimeEnvironment.getApplication())
				.getMeaning(word);
		assertTrue(meaning, meaning.startsWith(dictionary.getCopyRight()));
		// The expected text is checked after format, because tags in the raw HTML may split it.
		// Removed fragments are checked in the raw HTML.
		assertTrue(meaning, dictionary.format(meaning).toString().contains(expected));
		for (String part : removed)
			assertFalse(part + " stays in " + meaning, meaning.contains(part));
	}

	@Test
	public void oxfordDropsCrossLinksAndEtymology() throws Exception {
		assertMeaning(Dictionary.OXFORD, "apple", "the round fruit of a tree", "Translate apple", "Origin of");
		// Upper-case input must still find the entry.
		assertMeaning(Dictionary.OXFORD, "HOUSE", "a building where a family lives");
	}

	@Test
	public void macmillanRebuildsRelatedEntriesWithoutSynonyms() throws Exception {
		assertMeaning(Dictionary.MACMILLAN, "run", "to move on foot", "Synonyms", "relatedentries");
		String meaning = Dictionary.MACMILLAN.getMeaning("water");
		// Related entries are rebuilt as a heading followed by a span. apple stays, while quick
		// must not appear, since synonyms are left out.
		assertTrue(meaning, meaning.contains("<h3>Related dictionary definitions</h3><span>"));
		assertTrue(meaning, meaning.contains("apple"));
		assertFalse(meaning, meaning.contains("quick"));
	}

	@Test
	public void merriamWebsterDropsPageClutter() throws Exception {
		assertMeaning(Dictionary.MERRIAMWEBSTER, "friend", "a person one knows well", "Advertisement", "track()",
				"margin", "Learner's", "Word Central", "See more", "Share");
	}

	@Test
	public void wordNetGivesTheDefinitionBlock() throws Exception {
		assertMeaning(Dictionary.WORDNET, "quick", "adjective 1: fast, or done in a short time", "dict.org stand-in",
				"definition found");
	}

	@Test
	public void vdictLooksUpBothWays() throws Exception {
		// Page chrome shared by both lookup directions; none of it may remain in either meaning.
		String[] chrome = { "VDict mobile", "Home", "frmlookup", "Listen", "speaker.png", "stand-in", "<script" };
		assertMeaning(Dictionary.VDICT_E_V, "house", "ngôi nhà, căn nhà", chrome);
		assertMeaning(Dictionary.VDICT_V_E, "nước", "country, nation", chrome);
	}

	@Test
	public void unknownWordThrowsInEveryOnlineDictionary() {
		for (Dictionary dictionary : new Dictionary[] { Dictionary.OXFORD, Dictionary.MACMILLAN,
				Dictionary.MERRIAMWEBSTER, Dictionary.WORDNET, Dictionary.VDICT_E_V, Dictionary.VDICT_V_E }) {
			// Only the fact that an exception is thrown is checked, not its type.
			try {
				dictionary.getMeaning("zzyzx");
				fail(dictionary + " found an unknown word");
			} catch (Exception expected) {
			}
		}
		// A near miss fails with this exact message.
		Exception misspelt = assertThrows(Exception.class, () -> Dictionary.OXFORD.getMeaning("appel"));
		assertEquals("No result found for the word", misspelt.getMessage());
	}
}
