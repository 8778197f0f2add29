package net.daltevia.locationcheck;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.daltevia.locationcheck.utils.AboutActivity;
import net.daltevia.locationcheck.utils.AlertDialogManager;
import net.daltevia.locationcheck.utils.ChangeLog;
import net.daltevia.locationcheck.utils.ConnectionDetector;
import net.daltevia.locationcheck.utils.JSONfunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultPlaceActivity extends ListActivity {

	// URL-Constants
	private static final String SearchUrlBasis = "http://api.geonames.org/";
	private static final String SearchUrlJsonPlace = "searchJSON";
	private static final String SearchUrlAttrGeneral = "?maxRows=500"; // maximale Anzahl Treffer
	/**
	 * Read once when the class is loaded, so a later locale change does not reach the lang
	 * parameter while the process lives.
	 */
	private static String lang = Locale.getDefault().getLanguage(); // ISO-Language-Codes >
																	// de, fr, en, it,
																	// nl, etc
	private static final String SearchUrlAttrLang = "&lang=";
	
	private static final String SearchUrlAttrContinent = "&continentCode=";
	private static final String SearchUrlAttrCountry = "&country=";
	private static final String SearchUrlLogin = "&username=YOUR_GEONAMES_USERNAME";

	// Suchanfrage startet
	private static String Search_Text; // placename / 
	private static String Search_ContinentCode; // EU
	private static String Search_CountryCode; // CH , DE
	private static String Search_Special; 	// equalsName=true , startRow=valueRowNumber
	private static String Search_Special2; 	// zusätzliche URL-Parameter
	private static String Search_Special3; 	// URL-Parameter vor dem Suchtext, z.B. "&q="
	private static String FeatureClass; 	// featureClass (optional) A, H, P, S etc.  http://www.geonames.org/export/codes.html
	private static double north, south, west, east;
	private static String plz = null; 			// postalcode
	private static String country = null; 			// Ländercode
	private static String place = null; 		// Placename
	private static String place_url = null; 	// URL-encoded Placename UTF-8
	private static double endLat;
	private static double endLng;
	private static String activity; // Kategorie
	private static final int standardZoomLevel = 13; // Google-Maps standard Zoom

	// JSON
	private static String URL_PLACE = null;
	private static final String TAG_COUNTRY = "countryName";
	private static final String TAG_COUNTRY_CODE = "countryCode";
	private static final String TAG_ID = "id";
	private static final String TAG_PLACE = "name";
	private static final String TAG_FCODE = "fcodeName";
	private static final String TAG_POPULATION = "population";
	private static final String TAG_LNG = "lng";
	private static final String TAG_LAT = "lat";

	// sonstige Strings
	private static String listing_places;
	private static String population_text;
	private static String max_treffer_titel;
	private static String max_treffer_text;
	private static String alertdialog_no_internet_titel;
	private static String alertdialog_no_internet_text1;
	private static String yes;
	private static String no;
	private static String clipped;
	/**
	 * Name of the array in the service's response that holds one object per hit.
	 */
	private static String nameJSONArray = "geonames"; // HashMap mit <JSONArray nameJSONArray>
														// bestückt

	// Longclick Dialog
	CharSequence[] items;

	// HashMap für ListView
	ArrayList<HashMap<String, String>> mylist;
	ListView lv;

	// Progress Dialog
	private ProgressDialog pDialog;
	private LoadJson loadJson;

	// Connection detector
	ConnectionDetector cd;

	// Alert dialog manager
	AlertDialogManager alert = new AlertDialogManager();

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listplaceholder);

		// Extras and resource strings must be loaded before the URL is built and before LoadJson
		// starts, since onPreExecute shows listing_places.
		getIntentExtras();
		getStringAndArraysFromResources();
		setActivityTitle();

		// The parts are joined raw in this fixed order with no encoding, so each extra must
		// already be URL-ready; Search_Special3 sits before Search_Text to supply its parameter
		// name, and a missing extra is appended as the text "null".
		URL_PLACE = SearchUrlBasis + SearchUrlJsonPlace + SearchUrlAttrGeneral
				+ SearchUrlAttrLang + lang + Search_Special3 + Search_Text
				+ SearchUrlAttrContinent + Search_ContinentCode
				+ SearchUrlAttrCountry + Search_CountryCode + Search_Special
				+ SearchUrlLogin + Search_Special2 + FeatureClass;

		cd = new ConnectionDetector(getApplicationContext());

		// Check for internet connection
		if (!cd.isConnectingToInternet()) {
			showAlertDialog(ResultPlaceActivity.this,
					alertdialog_no_internet_titel, alertdialog_no_internet_text1, false);
		} else {
			// Hashmap for ListView
			mylist = new ArrayList<HashMap<String, String>>();

			// Loading Json in Background Thread, kept so that onDestroy can cancel it
			loadJson = new LoadJson();
			loadJson.execute();

			lv = getListView();

			setLongClickListener(lv);
			setShortClickListener(lv);

		}

	} // Ende of onCreate

	/**
	 * A rotation destroys this screen while LoadJson may still run: its dialog is closed here,
	 * and the cancelled task does not hand its list to this screen.
	 */
	@Override
	protected void onDestroy() {
		if (loadJson != null) {
			loadJson.cancel(true);
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	protected void getIntentExtras() {

		// Intent holen + Daten extrahieren
		Intent intent = getIntent();
		// All search fields are static, so a later instance overwrites them for every instance.
		Search_Text = intent.getStringExtra("searchkey");
		Search_ContinentCode = intent.getStringExtra("continentkey");
		Search_CountryCode = intent.getStringExtra("countrykey");
		Search_Special = intent.getStringExtra("specialkey");
		Search_Special2 = intent.getStringExtra("specialkey2");
		Search_Special3 = intent.getStringExtra("specialkey3");
		FeatureClass = intent.getStringExtra("featureClass");

	}

	private void getStringAndArraysFromResources() {
		Resources getRes = getResources();

		listing_places = getRes.getString(R.string.listing_places).toString();
		population_text = getRes.getString(R.string.population_text).toString();
		max_treffer_titel = getRes.getString(R.string.max_treffer_titel).toString();
		max_treffer_text = getRes.getString(R.string.max_treffer_text).toString();
		alertdialog_no_internet_titel = getRes.getString(R.string.alertdialog_no_internet_titel).toString();
		alertdialog_no_internet_text1 = getRes.getString(R.string.alertdialog_no_internet_text1).toString();
		yes = getRes.getString(android.R.string.yes).toString();
		no = getRes.getString(android.R.string.no).toString();
		clipped = getRes.getString(R.string.clipped).toString();
		activity = getRes.getString(R.string.kategorie_place).toString();
		items = getRes.getStringArray(R.array.longclicklistview);

	}

	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting alert dialog icon
		alertDialog.setIcon((android.R.drawable.ic_dialog_alert));

		// Setting No Button
		alertDialog.setButton(no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// "Yes" opens the Wi-Fi settings; the dialog is not dismissed here and the search is not
		// retried afterwards.
		alertDialog.setButton2(yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								android.provider.Settings.ACTION_WIFI_SETTINGS);
						startActivity(intent);
					}
				});

		alertDialog.show();
	}

	protected void setActivityTitle() {
		String kategorie = getResources().getString(R.string.kategorie_place)
				.toString();
		setTitle(".. -> " + kategorie);
	};

	public void setShortClickListener(final ListView lv) {

		// on selecting single place
		// launching map screen
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// getting values from selected ListItem
				HashMap<String, String> o = (HashMap<String, String>) lv
						.getItemAtPosition(position);
				// Coordinates are passed on as strings exactly as they came from the response.
				final String longitude = o.get("lng");
				final String latitude = o.get("lat");

				// Starting a new Intent
				Intent myIntent = new Intent(ResultPlaceActivity.this,
						MapSearchActivity.class);

				// Sending coordinates to next Activity
				myIntent.putExtra("lng", longitude);
				myIntent.putExtra("lat", latitude);
				// Search_Text is static, so it holds the value from the most recent onCreate.
				myIntent.putExtra("searchkey", Search_Text);
				startActivity(myIntent);

			}
		});
	}

	public void setLongClickListener(final ListView lv) {

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// getting values from selected ListItem
				HashMap<String, String> o = (HashMap<String, String>) lv
						.getItemAtPosition(position);

				place = o.get("name");
				// If encoding fails, place_url keeps its value from the previous long-click.
				try {
					place_url = URLEncoder.encode(o.get("name"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					Toast.makeText(ResultPlaceActivity.this, "error",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				country = o.get("countryCode");

				final String longitude = o.get("lng"); // kommt als String
				final String latitude = o.get("lat"); // kommt als String

				// If parsing fails, endLat and endLng keep the values from the previous
				// long-click, and the box is built from those.
				try {
					endLng = Double.parseDouble(longitude); // in double umwandeln
					endLat = Double.parseDouble(latitude);
				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}

				// Zur Berechnung der N,S,O,W Koordinaten
				double radius = 25;
				double km_per_degree = 111.12; // km pro Breitengrad (60 Seemeilen)
				double cosinus = 0.65796164; // fester Kosinus des Breitengrads
				// Converts the 25 km radius into a box in degrees: 25 / 111.12 ≈ 0.225 degrees of
				// latitude each way.
				north = endLat + radius / km_per_degree;
				south = endLat - radius / km_per_degree;
				// Longitude degrees shrink with latitude, so the offset is divided by the fixed
				// cosine: 0.225 / 0.658 ≈ 0.342 degrees each way, whatever the clicked place's
				// latitude.
				east = endLng + radius / km_per_degree / cosinus;
				west = endLng - radius / km_per_degree / cosinus;

				showDialogLongClick(latitude, longitude, north, south, east, west,
						plz, country, place, place_url);

				return true;

			}

		});
	}


	protected void showDialogLongClick(final String latitude,
			final String longitude, final double north, final double south,
			final double east, final double west, final String plz,
			final String country, final String place, final String place_url) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.make_selection);

		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {

				// These indices follow the order of R.array.longclicklistview; reordering that
				// array changes which action each entry starts.
				if (item == 0) { // Nearby Places
					Intent myIntent = new Intent(ResultPlaceActivity.this,NearPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
				} else if (item == 1) { // Weather Info
					Intent myIntent = new Intent(ResultPlaceActivity.this,WeatherPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
				} else if (item == 2) { // Wiki Info
					Intent myIntent = new Intent(ResultPlaceActivity.this,WikiInfoPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
				} else if (item == 3) { // Wiki Nearby
					Intent myIntent = new Intent(ResultPlaceActivity.this,WikiNearPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
				} else if (item == 4) { // Copy to clipboard
					copyToClipboard();
				} else if (item == 5) { // Open =geo-feature
					openGeoLink(latitude, longitude);
				}		
			}

			private void copyToClipboard() {
				ClipboardManager clipboard = (ClipboardManager) ResultPlaceActivity.this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies only the place name, taken from the field set by the last long-click.
				clipboard.setText(place);
				Toast toast = Toast.makeText(ResultPlaceActivity.this, place
						+ " " + clipped, Toast.LENGTH_SHORT);
				toast.show();
			}

		});

		// Alert - Cancel Button
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The box, plz, country, place, place_url and activity are read from the static fields set by
	 * the last long-click, not passed in.
	 */
	public void setIntentExtrasAndStartActivity(Intent myIntent,
			final String latitude, final String longitude) {
		myIntent.putExtra("lat", latitude);
		myIntent.putExtra("lng", longitude);
		myIntent.putExtra("north", north);
		myIntent.putExtra("south", south);
		myIntent.putExtra("east", east);
		myIntent.putExtra("west", west);
		myIntent.putExtra("plz", plz);
		myIntent.putExtra("country", country);
		myIntent.putExtra("place", place);
		myIntent.putExtra("place_url", place_url);
		myIntent.putExtra("activity", activity);
		myIntent.putExtra("searchkey", Search_Text);
		startActivity(myIntent);
	}

	public void openGeoLink(final String latitude, final String longitude) {
		// Define String uri >>
		String uri = "geo:" + latitude + "," + longitude + "?z="
				+ standardZoomLevel;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// With CATEGORY_BROWSABLE, only activities declaring that category can receive the intent.
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(uri));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(ResultPlaceActivity.this, "error", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_tab_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.menu_about) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menu_changelog) {
			ChangeLog cl = new ChangeLog(this);
			cl.getFullLogDialog().show();
		} else if (item.getItemId() == R.id.menu_exit) {
			// Ends the whole process, not just this activity.
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;

	}

	/**
	 * Background Async Task to load all places by making HTTP Request
	 * */

	class LoadJson extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ResultPlaceActivity.this);
			pDialog.setMessage(listing_places);
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits until onPostExecute dismisses it, even when the
			// request fails.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting Value from URL
		 * */

		protected String doInBackground(String... args) {
			JSONObject json = JSONfunctions.getJSONfromURL(URL_PLACE);

			// Any failure, including a missing "geonames" array or a null result, is logged and
			// returned, so the list keeps the rows added so far and the toast tells the failure.
			try {
				// Getting Array of places
				JSONArray value_place = json.getJSONArray(nameJSONArray);

				// looping through All value
				for (int i = 0; i < value_place.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();

					JSONObject e = value_place.getJSONObject(i);

					// Adding each child value as HashMap key => value
					map.put(TAG_ID, String.valueOf(i));
					map.put(TAG_PLACE, e.getString(TAG_PLACE));
					// Country and population are stored as display text, so only name, country code, lat and lng
					// hold raw values.
					map.put(TAG_COUNTRY, e.getString(TAG_COUNTRY) + " (" + e.getString(TAG_COUNTRY_CODE)
								+ ") ");
					map.put(TAG_COUNTRY_CODE, e.getString(TAG_COUNTRY_CODE));
					map.put(TAG_FCODE, e.getString(TAG_FCODE));
					map.put(TAG_POPULATION, e.getString(TAG_POPULATION) + " "
								+ population_text);
					map.put(TAG_LNG, e.getString(TAG_LNG));
					map.put(TAG_LAT, e.getString(TAG_LAT));

					// The list is filled on the worker thread; the adapter is only attached in
					// onPostExecute, after the loop has finished.
					mylist.add(map);

				}
			} catch (JSONException e) {
				e.printStackTrace();
				return e.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return e.toString();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String error) {
			// dismiss the dialog after getting all value
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {

					/**
					 * Updating parsed JSON data into ListView
					 * */

					ListAdapter adapter = new SimpleAdapter(ResultPlaceActivity.this,
							mylist, R.layout.result_place, new String[] {
									TAG_PLACE, TAG_COUNTRY, TAG_POPULATION,
									TAG_FCODE }, new int[] { R.id.item_title,
									R.id.item_subtitle, R.id.item_subtitle2,
									R.id.item_subtitle3 });
					// updating listview
					setListAdapter(adapter);

					// Maximum & number of search result
					int list_size = mylist.size();

					// The 500 must match maxRows=500 in SearchUrlAttrGeneral; a full list means
					// there may be more hits than were returned. A failure is told instead.
					if (error != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.no_data),
								Toast.LENGTH_LONG).show();
					} else if (list_size < 500) {
						Toast toast = Toast.makeText(getApplicationContext(),
								list_size + " " + max_treffer_titel,
								Toast.LENGTH_LONG);
						toast.show();
					} else {
						Toast toast2 = Toast.makeText(getApplicationContext(),
								max_treffer_text, Toast.LENGTH_LONG);
						toast2.show();
					}
				}
			});
		}
	}

}
