package net.dorlevik.cabpassenger.vo;

/**
 * Holds the address and address name that the map fragment's reverse-geocode callback fills in.
 */
public class SerchAddress {
	private String address;
	private String addressName;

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
