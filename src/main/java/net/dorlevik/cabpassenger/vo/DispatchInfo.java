package net.dorlevik.cabpassenger.vo;

/**
 * Holds the result of a car search: how many cars were found and the radius searched, both ints
 * with no unit stated.
 */
public class DispatchInfo {
	private int carsFound;
	private int searchRadius;

	public int getCarsFound() {
		return carsFound;
	}
	public void setCarsFound(int carsFound) {
		this.carsFound = carsFound;
	}
	public int getSearchRadius() {
		return searchRadius;
	}
	public void setSearchRadius(int searchRadius) {
		this.searchRadius = searchRadius;
	}
}
