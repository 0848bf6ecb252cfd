/*
 * Client for the passenger server: each public method posts one JSON request to
 * Constants.SERVER_URL plus a path and passes the reply's data to OrderManager, UiManager or
 * PassengerConst. Every call goes through request(), which queues it on one worker thread, so
 * calls run one at a time in call order, and work queued from an answer runs after everything
 * already queued. request() handles the progress dialog, error toasts and failure callbacks on the
 * main thread, while answers run on the worker. Beans and JSON are mapped by field name through
 * reflection.
 */
package net.dorlevik.cabpassenger.http.interaction;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.dorlevik.cabpassenger.CustomAppllication;
import net.dorlevik.cabpassenger.R;
import net.dorlevik.cabpassenger.activity.OrderActivity;
import net.dorlevik.cabpassenger.common.ActName;
import net.dorlevik.cabpassenger.common.Constants;
import net.dorlevik.cabpassenger.common.PassengerConst;
import net.dorlevik.cabpassenger.enums.AppStatus;
import net.dorlevik.cabpassenger.http.bean.request.CreateOrderRequest;
import net.dorlevik.cabpassenger.service.OrderManager;
import net.dorlevik.cabpassenger.service.RefreshOrderStatusThread;
import net.dorlevik.cabpassenger.service.UiManager;
import net.dorlevik.cabpassenger.utils.FunUtils;
import net.dorlevik.cabpassenger.vo.CarInfo;
import net.dorlevik.cabpassenger.vo.CurrentOrder;
import net.dorlevik.cabpassenger.vo.CustomerInfo;
import net.dorlevik.cabpassenger.vo.DispatchInfo;
import net.dorlevik.cabpassenger.vo.DriverInfo;
import net.dorlevik.cabpassenger.vo.FeeInfo;
import net.dorlevik.cabpassenger.vo.FeeStrategy;
import net.dorlevik.cabpassenger.vo.Gps;

/**
 * One HTTP call to the server (Constants.SERVER_URL) per method. The calls run one after another
 * on a worker thread, never on the main thread; their answers go to OrderManager and UiManager.
 * A request that the user started shows the progress dialog until it is answered, and a failed
 * one shows the server's message.
 */
public class HttpService {
	private static HttpService instance;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	/**
	 * Gets the reply's data object on the worker thread; anything it throws is printed and
	 * dropped.
	 */
	private interface Answer {
		void onAnswer(JSONObject data) throws Exception;
	}

	public static HttpService getInstance() {
		if (instance == null) {
			instance = new HttpService();
		}
		return instance;
	}

	/**
	 * 版本检查：在启动界面或关于界面
	 */
	public void checkVersion(final boolean about) {
		// From the about screen the call is user-started and a failure only toasts; from the
		// splash screen no dialog is shown, and a failure toasts and then runs SplashALoading.
		request("version", null, about, data -> {
			CustomAppllication app = CustomAppllication.getInstance();
			int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
			String url = data.getString("url");
			// A server versionCode equal to or below the installed one means up to date: installed
			// 5 against server 5 needs no upgrade, while server 6 prompts, and the prompt is
			// forced only on the splash path when 'forced' is true.
			if (data.getInt("versionCode") <= versionCode) {
				if (about) {
					toMain(() -> UiManager.getInstance().showShortToast(app.getString(R.string.about_newest)));
				} else {
					UiManager.getInstance().SplashALoading();
				}
			} else if (about) {
				UiManager.getInstance().aboutNeedUpgrade(url);
			} else if (data.getBoolean("forced")) {
				UiManager.getInstance().forcedUpgrade(url);
			} else {
				UiManager.getInstance().needUpgrade(url);
			}
		}, about ? null : () -> UiManager.getInstance().SplashALoading());
	}

