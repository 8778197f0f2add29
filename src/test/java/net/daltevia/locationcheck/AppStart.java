/*
 * Drives the app as a user would and prints what appears instead of asserting anything. It prints
 * the main screen's title, the activity each tab opens and the changelog dialog shown on start. It
 * then searches for Bern on the map tab and prints that screen's whole view tree.
 */
package net.daltevia.locationcheck;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric, the host here (mvn test -Pstart): MainActivity with its tabs,
 * then a search on the map tab against the GeoNames stand-in, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		System.out.println(main.getTitle());
		for (String tag : new String[] { "ZipSearch", "PlaceSearch", "MapSearch" }) {
			System.out.println("tab " + tag + ": " + shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag))
					.getContentAsIntent().getComponent().getShortClassName());
		}
		AlertDialog log = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println(shadowOf(log).getTitle() + "\n" + shadowOf(log).getMessage());
		MapTabActivity map = Robolectric.setupActivity(MapTabActivity.class);
		map.et_location.setText("Bern");
		map.btn_find.performClick();
		// Waits for the proxy server to accept connections, then polls for up to 20 seconds until
		// onPostExecute has set the marker.
		Jobs.standIn();
		Jobs.waitFor(() -> map.marker != null);
		// Runs whatever is still posted to the main looper, so the printed views reflect the
		// finished search.
		shadowOf(Looper.getMainLooper()).idle();
		print(map.getWindow().getDecorView(), "");
	}

	/**
	 * Depth-first dump in which each level adds two spaces; TextViews, which include buttons and
	 * edit fields, also show their text in quotes.
	 */
	private static void print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
