/*
 * Stand-in for Sugar ORM's SugarApp, the Application class named in the manifest: it hands
 * SugarRecord's static calls their context and opens the records' database.
 */
package com.orm;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

public class SugarApp extends Application {
	/**
	 * Fixed here; Sugar takes it from manifest meta-data.
	 */
	static final String DATABASE = "sugar.db";
	private static SugarApp sugarContext;
	private static SQLiteDatabase database;

	@Override
	public void onCreate() {
		super.onCreate();
		sugarContext = this;
		database = null;
	}

	@Override
	public void onTerminate() {
		if (database != null)
			database.close();
		super.onTerminate();
	}

	static SugarApp getSugarContext() {
		return sugarContext;
	}

	static synchronized SQLiteDatabase getDatabase() {
		if (database == null)
			database = sugarContext.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
		return database;
	}
}
