package net.dorlevik.cabpassenger.vo;

import java.io.Serializable;

/**
 * A map point with optional address text, serializable under a fixed serialVersionUID. The map
 * fragment fills in only the coordinates, so address and addressName stay null until something
 * else sets them.
 */
public class Origin implements Serializable {
	private static final long serialVersionUID = 1L;
	private double pointLat;
	private double pointLon;
	private String address;
	private String addressName;

	public double getPointLat() {
		return pointLat;
	}
	public void setPointLat(double pointLat) {
		this.pointLat = pointLat;
	}
	public double getPointLon() {
		return pointLon;
	}
	public void setPointLon(double pointLon) {
		this.pointLon = pointLon;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddressName() {
		return addressName;
	}
	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}
}
