package fr.ralrilix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.Date;
import java.util.Locale;

/**
 * Android System tools
 * 
 */
public class PzAndroidSystem {

	private static final String ANDROID_SYSTEM_PREFERENCE = "android_system";
	private static final String GENERATED_UDID = "generated_udid";

	/**
	 * 
	 * @param context
	 * @return the Android ID, or "emulator" when none is available
	 */
	public static String getAndroidUdid(Context context) {
		String cguid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Emulator case
		if (cguid == null) {
			cguid = "emulator";
		}
		return cguid;
	}

	/**
	 * Builds the id once and stores it in private preferences. Later calls return the stored
	 * value, so it stays fixed until the app data is cleared. Example: "emulator" followed by
	 * 1400000000000 ms gives "emulator1400000000000".
	 */
	public static String getAndroidUdidGenerated(Context context) {
		SharedPreferences pref = context.getSharedPreferences(ANDROID_SYSTEM_PREFERENCE, Activity.MODE_PRIVATE);
		String gudid = pref.getString(GENERATED_UDID, null);
		if (gudid == null) {
			String cguid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Emulator case
			if (cguid == null) {
				cguid = "emulator";
			}
			gudid = cguid + (new Date()).getTime();
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(GENERATED_UDID, gudid);
			// commit() writes synchronously, so the id is persisted before it is returned.
			editor.commit();
		}
		return gudid;
	}

	/**
	 * Methode pour verifier si on dispose d'un SD card en theorie disponible
	 * sur le appareil
	 * 
	 * @return boolean
	 */
	public static boolean hasAvailableSDCard() {
		String sd_status = Environment.getExternalStorageState();

		// A card mounted read-only still counts as available here. hasWritableSDCard is the
		// stricter check.
		return Environment.MEDIA_MOUNTED.equals(sd_status) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(sd_status);
	}

	/**
	 * Methode pour verifier si on dispose d'un SD card accessible en ecriture
	 * sur le appareil
	 * 
	 * @return boolean
	 */
	public static boolean hasWritableSDCard() {
		String sd_status = Environment.getExternalStorageState();

		return Environment.MEDIA_MOUNTED.equals(sd_status);
	}

	/**
	 * Obtenir le locale
	 * 
	 * @return Locale
	 */
	public static Locale getLocale() {
		return Locale.getDefault();
	}

	/**
	 * Get Android API
	 * 
	 * @return int
	 */
	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Get Android OS Version
	 */
	public static String getAndroidVersionName() {
		int buildSdkVersion = Build.VERSION.SDK_INT;
		// Kept for any SDK level not listed below, including every level above Gingerbread.
		String namedVersion = "version 2.3+";

		switch (buildSdkVersion) {
		case Build.VERSION_CODES.BASE:
			namedVersion = "1.0 BASE";
			break;
		case Build.VERSION_CODES.BASE_1_1:
			namedVersion = "1.1 BASE";
			break;
		case Build.VERSION_CODES.CUPCAKE:
			namedVersion = "1.5 CUPCAKE";
			break;
		case Build.VERSION_CODES.DONUT:
			namedVersion = "1.6 DONUT";
			break;
		case Build.VERSION_CODES.ECLAIR:
			namedVersion = "2.0 ECLAIR";
			break;
		case Build.VERSION_CODES.ECLAIR_0_1:
			namedVersion = "2.0.1 ECLAIR";
			break;
		case Build.VERSION_CODES.ECLAIR_MR1:
			namedVersion = "2.1 ECLAIR";
			break;
		case Build.VERSION_CODES.FROYO:
			namedVersion = "2.2 FROYO";
			break;
		case Build.VERSION_CODES.GINGERBREAD:
			namedVersion = "2.3 GINGERBREAD";

		}
		return namedVersion;
	}

	/**
	 * Get application version, android dependency
	 * 
	 * @param context
	 */
	public static String getApplicationVersion(Context context) {
		// Stays null when the package lookup fails, which makes the method return "undefined".
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return pInfo == null ? "undefined" : pInfo.versionName;
	}

	/**
	 * Get ~ phone model
	 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * Get ~ phone manufacturer
	 */
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * Get android user user agent.
	 * Exemple : Android API level 8 ; AppName 1.0
	 */
	public static String getUserAgent(Context context) {
		String userAgent = "Android API level " + getAndroidVersion();
		Resources appR = context.getResources();
		// getIdentifier returns 0 when no "app_name" string exists, and getText(0) then throws
		// Resources.NotFoundException.
		String applicationName = (String) appR.getText(appR.getIdentifier("app_name", "string", context.getPackageName()));
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// If the package lookup failed, only the API level part is returned.
		if (info != null) {
			userAgent += " ; " + applicationName + " " + info.versionName;
		}
		return userAgent;
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device
	 * density.
	 * 
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need
	 *            to convert into pixels
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent Pixels equivalent to dp. depending on
	 *         device density
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// One dp is one pixel at 160 dpi. Example: 10 dp at 240 dpi gives 10 * 1.5 = 15 px. The
		// result is not rounded.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Returns the screen width.
	 * 
	 * @param activity
	 * @return int
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Returns the default display's width in pixels.
		return display.getWidth();
	}

	/**
	 * Returns the screen height.
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		return display.getHeight();
	}

}
