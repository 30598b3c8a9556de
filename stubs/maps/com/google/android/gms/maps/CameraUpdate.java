/* Stand-in for Google Maps, which draws only through Google Play services, a host program this machine lacks:
 * only the members that the app calls, keeping real state. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

//a move of the camera: to a target, or else to a zoom
public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
