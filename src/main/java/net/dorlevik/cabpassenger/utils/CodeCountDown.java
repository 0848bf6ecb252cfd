/*
 * Runs a 60-second countdown on a verification-code button. begin disables the button, each
 * one-second tick shows the remaining seconds through code_again, and finishing or stop re-enables
 * it with its original text.
 */
package net.dorlevik.cabpassenger.utils;

import android.os.CountDownTimer;
import android.widget.Button;

import net.dorlevik.cabpassenger.R;

/**
 * 获取验证码按钮的倒计时，结束或停止后按钮恢复
 */
public class CodeCountDown extends CountDownTimer {
	private final Button button;
	/**
	 * The button text captured at construction, which onFinish restores.
	 */
	private final CharSequence text;

	public CodeCountDown(Button button) {
		super(60000, 1000);
		this.button = button;
		this.text = button.getText();
	}

	public void begin() {
		button.setEnabled(false);
		start();
	}

	public void stop() {
		cancel();
		// CountDownTimer.cancel does not call onFinish, so it is called here to restore the
		// button.
		onFinish();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setText(button.getContext().getString(R.string.code_again, millisUntilFinished / 1000));
	}

	@Override
	public void onFinish() {
		button.setEnabled(true);
		button.setText(text);
	}
}
