/*
 * Walks the practical pages reached from the centre tab, the shopping list, the centre's web pages
 * and the progress tab. Most checks go through the shadow of the single web view. page() reads the
 * last HTML loaded as data, and the client's shouldOverrideUrlLoading is called directly to follow
 * a link. back() or the back key returns to the previous page or screen. Positions in the centre
 * list pick the screens: row 7 opens the Oscars page and row 8 the practical services.
 */
package fr.ralrilix.android;

import static fr.ralrilix.android.AppHost.click;
import static fr.ralrilix.android.AppHost.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.ralrilix.android.ui.fragments.practical.PracticalShoppingListFragment;
import fr.ralrilix.android.ui.fragments.practical.PracticalWebviewFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The practical pages, the shopping list, the centre's web pages, the progress tab.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticalTest extends ServerTest {

	@Before
	public void setUp() throws Exception {
		main = AppHost.launch();
	}

	@Test
	public void practicalServicesOpenTheirPages() throws Exception {
		openPractical();
		ListView services = list();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < services.getCount(); i++) {
			// getView builds each row afresh without a recycled view, so titles can be read even
			// for rows the list never laid out.
			titles.add(((TextView) services.getAdapter().getView(i, null, services).findViewById(R.id.title)).getText().toString());
		}
		assertEquals(List.of("Horaires", "Accès", "Parking", "Liste de courses", "À propos"), titles);
		ImageView about = (ImageView) services.getAdapter().getView(4, null, services).findViewById(R.id.logo);
		// The last row, row 4, must use the info pictogram.
		assertEquals(R.drawable.picto_practical_info, shadowOf(about.getDrawable()).getCreatedFromResId());

		clickRow(services, 0);
		assertEquals("Horaires", text(R.id.header_title));
		// The hours page opens without zoom controls, while the page in row 2 opens with them.
		assertFalse(zoom());
		AppHost.runUntil(() -> page() != null && page().contains("de 10h à 20h"));
		back();

		clickRow(list(), 2);
		assertTrue(zoom());
		back();

		clickRow(list(), 4);
		// This page is loaded by URL, not as data, so it is checked through the last loaded URL.
		assertEquals("http://mall2.shopping.example/ws/fr/about?iphone", shadowOf(web()).getLastLoadedUrl());
		// An internal link from this page, then back to it.
		assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "http://www.mall.example/mobile.php?op=mobi_oscar_boutique"));
		AppHost.runUntil(() -> page() != null && page().contains("Les Oscars des boutiques"));
		// The back key inside the web fragment returns to the previous page instead of leaving the
		// fragment.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("http://mall2.shopping.example/ws/fr/about?iphone", shadowOf(web()).getLastLoadedUrl());
		assertTrue(main.getCurrentFragment() instanceof PracticalWebviewFragment);
		back();

		// Row 3 opens the native shopping list screen, not a web page.
		clickRow(list(), 3);
		assertTrue(main.getCurrentFragment() instanceof PracticalShoppingListFragment);
	}

	@Test
	public void shoppingListIsSavedAndShownAgain() throws Exception {
		openPractical();
		clickRow(list(), 3);
		((EditText) main.findViewById(R.id.shoplist_content)).setText("pain\nlait");
		// Submitting shows the updating alert, writes shopping_list.txt and sets the static list,
		// all before the test reads them.
		click(main.findViewById(R.id.bt_submit));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.updating_shopping_list), shadowOf(dialog).getMessage().toString());
		assertEquals("pain\nlait", new String(Files.readAllBytes(new File(main.getFilesDir(), "shopping_list.txt").toPath()), "UTF-8"));
		assertEquals("pain\nlait", SplashScreen.shoppingList);

		back();
		// Reopening the screen reads the saved list back into the field.
		clickRow(list(), 3);
		assertEquals("pain\nlait", text(R.id.shoplist_content));
	}

	@Test
	public void webPagesFollowTheirLinks() throws Exception {
		click(main.findViewById(R.id.tab_center));
		clickRow(list(), 7);
		assertEquals(main.getString(R.string.center_oscar), text(R.id.header_title));
		AppHost.runUntil(() -> page() != null);
		String oscars = page();
		// The page is shown without its heading block, and so is the linked page checked below.
		assertFalse(oscars.contains("class=\"heading\""));
		WebViewClient client = shadowOf(web()).getWebViewClient();

		// An internal link stays in the view, and back returns to the page before.
		Matcher link = Pattern.compile("href=\"(mobile\\.php[^\"]*)\"").matcher(oscars);
		// The first mobile.php link is taken from the page. Its HTML-escaped ampersands are turned
		// back into plain ones before it is followed as an internal link.
		assertTrue(link.find());
		assertTrue(client.shouldOverrideUrlLoading(web(), "http://www.mall.example/" + link.group(1).replace("&amp;", "&")));
		AppHost.runUntil(() -> page().contains("<h1>Atelier Mode</h1>"));
		assertFalse(page().contains("class=\"heading\""));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.runUntil(() -> page().contains("Les Oscars des boutiques"));
		assertTrue(main.getCurrentFragment() instanceof PracticalWebviewFragment);

		// A tel: link starts a dial intent, and an external http link starts a view intent. Each
		// is captured from the activity's shadow.
		client.shouldOverrideUrlLoading(web(), "tel:0160000101");
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0160000101", dial.getDataString());
		client.shouldOverrideUrlLoading(web(), "http://www.atelier-mode.example");
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.atelier-mode.example", browser.getDataString());

		// A connection error hides the web view and shows the placeholder in its place.
		client.onReceivedError(web(), WebViewClient.ERROR_CONNECT, "refused", "http://www.mall.example/");
		assertEquals(View.GONE, web().getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.placeholder).getVisibility());
	}

	@Test
	public void progressRowsOpenTheWorksAndExpositionsPages() throws Exception {
		click(main.findViewById(R.id.tab_progress));
		// Rows 0 and 1 of the progress list match the first two titles of the array, and each page
		// heading repeats its title.
		String[] titles = main.getResources().getStringArray(R.array.items_array_progress);
		for (int row = 0; row < 2; row++) {
			clickRow(list(), row);
			assertEquals(titles[row], text(R.id.header_title));
			AppHost.runUntil(() -> page() != null);
			assertTrue(page().contains("<h1>" + titles[row] + "</h1>"));
			// The page's form is sent with GET in the view.
			assertTrue(page().contains("<form method=\"get\""));
			back();
		}
	}

	private void openPractical() {
		click(main.findViewById(R.id.tab_center));
		clickRow(list(), 8);
	}

	/** Whether the page opened with the zoom controls */
	private boolean zoom() {
		// Reads the zoom flag from the current fragment's arguments, so it only makes sense while
		// a web view fragment is on screen.
		return main.getCurrentFragment().getArguments().getBoolean(PracticalWebviewFragment.EXTRA_WEBVIEW_MODE_ZOOM);
	}

	private WebView web() {
		return (WebView) main.findViewById(R.id.webview);
	}

	/** The HTML last loaded in the web view */
	private String page() {
		// Returns null until HTML has been loaded as data, which lets callers poll on it.
		return shadowOf(web()).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web()).getLastLoadDataWithBaseURL().data;
	}

	private ListView list() {
		return (ListView) main.findViewById(android.R.id.list);
	}
}
