/*
 * Runs the passenger app's order flow under Robolectric against the server set up by useServer.
 * The helpers post driver-side requests through Cab.call and then poll once with
 * OrderManager.getOrderTracking, so the screens change as they would after the app's own poll. All
 * tests share the OrderManager singleton and the server, so each one uses its own mobile number,
 * car number and latitude to keep its orders and cars apart. The order id that driver sends comes
 * from OrderManager's current order, so a current order must be set before any driver call.
 */
package net.dorlevik.cabpassenger;

import static net.dorlevik.cabpassenger.Cab.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.payment.PaymentStandIn;

import java.lang.reflect.Field;

import net.dorlevik.cabpassenger.activity.HomepageActivity;
import net.dorlevik.cabpassenger.activity.OrderActivity;
import net.dorlevik.cabpassenger.activity.OrderCancalActivity;
import net.dorlevik.cabpassenger.enums.AppStatus;
import net.dorlevik.cabpassenger.http.interaction.HttpService;
import net.dorlevik.cabpassenger.service.OrderManager;
import net.dorlevik.cabpassenger.vo.CurrentOrder;
import net.dorlevik.cabpassenger.vo.DriverInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	@Before
	public void setUp() throws Exception {
		useServer();
	}

	/**
	 * Every driver call goes to this id, so it follows whichever order a test last made current.
	 */
	private static String orderId() {
		return OrderManager.getInstance().getCurrentOrder().getOrderId();
	}

	/**
	 * The driver name Wang and mobile 13900000000 sent here are what the tests later read back on
	 * the order screen and in the tel: intent.
	 */
	private static void online(String carNo, double lat, double lon) throws Exception {
		call("driver/online", "carNo", carNo, "carType", 1, "lat", lat, "lon", lon, "driverName", "Wang",
				"driverNo", "D" + carNo, "driverMobile", "13900000000", "compName", "Blue Cabs", "driverLevel", 4.6);
	}

	/** The driver's call, then the app's next poll, as RefreshOrderStatusThread sends it. */
	private static void driver(String path, Object... more) throws Exception {
		// The two leading slots hold orderId and its value, so driver("fee", "amount", 12.5) sends
		// orderId, id, amount, 12.5 to driver/fee.
		Object[] params = new Object[more.length + 2];
		params[0] = "orderId";
		params[1] = orderId();
		System.arraycopy(more, 0, params, 2, more.length);
		call("driver/" + path, params);
		// This poll carries the driver's change into the app's state, so the caller's next waitFor
		// can see it.
		OrderManager.getInstance().getOrderTracking();
	}

	/** Searching, then a car accepts: the order screen. */
	private static OrderActivity dispatched(String mobile, double lat, String carNo) throws Exception {
		HomepageActivity home = searching(mobile, lat, 121.0);
		online(carNo, lat, 121.0);
		// This poll after the car comes online is what makes the home screen report the notified
		// cars. Each test searches at its own latitude, so only its own car counts and the text
		// reads "Notified 1 cars".
		OrderManager.getInstance().getOrderTracking();
		waitFor(() -> text(home, R.id.location_title).equals("Notified 1 cars"));
		assertEquals("Search radius 3000 m", text(home, R.id.location_body));
		driver("accept", "carNo", carNo);
		return next(home, OrderActivity.class);
	}

	/**
	 * paid is private and static with no setter, so it is set by reflection with a null target;
	 * pay returns this field, so true makes the next payment succeed.
	 */
	private static void setPaid(boolean paid) throws Exception {
		Field field = PaymentStandIn.class.getDeclaredField("paid");
		field.setAccessible(true);
		field.set(null, paid);
	}

	@Test
	public void wholeOrderFromConfirmToRating() throws Exception {
		OrderActivity order = dispatched("13800000201", 32.0, "A201");
		assertEquals("Driver: Wang", text(order, R.id.order_driver_info_name));
		assertEquals("Car: A201", text(order, R.id.order_driver_info_number));
		assertEquals(order.getString(R.string.order_dispatched_tip), text(order, R.id.order_state_tip));
		// The car marker is waited for because it appears only after the map gets the car's
		// position.
		waitFor(() -> map(order, R.id.order_easymap).getMarkers().containsKey("car"));
		click(order, R.id.order_driver_call);
		assertEquals("tel:13900000000", shadowOf(order).getNextStartedActivity().getDataString());

		driver("geton");
		waitFor(() -> shown(order, R.id.order_update_detail));
		driver("fee", "amount", 12.5, "feeMile", 4.2);
		waitFor(() -> text(order, R.id.order_update_mileage).equals("4.2"));
		assertEquals("12.5", text(order, R.id.order_update_cost));
		assertEquals("2", text(order, R.id.order_update_add));

		driver("end", "amount", 30.5, "feeMile", 9.0);
		waitFor(() -> shown(order, R.id.order_pay_all));
		assertEquals("30.5", text(order, R.id.order_pay_num));

		// With paid still false, pay answers false, so Alipay shows pay_failed and the app stays
		// in PAYING.
		click(order, R.id.order_pay_alipay);
		assertEquals(order.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(status(AppStatus.PAYING));
		setPaid(true);
		// paid is set only around the WeChat click and reset in finally, because the field is
		// static and would otherwise make payments succeed in later tests.
		try {
			click(order, R.id.order_pay_weixinpay);
		} finally {
			setPaid(false);
		}
		waitFor(() -> shown(order, R.id.under_driver_information));
		JSONObject paid = call("order", "orderId", orderId());
		assertEquals(30.5, paid.getDouble("payment"), 1e-9);
		// payType 2 is the value the server holds after paying with the WeChat button.
		assertEquals(2, paid.getInt("payType"));
		assertEquals("30.5", text(order, R.id.costId));

		// Rating and then confirming the dialog finishes the activity with result code 1 and
		// returns the app to DEFAULT.
		order.findViewById(R.id.evalution_radiobutton1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.make_sure).performClick();
		waitFor(order::isFinishing);
		assertEquals(1, shadowOf(order).getResultCode());
		assertTrue(status(AppStatus.DEFAULT));
	}

	@Test
	public void callBeforeTheDriverIsKnown() throws Exception {
		// The activity is built with no driver info set, so the first call button press must start
		// nothing.
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
		click(order, R.id.order_driver_call);
		assertNull(shadowOf(order).getNextStartedActivity());
		DriverInfo driver = new DriverInfo();
		driver.setDriverMobile("13900000001");
		OrderManager.getInstance().setMyDriverInfo(driver);
		click(order, R.id.order_driver_call);
		assertEquals("tel:13900000001", shadowOf(order).getNextStartedActivity().getDataString());
	}

	@Test
	public void cancelWhileSearchingAndNoCarResetTheHome() throws Exception {
		HomepageActivity home = searching("13800000202", 32.1, 121.0);
		String first = orderId();
		click(home, R.id.baidumap_cancel);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.order_cancel_dialog_positive_button).performClick();
		waitFor(() -> status(AppStatus.NORMAL_READY) && shown(home, R.id.address_get));
		assertEquals(32, call("order", "orderId", first).getInt("orderStatus"));

		// Confirming again creates a second order, so the nocar below goes to this new order and
		// not to the cancelled one.
		click(home, R.id.confirm);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.second_sure_sure).performClick();
		waitFor(() -> status(AppStatus.COMMON_SEARCHING_FOR_CAR));
		driver("nocar");
		waitFor(() -> status(AppStatus.NORMAL_READY) && shown(home, R.id.address_get));
		assertEquals(home.getString(R.string.homepage_orderno), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelWithAReasonSendsItsCode() throws Exception {
		OrderActivity order = dispatched("13800000203", 32.2, "A203");
		click(order, R.id.order_driver_cancel);
		OrderCancalActivity cancel = next(order, OrderCancalActivity.class);
		String id = orderId();
		click(cancel, R.id.cancle_reason_two);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancle_dialog_sure).performClick();
		Intent home = next(cancel, HomepageActivity.class).getIntent();
		// Masking keeps only the CLEAR_TOP bit, so other flags on the intent don't affect the
		// check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Reason two is sent as code 0; the loop below checks the other buttons, so the three
		// buttons map to 0, 2 and 1.
		assertEquals(0, call("order", "orderId", id).getInt("cancelReason"));

		// The other two buttons, each on an order of its own
		int[][] buttons = { { R.id.cancle_reason_one, 2 }, { R.id.cancle_reason_three, 1 } };
		for (int[] button : buttons) {
			String other = created("13800000203");
			// The search and accept steps are skipped. The current order is replaced by one
			// holding the created id, and the status is set to CAR_BIDDED, so the cancel screen
			// acts on that order.
			OrderManager.getInstance().setCurrentOrder(new CurrentOrder());
			OrderManager.getInstance().getCurrentOrder().setOrderId(other);
			OrderManager.getInstance().setAppStatus(AppStatus.CAR_BIDDED);
			OrderCancalActivity again = Robolectric.buildActivity(OrderCancalActivity.class).setup().get();
			click(again, button[0]);
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancle_dialog_sure).performClick();
			waitFor(() -> again.isFinishing());
			assertEquals(button[1], call("order", "orderId", other).getInt("cancelReason"));
		}
	}

	@Test
	public void driverCancelShowsTheDialog() throws Exception {
		OrderActivity order = dispatched("13800000204", 32.3, "A204");
		driver("cancel");
		// Checking for the button as well keeps an earlier dialog from being taken for the
		// driver-cancel one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.driver_cancel_dialog_sure) != null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.driver_cancel_dialog_sure).performClick();
		assertTrue(order.isFinishing() && status(AppStatus.DEFAULT));
	}

	@Test
	public void nearCarsOnTheMap() throws Exception {
		HomepageActivity home = signIn("13800000205");
		locate(32.4, 121.0);
		waitFor(() -> !text(home, R.id.address_start).isEmpty());
		online("A205", 32.4, 121.0);
		// B205 is 0.1 degree north, about 11 km away, and it must not appear, while A205 at the
		// passenger's point does.
		online("B205", 32.5, 121.0);
		HttpService.getInstance().getUsableCars();
		waitFor(() -> map(home, R.id.easymap).getMarkers().containsKey("car:A205"));
		assertFalse(map(home, R.id.easymap).getMarkers().containsKey("car:B205"));
	}

	@Test
	public void recoveryOpensTheOrderState() throws Exception {
		String[] steps = { "accept", "geton", "end" };
		int[] shown = { R.id.order_driver_information, R.id.order_update_detail, R.id.order_pay_all };
		AppStatus[] statuses = { AppStatus.CAR_BIDDED, AppStatus.GET_ON, AppStatus.PAYING };
		// For step k the driver calls steps 0 to k, then local state is cleared and signing in
		// must rebuild it from the server. For example, step 1 runs accept and geton and expects
		// order_update_detail and GET_ON.
		for (int step = 0; step < 3; step++) {
			// The step number makes each mobile distinct: 13800000300 to 13800000302.
			String mobile = "1380000030" + step;
			String orderId = created(mobile);
			online("R" + step, 32.6, 121.0);
			for (int i = 0; i <= step; i++) {
				// amount and feeMile go with every call, so the end step leaves 18.5 as the amount
				// to pay.
				call("driver/" + steps[i], "orderId", orderId, "carNo", "R" + step, "amount", 18.5, "feeMile", 6);
			}
			OrderManager.getInstance().resetOrder();
			OrderActivity order = next(signIn(mobile), OrderActivity.class);
			assertTrue(shown(order, shown[step]) && status(statuses[step]));
			assertEquals("Driver: Wang", text(order, R.id.order_driver_info_name));
		}
		// After the loop, the current instance is step 2's screen, which is in PAYING.
		assertEquals("18.5", text(OrderActivity.getInstance(), R.id.order_pay_num));
	}

	/**
	 * Creates an order straight on the server without the app's screens and returns its id.
	 */
	private static String created(String mobile) throws Exception {
		return call("createOrder", "mobile", mobile, "carType", 1, "orderLat", 32.6, "orderLon", 121.0, "orderAddrName",
				"a", "destLat", 32.7, "destLon", 121.0, "destAddrName", "b", "orderTime", 0).getString("orderId");
	}
}
