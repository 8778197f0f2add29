/*
 * Presents a search form for postal codes or place names and opens ResultZipActivity with a query
 * built from it. The user types a term and picks a continent in sp1, which swaps in a matching
 * country list for sp2. A checkbox chooses prefix or exact matching, and radio buttons choose
 * postal code or place name. The keyboard search action and the submit button both check
 * connectivity and a non-empty term. openProgressDialog then builds the intent extras on a new
 * thread, turning the spinner positions into a country code through parallel resource arrays.
 * Inner adapters draw each spinner row from name and flag arrays, and the menu and back key handle
 * about, changelog, exit and a two-press close.
 */
package net.daltevia.locationcheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import net.daltevia.locationcheck.utils.AboutActivity;
import net.daltevia.locationcheck.utils.ChangeLog;
import net.daltevia.locationcheck.utils.ConnectionDetector;

/**
 * Views and cached strings live in fields that onCreate fills. The handlers set up in addListener
 * dereference them, so addViews and setStringsAndArrays must run before addListener.
 */
public class SearchZipActivity extends Activity {

   EditText txt_search;
   Spinner sp1, sp2;
   /**
    * Position last chosen in the continent spinner. onItemSelected stores it, and add() reads it
    * straight after to pick the country adapter.
    */
   int pos;
   int Sp2_Selected_Array = 0;
   
   RadioButton radBtn1, radBtn2;
   ImageButton btnReset1, btnReset2, btnReset3;
   Button btnSubmit, btnReset;
   
   /**
    * Working TypedArrays for the row adapters. Each getCustomView call overwrites them, reads one
    * entry and recycles them before returning, so between calls they refer to recycled arrays.
    */
   TypedArray continentcodes, countrycodes, continentflags, countryflags, continents, countries;
   /**
    * SearchSpecial and CountryCode are written while a search is prepared and then copied into the
    * result intent. The name and flag values are filled alongside them from the same array index.
    */
   String SearchSpecial, SearchSpecial2, CountryCode, CountryName, ContinentName, ContinentCode, ContinentFlagString;
   Drawable CountryFlag, ContinentFlag; 
   ConnectionDetector cd;
   Boolean isInternetPresent;
   CheckBox chkBox1;
   /**
    * Event time of the last back press that showed the press-again toast. It starts at 0 and is
    * compared with the next press in onKeyDown.
    */
   private long lastPressedTime;
   /**
    * Window in milliseconds for the second back press, measured as a difference of KeyEvent times.
    */
   private static final int PERIOD = 2000;
   
   
   // string-constants
   String alertdialog_no_internet_titel;
   String alertdialog_no_internet_text1;
   String yes;
   String no;
   String no_searchtearm; 
   
   /**
    * Order matters here. The layout must be set before addViews looks up its views, and the
    * strings are loaded before any handler or dialog can use them. Once sp1 has its adapter and
    * listener, the spinner reports its first selection, row 0, which makes add() fill sp2 with the
    * full country list.
    */
   @Override
	 public void onCreate(Bundle savedInstanceState) {
	    
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_zip_tab);
	    
	  setStringsAndArrays();
	  addViews();
		  
	  // add CustomAdapter to Spinner1
	  sp1.setAdapter(new MyCustomAdapterSp1(SearchZipActivity.this, R.layout.spinner_row, getResources().getStringArray(R.array.continents), getResources().getIntArray(R.array.continentflags)));
		
