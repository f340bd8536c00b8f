/*
 * Logs the foreground changes of PersonelInfoActivity through the shared logging listener.
 */
package com.fendarix.wyapps.agent.ui;

/**
 * PersonelInfoActivity 的前台状态监听。
 */
public class PersonelInfoLifecycleListener extends ForegroundLogListener {

	public PersonelInfoLifecycleListener(PersonelInfoActivity activity) {
		super(activity);
	}
}
