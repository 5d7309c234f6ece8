package vn.com.cyvalin.android.quickdictionary.source;

import android.content.Context;
import android.text.Html;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.jsoup.Jsoup;

import vn.com.cyvalin.android.utils.ConnectionUtils;

public class OxfordDictionary implements DictSource {

	public static final String COPYRIGHT = "<i><b>All text materials are the copyright of Oxford University Press.</b></i>";

	@Override
	public String getMeaning(final Object param) throws Exception {
		if (!(param instanceof String))
			throw new IllegalArgumentException(
					"param must be a String object");
		String word = (String) param;
		String encodedWord = URLEncoder.encode(word, "UTF-8");
		String urlEncode = "http://oxforddictionaries.com/search/english/?direct=1&multi=1&q="
				+ encodedWord;
		InputStream is = null;
		try {
			is = ConnectionUtils.OpenHttpConnection(urlEncode, null, "GET");
		} catch (Exception ex) {
			// A FileNotFoundException cause means the search found nothing; the word is retried
			// with a capitalised first letter on the definition URL. Other failures are thrown on.
			if (ex.getCause() instanceof FileNotFoundException) {
				// make first character of word be upper case and search again
				String firstChar = word.substring(0, 1).toUpperCase();
				encodedWord = URLEncoder.encode(firstChar
						+ word.substring(1, word.length()), "UTF-8");
				urlEncode = "http://oxforddictionaries.com/definition/english/"
						+ encodedWord;
				is = ConnectionUtils.OpenHttpConnection(urlEncode, null, "GET");
			} else
				throw ex;
		}
		final org.jsoup.nodes.Element meaning = Jsoup.parse(is, "UTF-8", "http://oxforddictionaries.com/definition/english/" + word).getElementById("entryPageContent");
		// A page without the entry, such as a list of suggestions, has no result for the word.
		if (meaning == null)
			throw new Exception("No result found for the word");
		org.jsoup.select.Elements elements = meaning.getElementsByAttributeValue("class", "TranslationCrossLinks");
		for (org.jsoup.nodes.Element e : elements)
			e.remove();
		elements = meaning.getElementsByAttributeValue("class",
				"etymology gradientified scrollerBlock");
		for (org.jsoup.nodes.Element e : elements)
			if (e.tagName().equalsIgnoreCase("div"))
				e.remove();
		// A noSearchResults element inside the entry means the page is a no-match page.
		if (meaning.getElementById("noSearchResults") == null)
		return new StringBuilder().append(getCopyRight())
				.append(meaning.previousElementSibling().outerHtml())
				.append(meaning.outerHtml()).toString();
		else
			throw new Exception("No result found for the word");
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
		return "Oxford Online";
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
