/*
 * Passenger-side stage; HttpService.cancelOrder reads it to choose the cancel handler.
 */
package net.dorlevik.cabpassenger.enums;

/**
 * 乘客端状态
 */
public enum AppStatus {
	DEFAULT, NORMAL_READY, COMMON_SEARCHING_FOR_CAR, CAR_BIDDED, GET_ON, PAYING, FINISH
}
