package vn.com.cyvalin.android.quickdictionary.source;

import android.content.Context;
import android.text.Html;

import java.io.InputStream;
import java.net.URLEncoder;

import org.jsoup.Jsoup;

import vn.com.cyvalin.android.utils.ConnectionUtils;

public class MacMillanDictionary implements DictSource {

	public static final String COPYRIGHT = "<i><b>These contents are the property of Macmillan Publishers Limited.</b></i>";

	@Override
	public String getMeaning(final Object param) throws Exception {
		// A non-String argument fails before any network request.
		if (!(param instanceof String))
			throw new IllegalArgumentException(
					"param must be a String object");
		final String word = (String) param;
		// Form encoding turns "ice cream" into "ice+cream" for the query string.
		final String encodedWord = URLEncoder.encode(word, "UTF-8");
		final String urlEncode = "http://www.macmillandictionary.com/search/british/direct/?q="
				+ encodedWord;
		final InputStream is = ConnectionUtils.OpenHttpConnection(urlEncode, null,
				"GET");
		// The base URI is the definition page rather than the search URL, so relative links
		// resolve against the definition page.
		final org.jsoup.nodes.Element meaning = Jsoup
				.parse(is,
						"UTF-8",
						"http://www.macmillandictionary.com/dictionary/british/"
								+ encodedWord).getElementById("entryContent");
		// A page without entryContent, such as a not-found page, has no entry to show.
		if (meaning == null)
			throw new Exception("No result found for the word");
		final org.jsoup.select.Elements syns = meaning
				.getElementsByAttributeValue("class", "synonyms");
		if (syns != null)
			for (int i = 0; i < syns.size(); i++) {
				final org.jsoup.nodes.Element element = syns.get(i);
				// Synonyms are detached from the tree before any part is serialised, so they never
				// appear in the outerHtml of an enclosing part.
				element.remove();
			}

		final org.jsoup.select.Elements redword = meaning
				.getElementsByAttributeValue("class", "redword");

		final org.jsoup.nodes.Element phrases = meaning
				.getElementById("phrases_container");
		// first() gives null when the page has no entryBody or PRON element, and the part is left out.
		final org.jsoup.nodes.Element entryBody = meaning
				.getElementsByAttributeValue("class", "entryBody").first();
		final org.jsoup.nodes.Element pronunciation = meaning
				.getElementsByAttributeValue("class", "PRON").first();
		final org.jsoup.nodes.Element relatedEntries = meaning
				.getElementById("relatedentries");
		
		StringBuilder relatedWords = null;
		if (relatedEntries != null) {
			// Detaching the related block means it is not printed a second time inside a part that
			// contains it, while its own children stay readable below.
			relatedEntries.remove();
			relatedWords = new StringBuilder();
			for (final org.jsoup.nodes.Element element : relatedEntries
					.getElementsByAttributeValue("class", "BASE"))
				relatedWords.append(element.text()).append(", ");
			// Each BASE word added two characters, so dropping the last two is safe: "run, ran, "
			// becomes "run, ran". If no word was found the builder stays empty and nothing is
			// wrapped.
			if (relatedWords.length() > 0) {
				relatedWords.delete(relatedWords.length() - 2,
						relatedWords.length());
				relatedWords
						.insert(0,
								"<div><h3>Related dictionary definitions</h3><span>")
						.append("</span></div>");
			}
		}

		return new StringBuilder()
				.append(getCopyRight())
				.append(redword != null ? redword.outerHtml() : "")
				.append(pronunciation != null ? pronunciation.outerHtml() : "")
				.append(entryBody != null ? entryBody.outerHtml() : "")
				.append(phrases != null ? "<br/>---------------"
						+ phrases.outerHtml() : "")
				.append(relatedWords != null ? "<br/>---------------"
						+ relatedWords : "").toString();
	}

	@Override
	public CharSequence format(final String str) {
		return Html.fromHtml(str);
	}

	@Override
	public String getCopyRight() {
		return COPYRIGHT;
	}

	@Override
	public String getDictionaryName() {
		return "MacMillan Online";
	}

	@Override
	public boolean isHtmlFormated() {
		return true;
	}

	@Override
	public void init(Context ctx) {
		// do nothing
	}

}
