// Stand-in for Google Play services' SettingsApi: every settings check answers SUCCESS.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {
	public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
			LocationSettingsRequest request) {
		return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(0)));
	}
}
