/*
 * End-to-end tests of the centre tab against the server's fixed data: each starts the whole app,
 * opens the centre menu, then drives lists, buttons and the map through AppHost's taps and looper
 * waits. Private helpers build touch events by hand for taps and two-finger pinches, and read shop
 * names from any list whose items are Shop objects.
 */
package fr.ralrilix.android;

import static fr.ralrilix.android.AppHost.click;
import static fr.ralrilix.android.AppHost.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import fr.ralrilix.android.objects.Post;
import fr.ralrilix.android.objects.Shop;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.fragments.center.CenterMapFragment;
import fr.ralrilix.android.ui.fragments.center.CenterNewsFragment;
import fr.ralrilix.android.ui.fragments.center.CenterRestaurantsFragment;
import fr.ralrilix.android.ui.fragments.center.CenterServicesFragment;
import fr.ralrilix.android.ui.fragments.center.CenterShopsChildrenFragment;
import fr.ralrilix.android.ui.fragments.center.CenterShopsFilteredFragment;
import fr.ralrilix.android.ui.fragments.center.CenterShopsFragment;
import fr.ralrilix.android.ui.fragments.practical.PracticalFragment;
import fr.ralrilix.android.ui.fragments.practical.PracticalWebviewFragment;
import fr.ralrilix.android.ui.fragments.shopping.NewsDetailFragment;
import fr.ralrilix.android.ui.fragments.shopping.ShopDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The centre menu, the shops, restaurants, services and news, a shop's detail, the map.
 */
