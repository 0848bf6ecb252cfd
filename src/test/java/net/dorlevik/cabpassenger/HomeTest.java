/*
 * Robolectric tests of the home screen against the stub server. They cover the start point
 * following location fixes and map pans, a picked destination and car type reaching a confirmed
 * order, leaving with back, and the fee and coordinate helpers. Map moves are made by setting the
 * Baidu MapView centre directly, and addresses are checked as the "latitude, longitude" text the
 * screen shows, with five decimals each.
 */
package net.dorlevik.cabpassenger;

import static net.dorlevik.cabpassenger.Cab.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import net.dorlevik.cabpassenger.activity.HomepageActivity;
import net.dorlevik.cabpassenger.activity.OrderActivity;
import net.dorlevik.cabpassenger.enums.AppStatus;
import net.dorlevik.cabpassenger.service.OrderManager;
import net.dorlevik.cabpassenger.utils.FeeUtil;
import net.dorlevik.cabpassenger.utils.FunUtils;
import net.dorlevik.cabpassenger.vo.Gps;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void setUp() throws Exception {
		useServer();
	}

	private static boolean chosen(HomepageActivity home, int id) {
		// A view counts as chosen when its background is the chosen_bg colour that BgUtils sets.
		return ((ColorDrawable) home.findViewById(id).getBackground()).getColor() == home.getResources().getColor(R.color.chosen_bg);
	}

	@Test
	public void locationFixAndPansSetTheStart() throws Exception {
		HomepageActivity home = signIn("13800000101");
		locate(31.0, 121.0);
		// The first fix centres the map, which sets both the start address and the title.
		waitFor(() -> text(home, R.id.address_start).equals("31.00000, 121.00000"));
		assertEquals("31.00000, 121.00000", text(home, R.id.location_title));

		// A pan of 0.001° latitude, about 111 m, updates the title without asking.
		map(home, R.id.easymap).setCenter(new LatLng(31.001, 121.0));
		waitFor(() -> text(home, R.id.location_title).equals("31.00100, 121.00000"));

		// A pan of 0.01°, about 1.1 km from the fix, must ask with homepage_far_tip; cancelling
		// moves the map back to the fix at 31.0.
		map(home, R.id.easymap).setCenter(new LatLng(31.01, 121.0));
		AlertDialog far = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.homepage_far_tip), ((TextView) far.findViewById(R.id.second_sure_text)).getText());
		far.findViewById(R.id.second_sure_cancel).performClick();
		assertEquals(31.0, map(home, R.id.easymap).getCenter().latitude, 1e-9);

		// Confirming a far point keeps it as the start.
		map(home, R.id.easymap).setCenter(new LatLng(31.02, 121.0));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.second_sure_sure).performClick();
		waitFor(() -> text(home, R.id.address_start).equals("31.02000, 121.00000"));

		// The my-location button recentres on the fix and resets the start to it.
		click(home, R.id.baidumap_mylocation);
		waitFor(() -> text(home, R.id.address_start).equals("31.00000, 121.00000"));
		// A point picked through the balloon moves both the map and the start.
		pick(home, R.id.location_balloon, 31.005, 121.0);
		waitFor(() -> text(home, R.id.location_title).equals("31.00500, 121.00000"));
		assertEquals(31.005, map(home, R.id.easymap).getCenter().latitude, 1e-9);
		assertEquals("31.00500, 121.00000", text(home, R.id.address_start));
	}

	@Test
	public void pickedDestinationAndCarTypeReachTheOrder() throws Exception {
		HomepageActivity home = signIn("13800000102");
		locate(31.1, 121.0);
		waitFor(() -> !text(home, R.id.address_start).isEmpty());
		// 31.127 is 0.027° north, which is 0.027 × 111319.49 ≈ 3006 m, shown as 3.0 km.
		pick(home, R.id.baidumap_edit, 31.127, 121.0);
		assertEquals("31.12700, 121.00000", text(home, R.id.address_end));
		// With both ends set, the screen is ready to order and shows address_get.
		assertTrue(status(AppStatus.NORMAL_READY) && shown(home, R.id.address_get));

		click(home, R.id.baidumap_car);
		// The car tab opens the class chooser; the taxi tab hides it again.
		assertTrue(chosen(home, R.id.baidumap_car) && !chosen(home, R.id.baidumap_taxi) && shown(home, R.id.car_chooser));
		click(home, R.id.car_business_car);
		assertTrue(chosen(home, R.id.car_business_car) && !chosen(home, R.id.car_comfortableluxury_car));
		click(home, R.id.baidumap_taxi);
		assertTrue(chosen(home, R.id.baidumap_taxi) && !shown(home, R.id.car_chooser));
		// Switches back to the car tab so the order goes out from it.
		click(home, R.id.baidumap_car);

		click(home, R.id.confirm);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		TextView text = sure.findViewById(R.id.second_sure_text);
		// No route from the map: 3 km in a straight line at 0.5 km a minute; "car" (5) is estimated as the recorded class 3.
		waitFor(() -> text.getText().toString().startsWith("- About  3.0  km,  6  min, estimated  15.0  yuan, plus a booking fee of  2  yuan"));
		sure.findViewById(R.id.second_sure_sure).performClick();
		waitFor(() -> status(AppStatus.COMMON_SEARCHING_FOR_CAR));
		// Reads the stub server's stored order the way the driver would, to check the type that
		// was sent.
		JSONObject order = call("order", "orderId", OrderManager.getInstance().getCurrentOrder().getOrderId());
		// The order carries type 3, the same class used for the estimate.
		assertEquals(3, order.getInt("carType"));
		assertEquals("About 3.0 km, 6 min, estimated 15.0 yuan, plus a booking fee of 2 yuan", text(home, R.id.baidumap_origin_terminal_distance));
		// While searching, the title shows how many cars were notified, none on the stub.
		assertEquals("Notified 0 cars", text(home, R.id.location_title));
		assertEquals(OrderManager.getInstance().getCurrentOrder().getDestLat(), 31.127, 1e-9);

		// Changing the retainer fee and refreshing the search view rewrites the fee at the end of
		// the summary, from 2 to 2.5.
		OrderManager.getInstance().setRetainerFee(2.5f);
		home.findingCarsUpdate();
		assertTrue(text(home, R.id.baidumap_origin_terminal_distance).endsWith("fee of 2.5 yuan"));
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		HomepageActivity home = signIn("13800000103");
		// The first back only warns with exit_second_tip; the second finishes the activity and
		// kills the process.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(home.getString(R.string.exit_second_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(home.isFinishing() && ShadowProcess.wasKilled(android.os.Process.myPid()));

		// The order screen also needs two backs before it finishes.
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
		order.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(order.isFinishing());
		order.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(order.isFinishing());
	}

	@Test
	public void estimateAndGeometry() throws Exception {
		// Sign-in loads the fee strategies that getEstimatePrice searches; with no matching
		// strategy, it returns 0.
		signIn("13800000104");
		// Class 2: 10 yuan for 3 km, then 2 yuan a km; type 5 uses class 2; within the start km only the start price.
		assertEquals(24.0, FeeUtil.getInstance().getEstimatePrice(2, 10), 1e-9);
		assertEquals(24.0, FeeUtil.getInstance().getEstimatePrice(5, 10), 1e-9);
		// For class 1, over = max(0, 2 − startKm) = 0, so 8.0 is its start price alone.
		assertEquals(8.0, FeeUtil.getInstance().getEstimatePrice(1, 2), 1e-9);
		// One degree of longitude on the equator: 6378137·π/180 ≈ 111319.49 m.
		assertEquals(111319.49, FunUtils.getDistance(new LatLng(0, 0), new LatLng(0, 1)), 0.01);
		// The converted point is checked to 1e-5 degrees, about a metre.
		Gps gps = FunUtils.bd09_To_wgs84(39.915, 116.404);
		assertEquals(39.90725, gps.getLat(), 1e-5);
		assertEquals(116.39138, gps.getLon(), 1e-5);
	}
}
