package net.daltevia.locationcheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultZipTest {

	static <T extends ListActivity> T load(Class<T> type, Intent intent) {
		Jobs.standIn();
		T list = Robolectric.buildActivity(type, intent).setup().get();
		Jobs.waitFor(() -> list.getListAdapter() != null);
		return list;
	}

	/** The list shows count rows and its toast tells that count. */
	static ListAdapter assertListed(ListActivity list, int count) {
		assertEquals(count, list.getListAdapter().getCount());
		assertEquals(count + " " + list.getString(R.string.max_treffer_titel), ShadowToast.getTextOfLatestToast());
		return list.getListAdapter();
	}

	@SuppressWarnings("unchecked")
	static String row(ListAdapter adapter, int position, String key) {
		return ((HashMap<String, String>) adapter.getItem(position)).get(key);
	}

	/** Long-presses the first row, picks the dialog's item and returns what that started. */
	static Intent longPress(ListActivity list, int item) {
		ListView lv = list.getListView();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(list).getNextStartedActivity();
	}

	static void assertPassesThePlaceOn(Intent intent, Class<?> screen, String lat, String lng, String place) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(lat, intent.getStringExtra("lat"));
		assertEquals(lng, intent.getStringExtra("lng"));
		assertEquals(place, intent.getStringExtra("place"));
		double north = intent.getDoubleExtra("north", 0), west = intent.getDoubleExtra("west", 0);
		assertEquals(Double.parseDouble(lat) + 25 / 111.12, north, 1e-9);
		assertEquals(Double.parseDouble(lat) - 25 / 111.12, intent.getDoubleExtra("south", 0), 1e-9);
		assertEquals(Double.parseDouble(lng) + 25 / 111.12 / 0.65796164, intent.getDoubleExtra("east", 0), 1e-9);
		assertEquals(Double.parseDouble(lng) - 25 / 111.12 / 0.65796164, west, 1e-9);
	}

	/**
	 * Long-presses the first row and picks each item in turn: the screens, then copying the place
	 * name, then the geo: link. Gives what the screens' items started.
	 */
	static List<Intent> assertLeadsOn(ListActivity list, String lat, String lng, String place, Class<?>... screens) {
		List<Intent> started = new ArrayList<>();
		for (int item = 0; item < screens.length; item++) {
			started.add(longPress(list, item));
			assertPassesThePlaceOn(started.get(item), screens[item], lat, lng, place);
		}
		longPress(list, screens.length);
		assertEquals(place, clipboard());
		assertEquals("geo:" + lat + "," + lng + "?z=13", longPress(list, screens.length + 1).getData().toString());
		return started;
	}

	static String clipboard() {
		ClipboardManager cb = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		return cb.getPrimaryClip().getItemAt(0).getText().toString();
	}

	private Intent search(String term, String country) {
		return new Intent(RuntimeEnvironment.getApplication(), ResultZipActivity.class).putExtra("searchkey", term)
				.putExtra("countrykey", country).putExtra("specialkey", "&postalcode=");
	}

	@Test
	public void listsTheMatchingPostalCodesAndLeadsOnFromEachRow() {
		ResultZipActivity list = load(ResultZipActivity.class, search("8001", ""));
		ListAdapter adapter = assertListed(list, 2);
		assertEquals("8001", row(adapter, 0, "postalCode"));
		assertEquals("Zürich", row(adapter, 0, "placeName"));
		assertEquals("Switzerland (CH) ", row(adapter, 0, "countryNameAll"));
		assertEquals("South Africa (ZA) ", row(adapter, 1, "countryNameAll"));

		ListView lv = list.getListView();
		lv.performItemClick(null, 0, 0);
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals(MapSearchActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("47.36667", map.getStringExtra("lat"));
		assertEquals("8.55", map.getStringExtra("lng"));
		assertEquals("8001", map.getStringExtra("searchkey"));

		for (Intent next : assertLeadsOn(list, "47.36667", "8.55", "Zürich", NearPlaceActivity.class,
				WeatherPlaceActivity.class, WikiInfoPlaceActivity.class, WikiNearPlaceActivity.class)) {
			assertEquals("8001", next.getStringExtra("plz"));
			assertEquals("CH", next.getStringExtra("country"));
			assertEquals("Z%C3%BCrich", next.getStringExtra("place_url"));
			assertEquals(list.getString(R.string.kategorie_zip), next.getStringExtra("activity"));
		}
	}

	@Test
	public void countryNarrowsTheListAndNoNetworkShowsTheDialogInstead() {
		assertEquals(1, load(ResultZipActivity.class, search("8001", "ZA")).getListAdapter().getCount());

		Jobs.offline();
		ResultZipActivity offline = Robolectric.buildActivity(ResultZipActivity.class, search("8001", "")).setup().get();
		assertEquals(offline.getString(R.string.alertdialog_no_internet_titel),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(null, offline.getListAdapter());
	}
}
