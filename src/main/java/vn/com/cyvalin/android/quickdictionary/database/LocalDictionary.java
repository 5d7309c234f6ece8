/*
 * Maps dictionary entries (word, meaning, source id, last-modified time) to Sugar ORM records and
 * offers two static lookups: an exact word within one source, and a prefix search that returns
 * recently modified distinct words. The four-argument constructor stamps the current time, and
 * save refuses any record whose source id is still negative.
 */
package vn.com.cyvalin.android.quickdictionary.database;

import android.content.Context;

import com.orm.SugarRecord;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalDictionary extends SugarRecord<LocalDictionary> {

	private String word;
	private String meaning;
	/**
	 * -1 marks "not set yet"; save() rejects any negative id, so a record built with the
	 * one-argument constructor must have its id set before saving.
	 */
	private int dictionarysourceid = -1;
	private Timestamp lastmodified;

	public LocalDictionary(Context context) {
		super(context);
	}

	public static LocalDictionary getWord(String newPhrase, int dictionaryId) {
		List<LocalDictionary> words = find(LocalDictionary.class,
				"word=? and dictionarysourceid=?", newPhrase,
				String.valueOf(dictionaryId));
		// Only the first match is returned, and null when none match; any further rows for the
		// same word and source are ignored.
		return words.size() > 0 ? words.get(0) : null;
	}

	public static List<String> getRecentWords(String partOfWord, int maxWord) {
		// For "app" and maxWord 5 this returns at most five distinct words starting with "app",
		// newest lastmodified first; % or _ inside partOfWord act as LIKE wildcards.
		List<LocalDictionary> rows = findWithQuery(
				LocalDictionary.class,
				"select distinct word from " + getTableName(LocalDictionary.class)
				+ " where word like ? order by lastmodified DESC limit ?",
				partOfWord + "%", String.valueOf(maxWord));
		List<String> list = new ArrayList<String>();
		// Only the word column is selected, so the loop reads nothing else from each row.
		for (LocalDictionary row : rows)
			list.add(row.getWord());
		return list;
	}

	public LocalDictionary(Context context, int dictionarySourceId,
			String newPhrase, String newTrans) {
		this(context);
		word = newPhrase;
		meaning = newTrans;
		dictionarysourceid = dictionarySourceId;
		// The timestamp is taken once here; neither the setters nor save() refresh it.
		lastmodified = new Timestamp(new Date().getTime());
	}

	public String getWord() {
		return word;
	}

	public void setWord(String newPhrase) {
		word = newPhrase;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String newTrans) {
		meaning = newTrans;
	}

	public int getDictionarySourceId() {
		return dictionarysourceid;
	}

	public void setDictionarySourceId(int dictionarySourceId) {
		dictionarysourceid = dictionarySourceId;
	}

	/**
	 * check DictionarySourceId before save to ensure DictionarySourceId needs
	 * not be Default
	 */
	public void save() {
		// The check runs before super.save(), so a row with an unset source never reaches the
		// database.
		if (getDictionarySourceId() < 0)
			throw new IllegalArgumentException(
					"dictionarySourceId must be set properly.");
		super.save();
	}

	public Timestamp getLastmodified() {
		return lastmodified;
	}

	public void setLastmodified(Timestamp lastmodified) {
		this.lastmodified = lastmodified;
	}

}
