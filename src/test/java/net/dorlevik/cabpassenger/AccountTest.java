/*
 * Robolectric tests of sign-in, update offers and account changes against the stub server that
 * useServer starts. Each test drives activities through the Cab helpers: it clicks views, runs the
 * main looper until asynchronous answers arrive, and builds the next started activity from its
 * Intent. Constants.SERVER_URL is a shared static, so a test that changes it relies on setUp
 * resetting it before the next test.
 */
package net.dorlevik.cabpassenger;

import static net.dorlevik.cabpassenger.Cab.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import net.dorlevik.cabpassenger.activity.AboutActivity;
import net.dorlevik.cabpassenger.activity.ChangeMobileActivity;
import net.dorlevik.cabpassenger.activity.HomepageActivity;
import net.dorlevik.cabpassenger.activity.LoginActivity;
import net.dorlevik.cabpassenger.activity.PersonalInformationActivity;
import net.dorlevik.cabpassenger.activity.SplashActivity;
import net.dorlevik.cabpassenger.common.Constants;
import net.dorlevik.cabpassenger.service.OrderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() throws Exception {
		// Resets the server address and the current order, since an earlier test may have changed
		// either.
		useServer();
	}

	private static String drawerHeader(HomepageActivity home) {
		ListView drawer = home.findViewById(R.id.left_drawer);
		// Entry 0 of the drawer is the header. It shows a first line above the mobile; before any
		// nickname is set, that first line is also the mobile.
		return ((TextView) drawer.getAdapter().getView(0, null, drawer)).getText().toString();
	}

	@Test
	public void firstStartSignsInAndSecondStartGoesHome() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		LoginActivity login = next(splash, LoginActivity.class);
		// Confirming with an empty mobile and code must be refused with the mobile_code_empty
		// toast.
		click(login, R.id.login_sure);
		assertEquals(login.getString(R.string.mobile_code_empty), ShadowToast.getTextOfLatestToast());
		HomepageActivity home = signIn("13800000001");
		assertEquals("13800000001\n13800000001", drawerHeader(home));
		// Sign-in also loads the fee strategies that the fare estimate searches.
		assertNotNull(OrderManager.getInstance().getFeeStrategies());

		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A second start after sign-in goes straight home, so the sign-in state outlasts the first
		// activities.
		next(again, HomepageActivity.class);
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_mobile)).setText("13800000002");
		((TextView) login.findViewById(R.id.login_code)).setText("x");
		click(login, R.id.login_sure);
		// The refusal arrives asynchronously, so the looper runs until the toast shows; no
		// activity may have started.
		waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());

		click(login, R.id.login_get_code);
		// The first code request disables the button while its countdown runs.
		assertFalse(login.findViewById(R.id.login_get_code).isEnabled());
		// Nothing listens on port 1, so the next request fails. The button must then come back
		// enabled with the get_code text within waitFor's 10 s, well before the 60-second
		// countdown ends.
		Constants.SERVER_URL = "http://localhost:1/";
		click(login, R.id.login_get_code);
		waitFor(() -> login.findViewById(R.id.login_get_code).isEnabled());
		assertEquals(login.getString(R.string.get_code), text(login, R.id.login_get_code));
	}

	@Test
	public void updatesAreOffered() throws Exception {
		// With the last argument 1, the update is the forced case: accepting it must open the
		// download address and finish the splash.
		Constants.SERVER_URL = startServer("2", "http://localhost/cab.apk", "1");
		SplashActivity forced = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(forced::isFinishing);
		assertEquals("http://localhost/cab.apk", shadowOf(forced).getNextStartedActivity().getDataString());

		// Clears the earlier dialog so the next waitFor sees only the new one.
		ShadowAlertDialog.reset();
		Constants.SERVER_URL = startServer("2", "http://localhost/cab.apk", "0");
		SplashActivity optional = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// With 0, the update can be declined, and the splash then continues to login.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		next(optional, LoginActivity.class);

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Against the same stub, the about screen's check must also show a dialog.
		about.onClick(null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void drawerEntriesChangeThePassenger() throws Exception {
		HomepageActivity home = signIn("13800000003");
		ListView drawer = home.findViewById(R.id.left_drawer);
		// Drawer entries 1, 2 and 3 open personal information, change mobile and about, in that
		// order.
		drawer.getAdapter().getView(1, null, drawer).performClick();
		PersonalInformationActivity personal = next(home, PersonalInformationActivity.class);
		((TextView) personal.findViewById(R.id.personal_nickname)).setText("Lin");
		// Saving the nickname finishes the screen once the server answers.
		personal.onClick(null);
		waitFor(personal::isFinishing);

		drawer.getAdapter().getView(2, null, drawer).performClick();
		ChangeMobileActivity change = next(home, ChangeMobileActivity.class);
		((TextView) change.findViewById(R.id.change_mobile)).setText("13800000004");
		click(change, R.id.change_get_code);
		// The code field fills without typing, so the test waits for it before confirming.
		waitFor(() -> !text(change, R.id.change_code).isEmpty());
		click(change, R.id.change_sure);
		waitFor(change::isFinishing);
		// A fresh header view shows both changes, the nickname and the new mobile.
		assertEquals("Lin\n13800000004", drawerHeader(home));

		drawer.getAdapter().getView(3, null, drawer).performClick();
		next(home, AboutActivity.class).onClick(null);
		// Against the default server, the about check finds nothing newer and only shows the
		// about_newest toast.
		waitFor(() -> home.getString(R.string.about_newest).equals(ShadowToast.getTextOfLatestToast()));
	}
}
