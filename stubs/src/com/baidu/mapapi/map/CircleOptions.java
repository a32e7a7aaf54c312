// Stand-in for the Baidu map SDK's CircleOptions: centre, radius and style of a circle.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
	public LatLng center;
	public int radius;
	public int fillColor;
	public Stroke stroke;

	public CircleOptions center(LatLng c) {
		center = c;
		return this;
	}

	public CircleOptions radius(int r) {
		radius = r;
		return this;
	}

	public CircleOptions fillColor(int c) {
		fillColor = c;
		return this;
	}

	public CircleOptions stroke(Stroke s) {
		stroke = s;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Circle();
	}
}