	  addListener();
	  // Being offline at start only shows the settings dialog. The form stays usable, and each
	  // search repeats the check.
	  cd = new ConnectionDetector(getApplicationContext());
	  if (cd.isConnectingToInternet() == false) {
		 showAlertDialog(SearchZipActivity.this, alertdialog_no_internet_titel, alertdialog_no_internet_text1, false);
	  }
	 }
	  
	 /**
	  * Reads the dialog texts, the platform's yes and no labels and the empty-term toast text
	  * once. The handlers and showAlertDialog then use these fields without touching resources
	  * again.
	  */
	 private void setStringsAndArrays() {
		 Resources getRes = getResources();
		  
		 // load strings
		 alertdialog_no_internet_titel = getRes.getString(R.string.alertdialog_no_internet_titel).toString();
		 alertdialog_no_internet_text1 = getRes.getString(R.string.alertdialog_no_internet_text1).toString();
		 yes = getRes.getString(android.R.string.yes).toString();   
		 no = getRes.getString(android.R.string.no).toString();
		 no_searchtearm = getRes.getString(R.string.no_searchtearm).toString();
		  
	 }
	  
	 /**
	  * Binds the widget fields to the ids in activity_zip_tab. It depends on setContentView having
	  * run, since findViewById searches the current content view.
	  */
	 private void addViews() {
		 txt_search = (EditText)  findViewById (R.id.editText1);
		 sp1 = (Spinner) findViewById (R.id.spinnerContinents);
		 sp2 = (Spinner) findViewById (R.id.spinnerCountries);
		 chkBox1 = (CheckBox) findViewById (R.id.checkBox1);
		 radBtn1 = (RadioButton) findViewById(R.id.radio0);
		 radBtn2 = (RadioButton) findViewById(R.id.radio1);
		 btnReset = (Button) findViewById(R.id.btnReset);
		 btnReset1 = (ImageButton) findViewById(R.id.imageButton1);
		 btnReset2 = (ImageButton) findViewById(R.id.imageButton2);
		 btnReset3 = (ImageButton) findViewById(R.id.imageButton3);
		 btnSubmit = (Button) findViewById(R.id.btnSubmit);
	 }
	  
	 /**
	 * Function to display an Alert Dialog that offers to open the WiFi settings
	 * @param context - context for the dialog
	 * @param title - alert dialog title
	 * @param message - alert message
	 * @param status - not used
	 * */ 
	 public void showAlertDialog(Context context, String title, String message, Boolean status) {
		   
		 // The dialog gets two buttons. The one labelled with the cached no string only dismisses
		 // it. The one labelled yes launches the system Wi-Fi settings screen through
		 // ACTION_WIFI_SETTINGS, leaving this activity beneath it.
		 AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		 alertDialog.setTitle(title);
		 alertDialog.setMessage(message);
		 alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		 alertDialog.setButton(no, new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 // Do Nothing
				 dialog.dismiss();
				 }
		 });
		 alertDialog.setButton2 (yes, new DialogInterface.OnClickListener() {      	  
			 public void onClick(DialogInterface dialog, int which) {      		 
			 	Intent dialogIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS); 
			 	startActivity(dialogIntent);  
			 	}
		});
		 // Showing Alert Message
		alertDialog.show();
	}
	  
	/**
	 * Registers every control's handler. The widgets it uses come from addViews, and the dialog
	 * and toast texts come from setStringsAndArrays.
	 */
	public void addListener() {
		  
		// search action on the keyboard of the search field
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {		    	
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            boolean handled = false;
		            // Only the keyboard's search action is handled and reported as consumed. Any
		            // other action returns false, so the text field's default handling applies.
		            if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
		            	String txt = txt_search.getText().toString(); 
		            	// Connectivity is checked first, then emptiness, so being offline with an
		            	// empty field shows the dialog, not the toast. Only an online search with
		            	// a non-empty term starts the search thread, and a term of just spaces
		            	// counts as non-empty.
		            	cd = new ConnectionDetector(getApplicationContext());
		            	if (cd.isConnectingToInternet() == false) {
						    showAlertDialog(SearchZipActivity.this, alertdialog_no_internet_titel, alertdialog_no_internet_text1, false);
						}
						else if( txt.equals("") ) {
							Toast.makeText(getApplicationContext(), no_searchtearm, Toast.LENGTH_LONG).show();
						}
						else { openProgressDialog(); }
		            	handled = true;
		        	}
		        	return handled;
		    	}
		});  
		  
		// Each continent choice replaces sp2's adapter, so sp2's rows and their positions depend
		// on the continent currently selected.
		sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    	 
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The row index goes into pos before add() runs, because add() reads the field
				// rather than taking a parameter.
				pos = arg2;
				add();
			}
	
			private void add() {
			   // Maps the continent row to a country adapter: 0 gives the full list and 1 to 7 the
			   // per-continent lists. For example, row 4 installs MyCustomAdapterSp6 over the
			   // europe arrays. A position outside 0 to 7 leaves sp2's adapter as it was. These
			   // cases must match the branches of defineCountryCode, which turns the sp2 position
			   // back into a code using the same continent's arrays.
			   switch(pos) {
			   case 1: // set Adapter Sp2 to africa countries continent
				   sp2.setAdapter(new MyCustomAdapterSp3(SearchZipActivity.this, R.layout.spinner_row,	getResources().getStringArray(R.array.countries_africa), getResources().getIntArray(R.array.countryflags_africa)));
				   select();
				   break;
			   case 2: // set Adapter Sp2 to antartica countries continent
				   sp2.setAdapter(new MyCustomAdapterSp4(SearchZipActivity.this, R.layout.spinner_row, getResources().getStringArray(R.array.countries_antarctica), getResources().getIntArray(R.array.countryflags_antarctica)));
				   select();
				   break;
			   case 3: // set Adapter Sp2 to asiacountries continent
				   sp2.setAdapter(new MyCustomAdapterSp5(SearchZipActivity.this, R.layout.spinner_row, getResources().getStringArray(R.array.countries_asia), getResources().getIntArray(R.array.countryflags_asia)));
				   select();
				   break;
			   case 4: // set Adapter Sp2 to europe countries continent
				   sp2.setAdapter(new MyCustomAdapterSp6(SearchZipActivity.this, R.layout.spinner_row, getResources().getStringArray(R.array.countries_europe), getResources().getIntArray(R.array.countryflags_europe)));
				   select();
				   break;
			   case 5: // set Adapter Sp2 to northamerica countries continent
				   sp2.setAdapter(new MyCustomAdapterSp7(SearchZipActivity.this, R.layout.spinner_row, getResources().getStringArray(R.array.countries_northamerica), getResources().getIntArray(R.array.countryflags_northamerica)));
				   select();
				   break;
			   case 6: // set Adapter Sp2 to oceania countries continent
				   sp2.setAdapter(new MyCustomAdapterSp8(SearchZipActivity.this, R.layout.spinner_row, getResources().getStringArray(R.array.countries_oceania), getResources().getIntArray(R.array.countryflags_oceania)));
				   select();
				   break;
			   case 7: // set Adapter Sp2 to southamerica countries continent
				   sp2.setAdapter(new MyCustomAdapterSp9(SearchZipActivity.this, R.layout.spinner_row, getResources().getStringArray(R.array.countries_southamerica), getResources().getIntArray(R.array.countryflags_southamerica)));
				   select();
				   break;
			   case 0:    // set Adapter Sp2 to all countries
				   sp2.setAdapter(new MyCustomAdapterSp2(SearchZipActivity.this, R.layout.spinner_row, getResources().getStringArray(R.array.countries), getResources().getIntArray(R.array.countryflags)));
				   select();
				   break;
			} // switch
		}
		  
		// Gives sp2 a listener that does nothing, replaced on every continent change. The country
		// choice is read only when a search runs.
		private void select() {
			sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			   
			public void onItemSelected (AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	} 

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	});
		  
