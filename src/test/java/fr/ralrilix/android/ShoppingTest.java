/*
 * Exercises the shopping side of the launched app: the tab bar and badges, promotions by category,
 * and the post detail with favourites, sharing, view statistics and VIP codes. It also covers
 * favourites across launches, a recreated activity and the search screen. Each test starts from
 * AppHost.launch on a reset app and navigates by tapping views or through show with a fragment
 * constant and a post id. Background work is either polled with runUntil or held by overriding the
 * AsyncTask executor. Holding it lets the test check what the main thread did before the task
 * runs.
 */
package fr.ralrilix.android;

import static fr.ralrilix.android.AppHost.click;
import static fr.ralrilix.android.AppHost.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import fr.ralrilix.android.objects.Post;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.adapters.ListSeparerBaseAdapter;
import fr.ralrilix.android.ui.adapters.SearchBaseAdapter;
import fr.ralrilix.android.ui.fragments.base.SearchFragment;
import fr.ralrilix.android.ui.fragments.center.CenterFragment;
import fr.ralrilix.android.ui.fragments.club.ClubFragment;
import fr.ralrilix.android.ui.fragments.club.ClubMembersFragment;
import fr.ralrilix.android.ui.fragments.club.ClubRegistrationFragment;
import fr.ralrilix.android.ui.fragments.favorites.FavoriteFragment;
import fr.ralrilix.android.ui.fragments.progress.ProgressFragment;
import fr.ralrilix.android.ui.fragments.shopping.NewsDetailFragment;
import fr.ralrilix.android.ui.fragments.shopping.NewsDetailPromoFragment;
import fr.ralrilix.android.ui.fragments.shopping.ShopDetailFragment;
import fr.ralrilix.android.ui.fragments.shopping.ShoppingFilteredPromosFragment;
import fr.ralrilix.android.ui.fragments.shopping.ShoppingFragment;
import fr.ralrilix.android.ui.views.ItemSearchPost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar, the promotions, the post detail, the favourites and the search.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest extends ServerTest {

	@Before
	public void setUp() throws Exception {
		main = AppHost.launch();
	}

	@Test
	public void tabsShowTheirRootScreenAndTheBadgesCount() throws Exception {
		// Each pair is a tab button id and the root fragment class that tab must show.
		Object[][] tabs = {{R.id.tab_favorites, FavoriteFragment.class}, {R.id.tab_center, CenterFragment.class},
				{R.id.tab_progress, ProgressFragment.class}, {R.id.tab_club, ClubFragment.class}, {R.id.tab_shopping, ShoppingFragment.class}};
		for (Object[] tab : tabs) {
			click(main.findViewById((Integer) tab[0]));
			assertEquals(tab[1], main.getCurrentFragment().getClass());
			for (Object[] other : tabs) {
				// other == tab compares array identity, so in each round exactly the tapped tab
				// must be selected.
				assertEquals(other == tab, main.findViewById((Integer) other[0]).isSelected());
			}
		}
		// Five promotions (the contest is left out) and four news and events.
		assertEquals("5", text(R.id.tab_shopping_badge));
		assertEquals("4", text(R.id.tab_center_badge));
	}

	@Test
	public void promotionsListByCategoryAndOpenTheirDetail() throws Exception {
		ListView promos = (ListView) main.findViewById(R.id.promo_list);
		ListSeparerBaseAdapter sections = (ListSeparerBaseAdapter) promos.getAdapter();
		// Row 0 is a disabled category heading, row 1 the first promotion (post 10), and row 3
		// another heading.
		assertEquals("Mode", sections.getItem(0));
		assertFalse(sections.isEnabled(0));
		assertEquals(10, ((Post) sections.getItem(1)).getId());
		assertFalse(sections.isEnabled(3));

		click(main.findViewById(R.id.bt_categories));
		ListView categories = (ListView) main.findViewById(R.id.category_list);
		assertTrue(main.findViewById(R.id.bt_categories).isSelected());
		// Four categories are listed, and row 1 filters the promotions down to a single one.
		assertEquals(4, categories.getCount());
		clickRow(categories, 1);
		assertTrue(main.getCurrentFragment() instanceof ShoppingFilteredPromosFragment);
		assertEquals("Beauté & santé", text(R.id.header_title));
		ListView filtered = (ListView) main.findViewById(android.R.id.list);
		assertEquals(3, filtered.getCount()); // header, the promotion of Beauty Nature, footer

		clickRow(filtered, 1);
		assertTrue(main.getCurrentFragment() instanceof NewsDetailFragment);
		assertEquals("Un soin du visage offert", text(R.id.postName));
	}

	@Test
	public void postDetailShowsThePostAndTogglesItsFavourite() throws Exception {
		clickRow((ListView) main.findViewById(R.id.promo_list), 1);
		assertEquals("-20 % sur la collection d'été", text(R.id.postName));
		assertEquals("Promo", text(R.id.typeLogo));
		// Only the prefix and the year are checked, so the rest of the date format is free.
		assertTrue(text(R.id.date).startsWith("Jusqu'au ") && text(R.id.date).endsWith("2027"));
		assertEquals("Remise immédiate en caisse sur toute la collection d'été.", text(R.id.descrip));
		// Logo and image load asynchronously, so the test polls for both drawables.
		AppHost.runUntil(() -> image(R.id.logo) && image(R.id.image));

		View favorite = main.findViewById(R.id.bt_favorite);
		click(favorite);
		assertTrue(SplashScreen.favoritesIDList.contains(10));
		// With one favourite, the file holds a bare number rather than an array.
		assertEquals("{\"favorites\":10}", new String(Files.readAllBytes(new File(main.getFilesDir(), "favorites.json").toPath())));
		// While the post is a favourite, the button shows the remove drawable, and it returns to
		// the add drawable after the second tap.
		assertEquals(R.drawable.favorite_remove_button, shadowOf(((ImageView) favorite).getDrawable()).getCreatedFromResId());
		assertEquals(main.getString(R.string.favorite_update_ok), ShadowToast.getTextOfLatestToast());

		click(favorite);
		assertFalse(SplashScreen.favoritesIDList.contains(10));
		assertEquals(R.drawable.favorite_add_button, shadowOf(((ImageView) favorite).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void postDetailSharesByMailAndOpensItsShop() throws Exception {
		clickRow((ListView) main.findViewById(R.id.promo_list), 1);

		List<Runnable> held = new ArrayList<Runnable>();
		// Held runnables show that the share tap only queues the template task. Running that task
		// on its own thread later produces the chooser.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		click(main.findViewById(R.id.bt_share));
		// The tap does not wait for the mail templates on the main thread.
		assertNull(shadowOf(main).getNextStartedActivity());
		new Thread(held.get(0)).start();
		// peek leaves the intent in place, so the following get returns the same chooser.
		AppHost.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps the mail intent. Its subject names the post and the centre, and its
		// text holds the post description.
		assertEquals("Découvrez « -20 % sur la collection d'été » au Centre commercial du Parc", mail.getStringExtra(Intent.EXTRA_SUBJECT).trim());
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Remise immédiate en caisse"));

		click(main.findViewById(R.id.bt_shop));
		assertTrue(main.getCurrentFragment() instanceof ShopDetailFragment);
		assertEquals("Atelier Mode", text(R.id.shopName));
	}

	@Test
	public void postDetailSendsTheViewedStatOnlyWithAProfile() throws Exception {
		// Without a profile, opening post 11 sends no viewed request within 500 ms. Once a profile
		// is saved and loaded into the static profile, reopening it sends the request.
		show(MainActivity.FRAGMENT_NEWS, 11);
		AppHost.settle(500);
		assertFalse(AppHost.serverLog().contains("/ws/fr/post/11/viewed.json"));

		back();
		JsonClient.saveProfile(main, new JSONObject("{\"user\":{\"id\":501,\"email\":\"claire.martin@example.fr\",\"password\":\"secret\"}}"));
		SplashScreen.userProfile = JsonClient.getProfileFromJSON(main);
		show(MainActivity.FRAGMENT_NEWS, 11);
		AppHost.runUntil(() -> AppHost.serverLog().contains("/ws/fr/post/11/viewed.json"));
	}

	@Test
	public void aPostNoLongerListedOpensAnEmptyDetail() throws Exception {
		// An id missing from the lists still opens both detail fragments without a crash.
		show(MainActivity.FRAGMENT_NEWS, 999);
		assertTrue(main.getCurrentFragment() instanceof NewsDetailFragment);
		back();
		show(MainActivity.FRAGMENT_NEWS_PROMO, 999);
		assertTrue(main.getCurrentFragment() instanceof NewsDetailPromoFragment);
	}

	@Test
	public void promoCodeLeftBeforeItsViewedStatAnswers() throws Exception {
		JsonClient.saveProfile(main, new JSONObject("{\"user\":{\"id\":501,\"email\":\"claire.martin@example.fr\",\"password\":\"secret\"}}"));
		SplashScreen.userProfile = JsonClient.getProfileFromJSON(main);
		// The promo detail is opened and popped at once, so the viewed reply for post 10 arrives
		// after the fragment is gone. The app must stay on the shopping fragment.
		main.changeMainContent(NewsDetailPromoFragment.newInstance(10), true, false, null);
		main.getSupportFragmentManager().popBackStackImmediate();

		AppHost.runUntil(() -> AppHost.serverLog().contains("/ws/fr/post/10/viewed.json"));
		AppHost.settle(500);
		assertTrue(main.getCurrentFragment() instanceof ShoppingFragment);
	}

	@Test
	public void aTurnedScreenKeepsItsTabAndItsListHeader() throws Exception {
		// A separate controller is built so recreate can rebuild the activity as a screen rotation
		// would.
		ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
		click(turned.get().findViewById(R.id.tab_center));
		clickRow((ListView) turned.get().findViewById(android.R.id.list), 3);
		turned.recreate();
		assertTrue(turned.get().findViewById(R.id.tab_center).isSelected());
		// After recreation the centre list carries exactly one header, not a duplicate.
		assertEquals(1, ((ListView) turned.get().findViewById(android.R.id.list)).getHeaderViewsCount());

		click(turned.get().findViewById(R.id.tab_shopping));
		turned.recreate();
		assertTrue(turned.get().findViewById(R.id.tab_shopping).isSelected());
		// Back from the shopping tab's root leaves the app.
		turned.get().onBackPressed();
		assertTrue(turned.get().isFinishing());
	}

	@Test
	public void vipPostAsksVisitorsToJoinAndShowsMembersTheirCode() throws Exception {
		show(MainActivity.FRAGMENT_NEWS, 14);
		assertEquals("Vente privée du club", text(R.id.postName));
		// The VIP post shows an empty type label.
		assertEquals("", text(R.id.typeLogo));
		// Logged out, the detail offers registration and member access, each leading to its club
		// screen.
		click(main.findViewById(R.id.bt_registration));
		assertTrue(main.getCurrentFragment() instanceof ClubRegistrationFragment);
		back();
		click(main.findViewById(R.id.bt_access));
		assertTrue(main.getCurrentFragment() instanceof ClubMembersFragment);
		back();
		back();

		// With the login flag set directly, the promo button opens the code screen, which shows
		// the code text and then loads its image.
		SplashScreen.mUserLogued = true;
		show(MainActivity.FRAGMENT_NEWS, 14);
		click(main.findViewById(R.id.vip_button_promo));
		assertTrue(main.getCurrentFragment() instanceof NewsDetailPromoFragment);
		assertEquals("Code promo : CLUB2026", text(R.id.code_promo_text));
		AppHost.runUntil(() -> image(R.id.code_promo_image));
	}

	@Test
	public void favouritesFollowTheTogglesMadeInTheDetail() throws Exception {
		clickRow((ListView) main.findViewById(R.id.promo_list), 1);
		click(main.findViewById(R.id.bt_favorite));
		click(main.findViewById(R.id.tab_favorites));
		ListView favorites = (ListView) main.findViewById(android.R.id.list);
		// Row 0 is the header, so the single favourite is row 1.
		assertEquals(3, favorites.getCount()); // header, the favourite, footer

		clickRow(favorites, 1);
		assertEquals("-20 % sur la collection d'été", text(R.id.postName));
		click(main.findViewById(R.id.bt_favorite));
		back();
		// After the favourite is toggled off in the detail, only the header and footer remain.
		assertEquals(2, ((ListView) main.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void favouritesSurviveALaterLaunch() throws Exception {
		// Favouriting posts 10 and 11 and then relaunching reloads both from favorites.json.
		for (int post : new int[] {10, 11}) {
			show(MainActivity.FRAGMENT_NEWS, post);
			click(main.findViewById(R.id.bt_favorite));
			back();
		}
		main = AppHost.launch();
		assertEquals(2, SplashScreen.favoritesList.size());

		// A single favourite is stored as a number, not a list.
		show(MainActivity.FRAGMENT_NEWS, 10);
		click(main.findViewById(R.id.bt_favorite));
		// After post 10 is removed, the single remaining favourite still loads on relaunch. Row 1
		// skips the header.
		main = AppHost.launch();
		click(main.findViewById(R.id.tab_favorites));
		assertEquals(11, ((Post) ((ListView) main.findViewById(android.R.id.list)).getItemAtPosition(1)).getId());
	}

	@Test
	public void searchFiltersThePostsThenTheShopsAndOpensThem() throws Exception {
		click(main.findViewById(R.id.bt_search));
		assertTrue(main.getCurrentFragment() instanceof SearchFragment);
		EditText filter = (EditText) main.findViewById(R.id.filter);
		ListView results = (ListView) main.findViewById(R.id.list);

		// Uppercase input still finds mixed-case names, so the filter ignores case.
		filter.setText("ATELIER");
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());
		// Posts of Atelier Mode are found by their subtitle, then the shop by its name.
		assertEquals(3, results.getAdapter().getCount());
		// Posts come before shops, so row 0 is a post view.
		assertTrue(results.getAdapter().getView(0, null, results) instanceof ItemSearchPost);

		filter.setText("lutins");
		// No post: its placeholder row, then the shop.
		assertEquals(2, results.getAdapter().getCount());
		// The no-data row opens nothing when clicked, while row 1 opens the shop.
		assertEquals(View.VISIBLE, results.getAdapter().getView(0, null, results).findViewById(R.id.nodata).getVisibility());
		clickRow(results, 0);
		assertTrue(main.getCurrentFragment() instanceof SearchFragment);
		clickRow(results, 1);
		assertTrue(main.getCurrentFragment() instanceof ShopDetailFragment);
		assertEquals("Petits Lutins", text(R.id.shopName));

		back();
		// The filter is looked up again because going back rebuilt the search screen's views.
		filter = (EditText) main.findViewById(R.id.filter);
		filter.setText("soin");
		filter.setText("");
		// An emptied filter shows the empty view again, and typing the same word afterwards finds
		// the post once more.
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
		filter.setText("soin");
		clickRow((ListView) main.findViewById(R.id.list), 0);
		assertEquals("Un soin du visage offert", text(R.id.postName));
	}

	@Test
	public void eachListSearchesItsOwnPosts() throws Exception {
		click(main.findViewById(R.id.tab_favorites));
		click(main.findViewById(R.id.bt_search));
		((EditText) main.findViewById(R.id.filter)).setText("atelier");
		// No favourite yet: the placeholder row, then the shop.
		assertEquals(null, ((ListView) main.findViewById(R.id.list)).getAdapter().getItem(0));
		// The placeholder row and the shop make two rows.
		assertEquals(2, ((ListView) main.findViewById(R.id.list)).getCount());

		click(main.findViewById(R.id.tab_center));
		clickRow((ListView) main.findViewById(android.R.id.list), 3);
		click(main.findViewById(R.id.bt_search));
		((EditText) main.findViewById(R.id.filter)).setText("atelier");
		// News and events: the make-up workshop, then the shop.
		assertEquals(20, ((Post) ((ListView) main.findViewById(R.id.list)).getAdapter().getItem(0)).getId());

		back();
		back();
		// Two backs return to the centre list, where row 2 opens a list of shops only.
		clickRow((ListView) main.findViewById(android.R.id.list), 2);
		click(main.findViewById(R.id.bt_search));
		((EditText) main.findViewById(R.id.filter)).setText("pizza");
		// Restaurants: shops only, each row of a type that the list counts.
		ListAdapter shops = ((ListView) main.findViewById(R.id.list)).getAdapter();
		assertEquals(1, shops.getCount());
		// Each row's view type must be below the declared type count, as ListView requires of its
		// adapter.
		assertTrue(shops.getItemViewType(0) < shops.getViewTypeCount());

		// Posts alone: each row holds its post.
		SearchBaseAdapter posts = new SearchBaseAdapter(main, true, false);
		// Built directly with these flags, the adapter holds posts only, and each item is the post
		// itself.
		posts.addPosts(SplashScreen.promoList);
		assertEquals(SplashScreen.promoList.get(0), posts.getItem(0));
	}

	private boolean image(int id) {
		// True once a drawable is set. Tests poll it to wait for image loads.
		return ((ImageView) main.findViewById(id)).getDrawable() != null;
	}
}
