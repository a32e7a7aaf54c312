// Stand-in for Google Play services' LocationRequest: keeps the requested rates and priority.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval, fastestInterval;
	int priority;

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int p) {
		priority = p;
		return this;
	}
}
