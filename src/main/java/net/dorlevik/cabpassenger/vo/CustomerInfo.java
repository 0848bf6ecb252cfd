package net.dorlevik.cabpassenger.vo;

/**
 * A plain holder for a passenger's nickname and mobile number, each with a getter and setter.
 */
public class CustomerInfo {
	private String nickName;
	private String mobile;

	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
