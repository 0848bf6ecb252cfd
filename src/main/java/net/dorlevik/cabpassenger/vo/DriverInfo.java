/*
 * A plain holder for the assigned driver's name, number, mobile, company name and level.
 */
package net.dorlevik.cabpassenger.vo;

public class DriverInfo {
	private String driverName;
	private String driverNo;
	private String driverMobile;
	private String compName;
	/**
	 * A boxed Float, so the level can be null when none is given. Unboxing a null into a float
	 * throws NullPointerException.
	 */
	private Float driverLevel;

	public String getDriverName() {
		return driverName;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	public String getDriverNo() {
		return driverNo;
	}
	public void setDriverNo(String driverNo) {
		this.driverNo = driverNo;
	}
	public String getDriverMobile() {
		return driverMobile;
	}
	public void setDriverMobile(String driverMobile) {
		this.driverMobile = driverMobile;
	}
	public String getCompName() {
		return compName;
	}
	public void setCompName(String compName) {
		this.compName = compName;
	}
	public Float getDriverLevel() {
		return driverLevel;
	}
	public void setDriverLevel(Float driverLevel) {
		this.driverLevel = driverLevel;
	}
}
