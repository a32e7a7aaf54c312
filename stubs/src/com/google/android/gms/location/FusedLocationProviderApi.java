// Stand-in for Google Play services' FusedLocationProviderApi: answers with Android's LocationManager last known fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
	/** The last known GPS fix, else the network one, else null. */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return l != null ? l : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	/** Delivers the last known fix once (posted on the main looper), if there is one. */
	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		final Location l = getLastLocation(client);
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onLocationChanged(l);
				}
			});
		}
	}
}
