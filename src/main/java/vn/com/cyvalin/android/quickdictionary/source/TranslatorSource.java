package vn.com.cyvalin.android.quickdictionary.source;

import android.content.SharedPreferences;

import java.util.List;

public interface TranslatorSource {
	/**
	 * Plain mutable holder for a from language, a to language and the text; the no-argument
	 * constructor leaves all three null.
	 */
	public static class TranslateItem{
		public TranslateItem(){}
		
		public TranslateItem(String from, String to, String text){
			this.from = from;
			this.to = to;
			this.text = text;
		}
		
		public String from;
		
		public String to;
		
		public String text;
	}
	
	/**
	 * Implementations may throw any exception, and callers must handle the failure.
	 */
	public String translate(SharedPreferences settings, String text)
			throws Exception;

	public String getTranslatorName();
	
	public boolean isFormatedInHtml();

	public String getCopyRight();
	
	public List<String> getSupportedFromLanguages();
	
	public List<String> getSupportedToLanguages();
}
