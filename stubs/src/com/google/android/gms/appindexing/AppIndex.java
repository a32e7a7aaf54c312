// Stand-in for Google Play services' AppIndex: the API token and an AppIndexApi that does nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
	public static final Api API = new Api("AppIndex.API");
	public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
