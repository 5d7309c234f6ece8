package vn.com.cyvalin.android.quickdictionary;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
