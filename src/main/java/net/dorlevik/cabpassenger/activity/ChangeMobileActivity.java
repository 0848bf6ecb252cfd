/*
 * Screen for moving the account to a new mobile number: the user asks for a verification code for
 * the new number, then confirms with number and code. Both buttons go through onClick to
 * HttpService with changeMobile true, and the get-code countdown starts before the request is
 * queued. setCode, stopTimeCount and finishChangeMobileA are the entry points for replies; the
 * last saves PassengerConst.mobile in the preferences and closes the screen.
 */
package net.dorlevik.cabpassenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.dorlevik.cabpassenger.R;
import net.dorlevik.cabpassenger.common.ActName;
import net.dorlevik.cabpassenger.common.Constants;
import net.dorlevik.cabpassenger.common.PassengerConst;
import net.dorlevik.cabpassenger.http.interaction.HttpService;
import net.dorlevik.cabpassenger.service.UiManager;
import net.dorlevik.cabpassenger.utils.CodeCountDown;

/**
 * 变更手机号：新手机号和发到新手机号的验证码
 */
public class ChangeMobileActivity extends Activity {
	@ViewInject(R.id.change_mobile)
	private EditText mobile;
	@ViewInject(R.id.change_code)
	private EditText code;
	@ViewInject(R.id.change_get_code)
	private Button getCode;
	private CodeCountDown countDown;
	private static ChangeMobileActivity instance;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_mobile);
		ViewUtils.inject(this);
		instance = this;
		handler = new Handler();
		countDown = new CodeCountDown(getCode);
	}

	/**
	 * The trimmed number serves both buttons; an empty number, or an empty code on confirm, shows
	 * a toast and sends nothing.
	 */
	public void onClick(View v) {
		String mobileText = mobile.getText().toString().trim();
		switch (v.getId()) {
		case R.id.change_get_code:
			if (mobileText.isEmpty()) {
				UiManager.getInstance().showShortToast(getString(R.string.mobile_empty));
			} else {
				countDown.begin();
				HttpService.getInstance().getVerificationCode(mobileText, true);
			}
			break;
		case R.id.change_sure:
			if (mobileText.isEmpty() || code.getText().toString().trim().isEmpty()) {
				UiManager.getInstance().showShortToast(getString(R.string.mobile_code_empty));
			} else {
				HttpService.getInstance().changeMobile(mobileText, code.getText().toString().trim());
			}
			break;
		}
	}

	public void setCode(String verificationCode) {
		code.setText(verificationCode);
	}

	public void stopTimeCount() {
		countDown.stop();
	}

	/**
	 * HttpService.changeMobile sets PassengerConst.mobile to the new number before asking to
	 * finish, so the saved value is the new number, which SplashActivity.init signs in with on the
	 * next start.
	 */
	public void finishChangeMobileA() {
		getSharedPreferences(Constants.PREFERENCES, MODE_PRIVATE).edit()
				.putString(Constants.KEY_MOBILE, PassengerConst.mobile).apply();
		finish();
	}

	public Handler getHandler() {
		return handler;
	}

	public static ChangeMobileActivity getInstance() {
		return instance;
	}

	@Override
	protected void onResume() {
		super.onResume();
		UiManager.getInstance().setCurActivityName(ActName.CHANGEMOBILE);
	}
}
