/*
 * Lists places near a coordinate, fetched from the GeoNames findNearbyJSON service, and offers
 * actions on each row. onCreate reads the coordinate and context from the starting intent, loads
 * display strings and builds the request URL. It then either shows a no-internet dialog or starts
 * LoadJson, which fills mylist off the UI thread and binds it to the list through a SimpleAdapter.
 * A short click opens the row on the map screen. A long click computes a box around the row and
 * offers a dialog whose choices start other screens, copy the name or open a geo link.
 */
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
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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

public class NearPlaceActivity extends ListActivity {
	/**
	 * Pieces of the request URL, joined in onCreate in this order. The radius is fixed at 20 and
	 * maxRows at 500, and onPostExecute tests for that 500 cap.
	 */
	private static final String SearchUrlBasis = "http://api.geonames.org/";
	private static String Search_Text;
	private static final String SearchUrlJsonNear = "findNearbyJSON";
	private static final String SearchUrlLat = "?lat=";
	private static final String SearchUrlLng = "&lng=";
	private static final String SearchUrlLang = "&lang=";
	private static final String SearchUrlAttrRadius = "&radius=20";
	private static final String SearchUrlAttrGeneral = "&maxRows=500";
	private static final String SearchUrlLogin = "&username=YOUR_GEONAMES_USERNAME";
	private static String URL_NEAR = null;
	/**
	 * Key of the response array that holds one object per place.
	 */
	private static String nameJSONArray = "geonames";
    // Progress Dialog
    private ProgressDialog pDialog;
    private LoadJson loadJson;
    private static String listing_places;
    // Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();
	// Internet detector
	ConnectionDetector cd;
	// Options of the long click dialog
	CharSequence items[];
	// translatable string r/Ressources
	private static String distance_text, population_text, max_treffer_text, max_treffer_titel,
	alertdialog_no_internet_titel, alertdialog_no_internet_text1, yes, no, clipped;
	// JSON node keys
	private static final String TAG_ID = "id";
	/**
	 * These keys name both the response fields and the map keys in each row, and the SimpleAdapter
	 * binds by them. The click listeners read "name", "lng", "lat" and "countryCode" as literals,
	 * so those four must stay equal to these constants.
	 */
	private static final String TAG_PLACE = "name"; // Name of the location
	private static final String TAG_DISTANCE = "distance";
	private static final String TAG_COUNTRY = "countryName";
	private static final String TAG_COUNTRY_CODE = "countryCode";
	private static final String TAG_FCODE = "fcodeName";
	private static final String TAG_FCLNAME = "fclName";
	private static final String TAG_POPULATION = "population";
	private static final String TAG_LNG = "lng";
	private static final String TAG_LAT = "lat";
	// To get current language
	private static String lang = Locale.getDefault().getLanguage();
	// Array List
	ArrayList<HashMap<String, String>> mylist;
	// Data of the selected place
	private static String latitude, longitude, plz, country, place, activity, place_url;
	/**
	 * Parsed coordinates of the last long-clicked row and the box around it. These are static, so
	 * a later instance of this screen overwrites them, and setIntentExtrasAndStartActivity reads
	 * them from here.
	 */
	private static double north, east, south, west, endLng, endLat;
	ListView lv;
	/**
	 * Sent as the z value of the geo link built in openGeoLink.
	 */
	private static final int standardZoomLevel = 13;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listplaceholder);
		// Order matters. The URL below needs latitude and longitude from the intent, and LoadJson
		// needs the cached strings for its dialog and row texts.
		getIntentExtras();
		getStringAndArraysFromResources();
		setActivityTitle();
		
		// For lat 48.1, lng 11.5 and language "de", the query reads
		// ?lat=48.1&lng=11.5&lang=de&radius=20&maxRows=500 followed by the username.
		URL_NEAR = SearchUrlBasis + SearchUrlJsonNear + SearchUrlLat + latitude + SearchUrlLng
				+ longitude + SearchUrlLang + lang + SearchUrlAttrRadius
				+ SearchUrlAttrGeneral + SearchUrlLogin;
		
		// Get Internet status as boolean
		cd = new ConnectionDetector(getApplicationContext());
		// Without a connection only the dialog appears. No list is built, no listeners are set and
		// loadJson stays null, so onDestroy skips it.
		if (!cd.isConnectingToInternet()) {
			showAlertDialog(NearPlaceActivity.this, alertdialog_no_internet_titel,
					alertdialog_no_internet_text1, false);
		} else {
			mylist = new ArrayList<HashMap<String, String>>();
			// Started after mylist is created, because the task appends to it. Kept so that
			// onDestroy can cancel it.
			loadJson = new LoadJson();
			loadJson.execute();
			// Listeners are attached before any data arrives. They only fire on rows once
			// onPostExecute has set the adapter.
			lv = getListView();
			setLongClickListener(lv);
			setShortClickListener(lv);
		}
	}

	/**
	 * A rotation destroys this screen while LoadJson may still run: its dialog is closed here,
	 * and the cancelled task does not hand its list to this screen.
	 */
	@Override
	protected void onDestroy() {
		if (loadJson != null) {
			loadJson.cancel(true);
			// pDialog is set by now, because execute runs onPreExecute on the calling thread
			// before it returns.
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * An extra that is absent leaves its field null. plz and activity are only carried on to later
	 * screens through setIntentExtrasAndStartActivity.
	 */
	protected void getIntentExtras() {
		// Get the intent which started this activity
		Intent intent = getIntent();
		latitude = intent.getStringExtra("lat");
		longitude = intent.getStringExtra("lng");
		plz = intent.getStringExtra("plz");
		country = intent.getStringExtra("country");
		place = intent.getStringExtra("place");
		activity = intent.getStringExtra("activity");
		Search_Text = intent.getStringExtra("searchkey");
	}

	private void getStringAndArraysFromResources() {
		Resources getRes = getResources();
		listing_places = getRes.getString(R.string.listing_places).toString();
		distance_text = getRes.getString(R.string.distance_text).toString();
		population_text = getRes.getString(R.string.population_text).toString();
		max_treffer_titel = getRes.getString(R.string.max_treffer_titel).toString();
		max_treffer_text = getRes.getString(R.string.max_treffer_text).toString();
		alertdialog_no_internet_titel = getRes.getString(R.string.alertdialog_no_internet_titel)
				.toString();
		alertdialog_no_internet_text1 = getRes.getString(R.string.alertdialog_no_internet_text1)
				.toString();
		yes = getRes.getString(android.R.string.yes).toString();
		no = getRes.getString(android.R.string.no).toString();
		clipped = getRes.getString(R.string.clipped).toString();
		// The order of this array fixes the indices 0 to 5 that showDialogLongClick branches on.
		items = getRes.getStringArray(R.array.longclicklistview);
	}

	/**
	 * Function to show settings alert dialog On pressing settings button will
	 * lauch Settings Options
	 * */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		// The first button (no) only closes the dialog. The second (yes) opens the system Wi-Fi
		// settings so the user can get a connection.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// Setting Dialog Title
		alertDialog.setTitle(title);
		// Setting Dialog Message
		alertDialog.setMessage(message);
		// Setting Icon to Dialog
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		// Setting Cancel Button
		alertDialog.setButton(no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Setting OK Button
		alertDialog.setButton2(yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	protected void setActivityTitle() {
		String kategorie = getResources().getString(R.string.kategorie_near_place).toString();
		setTitle(".. -> .. -> " + kategorie);
	}

	/*
	 * Click event for single list row click to next activity
	 * */
	public void setShortClickListener(ListView lv) {
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getting values from selected ListItem
				HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);
				// Overwrites the shared static coordinates with those of the tapped row.
				longitude = o.get("lng");
				latitude = o.get("lat");

				// Starting new intent
				Intent myIntent = new Intent(NearPlaceActivity.this, MapSearchActivity.class);
				// Only the row's coordinates and the original search text go to the map screen.
				myIntent.putExtra("lng", longitude);
				myIntent.putExtra("lat", latitude);
				// Pass the search text on
				myIntent.putExtra("searchkey", Search_Text);
				startActivity(myIntent);
			}
		});
	}

	/*
	 * Click event for single list row click
	 * 
	 * @param event
	 */
	public void setLongClickListener(ListView lv) {
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// getting values from selected ListItem
				HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);

				// For a name of "New York", place becomes "New York" and place_url becomes
				// "New+York". If encoding fails, place_url keeps its previous value.
				place = o.get("name");
				try {
					place_url = URLEncoder.encode(o.get("name"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					Toast.makeText(NearPlaceActivity.this, "error", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				// Shows the encoded name as a short notice.
				Toast.makeText(NearPlaceActivity.this, place_url, Toast.LENGTH_SHORT).show();
				country = o.get("countryCode");
				longitude = o.get("lng");
				latitude = o.get("lat");

				try {
					// If parsing fails, endLng and endLat keep the values of the previous row, or
					// 0.0 on first use.
					endLng = Double.parseDouble(longitude);
					endLat = Double.parseDouble(latitude);
				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}
				// Calculate north, east, south, west boarder for map
				double radius = 25; // 25 km
				// The box is 25 km each way. Latitude changes by 25 / 111.12 ≈ 0.2250 degrees, and
				// longitude by that divided by 0.65796164 ≈ 0.3419 degrees.
				double km_per_degree = 111.12;
				double cosinus = 0.65796164;
				// Example: endLat 50.0 gives north 50.2250 and south 49.7750.
				north = endLat + (radius / km_per_degree);
				south = endLat - (radius / km_per_degree);
				east = endLng + (radius / km_per_degree / cosinus);
				west = endLng - (radius / km_per_degree / cosinus);

				showDialogLongClick(latitude, longitude, north, south, east, west, plz, country,
						place, place_url);

				// Returning true consumes the long click, so onItemClick does not also run for the
				// same press.
				return true;
			}
		});
	}

	/**
	 * The parameters are final so the dialog listener can read them after this method returns.
	 * Inside the listener they shadow the static fields of the same names.
	 */
	protected void showDialogLongClick(final String latitude, final String longitude,
			final double north, final double south, final double east, final double west,
			final String plz, final String country, final String place, final String place_url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.make_selection);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Indices follow the order of the longclicklistview array loaded in
				// getStringAndArraysFromResources.
				if (item == 0) {
					// Item 0 opens a new list of this kind around the chosen row. Its
					// getIntentExtras then rewrites the static fields shared with this instance.
					Intent myIntent = new Intent(NearPlaceActivity.this, NearPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
				} else if (item == 1) {
					Intent myIntent = new Intent(NearPlaceActivity.this, WeatherPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
				} else if (item == 2) {
					Intent myIntent = new Intent(NearPlaceActivity.this,
							WikiInfoPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
				} else if (item == 3) {
					Intent myIntent = new Intent(NearPlaceActivity.this,
							WikiNearPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
				} else if (item == 4) {
					copyToClipboard();
				} else if (item == 5) {
					openGeoLink(latitude, longitude);
				}
			}

			@SuppressWarnings("deprecation")
			private void copyToClipboard() {
				// Copy text to clipboard
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Copies the unencoded name, not place_url.
				clipboard.setText(place);
				// Inform user of what was copied to clipboard
				Toast.makeText(NearPlaceActivity.this, place + " " + clipped, Toast.LENGTH_SHORT)
						.show();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * lat and lng come from the arguments. The box comes from the static fields set by the last
	 * long click, and plz and activity come from the intent that started this screen.
	 */
	public void setIntentExtrasAndStartActivity(Intent myIntent, String latitude, String longitude) {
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

	public void openGeoLink(String latitude, String longitude) {
		// For this you need an installed app that can handle geo links
		// e.g. Google Maps
		String geolink = "geo:" + latitude + "," + longitude + "?z=" + standardZoomLevel;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(geolink));
		// When no installed app handles geo links, startActivity throws, and a short "error"
		// notice is shown instead.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(NearPlaceActivity.this, "error", Toast.LENGTH_SHORT).show();
		}
	}

	
	// Creating the menu with xml
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tab_search, menu);
		return true;
	}

	// Managing click on options menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// true marks the item as handled here; other items fall through to the superclass result.
		boolean returnVal = true;
		if (item.getItemId() == R.id.menu_about) {
			startActivity(new Intent(this, AboutActivity.class));
		} else if (item.getItemId() == R.id.menu_changelog) {
			ChangeLog cl = new ChangeLog(this);
			cl.getFullLogDialog().show(); // always show full changelog
		} else if (item.getItemId() == R.id.menu_exit) {
			// Ends the whole process at once, closing every screen of the app without the usual
			// finish steps.
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		} else
			returnVal = super.onOptionsItemSelected(item);

		return returnVal;
	}

	/**
	 * Runs the request and parsing on a background thread and builds the list on the UI thread. It
	 * returns null on success or an error text that onPostExecute uses to pick the notice.
	 */
	class LoadJson extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(NearPlaceActivity.this);
			pDialog.setMessage(listing_places);
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot dismiss it while the request runs. Only
			// onPostExecute or onDestroy closes it.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		/**
		 * Getting all places from url
		 * */

		@Override
		protected String doInBackground(String... args) {
			JSONObject json = JSONfunctions.getJSONfromURL(URL_NEAR);

			// Any exception stops the loop. Rows added before it stay in mylist and are still
			// shown, and the returned message marks the load as failed.
			try {
				// Getting Array of Places
				JSONArray places = json.getJSONArray(nameJSONArray);

				// looping through all places
				for (int i = 0; i < places.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject e = places.getJSONObject(i);

					// Storing each json item in variable
					map.put(TAG_ID, String.valueOf(i));
					// getString throws JSONException when a key is missing, so one incomplete
					// place ends the parsing of all the places after it.
					map.put(TAG_PLACE, e.getString(TAG_PLACE));
					map.put(TAG_DISTANCE,
							distance_text + " " + e.getString(TAG_DISTANCE));
					// Example: "Germany" with code "DE" is stored as "Germany (DE) ".
					map.put(TAG_COUNTRY,
							(e.getString(TAG_COUNTRY) + " ("
									+ e.getString(TAG_COUNTRY_CODE) + ") "));
					map.put(TAG_COUNTRY_CODE, e.getString(TAG_COUNTRY_CODE));
					map.put(TAG_FCODE, e.getString(TAG_FCODE));
					map.put(TAG_FCLNAME, e.getString(TAG_FCLNAME));
					map.put(TAG_POPULATION,
							e.getString(TAG_POPULATION) + " "
									+ population_text);
					map.put(TAG_LNG, e.getString(TAG_LNG));
					map.put(TAG_LAT, e.getString(TAG_LAT));
					// mylist is filled from the background thread, and the adapter reads it only
					// in onPostExecute, after this method has returned.
					mylist.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return e.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return e.toString();
			}
			// null tells onPostExecute that every place was parsed.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String error) {
			// onPostExecute runs on the UI thread, so the dialog and the list can be changed here.
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					// listing the items in list view
					ListAdapter adapter = new SimpleAdapter(NearPlaceActivity.this, mylist,
							R.layout.near_place, new String[] { TAG_PLACE, TAG_DISTANCE,
									TAG_COUNTRY, TAG_POPULATION, TAG_FCLNAME, TAG_FCODE },
							new int[] { R.id.item_title, R.id.item_subtitle, R.id.item_subtitle2,
									R.id.item_subtitle3, R.id.item_subtitle4, R.id.item_subtitle5 });
					// The SimpleAdapter pairs the keys and view ids by position: name to
					// item_title, distance to item_subtitle, and so on through fcodeName to
					// item_subtitle5.
					setListAdapter(adapter);
					int list_size = mylist.size();
					// A failed request or row, given by doInBackground, is told instead of the
					// count. Fewer than 500 rows shows the count. 500 rows means the maxRows cap
					// was hit and more places may exist.
					if (error != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.no_data),
								Toast.LENGTH_LONG).show();
					} else if (list_size < 500) {
						Toast.makeText(getApplicationContext(),
								(list_size + " " + max_treffer_titel), Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(getApplicationContext(), max_treffer_text, Toast.LENGTH_LONG)
								.show();
					}
				}
			});
		}
	}
}
