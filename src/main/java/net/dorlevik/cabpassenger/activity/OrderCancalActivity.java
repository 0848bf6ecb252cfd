/*
 * Lets the passenger pick one of three cancel reasons, confirm in a dialog, and send the
 * cancellation through OrderManager. Like OrderActivity, it exposes a static instance and a
 * main-thread handler, and cancelOrderSuccess returns to HomepageActivity.
 */
package net.dorlevik.cabpassenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.dorlevik.cabpassenger.R;
import net.dorlevik.cabpassenger.common.ActName;
import net.dorlevik.cabpassenger.service.OrderManager;
import net.dorlevik.cabpassenger.service.UiManager;

public class OrderCancalActivity extends Activity {

	@ViewInject(R.id.cancle_reason_content1)
	private TextView reason_content1;
	@ViewInject(R.id.cancle_reason_content2)
	private TextView reason_content2;
	@ViewInject(R.id.cancle_reason_content3)
	private TextView reason_content3;
	private static OrderCancalActivity instance;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_reason);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		handler = new Handler();
		instance = this;
	}

	// 成功取消 页面跳转
	public void cancelOrderSuccess() {
		Intent it = new Intent(OrderCancalActivity.this,
				HomepageActivity.class);
		// With CLEAR_TOP, if HomepageActivity is already in the task, the activities above it,
		// such as the order screen, are finished.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.cancel_title_back:
			finish();
			break;
		case R.id.cancle_reason_one:
			showSureDialog(1);
			break;
		case R.id.cancle_reason_two:
			showSureDialog(2);
			break;
		case R.id.cancle_reason_three:
			showSureDialog(3);
			break;
		case R.id.cancel_close_sure:
			finish();
			break;
		default:
			break;
		}
	}

	public void showSureDialog(final int which) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog keeps its default cancelable setting, so back dismisses it without cancelling
		// the order.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.cancel_tip_dialog);
		dialog.getWindow().findViewById(R.id.cancle_dialog_sure)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Maps the buttons to reason codes: button 1 gives 2, button 2 gives 0 and
						// button 3 gives 1; any other value keeps the default of 2.
						int reason = 2;
						if (which == 1) {
							reason = 2;
						} else if (which == 2) {
							reason = 0;
						} else if (which == 3) {
							reason = 1;
						}
						try {
							// Failures are only printed; the dialog is already closed and this
							// screen stays open.
							OrderManager.getInstance().cancelOrder(reason);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		dialog.getWindow().findViewById(R.id.cancle_dialog_close)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * 实例
	 */
	public static OrderCancalActivity getInstance() {
		return instance;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records ActName.CANCELREASON in UiManager whenever this screen resumes.
		UiManager.getInstance().setCurActivityName(ActName.CANCELREASON);
	}
}
