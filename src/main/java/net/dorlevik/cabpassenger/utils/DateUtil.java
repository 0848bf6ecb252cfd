/*
 * Returns the current wall-clock time in milliseconds since the epoch.
 */
package net.dorlevik.cabpassenger.utils;

public class DateUtil {
	/**
	 * 当前时间，毫秒
	 */
	public static long getTimeLong() {
		return System.currentTimeMillis();
	}
}
