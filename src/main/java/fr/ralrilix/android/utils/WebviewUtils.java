/*
 * Fetches a page with Ion as ISO-8859-1 text and rewrites it so forms use GET and mobile.php links
 * carry heading=no. The result is shown in the WebView under a fixed base URL, and the rewritten
 * URL is added to the fragment's history before the fetch starts.
 */
package fr.ralrilix.android.utils;

import android.text.TextUtils;
import android.webkit.WebView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import fr.ralrilix.android.ui.fragments.practical.PracticalWebviewFragment;

import java.nio.charset.Charset;

public class WebviewUtils {

	public static void loadHtmlWithNoHeading(final String url, final WebView webview,
			PracticalWebviewFragment practicalWebviewFragment) {
		String mobileUrl = url;
		// For example, ".../mobile.php?id=3" becomes ".../mobile.php?heading=no&id=3", and a bare
		// ".../mobile.php" becomes ".../mobile.php?heading=no&".
		if (url.contains("mall.example") && url.contains("mobile.php") && !url.contains("heading=no")) {
			if (url.contains("?")) {
				mobileUrl = url.replace("mobile.php?", "mobile.php?heading=no&");
			} else {
				mobileUrl = url.replace("mobile.php", "mobile.php?heading=no&");
			}
		}
		practicalWebviewFragment.addToHistory(mobileUrl);
		Ion.with(webview.getContext()).load(mobileUrl).asString(Charset.forName("ISO-8859-1"))
				.setCallback(new FutureCallback<String>() {

					@Override
					public void onCompleted(Exception e, String result) {
						// On an error, an empty body or a URL outside mall.example, the WebView is
						// left as it was.
						if (e == null && !TextUtils.isEmpty(result) && url.contains("mall.example")) {
							loadHtmlInWebview(addHeadingNo(changePostToGet(result)), webview);
						}
					}

				});
	}

	public static String changePostToGet(String html) {
		// The match is exact, so only lowercase, double-quoted method="post" is changed.
		String result = html.replace("method=\"post\"", "method=\"get\"");
		return result;
	}

	public static String addHeadingNo(String html) {
		String result = html.replace("mobile.php?", "mobile.php?heading=no&").replace("mobile.php\"",
				"mobile.php?heading=no\"");
		return result;
	}

	public static void loadHtmlInWebview(String html, WebView webview) {
		if (!TextUtils.isEmpty(html)) {
			// The base URL lets relative links and forms in the HTML resolve against that host.
			webview.loadDataWithBaseURL("http://www.mall.example", html, "text/html", "ISO-8859-1", null);
		}
	}
}
