/*
 * Handles the close button of the full-screen incoming call window by running SpeakerResetTask at
 * once, on the click's own thread.
 */
package com.fendarix.wyapps.agent.receiver;

import android.view.View;

/**
 * 全屏来电窗口的关闭按钮。
 */
public class FullCloseListener implements View.OnClickListener {

	private final PhoneBootReceiver receiver;

	public FullCloseListener(PhoneBootReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onClick(View v) {
		new SpeakerResetTask(receiver).run();
	}
}