	/**
	 * 获取验证码，用于登录或变更手机号
	 */
	public void getVerificationCode(String mobile, final boolean changeMobile) {
		// changeMobile picks both the screen that gets the code and the countdown that a failure
		// stops.
		request("code", params("mobile", mobile), true, data -> {
			if (changeMobile) {
				UiManager.getInstance().showCode(data.getString("code"));
			} else {
				UiManager.getInstance().showVCode(data.getString("code"));
			}
		}, changeMobile ? () -> UiManager.getInstance().stopTimeCountCM() : () -> UiManager.getInstance().stopTimeCount());
	}

	public void login(String mobile, String code) {
		request("login", params("mobile", mobile, "code", code), true, data -> {
			signedIn(data);
			// Queued, not called, so it runs after any request that signedIn queued.
			worker.execute(() -> UiManager.getInstance().loginAToHomepageA());
		}, null);
	}

	/**
	 * 用保存的手机号再次登录
	 */
	public void signInAgain(String mobile) {
		request("passenger", params("mobile", mobile), false, data -> {
			signedIn(data);
			worker.execute(() -> UiManager.getInstance().splashAToHomepageA());
		}, () -> UiManager.getInstance().splashAToLoginA());
	}

	/**
	 * The passenger, the fee strategies (asked for here, answered before the next queued call) and
	 * any unfinished order, for OrderManager.recovery().
	 */
	private void signedIn(JSONObject data) throws Exception {
		// customer is required: without it getJSONObject throws and request() drops the answer.
		// order, car, driver and fee use optJSONObject, so a missing one is passed on as null.
		PassengerConst.customerInfo = bean(data.getJSONObject("customer"), CustomerInfo.class);
		PassengerConst.mobile = PassengerConst.customerInfo.getMobile();
		OrderManager.getInstance().getFeeStrategieses();
		OrderManager.getInstance().setCurrentOrder(bean(data.optJSONObject("order"), CurrentOrder.class));
		OrderManager.getInstance().setMyCarInfo(bean(data.optJSONObject("car"), CarInfo.class));
		OrderManager.getInstance().setMyDriverInfo(bean(data.optJSONObject("driver"), DriverInfo.class));
		OrderManager.getInstance().setMyFeeInfo(bean(data.optJSONObject("fee"), FeeInfo.class));
	}

	public void updateNickName(final String nickName) {
		request("nickname", params("mobile", PassengerConst.mobile, "nickName", nickName), true, data -> {
			PassengerConst.customerInfo.setNickName(nickName);
			UiManager.getInstance().finishPIAct();
		}, null);
	}

	public void changeMobile(final String newMobile, String code) {
		request("changeMobile", params("mobile", PassengerConst.mobile, "newMobile", newMobile, "code", code), true, data -> {
			// Switched before finishChangeMobileA so that the later save of PassengerConst.mobile
			// stores the new number.
			PassengerConst.mobile = newMobile;
			PassengerConst.customerInfo.setMobile(newMobile);
			UiManager.getInstance().finishChangeMobileA();
		}, null);
	}

	public void getFeeStrategies() {
		request("feeStrategies", null, false, data -> {
			OrderManager.getInstance().setFeeStrategies(beans(data.getJSONArray("strategies"), FeeStrategy.class));
			OrderManager.getInstance().setRetainerFee((float) data.getDouble("retainerFee"));
		}, null);
	}

	/**
	 * 乘客附近的空车
	 */
	public void getUsableCars() {
		Gps gps = FunUtils.bd09_To_wgs84(PassengerConst.lat, PassengerConst.lon);
		// A background poll with no failure path, so errors show neither dialog nor toast; the
		// position is first converted by FunUtils.bd09_To_wgs84.
		request("usableCars", params("lat", gps.getLat(), "lon", gps.getLon()), false, data -> {
			final List<CarInfo> cars = beans(data.getJSONArray("cars"), CarInfo.class);
			toMain(() -> UiManager.getInstance().loadNearEmpty(cars));
		}, null);
	}

