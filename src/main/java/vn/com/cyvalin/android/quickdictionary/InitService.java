/*
 * Copies a bundled offline dictionary database from the app's assets to external storage and shows
 * a full-screen init overlay while it works. onCreate adds the overlay and opens the settings.
 * onStartCommand then reads a counter setting and a force extra to decide whether to run InitTask
 * or stop at once. InitTask copies the file on a background thread, updates the counter and the
 * stored path, and stops the service from onPostExecute; onDestroy then removes the overlay.
 */
package vn.com.cyvalin.android.quickdictionary;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileOutputStream;

import vn.com.cyvalin.android.quickdictionary.setting.Setting;
import vn.com.cyvalin.android.utils.FileUtils;

public class InitService extends Service {
	View mView;
	private SharedPreferences sharedPreferences;
	private Integer database_initiated;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	final int CurrentAPIVersion = android.os.Build.VERSION.SDK_INT;

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// sharedPreferences is already set, because Android calls onCreate before the first
		// onStartCommand.
		database_initiated = Setting.
				QUICKDICT_OFFLINE_DICT_DB_INITIATED.getInt(
					sharedPreferences);
		// A count of zero or below, or a true force extra, starts a copy; a count of -1 left by a
		// failed first copy makes the next start retry.
		if (database_initiated <= 0 || intent.getBooleanExtra("force", false)) { // must initiate offline database
			InitTask initTask = new InitTask ();
			// From API 11 on, plain execute runs tasks one after another on a single thread, so
			// the pool executor is chosen there.
			if (CurrentAPIVersion > android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
				initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
			}
			else{
				initTask.execute((String[]) null);
			}			
		} else // nothing to copy, so the init screen goes at once
			stopSelf();
		return Service.START_STICKY;
	}
	
	boolean started = false;
	Handler handler = new Handler();
	/**
	 * A full-screen, translucent system-alert window that shows the init screen over other apps
	 * while the copy runs.
	 */
	final WindowManager.LayoutParams params_mView = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
			WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
			PixelFormat.TRANSLUCENT);
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		// The tracker needs this context before InitTask reports exceptions through it.
		EasyTracker.getInstance().setContext(getApplicationContext());
		sharedPreferences = this.getSharedPreferences(SettingsActivity.MAIN_SETTING,
				Context.MODE_PRIVATE);
		
		params_mView.gravity = Gravity.CENTER;
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		LayoutInflater mLI= (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// The view added here stays on screen until onDestroy removes it.
		mView = mLI.inflate(R.layout.init_screen, null);
		wm.addView(mView, params_mView);
		started = true;
	}

	@SuppressLint("NewApi")
	class InitTask extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			try {
				File dbFile;
				// From API 8 the app's own external files directory is used; older devices use a
				// QuickDict folder under the external storage root, created if missing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dbFile = new File(
							InitService.this.getApplicationContext()
									.getExternalFilesDir(null), "m_w.db");
				} else {
					String state = Environment.getExternalStorageState();
					if (!Environment.MEDIA_MOUNTED.equals(state)) {
						throw new IllegalStateException(
								"External storage not mounted");
					}
					File externalStorage = Environment.getExternalStorageDirectory();
					File externalDir = new File(externalStorage, "QuickDict");
					boolean success = externalDir.isDirectory() || externalDir.mkdirs();
					if (!success) {
						throw new IllegalStateException(
								"cannot create directory");
					} else {
						dbFile = new File(externalDir, "m_w.db");
					}
				}
				
				// FileUtils.copyfile closes the stream; it is closed here too when the asset fails to open.
				FileOutputStream myOutput = new FileOutputStream(dbFile);
				try {
					FileUtils.copyfile(InitService.this.getApplicationContext()
								.getAssets().open("m_w_full.rdb",
										AssetManager.ACCESS_STREAMING), myOutput);
				} finally {
					myOutput.close();
				}
				
				// After a first copy, or after earlier failures, the counter becomes 1; after a
				// forced copy it goes up by one. For example, -2 becomes 1 and 3 becomes 4.
				if (database_initiated <= 0) {
					Setting.QUICKDICT_OFFLINE_DICT_DB_INITIATED.
						setValue(InitService.this.sharedPreferences, 1);
				} else {
					Setting.QUICKDICT_OFFLINE_DICT_DB_INITIATED.
						setValue(InitService.this.sharedPreferences,
								database_initiated + 1);
				}
	
				Setting.QUICKDICT_OFFLINE_DICT_DB.setValue(
						InitService.this.sharedPreferences,
						dbFile.getAbsolutePath());
				return 1;
			} catch (Exception e) {
				// Any failure lowers the counter by one, so 0 becomes -1 and 2 becomes 1; a count
				// at or below zero makes the next start copy again.
				Setting.QUICKDICT_OFFLINE_DICT_DB_INITIATED.
				setValue(InitService.this.sharedPreferences,
						database_initiated - 1);
				EasyTracker.getTracker().trackException("fail to deploy offline database", e, false);
				Log.e("initservice", "fail to deploy offline database", e);
				return -1;
			}
		}
		
		@Override
		protected void onPostExecute (Integer result) {
			// Only -1 shows the toast; in either case the service stops, which leads to onDestroy
			// removing the overlay.
			if (result == -1) {
				Toast.makeText(InitService.this.getApplicationContext(),
						"Fail to initiate offline database.", Toast.LENGTH_LONG).show();
			}
			InitService.this.stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		// Clearing mView after removal means the overlay is removed at most once.
		if (mView != null) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			wm.removeView(mView);
			mView = null;
		}
	}
}
