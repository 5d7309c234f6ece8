/*
 * Drives a running DictService through start intents, clipboard copies, taps and drags, and checks
 * its windows and stored preferences. Each settings test commits preferences first and then sends
 * a configure intent naming the setting, because the service only re-applies a setting from
 * configure. The shared helpers service, start, tapHandle, bar, box, meaning, windows, window and
 * waitFor come from DictServiceTest and TestSupport.
 */
package vn.com.cyvalin.android.quickdictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vn.com.cyvalin.android.quickdictionary.DictServiceTest.*;
import static vn.com.cyvalin.android.quickdictionary.TestSupport.*;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.cyvalin.android.Constant;
import vn.com.cyvalin.android.quickdictionary.hint.Hint;
import vn.com.cyvalin.android.view.RandomTextView;

/**
 * The bar's settings, the clipboard, the hints and the gestures.
 */
@RunWith(RobolectricTestRunner.class)
public class DictServiceSettingsTest {
	@Before
	public void forget() {
		forgetDictionaries();
	}

	private static void configure(String settingName) {
		// Sends the configureMode intent that onStartCommand passes to configure.
		startCommand("configureMode", "settingName", settingName);
	}

	private static void copy(String text) {
		((ClipboardManager) service.get().getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("copied", text));
	}

	private static View visibleHandle() {
		// While hidden, the original button is attached but GONE, so the first visible window with
		// this id is the hidden button.
		for (View window : windows())
			if (window.getId() == R.id.toggleButton && window.getVisibility() == View.VISIBLE)
				return window;
		return null;
	}

	private static WindowManager.LayoutParams params(View window) {
		return (WindowManager.LayoutParams) window.getLayoutParams();
	}

	private static void doubleTap(View view) {
		// Two clicks in a row fall within the double click duration.
		view.performClick();
		view.performClick();
	}

	private static void longTapAndMove(View view, float x, float y) {
		// The long click arms the mover, the move positions the window, and the lift ends the drag
		// and saves positions.
		view.performLongClick();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void copiedTextIsLookedUpShownOrTranslated() throws Exception {
		settings().edit().putBoolean("quickdict.hidekeyboard", true).commit();
		startWithOfflineDatabase();
		tapHandle();
		InputMethodManager keyboard = (InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE);
		copy("apple");
		assertNotNull(bar());
		assertEquals("apple", box().getText().toString());
		// The keyboard is shown after the copy, so the assertion below sees the lookup's own hide.
		keyboard.showSoftInput(box(), 0);
		waitFor(() -> meaning().getText().toString().contains("the round fruit of a tree"));
		assertFalse(shadowOf(keyboard).isSoftInputVisible());

		// References are kept before hiding, since lookups still write into the detached bar.
		View hiddenBar = bar();
		TextView hiddenBox = box();
		tapHandle();
		// Immediate display off and auto translate on: the single word goes to the translator
		// while the bar stays hidden.
		settings().edit().putBoolean("quickdict.clipboard.immediatedisplay", false)
				.putBoolean("quickdict.autotranslatewithclipboard", true).commit();
		copy("water");
		final TextView meaning = (TextView) hiddenBar.findViewById(R.id.meaningarea);
		waitFor(() -> meaning.getText().toString().endsWith("[AUTO_DETECT > ENGLISH] water"));
		assertNull(bar());

		settings().edit().putBoolean("quickdict.clipboard", false).commit();
		copy("river");
		// With the clipboard setting off, the box keeps the previous text.
		assertEquals("water", hiddenBox.getText().toString());
	}

	@Test
	public void hintsShowUntilTurnedOff() throws Exception {
		start();
		tapHandle();
		final TextView hint = (TextView) bar().findViewById(R.id.hinttext);
		waitFor(() -> Hint.getHintTexts().contains(hint.getText().toString()));
		settings().edit().putBoolean("quickdict.hint.enable", false).commit();
		configure("quickdict.hint.enable");
		assertFalse(Hint.isEnabled());
		assertEquals(View.GONE, bar().findViewById(R.id.hintarea).getVisibility());
	}

	@Test
	public void hintsStartAgainWithFewerTexts() throws Exception {
		RandomTextView hint = new RandomTextView(app());
		Handler main = new Handler(Looper.getMainLooper());
		hint.startDisplayRandomText(main, Hint.getHintTexts(), 10);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Restarting with a one-item list means only that text can be displayed afterwards.
		hint.startDisplayRandomText(main, Hint.getHintTexts().subList(0, 1), 10);
		Thread.sleep(50);
		hint.stopDisplayRandomText();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Hint.getHintTexts().get(0), hint.getText().toString());
	}

