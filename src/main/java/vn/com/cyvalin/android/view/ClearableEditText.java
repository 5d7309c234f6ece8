/*
 * Extends TwoButtonInSideEditText and, after the parent wires its buttons, gives the first button
 * a handler that empties the text and then tells on1stButtonClickListener, if one is set.
 */
package vn.com.cyvalin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Edit box whose first button clears the text before its listener, if any, is told.
 */
public class ClearableEditText extends TwoButtonInSideEditText {

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClearableEditText(Context context) {
		super(context);
	}

	@Override
	protected void setClickListener() {
		// The parent's listeners are set first, so this handler replaces whatever the parent put
		// on btn_1st, since a view keeps only one click listener.
		super.setClickListener();
		btn_1st.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edit_text.setText("");
				// The text is cleared whether or not a listener is set.
				if (on1stButtonClickListener != null) {
					on1stButtonClickListener.onClick(ClearableEditText.this);
				}
			}
		});
	}
}
