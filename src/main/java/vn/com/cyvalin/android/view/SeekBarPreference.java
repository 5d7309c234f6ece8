/*
 * Stores an int chosen on a seek bar. The bar holds an offset from min: its range is 0 to max -
 * min, and progress p means value p + min. The value is loaded from storage or the default in
 * onSetInitialValue, shown in onBindView, and persisted as the user drags.
 */
package vn.com.cyvalin.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import vn.com.cyvalin.android.Constant;
import vn.com.cyvalin.android.quickdictionary.R;

/**
 * Preference that stores an int picked on a seek bar, from the min attribute of the app's
 * namespace to android:max.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
	private int min;
	private int max;
	private int value;
	private TextView valueText;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// min comes from the app's own namespace with default 0, and max from android:max with
		// default 100.
		min = attrs.getAttributeIntValue(Constant.NAMESPACE, "min", 0);
		max = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "max", 100);
		setLayoutResource(R.layout.seek_bar_preference);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Falls back to min when the default attribute is absent.
		return a.getInt(index, min);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			// Restoring uses the stored int, or min if nothing is stored; otherwise the default is
			// taken and persisted at once.
			value = getPersistedInt(min);
		} else {
			value = (Integer) defaultValue;
			persistInt(value);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBarPrefBar);
		// Example: min 10, max 50 and value 25 give a bar range of 0 to 40 with progress 15.
		seekBar.setMax(max - min);
		seekBar.setProgress(value - min);
		seekBar.setOnSeekBarChangeListener(this);
		valueText = (TextView) view.findViewById(R.id.seekBarPrefValue);
		valueText.setText(String.valueOf(value));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags are handled, and a change listener returning false keeps the stored
		// value unchanged.
		if (fromUser && callChangeListener(progress + min)) {
			value = progress + min;
			persistInt(value);
			// valueText is set in onBindView, which runs before the user can drag.
			valueText.setText(String.valueOf(value));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
