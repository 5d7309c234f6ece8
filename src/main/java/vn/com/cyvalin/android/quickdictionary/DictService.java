/*
 * Runs a service that keeps a draggable button above other apps through the window manager and
 * attaches or detaches a lookup bar window when the button is tapped. onCreate reads the shared
 * preferences, builds both windows' layout params, adds the button, builds the bar and starts
 * listening to the clipboard. Text from the box or the clipboard goes through lookup to a
 * LookupTask, which asks the translator or the selected dictionary off the main thread and writes
 * the result into the content area. onStartCommand passes configure intents to configure, which
 * re-reads one setting and re-applies it to the live windows. savePositions writes positions back
 * after drags.
 */
package vn.com.cyvalin.android.quickdictionary;

import static vn.com.cyvalin.android.quickdictionary.setting.Setting.*;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import vn.com.cyvalin.android.Constant;
import vn.com.cyvalin.android.listener.OnDoubleClickListener;
import vn.com.cyvalin.android.listener.OnSimpleDoubleClickListener;
import vn.com.cyvalin.android.quickdictionary.database.LocalDictionary;
import vn.com.cyvalin.android.quickdictionary.exception.OfflineDictionaryNotInitiated;
import vn.com.cyvalin.android.quickdictionary.hint.Hint;
import vn.com.cyvalin.android.quickdictionary.setting.Setting;
import vn.com.cyvalin.android.quickdictionary.source.Dictionary;
import vn.com.cyvalin.android.quickdictionary.source.SimpleWordSuggestion;
import vn.com.cyvalin.android.quickdictionary.source.Translator;
import vn.com.cyvalin.android.quickdictionary.source.WordSuggestion;
import vn.com.cyvalin.android.quickdictionary.view.ClearableAndCloseEditText;
import vn.com.cyvalin.android.view.RandomTextView;
import vn.com.cyvalin.android.view.TwoButtonInSideEditText;

/**
 * Keeps the QuickDict button (the handle) above other apps and shows the QuickDict Bar when it is
 * tapped. Intents with functionMode run a function by its functionName; intents with
 * configureMode apply the setting named settingName to the windows that are showing.
 */
public class DictService extends Service {
	/**
	 * Id passed to startForeground; stopForeground(true) removes the same notification.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Upper bound on recent words asked from LocalDictionary per filter pass; suggestions are
	 * added after them.
	 */
	private static final int MAX_RECENT_WORDS = 5;
	private SharedPreferences sharedPreferences;
	private WindowManager windowManager;
	/**
	 * Created with the service on the main thread, so hint rotation and the content area's double
	 * tap detection post to the main looper.
	 */
	private final Handler handler = new Handler();
	private View toggleButton;
	/**
	 * Non-null only while the bar and button are hidden behind it; onDestroy removes it only when
	 * set.
	 */
	private View hiddenToggleButton;
	private View quickDictView;
	/**
	 * True exactly while quickDictView is attached. showBar and hideBar check it so the view is
	 * never added twice or removed while detached.
	 */
	private boolean barShown = false;
	/**
	 * These params objects are the ones given to the window manager; WindowMover and applyHandle
	 * change them in place, and savePositions reads them.
	 */
	private WindowManager.LayoutParams toggleButtonParams;
	private WindowManager.LayoutParams barParams;
	private ClearableAndCloseEditText wordText;
	private View progressBar;
	private View contentArea;
	private View hintArea;
	private RandomTextView hintText;
	private TextView meaningArea;
	/**
	 * Replaced when the dictionary setting is configured; each LookupTask copies it when created.
	 */
	private Dictionary dictionary;
	/**
	 * Stays null if SimpleWordSuggestion cannot be built; the filter and onDestroy check for that.
	 */
	private WordSuggestion wordSuggestion;
	/**
	 * Set only on API 11 and above; onDestroy skips removing the listener when it is null.
	 */
	private ClipboardManager clipboardManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is driven only by start intents.
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		EasyTracker.getInstance().setContext(getApplicationContext());
		sharedPreferences = getSharedPreferences(SettingsActivity.MAIN_SETTING, MODE_PRIVATE);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		dictionary = Dictionary.getDictionary(QUICKDICT_DICTIONARY.getString(sharedPreferences),
				getApplicationContext());
		try {
			// A failure is logged and leaves wordSuggestion null, so the bar still works without
			// suggestions.
			wordSuggestion = new SimpleWordSuggestion(this);
		} catch (Exception e) {
			Log.e(DictService.class.getName(), "no word suggestion", e);
		}

