/*
 * Handles the close button of the half-screen incoming call window by running HangUpResetTask at
 * once, leaving the speaker untouched.
 */
package com.fendarix.wyapps.agent.receiver;

import android.view.View;

/**
 * 半屏来电窗口的关闭按钮。
 */
public class HalfCloseListener implements View.OnClickListener {

	private final PhoneBootReceiver receiver;

	public HalfCloseListener(PhoneBootReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onClick(View v) {
		new HangUpResetTask(receiver).run();
	}
}
