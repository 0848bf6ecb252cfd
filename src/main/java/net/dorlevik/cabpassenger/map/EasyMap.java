/*
 * Map abstraction for the screens: callers register listeners, then ask for centring, reverse
 * geocoding, driving routes and car overlays. Results come back through the matching listener
 * rather than as return values.
 */
package net.dorlevik.cabpassenger.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

import net.dorlevik.cabpassenger.vo.CarInfo;
import net.dorlevik.cabpassenger.vo.SerchAddress;

/**
 * The map that the screens use, whatever map SDK is behind it.
 */
public interface EasyMap {

	void setOnMapChangeListener(OnMapChangeListener listener);

	void setOnGetReverseGeoCodeResultListener(OnGetReverseGeoCodeResultListener listener);

	void setOnGetDrivingRouteResultListener(OnGetDrivingRouteResultListener listener);

	/**
	 * 设备当前位置，尚未定位时为null
	 */
	LatLng getCurrentLocation();

	/**
	 * Longitude comes first, then latitude, as in the listener callbacks.
	 */
	void centerTo(double lon, double lat);

	void centerToLocation();

	void setMapZoom();

	/**
	 * 查询坐标的地址，结果交给OnGetReverseGeoCodeResultListener
	 */
	void wgs84ToAddressName(double lon, double lat);

	/**
	 * 驾车路线，结果交给OnGetDrivingRouteResultListener
	 */
	void getDriverRoute(String startAddress, String endAddress);

	/**
	 * 显示该车型的空车，5显示2到4类车
	 */
	void loadNearEmpty(List<CarInfo> carInfos, int carType);

	void addCarUserOverlay(CarInfo carInfo);

	void addUserOverlay();

	/**
	 * TerminalActivity uses it to store the new map centre and request that point's address.
	 */
	interface OnMapChangeListener {
		void onMapChange(double lon, double lat);
	}

	interface OnGetReverseGeoCodeResultListener {
		void onGetReverseGeoCodeResult(SerchAddress serchAddress);
	}

	/**
	 * Reports distance, time and an int status, where 0 means success.
	 */
	interface OnGetDrivingRouteResultListener {
		/**
		 * @param isSuccess 0 成功
		 */
		void onGetDrivingRouteResultListener(double totalDistance, double toalTime, int isSuccess);
	}
}
