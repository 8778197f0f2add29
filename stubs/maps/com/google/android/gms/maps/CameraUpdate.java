/*
 * Stand-in for the Google Maps Android API v2, which no registry here serves: it keeps what the
 * app gives the map (markers, camera target and zoom) and shows them as text on a plain view.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: its target and zoom. */
public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
