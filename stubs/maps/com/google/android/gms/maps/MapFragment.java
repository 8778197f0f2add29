/*
 * Stand-in for the Google Maps Android API v2, which no registry here serves: it keeps what the
 * app gives the map (markers, camera target and zoom) and shows them as text on a plain view.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The map of a layout's fragment tag; its view is a plain placeholder. */
public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		view.setBackgroundColor(Color.rgb(170, 211, 223));
		view.setTextColor(Color.BLACK);
		view.setPadding(16, 16, 16, 16);
		map.show(view);
		return view;
	}

	public final GoogleMap getMap() {
		// Never null here, even before onCreateView runs; the real getMap returns null until the
		// map view is ready.
		return map;
	}
}
