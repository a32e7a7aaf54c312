// Stand-in for the Google Maps SDK's Polyline: a line kept in the map's in-memory list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Object> owner;
	public final List<LatLng> points;

	/** Made by GoogleMap.addPolyline; owner is the map's list of shapes. */
	public Polyline(List<Object> owner, PolylineOptions options) {
		this.owner = owner;
		this.points = new ArrayList<LatLng>(options.points);
	}

	public void remove() {
		owner.remove(this);
	}
}
