/*
 * Checks the app start. A first launch fills the promotions from the server, and a later launch
 * logs in the saved member and keeps the advert up for its delay. An update after the splash
 * refreshes the list and the badges, and expired adverts or faulty cached files do not break the
 * start. Tests first launch once so the app files exist, then overwrite some of them with write
 * before relaunching or building the splash. Where order matters, they hold AsyncTask runnables so
 * the background work and the main thread can be checked separately.
 */
package fr.ralrilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewAnimator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import fr.ralrilix.android.objects.Post;
import fr.ralrilix.android.ui.activities.MainActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start against the stand-in server: first launch, later launches, the update after the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ServerTest {

	@Test
	public void firstLaunchFetchesTheNewsIntoThePromotions() throws Exception {
		main = AppHost.relaunch();

		assertTrue(promotionIds(main).contains(10));
		assertTrue(promotionIds(main).contains(13));
	}

	@Test
	public void laterLaunchLogsTheMemberInAndShowsTheAdvertForItsDelay() throws Exception {
		AppHost.launch();
		Context context = RuntimeEnvironment.getApplication();
		// This profile, saved after the first launch, is what the splash built next reads to log
		// the member in.
		JsonClient.saveProfile(context, new JSONObject("{\"user\":{\"id\":501,\"email\":\"claire.martin@example.fr\",\"password\":\"secret\"}}"));

		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		ViewAnimator switcher = (ViewAnimator) splash.get().findViewById(R.id.splash_screen_switcher);
		// Child 1 of the switcher is the advert, and the moment it appears is the reference for
		// measuring the delay.
		AppHost.runUntil(() -> switcher.getDisplayedChild() == 1);
		long shown = SystemClock.uptimeMillis();
		AppHost.runSplash(splash);

		assertTrue(SplashScreen.mUserLogued);
		// At least 1500 ms of clock time must pass between the advert appearing and the splash
		// finishing.
		assertTrue(SystemClock.uptimeMillis() - shown >= 1500);
	}

	@Test
	public void updateAfterTheSplashRefreshesTheListAndTheBadges() throws Exception {
		AppHost.launch();
		// An empty cached post list makes the relaunch show no promotions until the update task
		// brings them in.
		write("posts.json", "{\"json\":{\"status\":\"OK\",\"data\":{\"posts\":[]}}}");
		// The next launch's PopulatingTask runs; its UpdateTask waits until MainActivity is shown.
		List<Runnable> held = new ArrayList<Runnable>();
		// The first task submitted runs at once on its own thread, and every task is recorded,
		// including that first one. held.get(1) is therefore the second task, the update.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			if (held.isEmpty()) {
				new Thread(task).start();
			}
			held.add(task);
		});
		main = AppHost.relaunch();
		assertTrue(promotionIds(main).isEmpty());
		assertEquals(View.GONE, main.findViewById(R.id.tab_shopping_badge).getVisibility());

		Thread update = new Thread(held.get(1));
		update.start();
		// join makes sure the background work has finished before the test checks that the static
		// list is still unchanged.
		update.join();
		// The lists that the screens read change only on the main thread, once the data is in.
		assertTrue(SplashScreen.promoList.isEmpty());
		AppHost.runUntil(() -> !promotionIds(main).isEmpty());

		assertTrue(promotionIds(main).contains(10));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_shopping_badge).getVisibility());
		assertEquals("4", ((android.widget.TextView) main.findViewById(R.id.tab_center_badge)).getText().toString());
	}

	@Test
	public void splashLeavesWhenEveryAdvertHasExpired() throws Exception {
		AppHost.launch();
		// The only advert's display window has already ended, so the splash has nothing to show.
		write("splashscreen.json", "{\"data\":[{\"id\":2,\"delay\":2,\"start_date\":\"2020-01-01 00:00:00\","
				+ "\"end_date\":\"2020-02-01 00:00:00\",\"image\":\"/images/advert.png\"}]}");

		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		AppHost.runSplash(splash);

		// Child 0 still displayed means no advert was shown before the splash finished.
		assertEquals(0, ((ViewAnimator) splash.get().findViewById(R.id.splash_screen_switcher)).getDisplayedChild());
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void laterLaunchSurvivesAnErrorReplyAndAShopOfAnUnknownCategory() throws Exception {
		AppHost.launch();
		// A KO reply cached for the posts and a shop in the unknown category 99 must not leave a
		// null entry in the children category list.
		write("posts.json", "{\"json\":{\"status\":\"KO\",\"message\":\"Erreur interne\"}}");
		write("shops.json", "{\"json\":{\"status\":\"OK\",\"data\":{\"shops\":[{\"id\":7,\"name\":\"Petits Lutins\","
				+ "\"for_children\":true,\"coordinates\":[],\"categories\":[1,99]}]}}}");

		main = AppHost.relaunch();

		assertFalse(SplashScreen.childrenCategoryList.contains(null));
	}

	private static void write(String file, String content) throws Exception {
		// MODE_PRIVATE replaces any existing file, so each call sets the cached content outright.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, Context.MODE_PRIVATE)) {
			out.write(content.getBytes("UTF-8"));
		}
	}

	/** The ids of the posts in the promotions list */
	static List<Integer> promotionIds(MainActivity main) {
		// Walks every adapter position and keeps only Post rows, skipping category headings.
		ListView list = (ListView) main.findViewById(R.id.promo_list);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Post) {
				ids.add(((Post) list.getAdapter().getItem(i)).getId());
			}
		}
		return ids;
	}
}
