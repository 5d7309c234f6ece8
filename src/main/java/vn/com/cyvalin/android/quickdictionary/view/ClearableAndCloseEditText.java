/*
 * Text field whose second button is a close control, shown only while the field is empty; the
 * first button replaces it once text is typed. The XML step forces the starting state (first gone,
 * second visible), and initViews puts the system close icon on the second button. A text watcher
 * swaps the two buttons as the length crosses zero.
 */
package vn.com.cyvalin.android.quickdictionary.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import vn.com.cyvalin.android.view.ClearableEditText;

public class ClearableAndCloseEditText extends ClearableEditText {

	public ClearableAndCloseEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClearableAndCloseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClearableAndCloseEditText(Context context) {
		super(context);
	}

	protected void initViews(AttributeSet attrs) {
		super.initViews(attrs);

		btn_2nd.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
	}

	@Override
	protected void setValuesFromXml(AttributeSet attrs) {
		super.setValuesFromXml(attrs);
		button1stVisibility = View.GONE;
		button2ndVisibility = View.VISIBLE;
	}

	protected void setClickListener() {
		super.setClickListener();
		// Set after the superclass wiring, so this listener replaces whatever it put on the second
		// button; a click passes this view, not the button, and does nothing until a listener is
		// set.
		btn_2nd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (on2ndButtonClickListener != null) {
					on2ndButtonClickListener
							.onClick(ClearableAndCloseEditText.this);
				}
			}
		});
	}

	public void showHideButtons() {
		edit_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing the first character shows the first button and hides close; deleting the
				// last one reverses it.
				if (s.length() > 0) {
					btn_1st.setVisibility(View.VISIBLE);
					btn_2nd.setVisibility(View.GONE);
				} else {
					btn_1st.setVisibility(View.GONE);
					btn_2nd.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public boolean setOn2ndButtonClickListener(
			OnButtonClickListener onButtonClickListener) {
		on2ndButtonClickListener = onButtonClickListener;
		return true;
	}

	public void setCloseButtonClickListener(OnButtonClickListener onClick) {
		setOn2ndButtonClickListener(onClick);

	}
}
