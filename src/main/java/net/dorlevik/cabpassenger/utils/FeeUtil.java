package net.dorlevik.cabpassenger.utils;

import net.dorlevik.cabpassenger.service.OrderManager;
import net.dorlevik.cabpassenger.vo.FeeStrategy;

/**
 * 预估车费
 */
public class FeeUtil {
	private static FeeUtil instance;

	public static FeeUtil getInstance() {
		if (instance == null) {
			instance = new FeeUtil();
		}
		return instance;
	}

	/**
	 * Start price plus the km past the start km times the price per km, from the strategy of the
	 * car type; type 5 (car without a class) uses class 2.
	 */
	public double getEstimatePrice(int carType, double km) {
		int type = carType == 5 ? 2 : carType;
		for (FeeStrategy strategy : OrderManager.getInstance().getFeeStrategies()) {
			if (strategy.getCarType() == type) {
				double over = Math.max(0, km - strategy.getStartKm());
				return StringUtil.keepOneDecimalPlaces(strategy.getStartPrice() + over * strategy.getPricePerKm());
			}
		}
		return 0;
	}
}
