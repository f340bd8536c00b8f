/*
 * Tracks one foreground flag that start() sets and stop() clears, and calls the single listener
 * only when the flag actually flips. Repeated start() or stop() calls do not notify again.
 */
package com.fendarix.wyapps.agent.utils;

import android.content.Context;

/**
 * 前台监视：界面在 start() 与 stop() 之间算在前台，状态改变时告诉监听者。
 */
public class ForegroundMonitor {

	/** 前台状态监听 */
	public interface Listener {
		void onForegroundChanged(boolean foreground);
	}

	private static ForegroundMonitor instance;

	private boolean foreground;
	/**
	 * Only one listener is held, and setListener replaces any earlier one.
	 */
	private Listener listener;

	private ForegroundMonitor() {
	}

	public static synchronized ForegroundMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new ForegroundMonitor();
		}
		return instance;
	}

	public void start() {
		setForeground(true);
	}

	public void stop() {
		setForeground(false);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	private void setForeground(boolean value) {
		// This test keeps duplicate calls from reaching the listener.
		if (foreground != value) {
			foreground = value;
			if (listener != null) {
				listener.onForegroundChanged(value);
			}
		}
	}
}
