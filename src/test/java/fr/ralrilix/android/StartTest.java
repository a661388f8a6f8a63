package fr.ralrilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fr.ralrilix.android.objects.ShopCategory;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.fragments.shopping.ShoppingFragment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start and the club's login without the centre's web service: the stand-in server is not
 * started here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
	}

	@Test
	public void firstLaunchCopiesTheRawDataAndOpensOnShopping() throws Exception {
		MainActivity main = AppHost.launch();

		for (String file : new String[] {"shops.json", "categories.json", "restaurants.json", "services.json", "practical_services.json"}) {
			assertTrue(file, new File(main.getFilesDir(), file).length() > 0);
		}
		List<String> categories = new ArrayList<String>();
		for (ShopCategory category : SplashScreen.categoryShopList) {
			categories.add(category.getTitle());
		}
		assertEquals(Arrays.asList("Mode", "Beauté & santé", "Maison & déco", "Jouets & loisirs", "Restauration"), categories);
		assertTrue(main.getCurrentFragment() instanceof ShoppingFragment);
		assertTrue(main.findViewById(R.id.tab_shopping).isSelected());
	}

	@Test
	public void laterLaunchWithAMemberSaysThereIsNoConnection() throws Exception {
		AppHost.launch();
		JsonClient.saveProfile(RuntimeEnvironment.getApplication(), new JSONObject("{\"user\":{\"id\":501,\"email\":\"claire.martin@example.fr\",\"password\":\"secret\"}}"));

		AppHost.launch();

		assertTrue(SplashScreen.mUnconnectedMode);
		assertFalse(SplashScreen.mUserLogued);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laterLaunchReadsAnErrorPageAsAFailedLogin() throws Exception {
		AppHost.launch();
		JsonClient.saveProfile(RuntimeEnvironment.getApplication(), new JSONObject("{\"user\":{\"id\":501,\"email\":\"claire.martin@example.fr\",\"password\":\"secret\"}}"));
		// The centre's address answers every request with an error page, not JSON.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			byte[] page = "<html><body>Service indisponible</body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(503, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		try {
			AppHost.launch();
		} finally {
			server.stop(0);
		}

		assertFalse(SplashScreen.mUserLogued);
	}

	@Test
	public void loginShowsTheNetworkError() throws Exception {
		MainActivity main = AppHost.launch();
		AppHost.click(main.findViewById(R.id.tab_club));
		AppHost.click(main.findViewById(R.id.club_bt_members));
		((EditText) main.findViewById(R.id.club_members_login)).setText("claire.martin@example.fr");
		((EditText) main.findViewById(R.id.club_members_password)).setText("secret");
		AppHost.click(main.findViewById(R.id.club_bt_validate));

		AppHost.runUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(main.getString(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(SplashScreen.mUserLogued);
	}
}
