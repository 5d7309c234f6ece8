/*
 * Starts DictService when a broadcast reaches this receiver. It does so only when both the
 * auto-start-with-phone and the enable settings are true in the main shared settings file.
 */
package vn.com.cyvalin.android.quickdictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import vn.com.cyvalin.android.quickdictionary.setting.Setting;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reads the same settings file that InitService uses.
		SharedPreferences sharedPreferences = context.getSharedPreferences(SettingsActivity.MAIN_SETTING,
				Context.MODE_PRIVATE);
		boolean autoStartWithPhone = Setting.QUICKDICT_AUTOSTARTWITHPHONE.getBoolean(sharedPreferences);
		boolean enable = Setting.QUICKDICT_ENABLE.getBoolean(sharedPreferences);
		
		// If either setting is false, the receiver does nothing and no service is started.
		if (autoStartWithPhone && enable) {
			Intent serviceIntent = new Intent(context, DictService.class);
			context.startService(serviceIntent);
		}
	}

}
