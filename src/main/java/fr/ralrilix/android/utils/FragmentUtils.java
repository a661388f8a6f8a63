package fr.ralrilix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Every method sends the same local broadcast action. The receiver picks the screen from
 * "extra_fragment", so the numbers used here (8, 15, 19, 20, 23, 25) must match what it expects.
 * LocalBroadcastManager delivers only within this app's process.
 */
public class FragmentUtils {

	public static void show(Context context, int fragmentId) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		intent.putExtra("extra_fragment", fragmentId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void show(Context context, int fragmentId, int id) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		intent.putExtra("extra_fragment", fragmentId);
		intent.putExtra("extra_id", id);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Fragment 15 with mode 0 and no id. showNewsFromShop opens the same fragment with mode 1 plus
	 * a shop id.
	 */
	public static void showCenterNews(Context context) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		intent.putExtra("extra_fragment", 15);
		intent.putExtra("extra_mode", 0);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void showNewsFromShop(Context context, int shopId) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		intent.putExtra("extra_fragment", 15);
		intent.putExtra("extra_mode", 1);
		intent.putExtra("extra_id", shopId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void showNews(Context context, int newsId) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		// Fragment 8 with mode 1 carries a single news id, not a shop id.
		intent.putExtra("extra_fragment", 8);
		intent.putExtra("extra_id", newsId);
		intent.putExtra("extra_mode", 1);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void showFilteredShop(Context context, int categoryId, boolean fullPackage) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		intent.putExtra("extra_fragment", 19);
		intent.putExtra("extra_id", categoryId);
		// fullPackage is sent under the key "extra_is_for_children", and the receiver reads it by
		// that key.
		intent.putExtra("extra_is_for_children", fullPackage);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void showFilteredPromo(Context context, int categoryId, int section) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		intent.putExtra("extra_fragment", 20);
		intent.putExtra("extra_id", categoryId);
		// The section constant travels in "extra_mode".
		intent.putExtra("extra_mode", section);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void showSearch(Context context, int postType, int allOrCategory, int categoryId) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		intent.putExtra("extra_fragment", 23);
		intent.putExtra("extra_search_post_mode", postType);
		intent.putExtra("extra_search_shop_mode", allOrCategory);
		intent.putExtra("extra_search_category", categoryId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void showWebview(Context context, String title, String url, int zone, boolean fromNews) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		intent.putExtra("extra_fragment", 25);
		intent.putExtra("extra_web_title", title);
		intent.putExtra("extra_web_url", url);
		intent.putExtra("extra_web_zone", zone);
		// fromNews is sent under the key "extra_web_zoom".
		intent.putExtra("extra_web_zoom", fromNews);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
