/*
 * Attaches a ForegroundLogListener to a PersonelInfoBuildCaptureActivity and adds no behaviour of
 * its own.
 */
package com.fendarix.wyapps.agent.ui;

/**
 * PersonelInfoBuildCaptureActivity 的前台状态监听。
 */
public class CaptureLifecycleListener extends ForegroundLogListener {

	public CaptureLifecycleListener(PersonelInfoBuildCaptureActivity activity) {
		super(activity);
	}
}
