package net.daltevia.locationcheck;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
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

public class ResultZipActivity extends ListActivity {
	private ProgressDialog pDialog;
	private LoadJson loadJson;

	// Search Url parts
	private static final String SearchUrlBasis = "http://api.geonames.org/";
	private static final String SearchUrlJsonPlz = "postalCodeSearchJSON";
	/**
	 * The row limit here is also the threshold in onPostExecute that picks the "limit reached"
	 * toast.
	 */
	private static final String SearchUrlAttrGeneral = "?maxRows=500";
	private static final String SearchUrlAttrCountry = "&country=";
	private static final String SearchUrlAttrLang = "&lang=";
	private static final String SearchUrlLogin = "&username=YOUR_GEONAMES_USERNAME";
	/**
	 * Read once when the class loads. A language change is only picked up after the process
	 * restarts.
	 */
	private static String lang = Locale.getDefault().getLanguage(); // Default Device language

	// Searchkey Strings
	private static String Search_Text;
	/**
	 * Static fields are shared by all instances; each onCreate overwrites them from its own
	 * Intent.
	 */
	private static String Search_Special;
	private static String Search_CountryCode;

	// JSON method URL
	private static String URL_PLZ = null; // User input will be inserted in onCreate()
	// JSON Node names
	private static final String TAG_ID = "id";
	private static final String TAG_COUNTRY_CODE = "countryCode";
	private static final String TAG_ZIP = "postalCode";
	private static final String TAG_PLACE = "placeName";
	private static final String TAG_COUNTRY = "countryNameAll";
	private static final String TAG_LNG = "lng";
	private static final String TAG_LAT = "lat";

	// JSONArray name
	private static String nameJSONArray = "postalCodes";

	// Variablen
	private static String yes;
	private static String no;
	private static String listing_places;
	private static String max_treffer_titel;
	private static String max_treffer_text;
	private static String alertdialog_no_internet_titel;
	private static String alertdialog_no_internet_text1;
	private static String clipped;
	private static String activity; // Category name passed on to following Activities
	private static String place_url;  // Encoded (url) Placename for Webservices
	private static String plz;
	private static String countrycode;
	private static String place;
	private static double endLng;
	private static double endLat;
	private static double north;  // Bounding Box
	private static double south;  // Bounding Box
	private static double east;   // Bounding Box
	private static double west;   // Bounding Box
	static ClipboardManager cb_new; // String to clipboard (API >= 11)
	static android.text.ClipboardManager cb_old; // String to clipboard (API < 11)

	// Constant Variablen
	private static final int standardZoomLevel = 13;

