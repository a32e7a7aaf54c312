// Stand-in for the Google Maps SDK's Marker: a marker kept in the map's in-memory list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Object> owner;
	private final LatLng position;
	public final BitmapDescriptor icon;

	/** Made by GoogleMap.addMarker; owner is the map's list of shapes. */
	public Marker(List<Object> owner, MarkerOptions options) {
		this.owner = owner;
		this.position = options.position;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		owner.remove(this);
	}
}
