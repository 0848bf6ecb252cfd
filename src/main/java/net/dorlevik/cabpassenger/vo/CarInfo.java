/*
 * A car for the map: its number, which forms its marker key; its type number, compared with the
 * chosen type when markers are drawn; and its latitude and longitude.
 */
package net.dorlevik.cabpassenger.vo;

public class CarInfo {
	private String carNo;
	private int carType;
	private double lat;
	private double lon;

	public String getCarNo() {
		return carNo;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	public int getCarType() {
		return carType;
	}
	public void setCarType(int carType) {
		this.carType = carType;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
}
