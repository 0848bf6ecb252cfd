package net.dorlevik.cabpassenger.vo;

/**
 * An immutable latitude and longitude pair, latitude first in the constructor, returned by the
 * coordinate conversion.
 */
public class Gps {
	private double lat;
	private double lon;

	public Gps(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}
	public double getLat() {
		return lat;
	}
	public double getLon() {
		return lon;
	}
}
