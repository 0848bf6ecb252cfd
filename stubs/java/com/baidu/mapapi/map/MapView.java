/*
 * Stand-in for the Baidu map (not served: native, a renderer and a map service). A plain View
 * that keeps the centre, the zoom and named markers, and draws the markers as dots around the
 * centre. A pan is setCenter, which reports the new centre to the listener. Reverse geocoding
 * knows no place names and answers with an address made from the coordinates; a route search
 * answers "no route". Both answer later on the main thread, as the map service does.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class MapView extends View {
	public interface OnCenterChangeListener {
		void onCenterChange(LatLng center);
	}

	public interface OnGeoCodeListener {
		void onGeoCode(String address, String addressName);
	}

	public interface OnRouteListener {
		void onRoute(double metres, double seconds, boolean found);
	}

	private final Map<String, LatLng> markers = new LinkedHashMap<String, LatLng>();
	private final Paint paint = new Paint();
	private LatLng center;
	private float zoom = 16;
	private OnCenterChangeListener listener;

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(232, 240, 224));
	}

	public void setOnCenterChangeListener(OnCenterChangeListener listener) {
		this.listener = listener;
	}

	public void setCenter(LatLng center) {
		this.center = center;
		invalidate();
		if (listener != null) {
			listener.onCenterChange(center);
		}
	}

	public LatLng getCenter() {
		return center;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		invalidate();
	}

	public float getZoom() {
		return zoom;
	}

	public void putMarker(String name, LatLng point) {
		markers.put(name, point);
		invalidate();
	}

	/**
	 * Removes every marker whose name starts with the prefix.
	 */
	public void removeMarkers(String prefix) {
		for (Iterator<String> names = markers.keySet().iterator(); names.hasNext();) {
			if (names.next().startsWith(prefix)) {
				names.remove();
			}
		}
		invalidate();
	}

	public Map<String, LatLng> getMarkers() {
		return markers;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (center == null) {
			return;
		}
		// Degrees to pixels: 2^zoom pixels a degree, about as a web map scales.
		double scale = Math.pow(2, zoom) / 360 * 256;
		for (Map.Entry<String, LatLng> marker : markers.entrySet()) {
			paint.setColor(marker.getKey().startsWith("car") ? Color.rgb(245, 124, 0) : Color.rgb(25, 118, 210));
			canvas.drawCircle((float) (getWidth() / 2 + (marker.getValue().longitude - center.longitude) * scale),
					(float) (getHeight() / 2 - (marker.getValue().latitude - center.latitude) * scale), 12, paint);
		}
	}

	public static void reverseGeoCode(final LatLng point, final OnGeoCodeListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String address = String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude);
				listener.onGeoCode(address, String.format(Locale.US, "N %.5f E %.5f", point.latitude, point.longitude));
			}
		});
	}

	public static void searchDrivingRoute(String from, String to, final OnRouteListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onRoute(0, 0, false);
			}
		});
	}
}