// functionality for clear-buttons
btnReset1.setOnClickListener(new View.OnClickListener() {
	 public void onClick(View v) {
	       // Moving sp1 to row 0 from another row makes its listener reinstall the full country
	       // list in sp2.
	       sp1.setSelection(0);
	 }
});
btnReset2.setOnClickListener(new View.OnClickListener() {
     public void onClick(View v) {
           // Row 0 of each country list makes defineCountryCode set an empty country code.
           sp2.setSelection(0);
     }
});
btnReset3.setOnClickListener(new View.OnClickListener() {
     public void onClick(View v) {
           // Only the search term is cleared; the spinners, checkbox and radio buttons keep their
           // state.
           txt_search.setText(""); 
     }
});  
  
// Runs the same checks in the same order as the keyboard search action, so both routes lead to
// openProgressDialog under the same conditions.
btnSubmit.setOnClickListener(new View.OnClickListener()  {
	public void onClick(View v)  {
		String txt = txt_search.getText().toString();
		cd = new ConnectionDetector(getApplicationContext());
        if (cd.isConnectingToInternet() == false) {
		    showAlertDialog(SearchZipActivity.this, alertdialog_no_internet_titel, alertdialog_no_internet_text1, false);
		}
		else if( txt.equals("") ) {
			Toast.makeText(getApplicationContext(), no_searchtearm, Toast.LENGTH_LONG).show();
		}
		else { openProgressDialog(); }
	}
}); 

// functionality for reset-button
btnReset.setOnClickListener(new View.OnClickListener()  {
	// Restores the starting form: exact matching, postal-code mode, first rows in both spinners
	// and an empty term. Resetting sp1 also brings back the full country list in sp2 through the
	// continent listener when sp1 was on another row.
	public void onClick(View v) {	
		chkBox1.setChecked(false);
		sp1.setSelection(0);
		sp2.setSelection(0);
		txt_search.setText("");
		radBtn1.setChecked(true);
		radBtn2.setChecked(false);
	}
	});

    // Both radio handlers are empty. Which button is checked matters only when the search thread
    // builds SearchSpecial.
    radBtn1.setOnClickListener(new View.OnClickListener() {
    
         @Override
         public void onClick(View v) {
           
         }
    });
    radBtn2.setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
              
         }
    });
}

/**
 * Runs the search preparation on a new thread, one per call, and ends by starting
 * ResultZipActivity. Any exception in the body is caught and dropped, so on failure no result
 * screen opens and no message appears.
 */
public void openProgressDialog() {
	new Thread(){
       public void run(){
    	   try{
    		   String search;
    		   // The term is read when the thread runs, not when the button was tapped.
    		   search = txt_search.getText().toString();
    		   // The term is URL-encoded, spaces as "%20", so it can sit in a query string. For
    		   // example, "New York" becomes "New%20York" and "Zürich" becomes "Z%C3%BCrich".
    		   search = URLEncoder.encode(search, "utf-8").replace("+", "%20");
    		   
    		   // The selected items are the strings the adapters were built from. String.valueOf
    		   // turns a missing selection into the text null.
    		   String spinner1_selected = String.valueOf(sp1.getSelectedItem());
    		   String spinner2_selected = String.valueOf(sp2.getSelectedItem());
    		
    		   // Four cases set the query fragment. With the checkbox on, radBtn1 gives
    		   // &postalcode_startsWith= and radBtn2 gives &placename_startsWith=. With it off,
    		   // they give &postalcode= and &placename=. If neither radio is checked,
    		   // SearchSpecial keeps the value it had before.
    		   if (chkBox1.isChecked()) {
    			   if (radBtn1.isChecked()) {
            		 	 SearchSpecial = "&postalcode_startsWith=";   			    	 		
            		}
    			   else if (radBtn2.isChecked()) { 
    				   SearchSpecial = "&placename_startsWith="; 
    			    	 		}
    		}
    		else {	
    			if (radBtn1.isChecked()) {
            		 	 SearchSpecial = "&postalcode=";
            		}
    			else if (radBtn2.isChecked()) {
    			   SearchSpecial = "&placename="; 
    		  			    	 		}
    	}

  // get position spinner1
     ArrayAdapter myAdap1 = (ArrayAdapter) sp1.getAdapter(); //cast to an ArrayAdapter
     // getPosition returns the first adapter item equal to the selected string, or -1. Since the
     // item came from this adapter, this is the selected row unless an earlier row holds the same
     // text.
     int spinnerPosition1 = myAdap1.getPosition(spinner1_selected);

   //define continent-code
     defineContinentCode(spinnerPosition1);	
		  
   // get position spinner2 
     ArrayAdapter myAdap2 = (ArrayAdapter) sp2.getAdapter(); //cast to an ArrayAdapter
     // This index counts within the list the continent chose, not within the full country list, so
     // defineCountryCode needs both positions to know which arrays to read.
     int spinnerPosition2 = myAdap2.getPosition(spinner2_selected);
	   
   //define country-code
     defineCountryCode(spinnerPosition1, spinnerPosition2);
	   
   // load new Intent
     Intent myIntent = new Intent(SearchZipActivity.this, ResultZipActivity.class);
     myIntent.putExtra("searchkey", search);
     myIntent.putExtra("countrykey", CountryCode);
     myIntent.putExtra("specialkey", SearchSpecial);
     SearchZipActivity.this.startActivity(myIntent);
	   
}catch(Exception e){}
}
}.start();
}

