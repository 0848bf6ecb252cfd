/*
 * Static passenger state: position, mobile and profile, written by sign-in and read across
 * screens.
 */
package net.dorlevik.cabpassenger.common;

import net.dorlevik.cabpassenger.vo.CustomerInfo;

/**
 * 当前乘客与上车点
 */
public class PassengerConst {
	public static double lat;
	public static double lon;
	public static String mobile;
	public static CustomerInfo customerInfo;
}
