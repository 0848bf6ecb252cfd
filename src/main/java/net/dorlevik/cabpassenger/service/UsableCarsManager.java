/*
 * Polls HttpService for usable cars while OrderManager's appStatus is DEFAULT,
 * COMMON_SEARCHING_FOR_CAR or NORMAL_READY, sleeping USABLECARS_INTERVAL between calls. While
 * searching it runs alongside RefreshOrderStatusThread. The static isAlive flag is true only while
 * run is inside its loop.
 */
package net.dorlevik.cabpassenger.service;

import net.dorlevik.cabpassenger.common.Constants;
import net.dorlevik.cabpassenger.enums.AppStatus;
import net.dorlevik.cabpassenger.http.interaction.HttpService;

public class UsableCarsManager extends Thread {

	public static boolean isAlive=false;
	
	@Override
	public void run() {
		isAlive=true;
		while(OrderManager.getInstance().getAppStatus()==AppStatus.DEFAULT||
				OrderManager.getInstance().getAppStatus()==AppStatus.COMMON_SEARCHING_FOR_CAR||
				OrderManager.getInstance().getAppStatus()==AppStatus.NORMAL_READY){
			try {
				HttpService.getInstance().getUsableCars();
				sleep(Constants.USABLECARS_INTERVAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isAlive=false;
		super.run();
	}

}
