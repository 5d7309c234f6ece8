/*
 * Stand-in for the analytics library's Tracker: analytics is not rebuilt here. Events and
 * exceptions are dropped; nothing is sent.
 */
package com.google.analytics.tracking.android;

public class Tracker {
	public void trackEvent(String category, String action, String label, Long value) {
	}

	public void trackException(String description, Throwable throwable, boolean fatal) {
	}
}
