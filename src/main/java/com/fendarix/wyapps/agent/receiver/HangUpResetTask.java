/*
 * Works on PhoneBootReceiver's static popup state. A failed removeView is only logged, and
 * popupView and popupIdle are reset either way so that a later call can show a new window.
 */
package com.fendarix.wyapps.agent.receiver;

/**
 * 半屏来电窗口的收起：移除窗口，等待下一次来电。
 */
public class HangUpResetTask implements Runnable {

	public HangUpResetTask(PhoneBootReceiver receiver) {
	}

	@Override
	public void run() {
		if (PhoneBootReceiver.popupView != null) {
			try {
				PhoneBootReceiver.windowManager.removeView(PhoneBootReceiver.popupView);
			} catch (Exception e) {
				unnamed.LogUtil.error(PhoneBootReceiver.TAG, e);
			}
		}
		PhoneBootReceiver.popupView = null;
		PhoneBootReceiver.popupIdle = true;
	}
}
