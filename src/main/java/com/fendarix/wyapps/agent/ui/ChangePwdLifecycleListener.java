/*
 * Attaches a ForegroundLogListener to a ChangePwdActivity and adds no behaviour of its own.
 */
package com.fendarix.wyapps.agent.ui;

/**
 * ChangePwdActivity 的前台状态监听。
 */
public class ChangePwdLifecycleListener extends ForegroundLogListener {

	public ChangePwdLifecycleListener(ChangePwdActivity activity) {
		super(activity);
	}
}
