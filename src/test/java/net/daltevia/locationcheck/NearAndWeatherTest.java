/*
 * Tests the screens that lead on from a found place: the nearby places and the weather stations
 * around it. It also tests what each screen does when its request fails, the device is offline or
 * the activity is recreated while loading. fromBern builds the extras these screens take. The
 * shared helpers load a screen, read its rows and follow its menu to further screens.
 */
package net.daltevia.locationcheck;

import static net.daltevia.locationcheck.ResultZipTest.assertLeadsOn;
import static net.daltevia.locationcheck.ResultZipTest.assertListed;
import static net.daltevia.locationcheck.ResultZipTest.load;
import static net.daltevia.locationcheck.ResultZipTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NearAndWeatherTest {

	/** The extras a long-press on Bern in the place list gives. */
	static Intent fromBern(Class<?> screen, String activity) {
		// The box reaches dLat = 25 / 111.12 ≈ 0.2250 degrees north and south and dLng = 0.2250 /
		// 0.65796164 ≈ 0.3419 degrees east and west, giving north ≈ 47.1731, south ≈ 46.7231, east
		// ≈ 7.7894 and west ≈ 7.1055.
		double lat = 46.94809, lng = 7.44744, dLat = 25 / 111.12, dLng = dLat / 0.65796164;
		// lat and lng are passed as strings, the four bounds as doubles.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("lat", "46.94809")
				.putExtra("lng", "7.44744").putExtra("north", lat + dLat).putExtra("south", lat - dLat)
				.putExtra("east", lng + dLng).putExtra("west", lng - dLng).putExtra("country", "CH")
				.putExtra("place", "Bern").putExtra("place_url", "Bern").putExtra("activity", activity)
				.putExtra("searchkey", "Bern");
	}

	@Test
	public void nearbyListsThePlacesWithin20KmNearestFirstAndLeadsOn() {
		NearPlaceActivity near = load(NearPlaceActivity.class,
				fromBern(NearPlaceActivity.class, "Places"));
		ListAdapter adapter = assertListed(near, 5);
		assertEquals("Bern", row(adapter, 0, "name"));
		assertEquals("Ostermundigen", row(adapter, 1, "name"));
		// Each distance row reads distance_text, a space and the km value, so the prefix is cut
		// off before parsing.
		String distance = near.getString(R.string.distance_text) + " ";
		double last = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			double km = Double.parseDouble(row(adapter, i, "distance").substring(distance.length()));
			// Each distance must be no smaller than the one before it, which shows nearest-first
			// order, and at most 20.
			assertTrue(km >= last && km <= 20);
			last = km;
		}
		assertEquals("Switzerland (CH) ", row(adapter, 1, "countryName"));
		assertEquals("15690 " + near.getString(R.string.population_text), row(adapter, 1, "population"));
		assertEquals("city, village,...", row(adapter, 1, "fclName"));
		assertEquals("populated place", row(adapter, 1, "fcodeName"));

		// Clicking row 1 opens the map on that row's place, so lat is 46.95608 and not Bern's.
		near.getListView().performItemClick(null, 1, 1);
		Intent map = shadowOf(near).getNextStartedActivity();
		assertEquals(MapSearchActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("46.95608", map.getStringExtra("lat"));

		for (Intent next : assertLeadsOn(near, "46.94809", "7.44744", "Bern", NearPlaceActivity.class,
				WeatherPlaceActivity.class, WikiInfoPlaceActivity.class, WikiNearPlaceActivity.class)) {
			assertEquals("Places", next.getStringExtra("activity"));
			assertEquals("CH", next.getStringExtra("country"));
		}
	}

	@Test
	public void nearbyTellsAFailedRequestInsteadOfACount() {
		Intent noLatitude = fromBern(NearPlaceActivity.class, "Places");
		// Without lat the request cannot succeed; the screen must then show no_data and list
		// nothing instead of a count.
		noLatitude.removeExtra("lat");
		NearPlaceActivity near = load(NearPlaceActivity.class, noLatitude);
		assertEquals(0, near.getListAdapter().getCount());
		assertEquals(near.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotatingWhileTheListLoadsClosesTheDialogAndLeavesTheOldScreenAlone() {
		Jobs.standIn();
		// Background work is held back until runAll, so each screen is still loading when it is
		// recreated.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		for (Class<? extends ListActivity> screen : List.of(NearPlaceActivity.class, WikiInfoPlaceActivity.class,
				ResultZipActivity.class)) {
			ActivityController<? extends ListActivity> controller = Robolectric.buildActivity(screen,
					fromBern(screen, "Places").putExtra("countrykey", "").putExtra("specialkey", "&placename=")).setup();
			ListActivity old = controller.get();
			Dialog loading = ShadowDialog.getLatestDialog();
			controller.recreate();
			// The loading dialog belongs to the old activity and must close when that activity
			// goes away.
			assertFalse(loading.isShowing());
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			// When the held task finishes, only the new activity may get the list; the old one
			// keeps no adapter.
			assertNull(old.getListAdapter());
			assertNotNull(controller.get().getListAdapter());
		}
	}

	@Test
	public void weatherListsTheStationsInTheBoxAndPassesTheEncodedStationOn() {
		WeatherPlaceActivity weather = load(WeatherPlaceActivity.class,
				fromBern(WeatherPlaceActivity.class, "Places"));
		ListAdapter adapter = assertListed(weather, 1);
		assertEquals("Bern / Belp", row(adapter, 0, "stationName"));
		assertEquals("ICAO: LSZB", row(adapter, 0, "ICAO"));
		assertEquals("Temperature: 5", row(adapter, 0, "temperature"));

		weather.getListView().performItemClick(null, 0, 0);
		// Clicking the station opens the map at the station's own latitude, not at Bern's.
		assertEquals("46.9125", shadowOf(weather).getNextStartedActivity().getStringExtra("lat"));

		for (Intent next : assertLeadsOn(weather, "46.9125", "7.4992", "Bern / Belp", NearPlaceActivity.class,
				WikiInfoPlaceActivity.class, WikiNearPlaceActivity.class)) {
			// URL encoding turns "Bern / Belp" into "Bern+%2F+Belp": each space becomes a plus
			// sign and the slash becomes %2F.
			assertEquals("Bern+%2F+Belp", next.getStringExtra("place_url"));
		}
	}

	@Test
	public void withNoNetworkEachScreenShowsTheDialogInstead() {
		Jobs.offline();
		for (Class<? extends ListActivity> screen : java.util.List.of(NearPlaceActivity.class,
				WeatherPlaceActivity.class, WikiInfoPlaceActivity.class, WikiNearPlaceActivity.class)) {
			// Reset before each screen, so the latest dialog is that screen's own.
			ShadowAlertDialog.reset();
			ListActivity list = Robolectric.buildActivity(screen, fromBern(screen, "Places")).setup().get();
			assertEquals(list.getString(R.string.alertdialog_no_internet_titel),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			// Offline, no list is set up at all.
			assertNull(list.getListAdapter());
		}
	}
}
