// Stand-in for the Baidu map SDK's PolylineOptions: points, width and colour of a line.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	public int width;
	public int color;
	public List<LatLng> points;

	public PolylineOptions width(int w) {
		width = w;
		return this;
	}

	public PolylineOptions color(int c) {
		color = c;
		return this;
	}

	public PolylineOptions points(List<LatLng> list) {
		points = new ArrayList<LatLng>(list);
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Polyline();
	}
}
