package net.daltevia.locationcheck;

import static net.daltevia.locationcheck.NearAndWeatherTest.fromBern;
import static net.daltevia.locationcheck.ResultZipTest.assertLeadsOn;
import static net.daltevia.locationcheck.ResultZipTest.assertListed;
import static net.daltevia.locationcheck.ResultZipTest.load;
import static net.daltevia.locationcheck.ResultZipTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WikipediaTest {

	private static final Class<?>[] MAP_AND_LISTS = { MapSearchActivity.class, NearPlaceActivity.class,
			WeatherPlaceActivity.class, WikiInfoPlaceActivity.class, WikiNearPlaceActivity.class };

	@Test
	public void infoListsTheEntriesForThePlaceNameAndOpensTheArticle() {
		WikiInfoPlaceActivity info = load(WikiInfoPlaceActivity.class,
				fromBern(WikiInfoPlaceActivity.class, "Places").putExtra("plz", "3012"));
		ListAdapter adapter = assertListed(info, 4);
		assertEquals("Bern (CH) ", row(adapter, 0, "title"));
		assertEquals("540 " + info.getString(R.string.elevation_text), row(adapter, 0, "elevation"));
		assertEquals("city", row(adapter, 0, "feature"));
		assertEquals("", row(adapter, 1, "feature"));

		info.getListView().performItemClick(null, 0, 0);
		assertEquals("https://en.wikipedia.org/wiki/Bern", shadowOf(info).getNextStartedActivity().getDataString());
		for (Intent next : assertLeadsOn(info, "46.948", "7.4474", "Bern (CH) ", MAP_AND_LISTS)) {
			assertEquals("3012", next.getStringExtra("plz"));
			assertEquals("CH", next.getStringExtra("country"));
		}
	}

	@Test
	public void nearListsTheEntriesNearThePlaceOrNearThePostalCode() {
		WikiNearPlaceActivity near = load(WikiNearPlaceActivity.class, fromBern(WikiNearPlaceActivity.class,
				"Places"));
		ListAdapter adapter = assertListed(near, 4);
		assertEquals("Bern (CH) ", row(adapter, 0, "title"));
		assertEquals("Gurten (CH) ", row(adapter, 3, "title"));
		assertEquals(near.getString(R.string.distance_text) + " 0.0105", row(adapter, 0, "distance"));

		near.getListView().performItemClick(null, 0, 0);
		assertEquals("http://en.wikipedia.org/wiki/Bern", shadowOf(near).getNextStartedActivity().getDataString());
		for (Intent next : assertLeadsOn(near, "46.948", "7.4474", "Bern (CH) ", MAP_AND_LISTS)) {
			assertEquals("CH", next.getStringExtra("country"));
		}

		Intent fromZip = fromBern(WikiNearPlaceActivity.class, "Postal codes").putExtra("plz", "10115")
				.putExtra("country", "DE");
		adapter = load(WikiNearPlaceActivity.class, fromZip).getListAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("Berlin (DE) ", row(adapter, 0, "title"));
	}
}
