/*
 * Passenger home screen. A map fragment supplies the pickup point: each map move is
 * reverse-geocoded into startOrigin. TerminalActivity supplies chosen start and destination points
 * through onActivityResult. Car-type buttons set carType and recordCarType, and confirming builds
 * an estimate and creates the order. Other code reaches the single static instance to switch the
 * screen between its idle, confirm and searching layouts, or to launch OrderActivity for later
 * order stages. The isFindingCar, isFar and isNoChangeRecorder flags are shared by the map
 * listeners and these public updates, and decide whether a map move changes the pickup point.
 */
package net.dorlevik.cabpassenger.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import net.dorlevik.cabpassenger.CustomAppllication;
import net.dorlevik.cabpassenger.R;
import net.dorlevik.cabpassenger.adapter.DrawAdapter;
import net.dorlevik.cabpassenger.common.ActName;
import net.dorlevik.cabpassenger.common.PassengerConst;
import net.dorlevik.cabpassenger.enums.AppStatus;
import net.dorlevik.cabpassenger.map.EasyMap;
import net.dorlevik.cabpassenger.map.EasyMap.OnGetDrivingRouteResultListener;
import net.dorlevik.cabpassenger.map.EasyMap.OnGetReverseGeoCodeResultListener;
import net.dorlevik.cabpassenger.map.EasyMap.OnMapChangeListener;
import net.dorlevik.cabpassenger.map.baidu.BaiduMapView;
import net.dorlevik.cabpassenger.service.OrderManager;
import net.dorlevik.cabpassenger.service.UiManager;
import net.dorlevik.cabpassenger.service.UsableCarsManager;
import net.dorlevik.cabpassenger.utils.BgUtils;
import net.dorlevik.cabpassenger.utils.FeeUtil;
import net.dorlevik.cabpassenger.utils.FunUtils;
import net.dorlevik.cabpassenger.utils.StringUtil;
import net.dorlevik.cabpassenger.vo.CarInfo;
import net.dorlevik.cabpassenger.vo.CurrentOrder;
import net.dorlevik.cabpassenger.vo.DispatchInfo;
import net.dorlevik.cabpassenger.vo.Origin;
import net.dorlevik.cabpassenger.vo.SerchAddress;

