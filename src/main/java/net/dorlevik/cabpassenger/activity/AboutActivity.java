/*
 * Screen where the user asks for a version check: a click calls HttpService.checkVersion(true).
 * needUpgrade, given a download URL, shows a dialog whose upgrade button opens that URL with
 * ACTION_VIEW, while 'later' just closes the dialog.
 */
package net.dorlevik.cabpassenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import net.dorlevik.cabpassenger.R;
import net.dorlevik.cabpassenger.http.interaction.HttpService;

/**
 * 关于：检查新版本
 */
public class AboutActivity extends Activity {
	/**
	 * Set in onCreate so other classes reach this screen through getInstance(); the Handler is
	 * bound to the thread running onCreate.
	 */
	private static AboutActivity instance;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		instance = this;
		handler = new Handler();
	}

	public void onClick(View v) {
		HttpService.getInstance().checkVersion(true);
	}

	public void needUpgrade(final String url) {
		new AlertDialog.Builder(this).setMessage(R.string.upgrade_optional)
				.setPositiveButton(R.string.upgrade,
						(dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
				.setNegativeButton(R.string.later, null).show();
	}

	public Handler getHandler() {
		return handler;
	}

	public static AboutActivity getInstance() {
		return instance;
	}
}