	ListView lv;
	ArrayList<HashMap<String, String>> mylist;
	CharSequence[] items;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listplaceholder);

		getIntentExtras();
		getStringAndArraysFromResources();
		setActivityTitle();

		// User input
		URL_PLZ = SearchUrlBasis + SearchUrlJsonPlz + SearchUrlAttrGeneral + Search_Special + Search_Text + SearchUrlAttrCountry
				+ Search_CountryCode + SearchUrlAttrLang + lang + SearchUrlLogin;

		cd = new ConnectionDetector(getApplicationContext());
		// When offline, nothing is loaded and no list listeners are set. The dialog only offers
		// the Wi-Fi settings.
		if (!cd.isConnectingToInternet()) { // check Internet connection
			showAlertDialog(ResultZipActivity.this, alertdialog_no_internet_titel, alertdialog_no_internet_text1, false);
		}
		else{
			// mylist exists only on this path. LoadJson fills it on a background thread before the
			// adapter is set. The task is kept so that onDestroy can cancel it.
			mylist = new ArrayList<HashMap<String, String>>();
			loadJson = new LoadJson();
			loadJson.execute();
			lv = this.getListView();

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
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	protected void getIntentExtras(){
		// Get Searchkeys via Intent
		Intent intent = getIntent();
		Search_Text = intent.getStringExtra("searchkey");
		Search_CountryCode = intent.getStringExtra("countrykey");
		Search_Special = intent.getStringExtra("specialkey");
	}

	private void getStringAndArraysFromResources(){
		Resources getRes = getResources();
		listing_places = getRes.getString(R.string.listing_places).toString();
		max_treffer_titel = getRes.getString(R.string.max_treffer_titel).toString();
		max_treffer_text = getRes.getString(R.string.max_treffer_text).toString();
		alertdialog_no_internet_titel = getRes.getString(R.string.alertdialog_no_internet_titel).toString();
		alertdialog_no_internet_text1 = getRes.getString(R.string.alertdialog_no_internet_text1).toString();
		yes = getRes.getString(android.R.string.yes).toString();
		no = getRes.getString(android.R.string.no).toString();
		clipped = getRes.getString(R.string.clipped).toString();
		activity = getRes.getString(R.string.kategorie_zip).toString();
		items = getRes.getStringArray(R.array.longclicklistview);
	}

	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);


		// setButton shows the "no" answer and only closes the dialog. setButton2 shows "yes" and
		// opens the Wi-Fi settings.
		alertDialog.setButton(no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setButton2(yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		alertDialog.show();
	}

	protected void setActivityTitle() {
		String kategorie = getResources().getString(R.string.kategorie_zip).toString();
		setTitle(".. -> "+kategorie);
	}

	/**
	 * Click Event Handler for a short click in ListView (ZipListView)
	 */
	public void setShortClickListener(final ListView lv){
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Every item is a map built in doInBackground, so the lat and lng keys are
				// present.
				@SuppressWarnings("unchecked")
				HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);

				String longitude = o.get(TAG_LNG);
				String latitude = o.get(TAG_LAT);

				Intent myIntent = new Intent(ResultZipActivity.this, MapSearchActivity.class);
				myIntent.putExtra(TAG_LNG, longitude);
				myIntent.putExtra(TAG_LAT, latitude);
				myIntent.putExtra("searchkey", Search_Text);
				startActivity(myIntent);
			}
		}); 
	}

	/**
	 * Click Event Handler for a long click in ListView (ZipListView)
	 */
	public void setLongClickListener(final ListView lv){
		// listening to long click
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				@SuppressWarnings("unchecked")
				HashMap<String,String> o = (HashMap<String, String>) lv.getItemAtPosition(position);

				plz = o.get(TAG_ZIP);
				countrycode = o.get(TAG_COUNTRY_CODE);
				place = o.get(TAG_PLACE);
				try
				{
					place_url = URLEncoder.encode(o.get(TAG_PLACE), "utf-8");
				}
				catch (UnsupportedEncodingException e) {
					Toast.makeText(ResultZipActivity.this, "error", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				String longitude = o.get(TAG_LNG);
				String latitude = o.get(TAG_LAT);

				// If parsing fails, endLng and endLat keep the values from the previous long click
				// (0.0 if there was none), and the bounding box is built from them.
				try {
					endLng = Double.parseDouble(longitude);
					endLat = Double.parseDouble(latitude);
				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}

				// Calculating the Bounding Box
				double radius= 25.0;
				double km_per_degree = 111.12;
				double cosinus = 0.65796164; // cosinus of a fixed reference latitude
				// The box reaches 25 km from the point. 25 / 111.12 ≈ 0.225 degrees north and
				// south; east and west use 0.225 / 0.65796164 ≈ 0.342 degrees. The longitude span
				// does not depend on endLat.
				north = endLat + (radius / km_per_degree);
				south = endLat - (radius / km_per_degree);
				east = endLng + (radius / km_per_degree / cosinus);
				west = endLng - (radius / km_per_degree / cosinus);

				// Only latitude and longitude reach the dialog actions as parameters. The box,
				// plz, country, place and place_url are read from the static fields this click
				// just set.
				showDialogLongClick(latitude,longitude,north,south,east,west,plz,countrycode,place,place_url);

				return true;
			}
		});
	}

	/**
	 * Method to display the AlertDialog after long click (and calls following methods)
	 */
	protected void showDialogLongClick(final String latitude, final String longitude, final double north, final double south, final double east, 
			final double west, final String plz, final String countrycode, final String place, final String place_url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);

		builder.setTitle(R.string.make_selection);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				// The indexes follow the order of the R.array.longclicklistview entries. If that
				// array is reordered, these branches must be reordered too.
				if(item == 0) {
					Intent myIntent = new Intent(ResultZipActivity.this, NearPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent,latitude,longitude);
				}
				else if(item == 1) {
					Intent myIntent = new Intent(ResultZipActivity.this, WeatherPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent,latitude,longitude);
				}
				else if(item == 2) {
					Intent myIntent = new Intent(ResultZipActivity.this, WikiInfoPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent,latitude,longitude);
				}
				else if(item == 3) {
					Intent myIntent = new Intent(ResultZipActivity.this, WikiNearPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent,latitude,longitude);
				}
				else if(item == 4) {
					copyToClipboard();
				}
				else if(item == 5) {
					openGeoLink(latitude,longitude);
				}
			}
			// The cast works on every API level because the newer content ClipboardManager extends
			// the text one.
			private void copyToClipboard(){
				android.text.ClipboardManager cb = (android.text.ClipboardManager) 
						getSystemService(Context.CLIPBOARD_SERVICE);
				cb.setText(place);
				Toast.makeText(ResultZipActivity.this, place + " " + clipped, Toast.LENGTH_SHORT).show();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); // Close Alert Dialog Menu
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Method to put the place extras into the Intent and start the Activity
	 * @param myIntent
	 * @param latitude
	 * @param longitude
	 */
	public void setIntentExtrasAndStartActivity(Intent myIntent, String latitude, String longitude){
		// These keys are the ones the started activities read. "lat" and "lng" match the values of
		// TAG_LAT and TAG_LNG.
		myIntent.putExtra("lat", latitude); 			// Latitude for Marker
		myIntent.putExtra("lng", longitude);			// Longitude for Marker
		myIntent.putExtra("north", north); 				// for bounding box
		myIntent.putExtra("south", south); 				// for bounding box
		myIntent.putExtra("east", east); 				// for bounding box
		myIntent.putExtra("west", west); 				// for bounding box
		myIntent.putExtra("plz", plz); 					// Postal Code
		myIntent.putExtra("country", countrycode); 		// Country Code
		myIntent.putExtra("place", place); 				// Place/City/Municipality
		myIntent.putExtra("place_url", place_url); 		// URL-Encoded Place/City/Municipality
		myIntent.putExtra("activity", activity); 		// Current Activity
		myIntent.putExtra("searchkey", Search_Text); 	// Searchkeys
		startActivity(myIntent);
	}

	/**
	 *  open a geo: link
	 * @param lat = latitude
	 * @param lng = longitude
	 */
	public void openGeoLink(String lat, String lng){
		// Example: "geo:47.37,8.54?z=13".
		String url = "geo:" + lat + ',' + lng + "?z=" + standardZoomLevel;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Without an installed app that handles geo: URIs, an error is shown instead.
		intent.addCategory(Intent.CATEGORY_BROWSABLE);  
		intent.setData(Uri.parse(url));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(ResultZipActivity.this, "error", Toast.LENGTH_SHORT).show();
		}
	}

	/* ****************************************************
	 * Start AsyncTask Class to create and fill the ListView
	 * **************************************************** */
	class LoadJson extends AsyncTask<String, String, String> {

		/** Before starting background thread Show Progress Dialog */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ResultZipActivity.this);
			pDialog.setMessage(listing_places);
			pDialog.setIndeterminate(false);
			// Not cancelable, so the list can't be used while mylist is still being filled.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/** getting all data in background thread */
		protected String doInBackground(String... args) {
			// Getting JSON from URL
			JSONObject json_plz = JSONfunctions.getJSONfromURL(URL_PLZ);

			// Any exception, including a null json_plz or a missing array, stops parsing. Rows
			// added before the failure stay in mylist, and the error is returned for the toast.
			try {
				// Getting JSON Array
				JSONArray postalcodes = json_plz.getJSONArray(nameJSONArray);
				for (int i = 0; i < postalcodes.length(); i++) {
					HashMap<String,String> map = new HashMap<String,String>();
					JSONObject e = postalcodes.getJSONObject(i);

					// The id is the row's position in the response, not a value from the service.
					map.put(TAG_ID, String.valueOf(i));
					map.put(TAG_ZIP, e.getString(TAG_ZIP));
					map.put(TAG_PLACE, e.getString(TAG_PLACE));
					String countryname_locale = getCountryNameFromLocale(e);
					// Displayed as "Name (CC) ", e.g. "Germany (DE) ".
					map.put(TAG_COUNTRY, countryname_locale+" ("+e.getString(TAG_COUNTRY_CODE)+") ");
					map.put(TAG_COUNTRY_CODE, e.getString(TAG_COUNTRY_CODE));
					map.put(TAG_LNG, e.getString(TAG_LNG));
					map.put(TAG_LAT, e.getString(TAG_LAT));

					mylist.add(map); // adding HashList to ArrayList
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
				return e.toString();
			}
			catch (Exception e) {
				e.printStackTrace();
				return e.toString();
			}
			return null;
		}

		private String getCountryNameFromLocale(JSONObject e) throws JSONException {
			//Langauge, Country in Locale
			String language = e.getString("countryCode");
			String country = e.getString("countryCode");
			Locale l = new Locale(language, country);
			String countryname_locale = l.getDisplayCountry();
			return countryname_locale;
		}

		/** After completing background task Dialog will be dismissed */
		@Override
		protected void onPostExecute(String error) {
			// dismiss the dialog after getting all places
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					/**
					 * Updating parsed JSON data into ListView
					 * */

					ListAdapter adapter = new SimpleAdapter(ResultZipActivity.this, mylist,
							R.layout.result_zip, new String[] {TAG_ZIP,
							TAG_PLACE, TAG_COUNTRY }, new int[] { R.id.txt_zip,
							R.id.txt_place, R.id.txt_country});
					// updating listview
					setListAdapter(adapter);

					int list_size = mylist.size();
					// 500 must stay equal to maxRows in SearchUrlAttrGeneral. A count of 500 means
					// the service may have cut off further results. A failure is told instead.
					if (error != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_LONG).show();
					}
					else if (list_size <500){
						Toast.makeText(getApplicationContext(), list_size+" "+max_treffer_titel, Toast.LENGTH_LONG).show();
					}
					else{
						Toast.makeText(getApplicationContext(), max_treffer_text, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	/* *****************************
	 * Start Creating Menu
	 * ***************************** */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_tab_search, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.menu_changelog:
			ChangeLog cl = new ChangeLog(this);
		cl.getFullLogDialog().show();
		break;
		case R.id.menu_exit:
			// Ends the whole app process, including every other activity in it.
			int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
