/*
 * Lists weather observations from the GeoNames weatherJSON service for a latitude/longitude box
 * handed in by the starting Intent, and lets each row lead on to further screens. onCreate reads
 * the extras and string resources into static fields, builds the request URL from the box, and,
 * when a connection is present, starts LoadJson. LoadJson fetches and parses the reply on a worker
 * thread into mylist, then binds that list to the screen on the UI thread. A short click opens a
 * map at a station; a long click centres a new box on the station and offers a choice dialog whose
 * entries pass the static fields on as extras. Because those fields are static, every instance of
 * this screen in the process shares them, and each click overwrites them.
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
import android.view.MenuInflater;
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

public class WeatherPlaceActivity extends ListActivity {
	
	/**
	 * Pieces of the request URL, joined in onCreate in the order base, service name, north, south,
	 * east, west, lang, login.
	 */
	private final static String SearchUrlBasis = "http://api.geonames.org/";
	private final static String SearchUrlAttrNorth = "?north=";
	private final static String SearchUrlAttrSouth = "&south=";
	private final static String SearchUrlAttrEast = "&east=";
	private final static String SearchUrlAttrWest = "&west=";
	private final static String SearchUrlJsonWeather = "weatherJSON";
	private final static String SearchUrlAttrLang = "&lang=";
	private final static String SearchUrlLogin = "&username=YOUR_GEONAMES_USERNAME";
	/**
	 * JSON keys read from each observation; the same strings serve as HashMap keys in mylist and
	 * as the adapter's from-keys.
	 */
	private final static String TAG_CLOUDS = "clouds";
	private final static String TAG_WEATHERCONDITION = "weatherCondition";
	private final static String TAG_OBSERVATION = "observation";
	private final static String TAG_WINDDIRECTION = "windDirection";
	private final static String TAG_ICAO = "ICAO";
	private final static String TAG_TEMPERATURE = "temperature";
	private final static String TAG_DEWPOINT = "dewPoint";
	private final static String TAG_WINDSPEED = "windSpeed";
	private final static String TAG_HUMIDITY = "humidity";
	private final static String TAG_PLACE = "stationName";
	private final static String TAG_DATETIME = "datetime";
	private final static String TAG_HECTOPASCALTIMETER = "hectoPascAltimeter";
	private final static String TAG_LNG = "lng";
	private final static String TAG_LAT = "lat";
	private final static String TAG_ID = "id";
	
	/**
	 * Static state: filled from the Intent in getIntentExtras, partly overwritten by the click
	 * listeners, and forwarded as extras in setIntentExtrasAndStartActivity.
	 */
	private static String country;
	private static String activity;
	private static String plz;
	private static String place;
	private static String place_url;
	private static double endLat;
	private static double endLng;
	/**
	 * Box edges in degrees; until a long click they come from the Intent, defaulting to 0.0 when
	 * an extra is absent.
	 */
	private static double north;
	private static double south;
	private static double east;
	private static double west;
	
	
	/**
	 * One map per observation row; the worker thread in doInBackground fills it and onPostExecute
	 * reads it on the UI thread.
	 */
	ArrayList<HashMap<String, String>> mylist;
	private ProgressDialog pDialog;
	private LoadJson loadJson;
	/**
	 * Read once, when the class is initialised, so a later change of the device language is not
	 * seen until the process restarts.
	 */
	private static String lang = Locale.getDefault().getLanguage();
	private static String URL = null;
	/**
	 * Key of the array in the service reply that holds the observations.
	 */
	private static String nameJSONArray = "weatherObservations";

	// Standard-Zoom-Level für Google Maps
	@SuppressWarnings("unused")
	private static final int standardZoomLevel = 13;
	
	// Suchtext für die Hauptsuche
	private static String Search_Text;
	
	private static String please_wait;
	private static String distance_text, population_text;
	private static String max_treffer_titel, max_treffer_text;
	private static String alertdialog_no_internet_titel, alertdialog_no_internet_text1;
	private static String yes, no;
	private static String clipped;
	ClipboardManager mClipboard;

	private static String latitude;
	private static String longitude;

	/**
	 * Labels of the long-click dialog, looked up by index in showDialogLongClick.
	 */
	CharSequence[] items;
	AlertDialogManager alert = new AlertDialogManager();
	ConnectionDetector cd;
	ListView lv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.listplaceholder);

		// Extras must be read before the URL is built below, since the URL uses north, south, east
		// and west.
		getIntentExtras();
		// Must run before LoadJson starts and before any dialog shows, because onPreExecute,
		// onPostExecute and showAlertDialog read these strings.
		getStringAndArraysFromResources();
		setActivityTitle();
		URL = SearchUrlBasis + SearchUrlJsonWeather + SearchUrlAttrNorth + north + SearchUrlAttrSouth + south + SearchUrlAttrEast + east + SearchUrlAttrWest + west + SearchUrlAttrLang + lang + SearchUrlLogin;

		// creating connection detector class instance
		cd = new ConnectionDetector(getApplicationContext());

		// Check if Internet present
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			showAlertDialog(WeatherPlaceActivity.this, alertdialog_no_internet_titel, alertdialog_no_internet_text1, false);
		} else {
			// WebService Daten über dem Internet verfügbar!
			mylist = new ArrayList<HashMap<String, String>>();
			// mylist must exist before execute, since doInBackground fills it from the worker
			// thread. The task is kept so that onDestroy can cancel it.
			loadJson = new LoadJson();
			// execute runs onPreExecute at once on this thread, so pDialog is set before onDestroy
			// can look at it.
			loadJson.execute();
			// The listeners are set only on this branch; without a connection the list has no
			// click handling.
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
		// loadJson stays null when onCreate took the no-connection branch, so this check also
		// keeps pDialog from being touched then.
		if (loadJson != null) {
			loadJson.cancel(true);
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	protected void getIntentExtras() {
		Intent intent = getIntent();
		// String extras are null when absent; the double extras below fall back to 0.0.
		latitude = intent.getStringExtra("lat");
		longitude = intent.getStringExtra("lng");
		north = intent.getDoubleExtra("north", 0.0);
		south = intent.getDoubleExtra("south", 0.0);
		east = intent.getDoubleExtra("east", 0.0);
		west = intent.getDoubleExtra("west", 0.0);
		plz = intent.getStringExtra("plz");
		country = intent.getStringExtra("country");
		place = intent.getStringExtra("place");
		place_url = intent.getStringExtra("place_url");
		activity = intent.getStringExtra("activity");
		Search_Text = intent.getStringExtra("searchkey");
	}

	private void getStringAndArraysFromResources() {
		Resources getRes = getResources();
		please_wait = getRes.getString(R.string.please_wait).toString();
		distance_text = getRes.getString(R.string.distance_text).toString();
		population_text = getRes.getString(R.string.population_text).toString();
		max_treffer_titel = getRes.getString(R.string.max_treffer_titel).toString();
		max_treffer_text = getRes.getString(R.string.max_treffer_text).toString();
		alertdialog_no_internet_titel = getRes.getString(R.string.alertdialog_no_internet_titel).toString();
		alertdialog_no_internet_text1 = getRes.getString(R.string.alertdialog_no_internet_text1).toString();
		yes = getRes.getString(android.R.string.yes).toString();
		no = getRes.getString(android.R.string.no).toString();
		clipped = getRes.getString(R.string.clipped).toString();
		// Index order in this array must match the item numbers handled in showDialogLongClick.
		items = getRes.getStringArray(R.array.longclicklistview_weather);
	}
	
	@SuppressWarnings("deprecation")
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		// The status argument is not read; the dialog always has the same two buttons.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting alert dialog icon
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

		// Setting No Button
		alertDialog.setButton(no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Setting Yes Button: opens the WiFi settings
		alertDialog.setButton2(yes, new DialogInterface.OnClickListener() {
			// Leaves the dialog open; the settings screen comes up over this activity.
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Runs the download and parse off the UI thread, reporting failure through its String result,
	 * which is null on success.
	 */
	class LoadJson extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(WeatherPlaceActivity.this);
			pDialog.setMessage(please_wait);
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot close it while the request runs; onPostExecute or
			// onDestroy closes it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Any missing tag or bad entry throws, which ends the loop. Rows added before that entry
		 * stay in mylist and later ones are dropped. A null json ends up in the generic catch.
		 * This returns the error, or null when all went well.
		 */
		protected String doInBackground(String... args) {

			// Blocking network call, which is why it sits in doInBackground.
			JSONObject json = JSONfunctions.getJSONfromURL(URL);
			try {
				// Getting JSON Array
				JSONArray observations = json.getJSONArray(nameJSONArray);
				// The row index i becomes the TAG_ID value, so ids run 0, 1, 2 in reply order.
				for (int i = 0; i < observations.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject e = observations.getJSONObject(i);
					// Adding each child node to HashMap key => value

					map.put(TAG_ID, String.valueOf(i));
					// Most values get a readable label prefix, e.g. "Clouds: few clouds"; place,
					// datetime, lat and lng are stored bare.
					map.put(TAG_CLOUDS, "Clouds: " + e.getString(TAG_CLOUDS));
					map.put(TAG_WEATHERCONDITION, "WeatherCondition: " + e.getString(TAG_WEATHERCONDITION));
					map.put(TAG_OBSERVATION, "Observation: " + e.getString(TAG_OBSERVATION));
					map.put(TAG_WINDDIRECTION, "WindDirection: " + e.getString(TAG_WINDDIRECTION));
					map.put(TAG_ICAO, "ICAO: " + e.getString(TAG_ICAO));
					map.put(TAG_TEMPERATURE, "Temperature: " + e.getString(TAG_TEMPERATURE));
					map.put(TAG_DEWPOINT, "DewPoint: " + e.getString(TAG_DEWPOINT));
					map.put(TAG_WINDSPEED, "WindSpeed: " + e.getString(TAG_WINDSPEED));
					map.put(TAG_HUMIDITY, "Humidity: " + e.getString(TAG_HUMIDITY));
					map.put(TAG_PLACE, e.getString(TAG_PLACE));
					map.put(TAG_DATETIME, e.getString(TAG_DATETIME));
					map.put(TAG_HECTOPASCALTIMETER, "HectoPascalAltimeter: " + e.getString(TAG_HECTOPASCALTIMETER));
					// lat and lng stay as text here; the click listeners read them back from the
					// row map.
					map.put(TAG_LNG, e.getString(TAG_LNG));
					map.put(TAG_LAT, e.getString(TAG_LAT));
					// Adding HashList to ArrayList
					mylist.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return e.toString();
			} catch (Exception e) {
				// Catches everything else, including a NullPointerException when getJSONfromURL
				// yields null.
				e.printStackTrace();
				return e.toString();
			}
			return null;
		}

		protected void onPostExecute(String error) {
			// Dismiss the progress dialog
			pDialog.dismiss();
			// onPostExecute already runs on the UI thread, so this block runs at once.
			runOnUiThread(new Runnable() {
				public void run() {
					// Eleven keys bind by position to eleven view ids; TAG_LNG, TAG_LAT, TAG_ID
					// and TAG_HECTOPASCALTIMETER are kept in the maps but not shown.
					ListAdapter adapter = new SimpleAdapter(WeatherPlaceActivity.this, mylist, R.layout.weather_place, new String[] { TAG_CLOUDS, TAG_WEATHERCONDITION, TAG_WINDDIRECTION, TAG_ICAO, TAG_TEMPERATURE, TAG_DEWPOINT, TAG_WINDSPEED, TAG_HUMIDITY, TAG_PLACE, TAG_DATETIME, TAG_OBSERVATION },
							new int[] { R.id.item_title, R.id.item_subtitle, R.id.item_subtitle2, R.id.item_subtitle3, R.id.item_subtitle4, R.id.item_subtitle5, R.id.item_subtitle6, R.id.item_subtitle7, R.id.item_subtitle8, R.id.item_subtitle9, R.id.item_subtitle10 });
					setListAdapter(adapter);
					// Anzahl der Treffer anzeigen, ab 500 Treffern Hinweis auf Höchstanzahl
					int list_size = mylist.size();
					// A failure is told instead of the count.
					if (error != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_LONG).show();
					} else if (list_size < 500) {
						// For example 12 rows show "12 " followed by max_treffer_titel; 500 or
						// more show max_treffer_text alone.
						Toast.makeText(getApplicationContext(), list_size + " " + max_treffer_titel, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(), max_treffer_text, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	
	
	protected void setActivityTitle() {
		String kategorie = getResources().getString(R.string.kategorie_weather_bounding).toString();
		// The title is a fixed prefix plus the weather-box category text.
		setTitle(".. -> .. -> " + kategorie);
	}

	public void setShortClickListener(final ListView lv) {

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				@SuppressWarnings("unchecked")
				final HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);
				// These overwrite the static longitude and latitude, so later extras carry the
				// last clicked station.
				longitude = o.get(TAG_LNG);
				latitude = o.get(TAG_LAT);

				// starte Intent und öffne die Karte an der Position der Wetterstation
				Intent myIntent = new Intent(WeatherPlaceActivity.this, MapSearchActivity.class);
				// Coordinates are passed as the strings read from the reply, not parsed to
				// numbers.
				myIntent.putExtra("lng", longitude);
				myIntent.putExtra("lat", latitude);
				myIntent.putExtra("searchkey", Search_Text);

				startActivity(myIntent);

			}
		});
	}

	public void setLongClickListener(final ListView lv) {

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {

				@SuppressWarnings("unchecked")
				final HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);
				// place and place_url are read later by copyToClipboard and
				// setIntentExtrasAndStartActivity.
				place = o.get(TAG_PLACE);
				
				try {
					// Form encoding turns spaces into '+', e.g. "Zurich Airport" becomes
					// "Zurich+Airport"; on failure place_url keeps its earlier value.
					place_url =  URLEncoder.encode(o.get(TAG_PLACE), "utf-8");
				} catch (UnsupportedEncodingException e) {
					Toast.makeText(WeatherPlaceActivity.this, "error", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				
				
				longitude = o.get(TAG_LNG);
				latitude = o.get(TAG_LAT);

				// A box 25 km from the station in each direction; longitude steps are widened by
				// dividing by cosinus.
				double radius = 25, km_per_degree = 111.12, cosinus = 0.65796164;
				// Double-Werte von als String übergebenen Zahlen
				try {
					// If parsing fails, endLng and endLat keep their earlier values, and the box
					// below is built from those.
					endLng = Double.parseDouble(longitude);
					endLat = Double.parseDouble(latitude);
				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}
				// Example: endLat 47.5 gives 25 / 111.12 = 0.22498, so north 47.72498 and south
				// 47.27502.
				north = endLat + (radius / km_per_degree);
				south = endLat - (radius / km_per_degree);
				// The longitude half-width is 0.22498 / 0.65796164 = 0.34194, so endLng 8.7 gives
				// east 9.04194 and west 8.35806.
				east = endLng + (radius / km_per_degree / cosinus);
				west = endLng - (radius / km_per_degree / cosinus);

				// Auswahldialog anzeigen
				showDialogLongClick(latitude, longitude, north, south, east, west, plz, country, place);
				// Returning true consumes the long click, so the short-click handler does not also
				// fire.
				return true;
			}
		});
	}

	// Dialog für Auswahl nach einem langen Klick auf einer ListView-Zeile
	protected void showDialogLongClick(final String latitude, final String longitude, final double north, final double south, final double east, final double west, final String plz, final String country, final String place) {

		// The parameters shadow the static fields of the same names; the handlers below use the
		// parameters, while setIntentExtrasAndStartActivity reads the fields, which hold the same
		// values just set by the long click.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.make_selection);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Indexes 0 to 4 follow the order of items; any other index does nothing.
				if (item == 0) {
					Intent myIntent = new Intent(WeatherPlaceActivity.this, NearPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent, latitude, longitude);

				} else if (item == 1) {
					Intent myIntent = new Intent(WeatherPlaceActivity.this, WikiInfoPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent, latitude, longitude);

				} else if (item == 2) {

					Intent myIntent = new Intent(WeatherPlaceActivity.this, WikiNearPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent, latitude, longitude);

				} else if (item == 3) {
					copyToClipboard();

				} else if (item == 4) {
					openGeoLink(latitude, longitude);
				}
			}
			// Uses the text ClipboardManager, so it copies plain text only.
			private void copyToClipboard() {
				@SuppressWarnings("deprecation")
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// place here is the method parameter, i.e. the station name of the long-clicked
				// row.
				clipboard.setText(place);
				Toast.makeText(WeatherPlaceActivity.this, place + " " + clipped, Toast.LENGTH_SHORT).show();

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
	 * Forwards the whole static state, so the next screen receives the box computed by the long
	 * click.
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
	    // Example: "geo:47.5,8.7?z=13", at standardZoomLevel.
	    String myURL = "geo:" + latitude + "," + longitude + "?z=" + standardZoomLevel;
	    // Any installed app that handles geo URIs may answer this Intent.
	    Intent myIntent = new Intent (Intent.ACTION_VIEW);
	    myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
	    myIntent.setData(Uri.parse(myURL));
	    // Without such an app startActivity throws ActivityNotFoundException, and a short toast is
	    // shown instead.
	    try {
	        startActivity(myIntent);
	    } catch (ActivityNotFoundException e) {
	        Toast.makeText(WeatherPlaceActivity.this, "error", Toast.LENGTH_SHORT).show();
	    }
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_tab_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_exit:
			// Kills this app's whole process at once; no further lifecycle callbacks such as
			// onDestroy run.
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);

			return true;

		case R.id.menu_about:
			Intent hilfeaufrufen = new Intent(this, AboutActivity.class);
			startActivity(hilfeaufrufen);

			return true;
			
		case R.id.menu_changelog:

			// Builds the change-log dialog on demand and shows it over this screen.
			ChangeLog cl = new ChangeLog(this);
			cl.getFullLogDialog().show();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
}
