/*
 * Compound view holding one text field with up to two buttons beside it, configured from
 * attributes in Constant.NAMESPACE. Each constructor runs initViews, which reads the attributes
 * and inflates the layout. It keeps either the plain or the autocomplete field as edit_text and
 * hides the other, then applies the button visibility and calls the showHideButtons and
 * setClickListener hooks. Because these hooks run inside the superclass constructor, a subclass's
 * overrides run before that subclass's field initializers. Button clicks go to the listeners
 * stored by the setters.
 */
package vn.com.cyvalin.android.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import vn.com.cyvalin.android.Constant;
import vn.com.cyvalin.android.quickdictionary.R;

// custom view
public class TwoButtonInSideEditText extends RelativeLayout {
	/**
	 * Whichever of the two inflated fields is visible; getText and getEditText read from it.
	 */
	protected EditText edit_text;
	protected Button btn_1st;
	protected Button btn_2nd;
	protected boolean autoComplete;
	protected OnButtonClickListener on1stButtonClickListener;
	protected OnButtonClickListener on2ndButtonClickListener;
	protected int button1stVisibility;
	protected int button2ndVisibility;
	/**
	 * Only the value 2 changes the layout; it is read as 1 when attributes exist but omit it, and
	 * stays 0 without attributes.
	 */
	protected int numberOfDisplayedButton;

	public TwoButtonInSideEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(attrs);
	}

	public TwoButtonInSideEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(attrs);
	}

	public TwoButtonInSideEditText(Context context) {
		// Without attributes both buttons show and the plain field is used.
		super(context);
		initViews(null);
	}

	protected void initViews(AttributeSet attrs) {
		// Attributes are read first because the autocomplete choice and button visibility below
		// depend on them.
		setValuesFromXml(attrs);
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.twobtn_inside_edit_text, this, true);
		EditText edit_text1 = (EditText) findViewById(R.id.edit_text);
		AutoCompleteTextView autocomplete_clearable_edit = (AutoCompleteTextView) findViewById(R.id.autocomplete_edit_text);
		if (autoComplete == true) {
			edit_text1.setVisibility(View.GONE);
			autocomplete_clearable_edit.setVisibility(View.VISIBLE);
			edit_text = autocomplete_clearable_edit;
		} else {
			edit_text1.setVisibility(View.VISIBLE);
			autocomplete_clearable_edit.setVisibility(View.GONE);
			edit_text = edit_text1;
		}
		btn_1st = (Button) this.findViewById(R.id.btn_1st);
		btn_1st.setVisibility(button1stVisibility);
		btn_2nd = (Button) this.findViewById(R.id.btn_2nd);
		btn_2nd.setVisibility(button2ndVisibility);
		if(numberOfDisplayedButton==2){
			// Doubles only the right padding, for example 12 to 24, leaving left, top and bottom
			// unchanged.
			edit_text.setPadding(edit_text.getPaddingLeft(), edit_text.getPaddingTop(),edit_text.getPaddingRight()*2, edit_text.getPaddingBottom());
		}
		showHideButtons();
		setClickListener();
	}

	protected void setValuesFromXml(AttributeSet attrs) {
		if (attrs != null) {
			autoComplete = attrs.getAttributeBooleanValue(
					Constant.NAMESPACE, "autocomplete", false);
			numberOfDisplayedButton = attrs.getAttributeIntValue(Constant.NAMESPACE, "numberOfDisplayedButton", 1);
			String s = attrs.getAttributeValue(
					Constant.NAMESPACE, "button1stVisibility");
			// A missing or unrecognised value gives GONE; matching ignores case, so "visible"
			// works too.
			if (s == null) {
				button1stVisibility = View.GONE;
			} else if (s.equalsIgnoreCase("VISIBLE")) {
				button1stVisibility = View.VISIBLE;
			} else if (s.equalsIgnoreCase("INVISIBLE")) {
				button1stVisibility = View.INVISIBLE;
			} else {// default = gone
				button1stVisibility = View.GONE;
			}
			s = attrs.getAttributeValue(
					Constant.NAMESPACE, "button2ndVisibility");
			if (s == null) {
				button2ndVisibility = View.GONE;
			} else if (s.equalsIgnoreCase("VISIBLE")) {
				button2ndVisibility = View.VISIBLE;
			} else if (s.equalsIgnoreCase("INVISIBLE")) {
				button2ndVisibility = View.INVISIBLE;
			} else {// default = gone
				button2ndVisibility = View.GONE;
			}
		}
	}

	public boolean setOn1stButtonClickListener(
			OnButtonClickListener onButtonClickListener) {
		on1stButtonClickListener = onButtonClickListener;
		return true;
	}

	public boolean setOn2ndButtonClickListener(
			OnButtonClickListener onButtonClickListener) {
		on2ndButtonClickListener = onButtonClickListener;
		return true;
	}

	protected void setClickListener() {
		// Listeners are looked up at click time, so a setter called after construction still takes
		// effect; with none set, a click is ignored.
		btn_1st.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (on1stButtonClickListener != null) {
					on1stButtonClickListener.onClick(TwoButtonInSideEditText.this);
				}
			}
		});
		btn_2nd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (on2ndButtonClickListener != null) {
					on2ndButtonClickListener.onClick(TwoButtonInSideEditText.this);
				}
			}
		});
	}

	/**
	 * Empty hook called from initViews just before setClickListener.
	 */
	protected void showHideButtons() {
	};

	public Editable getText() {
		return edit_text.getText();
	}
	
	public EditText getEditText(){
		return edit_text;
	}
	
	protected Button get1stButton(){
		return btn_1st;
	}
	
	protected Button get2ndButton(){
		return btn_2nd;
	}

	/**
	 * Receives the whole compound view, not the clicked button.
	 */
	public interface OnButtonClickListener {
		public void onClick(TwoButtonInSideEditText view);
	}


}
