/* Stand-in for Google Maps, which draws only through Google Play services, a host program this machine lacks:
 * only the members that the app calls, keeping real state. */
package com.google.android.gms.maps.model;

//a marker's icon: the default pin in a hue
public final class BitmapDescriptor {

	/**
	 * The real BitmapDescriptor is opaque and exposes no hue.
	 */
	public final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
