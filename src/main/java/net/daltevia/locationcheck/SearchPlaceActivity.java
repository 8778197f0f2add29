/*
 * Runs a place-search screen: the user enters a search term, picks a continent and then a country
 * from two linked spinners, and narrows the search with checkboxes and a 0 to 10 fuzziness slider.
 * onCreate loads texts, binds the widgets, fills the continent spinner and wires the listeners.
 * Choosing a continent swaps in the adapter class that holds that continent's country list. The
 * search key and the submit button both check the connection and reject an empty term, then
 * openProgressDialog turns the widget state into "&name=value" fragments and codes on a worker
 * thread and passes them as extras to ResultPlaceActivity. Three places use the same continent
 * order and must stay aligned: the continents array, the switch in the continent listener and the
 * branch chain in defineCountryCode.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.net.URLEncoder;

import net.daltevia.locationcheck.utils.AboutActivity;
import net.daltevia.locationcheck.utils.ChangeLog;
import net.daltevia.locationcheck.utils.ConnectionDetector;

/**
 * The activity is its own seek bar listener, registered in addListener, so the slider callbacks at
 * the end of the class update the percentage label and FuzzySearch.
 */
public class SearchPlaceActivity extends Activity implements
		android.widget.SeekBar.OnSeekBarChangeListener {

	/**
	 * Localized texts, loaded once by setStringsAndArrays before any dialog or toast can need
	 * them.
	 */
	String alertdialog_no_internet_titel, alertdialog_no_internet_text1, yes,
			no, no_searchtearm, titeltext_seekbar, searchfuzzy_toast;

	Spinner sp1, sp2;
	TextView textMax, textMin, textProgress;
	Button btnSubmit, btnReset;
	ImageButton btnReset1, btnReset2, btnReset3;
	CheckBox chkBox1, chkBox2, chkBox3, chkBox4, chkBox5, chkBox6, chkBox7,
			chkBox8, chkBox9, chkBox10, chkBox11, chkBox12;
	EditText txt_search;
	SeekBar bar;
	Boolean isInternetPresent;
	ConnectionDetector cd;

	/**
	 * Index of the last continent chosen, written by the continent spinner's listener and read by
	 * its add() to pick the country adapter.
	 */
	int pos;

	int Sp2_Selected_Array = 0;

	/**
	 * Query fragments rebuilt by every search on the worker thread and sent as intent extras; each
	 * one is either empty or begins with "&".
	 */
	String SearchSpecial, SearchSpecial2, SearchSpecial3, SearchFeatureClass,
			SearchFeatureClassA, SearchFeatureClassH, SearchFeatureClassL,
			SearchFeatureClassP, SearchFeatureClassR, SearchFeatureClassS,
			SearchFeatureClassT, SearchFeatureClassU, SearchFeatureClassV;

	/**
	 * Filled from the continent spinner position by defineContinentCode; of these, only
	 * ContinentCode is put into the intent.
	 */
	String ContinentName, ContinentCode;
	Drawable ContinentFlag;
	String ContinentFlagString;
	/**
	 * Written by the spinner adapters for each row they draw; each row obtains the arrays and
	 * recycles them before returning.
	 */
	TypedArray continents, continentcodes, continentflags;

	String CountryName, CountryCode;
	Drawable CountryFlag;
	TypedArray countries, countrycodes, countryflags;
	/**
	 * Window in milliseconds in which a second back press closes the screen; lastPressedTime holds
	 * the time of the press that showed the hint.
	 */
	private static final int PERIOD = 2000;
	private long lastPressedTime;

	/**
	 * This mirrors the seek bar position (0 to 10) and is read when the search runs. Calling
	 * bar.setProgress does not fire onStopTrackingTouch, so each place that does so copies it by
	 * hand, as the textMax click handler does.
	 */
	int FuzzySearch = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before addViews, because findViewById only finds views in the
		// content view.
		setContentView(R.layout.activity_place_tab);

		// Texts come first, so the no-connection dialog at the end of onCreate has its title,
		// message and button labels.
		setStringsAndArrays();

		addViews();

		// Only the continent spinner gets an adapter here; the country spinner gets its first
		// adapter from the continent listener, which the spinner calls for its initial selection
		// once it has been laid out.
		sp1.setAdapter(new MyCustomAdapterSp1(SearchPlaceActivity.this,
				R.layout.spinner_row, getResources().getStringArray(
						R.array.continents), getResources().getIntArray(
						R.array.continentflags)));

		addListener();

		cd = new ConnectionDetector(getApplicationContext());

		// A failed check at startup only shows the dialog; the screen stays usable and each search
		// checks again.
		if (!cd.isConnectingToInternet()) {
			showAlertDialog(SearchPlaceActivity.this,
					alertdialog_no_internet_titel, alertdialog_no_internet_text1,
					false);
		}

	}

	/**
	 * Loads only strings; the typed arrays are obtained where they are used, in the adapters and
	 * the define methods.
	 */
	private void setStringsAndArrays() {
		Resources getRes = getResources();
		alertdialog_no_internet_titel = getRes.getString(R.string.alertdialog_no_internet_titel).toString();
		alertdialog_no_internet_text1 = getRes.getString(R.string.alertdialog_no_internet_text1).toString();
		yes = getRes.getString(android.R.string.yes).toString();
		no = getRes.getString(android.R.string.no).toString();
		no_searchtearm = getRes.getString(R.string.no_searchtearm).toString();
		titeltext_seekbar = getRes.getString(R.string.titeltext_seekbar).toString();
		searchfuzzy_toast = getRes.getString(R.string.searchfuzzy_toast).toString();
	}

	/**
	 * Binds every widget field; must run after setContentView and before the setAdapter call and
	 * addListener, which dereference these fields.
	 */
	public void addViews() {
		bar = (SeekBar) findViewById(R.id.seekBar1);
		textProgress = (TextView) findViewById(R.id.textViewProgress);
		textMin = (TextView) findViewById(R.id.textMin);
		textMax = (TextView) findViewById(R.id.textMax);
		txt_search = (EditText) findViewById(R.id.editText1);
		sp1 = (Spinner) findViewById(R.id.spinnerContinents);
		sp2 = (Spinner) findViewById(R.id.spinnerCountries);
		chkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		chkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		chkBox3 = (CheckBox) findViewById(R.id.checkBox3);
		chkBox4 = (CheckBox) findViewById(R.id.checkBox4);
		chkBox5 = (CheckBox) findViewById(R.id.checkBox5);
		chkBox6 = (CheckBox) findViewById(R.id.checkBox6);
		chkBox7 = (CheckBox) findViewById(R.id.checkBox7);
		chkBox8 = (CheckBox) findViewById(R.id.checkBox8);
		chkBox9 = (CheckBox) findViewById(R.id.checkBox9);
		chkBox10 = (CheckBox) findViewById(R.id.checkBox10);
		chkBox11 = (CheckBox) findViewById(R.id.checkBox11);
		chkBox12 = (CheckBox) findViewById(R.id.checkBox12);
		btnReset = (Button) findViewById(R.id.btnReset);
		btnReset1 = (ImageButton) findViewById(R.id.imageButton1);
		btnReset2 = (ImageButton) findViewById(R.id.imageButton2);
		btnReset3 = (ImageButton) findViewById(R.id.imageButton3);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}

	/**
	 * Internet Check
	 */
	@SuppressWarnings("deprecation")
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {

		// Builds and shows a two-button dialog, used by onCreate and by both search triggers when
		// the connection check fails. The "no" button only closes it and the "yes" button opens
		// the system Wi-Fi settings.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting Icon to Dialog
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

		// Setting No and Yes Buttons
		alertDialog.setButton(no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.setButton2(yes,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(
								android.provider.Settings.ACTION_WIFI_SETTINGS));
					}

				});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Wires every widget listener; it relies on addViews having filled all fields, or each set
	 * call would throw a NullPointerException.
	 */
	public void addListener() {

		txt_search.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is handled; any other action returns false, so
				// the editor's default handling runs.
				boolean handled = false;
				String txt = txt_search.getText().toString();
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					// Each search makes a new ConnectionDetector and stores it in cd, replacing
					// the one created in onCreate.
					cd = new ConnectionDetector(
							getApplicationContext());

					if (!cd.isConnectingToInternet()) {
						showAlertDialog(SearchPlaceActivity.this,
								alertdialog_no_internet_titel,
								alertdialog_no_internet_text1, false);
					} else {
						// Only a term of length zero is blocked; a term of spaces passes and is
						// encoded as "%20".
						if (txt.equals("")) {
							Toast.makeText(getApplicationContext(),
									no_searchtearm, Toast.LENGTH_LONG)
									.show();
						} else {
							openProgressDialog();
						}
					}

					// Set in all three outcomes (no connection, empty term, search started), so
					// the search key is always consumed.
					handled = true;
				}
				return handled;
			}
		});

		textMax.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the max label jumps the slider to 10, which openProgressDialog turns
				// into no fuzzy parameter at all.
				bar.setProgress(10);
				FuzzySearch = bar.getProgress();
			}
		});

		// Sp1
		sp1.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the chosen row in the continent list; 0 is the all-countries entry.
				pos = arg2;
				add();
			}

			private void add() {

				// Case numbers follow the order of the continents array and of the branches in
				// defineCountryCode; a position above 7 leaves the country spinner's adapter as it
				// was.
				switch (pos) {

				case 0:
					// Setting a new adapter starts the country spinner at row 0, which
					// defineCountryCode reads as no country, so each continent change clears the
					// country choice.
					sp2.setAdapter(new MyCustomAdapterSp2(
							SearchPlaceActivity.this, R.layout.spinner_row,
							getResources().getStringArray(R.array.countries),
							getResources().getIntArray(R.array.countryflags)));
					select();
					break;

				case 1:
					sp2.setAdapter(new MyCustomAdapterSp3(
							SearchPlaceActivity.this, R.layout.spinner_row,
							getResources().getStringArray(
									R.array.countries_africa), getResources()
									.getIntArray(R.array.countryflags_africa)));
					select();
					break;

				case 2:
					sp2.setAdapter(new MyCustomAdapterSp4(
							SearchPlaceActivity.this, R.layout.spinner_row,
							getResources().getStringArray(
									R.array.countries_antarctica), getResources()
									.getIntArray(R.array.countryflags_antarctica)));
					select();
					break;

				case 3:
					sp2.setAdapter(new MyCustomAdapterSp5(
							SearchPlaceActivity.this, R.layout.spinner_row,
							getResources().getStringArray(
									R.array.countries_asia), getResources()
									.getIntArray(R.array.countryflags_asia)));
					select();
					break;

				case 4:
					sp2.setAdapter(new MyCustomAdapterSp6(
							SearchPlaceActivity.this, R.layout.spinner_row,
							getResources().getStringArray(
									R.array.countries_europe), getResources()
									.getIntArray(R.array.countryflags_europe)));
					select();
					break;

				case 5:
					sp2.setAdapter(new MyCustomAdapterSp7(
							SearchPlaceActivity.this, R.layout.spinner_row,
							getResources().getStringArray(
									R.array.countries_northamerica),
							getResources().getIntArray(
									R.array.countryflags_northamerica)));
					select();
					break;

				case 6:
					sp2.setAdapter(new MyCustomAdapterSp8(
							SearchPlaceActivity.this, R.layout.spinner_row,
							getResources().getStringArray(
									R.array.countries_oceania), getResources()
									.getIntArray(R.array.countryflags_oceania)));
					select();
					break;

				case 7:
					sp2.setAdapter(new MyCustomAdapterSp9(
							SearchPlaceActivity.this, R.layout.spinner_row,
							getResources().getStringArray(
									R.array.countries_southamerica),
							getResources().getIntArray(
									R.array.countryflags_southamerica)));
					select();
					break;
				}
			}

			// Installs an empty listener on the country spinner; the chosen country is read only
			// when a search runs, through getSelectedItem.
			private void select() {

				sp2.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// Buttons
		btnReset1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// If the position changes, the continent listener runs and the country spinner
				// gets the all-countries list again.
				sp1.setSelection(0);
			}
		});

		btnReset2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Row 0 of any country list gives an empty country code in defineCountryCode.
				sp2.setSelection(0);
			}
		});

		btnReset3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				txt_search.setText("");
			}
		});

		btnSubmit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Same sequence as the keyboard search: connection first, then the empty-term
				// check, then the search.
				String txt = txt_search.getText().toString();

				cd = new ConnectionDetector(getApplicationContext());

				if (!cd.isConnectingToInternet()) {
					showAlertDialog(SearchPlaceActivity.this,
							alertdialog_no_internet_titel,
							alertdialog_no_internet_text1, false);
				} else {

					if (txt.equals("")) {
						Toast.makeText(getApplicationContext(),
								no_searchtearm, Toast.LENGTH_LONG).show();
					} else {
						openProgressDialog();
					}
				}
			}
		});// Ende

		// reset Checkboxen Button
		btnReset.setOnClickListener(new OnClickListener() {

			// Restores the defaults: no name option, all nine feature classes checked (which sends
			// no featureClass filter), slider at 10, both spinners at row 0 and an empty term.
			// setChecked does not go through the checkbox OnClickListeners below, so their
			// handlers do not run here.
			public void onClick(View v) {
				chkBox1.setChecked(false); // isNameRequired
				chkBox2.setChecked(false); // OR
				chkBox3.setChecked(false); // name_startsWith

				chkBox4.setChecked(true); // FeatureClass A
				chkBox5.setChecked(true); // FeatureClass H
				chkBox6.setChecked(true); // FeatureClass L
				chkBox7.setChecked(true); // FeatureClass P
				chkBox8.setChecked(true); // FeatureClass R
				chkBox9.setChecked(true); // FeatureClass S
				chkBox10.setChecked(true); // FeatureClass T
				chkBox11.setChecked(true); // FeatureClass U
				chkBox12.setChecked(true); // FeatureClass V

				// This moves the thumb without firing onStopTrackingTouch, so FuzzySearch is
				// copied by hand.
				bar.setProgress(10);
				FuzzySearch = bar.getProgress();
				sp1.setSelection(0);
				sp2.setSelection(0);
				txt_search.setText("");

				// Shows the slider group again, since the chkBox1 and chkBox3 handlers hide it.
				bar.setVisibility(View.VISIBLE);
				textProgress.setVisibility(View.VISIBLE);
				textMin.setVisibility(View.VISIBLE);
				textMax.setVisibility(View.VISIBLE);

			}

		});

		// Ende Reset Button

		// SeekBar
		bar.setOnSeekBarChangeListener(this);

		// Checkboxen Klick
		chkBox1.setOnClickListener(new OnClickListener() { // isNameRequired
			@Override
			public void onClick(View v) {
				// The first three checkboxes exclude each other: checking one hides and unchecks
				// the other two, and unchecking shows them again.
				if (((CheckBox) v).isChecked()) {

					bar.setVisibility(View.GONE);
					textProgress.setVisibility(View.GONE);
					textMin.setVisibility(View.GONE);
					textMax.setVisibility(View.GONE);

					chkBox2.setVisibility(View.GONE);
					chkBox3.setVisibility(View.GONE);
					// Sets the thumb and FuzzySearch back to 10 while hidden.
					bar.setProgress(10);
					FuzzySearch = bar.getProgress();
					// setChecked does not call the other boxes' click handlers, so only this
					// handler's visibility changes take effect.
					chkBox2.setChecked(false);
					chkBox3.setChecked(false);

				} else {

					bar.setVisibility(View.VISIBLE);
					textProgress.setVisibility(View.VISIBLE);
					textMin.setVisibility(View.VISIBLE);
					textMax.setVisibility(View.VISIBLE);

					chkBox2.setVisibility(View.VISIBLE);
					chkBox3.setVisibility(View.VISIBLE);

				}

			}
		});

		chkBox2.setOnClickListener(new OnClickListener() { // OR

			@Override
			public void onClick(View v) {
				// The OR option hides the other two name options but leaves the slider, since a
				// fuzzy value can still be sent with it.
				if (((CheckBox) v).isChecked()) {

					chkBox1.setVisibility(View.GONE);
					chkBox3.setVisibility(View.GONE);

					chkBox1.setChecked(false);
					chkBox3.setChecked(false);

				} else {

					chkBox1.setVisibility(View.VISIBLE);
					chkBox3.setVisibility(View.VISIBLE);

				}

			}
		});

		chkBox3.setOnClickListener(new OnClickListener() { // name_startsWith
			@Override
			public void onClick(View v) {
				// Mirrors the chkBox1 handler with the roles of chkBox1 and chkBox3 swapped.
				if (((CheckBox) v).isChecked()) {

					bar.setVisibility(View.GONE);
					textProgress.setVisibility(View.GONE);
					textMin.setVisibility(View.GONE);
					textMax.setVisibility(View.GONE);

					chkBox1.setVisibility(View.GONE);
					chkBox2.setVisibility(View.GONE);
					// Forcing 10 here means openProgressDialog sends no fuzzy parameter together
					// with name_startsWith.
					bar.setProgress(10);
					FuzzySearch = bar.getProgress();
					chkBox1.setChecked(false);
					chkBox2.setChecked(false);

				} else {

					bar.setVisibility(View.VISIBLE);
					textProgress.setVisibility(View.VISIBLE);
					textMin.setVisibility(View.VISIBLE);
					textMax.setVisibility(View.VISIBLE);

					chkBox1.setVisibility(View.VISIBLE);
					chkBox2.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	public void openProgressDialog() {

		// The search runs on a new thread that reads the widgets directly and starts the result
		// activity from there. Any exception is caught and ignored, so the thread ends without
		// starting a search and without a message.
		new Thread() {
			@Override
			public void run() {
				try {
					// The term is URL-encoded for the query, spaces as "%20": "Bad Ragaz" becomes
					// "Bad%20Ragaz" and "Zürich" becomes "Z%C3%BCrich".
					String search = URLEncoder.encode(txt_search.getText().toString(), "utf-8")
							.replace("+", "%20");

					// Labels of the chosen rows, turned back into positions below through each
					// adapter's getPosition, which returns the first equal entry.
					String spinner1_selected = String.valueOf(sp1
							.getSelectedItem());
					String spinner2_selected = String.valueOf(sp2
							.getSelectedItem());

					// With isNameRequired set, the fuzzy value is not sent, whatever the slider
					// shows.
					if (chkBox1.isChecked()) { // isNameRequired

						SearchSpecial = "&isNameRequired=true";

					} else {

						// The slider value becomes a single decimal digit: 7 gives "&fuzzy=0.7"
						// and 0 gives "&fuzzy=0.0", while 10 gives "" and sends no fuzzy
						// parameter.
						if (FuzzySearch < 10 && FuzzySearch >= 0) {
							SearchSpecial = "&fuzzy=0." + FuzzySearch + "";
						} else {
							SearchSpecial = "";
						}
					}

					// An operator is always sent, AND unless the OR box is checked.
					if (chkBox2.isChecked()) { // OR
						SearchSpecial2 = "&operator=OR";
					} else { // AND
						SearchSpecial2 = "&operator=AND";
					}

					// Holds the name of the parameter that carries the term, ending in "="; the
					// encoded term itself goes out separately under "searchkey".
					if (chkBox3.isChecked()) { // name_startsWith
						SearchSpecial3 = "&name_startsWith=";
					} else { // default
						SearchSpecial3 = "&q=";
					}

					// With all nine feature classes checked, no featureClass filter is sent;
					// otherwise each checked class adds its own featureClass parameter.
					if (chkBox4.isChecked() && chkBox5.isChecked()
							&& chkBox6.isChecked() && chkBox7.isChecked()
							&& chkBox8.isChecked() && chkBox9.isChecked()
							&& chkBox10.isChecked() && chkBox11.isChecked()
							&& chkBox12.isChecked()) {

						SearchFeatureClass = "";

					} else { // explicit searching

						if (chkBox4.isChecked()) { // FeatureClass A
							SearchFeatureClassA = "&featureClass=A";
						} else {
							SearchFeatureClassA = "";
						}

						if (chkBox5.isChecked()) { // FeatureClass H
							SearchFeatureClassH = "&featureClass=H";
						} else {
							SearchFeatureClassH = "";
						}

						if (chkBox6.isChecked()) { // FeatureClass L
							SearchFeatureClassL = "&featureClass=L";
						} else {
							SearchFeatureClassL = "";
						}

						if (chkBox7.isChecked()) { // FeatureClass P
							SearchFeatureClassP = "&featureClass=P";
						} else {
							SearchFeatureClassP = "";
						}

						if (chkBox8.isChecked()) { // FeatureClass R
							SearchFeatureClassR = "&featureClass=R";
						} else {
							SearchFeatureClassR = "";
						}

						if (chkBox9.isChecked()) { // FeatureClass S
							SearchFeatureClassS = "&featureClass=S";
						} else {
							SearchFeatureClassS = "";
						}

						if (chkBox10.isChecked()) { // FeatureClass T
							SearchFeatureClassT = "&featureClass=T";
						} else {
							SearchFeatureClassT = "";
						}

						if (chkBox11.isChecked()) { // FeatureClass U
							SearchFeatureClassU = "&featureClass=U";
						} else {
							SearchFeatureClassU = "";
						}

						if (chkBox12.isChecked()) { // FeatureClass V
							SearchFeatureClassV = "&featureClass=V";
						} else {
							SearchFeatureClassV = "";
						}

						// Example: with only A and P checked the result is
						// "&featureClass=A&featureClass=P". With none checked every part is empty,
						// so the result is "", the same as with all nine checked.
						SearchFeatureClass = SearchFeatureClassA
								+ SearchFeatureClassH + SearchFeatureClassL
								+ SearchFeatureClassP + SearchFeatureClassR
								+ SearchFeatureClassS + SearchFeatureClassT
								+ SearchFeatureClassU + SearchFeatureClassV;
					}

					// Continent Code

					@SuppressWarnings("unchecked")
					ArrayAdapter<String> myAdap1 = (ArrayAdapter<String>) sp1
							.getAdapter();
					// The cast holds because the continent spinner's adapter is
					// MyCustomAdapterSp1, an ArrayAdapter<String>; the result is the row index of
					// the chosen label.
					int spinner1Position = myAdap1
							.getPosition(spinner1_selected);

					// Sets ContinentCode, which is put into the intent further down, so it must
					// run before the intent is built.
					defineContinentCode(spinner1Position);

					// Country Code
					@SuppressWarnings("unchecked")
					ArrayAdapter<String> myAdap2 = (ArrayAdapter<String>) sp2
							.getAdapter();
					// Looked up in whichever per-continent adapter add() installed last, so the
					// position belongs to that continent's country list.
					int spinner2Position = myAdap2
							.getPosition(spinner2_selected);

					// The continent position chooses the family of arrays that the country
					// position indexes.
					defineCountryCode(spinner1Position, spinner2Position);

					Intent myIntent = new Intent(SearchPlaceActivity.this,
							ResultPlaceActivity.class);

					// Each piece goes out under its own key; the result activity receives the
					// term, codes and fragments separately.
					myIntent.putExtra("searchkey", search);

					myIntent.putExtra("continentkey", ContinentCode);
					myIntent.putExtra("countrykey", CountryCode);

					myIntent.putExtra("specialkey", SearchSpecial);
					myIntent.putExtra("specialkey2", SearchSpecial2);
					myIntent.putExtra("specialkey3", SearchSpecial3);

					myIntent.putExtra("featureClass", SearchFeatureClass);

					// Always the same drawable id, whatever continent is chosen.
					myIntent.putExtra("continentflagkey",
							R.drawable.icon_country);

					startActivity(myIntent);

				} catch (Exception e) {

				}
			}
		}.start();

	}

	/**
	 * Maps the continent row to its code by reading continentcodes at the same index, so that
	 * array must line up entry by entry with continents. At position 0 only ContinentCode is
	 * reset, to ""; ContinentName and ContinentFlag keep values from an earlier search.
	 */
	protected void defineContinentCode(int spinner1Position) {
		// Locals: this runs on the search's worker thread, while the spinner rows use the fields
		// on the UI thread.
		TypedArray continents, continentcodes, continentflags;

		if (spinner1Position == 0) {

			// no continent selected
			ContinentCode = "";

		} else {

			Resources res = getResources();

			continents = res.obtainTypedArray(R.array.continents);
			ContinentName = continents.getString(spinner1Position);
			continents.recycle();

			continentcodes = res.obtainTypedArray(R.array.continentcodes);
			ContinentCode = continentcodes.getString(spinner1Position);
			continentcodes.recycle();

			continentflags = res.obtainTypedArray(R.array.continentflags);
			ContinentFlag = continentflags.getDrawable(spinner1Position);
			ContinentFlagString = continentflags.getDrawable(spinner1Position)
					.toString();
			continentflags.recycle();

		}
	}

	/**
	 * Looks up the country code in two steps: the continent position picks the array family and
	 * the country position indexes into it. Example: continent 4 with country row 3 reads entry 3
	 * of countrycodes_europe. Country row 0 gives "", and if no branch matches the continent
	 * position, nothing is assigned.
	 */
	protected void defineCountryCode(int spinner1Position, int spinner2Position) {
		// Locals, as in defineContinentCode.
		TypedArray countries, countrycodes, countryflags;

		Resources res = getResources();

		if (spinner1Position == 0) { // 0 = all countries

			if (spinner2Position == 0) {
				CountryCode = "";
			} else {

				countries = res.obtainTypedArray(R.array.countries);
				CountryName = countries.getString(spinner2Position);
				countries.recycle();

				countrycodes = res.obtainTypedArray(R.array.countrycodes);
				CountryCode = countrycodes.getString(spinner2Position);
				countrycodes.recycle();

				countryflags = res.obtainTypedArray(R.array.countryflags);
				CountryFlag = countryflags.getDrawable(spinner2Position);
				countryflags.recycle();

			}
		}

		else if (spinner1Position == 1) { // 1 = Africa

			if (spinner2Position == 0) {
				CountryCode = "";
			} else {

				countries = res.obtainTypedArray(R.array.countries_africa);
				CountryName = countries.getString(spinner2Position);
				countries.recycle();

				countrycodes = res.obtainTypedArray(R.array.countrycodes_africa);
				CountryCode = countrycodes.getString(spinner2Position);
				countrycodes.recycle();

				countryflags = res.obtainTypedArray(R.array.countryflags_africa);
				CountryFlag = countryflags.getDrawable(spinner2Position);
				countryflags.recycle();

			}
		}

		else if (spinner1Position == 2) { // 2 = Antarctica

			if (spinner2Position == 0) {
				CountryCode = "";
			} else {

				countries = res.obtainTypedArray(R.array.countries_antarctica);
				CountryName = countries.getString(spinner2Position);
				countries.recycle();

				countrycodes = res
						.obtainTypedArray(R.array.countrycodes_antarctica);
				CountryCode = countrycodes.getString(spinner2Position);
				countrycodes.recycle();

				countryflags = res
						.obtainTypedArray(R.array.countryflags_antarctica);
				CountryFlag = countryflags.getDrawable(spinner2Position);
				countryflags.recycle();

			}
		}

		else if (spinner1Position == 3) { // 3 = Asia

			if (spinner2Position == 0) {
				CountryCode = "";
			} else {

				countries = res.obtainTypedArray(R.array.countries_asia);
				CountryName = countries.getString(spinner2Position);
				countries.recycle();

				countrycodes = res.obtainTypedArray(R.array.countrycodes_asia);
				CountryCode = countrycodes.getString(spinner2Position);
				countrycodes.recycle();

				countryflags = res.obtainTypedArray(R.array.countryflags_asia);
				CountryFlag = countryflags.getDrawable(spinner2Position);
				countryflags.recycle();

			}
		}

		else if (spinner1Position == 4) { // 4 = Europe

			if (spinner2Position == 0) {
				CountryCode = "";
			} else {

				countries = res.obtainTypedArray(R.array.countries_europe);
				CountryName = countries.getString(spinner2Position);
				countries.recycle();

				countrycodes = res.obtainTypedArray(R.array.countrycodes_europe);
				CountryCode = countrycodes.getString(spinner2Position);
				countrycodes.recycle();

				countryflags = res.obtainTypedArray(R.array.countryflags_europe);
				CountryFlag = countryflags.getDrawable(spinner2Position);
				countryflags.recycle();

			}
		}

		else if (spinner1Position == 5) { // 5 = North America

			if (spinner2Position == 0) {
				CountryCode = "";
			} else {

				countries = res
						.obtainTypedArray(R.array.countries_northamerica);
				CountryName = countries.getString(spinner2Position);
				countries.recycle();

				countrycodes = res
						.obtainTypedArray(R.array.countrycodes_northamerica);
				CountryCode = countrycodes.getString(spinner2Position);
				countrycodes.recycle();

				countryflags = res
						.obtainTypedArray(R.array.countryflags_northamerica);
				CountryFlag = countryflags.getDrawable(spinner2Position);
				countryflags.recycle();

			}
		}

		else if (spinner1Position == 6) { // 6 = Oceania

			if (spinner2Position == 0) {
				CountryCode = "";
			} else {

				countries = res.obtainTypedArray(R.array.countries_oceania);
				CountryName = countries.getString(spinner2Position);
				countries.recycle();

				countrycodes = res
						.obtainTypedArray(R.array.countrycodes_oceania);
				CountryCode = countrycodes.getString(spinner2Position);
				countrycodes.recycle();

				countryflags = res
						.obtainTypedArray(R.array.countryflags_oceania);
				CountryFlag = countryflags.getDrawable(spinner2Position);
				countryflags.recycle();

			}
		}

		else if (spinner1Position == 7) { // 7 = South America

			if (spinner2Position == 0) {
				CountryCode = "";
			} else {

				countries = res
						.obtainTypedArray(R.array.countries_southamerica);
				CountryName = countries.getString(spinner2Position);
				countries.recycle();

				countrycodes = res
						.obtainTypedArray(R.array.countrycodes_southamerica);
				CountryCode = countrycodes.getString(spinner2Position);
				countrycodes.recycle();

				countryflags = res
						.obtainTypedArray(R.array.countryflags_southamerica);
				CountryFlag = countryflags.getDrawable(spinner2Position);
				countryflags.recycle();

			}
		}

	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Holds the continent labels, so getSelectedItem and getPosition work on plain strings, while
	 * getCustomView draws each row with a label and a flag read by position from the resource
	 * arrays.
	 */
	public class MyCustomAdapterSp1 extends ArrayAdapter<String> {

		public MyCustomAdapterSp1(Context context, int textViewResourceId,
				String[] objects, int[] flagIds) {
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
		 * Used for both the closed spinner and its drop-down list. Each call obtains the arrays,
		 * inflates a new row, fills it by position and recycles the arrays before returning.
		 */
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			continents = getResources().obtainTypedArray(R.array.continents);
			continentcodes = getResources().obtainTypedArray(
					R.array.continentcodes);
			continentflags = getResources().obtainTypedArray(
					R.array.continentflags);

			View row = getLayoutInflater().inflate(R.layout.spinner_row,
					parent, false);

			TextView label = (TextView) row.findViewById(R.id.country);
			// getResourceId reads the entry as a reference to another resource, so the entries of
			// the label and flag arrays must be resource references for setText and
			// setImageResource to find them.
			label.setText(continents.getResourceId(position, -1));

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			icon.setImageResource(continentflags.getResourceId(position, -1));

			continents.recycle();
			continentcodes.recycle();
			continentflags.recycle();

			return row;

		}
	}

	/**
	 * Country adapter for continent position 0, backed by the list of all countries; drawn the
	 * same way as the continent rows.
	 */
	public class MyCustomAdapterSp2 extends ArrayAdapter<String> {

		public MyCustomAdapterSp2(Context context, int textViewResourceId,
				String[] objects, int[] flagIds) {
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

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			countries = getResources().obtainTypedArray(R.array.countries);
			countrycodes = getResources().obtainTypedArray(
					R.array.countrycodes);
			countryflags = getResources()
					.obtainTypedArray(R.array.countryflags);

			View row = getLayoutInflater().inflate(R.layout.spinner_row,
					parent, false);

			TextView label = (TextView) row.findViewById(R.id.country);
			label.setText(countries.getResourceId(position, -1));

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			icon.setImageResource(countryflags.getResourceId(position, -1));

			countries.recycle();
			countrycodes.recycle();
			countryflags.recycle();

			return row;

		}
	}

	/**
	 * Country adapter for continent position 1, drawn from the Africa arrays in the same way as
	 * MyCustomAdapterSp2.
	 */
	public class MyCustomAdapterSp3 extends ArrayAdapter<String> {

		public MyCustomAdapterSp3(Context context, int textViewResourceId,
				String[] objects, int[] flagIds) {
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

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			countries = getResources()
					.obtainTypedArray(R.array.countries_africa);
			countrycodes = getResources().obtainTypedArray(
					R.array.countrycodes_africa);
			countryflags = getResources().obtainTypedArray(
					R.array.countryflags_africa);

			View row = getLayoutInflater().inflate(R.layout.spinner_row,
					parent, false);

			TextView label = (TextView) row.findViewById(R.id.country);
			label.setText(countries.getResourceId(position, -1));

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			icon.setImageResource(countryflags.getResourceId(position, -1));

			countries.recycle();
			countrycodes.recycle();
			countryflags.recycle();

			return row;

		}
	}

	/**
	 * Country adapter for continent position 2, drawn from the Antarctica arrays.
	 */
	public class MyCustomAdapterSp4 extends ArrayAdapter<String> {

		public MyCustomAdapterSp4(Context context, int textViewResourceId,
				String[] objects, int[] flagIds) {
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

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			countries = getResources().obtainTypedArray(
					R.array.countries_antarctica);
			countrycodes = getResources().obtainTypedArray(
					R.array.countrycodes_antarctica);
			countryflags = getResources().obtainTypedArray(
					R.array.countryflags_antarctica);

			View row = getLayoutInflater().inflate(R.layout.spinner_row,
					parent, false);

			TextView label = (TextView) row.findViewById(R.id.country);
			label.setText(countries.getResourceId(position, -1));

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			icon.setImageResource(countryflags.getResourceId(position, -1));

			countries.recycle();
			countrycodes.recycle();
			countryflags.recycle();

			return row;

		}
	}

	/**
	 * Country adapter for continent position 3, drawn from the Asia arrays.
	 */
	public class MyCustomAdapterSp5 extends ArrayAdapter<String> {

		public MyCustomAdapterSp5(Context context, int textViewResourceId,
				String[] objects, int[] flagIds) {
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

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			countries = getResources().obtainTypedArray(R.array.countries_asia);
			countrycodes = getResources().obtainTypedArray(
					R.array.countrycodes_asia);
			countryflags = getResources().obtainTypedArray(
					R.array.countryflags_asia);

			View row = getLayoutInflater().inflate(R.layout.spinner_row,
					parent, false);

			TextView label = (TextView) row.findViewById(R.id.country);
			label.setText(countries.getResourceId(position, -1));

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			icon.setImageResource(countryflags.getResourceId(position, -1));

			countries.recycle();
			countrycodes.recycle();
			countryflags.recycle();

			return row;

		}
	}

	/**
	 * Country adapter for continent position 4, drawn from the Europe arrays.
	 */
	public class MyCustomAdapterSp6 extends ArrayAdapter<String> {

		public MyCustomAdapterSp6(Context context, int textViewResourceId,
				String[] objects, int[] flagIds) {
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

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			countries = getResources()
					.obtainTypedArray(R.array.countries_europe);
			countrycodes = getResources().obtainTypedArray(
					R.array.countrycodes_europe);
			countryflags = getResources().obtainTypedArray(
					R.array.countryflags_europe);

			View row = getLayoutInflater().inflate(R.layout.spinner_row,
					parent, false);

			TextView label = (TextView) row.findViewById(R.id.country);
			label.setText(countries.getResourceId(position, -1));

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			icon.setImageResource(countryflags.getResourceId(position, -1));

			countries.recycle();
			countrycodes.recycle();
			countryflags.recycle();

			return row;

		}
	}

	/**
	 * Country adapter for continent position 5, drawn from the North America arrays.
	 */
	public class MyCustomAdapterSp7 extends ArrayAdapter<String> {

		public MyCustomAdapterSp7(Context context, int textViewResourceId,
				String[] objects, int[] flagIds) {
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

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			countries = getResources().obtainTypedArray(
					R.array.countries_northamerica);
			countrycodes = getResources().obtainTypedArray(
					R.array.countrycodes_northamerica);
			countryflags = getResources().obtainTypedArray(
					R.array.countryflags_northamerica);

			View row = getLayoutInflater().inflate(R.layout.spinner_row,
					parent, false);

			TextView label = (TextView) row.findViewById(R.id.country);
			label.setText(countries.getResourceId(position, -1));

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			icon.setImageResource(countryflags.getResourceId(position, -1));

			countries.recycle();
			countrycodes.recycle();
			countryflags.recycle();

			return row;

		}
	}

	/**
	 * Country adapter for continent position 6, drawn from the Oceania arrays.
	 */
	public class MyCustomAdapterSp8 extends ArrayAdapter<String> {

		public MyCustomAdapterSp8(Context context, int textViewResourceId,
				String[] objects, int[] flagIds) {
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

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			countries = getResources().obtainTypedArray(
					R.array.countries_oceania);
			countrycodes = getResources().obtainTypedArray(
					R.array.countrycodes_oceania);
			countryflags = getResources().obtainTypedArray(
					R.array.countryflags_oceania);

			View row = getLayoutInflater().inflate(R.layout.spinner_row,
					parent, false);

			TextView label = (TextView) row.findViewById(R.id.country);
			label.setText(countries.getResourceId(position, -1));

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			icon.setImageResource(countryflags.getResourceId(position, -1));

			countries.recycle();
			countrycodes.recycle();
			countryflags.recycle();

			return row;

		}
	}

	/**
	 * Country adapter for continent position 7, drawn from the South America arrays.
	 */
	public class MyCustomAdapterSp9 extends ArrayAdapter<String> {

		public MyCustomAdapterSp9(Context context, int textViewResourceId,
				String[] objects, int[] flagIds) {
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

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			countries = getResources().obtainTypedArray(
					R.array.countries_southamerica);
			countrycodes = getResources().obtainTypedArray(
					R.array.countrycodes_southamerica);
			countryflags = getResources().obtainTypedArray(
					R.array.countryflags_southamerica);

			View row = getLayoutInflater().inflate(R.layout.spinner_row,
					parent, false);

			TextView label = (TextView) row.findViewById(R.id.country);
			label.setText(countries.getResourceId(position, -1));

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			icon.setImageResource(countryflags.getResourceId(position, -1));

			countries.recycle();
			countrycodes.recycle();
			countryflags.recycle();

			return row;

		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Appending "0%" to the 0 to 10 value shows it in tens: progress 7 shows " 70%" and 10
		// shows " 100%". This also runs for setProgress calls made in code, so the label follows
		// resets.
		textProgress.setText(titeltext_seekbar + " " + progress
				+ "0%");

	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The secondary progress marks the value of the last release.
		seekBar.setSecondaryProgress(seekBar.getProgress());

		// A drag updates FuzzySearch only here, when the user lets go; at 0 the toast appears.
		FuzzySearch = seekBar.getProgress();
		if (FuzzySearch == 0) {

			Toast.makeText(getApplicationContext(),
					searchfuzzy_toast, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true shows the menu inflated from menu_tab_search.
		getMenuInflater().inflate(R.menu.menu_tab_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; any other item goes to the superclass.
		if (item.getItemId() == R.id.menu_about) {
			startActivity(new Intent(this, AboutActivity.class));
		} else if (item.getItemId() == R.id.menu_changelog) {
			ChangeLog cl = new ChangeLog(this);
			cl.getFullLogDialog().show();
		} else if (item.getItemId() == R.id.menu_exit) {
			int pid = android.os.Process.myPid();
			// Ends the whole process at once, without finishing the activities.
			android.os.Process.killProcess(pid);
		} else
			return super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// Two back presses within PERIOD close the screen. Example: a first press at 5000 ms shows
		// the hint and stores 5000; a second press at 6200 ms is 1200 ms later and finishes, while
		// one at 7600 ms is 2600 ms later and shows the hint again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				if ((event.getDownTime() - lastPressedTime) < PERIOD) {

					finish();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.press_again),
							Toast.LENGTH_SHORT).show();
					// Stores the event time of this press; the next press compares its own down
					// time against it.
					lastPressedTime = event.getEventTime();
				}
				return true;
			}
		}
		// Every other key, and back events other than ACTION_DOWN, return false without being
		// handled here.
		return false;
	}

}