		// Remembered positions are used only while remember position is on; one height keeps the
		// bar at the button's height.
		boolean remember = QUICKDICT_REMEMBER_POSITION.getBoolean(sharedPreferences);
		// The button is not focusable, so keys keep going to the app below. The bar is full width,
		// and FLAG_NOT_TOUCH_MODAL passes touches outside it to the windows behind while it can
		// still take focus for typing.
		toggleButtonParams = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		barParams = overlayParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		if (remember) {
			toggleButtonParams.x = QUICKDICT_TOGGLEBUTTON_X.getInt(sharedPreferences);
			toggleButtonParams.y = QUICKDICT_TOGGLEBUTTON_Y.getInt(sharedPreferences);
			// Example: with both settings on and a stored button y of 40, the bar also opens at y
			// 40; with one height off it uses its own stored y.
			barParams.y = QUICKDICT_REMEMBER_POSITION_UNANIMOUS.getBoolean(sharedPreferences)
					? toggleButtonParams.y : QUICKDICT_BAR_Y.getInt(sharedPreferences);
		} else {
			toggleButtonParams.x = (Integer) QUICKDICT_TOGGLEBUTTON_X.getDefaultValue();
			// Without remembering, the button's y comes from an internal setting rather than from
			// the default of QUICKDICT_TOGGLEBUTTON_Y.
			toggleButtonParams.y = INTERNAL_QUICKDICT_DEFAULT_HANDLER_POSITION_Y.getInt(sharedPreferences);
			barParams.y = (Integer) QUICKDICT_BAR_Y.getDefaultValue();
		}

