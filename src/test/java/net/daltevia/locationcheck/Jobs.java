/*
 * Gives the tests blocking helpers for app code that runs on real background threads. poll spins
 * until a deadline. waitFor also drains the main looper each round, so results that workers post
 * back get delivered. started, standIn and assertCountryWhileDrawing are built on these two.
 * offline changes the shadow ConnectivityManager for the rest of the test.
 */
package net.daltevia.locationcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the job tests share: waiting for background work, the stand-in, and going offline. */
final class Jobs {

	private Jobs() {
	}

	/** Lets background threads run and idles the main looper until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		poll(() -> {
			// The test thread is the main thread, so without idling here onPostExecute and other
			// posted UI work would never run.
			shadowOf(Looper.getMainLooper()).idle();
			return condition.getAsBoolean();
		});
	}

	private static void poll(BooleanSupplier condition) {
		// Gives up with a "timed out" failure after 20 seconds, checking every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the search form's worker thread to start the next screen. */
	static Intent started(Activity form) {
		// peek leaves the intent queued, so the loop can check it again and again; get then
		// removes it, so the next call waits for a new start.
		poll(() -> shadowOf(form).peekNextStartedActivity() != null);
		return shadowOf(form).getNextStartedActivity();
	}

	/** Searches again and again while the UI thread draws the spinner's rows, as scrolling does. */
	static void assertCountryWhileDrawing(Activity form, Button submit, Spinner spinner, String code) {
		for (int i = 0; i < 20; i++) {
			submit.performClick();
			long end = System.currentTimeMillis() + 20000;
			while (shadowOf(form).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
				// Row i % 10 cycles through the first ten rows, so the spinner must hold at least
				// ten.
				spinner.getAdapter().getView(i % 10, null, spinner);
			}
			assertEquals(code, started(form).getStringExtra("countrykey"));
		}
	}

	/** Waits until the GeoNames stand-in, reached through the JVM proxy setting, takes connections. */
	static void standIn() {
		String host = System.getProperty("http.proxyHost");
		// Both proxy properties must be set; a missing port makes parseInt throw.
		int port = Integer.parseInt(System.getProperty("http.proxyPort"));
		waitFor(() -> {
			try (Socket socket = new Socket(host, port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
