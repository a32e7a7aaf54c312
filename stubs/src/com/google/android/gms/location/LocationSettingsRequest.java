// Stand-in for Google Play services' LocationSettingsRequest: the stand-in check passes whatever is asked.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
	public static final class Builder {
		public Builder addLocationRequest(LocationRequest request) {
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest();
		}
	}
}
