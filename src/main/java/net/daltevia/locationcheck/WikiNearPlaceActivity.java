/*
 * Shows Wikipedia articles near a location as a list. onCreate copies the intent extras into
 * static fields and builds a geonames findNearbyWikipediaJSON query from either coordinates or a
 * postal code; when a connection is present, it starts LoadJson. LoadJson shows a progress dialog,
 * parses the response array into one string map per article in mylist, then binds mylist to the
 * list view and shows a toast with the count or a failure. A tap opens the article in a browser. A
 * long press turns the row into the current place with a 25 km bounding box and offers a menu that
 * forwards these values to other screens, copies the name or opens a geo link. The location state
 * lives in static fields, so every instance of this screen shares and overwrites it.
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

public class WikiNearPlaceActivity extends ListActivity {

	/**
	 * Zoom value put into the z parameter of the geo URI built by openGeoLink.
	 */
	private static final int standardZoomLevel = 13;
	// connection detector
	ConnectionDetector cd;
	
	// Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();
	// Progress Dialog
	private ProgressDialog pDialog;
	/**
	 * Kept after execute so onDestroy can cancel the running task; it stays null when no
	 * connection was found, which also tells onDestroy that no progress dialog exists.
	 */
	private LoadJson loadJson;
	// URL of the Wikipedia request
    private static String URL = null;
    
    /**
     * Resource texts filled by getStringAndArraysFromResources; being static, they hold whatever
     * the instance that last ran onCreate loaded.
     */
    private static String listing_places;
    private static String distance_text, elevation_text, max_treffer_titel, max_treffer_text, alertdialog_no_internet_titel, alertdialog_no_internet_text1, yes, no, clipped;
    /**
     * activity holds the caller's category; activity_place and activity_zip are the resource texts
     * it is compared with in onCreate to choose the query form.
     */
    private static String activity_place, activity_zip, activity;
    /**
     * Only passed through: read from the searchkey extra and handed on under the same key.
     */
    private static String Search_Text;
    // view containing the list of places
    ListView lv;     
    // ArrayList for the place-data -> will be the source for the ListAdapter
    ArrayList<HashMap<String, String>> mylist;	
    // array containing the menu items for the longClick listener 
    CharSequence[] items;
    // string containing the language of the locale
    private static String lang = Locale.getDefault().getLanguage();
    
	// names of the JSON tags
    private static final String TAG_ID = "id";
    /**
     * Keys shared by the JSON response and the row maps: doInBackground reads and stores under
     * these names, and the click listeners read the maps back by literal strings that must stay
     * equal to them.
     */
    private static final String TAG_TITLE = "title";
    private static final String TAG_SUMMARY = "summary";
    private static final String TAG_DISTANCE = "distance";
    private static final String TAG_ELEVATION = "elevation";
    private static final String TAG_WIKIURL = "wikipediaUrl";
    private static final String TAG_LNG = "lng";
    private static final String TAG_LAT = "lat";
    private static final String TAG_COUNTRY_CODE = "countryCode";
    
	// Search paramters
	private static final String SearchUrlBasis="http://api.geonames.org/";
	/**
	 * Pieces concatenated in onCreate; only the coordinate query gets the 20 km radius, the
	 * postal-code query does not.
	 */
	private static final String SearchUrlJsonWikiNear="findNearbyWikipediaJSON";
	private static final String SearchUrlLat="?lat=";
	private static final String SearchUrlLng="&lng=";
	private static final String SearchUrlPlz="?postalcode=";
	// Spezial parameters
	private static final String SearchUrlAttrRadius="&radius=20";
	/**
	 * The 500 here matches the 500 that onPostExecute compares the list size with, so both must
	 * change together.
	 */
	private static final String SearchUrlAttrGeneral="&maxRows=500";
	private static final String SearchUrlAttrLang="&lang=";
	private static final String SearchUrlAttrCountry="&country=";
	private static final String SearchUrlLogin="&username=YOUR_GEONAMES_USERNAME";
	
	/**
	 * Key of the array in the response that doInBackground iterates.
	 */
	private static String nameJSONArray = "geonames";
	
	// location
	private static String latitude;
	private static String longitude;
	private static String plz;
	private static String country;
	
	// location-bounds for this active country
	private static double north;
	/**
	 * Bounding box in degrees, from the intent (0.0 when missing) or recomputed by a long press,
	 * and passed on by setIntentExtrasAndStartActivity.
	 */
	private static double south;
	private static double east;
	private static double west;
    
	// name of selected place
	private static String place;
	
	private static String wiki_url;	// URL of the selected wiki article
	/**
	 * URL-encoded place name, taken from the intent or set by a long press from the row title.
	 */
	private static String place_url;
	
	/**
	 * Numeric coordinates of the long-pressed row, 0.0 until the first successful parse.
	 */
	private static double endLat;
	private static double endLng;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listplaceholder);
 
        // Extras must be read before the URL is built, and resources before showAlertDialog or
        // LoadJson use the texts.
        getIntentExtras(); 
        getStringAndArraysFromResources();
        setActivityTitle();
        // enter the appropriate URL for the activity calling 
        if (activity.equals(activity_place)){
        	// Coordinate query with lat, lng, lang, radius=20, maxRows=500 and the username in
        	// that order; e.g. lat 50.1, lng 8.6 and a German locale give
        	// ?lat=50.1&lng=8.6&lang=de&radius=20&maxRows=500 plus the username. If activity
        	// matches neither category, URL is not assigned and keeps its earlier value.
        	URL=SearchUrlBasis+SearchUrlJsonWikiNear+SearchUrlLat+latitude+SearchUrlLng+longitude+SearchUrlAttrLang+lang+SearchUrlAttrRadius+SearchUrlAttrGeneral+SearchUrlLogin;
        }else
        	if (activity.equals(activity_zip)){
	        	// Postal-code query with postalcode, country, lang, maxRows and username, without
	        	// a radius.
	        	URL=SearchUrlBasis+SearchUrlJsonWikiNear+SearchUrlPlz+plz+SearchUrlAttrCountry+country+SearchUrlAttrLang+lang+SearchUrlAttrGeneral+SearchUrlLogin;
        	}
 
		 // creating connection detector class instance
	    cd = new ConnectionDetector(getApplicationContext());
  	    // Without a connection only the dialog appears: no task starts, no list is made and no
  	    // click listeners are set, so loadJson stays null.
  	    if (!cd.isConnectingToInternet()){
  	    	// Internet Connection is not present
  	    	// Ask user to connect to Internet
  	    	showAlertDialog(WikiNearPlaceActivity.this, alertdialog_no_internet_titel, alertdialog_no_internet_text1, false);
  	    }else{
		       	
	        // Created before execute because doInBackground appends to it.
	        mylist = new ArrayList<HashMap<String, String>>();
	 
	        // launch asyncronous JSON task, kept so that onDestroy can cancel it
	        loadJson = new LoadJson();
	        // execute runs onPreExecute on this thread before returning, so pDialog already exists
	        // whenever onDestroy sees a non-null loadJson.
	        loadJson.execute();
	 
	        // Listeners are attached right away, but rows only exist once onPostExecute sets the
	        // adapter.
	        lv = getListView();
        
	        // onItemLongCLick - interceptor to react on longClicks
	        setLongClickListener(lv); 
        
	        // onItemClick - interceptor to react on shortClicks          
	        setShortClickListener(lv);
        }
    }
	    
	/**
	 * A rotation destroys this screen while LoadJson may still run: its dialog is closed here,
	 * and the cancelled task does not hand its list to this screen.
	 */
	@Override
	protected void onDestroy() {
		// Null when onCreate found no connection, in which case there is neither a task nor a
		// dialog to close.
		if (loadJson != null) {
			loadJson.cancel(true);
			pDialog.dismiss();
		}
		super.onDestroy();
	}

    /**
     * Copies every extra into the static fields; missing strings become null and missing bounds
     * 0.0, and activity must be present because onCreate calls equals on it.
     */
    protected void getIntentExtras() {
    	Intent intent = getIntent();
    	latitude=intent.getStringExtra("lat");
    	longitude=intent.getStringExtra("lng");
    	plz=intent.getStringExtra("plz");
    	country=intent.getStringExtra("country");
    	north=intent.getDoubleExtra("north", 0.);
    	south=intent.getDoubleExtra("south", 0.);
    	east=intent.getDoubleExtra("east", 0.);
    	west=intent.getDoubleExtra("west", 0.);
    	place=intent.getStringExtra("place");
    	place_url=intent.getStringExtra("place_url");
    	activity=intent.getStringExtra("activity");
    	Search_Text=intent.getStringExtra("searchkey");
	}
	
	/**
	 * Fills the static texts and the long-press menu items; must run before any dialog, toast or
	 * the task uses them.
	 */
	private void getStringAndArraysFromResources(){
	    // accessing the string-resources in res/values/strings.xml
		Resources getRes = getResources();
	    listing_places = getRes.getString(R.string.listing_places).toString();
	    distance_text = getRes.getString(R.string.distance_text).toString();
	    elevation_text= getRes.getString(R.string.elevation_text).toString();
	    max_treffer_titel = getRes.getString(R.string.max_treffer_titel).toString();
	    max_treffer_text = getRes.getString(R.string.max_treffer_text).toString();
	    alertdialog_no_internet_titel= getRes.getString(R.string.alertdialog_no_internet_titel).toString();
	    alertdialog_no_internet_text1 = getRes.getString(R.string.alertdialog_no_internet_text1).toString();
	    yes = getRes.getString(android.R.string.yes).toString();
	    no 	= getRes.getString(android.R.string.no).toString();
	    clipped = getRes.getString(R.string.clipped).toString();
	    activity_place = getRes.getString(R.string.kategorie_place).toString();
	    activity_zip = getRes.getString(R.string.kategorie_zip).toString();
		    
	    // accessing the array-resource in res/values/arrays.xml
	    items = getRes.getStringArray(R.array.longclicklistview_wiki);    	
	}
    
    /**
     * Dialog shown when onCreate finds no connection; yes opens the Wi-Fi settings, no only closes
     * it.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
 
        // Setting Dialog Title
        alertDialog.setTitle(title);
 
        // Setting Dialog Message
        alertDialog.setMessage(message);
            
        // Setting alert dialog icon
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
 
        // Setting No Button and OnClickListener
        alertDialog.setButton(no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// dismissing the dialog
            	dialog.dismiss();
            }
        });
        
        // setButton and setButton2 are the older setters for the positive and negative slots, so
        // no sits in the positive slot and yes in the negative one.
        alertDialog.setButton2(yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// start intent for wifi settings
            	startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
 
        // Showing Alert Dialog
        alertDialog.show();
    }
    
    /**
     * set the title of the Activity (breadcrumb)
     */
    protected void setActivityTitle() {
    	// The title reads .. -> .. -> followed by the category text.
    	String kategorie = getResources().getString(R.string.kategorie_wiki_near).toString();
    	setTitle(".. -> .. -> "+kategorie );
    }
    
    public void setShortClickListener(final ListView lv) {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view,
              int position, long id) {
            // Each row is the HashMap built in doInBackground, which is why the unchecked cast
            // holds for this adapter.
            Object listItem = lv.getItemAtPosition(position);
            HashMap<String, String> o = (HashMap<String, String>) listItem;         
        	wiki_url  = "http://"+o.get("wikipediaUrl");
        	startWikiLink(wiki_url);
          }

        });
    }
    
    /**
     * A long press replaces the shared location fields with the pressed row, so the follow-up
     * screens work on that article's place.
     */
    public void setLongClickListener(final ListView lv) {
    	
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      
            @SuppressWarnings("unchecked")	//used to cut the "annotation"-warning in cast of "Object listItem" to a HashMap type
			public boolean onItemLongClick(AdapterView<?> parent, View view,
          			int position, long id) {
                Object listItem = lv.getItemAtPosition(position);
                HashMap<String, String> o = (HashMap<String, String>) listItem;         
                
                // assigning new values to the existing vlariables
                country=o.get("countryCode");
                // The row title already carries the country suffix added in doInBackground, e.g.
                // Berlin (DE) with a trailing space, and place keeps it.
                place=o.get("title");
                
                try {
					// Encoded from the same decorated title, so Berlin (DE) plus its trailing
					// space becomes Berlin+%28DE%29+; on an encoding error place_url keeps its
					// earlier value.
					place_url=URLEncoder.encode(o.get("title"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					Toast.makeText(WikiNearPlaceActivity.this, "error", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
                
                longitude=o.get("lng");
                latitude=o.get("lat");
                
                try {
                	    // On a parse failure the exception is only printed, and endLng and endLat
                	    // keep the previous press's values.
                	    endLng = Double.parseDouble(longitude);
                	    endLat = Double.parseDouble(latitude);
                	}  catch(NumberFormatException nfe) {
                	  System.out.println("Could not parse " + nfe);
                	}
                
                double radius = 25; 		//[Km] for the creation of the bounding box,
                double km_per_degree = 111.12;  // km per degree of latitude
                double cosinus = 0.65796164;    // fixed cosine factor to scale the longitude offset
                
                // 25 / 111.12 ≈ 0.2250 degrees of latitude, so endLat 50.0 gives north 50.2250 and
                // south 49.7750.
                north  = endLat + (radius / km_per_degree);
                south  = endLat - (radius / km_per_degree);
                // The longitude offset is divided by the cosine factor: 0.2250 / 0.65796 ≈ 0.3419,
                // so endLng 8.0 gives east 8.3419 and west 7.6581.
                east   = endLng + (radius / km_per_degree) / cosinus;
                west   = endLng - (radius / km_per_degree) / cosinus;
                
                // plz is passed on unchanged from the intent, while country, place and the
                // coordinates come from the row.
                showDialogLongClick(latitude,longitude,north,south,east, west,plz,country, place, place_url);
                return true;
          }
        });
    }
    
    /**
     * The parameters shadow the fields. The item handlers use the parameters latitude, longitude
     * and place, but setIntentExtrasAndStartActivity reads the bounds, plz and country from the
     * fields, which the long press has just set to the same values.
     */
    protected void showDialogLongClick(final String latitude, final String longitude,final double north,final double south,final double east,final double west, final String plz, final String country, final String place, final String place_url) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setIcon(R.drawable.icon);
    	builder.setTitle(R.string.make_selection);
    	builder.setItems(items, new DialogInterface.OnClickListener() {

    	    // The index picks the action by position in items: 0 map search, 1 nearby places, 2
    	    // weather, 3 Wikipedia info, 4 this screen again, 5 clipboard, 6 geo link; any other
    	    // index does nothing.
    	    public void onClick(DialogInterface dialog, int item) {
    	        // calling intent for ...item
    	        if(item == 0){
    	        	Intent myIntent = new Intent(WikiNearPlaceActivity.this, MapSearchActivity.class);
    	        	setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
    	        } else
    	        	if(item == 1){	
    	        		Intent myIntent = new Intent(WikiNearPlaceActivity.this, NearPlaceActivity.class);
    	        		setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
    	        } else
    	        	if(item == 2){
    	        		Intent myIntent = new Intent(WikiNearPlaceActivity.this, WeatherPlaceActivity.class);
    	        		setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
	        } else
	        	if(item == 3){
	        		Intent myIntent = new Intent(WikiNearPlaceActivity.this, WikiInfoPlaceActivity.class);
	        		setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
    	        } else
	        	if(item == 4){
	        		// Starting this class again runs a new nearby search around the row. The
	        		// activity extra is still the original category, so with a postal-code
	        		// category the new query uses the old plz with the row's country.
	        		Intent myIntent = new Intent(WikiNearPlaceActivity.this, WikiNearPlaceActivity.class);
	        		setIntentExtrasAndStartActivity(myIntent, latitude, longitude);
	        } else
    	        if(item == 5){	// copy place name to clipboard
    	           copyToClipboard();	        	
    	        } else
    	        	if(item == 6){	// open the coordinates as geo link
        	        openGeoLink(latitude, longitude);	        	
    	        }	
    	    }
    	    
    	    private void copyToClipboard() {
    	        ClipboardManager clipboard = (ClipboardManager) WikiNearPlaceActivity.this.getSystemService(CLIPBOARD_SERVICE);
    	        // Copies the place parameter, which is the decorated title with its country
    	        // suffix.
    	        clipboard.setText(place);
    	        Toast toast = Toast.makeText(WikiNearPlaceActivity.this, place+" "+clipped, Toast.LENGTH_SHORT);
    	        toast.show();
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
    
    protected void startWikiLink(String wiki_url) {
        // A VIEW intent in the BROWSABLE category with the given address as data.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);    
        i.setData(Uri.parse(wiki_url));    
        startActivity(i);
    }
    
 
	/**
	 * Every target gets the same extra set under the names getIntentExtras reads; the bounds come
	 * from the static fields, not from arguments.
	 */
	public void setIntentExtrasAndStartActivity(Intent myIntent,String latitude, String longitude){
    	myIntent.putExtra("lat",latitude);
    	myIntent.putExtra("lng",longitude);
    	myIntent.putExtra("north",north);
    	myIntent.putExtra("south",south);
    	myIntent.putExtra("east",east);
    	myIntent.putExtra("west",west);
    	myIntent.putExtra("plz", plz);
    	myIntent.putExtra("country", country);
    	myIntent.putExtra("place", place);
    	myIntent.putExtra("place_url", place_url);
    	myIntent.putExtra("activity", activity);     
    	myIntent.putExtra("searchkey", Search_Text);     
    	startActivity(myIntent);
	}

	/**
	 * start intent for geolink or a googlemaps-window 
	 */
	public void openGeoLink(String latitude, String longitude){
		
		// e.g. geo:50.1,8.6?z=13; when no app handles the intent, a short error toast is shown
		// instead.
		String url = "geo:"+latitude+","+longitude+"?z="+standardZoomLevel;
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addCategory(Intent.CATEGORY_BROWSABLE);    
		i.setData(Uri.parse(url));    
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(WikiNearPlaceActivity.this, "error", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Populating option-menu from xml
	 * */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tab_search, menu);
		return true;
	} 


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the three handled ids; any other id returns the superclass result.
		boolean ret = true;
		
		if (item.getItemId() == R.id.menu_about){
			Intent myIntent = new Intent(WikiNearPlaceActivity.this, AboutActivity.class);
			startActivity(myIntent);
		}else if (item.getItemId() == R.id.menu_changelog){
			ChangeLog cl = new ChangeLog(this);
        	cl.getFullLogDialog().show();
		}else if (item.getItemId() == R.id.menu_exit){
			// Exit ends the whole process rather than finishing this activity.
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		}else{
			ret = super.onOptionsItemSelected(item);
		}
			return ret;
	}

	
    /**
     * running the JSON task in the background
     */
    class LoadJson extends AsyncTask<String, String, String> {
 
    	/**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so it covers the screen until onPostExecute or onDestroy dismisses
            // it.
            pDialog = new ProgressDialog(WikiNearPlaceActivity.this);
            pDialog.setMessage(listing_places);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
 
        }
 
        /**
         * getting JSON from url
         * */
        protected String doInBackground(String... args) {
 
            // Getting JSON from URL
            JSONObject json = JSONfunctions.getJSONfromURL(URL);
    		// A null response, or any entry missing one of the read tags but the optional summary
    		// and elevation, throws and ends the loop. Entries already added stay in the list, and
    		// the error is returned for the toast.
    		try {
        		// Getting Array of map-element
				JSONArray articles = json.getJSONArray(nameJSONArray);
				
				for (int i = 0; i < articles.length(); i++) {
	                HashMap<String, String> map = new HashMap<String, String>();

					JSONObject e = articles.getJSONObject(i);

					// id is the article's position in the response, as a string.
					map.put(TAG_ID, String.valueOf(i));
	                // The country code is appended in parentheses with a trailing space; Berlin
	                // and DE give Berlin (DE) .
	                map.put(TAG_TITLE, e.getString(TAG_TITLE)+" ("+e.getString(TAG_COUNTRY_CODE)+") ");
	                map.put(TAG_COUNTRY_CODE, e.getString(TAG_COUNTRY_CODE));
	                map.put(TAG_SUMMARY, e.optString(TAG_SUMMARY));
                    // The distance label goes in front of the value and the elevation label behind
                    // it; optString yields an empty string for a missing elevation, leaving a
                    // space and the label.
                    map.put(TAG_DISTANCE, distance_text+" "+e.getString(TAG_DISTANCE));
	                map.put(TAG_ELEVATION, e.optString(TAG_ELEVATION)+" "+elevation_text);
	                // Stored as received; the short-click listener adds the scheme when opening
	                // it.
	                map.put(TAG_WIKIURL, e.getString(TAG_WIKIURL));
	                map.put(TAG_LNG, e.getString(TAG_LNG));
	                map.put(TAG_LAT, e.getString(TAG_LAT));	                
	                
	                // mylist is filled only on this background thread, and the UI first reads it
	                // when onPostExecute binds it.
	                mylist.add(map);
	            }
				
			} catch (JSONException e1) {
		          e1.printStackTrace();
		          // Any non-null return marks failure; onPostExecute checks only for null, not the
		          // text.
		          return e1.toString();
			}catch (Exception e) {
				  e.printStackTrace();
				  return e.toString();
			  }
				// Null means every entry in the array was read.
				return null;
		  
        }
 
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String error) {
        	// dismiss the dialog after getting all places
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                // onPostExecute already runs on the UI thread, so runOnUiThread runs this at once.
                public void run() {
                    /**
                     * Updating parsed JSON data into ListView
                     * */
                    ListAdapter adapter = new SimpleAdapter(  WikiNearPlaceActivity.this, mylist,
                            R.layout.wiki_near_place, new String[] { TAG_TITLE, TAG_DISTANCE, TAG_ELEVATION, TAG_SUMMARY },
                            new int[] {R.id.item_title, R.id.item_subtitle, R.id.item_subtitle2, R.id.item_subtitle3 });
                    // The views show title, distance, elevation and summary in that order; the
                    // other keys are only read by the click listeners.
                    setListAdapter(adapter);
                    int list_size = mylist.size();
                    // 500 matches maxRows in the request. A full page means the results were
                    // likely cut off. A failure is told instead.
                    if (error != null) {
                    	// A failure shows no_data, even when some entries were added before the
                    	// error.
                    	Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_LONG).show();
                    } else if (list_size<500){
                    	// e.g. 37 articles give a toast of 37 followed by max_treffer_titel.
                    	Toast.makeText(getApplicationContext(), list_size+" "+max_treffer_titel, Toast.LENGTH_LONG).show();
                    }else{
                    	Toast.makeText(getApplicationContext(), max_treffer_text, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }	
    
}
