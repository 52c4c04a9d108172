package dk.melnenix.bilen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubserver.WebserviceStub;

/**
 * Shared test steps: the stub web server, waiting on background work, and the app started as the
 * launcher starts it.
 */
public final class TestSupport {

	/**
	 * Static, so the server is kept for every later test in the same sandbox.
	 */
	private static WebserviceStub stub;

	/**
	 * Starts the stub server once per sandbox on a free port and points this test's App at it, in
	 * place of the configured port.
	 */
	public static WebserviceStub startStub() {
		if (stub == null) {
			stub = WebserviceStub.start(0);
		}
		App app = App.getInstance();
		String port = ":" + stub.getPort() + "/";
		app.WEBSERVICE_URL = app.WEBSERVICE_URL.replaceFirst(":\\d+/", port);
		app.WEATHERSERVICE_URL = app.WEATHERSERVICE_URL.replaceFirst(":\\d+/", port);
		app.TRANSLATION_URL = app.TRANSLATION_URL.replaceFirst(":\\d+/", port);
		return stub;
	}

	/** Runs the main looper until cond holds; background tasks run on their own threads meanwhile. */
	public static void idleUntil(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Runs whatever background threads have posted, so their results are delivered before
			// the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition that holds at the deadline still passes.
			if (System.currentTimeMillis() > end) {
				fail("condition not met within " + timeoutMs + " ms");
			}
			try {
				// A short sleep lets the background threads move on without a busy spin.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Loads the start-up data from the stub server as the launcher does and shows the menu. */
	public static MainFragmentActivity startApp() {
		startStub();
		App.loadWebserviceDataWithCountry();
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Delivers what the load and the new activity posted to the main looper before the caller
		// reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
