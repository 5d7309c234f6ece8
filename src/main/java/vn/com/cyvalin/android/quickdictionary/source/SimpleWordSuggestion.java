/*
 * Offers up to ten completions for a prefix from a SQLite word list kept in app-private storage.
 * The constructor runs init, which copies the bundled asset into place on first run, before it
 * opens that file read-only. getSuggestion then queries the open handle until stop closes it.
 */
package vn.com.cyvalin.android.quickdictionary.source;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vn.com.cyvalin.android.quickdictionary.SettingsActivity;
import vn.com.cyvalin.android.quickdictionary.setting.Setting;
import vn.com.cyvalin.android.utils.FileUtils;

public class SimpleWordSuggestion implements WordSuggestion {
	private SQLiteDatabase database;
	private File databaseFile;

	public SimpleWordSuggestion(Context ctx) throws IOException {
		init(ctx);
		database = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(),
				null, SQLiteDatabase.OPEN_READONLY
						| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	@Override
	public List<String> getSuggestion(String beginOfWord) {
		List<String> result = new ArrayList<String>();
		// For the prefix "ab" the LIKE pattern is "ab%", and the final "10" caps how many rows
		// come back.
		Cursor cursor = database.query("word", new String[] { "word" },
				"word like ?", new String[] { beginOfWord + "%" }, null, null,
				null, "10");
		// The first move reaches row 0; when nothing matches, isAfterLast is already true and an
		// empty list is returned.
		cursor.moveToNext();
		while (!cursor.isAfterLast()) {
			result.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}

	@Override
	public void init(Context ctx) throws IOException {
		SharedPreferences preferences = ctx.getSharedPreferences(
				SettingsActivity.MAIN_SETTING, Context.MODE_PRIVATE);
		File dbDirectory = ctx.getDir("qddata", Context.MODE_PRIVATE);
		databaseFile = new File(dbDirectory, "words.db");
		// Copy the bundled word list out of the assets on first run
		if (!Setting.QUICKDICT_WORDSUGGESTIONINITIATED
				.getBoolean(preferences)) {
			FileOutputStream fos = new FileOutputStream(databaseFile);
			try {
				FileUtils.copyfile(ctx.getAssets().open("words.rdb"), fos);
			} finally {
				fos.close();
			}
			// This is set only after the copy and close finish, so a failed copy is tried again on
			// the next init.
			Setting.QUICKDICT_WORDSUGGESTIONINITIATED.setValue(preferences,
					true);
		}

	}

	@Override
	public void stop() {
		database.close();
	}
}
