/*
 * Looks up a typed place name with GeoNames in the background and marks the first hit on the
 * embedded map. The button listener runs on the UI thread and either toasts on empty input or
 * starts a new LoadJson. doInBackground builds the query from the constant parts and fetches it
 * off the main thread. onPostExecute, back on the UI thread, then toasts or hands the hit to
 * MapSearchActivity.showPlace, which replaces the previous marker.
 */
package net.daltevia.locationcheck;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.net.URLEncoder;
import java.util.Locale;

import net.daltevia.locationcheck.utils.JSONfunctions;

import org.json.JSONObject;

/**
 * The map tab: the typed place is looked up with GeoNames and its first hit is marked on the map.
 */
public class MapTabActivity extends Activity {

	// Search Url parts
	private static final String SearchUrlBasis = "http://api.geonames.org/";
	private static final String SearchUrlJsonPlace = "searchJSON";
	private static final String SearchUrlAttrGeneral = "?maxRows=1";
	private static final String SearchUrlAttrText = "&q=";
	private static final String SearchUrlAttrLang = "&lang=";
	private static final String SearchUrlLogin = "&username=YOUR_GEONAMES_USERNAME";
	/**
	 * Read once when the class loads, so a language change while the process runs does not reach
	 * later queries; a device set to German sends &lang=de.
	 */
	private static String lang = Locale.getDefault().getLanguage(); // Default Device language

	EditText et_location;
	Button btn_find;
	GoogleMap googleMap;
	Marker marker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_tab);

		et_location = (EditText) findViewById(R.id.et_location);
		btn_find = (Button) findViewById(R.id.btn_find);
		googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

		btn_find.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String location = et_location.getText().toString();
				if (location.equals("")) {
					Toast.makeText(getApplicationContext(), getString(R.string.no_searchtearm), Toast.LENGTH_LONG).show();
				} else {
					new LoadJson().execute(location);
				}
			}
		});
	}

	/**
	 * Fetches the first GeoNames hit for the place in the background; null when there is none.
	 */
	class LoadJson extends AsyncTask<String, String, JSONObject> {

		protected JSONObject doInBackground(String... args) {
			try {
				// For "Zürich" the term part becomes &q=Z%C3%BCrich, because URLEncoder writes
				// non-ASCII as UTF-8 percent escapes and spaces as plus signs.
				String url = SearchUrlBasis + SearchUrlJsonPlace + SearchUrlAttrGeneral + SearchUrlAttrText
						+ URLEncoder.encode(args[0], "utf-8") + SearchUrlAttrLang + lang + SearchUrlLogin;
				// A null answer from getJSONfromURL, a missing geonames array or an empty one all
				// throw here and end in the catch below.
				return JSONfunctions.getJSONfromURL(url).getJSONArray("geonames").getJSONObject(0);
			} catch (Exception e) {
				return null; // no answer or no hit
			}
		}

		protected void onPostExecute(JSONObject place) {
			if (place == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.no_location), Toast.LENGTH_LONG).show();
				return;
			}
			marker = MapSearchActivity.showPlace(googleMap, place.optDouble("lat"), place.optDouble("lng"),
					place.optString("name"));
		}
	}
}
