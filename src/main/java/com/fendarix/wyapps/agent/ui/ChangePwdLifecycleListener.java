package com.fendarix.wyapps.agent.ui;

import android.util.Log;

import com.fendarix.wyapps.agent.utils.ForegroundMonitor;

/**
 * ChangePwdActivity 的前台状态监听：记下界面进入或离开前台。
 */
public class ChangePwdLifecycleListener implements ForegroundMonitor.Listener {

	private final ChangePwdActivity activity;

	public ChangePwdLifecycleListener(ChangePwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onForegroundChanged(boolean foreground) {
		Log.d(activity.getClass().getSimpleName(), foreground ? "foreground" : "background");
	}
}
