package net.dorlevik.cabpassenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import net.dorlevik.cabpassenger.activity.HomepageActivity;
import net.dorlevik.cabpassenger.activity.LoginActivity;
import net.dorlevik.cabpassenger.activity.TerminalActivity;
import net.dorlevik.cabpassenger.common.Constants;
import net.dorlevik.cabpassenger.enums.AppStatus;
import net.dorlevik.cabpassenger.service.OrderManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

/**
 * Test helpers: the replacement server from stubs/, the driver's calls, waiting for answers, and
 * moving between screens as the app asks.
 */
public class Cab {
	private static String defaultServer;

	/** Starts stubs/server.py with the given arguments after the port; its address. */
	public static String startServer(String... args) throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		String[] command = new String[args.length + 3];
		command[0] = "python3";
		command[1] = "stubs/server.py";
		command[2] = String.valueOf(port);
		System.arraycopy(args, 0, command, 3, args.length);
		final Process server = new ProcessBuilder(command).redirectOutput(new File("target/server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 100; i++) {
			try (Socket probe = new Socket("localhost", port)) {
				return "http://localhost:" + port + "/";
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		throw new IllegalStateException("server did not start");
	}

	/** Points the app at the shared server and clears the order of an earlier test. */
	public static void useServer() throws Exception {
		if (defaultServer == null) {
			defaultServer = startServer();
		}
		Constants.SERVER_URL = defaultServer;
		OrderManager.getInstance().resetOrder();
	}

	/** A call to the server as the driver (or anyone) sends it; the answer's data. */
	public static JSONObject call(String path, Object... namesAndValues) throws Exception {
		JSONObject params = new JSONObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(Constants.SERVER_URL + path).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(params.toString().getBytes("UTF-8"));
		}
		JSONObject answer = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		assertEquals(answer.optString("msg"), 0, answer.getInt("code"));
		return answer.getJSONObject("data");
	}

	/** Runs the main looper until the condition holds, 10 s at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The activity that `from` started, created as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Signs in through the login screen with a code from the server; the home screen. */
	public static HomepageActivity signIn(String mobile) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_mobile)).setText(mobile);
		click(login, R.id.login_get_code);
		waitFor(() -> !text(login, R.id.login_code).isEmpty());
		click(login, R.id.login_sure);
		return next(login, HomepageActivity.class);
	}

	/** A location fix from the device. */
	public static void locate(double lat, double lon) throws Exception {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A person's pan of the map in the container. */
	public static MapView map(FragmentActivity activity, int container) {
		return (MapView) activity.getSupportFragmentManager().findFragmentById(container).getView();
	}

	/** Picks a point in the point picker that the view opens on the home screen. */
	public static void pick(HomepageActivity home, int view, double lat, double lon) throws Exception {
		click(home, view);
		Intent request = shadowOf(home).peekNextStartedActivity();
		TerminalActivity picker = next(home, TerminalActivity.class);
		map(picker, R.id.terminal_map).setCenter(new LatLng(lat, lon));
		waitFor(() -> !text(picker, R.id.terminal_address).isEmpty());
		picker.onClick(null);
		shadowOf(home).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Home with a location fix, a destination picked and an order confirmed: searching. */
	public static HomepageActivity searching(String mobile, double lat, double lon) throws Exception {
		HomepageActivity home = signIn(mobile);
		locate(lat, lon);
		waitFor(() -> !text(home, R.id.address_start).isEmpty());
		pick(home, R.id.baidumap_edit, lat + 0.01, lon);
		click(home, R.id.confirm);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.second_sure_sure).performClick();
		waitFor(() -> status(AppStatus.COMMON_SEARCHING_FOR_CAR));
		return home;
	}

	public static boolean status(AppStatus status) {
		return OrderManager.getInstance().getAppStatus() == status;
	}
}
