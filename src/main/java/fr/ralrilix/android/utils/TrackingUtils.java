/*
 * Sends Google Analytics events and screen views through the shared EasyTracker and logs each one
 * with PzLog under the tag "GAV2". A private "tracking" SharedPreferences file holds two things: a
 * first-launch flag and the last app version seen. Together these let the first-launch and update
 * events fire once, not on every start. Page templates are filled with String.format, and the
 * first argument is always "android".
 */
package fr.ralrilix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import fr.ralrilix.android.PzLog;

public class TrackingUtils {

	/**
	 * The placeholder order is category, id, then value. For example, ACTION_SHOP with id "12" and
	 * value "Shoes" gives "android/shop/12-Shoes". The three-placeholder templates (ACTION_SHOP,
	 * ACTION_POST) need the four-argument trackPage, or String.format throws
	 * MissingFormatArgumentException.
	 */
	public static final String ACTION_TABBBAR_SELECTED = "%1$s/tab/%2$s";
	public static final String ACTION_CATEGORY = "%1$s/category/%2$s";
	public static final String ACTION_PRACTICAL = "%1$s/service/%2$s";
	public static final String ACTION_SHOP = "%1$s/shop/%2$s-%3$s";
	public static final String ACTION_POST = "%1$s/post/%2$s-%3$s";
	/**
	 * Used both as the event category and as the first path segment of every page name.
	 */
	private static final String CATEGORY = "android";
	/**
	 * ACTION_FIRST_LAUNCH and ACTION_APPLICATION_UPDATE double as the key names in the "tracking"
	 * preferences.
	 */
	private static final String ACTION_FIRST_LAUNCH = "first_launch";
	private static final String ACTION_APPLICATION_UPDATE = "application_update";
	private static final String ACTION_LAUNCH = "launch";
	private static final String PREFS = "tracking";

	/**
	 * Has no guard, so every call sends a fresh "launch" event.
	 */
	public static void trackLaunch(Context c) {
		EasyTracker.getInstance(c).send(MapBuilder.createEvent(CATEGORY, ACTION_LAUNCH, null, 0L).build());
		PzLog.e("GAV2", "Track launch");
	}

	public static void trackFirstLaunch(Context applicationContext) {
		SharedPreferences prefs = applicationContext.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
		// The default is true when the key is absent, so the first call sends the event and stores
		// false, and later calls send nothing.
		if (prefs.getBoolean(ACTION_FIRST_LAUNCH, true)) {
			EasyTracker.getInstance(applicationContext).send(
					MapBuilder.createEvent(CATEGORY, ACTION_FIRST_LAUNCH, null, 0L).build());
			PzLog.e("GAV2", "Track first launch");
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(ACTION_FIRST_LAUNCH, false);
			edit.commit();
		}
	}

	public static void trackVersionUpdate(Context applicationContext) {
		SharedPreferences prefs = applicationContext.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
		String currentVersion = PzAndroidSystem.getApplicationVersion(applicationContext);
		// Remember the installed version so that a later update can be detected
		if (!prefs.contains(ACTION_APPLICATION_UPDATE)) {
			// On the very first run the current version is stored before the comparison, so a
			// fresh install sends no update event.
			prefs.edit().putString(ACTION_APPLICATION_UPDATE, currentVersion).commit();
		}
		String value = prefs.getString(ACTION_APPLICATION_UPDATE, currentVersion);
		// Example: stored "1.0" and current "1.1" send an event labelled "1.1" and store "1.1", so
		// the next call with "1.1" sends nothing.
		if (!value.equals(currentVersion)) {
			EasyTracker.getInstance(applicationContext).send(
					MapBuilder.createEvent(CATEGORY, ACTION_APPLICATION_UPDATE, currentVersion, 0L).build());
			PzLog.e("GAV2", "Track version update to version " + currentVersion);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(ACTION_APPLICATION_UPDATE, currentVersion);
			edit.commit();
		}
	}

	public static void trackPage(Context c, String template, String id, String value) {
		Tracker easyTracker = EasyTracker.getInstance(c);
		// "&cd" is the screen-name field. Setting it on the shared tracker keeps it for later hits
		// until the next trackPage replaces it.
		easyTracker.set("&cd", String.format(template, CATEGORY, id, value));
		easyTracker.send(MapBuilder.createAppView().build());
		PzLog.e("GAV2", "Track page: " + String.format(template, CATEGORY, id, value));
	}

	/**
	 * This overload is for the two-placeholder templates. For example, ACTION_TABBBAR_SELECTED
	 * with value "home" gives "android/tab/home".
	 */
	public static void trackPage(Context c, String template, String value) {
		PzLog.e("GAV2", "Track page: " + String.format(template, CATEGORY, value));
		Tracker easyTracker = EasyTracker.getInstance(c);
		easyTracker.set("&cd", String.format(template, CATEGORY, value));
		easyTracker.send(MapBuilder.createAppView().build());
	}

}
