// Stand-in for the Baidu location SDK's BDLocation: a fix taken from an Android Location (no coordinate shift).
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double latitude, longitude;
	private final float radius;

	BDLocation(Location l) {
		latitude = l.getLatitude();
		longitude = l.getLongitude();
		radius = l.getAccuracy();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
