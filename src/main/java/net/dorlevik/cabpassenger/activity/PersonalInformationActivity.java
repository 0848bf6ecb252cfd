/*
 * Screen for editing the nickname: onCreate fills the field from PassengerConst.customerInfo,
 * which must already be set by sign-in, and the button sends the trimmed text through
 * HttpService.updateNickName. Only after the server accepts it does HttpService store the new
 * nickname in customerInfo and ask UiManager to finish the screen; finishAct closes it.
 */
package net.dorlevik.cabpassenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.dorlevik.cabpassenger.R;
import net.dorlevik.cabpassenger.common.ActName;
import net.dorlevik.cabpassenger.common.PassengerConst;
import net.dorlevik.cabpassenger.http.interaction.HttpService;
import net.dorlevik.cabpassenger.service.UiManager;

/**
 * 个人信息：修改昵称
 */
public class PersonalInformationActivity extends Activity {
	@ViewInject(R.id.personal_nickname)
	private EditText nickName;
	private static PersonalInformationActivity instance;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_information);
		ViewUtils.inject(this);
		instance = this;
		handler = new Handler();
		nickName.setText(PassengerConst.customerInfo.getNickName());
	}

	public void onClick(View v) {
		// An empty nickname is not checked here and is sent as it is.
		HttpService.getInstance().updateNickName(nickName.getText().toString().trim());
	}

	public void finishAct() {
		finish();
	}

	public Handler getHandler() {
		return handler;
	}

	public static PersonalInformationActivity getInstance() {
		return instance;
	}

	@Override
	protected void onResume() {
		super.onResume();
		UiManager.getInstance().setCurActivityName(ActName.PERSONAL);
	}
}
