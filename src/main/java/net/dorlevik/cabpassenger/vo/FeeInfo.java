package net.dorlevik.cabpassenger.vo;

/**
 * Holds a fee amount and a mileage figure, both doubles, with no unit or rounding applied here.
 */
public class FeeInfo {
	private double amount;
	private double feeMile;

	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public double getFeeMile() {
		return feeMile;
	}
	public void setFeeMile(double feeMile) {
		this.feeMile = feeMile;
	}
}
