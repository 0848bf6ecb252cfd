/*
 * A map fragment that carries out the EasyMap calls on a Baidu MapView and follows the device
 * through GPS updates. It requests location updates in onResume and removes them in onPause. Each
 * fix is stored as currentLocation, but only the first fix moves the map, and only while no centre
 * has been set. centerTo stores the centre even before onCreateView builds the view, so
 * onCreateView can apply it later. Each centre change the view reports goes to the map-change
 * listener and, on the home screen activity, is handed over as an Origin; reverse geocoding, route
 * search and markers report through the registered listeners.
 */
package net.dorlevik.cabpassenger.map.baidu;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

import net.dorlevik.cabpassenger.activity.HomepageActivity;
import net.dorlevik.cabpassenger.common.PassengerConst;
import net.dorlevik.cabpassenger.map.EasyMap;
import net.dorlevik.cabpassenger.vo.CarInfo;
import net.dorlevik.cabpassenger.vo.Origin;
import net.dorlevik.cabpassenger.vo.SerchAddress;

/**
 * EasyMap over the Baidu map. The device location comes from LocationManager; the first fix
 * centres the map unless a centre was set before it.
 */
public class BaiduMapView extends Fragment implements EasyMap, LocationListener, MapView.OnCenterChangeListener {
	/**
	 * Zoom level that setMapZoom applies.
	 */
	private static final float DEFAULT_ZOOM = 16;
	private MapView mapView;
	/**
	 * The last centre set by centerTo or reported by the view. It survives view re-creation so
	 * onCreateView can restore it, and once it is non-null the first fix no longer moves the map.
	 */
	private LatLng center;
	/**
	 * Latest GPS fix; it stays null until the first fix, which is how onLocationChanged recognises
	 * that fix.
	 */
	private LatLng currentLocation;
	private OnMapChangeListener onMapChangeListener;
	private OnGetReverseGeoCodeResultListener onGetReverseGeoCodeResultListener;
	private OnGetDrivingRouteResultListener onGetDrivingRouteResultListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(getActivity());
		mapView.setOnCenterChangeListener(this);
		// centerTo may have run before the view existed, so the stored centre is applied now.
		if (center != null) {
			mapView.setCenter(center);
		}
		return mapView;
	}

	@Override
	public void onResume() {
		super.onResume();
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		try {
			// Asks for updates at most every 1000 ms with no minimum distance. The
			// SecurityException thrown when location permission is missing is caught below, so the
			// fragment still shows without location.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
			// Feeds the last known fix in at once so the map can centre without waiting for a new
			// update; it is null when the provider has none.
			Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null) {
				onLocationChanged(last);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		// Updates stop while paused and are requested again in onResume, so each registration is
		// paired with a removal.
		super.onPause();
		((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Must be read before currentLocation is overwritten on the next line.
		boolean first = currentLocation == null;
		currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
		// Example: a fix at 31.0, 121.0 with no centre yet centres the map there. A later fix, or
		// a first fix after centerTo, leaves the map where it is.
		if (first && center == null) {
			centerToLocation();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onCenterChange(LatLng newCenter) {
		center = newCenter;
		if (onMapChangeListener != null) {
			// The listener takes longitude first, then latitude.
			onMapChangeListener.onMapChange(newCenter.longitude, newCenter.latitude);
		}
		// Only on the home screen does the new centre also become the start point, as an Origin
		// whose address text stays unset.
		if (getActivity() instanceof HomepageActivity) {
			Origin origin = new Origin();
			origin.setPointLat(newCenter.latitude);
			origin.setPointLon(newCenter.longitude);
			((HomepageActivity) getActivity()).setCenterOrigim(origin);
		}
	}

	@Override
	public void setOnMapChangeListener(OnMapChangeListener listener) {
		onMapChangeListener = listener;
	}

	@Override
	public void setOnGetReverseGeoCodeResultListener(OnGetReverseGeoCodeResultListener listener) {
		onGetReverseGeoCodeResultListener = listener;
	}

	@Override
	public void setOnGetDrivingRouteResultListener(OnGetDrivingRouteResultListener listener) {
		onGetDrivingRouteResultListener = listener;
	}

	@Override
	public LatLng getCurrentLocation() {
		return currentLocation;
	}

	@Override
	public void centerTo(double lon, double lat) {
		// LatLng takes latitude first, so the arguments are swapped from this method's lon, lat
		// order.
		center = new LatLng(lat, lon);
		if (mapView != null) {
			mapView.setCenter(center);
		}
	}

	@Override
	public void centerToLocation() {
		if (currentLocation != null) {
			centerTo(currentLocation.longitude, currentLocation.latitude);
		}
	}

	@Override
	public void setMapZoom() {
		if (mapView != null) {
			mapView.setZoom(DEFAULT_ZOOM);
		}
	}

	@Override
	public void wgs84ToAddressName(double lon, double lat) {
		// The result arrives later in the callback and goes to whichever listener is set at that
		// moment; it is dropped if none is set.
		MapView.reverseGeoCode(new LatLng(lat, lon), new MapView.OnGeoCodeListener() {
			@Override
			public void onGeoCode(String address, String addressName) {
				SerchAddress serchAddress = new SerchAddress();
				serchAddress.setAddress(address);
				serchAddress.setAddressName(addressName);
				if (onGetReverseGeoCodeResultListener != null) {
					onGetReverseGeoCodeResultListener.onGetReverseGeoCodeResult(serchAddress);
				}
			}
		});
	}

	@Override
	public void getDriverRoute(String startAddress, String endAddress) {
		MapView.searchDrivingRoute(startAddress, endAddress, new MapView.OnRouteListener() {
			@Override
			public void onRoute(double metres, double seconds, boolean found) {
				if (onGetDrivingRouteResultListener != null) {
					// Found maps to result code 0 and not found to 1.
					onGetDrivingRouteResultListener.onGetDrivingRouteResultListener(metres, seconds, found ? 0 : 1);
				}
			}
		});
	}

	@Override
	public void loadNearEmpty(List<CarInfo> carInfos, int carType) {
		if (mapView == null) {
			return;
		}
		// Removes the markers stored under car: before redrawing. Each shown car is then keyed as
		// car: plus its number.
		mapView.removeMarkers("car:");
		for (CarInfo car : carInfos) {
			// Type 5 matches type 5 itself and any car of types 2 to 4. For example, carType 5
			// shows a type 3 car, while carType 2 shows only type 2 cars.
			if (car.getCarType() == carType || (carType == 5 && car.getCarType() >= 2 && car.getCarType() <= 4)) {
				mapView.putMarker("car:" + car.getCarNo(), new LatLng(car.getLat(), car.getLon()));
			}
		}
	}

	@Override
	public void addCarUserOverlay(CarInfo carInfo) {
		if (mapView != null) {
			// Puts one marker under the plain key car, apart from the car:-keyed markers that
			// loadNearEmpty removes, and then adds the user marker.
			mapView.putMarker("car", new LatLng(carInfo.getLat(), carInfo.getLon()));
			addUserOverlay();
		}
	}

	@Override
	public void addUserOverlay() {
		if (mapView != null) {
			// The user marker uses the shared PassengerConst coordinates, not currentLocation.
			mapView.putMarker("user", new LatLng(PassengerConst.lat, PassengerConst.lon));
		}
	}
}
