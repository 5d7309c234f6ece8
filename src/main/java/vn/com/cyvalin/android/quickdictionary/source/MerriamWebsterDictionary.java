package vn.com.cyvalin.android.quickdictionary.source;

import android.content.Context;
import android.text.Html;

import java.io.InputStream;
import java.net.URLEncoder;

import org.jsoup.Jsoup;

import vn.com.cyvalin.android.utils.ConnectionUtils;

public class MerriamWebsterDictionary implements DictSource {

	public static final String COPYRIGHT = "<i><b>All of the content is copyrighted by Merriam-Webster.</b></i>";

	@Override
	public String getMeaning(final Object param) throws Exception {
		if (!(param instanceof String))
			throw new IllegalArgumentException(
					"param must be a String object");
		final String word = (String) param;
		// Spaces and other reserved characters are form-encoded, so the word can be appended to
		// the URL path.
		final String encodedWord = URLEncoder.encode(word, "UTF-8");
		final String urlEncode = "http://www.merriam-webster.com/dictionary/"
				+ encodedWord;
		final InputStream is = ConnectionUtils.OpenHttpConnection(urlEncode, null,
				"GET");
		final org.jsoup.nodes.Element meaning = Jsoup.parse(is, "UTF-8",
				"http://www.merriam-webster.com/dictionary/" + encodedWord)
				.getElementById("mwEntryData");
		// The empty-children check also guarantees that the index size()-1 below is at least 0.
		if (meaning == null || meaning.childNodes().isEmpty())
			throw new Exception("No result found for the word");
		meaning.childNodes().get(meaning.childNodes().size() - 1).remove();
		org.jsoup.select.Elements elements = meaning.getElementsByTag("script");
		// Elements is a list built before the loop, so removing nodes from the tree while
		// iterating it does not skip entries.
		for (org.jsoup.nodes.Element element : elements) {
			element.remove();
		}
		elements = meaning.getElementsByTag("style");
		for (org.jsoup.nodes.Element element : elements) {
			element.remove();
		}
		elements = meaning.getElementsByAttributeValue("class", "learners-link");
		for (org.jsoup.nodes.Element element : elements) {
			element.remove();
		}
		elements = meaning
				.getElementsByAttributeValue("class", "wcentral-link");
		for (org.jsoup.nodes.Element element : elements) {
			element.remove();
		}
		elements = meaning.getElementsByAttributeValue("class", "see-more");
		for (org.jsoup.nodes.Element element : elements) {
			// Only div elements with this class are removed; other tags carrying "see-more" stay.
			if (element.tagName().equalsIgnoreCase("div"))
				element.remove();
		}
		elements = meaning.getElementsByTag("a");
		for (org.jsoup.nodes.Element element : elements) {
			// The href must equal "#" exactly; links that only contain a fragment, such as
			// "#sense1", are kept.
			if (element.attr("href").equals("#"))
				element.remove();
		}
		return new StringBuilder().append(getCopyRight())
				.append(meaning.outerHtml()).toString();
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
		return "Merriam-Webster Online";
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