public class HomepageActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Request code for choosing the start point. It is also sent as the "code" extra, and
	 * onActivityResult branches on it.
	 */
	private static final int STARTCODE = 1;
	private static final int ENDCODE = 2;

	/**
	 * Extra key under which TerminalActivity returns the selected Origin.
	 */
	private static final String CODE = "dorlevik";
	/**
	 * Values of the "state" extra sent to OrderActivity by the recovery methods below.
	 */
	private static final int DISPATCHED = 1;
	private static final int GETON = 2;
	private static final int PAYING = 3;

	/**
	 * Set to 1 by the taxi button, 5 by the generic car button and 2 to 4 by the class buttons.
	 * Before ordering, 5 is replaced by recordCarType.
	 */
	private int carType = 1;
	/**
	 * Last class chosen among 2 to 4, defaulting to 2. It stands in when carType is 5, both in the
	 * estimate and in the order.
	 */
	private int recordCarType = 2;
	/**
	 * Set in initTab and returned by getInstance, so other code can call the public update methods
	 * of the latest created screen.
	 */
	private static HomepageActivity instance;

	@ViewInject(R.id.car_chooser)
	private LinearLayout car_chooser;

	@ViewInject(R.id.baidumap_car)
	private TextView baidumap_car;
	@ViewInject(R.id.car_comfortableluxury_car)
	private TextView comfortable_car;
	@ViewInject(R.id.car_luxury_car)
	private TextView luxury_car;
	@ViewInject(R.id.car_business_car)
	private TextView business_car;
	@ViewInject(R.id.baidumap_taxi)
	private TextView baidumap_taxi;
	@ViewInject(R.id.location_balloon)
	private RelativeLayout balloon;

	@ViewInject(R.id.address_get)
	private LinearLayout address_get;

	@ViewInject(R.id.location_title)
	private TextView location_title;

	@ViewInject(R.id.location_body)
	private TextView location_body;

	@ViewInject(R.id.address_start)
	private TextView address_start;

	@ViewInject(R.id.address_end)
	private TextView address_end;

	@ViewInject(R.id.baidumap_cancel)
	private TextView baidumap_cancel;

	@ViewInject(R.id.baidumap_origin_terminal_distance)
	private TextView baidumap_origin_terminal_distance;

	@ViewInject(R.id.baidumap_terminal_name_address)
	private TextView baidumap_terminal_name_address;

	@ViewInject(R.id.baidumap_origin_layout)
	private RelativeLayout baidumap_origin_layout;

	@ViewInject(R.id.baidumap_layout)
	private RelativeLayout baidumap_layout;

	@ViewInject(R.id.baidumap_confirm_layout)
	private RelativeLayout baidumap_confirm_layout;

	@ViewInject(R.id.baidumap_origin_name_address)
	private TextView baidumap_origin_name_address;

	@ViewInject(R.id.baidumap_mylocation)
	private ImageButton baidumap_mylocation;

	@ViewInject(R.id.baidumap_administrator)
	private ImageButton admin;

	@ViewInject(R.id.baidumap_switch)
	private RelativeLayout baidumap_switch;

	@ViewInject(R.id.baidumap_edit)
	private Button baidumap_edit;

	private Intent intent;

	private Fragment currentFragment;
	private EasyMap map;
	@ViewInject(R.id.drawer_layout)
	private DrawerLayout drawlayout;
	@ViewInject(R.id.left_drawer)
	private ListView listVie;

	List<Origin> list;

	private Origin startOrigin;
	private Origin endOrigin;
	/**
	 * Assigned only through setCenterOrigim. While it is null, both terminal navigations do
	 * nothing.
	 */
	private Origin centerOrigim;
	private long exitTime = 0;
	private DrawAdapter adapter;

	private Handler handler;
	/**
	 * Once the user accepts a pickup more than 200 m away, later map moves skip the distance
	 * check. The dialog's cancel button resets this.
	 */
	private boolean isFar = false;
	/**
	 * True between findingCarsUpdate and cancelOrderSuccess, forOrderNo or HomepageAToOrderA.
	 * While true, map moves do not touch the pickup point.
	 */
	private boolean isFindingCar = false;
	/**
	 * One-shot flag set when the start point comes from TerminalActivity. The next pickup update
	 * then skips reverse geocoding, so the chosen address is not overwritten.
	 */
	private boolean isNoChangeRecorder = false;
	/**
	 * distance is in kilometres and needTime in minutes. Both are filled by showSureDialog or
	 * recoveryFindingCars and then read by findingCarsUpdate.
	 */
	private double distance;
	private double needTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu map SDK must be initialized before the layout that holds map components is
		// inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_main);
		// Fills the @ViewInject fields. This must run before initMap, which attaches a listener to
		// baidumap_mylocation.
		ViewUtils.inject(this);
		// Empty origins exist from the start, so the map listeners can set coordinates and
		// addresses before anything is chosen.
		startOrigin = new Origin();
		endOrigin = new Origin();
		// initTab must run before initMap, which casts the fragment created here to EasyMap.
		initTab();
		initMap();
		adapter = new DrawAdapter(this);
		listVie.setAdapter(adapter);
		// 同步空车
		new UsableCarsManager().start();
		//恢复Order状态
		OrderManager.getInstance().recovery();
	}

	/**
	 * The Handler is created on the thread running onCreate, so work posted to getHandler runs
	 * there. The fragment is added only if it is not already attached.
	 */
	public void initTab() {
		instance = this;
		handler = new Handler();
		if (currentFragment == null) {
			currentFragment = new BaiduMapView();
		}
		if (!currentFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.easymap, currentFragment).commit();
		}
	}

	/**
	 * Registers this activity with the application, then wires map moves and geocode results into
	 * startOrigin and the address labels.
	 */
	private void initMap() {
		CustomAppllication.getInstance().addActivity(instance);
		map = (EasyMap) currentFragment;
		// 监听地图变化
		map.setOnMapChangeListener(new OnMapChangeListener() {
			@Override
			public void onMapChange(final double lon, final double lat) {
				// While cars are being searched, map moves only clear the one-shot flag and the
				// pickup stays fixed.
				if (isFindingCar) {
					isNoChangeRecorder = false;
				} else {
					// Without a location fix, or once a distant pickup was accepted, the new
					// center is taken without asking.
					if (map.getCurrentLocation() == null || isFar) {
						selectedStartOrigin(lon, lat);
						return;
					}
					// 地图中心离当前位置超过200米时先确认
					LatLng centerPoint = new LatLng(lat, lon);
					LatLng currentPoint = map.getCurrentLocation();
					// For example, a center 350 m from the fix opens the confirmation dialog,
					// while one 150 m away is taken directly.
					if (FunUtils.getDistance(currentPoint, centerPoint) > 200) {
						final AlertDialog dialog = new AlertDialog.Builder(
								HomepageActivity.this).create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.show();
						dialog.getWindow().setContentView(
								R.layout.second_sure_dialog);
						TextView textView = dialog.getWindow()
								.findViewById(R.id.second_sure_text);
						textView.setText(getString(R.string.homepage_far_tip));
						dialog.getWindow()
								.findViewById(R.id.second_sure_sure)
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										isFar = true;
										selectedStartOrigin(lon, lat);
									}
								});
						dialog.getWindow()
								.findViewById(R.id.second_sure_cancel)
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										// Declining clears both flags and recenters the map on the
										// current location.
										isFar = false;
										isNoChangeRecorder = false;
										map.centerToLocation();
									}
								});
					} else {
						selectedStartOrigin(lon, lat);
					}
				}
			}

			// Stores the center as the pickup point in startOrigin and in the PassengerConst
			// globals. Its address arrives later through the reverse-geocode listener, unless the
			// one-shot flag suppresses the lookup.
			private void selectedStartOrigin(final double lon, final double lat) {
				if (isNoChangeRecorder) {
					isNoChangeRecorder = false;
				} else {
					map.wgs84ToAddressName(lon, lat);
				}
				PassengerConst.lat = lat;
				PassengerConst.lon = lon;
				startOrigin.setPointLat(lat);
				startOrigin.setPointLon(lon);
			}

		});

		// Each geocode result overwrites the start address and the three labels that show it.
		map.setOnGetReverseGeoCodeResultListener(new OnGetReverseGeoCodeResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(SerchAddress serchAddress) {
				startOrigin.setAddress(serchAddress.getAddress());
				startOrigin.setAddressName(serchAddress.getAddressName());
				location_title.setText(serchAddress.getAddress());
				location_body.setText(serchAddress.getAddressName());
				address_start.setText(serchAddress.getAddress());
			}
		});
		baidumap_mylocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isNoChangeRecorder = false;
				map.centerToLocation();
			}
		});
	}

	/**
	 * Passes the current carType to the map along with the cars to draw.
	 */
	public void loadNearEmpty(List<CarInfo> carInfos) {
		map.loadNearEmpty(carInfos, carType);
	}

	/**
	 * Switches to the searching layout. The summary is built from the stored distance and
	 * needTime, the price estimate for carType and the retainer fee. Car count and radius show 0
	 * until dispatchInfoUpdate reports.
	 */
	public void findingCarsUpdate() {
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.homepage_search_more));
		sb.append(StringUtil.keepOneDecimalPlaces(distance));
		sb.append(getResources().getString(R.string.homepage_search_km_time));
		sb.append((int) needTime);
		sb.append(getResources().getString(
				R.string.homepage_search_min_estimated_cost));
		sb.append(FeeUtil.getInstance().getEstimatePrice(carType, distance));
		sb.append(getResources().getString(R.string.order_cost_after));
		// A whole fee such as 10.0 prints as "10", while 10.5 prints as "10.5".
		if (OrderManager.getInstance().getRetainerFee().floatValue() % 1 == 0) {
			sb.append(OrderManager.getInstance().getRetainerFee().intValue()
					+ "");
		} else {
			sb.append(OrderManager.getInstance().getRetainerFee() + "");
		}
		sb.append(getResources().getString(R.string.order_add_before));
		baidumap_origin_terminal_distance.setText(sb.toString());
		baidumap_origin_name_address.setText(startOrigin.getAddress());
		baidumap_terminal_name_address.setText(endOrigin.getAddress());
		location_title.setText(getResources().getString(R.string.homepage_notice)
                + 0
                + getResources().getString(R.string.homepage_car));
        location_body.setText(getResources().getString(R.string.homepage_search_radius)
                + 0
                + getResources().getString(R.string.homepage_search_m));
        admin.setVisibility(View.GONE);
        baidumap_mylocation.setVisibility(View.GONE);
        baidumap_cancel.setVisibility(View.VISIBLE);
        baidumap_layout.setVisibility(View.VISIBLE);
		baidumap_origin_layout.setVisibility(View.VISIBLE);
        baidumap_confirm_layout.setVisibility(View.GONE);
        address_get.setVisibility(View.GONE);
        baidumap_switch.setVisibility(View.GONE);
        balloon.setClickable(false);
        // Set last, after the layout switch, so later map moves leave the pickup point alone.
        isFindingCar = true;
	}

    /**
     * Restores the idle layout, recenters the map and returns the status to NORMAL_READY.
     */
    public void cancelOrderSuccess() {
        isFindingCar = false;
        baidumap_cancel.setVisibility(View.GONE);
        baidumap_layout.setVisibility(View.GONE);
        baidumap_origin_layout.setVisibility(View.GONE);
        baidumap_confirm_layout.setVisibility(View.GONE);
        address_get.setVisibility(View.VISIBLE);
        admin.setVisibility(View.VISIBLE);
        baidumap_mylocation.setVisibility(View.VISIBLE);
        baidumap_switch.setVisibility(View.GONE);
        balloon.setClickable(true);
        map.setMapZoom();
        map.centerToLocation();
        OrderManager.getInstance().setAppStatus(AppStatus.NORMAL_READY);
    }

    /**
     * Same reset as cancelOrderSuccess, preceded by a long toast.
     */
    public void forOrderNo() {
        isFindingCar = false;
        UiManager.getInstance().showLongToast(getString(R.string.homepage_orderno));
        baidumap_cancel.setVisibility(View.GONE);
        baidumap_layout.setVisibility(View.GONE);
        baidumap_origin_layout.setVisibility(View.GONE);
        baidumap_confirm_layout.setVisibility(View.GONE);
        admin.setVisibility(View.VISIBLE);
        address_get.setVisibility(View.VISIBLE);
        balloon.setClickable(true);
        baidumap_mylocation.setVisibility(View.VISIBLE);
        baidumap_switch.setVisibility(View.GONE);
        map.setMapZoom();
        map.centerToLocation();
        OrderManager.getInstance().setAppStatus(AppStatus.NORMAL_READY);
    }

    /**
     * Refreshes the car count and search radius shown while searching.
     */
    public void dispatchInfoUpdate(DispatchInfo myDispatchInfo){
    	location_title.setText(getResources().getString(R.string.homepage_notice)
                + myDispatchInfo.getCarsFound()
                + getResources().getString(R.string.homepage_car));
	    location_body.setText(getResources().getString(R.string.homepage_search_radius)
	    	+ myDispatchInfo.getSearchRadius()
	    	+ getResources().getString(R.string.homepage_search_m));
    }
    
    /**
     * Leaves the search, restores the confirm layout and opens OrderActivity with request code 3,
     * which onActivityResult handles.
     */
    public void HomepageAToOrderA(){
    	isFindingCar = false;
        map.setMapZoom();
        map.centerToLocation();
        admin.setBackgroundResource(R.drawable.admin);
        admin.setVisibility(View.VISIBLE);
        baidumap_mylocation.setVisibility(View.VISIBLE);
        baidumap_cancel.setVisibility(View.GONE);
        baidumap_layout.setVisibility(View.VISIBLE);
        baidumap_origin_layout.setVisibility(View.GONE);
        baidumap_confirm_layout.setVisibility(View.VISIBLE);
        address_get.setVisibility(View.GONE);
        baidumap_switch.setVisibility(View.GONE);
        balloon.setClickable(true);
        intent = new Intent(this, OrderActivity.class);
        startActivityForResult(intent, 3);
    }

    /**
     * Rebuilds both origins from the stored order and reselects its class buttons. A car type
     * outside 2 to 4 leaves carType unchanged.
     */
    public void recoveryFindingCars() {
        CurrentOrder currentOrder = OrderManager.getInstance().getCurrentOrder();
        startOrigin.setPointLat(currentOrder.getOrderLat());
        startOrigin.setPointLon(currentOrder.getOrderLon());
        startOrigin.setAddress(currentOrder.getPickupPlace());
        endOrigin.setPointLat(currentOrder.getDestLat());
        endOrigin.setPointLon(currentOrder.getDestLon());
        endOrigin.setAddress(currentOrder.getDestPlace());
        address_end.setText(endOrigin.getAddress());
        admin.setBackgroundResource(R.drawable.baidumap_back_default);
        switch (currentOrder.getCarType()) {
            case 2:
                carType = 2;
                recordCarType = 2;
                BgUtils.UpdateBg(HomepageActivity.this, baidumap_car, baidumap_taxi);
                car_chooser.setVisibility(View.VISIBLE);
                BgUtils.UpdateBg(HomepageActivity.this,
                        comfortable_car, business_car, luxury_car);
                break;
            case 3:
                carType = 3;
                recordCarType = 3;
                BgUtils.UpdateBg(HomepageActivity.this, baidumap_car, baidumap_taxi);
                car_chooser.setVisibility(View.VISIBLE);
                BgUtils.UpdateBg(HomepageActivity.this,
                        business_car, comfortable_car, luxury_car);
                break;
            case 4:
                carType = 4;
                recordCarType = 4;
                BgUtils.UpdateBg(HomepageActivity.this, baidumap_car, baidumap_taxi);
                car_chooser.setVisibility(View.VISIBLE);
                BgUtils.UpdateBg(HomepageActivity.this,
                        luxury_car, business_car, comfortable_car);
                break;

        }
        // The route is not searched again, so the straight-line estimate of showSureDialog is used.
        distance = FunUtils.getDistance(new LatLng(startOrigin.getPointLat(), startOrigin.getPointLon()),
                new LatLng(endOrigin.getPointLat(), endOrigin.getPointLon())) / 1000;
        // Assumes 0.5 km per minute, so 6 km gives 12 minutes.
        needTime = distance / 0.5;
        findingCarsUpdate();
    }
    
    /**
     * Each recovery method opens OrderActivity with request code 3 and a "state" extra naming the
     * stage to resume.
     */
    public void recoverydispatched(){
    	Intent intent = new Intent(this, OrderActivity.class);
        intent.putExtra("state", DISPATCHED);
		startActivityForResult(intent, 3);
    }
    
    public void recoveryCustomerGoton(){
    	Intent intent = new Intent(this, OrderActivity.class);
        intent.putExtra("state", GETON);
		startActivityForResult(intent, 3);
    }
    
    public void recoveryPayingUpdate(){
    	Intent intent = new Intent(this, OrderActivity.class);
        intent.putExtra("state", PAYING);
		startActivityForResult(intent, 3);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baidumap_administrator:
			// In NORMAL_READY this button acts as back: it returns to DEFAULT and shows the
			// confirm layout. In DEFAULT it opens the drawer, and in any other status it does
			// nothing.
			if(OrderManager.getInstance().getAppStatus() == AppStatus.NORMAL_READY){
				OrderManager.getInstance().setAppStatus(AppStatus.DEFAULT);
				admin.setBackgroundResource(R.drawable.admin);
				address_get.setVisibility(View.GONE);
				baidumap_layout.setVisibility(View.VISIBLE);
                baidumap_confirm_layout.setVisibility(View.VISIBLE);
                baidumap_mylocation.setVisibility(View.VISIBLE);
                // A chosen class falls back to the generic car type 5. recordCarType keeps the
                // class for the next order.
                if(carType == 2 || carType == 3 || carType == 4){
                	carType = 5;
                }
			}else if(OrderManager.getInstance().getAppStatus() == AppStatus.DEFAULT){
				drawlayout.openDrawer(Gravity.LEFT);
			}
			break;
		case R.id.baidumap_cancel:
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
			dialog.getWindow().setContentView(R.layout.order_cancel_dialog);
			dialog.getWindow()
					.findViewById(R.id.order_cancel_dialog_positive_button)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							try {
								// Failures are only printed, so the searching layout stays until
								// cancelOrderSuccess is called.
								OrderManager.getInstance().cancelOrder(-1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			dialog.getWindow()
					.findViewById(R.id.order_cancel_dialog_negative_button)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

			break;
		case R.id.baidumap_taxi:
			// recordCarType is left as it was, so switching back to car restores the previous
			// class.
			carType = 1;
			BgUtils.UpdateBg(HomepageActivity.this, baidumap_taxi, baidumap_car);
			car_chooser.setVisibility(View.GONE);
			break;
		case R.id.baidumap_car:
			// Stays 5 until a class is tapped. showSureDialog then substitutes recordCarType.
			carType = 5;
			BgUtils.UpdateBg(HomepageActivity.this, baidumap_car, baidumap_taxi);
			car_chooser.setVisibility(View.VISIBLE);
			break;
		case R.id.location_balloon:
			toSTerminalActivity();
			break;
		case R.id.address_start:
			toSTerminalActivity();
			break;

		case R.id.address_end:
			toETerminalActivity();
			break;

		case R.id.car_comfortableluxury_car:
			carType = 2;
			recordCarType = 2;
			BgUtils.UpdateBg(HomepageActivity.this, comfortable_car,
					business_car, luxury_car);
			break;
		case R.id.car_business_car:
			carType = 3;
			recordCarType = 3;
			BgUtils.UpdateBg(HomepageActivity.this, business_car,
					comfortable_car, luxury_car);
			break;

		case R.id.car_luxury_car:
			carType = 4;
			recordCarType = 4;
			BgUtils.UpdateBg(HomepageActivity.this, luxury_car, business_car,
					comfortable_car);
			break;

		case R.id.confirm:
			showSureDialog();
			break;

		case R.id.baidumap_edit:
			toETerminalActivity();
			break;
		}
	}

	/**
	 * Opens the terminal picker for the destination at the current center coordinates. It does
	 * nothing while centerOrigim is null.
	 */
	private void toETerminalActivity() {
		if (centerOrigim != null) {
			intent = new Intent(this, TerminalActivity.class);
			Bundle bundle = new Bundle();
			bundle.putDouble("pointLat", centerOrigim.getPointLat());
			bundle.putDouble("pointLon", centerOrigim.getPointLon());
			bundle.putInt("code", ENDCODE);
			intent.putExtras(bundle);
			startActivityForResult(intent, ENDCODE);
		}
	}

	/**
	 * Same as toETerminalActivity, but tagged with STARTCODE, so the result replaces the start
	 * point.
	 */
	private void toSTerminalActivity() {
		if (centerOrigim != null) {
			intent = new Intent(this, TerminalActivity.class);
			Bundle bundle = new Bundle();
			bundle.putDouble("pointLat", centerOrigim.getPointLat());
			bundle.putDouble("pointLon", centerOrigim.getPointLon());
			bundle.putInt("code", STARTCODE);
			intent.putExtras(bundle);
			startActivityForResult(intent, STARTCODE);
		}
	}

	/**
	 * Shows a confirmation dialog and requests the driving route. The route listener then replaces
	 * the placeholder text with the distance, time and price estimate. Confirming creates the
	 * order with the effective car type.
	 */
	public void showSureDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.second_sure_dialog);
		final TextView textView = window
				.findViewById(R.id.second_sure_text);
		// Placeholder shown until the route result arrives.
		textView.setText("\r\n\r\n\r\n- " + getResources().getString(R.string.homepage_confirm) + "?");
		Button cancel = window.findViewById(R.id.second_sure_cancel);
		Button sure = window.findViewById(R.id.second_sure_sure);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Replaces the generic type permanently, so carType stays the recorded class after
				// ordering.
				if (carType == 5) {
					carType = recordCarType;
				}
				OrderManager.getInstance().createOrder(startOrigin, endOrigin,
						carType);
			}
		});

		map.getDriverRoute(startOrigin.getAddress(), endOrigin.getAddress());
		map.setOnGetDrivingRouteResultListener(new OnGetDrivingRouteResultListener() {
			@Override
			public void onGetDrivingRouteResultListener(double totalDistance,
					double toalTime, int isSuccess) {
				// 0 marks a found route. The distance arrives in metres and the time in seconds,
				// so 7500 m and 900 s give 7.5 km and 15 min.
				if (isSuccess == 0) {
					distance = totalDistance / 1000;
					needTime = toalTime / 60;
					textView.setText(buildText(distance, needTime).toString());
				} else {
					// When no route is found, the straight-line distance and the 0.5 km per minute
					// estimate are used instead.
					LatLng start = new LatLng(startOrigin.getPointLat(),
							startOrigin.getPointLon());
					LatLng end = new LatLng(endOrigin.getPointLat(),
							endOrigin.getPointLon());
					distance = FunUtils.getDistance(start, end) / 1000;
					needTime = distance / 0.5;
					textView.setText(buildText(distance, needTime).toString());
				}
			}
		});
	}

	/**
	 * Builds the same summary as findingCarsUpdate, with spaced values, list dashes and the
	 * confirm question appended.
	 */
	private StringBuilder buildText(double distance, double needTime) {
		StringBuilder sb = new StringBuilder();
		sb.append("- " + getResources().getString(R.string.homepage_search_more));
		sb.append(" " + StringUtil.keepOneDecimalPlaces(distance) + " ");
		sb.append(getResources().getString(R.string.homepage_search_km_time));
		sb.append(" " + (int) needTime + " ");
		sb.append(getResources().getString(R.string.homepage_search_min_estimated_cost));
		// Type 5 is estimated as the recorded class that confirming will order.
		sb.append(" " + FeeUtil.getInstance().getEstimatePrice(carType == 5 ? recordCarType : carType, distance) + " ");
		sb.append(getResources().getString(R.string.order_cost_after));
		if (OrderManager.getInstance().getRetainerFee().floatValue() % 1 == 0) {
			sb.append(" "
					+ OrderManager.getInstance().getRetainerFee().intValue()
					+ " ");
		} else {
			sb.append(" " + OrderManager.getInstance().getRetainerFee() + " ");
		}
		sb.append(getResources().getString(R.string.order_add_before));
		sb.append("\r\n\r\n");
		sb.append("- " + getResources().getString(R.string.homepage_confirm) + "?");
		return sb;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 在终端设置当前位置
		if (requestCode == STARTCODE && resultCode == 1) {
			// Set before centerTo, so the map move it causes keeps the chosen address instead of
			// geocoding the center.
			isNoChangeRecorder = true;
			startOrigin = (Origin) data.getSerializableExtra(CODE);
			map.centerTo(startOrigin.getPointLon(), startOrigin.getPointLat());
			location_title.setText(startOrigin.getAddress());
			location_body.setText(startOrigin.getAddressName());
			address_start.setText(startOrigin.getAddress());
		} else if (requestCode == ENDCODE && resultCode == 1) {
			// 在终端设置目的地
			OrderManager.getInstance().setAppStatus(AppStatus.NORMAL_READY);
			endOrigin = (Origin) data.getSerializableExtra(CODE);
			address_end.setText(endOrigin.getAddress());
			address_get.setVisibility(View.VISIBLE);
			baidumap_layout.setVisibility(View.GONE);
			admin.setBackgroundResource(R.drawable.baidumap_back_default);
		}
		else if (requestCode == 3 && resultCode ==1){
			map.setMapZoom();
			map.centerToLocation();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public Handler getHandler() {
		return handler;
	}

	public static HomepageActivity getInstance() {
		return instance;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Back presses within 2000 ms of a recorded press exit the app. For example, a press at 0 ms
	 * shows the toast, and a second at 1500 ms exits, while one at 2500 ms shows the toast again.
	 * If the drawer is open, a slow press only closes it and does not record the time.
	 */
	public void exit() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			if(drawlayout.isDrawerOpen(Gravity.LEFT)){
				drawlayout.closeDrawer(Gravity.LEFT);
			}else{
				UiManager.getInstance().showShortToast(getString(R.string.exit_second_tip));
				exitTime = System.currentTimeMillis();
			}
			
		} else {
			CustomAppllication.getInstance().exit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the drawer list and marks this screen as current. The car-sync thread is
		// restarted if its static isAlive flag is false.
		adapter.forceUpdate(this);
		UiManager.getInstance().setCurActivityName(ActName.HOMEPAGE);
        if(!UsableCarsManager.isAlive){
        	new UsableCarsManager().start();
        }
	}

	public EasyMap getMap() {
		return map;
	}

	public void setMap(EasyMap map) {
		this.map = map;
	}

	public Origin getCenterOrigim() {
		return centerOrigim;
	}

	public void setCenterOrigim(Origin centerOrigim) {
		this.centerOrigim = centerOrigim;
	}

	public Origin getStartOrigin() {
		return startOrigin;
	}

	/**
	 * Replaces the start object itself. Later map moves and geocode results then write into the
	 * new object.
	 */
	public void setStartOrigin(Origin startOrigin) {
		this.startOrigin = startOrigin;
	}

}
