/*
 * Stand-in for the Google Analytics v3 tracker, which no registry serves. Fields set on it are kept
 * for later hits, as the real tracker does; hits are dropped, nothing is sent.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final Map<String, String> fields = new HashMap<String, String>();

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> hit) {
	}
}
