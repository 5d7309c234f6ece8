/*
 * Fixed set of user-facing hint texts, each shown as a long Toast or gathered in declaration order
 * by getHintTexts. One static flag, shared by every constant, records whether hints are on;
 * setEnabled, turnOn and turnOff change it and isEnabled reads it.
 */
package vn.com.cyvalin.android.quickdictionary.hint;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public enum Hint {
	HideHint("Turn off hints in Settings."),
	ShowSettings("Click MENU to open Preferences when QuickDict Bar is displayed."),
	HideMeaningArea("Double tap on Content Area to hide it."),
	MoveToggleButton("Long tap on QuickDict Button to move it."),
	MoveQuickDictBar(
			"Long tap on Search Button to move QuickDict Bar."),
	HideQuickDictBar(
			"Double tap on textbox to hide QuickDict Bar, and double tab "
			+ " on same place to show it again. See in Settings."),
	WhatIsASentence(
			"A sentence has more than two single words."),
	UseClipboard(
			"Copy a text, QuickDict will lookup it immediately.");
	
	public static final int SPEED = 20000;

	public static void setEnabled(boolean e) {
		enabled = e;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void turnOff() {
		enabled = false;
	}

	public static void turnOn() {
		enabled = true;
	}

	public static List<String> getHintTexts() {
		List<String> texts = new ArrayList<String>();
		// values() keeps declaration order, so the list starts with HideHint and ends with
		// UseClipboard.
		for (Hint h : Hint.values()) {
			texts.add(h.text);
		}
		return texts;
	}

	/**
	 * Static, so there is one flag for the whole enum rather than one per hint; it starts as true.
	 */
	private static boolean enabled = true;
	private String text;

	private Hint(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void showToastHint(Context context) {
		// LENGTH_LONG keeps the text visible for the platform's long Toast duration.
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

}
