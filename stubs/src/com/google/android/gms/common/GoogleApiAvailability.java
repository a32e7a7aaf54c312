// Stand-in for Google Play services' GoogleApiAvailability: always answers that the services are present and usable.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	/** Non-null means the services are installed. */
	public String getOpenSourceSoftwareLicenseInfo(Context context) {
		return "";
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