/**
 * define Continent code
 * @param spinnerPosition1 - the position of the selected item in Spinner 1
 */
protected void defineContinentCode(int spinnerPosition1) {
	// Locals: this runs on the search's worker thread, while the spinner rows use the fields
	// on the UI thread.
	TypedArray continents, continentcodes, continentflags;
	
	// Row 0 clears the continent code. Any other row reads name, code and flag at the same index
	// from three resource arrays, so they must share one order with the continents array the
	// spinner shows. Each TypedArray is recycled right after its read.
	if (spinnerPosition1 == 0) {
		ContinentCode = ""; 	
	}
	else
	{ 
		Resources res = getResources();
		
		continents = res.obtainTypedArray(R.array.continents);
		ContinentName = continents.getString(spinnerPosition1);
		continents.recycle();
		
		continentcodes = res.obtainTypedArray(R.array.continentcodes);
		ContinentCode =  continentcodes.getString(spinnerPosition1);	
		continentcodes.recycle();
		
		continentflags = res.obtainTypedArray(R.array.continentflags);
		ContinentFlag = continentflags.getDrawable(spinnerPosition1);	
		ContinentFlagString = continentflags.getDrawable(spinnerPosition1).toString();
		continentflags.recycle();
	}
}
	
/**
 * define Country-code
 * @param spinnerPosition1 - the position of the selected item in spinner1
 * @param spinnerPosition2 - the position of the selected item in spinner2
 */
