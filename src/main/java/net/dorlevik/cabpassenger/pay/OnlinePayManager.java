/*
 * Runs a payment for an order through the payment library and, when it succeeds, reports the
 * amount and pay type to the order manager. One lazily created shared instance is used.
 */
package net.dorlevik.cabpassenger.pay;

import android.app.Activity;

import com.payment.PaymentStandIn;

import net.dorlevik.cabpassenger.R;
import net.dorlevik.cabpassenger.service.OrderManager;
import net.dorlevik.cabpassenger.service.UiManager;

/**
 * 在线支付：1 支付宝，2 微信支付
 */
public class OnlinePayManager {
	private static OnlinePayManager instance;

	public static OnlinePayManager getInstance() {
		if (instance == null) {
			instance = new OnlinePayManager();
		}
		return instance;
	}

	public void pay(Activity activity, int payType, double amount, String orderId) {
		// A true result records the payment; a false one only shows the pay_failed toast.
		if (PaymentStandIn.pay(activity, payType, amount, orderId)) {
			OrderManager.getInstance().paySuccess(amount, payType);
		} else {
			UiManager.getInstance().showShortToast(activity.getString(R.string.pay_failed));
		}
	}
}
