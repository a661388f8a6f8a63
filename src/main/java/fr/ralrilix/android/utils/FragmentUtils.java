/*
 * Turns each navigation request into an Intent with fixed extra keys, so callers need only a
 * Context to change screens. The extras after "extra_fragment" vary by target: an id, a mode, a
 * children flag, the three search values, or the title, URL, zone and zoom of a web page. Ints,
 * booleans and strings are passed through unchanged, so the receiver must read each key with the
 * matching type.
 */
package fr.ralrilix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.fragments.center.CenterNewsFragment;
import fr.ralrilix.android.ui.fragments.shopping.NewsDetailFragment;

/**
 * Every method sends the same local broadcast action. The receiver picks the screen from
 * "extra_fragment", one of MainActivity's FRAGMENT_ codes.
 * LocalBroadcastManager delivers only within this app's process.
 */
public class FragmentUtils {

	/**
	 * Sends only the fragment code, with no "extra_id", so it suits screens that need no record
	 * id.
	 */
	public static void show(Context context, int fragmentId) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		intent.putExtra("extra_fragment", fragmentId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Adds "extra_id"; the fragment that receives it decides whether that id means a shop, a news
	 * item or a category.
	 */
	public static void show(Context context, int fragmentId, int id) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		intent.putExtra("extra_fragment", fragmentId);
		intent.putExtra("extra_id", id);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * FRAGMENT_CENTER_NEWS with MODE_ALL_NEWS and no id. showNewsFromShop opens the same fragment
	 * with MODE_SHOP_NEWS plus a shop id.
	 */
	public static void showCenterNews(Context context) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		intent.putExtra("extra_fragment", MainActivity.FRAGMENT_CENTER_NEWS);
		intent.putExtra("extra_mode", CenterNewsFragment.MODE_ALL_NEWS);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * The id goes under "extra_id", the same key that showNews uses for a news id, so "extra_mode"
	 * is what tells the two apart.
	 */
	public static void showNewsFromShop(Context context, int shopId) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		intent.putExtra("extra_fragment", MainActivity.FRAGMENT_CENTER_NEWS);
		intent.putExtra("extra_mode", CenterNewsFragment.MODE_SHOP_NEWS);
		intent.putExtra("extra_id", shopId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void showNews(Context context, int newsId) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		// FRAGMENT_NEWS with MODE_NEWS carries a single news id, not a shop id.
		intent.putExtra("extra_fragment", MainActivity.FRAGMENT_NEWS);
		intent.putExtra("extra_id", newsId);
		intent.putExtra("extra_mode", NewsDetailFragment.MODE_NEWS);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * "extra_id" holds a category id here, and "extra_is_for_children" is stored as a boolean, so
	 * it must be read with a boolean getter.
	 */
	public static void showFilteredShop(Context context, int categoryId, boolean isForChildren) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		intent.putExtra("extra_fragment", MainActivity.FRAGMENT_CENTER_SHOPS_FILTERED);
		intent.putExtra("extra_id", categoryId);
		intent.putExtra("extra_is_for_children", isForChildren);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * The mode is passed through as given; unlike showCenterNews, no specific mode constant is
	 * chosen here.
	 */
	public static void showFilteredPromo(Context context, int categoryId, int mode) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		intent.putExtra("extra_fragment", MainActivity.FRAGMENT_SHOPPING_FILTERED);
		intent.putExtra("extra_id", categoryId);
		intent.putExtra("extra_mode", mode);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * The category goes under "extra_search_category" rather than "extra_id", and the post and
	 * shop modes travel as two separate ints.
	 */
	public static void showSearch(Context context, int modePromo, int modeShop, int categoryId) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		intent.putExtra("extra_fragment", MainActivity.FRAGMENT_SEARCH);
		intent.putExtra("extra_search_post_mode", modePromo);
		intent.putExtra("extra_search_shop_mode", modeShop);
		intent.putExtra("extra_search_category", categoryId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Title and URL are strings that may be null; zone is an int and zoom a boolean, each under
	 * its own "extra_web_" key.
	 */
	public static void showWebview(Context context, String title, String url, int zone, boolean zoom) {
		Intent intent = new Intent("fr.ralrilix.android.ACTION.show_fragment");
		intent.putExtra("extra_fragment", MainActivity.FRAGMENT_PRACTICAL_WEBVIEW);
		intent.putExtra("extra_web_title", title);
		intent.putExtra("extra_web_url", url);
		intent.putExtra("extra_web_zone", zone);
		intent.putExtra("extra_web_zoom", zoom);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
