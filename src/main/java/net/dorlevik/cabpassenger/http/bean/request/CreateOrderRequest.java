/*
 * Plain bean for a new order: names and coordinates of start and destination, mobile, order time
 * and type, car type and remarks. HttpService.createOrder turns it into JSON by reflection, using
 * each declared field's name as the key, so renaming, adding or removing a field changes what the
 * server receives. The getters and setters play no part in that.
 */
package net.dorlevik.cabpassenger.http.bean.request;

/**
 * json() reads every declared field, static ones too, so any field added here becomes a request
 * key.
 */
public class CreateOrderRequest {
	private int carType;
	private String destAddrName;
	private double destLat;
	private double destLon;
	private String mobile;
	private String orderAddrName;
	private double orderLat;
	private double orderLon;
	private long orderTime;
	private int orderType;
	private String remarks;

	public int getCarType() {
		return carType;
	}
	public void setCarType(int carType) {
		this.carType = carType;
	}
	public String getDestAddrName() {
		return destAddrName;
	}
	public void setDestAddrName(String destAddrName) {
		this.destAddrName = destAddrName;
	}
	public double getDestLat() {
		return destLat;
	}
	public void setDestLat(double destLat) {
		this.destLat = destLat;
	}
	public double getDestLon() {
		return destLon;
	}
	public void setDestLon(double destLon) {
		this.destLon = destLon;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getOrderAddrName() {
		return orderAddrName;
	}
	public void setOrderAddrName(String orderAddrName) {
		this.orderAddrName = orderAddrName;
	}
	public double getOrderLat() {
		return orderLat;
	}
	public void setOrderLat(double orderLat) {
		this.orderLat = orderLat;
	}
	public double getOrderLon() {
		return orderLon;
	}
	public void setOrderLon(double orderLon) {
		this.orderLon = orderLon;
	}
	public long getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(long orderTime) {
		this.orderTime = orderTime;
	}
	public int getOrderType() {
		return orderType;
	}
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
