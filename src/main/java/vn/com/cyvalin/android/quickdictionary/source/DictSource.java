/*
 * Contract for a word-lookup source, covering meaning retrieval, display formatting, credit text,
 * display name and context setup.
 */
package vn.com.cyvalin.android.quickdictionary.source;

import android.content.Context;

public interface DictSource {
	String getMeaning(Object param) throws Exception;
	String getCopyRight();
	String getDictionaryName();
	boolean isHtmlFormated();
	CharSequence format(String str);
	void init(Context ctx);
}
