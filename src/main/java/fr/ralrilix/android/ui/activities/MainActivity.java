/*
 * Hosts the app's single fragment container under a row of five tabs, and swaps screens in it
 * through changeMainContent. Tab clicks reset the tab selection and hand a FRAGMENT_* id to
 * FragmentUtils.show. The local ACTION_SHOW_FRAGMENT broadcast is read by
 * ControlBroadcastReceiver, which maps that id and the intent extras to a new fragment and pushes
 * it on the back stack. Tab roots first empty the stack through goHome. ACTION_REFRESH asks the
 * current fragment to reload and recomputes the tab badges, which are also rebuilt on every resume
 * from the static lists in SplashScreen.
 */
package fr.ralrilix.android.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;

import com.androidquery.AQuery;

import fr.ralrilix.android.PzLog;
import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.objects.ShopCategory;
import fr.ralrilix.android.ui.fragments.base.BaseInterface;
import fr.ralrilix.android.ui.fragments.base.SearchFragment;
import fr.ralrilix.android.ui.fragments.center.CenterFragment;
import fr.ralrilix.android.ui.fragments.center.CenterMapFragment;
import fr.ralrilix.android.ui.fragments.center.CenterNewsFragment;
import fr.ralrilix.android.ui.fragments.center.CenterRestaurantsFragment;
import fr.ralrilix.android.ui.fragments.center.CenterServicesFragment;
import fr.ralrilix.android.ui.fragments.center.CenterShopsChildrenFragment;
import fr.ralrilix.android.ui.fragments.center.CenterShopsFilteredFragment;
import fr.ralrilix.android.ui.fragments.center.CenterShopsFragment;
import fr.ralrilix.android.ui.fragments.club.ClubForgottenPasswordFragment;
import fr.ralrilix.android.ui.fragments.club.ClubFragment;
import fr.ralrilix.android.ui.fragments.club.ClubMembersFragment;
import fr.ralrilix.android.ui.fragments.club.ClubPrivilegesFragment;
import fr.ralrilix.android.ui.fragments.club.ClubRegistrationFragment;
import fr.ralrilix.android.ui.fragments.club.ClubVipContestFragment;
import fr.ralrilix.android.ui.fragments.club.ClubWhatFragment;
import fr.ralrilix.android.ui.fragments.favorites.FavoriteFragment;
import fr.ralrilix.android.ui.fragments.practical.PracticalFragment;
import fr.ralrilix.android.ui.fragments.practical.PracticalShoppingListFragment;
import fr.ralrilix.android.ui.fragments.practical.PracticalWebviewFragment;
import fr.ralrilix.android.ui.fragments.progress.ProgressFragment;
import fr.ralrilix.android.ui.fragments.shopping.NewsDetailFragment;
import fr.ralrilix.android.ui.fragments.shopping.NewsDetailPromoFragment;
import fr.ralrilix.android.ui.fragments.shopping.ShopDetailFragment;
import fr.ralrilix.android.ui.fragments.shopping.ShoppingFilteredPromosFragment;
import fr.ralrilix.android.ui.fragments.shopping.ShoppingFragment;
import fr.ralrilix.android.utils.FragmentUtils;

