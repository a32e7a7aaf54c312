// Stand-in for the Google Maps SDK's CircleOptions: keeps centre, radius and style; the map stores it as its circle.
package com.google.android.gms.maps.model;

public final class CircleOptions {
	public LatLng center;
	public double radius;
	public float strokeWidth;
	public int fillColor;

	public CircleOptions center(LatLng c) {
		center = c;
		return this;
	}

	public CircleOptions radius(double r) {
		radius = r;
		return this;
	}

	public CircleOptions strokeWidth(float w) {
		strokeWidth = w;
		return this;
	}

	public CircleOptions fillColor(int c) {
		fillColor = c;
		return this;
	}
}