protected void defineCountryCode(int spinnerPosition1, int spinnerPosition2) {
	// Locals, as in defineContinentCode.
	TypedArray countries, countrycodes, countryflags;
	
	// Picks the array family by continent row and indexes it by country row. For example,
	// continent 4 with country 3 reads entry 3 of countries_europe, countrycodes_europe and
	// countryflags_europe.
	Resources res = getResources();
	
    // In every branch, country row 0 sets an empty code and leaves CountryName and CountryFlag
    // untouched. A continent row outside 0 to 7 matches no branch, so CountryCode keeps its
    // previous value.
    if (spinnerPosition1 == 0) {
        if (spinnerPosition2 == 0)  {
        	CountryCode = ""; 	
        }
        else { 
       	
       	 // Names, codes and flags are read at one index, so each family's three arrays must line
       	 // up entry for entry with the list its adapter shows.
       	 countries =  res.obtainTypedArray(R.array.countries);
         CountryName =  countries.getString(spinnerPosition2);
         countries.recycle();
         
         countrycodes = res.obtainTypedArray(R.array.countrycodes);
         CountryCode = countrycodes.getString(spinnerPosition2);	
         countrycodes.recycle();
         
         countryflags = res.obtainTypedArray(R.array.countryflags);
         CountryFlag = countryflags.getDrawable(spinnerPosition2);
       	 countryflags.recycle();
        }
    } 
    else if (spinnerPosition1 == 1) {
        if (spinnerPosition2 == 0) {
        	CountryCode = ""; 	
        }
        else { 
       	 countries =  res.obtainTypedArray(R.array.countries_africa);
         CountryName =  countries.getString(spinnerPosition2);	
         countries.recycle();
         
         countrycodes = res.obtainTypedArray(R.array.countrycodes_africa);
         CountryCode = countrycodes.getString(spinnerPosition2);	
         countrycodes.recycle();
         
         countryflags = res.obtainTypedArray(R.array.countryflags_africa);
         CountryFlag = countryflags.getDrawable(spinnerPosition2);
         countryflags.recycle();
        }
    } 
    else if (spinnerPosition1 == 2) {
        if (spinnerPosition2 == 0) {
        	CountryCode = ""; 	
        }
        else { 
       	 countries =  res.obtainTypedArray(R.array.countries_antarctica);
         CountryName =  countries.getString(spinnerPosition2);
         countries.recycle();
         
         countrycodes = res.obtainTypedArray(R.array.countrycodes_antarctica);
         CountryCode = countrycodes.getString(spinnerPosition2);
         countrycodes.recycle();
         
         countryflags = res.obtainTypedArray(R.array.countryflags_antarctica);
         CountryFlag = countryflags.getDrawable(spinnerPosition2);
         countryflags.recycle();
        }
    } 
    else if (spinnerPosition1 == 3) {
        if (spinnerPosition2 == 0) {
        	CountryCode = ""; 	
        }
        else { 
       	   countries =  res.obtainTypedArray(R.array.countries_asia);
           CountryName =  countries.getString(spinnerPosition2);
           countries.recycle();
           
           countrycodes = res.obtainTypedArray(R.array.countrycodes_asia);
           CountryCode = countrycodes.getString(spinnerPosition2);
           countrycodes.recycle();
           
           countryflags = res.obtainTypedArray(R.array.countryflags_asia);
           CountryFlag = countryflags.getDrawable(spinnerPosition2);
           countryflags.recycle();
        }
    } 
    else if (spinnerPosition1 == 4) {
        if (spinnerPosition2 == 0) {
        	CountryCode = ""; 	
        }
        else { 
       	 countries =  res.obtainTypedArray(R.array.countries_europe);
         CountryName =  countries.getString(spinnerPosition2);
         countries.recycle();
         
         countrycodes = res.obtainTypedArray(R.array.countrycodes_europe);
         CountryCode = countrycodes.getString(spinnerPosition2);		
         countrycodes.recycle(); 
         
         countryflags = res.obtainTypedArray(R.array.countryflags_europe);
         CountryFlag = countryflags.getDrawable(spinnerPosition2);
         countryflags.recycle();
        }
    } 
    else if (spinnerPosition1 == 5) {
        if (spinnerPosition2 == 0) {
        	CountryCode = ""; 	
        }
        else { 
       	 countries =  res.obtainTypedArray(R.array.countries_northamerica);
         CountryName =  countries.getString(spinnerPosition2);
         countries.recycle();
         
         countrycodes = res.obtainTypedArray(R.array.countrycodes_northamerica);
         CountryCode = countrycodes.getString(spinnerPosition2);	
         countrycodes.recycle();
         
         countryflags = res.obtainTypedArray(R.array.countryflags_northamerica);
         CountryFlag = countryflags.getDrawable(spinnerPosition2);
         countryflags.recycle();
        }
    } 
    else if (spinnerPosition1 == 6) {
        if (spinnerPosition2 == 0) {
        	CountryCode = ""; 	
        }
        else { 
       	 countries =  res.obtainTypedArray(R.array.countries_oceania);
         CountryName =  countries.getString(spinnerPosition2);
         countries.recycle();
         
         countrycodes = res.obtainTypedArray(R.array.countrycodes_oceania);
         CountryCode = countrycodes.getString(spinnerPosition2);
         countrycodes.recycle();
         
         countryflags = res.obtainTypedArray(R.array.countryflags_oceania);
         CountryFlag = countryflags.getDrawable(spinnerPosition2);
         countryflags.recycle();
        }
    } 
    else if (spinnerPosition1 == 7) {
        if (spinnerPosition2 == 0) {
        	CountryCode = ""; 	
        }
        else { 
       	 countries =  res.obtainTypedArray(R.array.countries_southamerica);
         CountryName =  countries.getString(spinnerPosition2);	
         countries.recycle();
         
         countrycodes = res.obtainTypedArray(R.array.countrycodes_southamerica);
         CountryCode = countrycodes.getString(spinnerPosition2);			
         countrycodes.recycle();
         
         countryflags = res.obtainTypedArray(R.array.countryflags_southamerica);
         CountryFlag = countryflags.getDrawable(spinnerPosition2);
       	 countryflags.recycle();
        }
    }
}
	/**
	 * Menu for this Activity
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the search menu's items and returns the superclass result so the menu is displayed.
		getMenuInflater().inflate(R.menu.menu_tab_search, menu);
		return super.onCreateOptionsMenu(menu);
	}
		
	/**
	 * Listener for Menuitems in Menu
	 */ 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// About and changelog open their screens and report the item as handled. Unknown item ids
		// go to the superclass.
		if (item.getItemId() == R.id.menu_about) {
			startActivity(new Intent(this, AboutActivity.class));		
		} else if(item.getItemId() == R.id.menu_changelog) {
			ChangeLog cl = new ChangeLog(this);
		  	cl.getFullLogDialog().show();
		  	
		} else if(item.getItemId() == R.id.menu_exit) {
			// Exit ends this app's own process at once instead of finishing the activity, so no
			// further lifecycle callbacks run.
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
			
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * if you press the back-button twice within PERIOD ms the activity will be finished
	 * @param keyCode, event 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the down action of the back key is handled. Example: a press at event time 50000
		// shows the toast and stores 50000. A next press going down at 51200 differs by 1200,
		// which is below PERIOD, and finishes the activity. A press at 53000 would show the toast
		// again and store the new time. Other keys and the back key's other actions return false.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					if (event.getDownTime() - lastPressedTime < PERIOD)
						finish();
					else {
						Toast.makeText(getApplicationContext(), getString(R.string.press_again), Toast.LENGTH_SHORT).show();
						lastPressedTime = event.getEventTime();
					}
					return true;
			}
		}
		return false;
	}

