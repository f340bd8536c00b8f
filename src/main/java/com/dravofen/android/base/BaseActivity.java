/*
 * Base screen that registers itself on AppManager's stack when created and removes itself when
 * destroyed, so subclasses overriding onCreate or onDestroy must call super. The screen width in
 * pixels is read once, at creation.
 */
package com.dravofen.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * 界面基类：登记到界面栈，记下屏幕宽度，提供弹窗时的背景变暗。
 */
public class BaseActivity extends Activity {

	public int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** 设置窗口背景透明度，1 为不变暗 */
	public void darkenBackground(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}
}
