package fr.ralrilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.ralrilix.android.objects.ShopCategory;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.fragments.shopping.ShoppingFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
}