// CustomAdapter1 for Spinner 1
public class MyCustomAdapterSp1 extends ArrayAdapter<String> {
	 
	/**
	 * Passes the names to ArrayAdapter, which supplies the row count and the items that
	 * getPosition searches. What each row shows comes from getCustomView.
	 */
	public MyCustomAdapterSp1(Context context, int textViewResourceId, String[] objects, int [] flags) {
		super(context, textViewResourceId, objects);
	}
	 
	// View-methods
	@Override
	public View getDropDownView(int position, View convertView,	ViewGroup parent) {
		// The closed spinner and its drop-down list both use the row built by getCustomView.
		return getCustomView(position, convertView, parent);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
		}
	
	/**
	 * Each call obtains the continent arrays, inflates a new spinner_row, fills its label and icon
	 * from the entries at position, and then recycles the arrays. getResourceId falls back to -1
	 * when an entry is not a resource reference, so the arrays must hold references for the label
	 * and flag to resolve.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		continents = getResources().obtainTypedArray(R.array.continents);
		continentcodes = getResources().obtainTypedArray(R.array.continentcodes);
		continentflags = getResources().obtainTypedArray(R.array.continentflags);
		LayoutInflater inflater= getLayoutInflater ();
		  
		View row=inflater.inflate(R.layout.spinner_row,parent, false);
		TextView label=(TextView)row.findViewById(R.id.country);
		label.setText(continents.getResourceId (position, -1));
		  
		ImageView icon= (ImageView) row.findViewById(R.id.icon);
		icon.setImageResource(continentflags.getResourceId (position, -1));
		continents.recycle();
		continentcodes.recycle();
		continentflags.recycle();
		return(row);
	}
  }
  
// CustomAdapter2 for Spinner 2
  public class MyCustomAdapterSp2 extends ArrayAdapter<String> {
  	  
		/**
		 * Full country list, installed for continent row 0. Its arrays are the ones
		 * defineCountryCode reads when spinnerPosition1 is 0.
		 */
		public MyCustomAdapterSp2(Context context, int textViewResourceId, String[] objects, int [] flags) {
  			super(context, textViewResourceId, objects);
  		}
  		@Override
  		public View getDropDownView(int position, View convertView,
  				ViewGroup parent) {
  			return getCustomView(position, convertView, parent);
  		}
  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			return getCustomView(position, convertView, parent);
  		}
  		
  		/**
  		 * Builds each row the same way as the continent adapter, from countries and countryflags
  		 * at the row's position.
  		 */
  		public View getCustomView(int position, View convertView, ViewGroup parent) {
  			countries = getResources().obtainTypedArray(R.array.countries);
  			countrycodes = getResources().obtainTypedArray(R.array.countrycodes);
  			countryflags = getResources().obtainTypedArray(R.array.countryflags);
  			LayoutInflater inflater= getLayoutInflater ();
  			  
  			View row   = inflater.inflate(R.layout.spinner_row,parent, false);
  			TextView label = (TextView)row.findViewById(R.id.country);
  			label.setText(countries.getResourceId (position, -1));
  			  
  			ImageView icon = (ImageView)row.findViewById (R.id.icon);
  			icon.setImageResource(countryflags.getResourceId (position, -1));
  			countries.recycle();
  			countrycodes.recycle();
  			countryflags.recycle();
  			return(row);
  		}
  }
  
// CustomAdapter3 for Spinner 2
    public class MyCustomAdapterSp3 extends ArrayAdapter<String> {
    	  
		/**
		 * Country list installed for continent row 1.
		 */
		public MyCustomAdapterSp3(Context context, int textViewResourceId,	String[] objects, int [] flags) {
  			super(context, textViewResourceId, objects);
  		}
  		@Override
  		public View getDropDownView(int position, View convertView,	ViewGroup parent) {
  			return getCustomView(position, convertView, parent);
  		}
  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			return getCustomView(position, convertView, parent);
  		 }
  		 
  	  	/**
  	  	 * Label and flag come from the africa arrays at the row's position. Their order must match
  	  	 * countrycodes_africa, so the code sent belongs to the row shown.
  	  	 */
  	  	public View getCustomView(int position, View convertView, ViewGroup parent) {
  		   	countries = getResources().obtainTypedArray(R.array.countries_africa);
  	    	countrycodes = getResources().obtainTypedArray(R.array.countrycodes_africa);
  	    	countryflags = getResources().obtainTypedArray(R.array.countryflags_africa); 
  	    	LayoutInflater inflater= getLayoutInflater ();
  	    	  
  	    	View row   = inflater.inflate(R.layout.spinner_row,parent, false);
  	    	TextView label = (TextView)row.findViewById(R.id.country);
  	    	label.setText(countries.getResourceId (position, -1));
  	    	ImageView icon = (ImageView)row.findViewById (R.id.icon);
  	    	icon.setImageResource(countryflags.getResourceId (position, -1));
  	    	countries.recycle();
  	    	countrycodes.recycle();
  	    	countryflags.recycle();
  	    	
  	    	return(row);
  	    }
    }
  
