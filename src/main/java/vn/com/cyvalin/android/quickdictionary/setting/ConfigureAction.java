/*
 * Enum declared with no constants, so it has no values.
 */
package vn.com.cyvalin.android.quickdictionary.setting;

public enum ConfigureAction {
	;
}
