/*
 * A plain holder for the passenger's current order. It carries the id and status, the pickup and
 * destination places with their coordinates, the phone number, time, order type, a short message
 * and the car type.
 */
package net.dorlevik.cabpassenger.vo;

public class CurrentOrder {
	private String orderId;
	/**
	 * Status, like orderType and carType, is a plain int; this class defines no allowed values for
	 * any of them.
	 */
	private int orderStatus;
	private String customerName;
	/**
	 * Destination coordinates in degrees. The home screen test reads getDestLat back as the
	 * latitude it picked.
	 */
	private double destLat;
	private double destLon;
	private String destPlace;
	/**
	 * Coordinates of the order's own point, kept separate from the destination pair above.
	 */
	private double orderLat;
	private double orderLon;
	private String orderTel;
	/**
	 * A long with no unit fixed by this class.
	 */
	private long orderTime;
	private int orderType;
	/**
	 * Pickup and destination are kept as display text beside the coordinate pairs; nothing here
	 * keeps the two in step.
	 */
	private String pickupPlace;
	private String simpleMsg;
	/**
	 * The car type number that goes out with the order; in the tests, an order placed from the car
	 * tab is stored with type 3.
	 */
	private int carType;

	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public int getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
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
	public String getDestPlace() {
		return destPlace;
	}
	public void setDestPlace(String destPlace) {
		this.destPlace = destPlace;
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
	public String getOrderTel() {
		return orderTel;
	}
	public void setOrderTel(String orderTel) {
		this.orderTel = orderTel;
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
	public String getPickupPlace() {
		return pickupPlace;
	}
	public void setPickupPlace(String pickupPlace) {
		this.pickupPlace = pickupPlace;
	}
	public String getSimpleMsg() {
		return simpleMsg;
	}
	public void setSimpleMsg(String simpleMsg) {
		this.simpleMsg = simpleMsg;
	}
	public int getCarType() {
		return carType;
	}
	public void setCarType(int carType) {
		this.carType = carType;
	}
}
