/* Stand-in for Google Maps, which draws only through Google Play services, a host program this machine lacks:
 * only the members that the app calls, keeping real state. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public final List<Marker> markers = new ArrayList<Marker>();
	public LatLng target;
	public float zoom;
	public OnMarkerClickListener markerClickListener;
	public OnInfoWindowClickListener infoWindowClickListener;
	private int prossimoId = 0;

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/**
	 * Records only the target, or else the zoom; unlike the real map, nothing is drawn.
	 */
	public void moveCamera(CameraUpdate update) {
		if (update.target != null)
			target = update.target;
		else
			zoom = update.zoom;
	}

	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + prossimoId++, options);
		markers.add(marker);
		return marker;
	}
}
