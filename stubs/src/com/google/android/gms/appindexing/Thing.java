// Stand-in for Google Play services' App Indexing Thing: a name and URL.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Thing {
	public static final class Builder {
		private final Thing thing = new Thing();

		public Builder setName(String name) {
			thing.name = name;
			return this;
		}

		public Builder setUrl(Uri url) {
			thing.url = url;
			return this;
		}

		public Thing build() {
			return thing;
		}
	}

	String name;
	Uri url;
}
