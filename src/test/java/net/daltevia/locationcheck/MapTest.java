/*
 * Covers the two map screens. One marks the place its extras give; the other looks up a typed name
 * and marks its first hit, toasting for an empty field or no hit.
 */
package net.daltevia.locationcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Test
	public void mapSearchPutsTheMarkerWhereTheExtrasSay() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapSearchActivity.class)
				.putExtra("lat", "46.94809").putExtra("lng", "7.44744").putExtra("searchkey", "3011");
		MapSearchActivity map = Robolectric.buildActivity(MapSearchActivity.class, intent).setup().get();
		// The extras are strings parsed by Double.parseDouble, and the 1e-9 tolerance only absorbs
		// floating-point rounding.
		assertEquals(46.94809, map.marker.getPosition().latitude, 1e-9);
		assertEquals(7.44744, map.marker.getPosition().longitude, 1e-9);
		assertEquals("3011", map.marker.getTitle());
	}

	@Test
	public void mapTabMarksTheTypedPlaceAndToastsAnEmptyFieldOrNoHit() {
		MapTabActivity tab = Robolectric.setupActivity(MapTabActivity.class);
		tab.btn_find.performClick();
		assertEquals(tab.getString(R.string.no_searchtearm), ShadowToast.getTextOfLatestToast());
		assertNull(tab.marker);

		Jobs.standIn();
		EditText field = tab.findViewById(R.id.et_location);
		field.setText("Atlantis");
		tab.btn_find.performClick();
		// The no-hit toast appears only after onPostExecute, so waiting for its text shows that
		// the lookup has finished.
		Jobs.waitFor(() -> tab.getString(R.string.no_location).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(tab.marker);

		field.setText("Zürich");
		tab.btn_find.performClick();
		Jobs.waitFor(() -> tab.marker != null);
		assertEquals(47.36667, tab.marker.getPosition().latitude, 1e-9);
		assertEquals(8.55, tab.marker.getPosition().longitude, 1e-9);
		// The title is the hit's name field, which here equals the typed text.
		assertEquals("Zürich", tab.marker.getTitle());
	}
}
