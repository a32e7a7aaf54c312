// Stand-in for the Baidu map SDK's MarkerOptions: position, icon and extra info of a marker.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	public LatLng position;
	public BitmapDescriptor icon;
	public Bundle extraInfo;

	public MarkerOptions position(LatLng latLng) {
		position = latLng;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor descriptor) {
		icon = descriptor;
		return this;
	}

	public MarkerOptions extraInfo(Bundle info) {
		extraInfo = info;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Marker();
	}
}
