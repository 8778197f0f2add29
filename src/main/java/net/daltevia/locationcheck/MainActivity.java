/*
 * Sets up the main screen as three icon-only tabs (zip search, place search and map), each hosting
 * its own activity started from an Intent. Before the tabs are built, a changelog dialog is shown
 * when ChangeLog reports a first run.
 */
package net.daltevia.locationcheck;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import net.daltevia.locationcheck.utils.ChangeLog;

public class MainActivity extends TabActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Display the changelog on every new version of the app
		ChangeLog cl = new ChangeLog(this);
		if (cl.firstRun()) {
			cl.getLogDialog().show();
		}

		// Tabs are added zip, place, map, so that is their left-to-right order, and the zip tab,
		// added first, is the one shown when the screen opens.
		TabHost tabHost = getTabHost();
		TabSpec tbzip = tabHost.newTabSpec("ZipSearch");
		// The empty label string leaves each tab with only its icon.
		tbzip.setIndicator("", getResources().getDrawable(R.drawable.icon_zip_tab));
		Intent searchZipIntent = new Intent(this, SearchZipActivity.class);
		tbzip.setContent(searchZipIntent);

		TabSpec tbplace = tabHost.newTabSpec("PlaceSearch");
		tbplace.setIndicator("", getResources().getDrawable(R.drawable.icon_place_tab));
		Intent searchPlaceIntent = new Intent(this, SearchPlaceActivity.class);
		tbplace.setContent(searchPlaceIntent);

		TabSpec tbmap = tabHost.newTabSpec("MapSearch");
		tbmap.setIndicator("", getResources().getDrawable(R.drawable.icon_map_tab));
		Intent mapIntent = new Intent(this, MapTabActivity.class);
		tbmap.setContent(mapIntent);

		// Adding all TabSpec to TabHost
		tabHost.addTab(tbzip);
		tabHost.addTab(tbplace);
		tabHost.addTab(tbmap);

	}
}
