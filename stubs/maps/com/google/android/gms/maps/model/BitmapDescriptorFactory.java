/* Stand-in for Google Maps, which draws only through Google Play services, a host program this machine lacks:
 * only the members that the app calls, keeping real state. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_ORANGE = 30;
	public static final float HUE_AZURE = 210;

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
