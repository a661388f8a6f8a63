/*
 * Stand-in for the Google Analytics v3 EasyTracker, which no registry serves: one tracker for the
 * app; activity starts and stops are accepted and nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

	private static EasyTracker instance;

	/**
	 * Context is ignored; the library reads analytics.xml from it.
	 */
	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
