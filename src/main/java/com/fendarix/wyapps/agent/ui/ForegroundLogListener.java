/*
 * Logs each foreground change of the given activity, using the activity's class name as the log
 * tag.
 */
package com.fendarix.wyapps.agent.ui;

import android.app.Activity;
import android.util.Log;

import com.fendarix.wyapps.agent.utils.ForegroundMonitor;

/**
 * 界面的前台状态监听：记下界面进入或离开前台。
 */
public class ForegroundLogListener implements ForegroundMonitor.Listener {

	private final Activity activity;

	public ForegroundLogListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onForegroundChanged(boolean foreground) {
		// The tag is the runtime class's simple name, so each screen's entries can be filtered
		// apart.
		Log.d(activity.getClass().getSimpleName(), foreground ? "foreground" : "background");
	}
}
