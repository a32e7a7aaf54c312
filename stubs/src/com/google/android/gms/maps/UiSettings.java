// Stand-in for the Google Maps SDK's UiSettings: remembers the switches; shows no controls.
package com.google.android.gms.maps;

public final class UiSettings {
	public boolean myLocationButton = true, mapToolbar = true, compass = true, zoomControls;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbar = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}
}
