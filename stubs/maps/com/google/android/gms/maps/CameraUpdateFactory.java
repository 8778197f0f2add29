/*
 * Stand-in for the Google Maps Android API v2, which no registry here serves: it keeps what the
 * app gives the map (markers, camera target and zoom) and shows them as text on a plain view.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
