/*
 * Turns the speaker off only while a popup window exists, then always hands window removal and the
 * state reset to HangUpResetTask.
 */
package com.fendarix.wyapps.agent.receiver;

/**
 * 全屏来电窗口的收起：关掉免提、恢复通话音量，再移除窗口。
 */
public class SpeakerResetTask implements Runnable {

	private final PhoneBootReceiver receiver;

	public SpeakerResetTask(PhoneBootReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		if (PhoneBootReceiver.popupView != null) {
			receiver.disableSpeaker();
		}
		new HangUpResetTask(receiver).run();
	}
}
