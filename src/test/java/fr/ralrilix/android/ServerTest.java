/*
 * Base for the server-backed tests. It starts the server once per class, stops it afterwards, and
 * resets the app before each test, ahead of the subclass's own setup. Subclasses get helpers to
 * open a screen, press back and read a view's text. These all act on main, which each subclass
 * must set before calling them.
 */
package fr.ralrilix.android;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.utils.FragmentUtils;

/**
 * Tests against the stand-in server: it runs for the test class, and each test starts from a new
 * app, as a new process would.
 */
public abstract class ServerTest {

	protected MainActivity main;

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		AppHost.stopServer();
	}

	@Before
	public void newApp() throws Exception {
		AppHost.reset();
	}

	/** Opens a screen as the app does, by its broadcast */
	protected void show(int fragment, int id) {
		FragmentUtils.show(main, fragment, id);
		// Idling the main looper runs the fragment change, so the new screen's views exist when
		// the method returns.
		shadowOf(main.getMainLooper()).idle();
	}

	/** The back key, then the main looper runs the fragment change */
	protected void back() {
		main.onBackPressed();
		shadowOf(main.getMainLooper()).idle();
	}

	/** The text that a view of the screen shows */
	protected String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