		toggleButton = LayoutInflater.from(this).inflate(R.layout.togglebutton, null);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (barShown)
					hideBar();
				else
					showBar();
			}
		});
		// horizontal is true, so the button follows the finger on both axes; the bar's mover only
		// changes y.
		WindowMover toggleButtonMover = new WindowMover(toggleButton, toggleButtonParams, true);
		// The same object takes long clicks and touches: the long click arms it, and the following
		// touch events move the window.
		toggleButton.setOnLongClickListener(toggleButtonMover);
		toggleButton.setOnTouchListener(toggleButtonMover);
		// The button is added before applyHandle, because updateViewLayout needs a view that is
		// already attached.
		windowManager.addView(toggleButton, toggleButtonParams);
		applyHandle();

		// The bar is built here but attached only by showBar.
		createBar();
		applyNotificationBar();
		// GINGERBREAD_MR1 is API 10, so the clipboard listener is registered only from API 11 on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboardManager.addPrimaryClipChangedListener(clipboardListener);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart brings a null intent, which only keeps the windows.
		if (intent != null) {
			// Only the name hideQuickDictBar is acted on; any other functionName is ignored.
			if (intent.getBooleanExtra("functionMode", false)
					&& "hideQuickDictBar".equals(intent.getStringExtra("functionName")))
				hideBar();
			// An intent may carry both modes; the hide then runs before the configure.
			if (intent.getBooleanExtra("configureMode", false))
				configure(Setting.getSetting(intent.getStringExtra("settingName")));
		}
		// START_STICKY has the system restart the service after it is killed, which delivers the
		// null intent handled above.
		return START_STICKY;
	}

	/**
	 * TYPE_SYSTEM_ALERT puts the window above other apps. Top-left gravity makes x and y offsets
	 * from the screen's top-left corner, which matches the raw touch coordinates WindowMover uses.
	 */
	private WindowManager.LayoutParams overlayParams(int width, int flags) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(width,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, flags, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		return params;
	}

	/**
	 * Builds the bar from the right- or left-handed layout and wires its views.
	 */
	private void createBar() {
		// The handedness is read on each build, so configuring QUICKDICT_LEFTHANDED takes effect
		// by calling createBar again.
		quickDictView = LayoutInflater.from(this).inflate(
				QUICKDICT_LEFTHANDED.getBoolean(sharedPreferences) ? R.layout.quickdictionary_lefthanded
						: R.layout.quickdictionary, null);
		wordText = (ClearableAndCloseEditText) quickDictView.findViewById(R.id.wordText);
		progressBar = quickDictView.findViewById(R.id.progressBar);
		contentArea = quickDictView.findViewById(R.id.contentarea);
		hintArea = quickDictView.findViewById(R.id.hintarea);
		hintText = (RandomTextView) quickDictView.findViewById(R.id.hinttext);
		meaningArea = (TextView) quickDictView.findViewById(R.id.meaningarea);

		wordText.setCloseButtonClickListener(new TwoButtonInSideEditText.OnButtonClickListener() {
			@Override
			public void onClick(TwoButtonInSideEditText view) {
				hideBar();
			}
		});
		// Suggestions need the inner box to be an AutoCompleteTextView.
		AutoCompleteTextView editText = (AutoCompleteTextView) wordText.getEditText();
		editText.setAdapter(new SuggestionAdapter());
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action looks up; other actions return false so their
				// default handling still applies.
				if (actionId != EditorInfo.IME_ACTION_SEARCH)
					return false;
				lookup(false);
				return true;
			}
		});
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The menu key is consumed on both down and up, but settings open only on up, so
				// one press opens them once.
				if (keyCode != KeyEvent.KEYCODE_MENU)
					return false;
				if (event.getAction() == KeyEvent.ACTION_UP)
					openSettings();
				return true;
			}
		});
		editText.setOnClickListener(new DoubleTapListener() {
			@Override
			public void onDoubleClickAction(View v) {
				// The setting is read on each double tap, so configure needs no case for it.
				if (QUICKDICT_DOUBLECLICKTOHIDE.getBoolean(sharedPreferences))
					hideToHiddenButton();
			}
		});

		View searchButton = quickDictView.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lookup(false);
			}
		});
		// The bar is dragged by long pressing its search button, and only vertically.
		WindowMover barMover = new WindowMover(quickDictView, barParams, false);
		searchButton.setOnLongClickListener(barMover);
		searchButton.setOnTouchListener(barMover);
		quickDictView.findViewById(R.id.settingButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSettings();
			}
		});
		// A double tap hides the meaning until the next lookup shows it again; single taps do
		// nothing.
		contentArea.setOnClickListener(new OnDoubleClickListener() {
			@Override
			public void onDoubleClickAction(View v) {
				contentArea.setVisibility(View.GONE);
			}

			@Override
			public void onClickAction(View v) {
			}

			@Override
			public void setDoubleClickSpeedInMilisecond() {
				setDoubleClickSpeedInMilisecond(Constant.DOUBLE_CLICK_DURATION);
			}

			@Override
			public void setHandler() {
				setHandler(handler);
			}
		});
		// Both use the views looked up above, so they must follow the findViewById calls.
		applyContent();
		applyHints();
	}

	private void showBar() {
		if (!barShown) {
			windowManager.addView(quickDictView, barParams);
			barShown = true;
			// Focus goes to the box so typing lands there at once.
			wordText.getEditText().requestFocus();
		}
	}

	private void hideBar() {
		if (barShown) {
			windowManager.removeView(quickDictView);
			barShown = false;
		}
	}

	/**
	 * Hides the bar and the button, leaving the hidden button where the text box was; a double tap
	 * on it brings both back.
	 */
	private void hideToHiddenButton() {
		int[] location = new int[2];
		// The box's screen position is read before hideBar detaches the bar; the hidden button
		// then takes the box's x and the bar's y.
		wordText.getLocationOnScreen(location);
		WindowManager.LayoutParams params = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		params.x = location[0];
		params.y = barParams.y;
		hideBar();
		// The button stays attached but GONE, so two windows remain while hidden: the button and
		// the hidden button.
		toggleButton.setVisibility(View.GONE);
		hiddenToggleButton = LayoutInflater.from(this).inflate(R.layout.hiddentogglebutton, null);
		hiddenToggleButton.setOnClickListener(new DoubleTapListener() {
			@Override
			public void onDoubleClickAction(View v) {
				// The field is cleared after removal, so onDestroy does not remove this window a
				// second time.
				windowManager.removeView(hiddenToggleButton);
				hiddenToggleButton = null;
				toggleButton.setVisibility(View.VISIBLE);
				showBar();
			}
		});
		windowManager.addView(hiddenToggleButton, params);
	}

	private void openSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Looks up the text of the box off the main thread; translate sends it to the translator
	 * whatever its length.
	 */
	private void lookup(boolean translate) {
		// Text is trimmed, so an empty or whitespace-only box starts no task.
		String text = wordText.getText().toString().trim();
		if (text.length() > 0)
			new LookupTask(translate).execute(text);
	}

	private void configure(Setting setting) {
		switch (setting) {
		case QUICKDICT_DICTIONARY:
			dictionary = Dictionary.getDictionary(QUICKDICT_DICTIONARY.getString(sharedPreferences),
					getApplicationContext());
			break;
		case QUICKDICT_HANDLE_SIZE:
		case QUICKDICT_HANDLE_TRANSPARENCY:
			applyHandle();
			break;
		case QUICKDICT_CONTENT_TEXTSIZE:
		case QUICKDICT_CONTENTBACKGROUND_TRANSPARENCY:
		case QUICKDICT_CONTENTTEXT_TRANSPARENCY:
		case QUICKDICT_CONTENTVIEW_HEIGHT:
			applyContent();
			break;
		case QUICKDICT_LEFTHANDED: {
			// The bar's shown state is kept, the old view is detached, and its hint rotation is
			// stopped so the replaced view stops taking posts. Then a new bar is inflated and
			// attached again only if it was showing.
			boolean shown = barShown;
			hideBar();
			hintText.stopDisplayRandomText();
			createBar();
			if (shown)
				showBar();
			break;}
		case QUICKDICT_NOTIFICATIONBAR:
			applyNotificationBar();
			break;
		case QUICKDICT_HINTENABLE:
			applyHints();
			break;
		case QUICKDICT_REMEMBER_POSITION:
		case QUICKDICT_REMEMBER_POSITION_UNANIMOUS:
			// Turning either setting on stores the current positions at once; turning them off
			// clears nothing, since savePositions only writes while remember position is on.
			savePositions();
			break;
		default:
			// recent words and double tap to hide are read each time they are used
			break;
		}
	}

	private void applyHandle() {
		// The size setting is in steps of 20 dp. Example: setting 3 at density 2 gives 3 × 20 × 2
		// = 120 px for both width and height, so the handle stays square.
		int size = (int) (QUICKDICT_HANDLE_SIZE.getInt(sharedPreferences) * 20
				* getResources().getDisplayMetrics().density);
		toggleButtonParams.width = size;
		toggleButtonParams.height = size;
		// Transparency is a percentage; 25 gives alpha (100 - 25) / 100 = 0.75.
		toggleButtonParams.alpha = (100 - QUICKDICT_HANDLE_TRANSPARENCY.getInt(sharedPreferences)) / 100f;
		windowManager.updateViewLayout(toggleButton, toggleButtonParams);
	}

	private void applyContent() {
		meaningArea.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				QUICKDICT_CONTENT_TEXTSIZE.getInt(sharedPreferences));
		// mutate keeps the alpha change off other users of the same drawable state. Integer math:
		// transparency 25 gives 255 × 75 / 100 = 191, 100 gives 0 and 0 gives 255.
		contentArea.getBackground().mutate().setAlpha(
				255 * (100 - QUICKDICT_CONTENTBACKGROUND_TRANSPARENCY.getInt(sharedPreferences)) / 100);
		// The text is always black, with only its alpha taken from the setting; 0 transparency
		// yields opaque Color.BLACK.
		meaningArea.setTextColor(Color.argb(
				255 * (100 - QUICKDICT_CONTENTTEXT_TRANSPARENCY.getInt(sharedPreferences)) / 100, 0, 0, 0));
		// The height is a percentage of the screen height, multiplied before dividing. Example:
		// 1920 px at 20 gives 384 px.
		contentArea.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels
				* QUICKDICT_CONTENTVIEW_HEIGHT.getInt(sharedPreferences) / 100;
		// The layout params were changed in place, so a new layout pass is requested for the
		// height to apply.
		contentArea.requestLayout();
	}

	private void applyHints() {
		// Hint keeps the enabled flag; it is set first and then read back to choose the branch.
		Hint.setEnabled(QUICKDICT_HINTENABLE.getBoolean(sharedPreferences));
		if (Hint.isEnabled()) {
			hintArea.setVisibility(View.VISIBLE);
			hintText.startDisplayRandomText(handler, Hint.getHintTexts(), Hint.SPEED);
		} else {
			hintText.stopDisplayRandomText();
			hintArea.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	private void applyNotificationBar() {
		// Notification.Builder.build needs API 16. Below that, or with the setting off, the
		// service leaves the foreground and its notification is removed.
		if (QUICKDICT_NOTIFICATIONBAR.getBoolean(sharedPreferences)
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Tapping the ongoing notification opens the settings screen.
			PendingIntent settings = PendingIntent.getActivity(this, 0,
					new Intent(this, SettingsActivity.class), 0);
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher_red)
					.setContentTitle(getString(R.string.app_name))
					.setContentText("Tap to open the settings").setContentIntent(settings)
					.setOngoing(true).build();
			startForeground(NOTIFICATION_ID, notification);
		} else {
			stopForeground(true);
		}
	}

	private void savePositions() {
		// Positions are written only while remember position is on, so drags with it off leave the
		// stored values alone.
		if (QUICKDICT_REMEMBER_POSITION.getBoolean(sharedPreferences)) {
			QUICKDICT_TOGGLEBUTTON_X.setValue(sharedPreferences, toggleButtonParams.x);
			QUICKDICT_TOGGLEBUTTON_Y.setValue(sharedPreferences, toggleButtonParams.y);
			QUICKDICT_BAR_Y.setValue(sharedPreferences, barParams.y);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The clipboard listener is removed first, so later clip changes no longer reach the bar's
		// views.
		if (clipboardManager != null)
			clipboardManager.removePrimaryClipChangedListener(clipboardListener);
		hintText.stopDisplayRandomText();
		hideBar();
		// The button has been attached since onCreate and is removed unconditionally; the bar goes
		// only through the guarded hideBar.
		windowManager.removeView(toggleButton);
		if (hiddenToggleButton != null)
			windowManager.removeView(hiddenToggleButton);
		if (wordSuggestion != null)
			wordSuggestion.stop();
		stopForeground(true);
	}

	@SuppressLint("NewApi")
	private final ClipboardManager.OnPrimaryClipChangedListener clipboardListener = new ClipboardManager.OnPrimaryClipChangedListener() {
		@Override
		public void onPrimaryClipChanged() {
			// Only the first item of the clip is used, coerced to text.
			if (!QUICKDICT_CLIPBOARD.getBoolean(sharedPreferences) || !clipboardManager.hasPrimaryClip())
				return;
			wordText.getEditText().setText(
					clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(DictService.this));
			// Without immediate display the lookup still runs and writes into the bar's views
			// while the bar stays detached.
			if (QUICKDICT_CLIPBOARD_IMMEDIATEDISPLAY.getBoolean(sharedPreferences))
				showBar();
			// With auto translate on, even a single copied word goes to the translator.
			lookup(QUICKDICT_AUTOTRANSLATEWITHCLIPBOARD.getBoolean(sharedPreferences));
		}
	};

	/**
	 * Acts on a double tap alone, within the app's double click duration.
	 */
	private abstract static class DoubleTapListener extends OnSimpleDoubleClickListener {
		/**
		 * Single taps are ignored; only onDoubleClickAction acts.
		 */
		@Override
		public void onClickAction(View v) {
		}

		@Override
		public void setDoubleClickSpeedInMilisecond() {
			setDoubleClickSpeedInMilisecond(Constant.DOUBLE_CLICK_DURATION);
		}
	}

	/**
	 * A long tap starts moving the window; it follows the finger until the finger is lifted. With
	 * remember position and one height on, the other window takes the same height.
	 */
	private class WindowMover implements View.OnLongClickListener, View.OnTouchListener {
		private final View window;
		private final WindowManager.LayoutParams params;
		private final boolean horizontal;
		/**
		 * Set by a long click and cleared when the finger lifts; while false, touches pass through
		 * untouched so normal taps work.
		 */
		private boolean moving = false;

		WindowMover(View window, WindowManager.LayoutParams params, boolean horizontal) {
			this.window = window;
			this.params = params;
			this.horizontal = horizontal;
		}

		@Override
		public boolean onLongClick(View v) {
			moving = true;
			return true;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!moving)
				return false;
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (horizontal)
					params.x = (int) event.getRawX() - window.getWidth() / 2;
				params.y = (int) event.getRawY() - window.getHeight() / 2;
				windowManager.updateViewLayout(window, params);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				moving = false;
				// With one height on, both windows take the moved window's y. Example: the button
				// dropped at y 270 also moves an attached bar to y 270.
				if (QUICKDICT_REMEMBER_POSITION.getBoolean(sharedPreferences)
						&& QUICKDICT_REMEMBER_POSITION_UNANIMOUS.getBoolean(sharedPreferences)) {
					toggleButtonParams.y = params.y;
					barParams.y = params.y;
					windowManager.updateViewLayout(toggleButton, toggleButtonParams);
					if (barShown)
						windowManager.updateViewLayout(quickDictView, barParams);
				}
				// savePositions does its own remember position check.
				savePositions();
			}
			// the lifting goes on to the view, which then knows the tap was a long one
			return event.getAction() == MotionEvent.ACTION_MOVE;
		}
	}

	/**
	 * Offers recent words from LocalDictionary, then the word list's words, each when its setting
	 * is on.
	 */
	private class SuggestionAdapter extends ArrayAdapter<String> {
		private final Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				List<String> words = new ArrayList<String>();
				if (prefix != null) {
					// Recent words come first; suggestions follow, skipping any word already in
					// the list.
					if (QUICKDICT_RECENTWORDS.getBoolean(sharedPreferences))
						words.addAll(LocalDictionary.getRecentWords(prefix.toString(), MAX_RECENT_WORDS));
					if (wordSuggestion != null && QUICKDICT_SUGGESTWORDS.getBoolean(sharedPreferences))
						for (String word : wordSuggestion.getSuggestion(prefix.toString()))
							if (!words.contains(word))
								words.add(word);
				}
				FilterResults results = new FilterResults();
				results.values = words;
				results.count = words.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence prefix, FilterResults results) {
				// Notifications are held during clear and the adds, then sent once; publishResults
				// runs on the UI thread.
				setNotifyOnChange(false);
				clear();
				for (String word : (List<String>) results.values)
					add(word);
				notifyDataSetChanged();
			}
		};

		SuggestionAdapter() {
			super(DictService.this, android.R.layout.simple_dropdown_item_1line);
		}

		@Override
		public Filter getFilter() {
			// This filter replaces ArrayAdapter's default filtering of its own items.
			return filter;
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground off it; the progress
	 * bar is shown while the task runs.
	 */
	class LookupTask extends AsyncTask<String, Void, CharSequence> {
		private final boolean translate;
		/**
		 * The dictionary is copied when the task is built on the UI thread, so a configure that
		 * swaps it mid-lookup does not change this lookup.
		 */
		private final Dictionary dictionary = DictService.this.dictionary;

		LookupTask(boolean translate) {
			this.translate = translate;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected CharSequence doInBackground(String... texts) {
			String text = texts[0];
			try {
				// Hint.WhatIsASentence: more than two words go to the translator
				if (translate || text.split("\\s+").length > 2) {
					Translator translator = Translator.getTranslator(QUICKDICT_TRANSLATOR.getString(sharedPreferences));
					return Html.fromHtml(translator.getCopyRight() + "<br/>"
							+ translator.translate(sharedPreferences, text));
				}
				// A stored word is reused. Otherwise the meaning is fetched and saved so the next
				// lookup stays local; if getMeaning throws, nothing is saved.
				LocalDictionary word = LocalDictionary.getWord(text, dictionary.getID());
				if (word == null) {
					word = new LocalDictionary(DictService.this, dictionary.getID(), text,
							dictionary.getMeaning(text));
					word.save();
				}
				return dictionary.format(word.getMeaning());
			} catch (OfflineDictionaryNotInitiated e) {
				// An offline database that is not ready gets a retry message; any other exception
				// is logged and its message shown as the result.
				return "The offline database is being prepared. Please try again in a moment.";
			} catch (Exception e) {
				Log.w(DictService.class.getName(), "lookup failed", e);
				return "No result found: " + e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(CharSequence result) {
			// The progress bar is hidden and the content area shown for every result, error
			// messages included, which also brings back content hidden by a double tap.
			progressBar.setVisibility(View.GONE);
			meaningArea.setText(result);
			contentArea.setVisibility(View.VISIBLE);
			if (QUICKDICT_HIDEKEYBOARD.getBoolean(sharedPreferences))
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						wordText.getEditText().getWindowToken(), 0);
		}
	}
}
