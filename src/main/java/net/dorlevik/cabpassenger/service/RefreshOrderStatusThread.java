/*
 * Polls order tracking through OrderManager while appStatus is CAR_BIDDED,
 * COMMON_SEARCHING_FOR_CAR, GET_ON or PAYING, sleeping ORDER_TRACKING_INTERVAL between calls; any
 * other status ends it. Exceptions, even an interrupted sleep, are printed and the loop continues.
 */
package net.dorlevik.cabpassenger.service;

import net.dorlevik.cabpassenger.common.Constants;
import net.dorlevik.cabpassenger.enums.AppStatus;

public class RefreshOrderStatusThread extends Thread {

	@Override
	public void run() {
		while(OrderManager.getInstance().getAppStatus()==AppStatus.CAR_BIDDED||
				OrderManager.getInstance().getAppStatus()==AppStatus.COMMON_SEARCHING_FOR_CAR||
				OrderManager.getInstance().getAppStatus()==AppStatus.GET_ON||
				OrderManager.getInstance().getAppStatus()==AppStatus.PAYING){
			try {
				OrderManager.getInstance().getOrderTracking();
				sleep(Constants.ORDER_TRACKING_INTERVAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