@RunWith(RobolectricTestRunner.class)
public class CentreTest extends ServerTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts on the centre menu, after the post-splash update has ended.
		main = AppHost.launch();
		click(main.findViewById(R.id.tab_center));
	}

	@Test
	public void menuRowsOpenTheirScreens() throws Exception {
		ListView menu = list();
		// Ten menu rows, matched index by index with the icon and screen arrays below.
		assertEquals(10, menu.getCount());
		int[] icons = {R.drawable.ic_shop, R.drawable.ic_shop_kid, R.drawable.ic_resto, R.drawable.ic_event, R.drawable.ic_about,
				R.drawable.ic_map, R.drawable.ic_cinema, R.drawable.ic_oscars, R.drawable.ic_practical, R.drawable.picto_practical_share};
		// null marks the rows that start an activity instead of showing a fragment: the cinema
		// page in a browser (row 6) and the share chooser (row 9).
		Class<?>[] screens = {CenterShopsFragment.class, CenterShopsChildrenFragment.class, CenterRestaurantsFragment.class,
				CenterNewsFragment.class, CenterServicesFragment.class, CenterMapFragment.class, null,
				PracticalWebviewFragment.class, PracticalFragment.class, null};
		for (int row = 0; row < 10; row++) {
			View view = menu.getAdapter().getView(row, null, menu);
			assertEquals(main.getResources().getStringArray(R.array.items_array)[row], ((TextView) view.findViewById(R.id.title)).getText());
			// getCreatedFromResId tells which drawable resource the row's icon was built from.
			assertEquals(icons[row], shadowOf(((ImageView) view.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId());
			clickRow(menu, row);
			if (screens[row] != null) {
				assertEquals(screens[row], main.getCurrentFragment().getClass());
				// After back, the list is looked up anew, so the loop goes on with the list that
				// is shown now.
				back();
				menu = list();
			}
		}
		// The share row's chooser comes once its mail is fetched, after the cinema's browser.
		AppHost.runUntil(() -> Intent.ACTION_CHOOSER.equals(shadowOf(main).peekNextStartedActivity().getAction()));
		shadowOf(main).getNextStartedActivity();
		Intent cinema = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, cinema.getAction());
		assertEquals("http://ws.mall.example/ws/fr/cinema", cinema.getDataString());
	}

	@Test
	public void sharingTheAppFetchesItsMailOffTheMainThread() throws Exception {
		List<Runnable> held = new ArrayList<Runnable>();
		// Queued AsyncTasks are held in the list instead of run, so the test decides when the mail
		// fetch starts.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		clickRow(list(), 9);
		// Nothing has started yet: the chooser needs the fetch, so the fetch did not run on the
		// main thread during the tap.
		assertNull(shadowOf(main).getNextStartedActivity());

		// The held task runs on its own thread while runUntil pumps the main looper to deliver its
		// result.
		new Thread(held.get(0)).start();
		AppHost.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent share = shadowOf(main).getNextStartedActivity();
		// The chooser wraps the mail intent under EXTRA_INTENT; subject and text come from the
		// fetched mail.
		Intent mail = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("L'application du Centre commercial du Parc", mail.getStringExtra(Intent.EXTRA_SUBJECT).trim());
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("1 place du Parc"));
	}

	@Test
	public void shopListsAndTheirCategoriesOpenTheShops() throws Exception {
		// Row 1 opens the children's shops.
		clickRow(list(), 1);
		assertEquals(names(R.id.promo_list), List.of("Jouets Malins", "Petits Lutins"));
		click(main.findViewById(R.id.bt_categories));
		ListView categories = (ListView) main.findViewById(R.id.category_list);
		assertEquals(2, categories.getCount()); // Mode, Jouets & loisirs: the children's shops' categories
		// The first category, Mode, holds only one children's shop.
		clickRow(categories, 0);
		assertTrue(main.getCurrentFragment() instanceof CenterShopsFilteredFragment);
		assertEquals("Mode", text(R.id.header_title));
		assertEquals(names(android.R.id.list), List.of("Petits Lutins"));
		// Two backs: out of the filtered list, then out of the children's shops.
		back();
		back();

		// From row 0, all shops, the same first category lists two shops, the children's one
		// included.
		clickRow(list(), 0);
		click(main.findViewById(R.id.bt_categories));
		clickRow((ListView) main.findViewById(R.id.category_list), 0);
		assertEquals(names(android.R.id.list), List.of("Atelier Mode", "Petits Lutins"));
		// The filtered list's first row opens that shop's detail.
		clickRow(list(), 0);
		assertTrue(main.getCurrentFragment() instanceof ShopDetailFragment);
		assertEquals("Atelier Mode", text(R.id.shopName));
	}

	@Test
	public void allShopsStayGeneralAfterADataRefresh() throws Exception {
		clickRow(list(), 0);
		// The refresh is delivered on the main looper; afterwards the all-shops counts, 8 shops
		// and 6 categories, must still be shown rather than a subset.
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(MainActivity.ACTION_REFRESH));
		shadowOf(main.getMainLooper()).idle();

		assertEquals(8, ((ListView) main.findViewById(R.id.promo_list)).getCount());
		assertEquals(6, ((ListView) main.findViewById(R.id.category_list)).getCount());
	}

	@Test
	public void restaurantsServicesAndNewsList() throws Exception {
		clickRow(list(), 2);
		// Row 2 lists the restaurants.
		assertEquals(names(android.R.id.list), List.of("Le Comptoir", "Pizzeria Roma"));
		back();

		clickRow(list(), 4);
		assertEquals(3, list().getCount()); // the cash machine is not listed
		back();

		clickRow(list(), 3);
		ListView news = list();
		// Events, the latest first, then the centre's own news.
		List<Integer> ids = new ArrayList<Integer>();
		// Positions 1 to count-2, because the first and last rows of the news list are not posts.
		for (int i = 1; i < news.getCount() - 1; i++) {
			ids.add(((Post) news.getItemAtPosition(i)).getId());
		}
		assertEquals(List.of(20, 21, 471, 456), ids);
		// The first event opens its detail, which has no shop button.
		clickRow(news, 1);
		assertTrue(main.getCurrentFragment() instanceof NewsDetailFragment);
		assertEquals(main.getString(R.string.the_news_title), text(R.id.header_title));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.bt_shop).getVisibility());
		back();
		// Row 2 holds post 21; tapping it opens a shop detail, not a news detail.
		clickRow(list(), 2); // the new shop's post
		assertTrue(main.getCurrentFragment() instanceof ShopDetailFragment);
		assertEquals("Sport Évasion", text(R.id.shopName));
	}

	@Test
	public void shopDetailCallsShowsItsNewsItsPlaceAndItsOscarPage() throws Exception {
		// Opens the detail of shop 1 directly.
		show(MainActivity.FRAGMENT_SHOP, 1);
		assertEquals("Prêt-à-porter femme et homme.", text(R.id.descrip));
		// The badge of 2 matches the two posts counted in the list opened below.
		assertEquals("2", text(R.id.badge));
		// The logo loads asynchronously, so the test waits for its drawable before going on.
		AppHost.runUntil(() -> ((ImageView) main.findViewById(R.id.logo)).getDrawable() != null);

		click(main.findViewById(R.id.bt_call));
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// ACTION_DIAL only fills the dialer with the number; nothing is called.
		assertEquals("tel:0160000101", call.getDataString());

		click(main.findViewById(R.id.promo));
		assertEquals(4, list().getCount()); // header, its 2 posts, footer
		back();

		// The place button opens the map on this shop; the panel shows once the map has loaded.
		click(main.findViewById(R.id.bt_plan));
		assertTrue(main.getCurrentFragment() instanceof CenterMapFragment);
		AppHost.runUntil(() -> main.findViewById(R.id.shop_info).getVisibility() == View.VISIBLE);
		assertEquals("Atelier Mode", text(R.id.shopName));
		back();

		// The oscar page is built as HTML and passed to loadDataWithBaseURL, so the check reads
		// that data: the shop's name as title and no heading block.
		click(main.findViewById(R.id.oscar));
		WebView web = (WebView) main.findViewById(R.id.webview);
		AppHost.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<h1>Atelier Mode</h1>"));
		assertTrue(!page.contains("class=\"heading\""));
	}

	@Test
	public void mapSwitchesLevelsAndShowsTheTappedShop() throws Exception {
		clickRow(list(), 5);
		// The map view is the first child of the fragment's layout.
		View map = ((ViewGroup) main.findViewById(R.id.main_layout)).getChildAt(0);
		View panel = main.findViewById(R.id.shop_info);
		// The map, 640 x 400 dp, fills the 320 px width: half scale, centred in the 411 px height.
		tap(map, 75, 105 + 75); // map point (150, 150): Atelier Mode is the nearest on level 1
		AppHost.runUntil(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("Atelier Mode", text(R.id.shopName));
		assertEquals("2", text(R.id.badge));

		// Level 2 changes which shop the same tap finds.
		click(main.findViewById(R.id.bt_lvl2));
		tap(map, 75, 105 + 75); // the same point on level 2: Maison Claire
		// Waits for the name as well as the panel, since the panel was already visible from level
		// 1.
		AppHost.runUntil(() -> "Maison Claire".equals(text(R.id.shopName)) && panel.getVisibility() == View.VISIBLE);

		// The panel's margins before the drag, to measure how far it follows the map.
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) panel.getLayoutParams();
		int left = place.leftMargin, top = place.topMargin;
		long t = SystemClock.uptimeMillis();
		// A drag from (100, 100): two moves of (30, 20), each past the touch slop, so both are
		// applied in full and the panel shifts by (60, 40).
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 130, 120, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 160, 140, 0));
		// The up follows a drag, so it is not taken as a tap on the map.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 160, 140, 0));
		shadowOf(main.getMainLooper()).idle();
		assertEquals(left + 60, ((FrameLayout.LayoutParams) panel.getLayoutParams()).leftMargin);
		assertEquals(top + 40, ((FrameLayout.LayoutParams) panel.getLayoutParams()).topMargin);

		map.draw(new Canvas(Bitmap.createBitmap(320, 411, Bitmap.Config.ARGB_8888)));
		// Spreading the fingers from 40 to 120 px on either side of x 100 scales the map; the
		// panel stays open but leaves its dragged place.
		pinch(map, 100, 40);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(((FrameLayout.LayoutParams) panel.getLayoutParams()).leftMargin != left + 60);

		// The panel's disclosure button opens the detail of the shop it shows.
		click(main.findViewById(R.id.disclo));
		assertTrue(main.getCurrentFragment() instanceof ShopDetailFragment);
		assertEquals("Maison Claire", text(R.id.shopName));
	}

	private static void tap(View map, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down then up at the same point 50 ms apart, with no move between, which the gesture
		// detector takes as a click.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Two fingers on either side of (center, 200), from span apart to three times as far */
	private void pinch(View map, float center, float span) {
		long t = SystemClock.uptimeMillis();
		// The first finger goes down alone on the left, then the second joins on the right as
		// pointer index 1.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, center - span, 200, 0));
		map.dispatchTouchEvent(twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), center, span));
		for (int step = 1; step <= 10; step++) {
			// Ten moves grow the half-span by a fifth of its start each time: 40 becomes 48, 56
			// and so on, up to 120 at step 10.
			map.dispatchTouchEvent(twoFingers(t, t + 10 + step * 20, MotionEvent.ACTION_MOVE, center, span * (1 + step / 5f)));
		}
		// Only the second finger lifts; the first stays down.
		map.dispatchTouchEvent(twoFingers(t, t + 250, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), center, span * 3));
		shadowOf(main.getMainLooper()).idle();
		// A pinch must leave the shop panel open.
		assertEquals(View.VISIBLE, main.findViewById(R.id.shop_info).getVisibility());
	}

	private static MotionEvent twoFingers(long down, long time, int action, float center, float span) {
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i].x = i == 0 ? center - span : center + span;
			coords[i].y = 200;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Two pointers, no meta or button state, precision 1 on both axes, and device, edge flags,
		// source and flags all 0.
		return MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private ListView list() {
		// Most centre screens show their rows in the list with the platform's list id.
		return (ListView) main.findViewById(android.R.id.list);
	}

	/** The shop names of a list of shops */
	private List<String> names(int listId) {
		ListView list = (ListView) main.findViewById(listId);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Headers, footers and any other rows that are not shops are skipped.
			if (list.getItemAtPosition(i) instanceof Shop) {
				names.add(((Shop) list.getItemAtPosition(i)).getName());
			}
		}
		return names;
	}
}
