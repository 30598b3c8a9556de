/* Stand-in for Google Maps, which draws only through Google Play services, a host program this machine lacks:
 * only the members that the app calls, keeping real state. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	//a plain placeholder where the map would be drawn
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = new View(inflater.getContext());
		v.setBackgroundColor(0xFFAAD3DF);
		return v;
	}
}
