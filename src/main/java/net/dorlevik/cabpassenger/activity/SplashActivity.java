/*
 * Start screen: onCreate asks for a version check, and the reply decides what follows. init reads
 * the saved mobile number and either opens the login screen or signs in again with it.
 * forcedUpgrade shows a dialog that cannot be dismissed and whose only button opens the download
 * URL and closes this screen; needUpgrade also offers 'later', which continues with init.
 */
package net.dorlevik.cabpassenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import net.dorlevik.cabpassenger.R;
import net.dorlevik.cabpassenger.common.ActName;
import net.dorlevik.cabpassenger.common.Constants;
import net.dorlevik.cabpassenger.http.interaction.HttpService;
import net.dorlevik.cabpassenger.service.UiManager;

/**
 * 启动界面：检查新版本，再以保存的手机号登录或进入登录界面
 */
public class SplashActivity extends Activity {
	private static SplashActivity instance;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		instance = this;
		handler = new Handler();
		HttpService.getInstance().checkVersion(false);
	}

	public void init() {
		// Null means no login or mobile change has saved a number yet, so the user must log in;
		// otherwise signInAgain sends the number, and its failure path leads to the login screen.
		String mobile = getSharedPreferences(Constants.PREFERENCES, MODE_PRIVATE).getString(Constants.KEY_MOBILE, null);
		if (mobile == null) {
			UiManager.getInstance().splashAToLoginA();
		} else {
			HttpService.getInstance().signInAgain(mobile);
		}
	}

	/**
	 * 强制更新：只能去下载新版本
	 */
	public void forcedUpgrade(final String url) {
		new AlertDialog.Builder(this).setMessage(R.string.upgrade_forced).setCancelable(false)
				.setPositiveButton(R.string.upgrade, (dialog, which) -> upgrade(url)).show();
	}

	/**
	 * 可选更新：更新或稍后
	 */
	public void needUpgrade(final String url) {
		new AlertDialog.Builder(this).setMessage(R.string.upgrade_optional).setCancelable(false)
				.setPositiveButton(R.string.upgrade, (dialog, which) -> upgrade(url))
				.setNegativeButton(R.string.later, (dialog, which) -> init()).show();
	}

	private void upgrade(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		finish();
	}

	public void splashAToLoginA() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	public void splashAToHomepageA() {
		startActivity(new Intent(this, HomepageActivity.class));
		finish();
	}

	public Handler getHandler() {
		return handler;
	}

	public static SplashActivity getInstance() {
		return instance;
	}

	@Override
	protected void onResume() {
		super.onResume();
		UiManager.getInstance().setCurActivityName(ActName.SPLASH);
	}
}