	public void createOrder(CreateOrderRequest request) {
		// The bean's fields become the JSON body. OrderManager's current order must already exist
		// to take the orderId before the search state and the polling thread start.
		request("createOrder", json(request), true, data -> {
			OrderManager.getInstance().getCurrentOrder().setOrderId(data.getString("orderId"));
			OrderManager.getInstance().lookingCarDeal();
			new RefreshOrderStatusThread().start();
		}, null);
	}

	public void getOrderTracking(String orderId) {
		// Polled in the background, so failures are silent; car, driver and fee are null when
		// absent from the reply.
		request("tracking", params("orderId", orderId), false, data -> {
			OrderManager manager = OrderManager.getInstance();
			final CarInfo car = bean(data.optJSONObject("car"), CarInfo.class);
			DriverInfo driver = bean(data.optJSONObject("driver"), DriverInfo.class);
			FeeInfo fee = bean(data.optJSONObject("fee"), FeeInfo.class);
			// orderStatus selects the handler; ORDER_STATUS_PASSENGER_CANCELED and unknown codes,
			// for example 32 or 0, do nothing here. For SEARCHING the whole data object is mapped
			// onto DispatchInfo.
			switch (data.getInt("orderStatus")) {
			case Constants.ORDER_STATUS_SEARCHING:
				UiManager.getInstance().dispatchInfoUpdate(bean(data, DispatchInfo.class));
				break;
			case Constants.ORDER_STATUS_NO_CAR:
				manager.forOrderNoDeal();
				break;
			case Constants.ORDER_STATUS_DISPATCHED:
				manager.dispatchedDeal(car, driver);
				break;
			case Constants.ORDER_STATUS_GOT_ON:
				manager.customerGotonDeal(car, driver, fee);
				UiManager.getInstance().feeInfoUpdate(fee);
				break;
			case Constants.ORDER_STATUS_PAYING:
				manager.payingDeal(fee);
				break;
			case Constants.ORDER_STATUS_FINISHED:
				manager.finishDeal();
				break;
			case Constants.ORDER_STATUS_DRIVER_CANCELED:
				manager.orderCanceledDeal();
				break;
			}
			// For any status, a car in the reply is drawn on the order screen, but only while
			// ORDER is the current screen name.
			if (car != null && UiManager.getInstance().getCurActivityName() == ActName.ORDER) {
				toMain(() -> OrderActivity.getInstance().addCarUserOverlay(car));
			}
		}, null);
	}

	public void cancelOrder(String orderId, int reason) {
		request("cancel", params("orderId", orderId, "reason", reason), true, data -> {
			// The stage when the answer arrives picks the handler: searching uses the H variant,
			// any other stage the O variant.
			if (OrderManager.getInstance().getAppStatus() == AppStatus.COMMON_SEARCHING_FOR_CAR) {
				OrderManager.getInstance().passengerCancelSuccessH();
			} else {
				OrderManager.getInstance().passengerCancelSuccessO();
			}
		}, null);
	}

	public void paySuccess(String orderId, double payment, int payType) {
		request("pay", params("orderId", orderId, "payment", payment, "payType", payType), true,
				data -> OrderManager.getInstance().getOrderTracking(), null);
	}

	public void evaluateOrder(String orderId, String carNo, String driverNo, int evaluation) {
		request("evaluate", params("orderId", orderId, "carNo", carNo, "driverNo", driverNo, "evaluation", evaluation), true,
				data -> OrderManager.getInstance().evaluateSuccess(), null);
	}

