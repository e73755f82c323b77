// Stand-in for Google Maps' GoogleMap (Google Play services cannot run here): keeps the camera and markers; a tap on the view gives a LatLng.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMapClickListener onMapClickListener;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
	}

	public void animateCamera(CameraUpdate update) {
		camera = update.position;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** A tap at (x, y) on a w*h view: the view spans 360/2^zoom degrees of longitude around the camera target. */
	void tap(float x, float y, int w, int h) {
		if (onMapClickListener == null) {
			return;
		}
		double span = 360 / Math.pow(2, camera.zoom);
		double lat = camera.target.latitude + (0.5 - y / h) * span * h / w;
		double lon = camera.target.longitude + (x / w - 0.5) * span;
		onMapClickListener.onMapClick(new LatLng(lat, lon));
	}
}
