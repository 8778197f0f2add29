/*
 * Tests the list of places found for a search. It checks the rows shown for Bern and where a row
 * click and the menu lead. It also checks how feature class and continent narrow the hits.
 */
package net.daltevia.locationcheck;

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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultPlaceTest {

	/**
	 * Builds the extras the search form sends with its defaults: no special option, AND and a q
	 * search; an empty continent or featureClass leaves the hits unnarrowed.
	 */
	private Intent search(String term, String continent, String featureClass) {
		return new Intent(RuntimeEnvironment.getApplication(), ResultPlaceActivity.class).putExtra("searchkey", term)
				.putExtra("continentkey", continent).putExtra("countrykey", "").putExtra("specialkey", "")
				.putExtra("specialkey2", "&operator=AND").putExtra("specialkey3", "&q=")
				.putExtra("featureClass", featureClass);
	}

	@Test
	public void listsThePlacesFoundAndLeadsOnFromEachRow() {
		ResultPlaceActivity list = load(ResultPlaceActivity.class, search("Bern", "", ""));
		ListAdapter adapter = assertListed(list, 2);
		assertEquals("Bern", row(adapter, 0, "name"));
		assertEquals("Switzerland (CH) ", row(adapter, 0, "countryName"));
		// The population row is the number followed by population_text, and countryName ends in a
		// space.
		assertEquals("121631 " + list.getString(R.string.population_text), row(adapter, 0, "population"));
		assertEquals("capital of a political entity", row(adapter, 0, "fcodeName"));
		assertEquals("Bern Airport", row(adapter, 1, "name"));

		list.getListView().performItemClick(null, 0, 0);
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals(MapSearchActivity.class.getName(), map.getComponent().getClassName());
		// Row 0 is clicked, so the map gets Bern's own coordinates and its name as the marker
		// title.
		assertEquals("46.94809", map.getStringExtra("lat"));
		assertEquals("Bern", map.getStringExtra("searchkey"));

		for (Intent next : assertLeadsOn(list, "46.94809", "7.44744", "Bern", NearPlaceActivity.class,
				WeatherPlaceActivity.class, WikiInfoPlaceActivity.class, WikiNearPlaceActivity.class)) {
			assertEquals("CH", next.getStringExtra("country"));
			// Here the activity extra is the kategorie_place string, not the literal "Places" that
			// fromBern uses.
			assertEquals(list.getString(R.string.kategorie_place), next.getStringExtra("activity"));
		}
	}

	@Test
	public void featureClassAndContinentNarrowTheList() {
		assertEquals(1, load(ResultPlaceActivity.class, search("Bern", "", "&featureClass=S")).getListAdapter().getCount());
		// featureClass=S leaves one of the two hits, and continent NA leaves none.
		assertEquals(0, load(ResultPlaceActivity.class, search("Bern", "NA", "")).getListAdapter().getCount());
	}
}
