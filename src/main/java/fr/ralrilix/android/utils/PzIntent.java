/*
 * Opens a URL in whatever app handles viewing it, through the given context.
 */
package fr.ralrilix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PzIntent {

	public static void showInBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