	/**
	 * Sends the request on the worker thread. A refused or failed request shows its message when
	 * the user started it or when it has a failed path, which then runs on the main thread.
	 */
	private void request(final String path, final JSONObject params, final boolean userStarted, final Answer answer,
			final Runnable failed) {
		if (userStarted) {
			UiManager.getInstance().showProgress(CustomAppllication.getInstance().getString(R.string.loading));
		}
		worker.execute(() -> {
			String message;
			JSONObject reply = null;
			try {
				reply = post(path, params);
				// Only code 0 counts as success; otherwise msg becomes the error. Any exception,
				// from the network, a timeout or unparsable JSON, gives the network_error text.
				message = reply.getInt("code") == 0 ? null : reply.getString("msg");
			} catch (Exception e) {
				e.printStackTrace();
				message = CustomAppllication.getInstance().getString(R.string.network_error);
			}
			final String error = message;
			// Posted to the main thread while the answer below runs on the worker, so the two are
			// not ordered with each other.
			toMain(() -> {
				if (userStarted) {
					UiManager.getInstance().cancelProgress();
				}
				// Errors toast for user-started calls or for ones with a failure path: a refused
				// login toasts its msg, and a failed usableCars poll shows nothing.
				if (error != null && (userStarted || failed != null)) {
					UiManager.getInstance().showShortToast(error);
				}
				if (error != null && failed != null) {
					failed.run();
				}
			});
			// The answer runs only on success; its exceptions, such as a missing JSON key, are
			// printed, and that reply makes no further change.
			if (error == null) {
				try {
					answer.onAnswer(reply.getJSONObject("data"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * setDoOutput makes this a POST with a JSON body ('{}' for null params) and 10-second connect
	 * and read timeouts; an HTTP error status makes getInputStream throw, which request() reports
	 * as a network error.
	 */
	private JSONObject post(String path, JSONObject params) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Constants.SERVER_URL + path).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		OutputStream out = connection.getOutputStream();
		out.write((params == null ? "{}" : params.toString()).getBytes("UTF-8"));
		out.close();
		Scanner in = new Scanner(connection.getInputStream(), "UTF-8");
		try {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body; an empty body throws.
			return new JSONObject(in.useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}

	private static void toMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * Takes alternating names and values: params("orderId", "7", "reason", 2) gives
	 * {"orderId":"7","reason":2}. A null value leaves the name out; a name that is not a String or
	 * a missing last value ends in IllegalArgumentException.
	 */
	private static JSONObject params(Object... namesAndValues) {
		try {
			JSONObject params = new JSONObject();
			for (int i = 0; i < namesAndValues.length; i += 2) {
				params.put((String) namesAndValues[i], namesAndValues[i + 1]);
			}
			return params;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * A bean's fields as JSON, by their names.
	 */
	private static JSONObject json(Object bean) {
		List<Object> namesAndValues = new ArrayList<Object>();
		for (Field field : bean.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			namesAndValues.add(field.getName());
			try {
				namesAndValues.add(field.get(bean));
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return params(namesAndValues.toArray());
	}

	/**
	 * A bean filled from the JSON fields of the same names; null for no JSON.
	 */
	private static <T> T bean(JSONObject json, Class<T> type) throws Exception {
		if (json == null) {
			return null;
		}
		// type needs an accessible no-argument constructor; static fields, and fields whose names
		// are absent or null in the JSON, keep their default.
		T bean = type.newInstance();
		for (Field field : type.getDeclaredFields()) {
			String name = field.getName();
			if (Modifier.isStatic(field.getModifiers()) || json.isNull(name)) {
				continue;
			}
			Class<?> fieldType = field.getType();
			field.setAccessible(true);
			// int, long, double and boxed Float get numeric reads; any other field type is set
			// from getString, and field.set throws for a type that cannot take a String, which
			// fails the whole bean.
			if (fieldType == int.class) {
				field.set(bean, json.getInt(name));
			} else if (fieldType == long.class) {
				field.set(bean, json.getLong(name));
			} else if (fieldType == double.class) {
				field.set(bean, json.getDouble(name));
			} else if (fieldType == Float.class) {
				field.set(bean, (float) json.getDouble(name));
			} else {
				field.set(bean, json.getString(name));
			}
		}
		return bean;
	}

	private static <T> List<T> beans(JSONArray array, Class<T> type) throws Exception {
		List<T> beans = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			beans.add(bean(array.getJSONObject(i), type));
		}
		return beans;
	}
}