	@Test
	public void doubleTapsHideTheContentAndTheBar() throws Exception {
		startWithOfflineDatabase();
		lookUp("apple");
		View content = bar().findViewById(R.id.contentarea);
		content.performClick();
		// Waiting past the double click duration makes the earlier click a single tap, which
		// leaves the content visible.
		Thread.sleep(Constant.DOUBLE_CLICK_DURATION * 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, content.getVisibility());
		doubleTap(content);
		assertEquals(View.GONE, content.getVisibility());

		// With double tap to hide off, the bar stays.
		doubleTap(box());
		assertNotNull(bar());
		settings().edit().putBoolean("quickdict.doubleclicktohide", true).commit();
		configure("quickdict.doubleclicktohide");
		doubleTap(box());
		assertNull(bar());
		View hidden = visibleHandle();
		// Two windows remain: the hidden original button and the hidden button.
		assertEquals(2, windows().size());
		doubleTap(hidden);
		assertNotNull(bar());
		assertEquals(View.VISIBLE, window(R.id.toggleButton).getVisibility());
		assertFalse(windows().contains(hidden));
	}

	@Test
	public void longTapsMoveAndRememberedPositionsAreUsedAtTheNextStart() {
		settings().edit().putBoolean("quickdict.remember.position", true).commit();
		start();
		tapHandle();
		View handle = window(R.id.toggleButton);
		longTapAndMove(handle, 100, 300);
		int width = handle.getWidth();
		// The handle is square, so its width also centres y: 300 - width / 2.
		assertEquals(100 - width / 2, params(handle).x);
		assertEquals(300 - width / 2, params(handle).y);
		// The bar takes the button's y after the drag.
		assertEquals(params(handle).y, params(bar()).y);
		assertEquals(params(handle).x, (int) settings().getInt("quickdict.togglebutton.x", 0));

		longTapAndMove(bar().findViewById(R.id.searchButton), 10, 500);
		int barY = params(bar()).y;
		// The bar moves only vertically, centred on the finger's y.
		assertEquals(500 - bar().getHeight() / 2, barY);
		assertEquals(barY, params(handle).y);
		assertEquals(barY, settings().getInt("quickdict.bar.y", 0));

		// A restart reads the stored positions back in onCreate.
		service.destroy();
		start();
		assertEquals(barY, params(window(R.id.toggleButton)).y);
		assertEquals(100 - width / 2, params(window(R.id.toggleButton)).x);
	}

	@Test
	public void appearanceSettingsApplyToTheShowingWindows() {
		start();
		tapHandle();
		// Expected results: 20 sp text, handle 3 × 20 dp = 60 dp, alpha 0.75, a fully transparent
		// background, opaque black text, and a content area one fifth of the screen height.
		settings().edit().putInt("quickdict.content.textsize", 20).putInt("quickdict.handler.size", 3)
				.putInt("quickdict.handler.transparency", 25).putInt("quickdict.contentbackgroup.transparency", 100)
				.putInt("quickdict.contenttext.transparency", 0).putInt("quickdict.contentview.height", 20).commit();
		for (String name : new String[] { "quickdict.content.textsize", "quickdict.handler.size",
				"quickdict.handler.transparency", "quickdict.contentbackgroup.transparency",
				"quickdict.contenttext.transparency", "quickdict.contentview.height" })
			configure(name);
		float density = app().getResources().getDisplayMetrics().density;
		assertEquals(20 * density, meaning().getTextSize(), 0.01);
		assertEquals(Color.BLACK, meaning().getCurrentTextColor());
		View content = bar().findViewById(R.id.contentarea);
		assertEquals(0, ((ColorDrawable) content.getBackground()).getAlpha());
		assertEquals(app().getResources().getDisplayMetrics().heightPixels / 5, content.getLayoutParams().height);
		WindowManager.LayoutParams handle = params(window(R.id.toggleButton));
		assertEquals((int) (60 * density), handle.width);
		assertEquals(0.75f, handle.alpha, 0.001);
	}

	@Test
	public void leftHandedNotificationAndRememberPositionApplyAtOnce() {
		start();
		tapHandle();
		// The right-handed layout puts the settings button first; the left-handed one puts the
		// search button first.
		assertEquals(R.id.settingButton, ((ViewGroup) bar().findViewById(R.id.quickdictionarybar)).getChildAt(0).getId());
		settings().edit().putBoolean("quickdict.lefthanded", true).commit();
		configure("quickdict.lefthanded");
		assertEquals(R.id.searchButton, ((ViewGroup) bar().findViewById(R.id.quickdictionarybar)).getChildAt(0).getId());

		// The foreground notification opens SettingsActivity.
		assertEquals(SettingsActivity.class.getName(), shadowOf(shadowOf(service.get()).getLastForegroundNotification()
				.contentIntent).getSavedIntent().getComponent().getClassName());
		settings().edit().putBoolean("quickdict.notificationbar", false).commit();
		configure("quickdict.notificationbar");
		assertTrue(shadowOf(service.get()).isForegroundStopped());

		// No position is stored until remember position is turned on; configuring it then stores
		// the current button y, 40 here.
		assertFalse(settings().contains("quickdict.togglebutton.y"));
		settings().edit().putBoolean("quickdict.remember.position", true).commit();
		configure("quickdict.remember.position");
		assertEquals(40, settings().getInt("quickdict.togglebutton.y", 0));
	}
}
