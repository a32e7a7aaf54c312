// Stand-in for the Baidu map SDK's Marker overlay: gives back the position and extra info it was made with.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	public LatLng getPosition() {
		return ((MarkerOptions) options).position;
	}

	public Bundle getExtraInfo() {
		return ((MarkerOptions) options).extraInfo;
	}
}
