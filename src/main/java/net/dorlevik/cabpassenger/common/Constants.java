package net.dorlevik.cabpassenger.common;

/**
 * Polling intervals, the server address and the order status codes. The replacement server in
 * stubs/ reads the ORDER_STATUS_ codes from this file.
 */
public class Constants {
	public static final long ORDER_TRACKING_INTERVAL = 3000;
	public static final long USABLECARS_INTERVAL = 5000;
	/** 服务器地址，可由系统属性 cab.server 指定 */
	public static String SERVER_URL = System.getProperty("cab.server", "http://localhost:8090/");
	public static final String PREFERENCES = "passenger";
	public static final String KEY_MOBILE = "mobile";

	public static final int ORDER_STATUS_SEARCHING = 2;
	public static final int ORDER_STATUS_NO_CAR = 4;
	public static final int ORDER_STATUS_DISPATCHED = 8;
	public static final int ORDER_STATUS_GOT_ON = 20;
	public static final int ORDER_STATUS_PAYING = 24;
	public static final int ORDER_STATUS_FINISHED = 28;
	public static final int ORDER_STATUS_DRIVER_CANCELED = 30;
	public static final int ORDER_STATUS_PASSENGER_CANCELED = 32;
}
