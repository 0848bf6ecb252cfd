/*
 * Shows one taxi order on a single screen, moving from driver dispatched to riding, payment and
 * rating by switching the visibility of its panels. onCreate injects the views, stores itself in a
 * static instance, attaches a BaiduMapView fragment as the map, and then picks the starting panel
 * from the "state" extra. The public state methods haveDriver, passengersGetOn, feeInfoUpdate,
 * needPay, orderFinish, orderCanceledUpdate and evaluateSuccess fill those panels. They read
 * driver, car, fee and order data from the shared OrderManager singleton. Rating and payment go
 * back out through OrderManager and OnlinePayManager.
 */
package net.dorlevik.cabpassenger.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.dorlevik.cabpassenger.CustomAppllication;
import net.dorlevik.cabpassenger.R;
import net.dorlevik.cabpassenger.common.ActName;
import net.dorlevik.cabpassenger.map.EasyMap;
import net.dorlevik.cabpassenger.map.baidu.BaiduMapView;
import net.dorlevik.cabpassenger.pay.OnlinePayManager;
import net.dorlevik.cabpassenger.service.OrderManager;
import net.dorlevik.cabpassenger.service.UiManager;
import net.dorlevik.cabpassenger.vo.CarInfo;
import net.dorlevik.cabpassenger.vo.DriverInfo;
import net.dorlevik.cabpassenger.vo.FeeInfo;

public class OrderActivity extends FragmentActivity {
	@ViewInject(R.id.title_oder_top)
	private TextView topTitle;
	@ViewInject(R.id.baidumaptrick)
	private RelativeLayout baidumaptrick;
	@ViewInject(R.id.complain_button)
	private TextView complain;
	@ViewInject(R.id.order_driver_information)
	private RelativeLayout order_driver_information;
	@ViewInject(R.id.under_driver_information)
	private RelativeLayout under_driver_information;
	@ViewInject(R.id.address_end)
	private RelativeLayout address_end;
	@ViewInject(R.id.order_update_detail)
	private LinearLayout updateDetail;
	@ViewInject(R.id.order_easymap)
	private LinearLayout order_easymap;
	@ViewInject(R.id.order_update_mileage)
	private TextView mileage;
	@ViewInject(R.id.order_update_cost)
	private TextView cost;
	@ViewInject(R.id.order_update_add)
	private TextView addCost;
	@ViewInject(R.id.order_driver_photoinfo)
	private RelativeLayout order_driver_photoinfo;
	@ViewInject(R.id.order_driver_info_name)
	private TextView driverName;
	@ViewInject(R.id.order_driver_info_number)
	private TextView carNumber;
	@ViewInject(R.id.order_driver_info_jobnumber)
	private TextView driverNumber;
	@ViewInject(R.id.order_driver_info_company)
	private TextView driverCompany;
	@ViewInject(R.id.order_driver_distance_time)
	private TextView order_driver_distance_time;
	@ViewInject(R.id.order_state_tip)
	private TextView order_state_tip;
	@ViewInject(R.id.order_driver_call)
	private Button call;
	@ViewInject(R.id.order_driver_back)
	private Button back;
	// 带有支付功能的提示框
	@ViewInject(R.id.order_pay_all)
	private RelativeLayout order_pay_all;
	@ViewInject(R.id.order_driver_title)
	private RelativeLayout order_driver_title;
	@ViewInject(R.id.order_driver_cancel)
	private TextView cancelOrder;
	// 提示框中的支付按钮
	@ViewInject(R.id.order_pay_alipay)
	private RelativeLayout order_pay_alipay;
	@ViewInject(R.id.order_pay_num_layout)
	private RelativeLayout order_pay_num_layout;
	@ViewInject(R.id.order_pay_num)
	private TextView order_pay_num;
	@ViewInject(R.id.startId)
	private TextView start_text;
	@ViewInject(R.id.start_layout)
	private RelativeLayout start_layout;
	@ViewInject(R.id.endId)
	private TextView end_text;
	@ViewInject(R.id.costId)
	private TextView cost_text;
	@ViewInject(R.id.order_drive_star)
	private RatingBar drive_star;
	@ViewInject(R.id.order_driver_evalute)
	private Button evalute;
	@ViewInject(R.id.evalution_radiogroup)
	private RadioGroup evalution_radiogroup;
	@ViewInject(R.id.evalution_radiobutton1)
	private RadioButton evalution_radiobutton1;
	@ViewInject(R.id.evalution_radiobutton2)
	private RadioButton evalution_radiobutton2;
	@ViewInject(R.id.evalution_radiobutton3)
	private RadioButton evalution_radiobutton3;
	/**
	 * Set just before the rating group is cleared, so that the change callback clearCheck fires is
	 * consumed here and opens no second dialog.
	 */
	private boolean isRadioReset;
	/**
	 * Time of the last back press that showed the exit tip; starting at 0 makes the first press
	 * always show the tip.
	 */
	private long exitTime = 0;