// CustomAdapter4 for Spinner 2
	public class MyCustomAdapterSp4 extends ArrayAdapter<String> {
  	  
		/**
		 * Country list installed for continent row 2.
		 */
		public MyCustomAdapterSp4(Context context, int textViewResourceId, String[] objects, int [] flags) {
  			super(context, textViewResourceId, objects);
  		}
  		@Override
  		public View getDropDownView(int position, View convertView, ViewGroup parent) {
  			return getCustomView(position, convertView, parent);
  		}
  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			return getCustomView(position, convertView, parent);
  		}
  	  	/**
  	  	 * Draws rows from the antarctica arrays, which defineCountryCode indexes by the same
  	  	 * position when continent row 2 is active.
  	  	 */
  	  	public View getCustomView(int position, View convertView, ViewGroup parent) {
  	  		countries = getResources().obtainTypedArray(R.array.countries_antarctica);
  	  		countrycodes = getResources().obtainTypedArray(R.array.countrycodes_antarctica);
  	  		countryflags = getResources().obtainTypedArray(R.array.countryflags_antarctica);
  	  		LayoutInflater inflater= getLayoutInflater ();
  	      	  
  	    	View row = inflater.inflate(R.layout.spinner_row,parent, false);
  	    	TextView label = (TextView)row.findViewById(R.id.country);
  	    	label.setText(countries.getResourceId (position, -1)); 
  	    	ImageView icon = (ImageView)row.findViewById (R.id.icon);
  	    	icon.setImageResource(countryflags.getResourceId (position, -1));
  	    	countries.recycle();
  	    	countrycodes.recycle();
  	    	countryflags.recycle();
  	    	return(row); 
  	    }
    }
  
// CustomAdapter5 for Spinner 2
	public class MyCustomAdapterSp5 extends ArrayAdapter<String> {
  	  
		/**
		 * Country list installed for continent row 3.
		 */
		public MyCustomAdapterSp5(Context context, int textViewResourceId, String[] objects, int [] flags) {
  			super(context, textViewResourceId, objects);
  		}
  		@Override
  		public View getDropDownView(int position, View convertView, ViewGroup parent) {
  			return getCustomView(position, convertView, parent);
  		}
  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			return getCustomView(position, convertView, parent);
  		}
  	  	/**
  	  	 * Draws rows from the asia arrays, which must keep the same order as countrycodes_asia.
  	  	 */
  	  	public View getCustomView(int position, View convertView, ViewGroup parent) {
  	  		countries = getResources().obtainTypedArray(R.array.countries_asia);
  	  		countrycodes = getResources().obtainTypedArray(R.array.countrycodes_asia);
  	  		countryflags = getResources().obtainTypedArray(R.array.countryflags_asia); 
  	  		LayoutInflater inflater= getLayoutInflater ();
  	  		  
  	  		View row = inflater.inflate(R.layout.spinner_row,parent, false);
  	    	TextView label = (TextView)row.findViewById(R.id.country);
  	    	label.setText(countries.getResourceId (position, -1));   
  	    	ImageView icon = (ImageView)row.findViewById (R.id.icon);
  	    	icon.setImageResource(countryflags.getResourceId (position, -1));
  	    	countries.recycle();
  	    	countrycodes.recycle();
  	    	countryflags.recycle();
  	    	return(row);
  	    }
	}
  
// CustomAdapter6 for Spinner 2
	public class MyCustomAdapterSp6 extends ArrayAdapter<String> {
  	  
		/**
		 * Country list installed for continent row 4.
		 */
		public MyCustomAdapterSp6(Context context, int textViewResourceId, String[] objects, int [] flags) {
  			super(context, textViewResourceId, objects);
  		}
  		@Override
  		public View getDropDownView(int position, View convertView, ViewGroup parent) {
  			return getCustomView(position, convertView, parent);
  		}
  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			return getCustomView(position, convertView, parent);
  		}
  	  	/**
  	  	 * Draws rows from the europe arrays. Row 0 of this list yields an empty country code when
  	  	 * searching.
  	  	 */
  	  	public View getCustomView(int position, View convertView, ViewGroup parent) {
  	  	    	countries = getResources().obtainTypedArray(R.array.countries_europe);
  	  	    	countrycodes = getResources().obtainTypedArray(R.array.countrycodes_europe);
  	  	    	countryflags = getResources().obtainTypedArray(R.array.countryflags_europe);
  	  			LayoutInflater inflater= getLayoutInflater ();
  	      	  
  	  			View row = inflater.inflate(R.layout.spinner_row,parent, false);
  		    	TextView label = (TextView)row.findViewById(R.id.country);
  		    	label.setText(countries.getResourceId (position, -1));    
  		    	ImageView icon = (ImageView)row.findViewById (R.id.icon);
  		    	icon.setImageResource(countryflags.getResourceId (position, -1));
  		    	countries.recycle();
  		    	countrycodes.recycle();
  		    	countryflags.recycle();
  		    	return(row);   
  	    }
    }
  
