/*
 * Marks one place given by the starting screen on a map and centres the map on it. The layout must
 * be set before the map fragment can be found. The extras are then parsed and handed to the static
 * showPlace, which the map tab also calls after each search. showPlace clears the map first, so
 * each call leaves exactly one marker, and the returned marker is kept in a field the tests read.
 */
package net.daltevia.locationcheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one place on the map: a marker at the "lat" and "lng" extras, titled with the
 * "searchkey" extra.
 */
public class MapSearchActivity extends Activity {

	private static final int standardZoomLevel = 13; // Google-Maps standard Zoom

	GoogleMap googleMap;
	Marker marker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_maps);

		googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

		Intent intent = getIntent();
		// Both coordinates must arrive as decimal strings such as "46.94809"; a missing or
		// malformed extra makes parseDouble throw, and the screen fails to open.
		marker = showPlace(googleMap, Double.parseDouble(intent.getStringExtra("lat")),
				Double.parseDouble(intent.getStringExtra("lng")), intent.getStringExtra("searchkey"));
	}

	/**
	 * Replaces the map's marker by one at the place and moves the camera there at
	 * standardZoomLevel.
	 */
	static Marker showPlace(GoogleMap map, double lat, double lng, String title) {
		LatLng position = new LatLng(lat, lng);
		map.clear();
		Marker marker = map.addMarker(new MarkerOptions().position(position).title(title));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, standardZoomLevel));
		return marker;
	}
}