	private EasyMap map;

	/**
	 * Static reference set in init, so it points at the most recently created OrderActivity;
	 * getInstance returns it.
	 */
	private static OrderActivity instance;
	private Handler handler;

	private Fragment currentFragment;
	private DriverInfo driverInfo;
	private CarInfo carInfo;

	/**
	 * GETON and PAYING are compared with the "state" extra, while SATISFIED, COMMONLY and
	 * DISSATISFIED are levels for evaluateOrder; GETON and SATISFIED share the value 2 but belong
	 * to different domains.
	 */
	private final static int GETON = 2;
	private static final int PAYING = 3;
	private static final int SATISFIED = 2;
	private static final int COMMONLY = 3;
	private static final int DISSATISFIED = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_order);
		// Fills the @ViewInject fields, so it must follow setContentView and precede init, which
		// uses evalution_radiogroup.
		ViewUtils.inject(this);
		init();
		initTab();
		// initMap casts currentFragment, so initTab must have set it first; recovery runs last
		// because it writes into the injected views.
		initMap();
		recovery();

	}

	private void init() {
		instance = this;
		handler = new Handler();
		// Registers this screen with the application object, whose exit() the double back press in
		// exit() calls.
		CustomAppllication.getInstance().addActivity(instance);
		evalution_radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (isRadioReset) {
							isRadioReset = false;
						} else {
							int id = group.getCheckedRadioButtonId();
							switch (id) {
							case R.id.evalution_radiobutton1:
								// 满意
								showSureDialog(SATISFIED);
								break;
							case R.id.evalution_radiobutton2:
								// 一般
								showSureDialog(COMMONLY);
								break;
							case R.id.evalution_radiobutton3:
								// 不满意
								showSureDialog(DISSATISFIED);
								break;
							default:
								break;
							}
						}
					}
				});
	}

	public void initTab() {

		// The fragment is created and added only when missing, so a repeated call does not stack a
		// second map into order_easymap.
		if (currentFragment == null) {
			currentFragment = new BaiduMapView();
		}
		if (!currentFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.order_easymap, currentFragment).commit();
		}

	}

	public void initMap() {
		// The cast holds because initTab assigns a BaiduMapView; the change listener is registered
		// but ignores every position.
		map = (EasyMap) currentFragment;
		map.setOnMapChangeListener(new EasyMap.OnMapChangeListener() {

			@Override
			public void onMapChange(double lon, double lat) {
			}
		});

	}

	public void recovery() {
		// A missing extra reads as 0, which matches neither GETON nor PAYING, so the dispatched
		// view is shown; for example, state 3 restores the payment panel.
		int state = getIntent().getIntExtra("state", 0);
		if (state == GETON) {
			passengersGetOnRecovery();
		} else if (state == PAYING) {
			needPayRecovery();
		} else {
			haveDriver();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 支付宝支付
		case R.id.order_pay_alipay:
			// Both pay branches send the amount from the current fee info and the order id, and
			// differ only in the channel number, 1 or 2.
			OnlinePayManager.getInstance().pay(this, 1, OrderManager.getInstance().getMyFeeInfo().getAmount(),
					OrderManager.getInstance().getCurrentOrder().getOrderId());
			break;
		case R.id.order_pay_weixinpay:
			OnlinePayManager.getInstance().pay(this, 2, OrderManager.getInstance().getMyFeeInfo().getAmount(),
					OrderManager.getInstance().getCurrentOrder().getOrderId());
			break;
		// 拨打电话-联系司机
		case R.id.order_driver_call:
			// driverInfo stays null when the screen opened without driver or car info, so the
			// driver that each tracking result refreshes is called; without one there is no call.
			DriverInfo driver = OrderManager.getInstance().getMyDriverInfo();
			if (driver == null) {
				break;
			}
			String phone = driver.getDriverMobile();
			Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone));
			startActivity(it);
			break;
		// 取消按钮
		case R.id.order_driver_cancel:
			Intent it1 = new Intent(OrderActivity.this,
					OrderCancalActivity.class);
			startActivity(it1);
			break;
		default:
			break;
		}
	}

	private void showSureDialog(final int level) {
		final AlertDialog assessDialog = new AlertDialog.Builder(this).create();
		// The dialog cannot be dismissed by back or an outside touch, so the passenger must
		// confirm or retry, and only retry clears the radio choice.
		assessDialog.setCancelable(false);
		assessDialog.setCanceledOnTouchOutside(false);
		assessDialog.show();
		// The dialog's content is replaced after show(), and its buttons are then looked up in
		// that window.
		assessDialog.getWindow().setContentView(
				R.layout.evaluation_driver_dialog);
		assessDialog.getWindow().findViewById(R.id.make_sure)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						assessDialog.dismiss();
						try {
							// Failures are only printed; the dialog is already gone and the chosen
							// radio button stays checked.
							OrderManager.getInstance().evaluateOrder(level);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		assessDialog.getWindow().findViewById(R.id.retry)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						assessDialog.dismiss();
						isRadioReset = true;
						evalution_radiogroup.clearCheck();

					}
				});

	}

	public void haveDriver() {
		order_state_tip.setText(getString(R.string.order_dispatched_tip));
		setDriverInfo();
		topTitle.setText(getString(R.string.order_title_top));
	}

	private void setDriverInfo() {
		// Both driver and car info are needed; if either is null, every label keeps its layout
		// text and the driverInfo and carInfo fields stay unchanged.
		if (OrderManager.getInstance().getMyDriverInfo() != null
				&& OrderManager.getInstance().getMyCarInfo() != null) {
			driverInfo = OrderManager.getInstance().getMyDriverInfo();
			carInfo = OrderManager.getInstance().getMyCarInfo();
			driverName.setText(getString(R.string.order_driver_name)
					+ driverInfo.getDriverName());
			driverNumber.setText(getString(R.string.order_driver_jobnumber)
					+ driverInfo.getDriverNo());
			carNumber.setText(getString(R.string.order_driver_number)
					+ carInfo.getCarNo());
			driverCompany.setText(getString(R.string.order_driver_company)
					+ driverInfo.getCompName());
			drive_star.setRating(driverInfo.getDriverLevel().intValue());
		}
	}

	private void setPayInfo() {
		if (OrderManager.getInstance().getMyFeeInfo() != null) {
			order_pay_num.setText(OrderManager.getInstance().getMyFeeInfo()
					.getAmount()
					+ "");
		}
	}

	public void passengersGetOn() {
		topTitle.setText(getString(R.string.order_title_top_start));
		order_state_tip.setText(getString(R.string.order_geton_tip));
		updateDetail.setVisibility(View.VISIBLE);
		cancelOrder.setVisibility(View.GONE);
	}

	/**
	 * Restores a ride in progress: dispatched texts and driver details first, then the on-board
	 * title, tip and fee panel, with cancel hidden.
	 */
	public void passengersGetOnRecovery() {
		haveDriver();
		passengersGetOn();
	}

	/**
	 * Uses the fee passed in rather than OrderManager's, and unlike needPayRecovery it leaves the
	 * cancel button and driver details untouched.
	 */
	public void needPay(FeeInfo feeinfo) {
		order_pay_num.setText(feeinfo.getAmount() + "");
		order_easymap.setVisibility(View.GONE);
		// 支付页面
		order_pay_all.setVisibility(View.VISIBLE);
		updateDetail.setVisibility(View.GONE);
		topTitle.setText(getString(R.string.order_title_top_end));
		order_state_tip.setText("");
	}

	public void needPayRecovery() {
		order_state_tip.setText("");
		topTitle.setText(getString(R.string.order_title_top_end));
		order_easymap.setVisibility(View.GONE);
		// 支付页面
		order_pay_all.setVisibility(View.VISIBLE);
		updateDetail.setVisibility(View.GONE);
		cancelOrder.setVisibility(View.GONE);

		setDriverInfo();
		setPayInfo();
	}

	public void orderFinish() {
		topTitle.setText(getString(R.string.order_title_top_end));
		order_state_tip.setText("");
		order_easymap.setVisibility(View.GONE);
		// 司机信息页面
		under_driver_information.setVisibility(View.VISIBLE);
		// 支付 evalution页面
		order_pay_all.setVisibility(View.GONE);
		updateDetail.setVisibility(View.GONE);
		// Assumes OrderManager still holds a current order; the start and end labels come from its
		// pickup and destination.
		start_text.setText(OrderManager.getInstance().getCurrentOrder()
				.getPickupPlace());
		end_text.setText(OrderManager.getInstance().getCurrentOrder()
				.getDestPlace());
		if (OrderManager.getInstance().getMyFeeInfo() != null) {
			// A negative amount is shown as "0.0", so -5 displays as "0.0"; with no fee info,
			// cost_text keeps its layout text.
			if (OrderManager.getInstance().getMyFeeInfo().getAmount() < 0) {
				cost_text.setText("0.0");
			} else {
				cost_text.setText(OrderManager.getInstance().getMyFeeInfo()
						.getAmount()
						+ "");
			}
		}

	}

	public void feeInfoUpdate(FeeInfo feeInfo) {
		// Mileage and cost are overwritten only when positive, so an update with 0 keeps the last
		// shown value.
		if (feeInfo.getFeeMile() > 0) {
			mileage.setText(feeInfo.getFeeMile() + "");
		}
		if (feeInfo.getAmount() > 0) {
			cost.setText(feeInfo.getAmount() + "");
		}
		// The retainer fee shows blank when null, without decimals when whole (5.0 shows "5") and
		// as is otherwise (5.5 shows "5.5").
		if (OrderManager.getInstance().getRetainerFee() == null) {
			addCost.setText(" ");
		} else if (OrderManager.getInstance().getRetainerFee().floatValue() % 1 == 0) {
			// 整数金额不显示小数部分
			addCost.setText(OrderManager.getInstance().getRetainerFee().intValue() + "");
		} else {
			addCost.setText(OrderManager.getInstance().getRetainerFee() + "");
		}
	}

	public void orderCanceledUpdate() {
		// This dialog can't be cancelled; confirming returns result 1 to the caller and closes
		// this screen, just as evaluateSuccess does.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.order_cancel_driver_dialog);
		dialog.getWindow().findViewById(R.id.driver_cancel_dialog_sure)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						OrderActivity.this.setResult(1);
						OrderActivity.this.finish();
					}
				});
	}

	public void evaluateSuccess() {
		this.setResult(1);
		this.finish();
	}

	public void addCarUserOverlay(CarInfo carInfo) {
		map.addCarUserOverlay(carInfo);
	}

	public void addUserOverlay() {
		map.addUserOverlay();
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * 实例
	 */
	public static OrderActivity getInstance() {
		return instance;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records ActName.ORDER in UiManager each time this screen returns to the foreground.
		UiManager.getInstance().setCurActivityName(ActName.ORDER);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called for back, so the default handling does not close this screen; exit()
		// decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void exit() {
		// Two presses within 2000 ms exit the app: a second press at t+1500 exits, while one at
		// t+2500 shows the tip again and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			UiManager.getInstance().showShortToast(getString(R.string.exit_second_tip));
			exitTime = System.currentTimeMillis();
		} else {
			CustomAppllication.getInstance().exit();
		}
	}

}
