/*
 * Shared constants: a namespace URI string and a double-click duration of 350.
 */
package vn.com.cyvalin.android;

public interface Constant {
	String NAMESPACE = "http://cyvalin.com.vn/android";
	long DOUBLE_CLICK_DURATION = 350;
}