// CustomAdapter7 for Spinner 2
	public class MyCustomAdapterSp7 extends ArrayAdapter<String> {
  	  
		/**
		 * Country list installed for continent row 5.
		 */
		public MyCustomAdapterSp7(Context context, int textViewResourceId, String[] objects, int [] flags) {
  			super(context, textViewResourceId, objects);
  		}
  		@Override
  		public View getDropDownView(int position, View convertView, ViewGroup parent) {
  			return getCustomView(position, convertView, parent);
  		}
  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			return getCustomView(position, convertView, parent);
  		}
  	  	/**
  	  	 * Draws rows from the northamerica arrays, matching the continent row 5 branch of
  	  	 * defineCountryCode.
  	  	 */
  	  	public View getCustomView(int position, View convertView, ViewGroup parent) {
  	  	    	countries = getResources().obtainTypedArray(R.array.countries_northamerica);
  	  	    	countrycodes = getResources().obtainTypedArray(R.array.countrycodes_northamerica);
  	  	    	countryflags = getResources().obtainTypedArray(R.array.countryflags_northamerica);
  	  	    	LayoutInflater inflater= getLayoutInflater ();
  	      	  
  	  			View row   = inflater.inflate(R.layout.spinner_row,parent, false);
  		    	TextView label = (TextView)row.findViewById(R.id.country);
  		    	label.setText(countries.getResourceId (position, -1));    
  		    	ImageView icon = (ImageView)row.findViewById (R.id.icon);
  		    	icon.setImageResource(countryflags.getResourceId (position, -1));
  		    	countries.recycle();
  		    	countrycodes.recycle();
  		    	countryflags.recycle();
  		    	return(row);
  		    }
    }
  
//	CustomAdapter8 for Spinner 2
	public class MyCustomAdapterSp8 extends ArrayAdapter<String> {
  	  
		/**
		 * Country list installed for continent row 6.
		 */
		public MyCustomAdapterSp8(Context context, int textViewResourceId, String[] objects, int [] flags) {
  			super(context, textViewResourceId, objects);
  		}
  		@Override
  		public View getDropDownView(int position, View convertView, ViewGroup parent) {
  			return getCustomView(position, convertView, parent);
  		}
  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			return getCustomView(position, convertView, parent);
  		}
  	  	/**
  	  	 * Draws rows from the oceania arrays, which must line up with countrycodes_oceania.
  	  	 */
  	  	public View getCustomView(int position, View convertView, ViewGroup parent) {
  	  	    	countries = getResources().obtainTypedArray(R.array.countries_oceania);
  	  	    	countrycodes = getResources().obtainTypedArray(R.array.countrycodes_oceania);
  	  	    	countryflags = getResources().obtainTypedArray(R.array.countryflags_oceania);
  	  	    	LayoutInflater inflater= getLayoutInflater ();
  	  	      	  
  	  	    	View row   = inflater.inflate(R.layout.spinner_row,parent, false);
  		    	TextView label = (TextView)row.findViewById(R.id.country);
  		    	label.setText(countries.getResourceId (position, -1));    
  		    	ImageView icon = (ImageView)row.findViewById (R.id.icon);
  		    	icon.setImageResource(countryflags.getResourceId (position, -1));
  		    	countries.recycle();
  		    	countrycodes.recycle();
  		    	countryflags.recycle();
  		    	return(row);
  		    }
    }
  
//	CustomAdapter9 for Spinner 2
	public class MyCustomAdapterSp9 extends ArrayAdapter<String> {
  	  
		/**
		 * Country list installed for continent row 7, the last case add() handles.
		 */
		public MyCustomAdapterSp9(Context context, int textViewResourceId, String[] objects, int [] flags) {
  			super(context, textViewResourceId, objects);
  		}
  		@Override
  		public View getDropDownView(int position, View convertView, ViewGroup parent) {
  			return getCustomView(position, convertView, parent);
  		}
  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			return getCustomView(position, convertView, parent);
  		}
  	  	/**
  	  	 * Draws rows from the southamerica arrays, matching the final branch of defineCountryCode.
  	  	 */
  	  	public View getCustomView(int position, View convertView, ViewGroup parent) {
  	  	    	countries = getResources().obtainTypedArray(R.array.countries_southamerica);
  	  	    	countrycodes = getResources().obtainTypedArray(R.array.countrycodes_southamerica);
  	  	    	countryflags = getResources().obtainTypedArray(R.array.countryflags_southamerica);
  	  	    	LayoutInflater inflater= getLayoutInflater ();
  	  	      	  
  	  	    	View row   = inflater.inflate(R.layout.spinner_row,parent, false);
  		    	TextView label = (TextView)row.findViewById(R.id.country);
  		    	label.setText(countries.getResourceId (position, -1));    
  		    	ImageView icon = (ImageView)row.findViewById (R.id.icon);
  		    	icon.setImageResource(countryflags.getResourceId (position, -1));
  		    	countries.recycle();
  		    	countrycodes.recycle();
  		    	countryflags.recycle();
  		    	return(row);
  		    }
    }
 }
