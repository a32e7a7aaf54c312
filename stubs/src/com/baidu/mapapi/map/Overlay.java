// Stand-in for the Baidu map SDK's Overlay: an item kept in its BaiduMap's in-memory list.
package com.baidu.mapapi.map;

public class Overlay {
	BaiduMap map;
	/** The options the overlay was made from. */
	public OverlayOptions options;

	public void remove() {
		if (map != null) {
			map.overlays.remove(this);
			map = null;
		}
	}
}
