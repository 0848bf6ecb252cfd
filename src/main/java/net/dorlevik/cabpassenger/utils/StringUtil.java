/*
 * Rounds to one decimal with Math.round, so halves go up: 14.25 becomes 142.5, then 143, then
 * 14.3.
 */
package net.dorlevik.cabpassenger.utils;

public class StringUtil {
	public static double keepOneDecimalPlaces(double value) {
		return Math.round(value * 10) / 10.0;
	}
}
