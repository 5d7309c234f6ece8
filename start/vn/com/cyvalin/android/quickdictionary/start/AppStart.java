/*
 * Starts the app under Robolectric, which stands in for Android: it does the host's part and no
 * more. It launches the manifest's launcher activity, starts each service that the app asks
 * Android to start (in order, with the app's intents), destroys the services that stop, and saves
 * a PNG of each window the app shows under target/start. It then taps the QuickDict button as a
 * user would and, given -Dstart.word, types that word into the bar and presses search.
 * -Dstart.settings=key=value,... stores settings in the app's preferences before the launch.
 * The screen is tall enough for the whole settings list. The dictionary sites' stand-in serves the
 * online lookups. This is no test: surefire skips it.
 */
package vn.com.cyvalin.android.quickdictionary.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import sites.DictionarySites;
import vn.com.cyvalin.android.quickdictionary.SettingsActivity;
import vn.com.cyvalin.android.quickdictionary.setting.Setting;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2000dp")
public class AppStart {
	/**
	 * One controller per service class, created at its first start and kept in creation order.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private final List<View> savedWindows = new ArrayList<View>();
	private final File pictures = new File("target/start");
	/**
	 * Start ids rise across all services, as Android gives each command a new one.
	 */
	private int startId = 0;
	private int pictureCount = 0;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		// The exit code is 0 only when the run passed, so scripts can check it.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void start() throws Exception {
		DictionarySites.useAsProxy();
		pictures.mkdirs();
		Application application = RuntimeEnvironment.getApplication();
		storeSettings(application, System.getProperty("start.settings", ""));

		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		System.out.println("launching " + launcher.getComponent().getClassName());
		// The class comes from the manifest's launch intent, so the run follows the app's
		// launcher.
		Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()),
				launcher).setup();
		runHost(application, "launch");

		// With the bar disabled there is no handle, and the run ends after the launch.
		View handle = findWindow("toggleButton");
		if (handle != null) {
			System.out.println("tapping the QuickDict button");
			handle.performClick();
			runHost(application, "tap");
			String word = System.getProperty("start.word", "");
			View bar = findWindow("quickdictionary");
			// The lookup needs a word and a focused text view in the bar; otherwise the bar is
			// only pictured.
			View focused = bar == null ? null : bar.findFocus();
			if (word.length() > 0 && focused instanceof TextView) {
				System.out.println("looking up '" + word + "'");
				((TextView) focused).setText(word);
				((TextView) focused).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
				// Dropping the bar from the saved windows makes the next save picture it again,
				// with the meaning.
				savedWindows.remove(bar);
				runHost(application, "lookup");
			}
		}
	}

	private static void storeSettings(Context context, String settings) {
		SharedPreferences preferences = context.getSharedPreferences(SettingsActivity.MAIN_SETTING, Context.MODE_PRIVATE);
		// An empty property gives one pair without "=", which is skipped. The value is cut at the
		// first "=", so it may hold more; it cannot hold a comma.
		for (String pair : settings.split(",")) {
			if (!pair.contains("="))
				continue;
			String name = pair.substring(0, pair.indexOf('=')).trim();
			String value = pair.substring(pair.indexOf('=') + 1).trim();
			// The type follows the setting's default value. For example, "yes" becomes false under
			// Boolean.valueOf, and a non-number under an Integer default throws
			// NumberFormatException.
			Object defaultValue = Setting.getSetting(name).getDefaultValue();
			Setting.getSetting(name).setValue(preferences, defaultValue instanceof Boolean ? (Object) Boolean.valueOf(value)
					: defaultValue instanceof Integer ? (Object) Integer.valueOf(value) : value);
			System.out.println("setting " + name + " = " + value);
		}
	}

	/**
	 * Starts and stops services as the app asks, runs the main looper and the app's background
	 * work until nothing happens for a while, then saves each window not saved yet.
	 */
	@SuppressWarnings("unchecked")
	private void runHost(Application application, String step) throws Exception {
		ShadowApplication host = shadowOf(application);
		// quiet counts rounds with no service start. 15 rounds of about 100 ms end the step, and
		// every start resets the count.
		for (int quiet = 0; quiet < 15; quiet++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = host.getNextStartedService();
			if (intent != null) {
				String name = intent.getComponent().getClassName();
				// Created once. Later intents for the same class go through startCommand on the
				// running instance, as Android does.
				if (!services.containsKey(name)) {
					services.put(name, Robolectric.buildService(
							(Class<? extends Service>) Class.forName(name), intent).create());
					System.out.println("created service " + name);
				}
				services.get(name).withIntent(intent).startCommand(0, ++startId);
				System.out.println("started service " + name + " with " + intent.getExtras());
				quiet = 0;
				// Saves right after the start, so a window that shows only briefly, like the init
				// screen, is caught before its service removes it.
				saveWindows(step);
			}
			intent = host.getNextStoppedService();
			// Iterates over a copy because entries are removed inside the loop. A service is
			// destroyed on stopService or on stopSelf.
			for (String name : new ArrayList<String>(services.keySet()))
				if ((intent != null && intent.getComponent().getClassName().equals(name))
						|| shadowOf(services.get(name).get()).isStoppedBySelf()) {
					services.remove(name).destroy();
					System.out.println("destroyed service " + name);
				}
			Thread.sleep(100);
		}
		saveWindows(step);
	}

	private List<View> windows() {
		WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
	}

	private View findWindow(String idName) {
		for (View window : windows())
			if (window.getId() != View.NO_ID && window.getResources().getResourceEntryName(window.getId()).equals(idName))
				return window;
		return null;
	}

	private void saveWindows(String step) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		for (View window : windows()) {
			// A window with no size yet is skipped and tried again at the next save; each window
			// is saved once.
			if (savedWindows.contains(window) || window.getWidth() == 0 || window.getHeight() == 0)
				continue;
			savedWindows.add(window);
			CharSequence title = ((WindowManager.LayoutParams) window.getLayoutParams()).getTitle();
			// The name is the root's id name, else the title after its last "." or "/", else
			// "window". For example, a title "a.b/C" gives "C".
			String name = window.getId() != View.NO_ID ? window.getResources().getResourceEntryName(window.getId())
					: title.length() > 0 ? title.toString().replaceAll(".*[./]", "") : "window";
			// Numbered in save order, as in "3-tap-quickdictionary.png".
			File file = new File(pictures, ++pictureCount + "-" + step + "-" + name + ".png");
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value does not change the picture.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("window " + name + " saved as " + file.getPath());
		}
	}
}
