// Stand-in for the Google Maps SDK's GoogleMap: keeps what the app adds and the camera in memory; renders nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Markers, polylines and circles (as their CircleOptions), in the order added. */
	public final List<Object> shapes = new ArrayList<Object>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	public boolean myLocationEnabled;
	public OnMarkerClickListener markerClickListener;
	public OnMapClickListener mapClickListener;
	private OnCameraIdleListener cameraIdleListener;

	GoogleMap() {
	}

	public void setPadding(int left, int top, int right, int bottom) {
	}

	/** Moves the camera at once and then, as the real map does when it settles, calls the idle listener. */
	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target != null ? update.target : camera.target,
				update.zoom != null ? update.zoom : camera.zoom);
		handler.post(new Runnable() {
			public void run() {
				if (cameraIdleListener != null) {
					cameraIdleListener.onCameraIdle();
				}
			}
		});
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener) {
		cameraIdleListener = listener;
	}

	/** The map has nothing to load, so the callback comes on the next turn of the main looper. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		if (callback != null) {
			handler.post(new Runnable() {
				public void run() {
					callback.onMapLoaded();
				}
			});
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(shapes, options);
		shapes.add(m);
		return m;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(shapes, options);
		shapes.add(p);
		return p;
	}

	public void addCircle(CircleOptions options) {
		shapes.add(options);
	}

	public void clear() {
		shapes.clear();
	}
}
