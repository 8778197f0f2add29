/*
 * Shows a list of Wikipedia articles that match a place name, fetched as JSON from the GeoNames
 * wikipediaSearchJSON service, and lets the user open an article or pass a chosen article's place
 * on to other screens. onCreate reads the place and related values from the launching Intent into
 * static fields and builds the query URL. If a connection is present, it runs LoadJson, which
 * fills mylist off the UI thread and binds it to the list in onPostExecute. A tap opens the
 * article in a browser. A long press copies the row's title, country and coordinates into the
 * static fields, derives a box around the point, and shows a menu that starts another screen with
 * those values, copies the title or opens a map app. Because the fields are static, every instance
 * of this screen shares them.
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

public class WikiInfoPlaceActivity extends ListActivity {
	
	/**
	 * Joined in onCreate in this order: base, service, maxRows=500 with the q= key, place_url,
	 * language, account name; place_url is inserted as given, so it must already be URL-encoded.
	 */
	private static final String SearchUrlBasis = "http://api.geonames.org/";
	private static final String SearchUrlJsonWikiInfo = "wikipediaSearchJSON";
	private static final String SearchUrlString = "?maxRows=500&q=";
	private static final String SearchUrlAttrLang = "&lang=";
	private static final String SearchUrlLogin = "&username=GEONAMES_USERNAME";
	
	/**
	 * Passed as the z parameter of the geo: URI in openGeoLink.
	 */
	private static final int standardZoomLevel = 13;
	
	/**
	 * Read once when the class loads, so a later locale change in the same process is not picked
	 * up.
	 */
	private static String lang = Locale.getDefault().getLanguage();
	/**
	 * Static so the background task can read it; set in onCreate before LoadJson starts.
	 */
	private static String URL = null;
	
	/**
	 * Keys of each JSON entry and of each row map; in the row map TAG_TITLE holds the title with
	 * the country code appended, not the raw title.
	 */
	private static final String TAG_TITLE = "title";
	private static final String TAG_COUNTRY_CODE = "countryCode";
	private static final String TAG_SUMMARY = "summary";
	private static final String TAG_FEATURE = "feature";
	private static final String TAG_ELEVATION = "elevation";
	private static final String TAG_WIKIURL = "wikipediaUrl";
	private static final String TAG_LNG = "lng";
	private static final String TAG_LAT = "lat";
	private static final String TAG_IMG = "thumbnailImg";
	
	private static String nameJSONArray = "geonames";
	
	/**
	 * Exists only in the row maps, holding the row's index as a string.
	 */
	private static final String TAG_ID = "id";

	private ProgressDialog pDialog;
	private LoadJson loadJson;
	
	/**
	 * Labels of the long-press menu; showDialogLongClick acts on positions 0 to 6, so the array
	 * order must match those branches.
	 */
	CharSequence[] items;
	
	/**
	 * Filled from the Intent by getIntentExtras, overwritten by a long press, and forwarded by
	 * setIntentExtrasAndStartActivity.
	 */
	private static String longitude;
	private static String latitude;
	private static String country;
	private static String place;
	private static String place_url;
	private static double north;
	private static double south;
	private static double east;
	private static double west;
	private static String plz;
	private static String activity;
	private static String wiki_url;
	private static String Search_Text;
	private static double endLng, endLat;
	
	/**
	 * Loaded once per onCreate; LoadJson shows listing_places and appends elevation_text, so they
	 * must be set before it runs.
	 */
	private static String listing_places, distance_text, elevation_text, max_treffer_titel, max_treffer_text, alertdialog_no_internet_titel, alertdialog_no_internet_text1,yes,no,clipped;
	

	// Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();
	// Internet Connection detector
	
	ConnectionDetector cd;

	ListView lv;
	
	/**
	 * Created only on the connected path; filled on the background thread and read by the adapter
	 * only after the task ends.
	 */
	ArrayList<HashMap<String, String>> mylist;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.listplaceholder);
		
		// Order matters: place_url must be read before the URL is built, and the strings must be
		// loaded before LoadJson shows its dialog.
		getIntentExtras();
		
		getStringAndArraysFromResources();
		
		setActivityTitle();
		
		URL = SearchUrlBasis+SearchUrlJsonWikiInfo+SearchUrlString+place_url+SearchUrlAttrLang+lang+SearchUrlLogin;
		
		cd = new ConnectionDetector(getApplicationContext());
		// Without a connection no task runs and no click listeners are set, so the list stays
		// empty.
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			showAlertDialog(WikiInfoPlaceActivity.this, alertdialog_no_internet_titel, alertdialog_no_internet_text1,false);
		} else {
		
			mylist = new ArrayList<HashMap<String, String>>();
		
			// Kept so that onDestroy can cancel it.
			loadJson = new LoadJson();
			loadJson.execute();
		
			// Listeners are set right after execute, but rows appear only once onPostExecute sets
			// the adapter.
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
		// loadJson is set only on the connected path, where execute has already run onPreExecute
		// on the UI thread, so pDialog exists here.
		if (loadJson != null) {
			loadJson.cancel(true);
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * getStringExtra gives null for an absent key; such nulls are stored and later forwarded as
	 * they are.
	 */
	protected void getIntentExtras() {
		Intent intent = getIntent();
		
		latitude = intent.getStringExtra("lat"); 
		longitude = intent.getStringExtra("lng");
		plz = intent.getStringExtra("plz");
		country = intent.getStringExtra("country");
		place = intent.getStringExtra("place");
		place_url = intent.getStringExtra("place_url");
		activity = intent.getStringExtra("activity");
		Search_Text = intent.getStringExtra("searchkey");
		
	}
	
	private void getStringAndArraysFromResources() {
		
		Resources getRes = getResources();
		
		listing_places = getRes.getString(R.string.listing_places).toString();
		distance_text = getRes.getString(R.string.distance_text).toString();
		elevation_text = getRes.getString(R.string.elevation_text).toString();
		max_treffer_titel = getRes.getString(R.string.max_treffer_titel).toString();
		max_treffer_text = getRes.getString(R.string.max_treffer_text).toString();
		alertdialog_no_internet_titel = getRes.getString(R.string.alertdialog_no_internet_titel).toString();
		alertdialog_no_internet_text1 = getRes.getString(R.string.alertdialog_no_internet_text1).toString();
		yes = getRes.getString(android.R.string.yes).toString();
		no = getRes.getString(android.R.string.no).toString();
		clipped = getRes.getString(R.string.clipped).toString();
		items = getRes.getStringArray(R.array.longclicklistview_wiki);
	}

	/**
	 * No only closes the dialog; Yes opens the WiFi settings. Nothing here reloads the list when
	 * the user comes back.
	 */
	public void showAlertDialog(Context context, String title, String message,	Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
 
        // Setting Dialog Title
        alertDialog.setTitle(title);
 
        // Setting Dialog Message
        alertDialog.setMessage(message);
 
        // Setting Icon to Dialog
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

        
        // Setting No Button
        alertDialog.setButton(no,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                            int which) {
            	dialog.dismiss();
            	return;
                    
            }
        });
        
        // Setting Yes Button: open WiFi settings
        alertDialog.setButton2(yes,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                            int which) {
            	startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        
        // Showing Alert Message
        alertDialog.show();
		
	}

	protected void setActivityTitle() {
		String kategorie;
		
 		kategorie = getResources().getString(R.string.kategorie_wiki_info).toString();
		
		// A fixed breadcrumb prefix followed by the category name.
		setTitle(".. -> .. -> "+kategorie);
	}

	public void setShortClickListener(final ListView lv) {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The adapter is a SimpleAdapter over mylist, so the item is that row's HashMap.
				@SuppressWarnings("unchecked")
				HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);
				
				wiki_url = "https://"+o.get(TAG_WIKIURL);
				
				startWikiLink(wiki_url);
			}

		});
	}

	public void setLongClickListener(final ListView lv) {
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				@SuppressWarnings("unchecked")
				HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);
				
				// These writes go to the shared static fields that setIntentExtrasAndStartActivity
				// later forwards.
				country = o.get(TAG_COUNTRY_CODE); //Standardisierte Landesabkürzung
				// The row title already carries the country suffix, so title "Bern" with code "CH"
				// gives place "Bern (CH) ".
				place = o.get(TAG_TITLE);
				try {
					// That place encodes to "Bern+%28CH%29+"; if encoding fails, place_url keeps
					// its previous value.
					place_url = URLEncoder.encode(o.get(TAG_TITLE), "utf-8");
				} catch (UnsupportedEncodingException e) {
					Toast.makeText(WikiInfoPlaceActivity.this, "error", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					}
				longitude = o.get(TAG_LNG);
				latitude = o.get(TAG_LAT);
				
				// If parsing fails, endLng and endLat keep the values from an earlier long press
				// (0.0 at first), and the box is built around them.
				try { //keine Exception bei Fehler verursachen
				endLng =  Double.parseDouble(longitude);
				endLat =  Double.parseDouble(latitude);
				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}
				
				//berechnete Koordinaten in Grad..
				int radius = 25; // in Km
				double km_per_degree = 111.12; // 1 Grad -> 60nm, 1nm = 1.852km -> 60 * 1.852 = 111.12km
				double cosinus = 0.65796164; // Cosinus des Breitengrads
		    
				// 25 / 111.12 is about 0.225 degrees, so endLat 47.0 gives north about 47.225 and
				// south about 46.775; east and west widen that span by dividing by the fixed
				// cosinus value.
				north = endLat + (radius/km_per_degree);  
				south = endLat - (radius/km_per_degree);
				east = endLng + ((radius/km_per_degree)/cosinus);
				west = endLng - ((radius/km_per_degree)/cosinus);
		        
				// latitude and longitude go on as the row's strings, not the parsed doubles.
				showDialogLongClick(latitude, longitude, north, south, east, west, plz, country, place, place_url);
				
				return true;
			}
		});
	}

	protected void showDialogLongClick(final String latitude, final String longitude, final double north, final double south, final double east, final double west, final String plz, final String country, final String place, final String place_url ) {
		//Auswahldialog anzeigen, Activity starten
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.make_selection);
		builder.setItems(items, new DialogInterface.OnClickListener() {
  		
			public void onClick(DialogInterface dialog, int item) {
		  
				// Positions not in 0 to 6 do nothing and just close the menu.
				if (item == 0) { 
					Intent myIntent = new Intent(WikiInfoPlaceActivity.this, MapSearchActivity.class);
					setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
					}
				else if (item == 1) {
					Intent myIntent = new Intent (WikiInfoPlaceActivity.this, NearPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
					}
				else if (item == 2) {
					Intent myIntent = new Intent(WikiInfoPlaceActivity.this, WeatherPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
					}
				
				else if (item == 3) {
					// The new instance takes place_url as its query, that is, the encoded title
					// with its country suffix, and shares these static fields with this one.
					Intent myIntent = new Intent(WikiInfoPlaceActivity.this, WikiInfoPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
					}
				
				else if (item == 4) {
					Intent myIntent = new Intent(WikiInfoPlaceActivity.this, WikiNearPlaceActivity.class);
					setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
					}
					
				else if (item == 5) {
					copyToClipboard();
					}
				
				else if (item == 6) { // In einer Karten-App öffnen
					openGeoLink(latitude, longitude);
					}
			}
			//copy einfache Clipboard string..
			private void copyToClipboard() {
				// place here is this method's parameter, the title with its country suffix; the
				// text goes in as plain text.
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(place);
				Toast.makeText(WikiInfoPlaceActivity.this, place +" "+ clipped , Toast.LENGTH_SHORT).show();	
				}
			});
		  
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	/**
	 * ACTION_VIEW with CATEGORY_BROWSABLE lets a browser handle the https link.
	 */
	protected void startWikiLink(String wiki_url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(wiki_url));
		startActivity(intent);
	
	}

	//Koordinaten an die neue Activity übergeben
	
	 public void setIntentExtrasAndStartActivity(Intent myIntent, String latitude, String longitude) {
			
			// Coordinates come from the parameters; all else comes from the static fields as last
			// set by getIntentExtras or a long press, under the same keys getIntentExtras reads.
			myIntent.putExtra("lat", latitude);
			myIntent.putExtra("lng", longitude);
			myIntent.putExtra("north", north);
			myIntent.putExtra("south", south);
			myIntent.putExtra("east",east); 
			myIntent.putExtra("west",west);
			// plz, activity and searchkey are never changed here, so they pass on unchanged from
			// the incoming Intent.
			myIntent.putExtra("plz", plz); 
			myIntent.putExtra("country", country);
			myIntent.putExtra("place", place);
			myIntent.putExtra("place_url", place_url);
			myIntent.putExtra("activity", activity);
			myIntent.putExtra("searchkey", Search_Text);
			startActivity(myIntent);
		}

	public void openGeoLink(String latitude, String longitude) {
		// For example "geo:47.0,7.4?z=13".
		String url = "geo:"+latitude+","+longitude+"?z="+standardZoomLevel;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(url));
		// Caught when no installed app handles geo: URIs.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(WikiInfoPlaceActivity.this, "error", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tab_search, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_about) {
			startActivity(new Intent(this, AboutActivity.class));
		} else if (item.getItemId() == R.id.menu_changelog) {
			ChangeLog cl = new ChangeLog(this);
			cl.getFullLogDialog().show();
		} 
		else if (item.getItemId() == R.id.menu_exit) {
			// Ends the whole app process, not just this screen.
			int pid=android.os.Process.myPid();  
		    android.os.Process.killProcess(pid);
		} 
		else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Returns null on success or the exception text on failure; onPostExecute gets that value and
	 * tells the two cases apart.
	 */
	class LoadJson extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
		super.onPreExecute();
			pDialog = new ProgressDialog(WikiInfoPlaceActivity.this);
			pDialog.setMessage(listing_places);
			pDialog.setIndeterminate(false);
			// The back key cannot close it; it closes only in onPostExecute or onDestroy.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			// If this returns null, the call on json below throws NullPointerException, which the
			// generic catch turns into the error result.
			JSONObject json = JSONfunctions.getJSONfromURL(URL);

			try {
				// Summary, feature, elevation and thumbnail are left out of some entries and read
				// with optString. Any other missing key makes getString throw, which stops the
				// loop. Rows added before that point are kept, and the error is returned.
				JSONArray articles = json.getJSONArray(nameJSONArray);
				for (int i = 0; i < articles.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject e = articles.getJSONObject(i);

					map.put(TAG_ID, String.valueOf(i));
					// "Bern" with code "CH" becomes "Bern (CH) ", the text shown as the row title.
					map.put(TAG_TITLE, (e.getString(TAG_TITLE))+" ("+e.getString(TAG_COUNTRY_CODE)+") ");
					map.put(TAG_COUNTRY_CODE, e.getString(TAG_COUNTRY_CODE));
					map.put(TAG_SUMMARY, e.optString(TAG_SUMMARY));
					map.put(TAG_FEATURE, e.optString(TAG_FEATURE));
					// optString gives "" for an absent key, so such a row shows just " " plus the
					// unit text; elevation 540 gives "540 " plus elevation_text.
					map.put(TAG_ELEVATION, e.optString(TAG_ELEVATION)+" "+elevation_text);//Meter über Meer

					map.put(TAG_WIKIURL, e.getString(TAG_WIKIURL));
					map.put(TAG_LNG, e.getString(TAG_LNG));
					map.put(TAG_LAT, e.getString(TAG_LAT));
					map.put(TAG_IMG, e.optString(TAG_IMG));

					// Written on the background thread; the UI reads mylist only after the task
					// has finished.
					mylist.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return e.toString();
			} catch (Exception e) {
				e.printStackTrace();	
				return e.toString();
			}
			
			// null tells onPostExecute that every entry was read.
			return null;
		}

		protected void onPostExecute(String error) {
			// onPostExecute already runs on the UI thread, so runOnUiThread runs the Runnable at
			// once.
			pDialog.dismiss();
			
			runOnUiThread(new Runnable() {
				public void run() {
					
					// Four keys feed the four text views; the wiki URL, coordinates and country
					// code stay in each map for the click handlers.
					ListAdapter adapter = new SimpleAdapter(WikiInfoPlaceActivity.this, mylist, R.layout.wiki_info_place, new String[] { TAG_TITLE, TAG_FEATURE, TAG_ELEVATION, TAG_SUMMARY }, new int[] { R.id.item_title, R.id.item_subtitle, R.id.item_subtitle2, R.id.item_subtitle3 });
					
					setListAdapter(adapter);
					
					int list_size = mylist.size();
					
					// 500 equals maxRows in the query. A full result may be cut off, so the
					// max-hits text is shown instead of the count, and a failure is told instead.
					if (error != null) {
						Toast.makeText(WikiInfoPlaceActivity.this.getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_LONG).show();
					} else if (list_size < 500) {
					// For 37 rows this shows "37 " followed by max_treffer_titel.
					Toast.makeText(WikiInfoPlaceActivity.this.getApplicationContext(), list_size+" "+max_treffer_titel, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(WikiInfoPlaceActivity.this.getApplicationContext(), max_treffer_text, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
}
