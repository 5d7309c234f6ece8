package vn.com.cyvalin.android.quickdictionary.source;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import vn.com.cyvalin.android.utils.ConnectionUtils;

public class WordNetDictionary implements DictSource {
	public static final String COPYRIGHT = "WordNet 3.0 Copyright 2006 by Princeton University. Retrieved from dict.org.";

	@Override
	public String getMeaning(Object param) throws Exception {
		if (!(param instanceof String)) {
			throw new IllegalArgumentException("param must be a String object");
		}
		String word = (String) param;
		final HashMap<String, String> parameters = new HashMap<String, String>();
		// Only Query changes per call; the other three fields are fixed, and all four go to
		// ConnectionUtils as POST parameters.
		parameters.put("Form", "Dict1");
		parameters.put("Database", "wn");
		parameters.put("Strategy", "*");
		parameters.put("Query", word);
		InputStream istream = ConnectionUtils.OpenHttpConnection(
				"http://www.dict.org/bin/Dict", parameters, "POST");
		Document doc = Jsoup.parse(istream, "UTF-8",
				"http://www.dict.org/bin/Dict");
		Elements elements = doc.getElementsByTag("pre");
		// The third <pre> block holds the definition
		Element element = elements.get(2);
		// text() drops any tags inside the block and keeps only its text.
		String meaning = element.text();
		return getCopyRight() + "\n\n" + meaning;
	}

	@Override
	public void init(Context ctx) {

	}

	@Override
	public CharSequence format(String text) {
		return text;
	}

	@Override
	public String getCopyRight() {
		return COPYRIGHT;
	}

	@Override
	public String getDictionaryName() {
		return "WordNet Online";
	}

	@Override
	public boolean isHtmlFormated() {
		return true;
	}
}
