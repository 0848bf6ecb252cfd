package net.dorlevik.cabpassenger.vo;

/**
 * One fare rule per car type, applied by FeeUtil as the start price for the first startKm
 * kilometres plus pricePerKm for each further kilometre. For example, 10 yuan, 3 km and 2 per km
 * gives 24 for 10 km.
 */
public class FeeStrategy {
	private int carType;
	private double startPrice;
	private double startKm;
	private double pricePerKm;

	public int getCarType() {
		return carType;
	}
	public void setCarType(int carType) {
		this.carType = carType;
	}
	public double getStartPrice() {
		return startPrice;
	}
	public void setStartPrice(double startPrice) {
		this.startPrice = startPrice;
	}
	public double getStartKm() {
		return startKm;
	}
	public void setStartKm(double startKm) {
		this.startKm = startKm;
	}
	public double getPricePerKm() {
		return pricePerKm;
	}
	public void setPricePerKm(double pricePerKm) {
		this.pricePerKm = pricePerKm;
	}
}
