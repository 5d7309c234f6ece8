package vn.com.cyvalin.android.quickdictionary.source;

import android.content.Context;
import android.text.Html;

import java.io.InputStream;
import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import vn.com.cyvalin.android.utils.ConnectionUtils;
import vn.com.cyvalin.android.view.ListTagHandler;

public class VDict_E_V_Dictionary implements DictSource {
	public static final String COPYRIGHT = "<i><b>Copyright © 2004-2012 VDict.com.</b></i>";

	@Override
	public String getMeaning(Object param) throws Exception {
		if (!(param instanceof String)) {
			throw new IllegalArgumentException("param must be a String object");
		}
		String word = (String) param;
		// UTF-8 URL encoding keeps spaces and non-ASCII letters valid in the query, so "ice cream"
		// is sent as "ice+cream".
		String encodedWord = URLEncoder.encode(word, "UTF-8");
		InputStream is = ConnectionUtils.OpenHttpConnection(
				"http://m.vdict.com/?word=" + encodedWord + "&dict=1", null, "GET");
		// The base URI lets jsoup resolve relative links against the page.
		final Document doc = Jsoup.parse(is, "UTF-8", "http://m.vdict.com/?word="
				+ encodedWord + "&dict=1");
		Elements elements = doc.getElementsByAttributeValue("class", "header");
		for (final Element element : elements) {
			element.remove();
		}
		elements = doc.getElementsByAttributeValue("class", "menu");
		for (final Element element : elements) {
			element.remove();
		}
		final Element lookupForm = doc.getElementById("frmlookup");
		lookupForm.remove();
		// Only elements whose own text is just "Listen", the audio links, are dropped.
		elements = doc.getElementsMatchingOwnText("^Listen$");
		for (final Element element : elements) {
			element.remove();
		}
		elements = doc.getElementsByAttributeValue("class", "footer");
		for (final Element element : elements) {
			element.remove();
		}
		elements = doc.getElementsByTag("img");
		for (final Element element : elements) {
			element.remove();
		}
		elements = doc.getElementsByTag("script");
		for (final Element element : elements) {
			element.remove();
		}
		elements = doc.getElementsByTag("head");
		for (final Element element : elements) {
			element.remove();
		}
		// This runs after the stripping, so only a surviving div of this class whose text holds
		// the phrase marks a miss.
		elements = doc.getElementsByAttributeValue("class", "phanloai");
		for (final Element element : elements) {
			if (element.tagName().equalsIgnoreCase("div")
					&& element.text().contains("not found. Suggestions:")) {
				throw new Exception("word cannot found");
			}
		}

		return getCopyRight() + "<br/>" + "<h1>" + word + "</h1>"
				+ doc.outerHtml();
	}

	@Override
	public void init(Context ctx) {

	}

	@Override
	public CharSequence format(String text) {
		return Html.fromHtml(text, null, new ListTagHandler());
	}

	@Override
	public String getCopyRight() {
		return COPYRIGHT;
	}

	@Override
	public String getDictionaryName() {
		return "VDict.com E-V Online";
	}

	@Override
	public boolean isHtmlFormated() {
		return true;
	}
}
