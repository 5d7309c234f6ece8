/*
 * Contract for prefix completion: init prepares the source, getSuggestion answers a prefix, and
 * stop releases it.
 */
package vn.com.cyvalin.android.quickdictionary.source;

import android.content.Context;

import java.util.List;

public interface WordSuggestion {
	public List<String> getSuggestion(String beginOfWord);

	public void init(Context ctx) throws Exception;

	public void stop();
}