public class MainActivity extends FragmentActivity {
	/**
	 * Set to true by goHome while it empties the back stack, and set back to false by a runnable
	 * posted 800 ms later; this class only writes it and never reads it.
	 */
	public static boolean DISABLED_FRAGMENT_ANIMATION = false;
	public static final String EXTRA_IS_VIP = "extra_is_vip";
	public static final String EXTRA_IS_FOR_CHILDREN = "extra_is_for_children";
	/**
	 * Written by changeMainContent into the incoming fragment's arguments, holding the back text
	 * of the fragment being replaced.
	 */
	public static final String EXTRA_BACK = "extra_back";
	/**
	 * Read by ControlBroadcastReceiver for ACTION_SHOW_FRAGMENT; each missing int extra becomes
	 * -1, each missing boolean extra false, and each missing string extra null.
	 */
	public static final String EXTRA_SEARCH_POST_MODE = "extra_search_post_mode";
	public static final String EXTRA_SEARCH_SHOP_MODE = "extra_search_shop_mode";
	public static final String EXTRA_SEARCH_CATEGORY = "extra_search_category";
	public static final String EXTRA_MODE = "extra_mode";
	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_WEB_TITLE = "extra_web_title";
	public static final String EXTRA_WEB_URL = "extra_web_url";
	public static final String EXTRA_WEB_ZONE = "extra_web_zone";
	public static final String EXTRA_WEB_ZOOM = "extra_web_zoom";
	public static final String EXTRA_FRAGMENT = "extra_fragment";
	/**
	 * Saved-state key holding the view id of the selected tab, not a FRAGMENT_* value.
	 */
	private static final String EXTRA_TAB = "extra_tab";
	/**
	 * Switch values in ControlBroadcastReceiver; an id that matches no case leaves frg null, so
	 * nothing is shown. SHOPPING, FAVORITE, CENTER, CLUB and PROGRESS are tab roots that reset the
	 * back stack first.
	 */
	public static final int FRAGMENT_SHOPPING = 0;
	public static final int FRAGMENT_FAVORITE = 1;
	public static final int FRAGMENT_CENTER = 2;
	public static final int FRAGMENT_PRACTICAL = 3;
	public static final int FRAGMENT_CLUB = 4;
	public static final int FRAGMENT_CLUB_WHAT = 5;
	public static final int FRAGMENT_CLUB_PRIVILEGES = 6;
	public static final int FRAGMENT_CLUB_VIP_CONTEST = 7;
	public static final int FRAGMENT_NEWS = 8;
	public static final int FRAGMENT_CLUB_MEMBERS = 9;
	public static final int FRAGMENT_NEWS_PROMO = 10;
	public static final int FRAGMENT_SHOP = 11;
	public static final int FRAGMENT_CLUB_FORGOTTEN_PASSWORD = 12;
	public static final int FRAGMENT_CLUB_REGISTRATION = 13;
	public static final int FRAGMENT_CENTER_SERVICES = 14;
	public static final int FRAGMENT_CENTER_NEWS = 15;
	public static final int FRAGMENT_CENTER_RESTAURANTS = 16;
	public static final int FRAGMENT_CENTER_SHOPS_CHILDREN = 17;
	public static final int FRAGMENT_CENTER_SHOPS = 18;
	public static final int FRAGMENT_CENTER_SHOPS_FILTERED = 19;
	public static final int FRAGMENT_SHOPPING_FILTERED = 20;
	public static final int FRAGMENT_CLUB_SHOPPING = 21;
	public static final int FRAGMENT_CENTER_MAP = 22;
	public static final int FRAGMENT_SEARCH = 23;
	public static final int FRAGMENT_PRACTICAL_SHOPPING_LIST = 24;
	public static final int FRAGMENT_PRACTICAL_WEBVIEW = 25;
	public static final int FRAGMENT_PROGRESS = 26;
	/**
	 * Bound to this activity in onCreate and used for every tab and badge view lookup.
	 */
	private AQuery aq;
	/**
	 * Static, so it is shared by all instances of the activity; used only to post the delayed
	 * reset of DISABLED_FRAGMENT_ANIMATION.
	 */
	private static Handler handler = new Handler();
	/**
	 * Action strings for LocalBroadcastManager, so they reach only receivers registered with the
	 * local manager inside this process.
	 */
	public static final String ACTION_REFRESH = "fr.ralrilix.android.ACTION.refresh";
	public static final String ACTION_SHOW_FRAGMENT = "fr.ralrilix.android.ACTION.show_fragment";
	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so it receives broadcasts
	 * only while the activity exists.
	 */
	private ControlBroadcastReceiver controlReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		aq = new AQuery(this);

		// On a first launch ShoppingFragment is placed without a back-stack entry, so it stays at
		// the bottom of the stack that goHome pops back to. On recreation the fragment manager
		// restores the shown fragments itself, so only the tab highlight is set again.
		if (savedInstanceState == null) {
			ShoppingFragment frag = new ShoppingFragment();
			// No fragment is in the container yet, so no back text is attached here.
			changeMainContent(frag, false, false, null);
			aq.id(R.id.tab_shopping).getView().setSelected(true);
		} else {
			// Views do not keep their selected state: the tab saved in onSaveInstanceState is
			// selected again.
			aq.id(savedInstanceState.getInt(EXTRA_TAB, R.id.tab_shopping)).getView().setSelected(true);
		}

