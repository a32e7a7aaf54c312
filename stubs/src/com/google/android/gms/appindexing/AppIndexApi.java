// Stand-in for Google Play services' AppIndexApi: start and end record nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndexApi {
	public void start(GoogleApiClient client, Action action) {
	}

	public void end(GoogleApiClient client, Action action) {
	}
}
