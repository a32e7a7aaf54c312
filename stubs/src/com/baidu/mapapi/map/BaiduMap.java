// Stand-in for the Baidu map SDK's BaiduMap: keeps overlays, map status and own-location data in memory; renders nothing.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The overlays on the map, in the order added. */
	public final List<Overlay> overlays = new ArrayList<Overlay>();
	// The SDK opens on Beijing.
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	public boolean myLocationEnabled;
	public MyLocationConfiguration myLocationConfiguration;
	public MyLocationData myLocationData;
	private OnMapStatusChangeListener statusListener;
	/** Taps never happen on the stand-in; whoever drives it calls these. */
	public OnMarkerClickListener markerClickListener;
	public OnMapClickListener mapClickListener;

	BaiduMap() {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.newOverlay();
		o.options = options;
		o.map = this;
		overlays.add(o);
		return o;
	}

	public void clear() {
		for (Overlay o : overlays) {
			o.map = null;
		}
		overlays.clear();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		animateMapStatus(update);
	}

	/** Takes the new status at once; the change listener hears start, change and finish on the next looper turn. */
	public void animateMapStatus(MapStatusUpdate update) {
		status = new MapStatus(update.target != null ? update.target : status.target,
				update.zoom != null ? update.zoom : status.zoom);
		handler.post(new Runnable() {
			public void run() {
				OnMapStatusChangeListener l = statusListener;
				if (l != null) {
					l.onMapStatusChangeStart(status);
					l.onMapStatusChange(status);
					l.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}
}
