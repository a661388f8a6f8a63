/*
 * Helpers for the app under Robolectric. Each wait pumps the paused main looper itself, because
 * answers from the app's background threads reach the UI only when that looper runs. The server
 * process handle is the only state kept here; reset clears the app's statics and library
 * singletons before a launch.
 */
package fr.ralrilix.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.support.v4.content.LocalBroadcastManager;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fr.ralrilix.android.ui.activities.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Robolectric's part as the app's host: the stand-in server in its own process, the launch from
 * SplashScreen to MainActivity, and the main looper run while the app's threads work.
 */
public final class AppHost {

	/**
	 * Handle of the running server process, null when none is running.
	 */
	private static Process server;

	/** Starts stubs/StubServer.java on 127.0.0.1:80, its log in target/stub-server.log */
	public static void startServer() throws Exception {
		// Runs the server's single source file with the same JDK's java launcher, output and
		// errors joined in one log file.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StubServer.java", "stubs/data")
				.redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
		// Polls up to 300 times, each refused connect followed by a 100 ms sleep, so it waits at
		// least 30 s before giving up.
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("127.0.0.1", 80), 200);
				// A connection while our process has already exited means some other listener
				// answered on the port.
				if (!server.isAlive()) {
					throw new IllegalStateException("port 80 is taken by another program");
				}
				return;
			} catch (java.io.IOException notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the stub server did not start, see target/stub-server.log");
	}

	public static void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			// Waits for the exit so a later startServer does not race the old process for the
			// port.
			server.waitFor();
			server = null;
		}
	}

	/**
	 * Runs the main looper, the clock moving on step by step, until the condition holds: the app's
	 * background tasks run on real threads meanwhile.
	 */
	public static void runUntil(Callable<Boolean> condition) throws Exception {
		// At most 1500 rounds, each moving the looper's clock 20 ms and sleeping 10 ms of real
		// time: about 30 s of app time and at least 15 s of real time.
		for (int i = 0; i < 1500; i++) {
			// idleFor runs the tasks that fall due within the step, so delayed posts fire as the
			// clock advances.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Runs the main looper for a while of real time, so that pending answers arrive */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// idle runs only what is already due; unlike runUntil, the clock is not advanced here.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Launches SplashScreen and runs it until it starts MainActivity; returns that intent */
	public static Intent runSplash(ActivityController<SplashScreen> splash) throws Exception {
		// An array, so the lambda can store the intent it takes off the queue.
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes what it returns, so the intent is kept on the round it
		// appears.
		runUntil(() -> (started[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
		if (!started[0].getComponent().getClassName().equals(MainActivity.class.getName())) {
			throw new AssertionError("SplashScreen started " + started[0]);
		}
		return started[0];
	}

	/** Launches SplashScreen, runs it until it starts MainActivity and starts that activity from the intent */
	public static MainActivity relaunch() throws Exception {
		Intent intent = runSplash(Robolectric.buildActivity(SplashScreen.class).setup());
		// Unlike launch, this does not wait for the update's toast.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** The whole start: SplashScreen, MainActivity, then the update that follows the splash */
	public static MainActivity launch() throws Exception {
		return launch(Robolectric.buildActivity(SplashScreen.class).setup());
	}

	/** The whole start from a SplashScreen already launched */
	public static MainActivity launch(ActivityController<SplashScreen> splash) throws Exception {
		// Counted before MainActivity starts, so only a toast shown after this point ends the
		// wait.
		int toasts = ShadowToast.shownToastCount();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, runSplash(splash)).setup().get();
		// UpdateTask ends on its toast, updated_data or no_connection.
		runUntil(() -> ShadowToast.shownToastCount() > toasts);
		return main;
	}

	/** A tap on a view, then the main looper runs what it sent (broadcasts, fragment changes) */
	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on a list row, the row built by the list's adapter */
	public static void clickRow(AdapterView<?> list, int position) {
		Adapter adapter = list.getAdapter();
		// The row view comes straight from the adapter with no recycled view, and the adapter's
		// own id is passed, as a real tap would give it.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The lines that the stand-in server logged: one a request */
	public static String serverLog() throws Exception {
		// The file is read whole on each call, so it holds every request since the server started.
		return new String(Files.readAllBytes(Paths.get("target/stub-server.log")), "UTF-8");
	}

	/**
	 * The app keeps its state in static fields and the support library its broadcast manager: a
	 * test starts from none, as a new process would.
	 */
	public static void reset() throws Exception {
		SplashScreen.mUserLogued = false;
		SplashScreen.mUnconnectedMode = false;
		SplashScreen.userProfile = null;
		SplashScreen.splashscreenList = null;
		// Clearing the library's private singleton field makes the next getInstance build a fresh
		// manager with no receivers from earlier activities.
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// AQuery's images: the memory cache, the cache folder of an earlier test's app, and the
		// requests whose answers the end of an earlier test dropped (they would hold the same URLs).
		BitmapAjaxCallback.clearCache();
		AQUtility.setCacheDir(null);
		Method clearTasks = BitmapAjaxCallback.class.getDeclaredMethod("clearTasks");
		clearTasks.setAccessible(true);
		clearTasks.invoke(null);
	}
}
