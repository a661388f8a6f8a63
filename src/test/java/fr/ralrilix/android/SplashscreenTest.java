package fr.ralrilix.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.ralrilix.android.objects.Splashscreen;

/**
 * The rules that decide whether the splash screen shows an advert.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {

	@Test
	public void anAdvertIsValidOnlyWithAnImageBetweenItsDates() {
		assertTrue(new Splashscreen(1, 1, "2020-01-01 00:00:00", "2099-12-31 23:59:59", "/images/advert.png").isValid());
		assertFalse(new Splashscreen(1, 1, "2020-01-01 00:00:00", "2020-02-01 00:00:00", "/images/advert.png").isValid());
		assertFalse(new Splashscreen(1, 1, "2098-01-01 00:00:00", "2099-12-31 23:59:59", "/images/advert.png").isValid());
		assertFalse(new Splashscreen(1, 1, "2020-01-01 00:00:00", "2099-12-31 23:59:59", "null").isValid());
		assertFalse(new Splashscreen(1, 1, "null", "2099-12-31 23:59:59", "/images/advert.png").isValid());
		assertFalse(new Splashscreen(1, 1, "2020-01-01", "2099-12-31 23:59:59", "/images/advert.png").isValid());
	}
}
