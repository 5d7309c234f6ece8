package vn.com.cyvalin.android.quickdictionary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import vn.com.cyvalin.android.quickdictionary.source.Dictionary;

/**
 * What the tests share: the app's settings, its overlay windows, and waiting for its background
 * work. Statics outlive Robolectric's application between tests, so the dictionaries that an
 * earlier test initiated are forgotten, as a new process would.
 */
final class TestSupport {
	static void forgetDictionaries() {
		// Reads the private static "initiated" map and each constant's "dictSource" by reflection.
		// Renaming either field breaks every test at setup, since enum constants live across
		// tests.
		ReflectionHelpers.<Map<?, ?>> getStaticField(Dictionary.class, "initiated").clear();
		for (Dictionary dictionary : Dictionary.values())
			ReflectionHelpers.setField(dictionary, "dictSource", null);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences settings() {
		return app().getSharedPreferences(SettingsActivity.MAIN_SETTING, Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds, while background threads go on. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 400 rounds with 25 ms sleeps gives about ten seconds, plus the looper's work, before the
		// wait fails.
		for (int i = 0; i < 400; i++) {
			// The paused main looper runs posted work, such as results from background threads,
			// only when idled.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(25);
		}
		fail("timed out");
	}

	static List<View> windows() {
		WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		// Views added through WindowManager.addView, in the order they were added.
		return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
	}

	/** The overlay window whose root has the id, or null. */
	static View window(int id) {
		for (View window : windows())
			if (window.getId() == id)
				return window;
		return null;
	}

	/** Runs InitService for the intent as Android would, until it stops itself. */
	static void runInitService(Intent intent) throws Exception {
		final ServiceController<InitService> controller = Robolectric.buildService(InitService.class, intent)
				.create().startCommand(0, 1);
		waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
		// Destroying after the stop removes the service's window, as Android would.
		controller.destroy();
	}
}
