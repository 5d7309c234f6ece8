package vn.com.cyvalin.android.quickdictionary.source;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

import java.io.File;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import vn.com.cyvalin.android.quickdictionary.InitService;
import vn.com.cyvalin.android.quickdictionary.SettingsActivity;
import vn.com.cyvalin.android.quickdictionary.exception.OfflineDictionaryNotInitiated;
import vn.com.cyvalin.android.quickdictionary.setting.Setting;
import vn.com.cyvalin.android.view.ListTagHandler;

public class OfflineMWDictionary implements DictSource {
	public static final String COPYRIGHT = "<i><b>All of the content is copyrighted by Merriam-Webster.</b></i>";
	private Context ctx;
	private SharedPreferences sharedPreferences;
	/**
	 * Counter value matching the open database; 0 means nothing has been opened, so the first
	 * lookup with a positive setting opens the file.
	 */
	private Integer database_initiated = 0;
	/**
	 * Set by init; getMeaning refuses to run until then.
	 */
	private boolean initiated;
	private SQLiteDatabase database;

	@Override
	public String getMeaning(final Object param) throws Exception {
		if (!(param instanceof String))
			throw new IllegalArgumentException("param must be a String object");

		final String word = (String) param;
		// The state checks run in order: not initialised, database never built, then reload if a
		// newer build is recorded.
		if (!initiated)
			throw new IllegalStateException("Dictionary has not been initiated");
		if (Setting.QUICKDICT_OFFLINE_DICT_DB_INITIATED.getInt(sharedPreferences) <= 0)
			throw new OfflineDictionaryNotInitiated("Offline database has not been initiated");
		// Example: the setting holds 2 and this field holds 1, so the old handle is closed, the
		// file is reopened and the field becomes 2.
		if (database_initiated < Setting.QUICKDICT_OFFLINE_DICT_DB_INITIATED.getInt(sharedPreferences))
		{
			if (database != null)
				database.close();
			Log.d(getDictionaryName(), "reload database");
			String databsePath = Setting.QUICKDICT_OFFLINE_DICT_DB
					.getString(sharedPreferences);
			File datafile = new File(databsePath);
			if (!datafile.exists())
				throw new OfflineDictionaryNotInitiated("Offline database has not been initiated");
			// NO_LOCALIZED_COLLATORS opens the file without setting up locale collators, so it
			// needs no locale metadata table.
			database = SQLiteDatabase.openDatabase(databsePath, null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// Counted only once open, so a missing file is looked for again at the next lookup.
			database_initiated = Setting.QUICKDICT_OFFLINE_DICT_DB_INITIATED.getInt(sharedPreferences);
		}
		Cursor cursor = database.query("mwmapping", new String[] { "contents" }, "word = ?", new String[] { word }, null, null, null);
		// isFirst is true only when a first row exists; with no match the cursor moves past the
		// end. If several rows match, only the first is used.
		cursor.moveToNext();
		if (!cursor.isFirst()) {
			cursor.close();
			throw new Exception("No result found for the word");
		}
		// Column 0 is contents, the only column requested.
		Document doc = Jsoup.parse(cursor.getString(0));
		cursor.close();
		org.jsoup.select.Elements elements = doc.getElementsByTag("a");
		for (org.jsoup.nodes.Element e : elements)
		{
			// The class must equal "au" exactly, so an anchor that has other classes as well is
			// kept.
			if (e.attr("class").equals("au"))
				e.remove();
		}
		elements = doc.getElementsByTag("div");
		for (org.jsoup.nodes.Element e : elements)
		{
			if (e.attr("class").equals("hw"))
				e.remove();
		}
		StringBuilder result = new StringBuilder();
		result.append(getCopyRight());
		// The word goes in unescaped as the heading, replacing the removed hw divs.
		result.append("<h2>" + word + "</h2>");
		result.append(doc.outerHtml());
		return result.toString();
	}

	@Override
	public CharSequence format(final String str) {
		Html.ImageGetter imgGetter = new Html.ImageGetter() {


			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				URL url;
				try {
					url = new URL(source);
					Bitmap bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
					drawable = new BitmapDrawable(bmp);
				} catch (Exception e) {
					Log.e(getDictionaryName(), e.getMessage(), e);
				}
				return drawable;
			}
		};
		// Tags that Html.fromHtml does not handle itself are passed to ListTagHandler.
		return Html.fromHtml(str, null, new ListTagHandler());
	}

	@Override
	public String getCopyRight() {
		return COPYRIGHT;
	}

	@Override
	public String getDictionaryName() {
		return "Offline M-W Dictionary";
	}

	@Override
	public boolean isHtmlFormated() {
		return true;
	}

	@Override
	public void init(Context ctx) {
		// Runs once; later calls keep the first context and preferences.
		if (!initiated)
		{
			this.ctx = ctx;
			this.sharedPreferences = ctx.getSharedPreferences(SettingsActivity.MAIN_SETTING,
					Context.MODE_PRIVATE);
			int database_initiated = Setting.QUICKDICT_OFFLINE_DICT_DB_INITIATED.getInt(sharedPreferences);
			// A counter of 0 or less means the database has not been built; starting InitService
			// does not wait, so lookups keep throwing OfflineDictionaryNotInitiated until the
			// counter turns positive.
			if (database_initiated <= 0) {
				Intent intent = new Intent(ctx.getApplicationContext(),
						InitService.class);
				ctx.startService(intent);
			}
			initiated = true;
		}
	}

}