		// Both actions share one filter, and onReceive tells them apart by the intent action.
		if (controlReceiver == null)
			controlReceiver = new ControlBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH);
		filter.addAction(ACTION_SHOW_FRAGMENT);
		LocalBroadcastManager.getInstance(this).registerReceiver(controlReceiver, filter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// If more than one tab is selected, the last one in this order wins. If none is selected,
		// no key is written and onCreate falls back to tab_shopping.
		for (int tab : new int[] {R.id.tab_shopping, R.id.tab_favorites, R.id.tab_center, R.id.tab_progress, R.id.tab_club}) {
			if (findViewById(tab).isSelected()) {
				outState.putInt(EXTRA_TAB, tab);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregister the receiver
		LocalBroadcastManager.getInstance(this).unregisterReceiver(controlReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached again on every resume, and the badge counts are recomputed from
		// the SplashScreen lists each time the activity returns to the front.
		configureTabs();
		refreshBadges();
	}

	private void configureTabs() {
		aq.id(R.id.tab_shopping).clicked(onTabClick);
		aq.id(R.id.tab_favorites).clicked(onTabClick);
		aq.id(R.id.tab_center).clicked(onTabClick);
		aq.id(R.id.tab_progress).clicked(onTabClick);
		aq.id(R.id.tab_club).clicked(onTabClick);
	}

	public Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * Change the fragment displayed in the central view (identifier is "fragment_container")
	 * 
	 * @param frg the fragment to display
	 * @param backStack whether the transaction is added to the back stack
	 * @param withAnimation whether the replacement slides
	 * @param backStackName name of the back stack entry
	 */
	public void changeMainContent(Fragment frg, boolean backStack, boolean withAnimation, String backStackName) {
		// The current fragment is cast to BaseInterface, so every fragment placed in the container
		// must implement it or the cast throws ClassCastException.
		Fragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			String text = ((BaseInterface) currentFragment).getBackText();

			// Arguments are created when missing so that EXTRA_BACK can be added; any arguments
			// already set by a newInstance factory are kept.
			if (frg.getArguments() == null) {
				Bundle newArgs = new Bundle();
				frg.setArguments(newArgs);
			}
			frg.getArguments().putString(EXTRA_BACK, text);
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (withAnimation) {
			// Slide from right (new fragment) and left (current fragment) for 'forward'
			// Slide from left (old fragment) and right (current fragment) for 'backward'
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		}
		// Replace removes whatever is in the container. When backStack is false, the removed
		// fragment cannot be restored with back.
		transaction.replace(R.id.fragment_container, frg);

		if (backStack) {
			// The receiver always passes a null name, so entries are popped only by count and
			// never by name.
			transaction.addToBackStack(backStackName);
		}

		transaction.commit();
		// Runs the commit at once instead of queuing it, so a getCurrentFragment call right after
		// this method returns frg.
		getSupportFragmentManager().executePendingTransactions();
	}

	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		Fragment currentFragment = getCurrentFragment();
		// A ShoppingFragment counts as a tab root only while the shopping tab is selected. The VIP
		// instance pushed by FRAGMENT_CLUB_SHOPPING is also a ShoppingFragment and must pop
		// instead. The other four root types end the activity whatever tab is selected.
		if ((currentFragment instanceof ShoppingFragment && aq.id(R.id.tab_shopping).getView().isSelected())
				|| currentFragment instanceof FavoriteFragment || currentFragment instanceof ProgressFragment || currentFragment instanceof CenterFragment || currentFragment instanceof ClubFragment) {
			// If a tab root fragment is displayed, exit application
			finish();
		} else {
			// Pops one entry asynchronously, which brings back the fragment that was replaced
			// along with its reverse slide, if the push used animation.
			getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Return to the home page (reset the back stack)
	 */
	public void goHome() {
		// Disable animation for fragments replacements
		DISABLED_FRAGMENT_ANIMATION = true;

		// Pops synchronously until the count is 0, so the stack is empty before the caller commits
		// the next fragment. This leaves only content that was committed without a back-stack
		// entry, such as the ShoppingFragment placed in onCreate.
		while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStackImmediate();
		}

		// Re-enable animation
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DISABLED_FRAGMENT_ANIMATION = false;
			}
		}, 800);
	}

	private void refreshBadges() {
		// The shopping badge sums the post count of every promo category. It counts only when
		// promoList is non-null and not empty, even though the loop walks promoCategoryList.
		int c = 0;
		if (SplashScreen.promoList != null && !SplashScreen.promoList.isEmpty()) {
			for (ShopCategory cat : SplashScreen.promoCategoryList) {
				try {
					// A category whose lookup throws adds nothing, and the loop goes on. For
					// example, categories with 3 and 8 posts and a third that throws give c = 11.
					c += SplashScreen.getPostsByCategory(cat.getId()).size();
				} catch (Exception ex) {

				}
			}
		} else c = 0;
		// The text is set even when the count is 0, but the badge is then hidden, so the "0" is
		// never shown.
		aq.id(R.id.tab_shopping_badge).text(String.valueOf(c));
		if (c == 0) {
			aq.id(R.id.tab_shopping_badge).gone();
		} else {
			// One- and two-digit counts use different backgrounds: 7 uses badge_tab_red, while 11
			// and larger values use badge_tab_red_double.
			aq.id(R.id.tab_shopping_badge).background((c < 10) ? R.drawable.badge_tab_red : R.drawable.badge_tab_red_double).visible();
		}

		c = 0;
		// The center badge is the plain size of newsEventsList; a null list counts as 0 and hides
		// the badge.
		if (SplashScreen.newsEventsList != null) {
			c = SplashScreen.newsEventsList.size();
		}
		aq.id(R.id.tab_center_badge).text(String.valueOf(c));
		if (c == 0) {
			aq.id(R.id.tab_center_badge).gone();
		} else {
			aq.id(R.id.tab_center_badge).background((c < 10) ? R.drawable.badge_tab_red : R.drawable.badge_tab_red_double).visible();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment currentFragment = getCurrentFragment();
		// Only the web view screen intercepts keys; every other fragment and key goes straight to
		// the base handler.
		if (currentFragment instanceof PracticalWebviewFragment) {
			PracticalWebviewFragment web = (PracticalWebviewFragment) currentFragment;
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						// Back first walks the web view history. When there is nothing to go back
						// to, the base handler runs instead. Its result is ignored, and true is
						// returned in both cases.
						if (!web.goBackInWebview()) {
							super.onKeyDown(keyCode, event);
						}

						return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener onTabClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// All five tabs are cleared first, so exactly one is selected after a click on a known
			// tab, and none after a click on any other view.
			aq.id(R.id.tab_shopping).getView().setSelected(false);
			aq.id(R.id.tab_favorites).getView().setSelected(false);
			aq.id(R.id.tab_center).getView().setSelected(false);
			aq.id(R.id.tab_progress).getView().setSelected(false);
			aq.id(R.id.tab_club).getView().setSelected(false);

			if (view.getId() == R.id.tab_shopping) {
				FragmentUtils.show(MainActivity.this, FRAGMENT_SHOPPING);
				aq.id(R.id.tab_shopping).getView().setSelected(true);
			} else if (view.getId() == R.id.tab_favorites) {
				FragmentUtils.show(MainActivity.this, FRAGMENT_FAVORITE);
				aq.id(R.id.tab_favorites).getView().setSelected(true);
			} else if (view.getId() == R.id.tab_center) {
				FragmentUtils.show(MainActivity.this, FRAGMENT_CENTER);
				aq.id(R.id.tab_center).getView().setSelected(true);
			} else if (view.getId() == R.id.tab_progress) {
				FragmentUtils.show(MainActivity.this, FRAGMENT_PROGRESS);
				aq.id(R.id.tab_progress).getView().setSelected(true);
			} else if (view.getId() == R.id.tab_club) {
				FragmentUtils.show(MainActivity.this, FRAGMENT_CLUB);
				aq.id(R.id.tab_club).getView().setSelected(true);
			}
		}
	};

	/**
	 * Inner class, so it reads and changes the activity's fragments and badge views directly;
	 * LocalBroadcastManager delivers to it on the main thread.
	 */
	private class ControlBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Fragment currentFragment = getCurrentFragment();

			// getAction() is dereferenced without a null check, so an intent without an action
			// would throw here.
			if (intent.getAction().equals(ACTION_REFRESH)) {
				PzLog.e("Update");
				// Badges are refreshed only when a BaseInterface fragment is shown; with an empty
				// container or another type, this broadcast does nothing.
				if (currentFragment != null && currentFragment instanceof BaseInterface) {
					((BaseInterface) currentFragment).onRefresh();
					refreshBadges();
				}
			} else if (intent.getAction().equals(ACTION_SHOW_FRAGMENT)) {
				// A broadcast without EXTRA_FRAGMENT opens the favorites tab, because the default
				// is FRAGMENT_FAVORITE.
				int intentFragmentID = intent.getIntExtra(EXTRA_FRAGMENT, FRAGMENT_FAVORITE);
				int intentID = intent.getIntExtra(EXTRA_ID, -1);
				int intentMode = intent.getIntExtra(EXTRA_MODE, -1);
				int intentSearchPostMode = intent.getIntExtra(EXTRA_SEARCH_POST_MODE, -1);
				int intentSearchShopMode = intent.getIntExtra(EXTRA_SEARCH_SHOP_MODE, -1);
				boolean intentIsForChildren = intent.getBooleanExtra(EXTRA_IS_FOR_CHILDREN, false);
				int intentSearchCategory = intent.getIntExtra(EXTRA_SEARCH_CATEGORY, -1);
				String intentWebTitle = intent.getStringExtra(EXTRA_WEB_TITLE);
				String intentWebUrl = intent.getStringExtra(EXTRA_WEB_URL);
				int intentWebZone = intent.getIntExtra(EXTRA_WEB_ZONE, -1);
				boolean intentWebZoom = intent.getBooleanExtra(EXTRA_WEB_ZOOM, false);

				boolean goHome = false;
				boolean slide = false;
				Fragment frg = null;
				// Each case builds a fragment only when the shown one is of a different class.
				// Asking for the screen that is already shown does nothing, even with a new id:
				// with ShopDetailFragment open for shop 5, a request for shop 7 is dropped.
				switch (intentFragmentID) {
					case FRAGMENT_FAVORITE:
						if (currentFragment == null || !(currentFragment instanceof FavoriteFragment)) {
							frg = new FavoriteFragment();
							slide = false;
							// Tab roots set goHome and slide = false, so they replace an emptied
							// stack without sliding; every other case slides and stacks on top of
							// the current screen.
							goHome = true;
						}
						break;
					case FRAGMENT_SHOPPING:
						if (currentFragment == null || !(currentFragment instanceof ShoppingFragment)) {
							frg = ShoppingFragment.newInstance(ShoppingFragment.MODE_REGULAR);
							slide = false;
							goHome = true;
						}
						break;
					case FRAGMENT_CENTER:
						if (currentFragment == null || !(currentFragment instanceof CenterFragment)) {
							frg = new CenterFragment();
							slide = false;
							goHome = true;
						}
						break;
					case FRAGMENT_PRACTICAL:
						if (currentFragment == null || !(currentFragment instanceof PracticalFragment)) {
							frg = new PracticalFragment();
							slide = true;
						}
						break;
					case FRAGMENT_CLUB:
						if (currentFragment == null || !(currentFragment instanceof ClubFragment)) {
							frg = new ClubFragment();
							slide = false;
							goHome = true;
						}
						break;
					case FRAGMENT_CLUB_WHAT:
						if (currentFragment == null || !(currentFragment instanceof ClubWhatFragment)) {
							frg = new ClubWhatFragment();
							slide = true;
						}
						break;
					case FRAGMENT_CLUB_PRIVILEGES:
						if (currentFragment == null || !(currentFragment instanceof ClubPrivilegesFragment)) {
							frg = new ClubPrivilegesFragment();
							slide = true;
						}
						break;
					case FRAGMENT_CLUB_VIP_CONTEST:
						if (currentFragment == null || !(currentFragment instanceof ClubVipContestFragment)) {
							frg = ClubVipContestFragment.newInstance(intentID);
							slide = true;
						}
						break;
					case FRAGMENT_NEWS:
						if (currentFragment == null || !(currentFragment instanceof NewsDetailFragment)) {
							int mode = intentMode;
							// Only this case maps a missing mode to MODE_PROMO. The other cases pass
							// -1 through unchanged.
							if (mode == -1) mode = NewsDetailFragment.MODE_PROMO;

							frg = NewsDetailFragment.newInstance(mode, intentID);
							slide = true;
						}
						break;
					case FRAGMENT_CLUB_MEMBERS:
						if (currentFragment == null || !(currentFragment instanceof ClubMembersFragment)) {
							frg = new ClubMembersFragment();
							slide = true;
						}
						break;
					case FRAGMENT_NEWS_PROMO:
						if (currentFragment == null || !(currentFragment instanceof NewsDetailPromoFragment)) {
							frg = NewsDetailPromoFragment.newInstance(intentID);
							slide = true;
						}
						break;
					case FRAGMENT_SHOP:
						if (currentFragment == null || !(currentFragment instanceof ShopDetailFragment)) {
							frg = ShopDetailFragment.newInstance(intentID);
							slide = true;
						}
						break;
					case FRAGMENT_CLUB_FORGOTTEN_PASSWORD:
						if (currentFragment == null || !(currentFragment instanceof ClubForgottenPasswordFragment)) {
							frg = new ClubForgottenPasswordFragment();
							slide = true;
						}
						break;
					case FRAGMENT_CLUB_REGISTRATION:
						if (currentFragment == null || !(currentFragment instanceof ClubRegistrationFragment)) {
							frg = ClubRegistrationFragment.newInstance(intentID);
							slide = true;
						}
						break;
					case FRAGMENT_CENTER_SERVICES:
						if (currentFragment == null || !(currentFragment instanceof CenterServicesFragment)) {
							frg = new CenterServicesFragment();
							slide = true;
						}
						break;
					case FRAGMENT_CENTER_NEWS:
						if (currentFragment == null || !(currentFragment instanceof CenterNewsFragment)) {
							frg = CenterNewsFragment.newInstance(intentMode, intentID);
							slide = true;
						}
						break;
					case FRAGMENT_CENTER_RESTAURANTS:
						if (currentFragment == null || !(currentFragment instanceof CenterRestaurantsFragment)) {
							frg = new CenterRestaurantsFragment();
							slide = true;
						}
						break;
					case FRAGMENT_CENTER_SHOPS_CHILDREN:
						if (currentFragment == null || !(currentFragment instanceof CenterShopsChildrenFragment)) {
							frg = new CenterShopsChildrenFragment();
							slide = true;
						}
						break;
					case FRAGMENT_CENTER_SHOPS:
						if (currentFragment == null || !(currentFragment instanceof CenterShopsFragment)) {
							frg = new CenterShopsFragment();
							slide = true;
						}
						break;
					case FRAGMENT_CENTER_SHOPS_FILTERED:
						if (currentFragment == null || !(currentFragment instanceof CenterShopsFilteredFragment)) {
							frg = CenterShopsFilteredFragment.newInstance(intentID, intentIsForChildren);
							slide = true;
						}
						break;
					case FRAGMENT_SHOPPING_FILTERED:
						if (currentFragment == null || !(currentFragment instanceof ShoppingFilteredPromosFragment)) {
							frg = ShoppingFilteredPromosFragment.newInstance(intentMode, intentID);
							slide = true;
						}
						break;
					case FRAGMENT_CLUB_SHOPPING:
						// Any ShoppingFragment blocks this case, so the VIP list is not opened
						// while the regular shopping list is shown, and the reverse holds in the
						// FRAGMENT_SHOPPING case.
						if (currentFragment == null || !(currentFragment instanceof ShoppingFragment)) {
							frg = ShoppingFragment.newInstance(ShoppingFragment.MODE_VIP);
							slide = true;
						}
						break;
					case FRAGMENT_CENTER_MAP:
						if (currentFragment == null || !(currentFragment instanceof CenterMapFragment)) {
							// An id of -1 means no id was sent, so the map is built with the
							// factory that takes no id.
							if (intentID == -1) frg = CenterMapFragment.newInstance();
							else frg = CenterMapFragment.newInstance(intentID);
							slide = true;
						}
						break;
					case FRAGMENT_SEARCH:
						if (currentFragment == null || !(currentFragment instanceof SearchFragment)) {
							// Each search extra is passed as -1 when the sender left it out.
							frg = SearchFragment.newInstance(intentSearchPostMode, intentSearchShopMode, intentSearchCategory);
							slide = true;
						}
						break;
					case FRAGMENT_PRACTICAL_SHOPPING_LIST:
						if (currentFragment == null || !(currentFragment instanceof PracticalShoppingListFragment)) {
							frg = new PracticalShoppingListFragment();
							slide = true;
						}
						break;
					case FRAGMENT_PRACTICAL_WEBVIEW:
						if (currentFragment == null || !(currentFragment instanceof PracticalWebviewFragment)) {
							// Title and URL may be null when their extras are missing; zone
							// defaults to -1 and zoom to false.
							frg = PracticalWebviewFragment.newInstance(intentWebTitle, intentWebUrl, intentWebZone, intentWebZoom);
							slide = true;
						}
						break;
					case FRAGMENT_PROGRESS:
						if (currentFragment == null || !(currentFragment instanceof ProgressFragment)) {
							frg = new ProgressFragment();
							slide = false;
							goHome = true;
						}
						break;
				}

				// goHome is set only together with frg, so the stack is emptied only when a new
				// tab root will actually be shown. It runs before the push, leaving the root as
				// the single back-stack entry.
				if (goHome) goHome();
				// Every fragment from a broadcast gets a back-stack entry, including tab roots, so
				// back from a non-root screen pops to what was shown before.
				if (frg != null) changeMainContent(frg, true, slide, null);
			}
		}
	}
}
