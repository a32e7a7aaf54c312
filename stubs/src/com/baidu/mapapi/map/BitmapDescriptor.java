// Stand-in for the Baidu map SDK's BitmapDescriptor: remembers the view or resource it was made from; draws nothing.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
	public final View view;
	public final int resourceId;

	BitmapDescriptor(View view, int resourceId) {
		this.view = view;
		this.resourceId = resourceId;
	}
}
