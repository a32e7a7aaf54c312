// Stand-in for the Google Maps SDK's PolylineOptions: keeps the points, width and colour.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	float width;
	int color;

	public PolylineOptions width(float w) {
		width = w;
		return this;
	}

	public PolylineOptions color(int c) {
		color = c;
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> list) {
		for (LatLng l : list) {
			points.add(l);
		}
		return this;
	}
}
