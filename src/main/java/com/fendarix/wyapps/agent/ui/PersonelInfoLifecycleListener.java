package com.fendarix.wyapps.agent.ui;

import android.util.Log;

import com.fendarix.wyapps.agent.utils.ForegroundMonitor;

/**
 * PersonelInfoActivity 的前台状态监听：记下界面进入或离开前台。
 */
public class PersonelInfoLifecycleListener implements ForegroundMonitor.Listener {

	private final PersonelInfoActivity activity;

	public PersonelInfoLifecycleListener(PersonelInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onForegroundChanged(boolean foreground) {
		Log.d(activity.getClass().getSimpleName(), foreground ? "foreground" : "background");
	}
}
