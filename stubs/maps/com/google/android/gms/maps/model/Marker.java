/* Stand-in for Google Maps, which draws only through Google Play services, a host program this machine lacks:
 * only the members that the app calls, keeping real state. */
package com.google.android.gms.maps.model;

public final class Marker {

	private final String id;
	/**
	 * The real Marker has no options field and offers getters such as getTitle instead.
	 */
	public final MarkerOptions options;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.options = options;
	}

	public String getId() {
		return id;
	}
}
