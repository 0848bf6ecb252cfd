/*
 * Geographic helpers. getDistance gives the haversine great-circle distance in metres on a sphere
 * of radius EARTH_RADIUS. bd09_To_wgs84 first removes the BD-09 offset to get GCJ-02, then
 * computes the GCJ-02 shift at that point with the two transform polynomials and subtracts it to
 * get WGS-84.
 */
package net.dorlevik.cabpassenger.utils;

import com.baidu.mapapi.model.LatLng;

import net.dorlevik.cabpassenger.vo.Gps;

/**
 * 距离与坐标转换
 */
public class FunUtils {
	/**
	 * The WGS-84 equatorial radius in metres, used both as the sphere radius for distance and as
	 * the ellipsoid's semi-major axis in the conversion.
	 */
	private static final double EARTH_RADIUS = 6378137;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	/**
	 * Eccentricity squared of the ellipsoid, used to compute the radii of curvature for the GCJ-02
	 * shift.
	 */
	private static final double EE = 0.00669342162296594323;

	/**
	 * 两点间的大圆距离，米
	 */
	public static double getDistance(LatLng start, LatLng end) {
		double lat1 = Math.toRadians(start.latitude);
		double lat2 = Math.toRadians(end.latitude);
		double a = Math.sin((lat2 - lat1) / 2);
		double b = Math.sin(Math.toRadians(end.longitude - start.longitude) / 2);
		// Example: (0, 0) to (0, 1) gives a = 0 and b = sin(0.5°), so the result is
		// 2·6378137·0.0087266 ≈ 111319.49 m, one degree of arc at the equator.
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a * a + Math.cos(lat1) * Math.cos(lat2) * b * b));
	}

	/**
	 * 百度坐标(BD-09) -> 火星坐标(GCJ-02) -> WGS-84
	 */
	public static Gps bd09_To_wgs84(double lat, double lon) {
		double x = lon - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		double gcjLat = z * Math.sin(theta);
		double gcjLon = z * Math.cos(theta);
		// Both polynomials take their offsets relative to longitude 105 and latitude 35.
		double dLat = transformLat(gcjLon - 105.0, gcjLat - 35.0);
		double dLon = transformLon(gcjLon - 105.0, gcjLat - 35.0);
		double radLat = gcjLat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		// Turns the polynomial shifts into degrees using the meridian and parallel radii of
		// curvature at this latitude.
		dLat = (dLat * 180.0) / ((EARTH_RADIUS * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (EARTH_RADIUS / sqrtMagic * Math.cos(radLat) * Math.PI);
		// The shift is computed at the GCJ-02 point and subtracted once, so the inverse is
		// approximate; for example, 39.915, 116.404 gives about 39.90725, 116.39138.
		return new Gps(gcjLat - dLat, gcjLon - dLon);
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
