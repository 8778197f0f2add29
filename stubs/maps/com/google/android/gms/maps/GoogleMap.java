/*
 * Stand-in for the Google Maps Android API v2, which no registry here serves: it keeps what the
 * app gives the map (markers, camera target and zoom) and shows them as text on a plain view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Holds the markers and the camera; the placeholder view lists them. */
public final class GoogleMap {

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private TextView view;

	GoogleMap() {
	}

	void show(TextView view) {
		this.view = view;
		update();
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition(), options.getTitle());
		markers.add(marker);
		update();
		return marker;
	}

	public final void moveCamera(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
		update();
	}

	public final void clear() {
		markers.clear();
		update();
	}

	private void update() {
		if (view == null) {
			return;
		}
		StringBuilder sb = new StringBuilder("Map at " + target + ", zoom " + zoom);
		for (Marker marker : markers) {
			sb.append("\n\u25CF ").append(marker.getTitle()).append(' ').append(marker.getPosition());
		}
		view.setText(sb);
	}
}
