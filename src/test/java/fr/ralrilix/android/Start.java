package fr.ralrilix.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import fr.ralrilix.android.objects.Splashscreen;
import fr.ralrilix.android.ui.activities.MainActivity;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here (README: the start command). It starts the
 * stand-in server, launches SplashScreen, runs it until it starts MainActivity, starts that
 * activity from the intent, prints what its screen shows, writes a picture of it to
 * target/main-activity.png and stops the server. The app is launched twice, as a user opens it
 * again: the first launch stores the data, the second shows the server's advert.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private static final int[] TABS = {R.id.tab_shopping, R.id.tab_favorites, R.id.tab_center, R.id.tab_progress, R.id.tab_club};

	@Test
	public void start() throws Exception {
		AppHost.startServer();
		try {
			System.out.println("First launch: the bundled data, the news, then the update from the server");
			AppHost.launch();
			System.out.println("Second launch:");
			ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
			ViewAnimator switcher = (ViewAnimator) splash.get().findViewById(R.id.splash_screen_switcher);
			AppHost.runUntil(() -> switcher.getDisplayedChild() == 1 || splash.get().isFinishing());
			if (switcher.getDisplayedChild() == 1) {
				for (Splashscreen advert : SplashScreen.splashscreenList) {
					if (advert.isValid()) {
						System.out.println("Advert shown on the splash screen: " + advert.getImage() + ", " + advert.getDelay() + " s");
						break;
					}
				}
			}
			MainActivity main = AppHost.launch(splash);
			System.out.println("MainActivity, after the update (" + ShadowToast.getTextOfLatestToast() + "):");
			show(main);
		} finally {
			AppHost.stopServer();
		}
	}

	private static void show(MainActivity main) throws Exception {
		for (int tab : TABS) {
			TextView view = (TextView) main.findViewById(tab);
			if (view.isSelected()) {
				System.out.println("Selected tab: " + view.getText());
			}
		}
		System.out.println("Shopping badge: " + badge(main.findViewById(R.id.tab_shopping_badge)));
		System.out.println("Centre badge: " + badge(main.findViewById(R.id.tab_center_badge)));

		ListView promos = (ListView) main.findViewById(R.id.promo_list);
		System.out.println("Promotions list (" + promos.getCount() + " rows):");
		for (int i = 0; i < promos.getChildCount(); i++) {
			String texts = texts(promos.getChildAt(i)).trim();
			if (!texts.isEmpty()) {
				System.out.println("  " + texts);
			}
		}

		View screen = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/main-activity.png");
	}

	private static String badge(View badge) {
		return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "hidden";
	}

	/** The texts that a row shows, in order */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " | ";
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}
}
