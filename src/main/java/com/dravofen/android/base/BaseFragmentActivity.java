/*
 * Fragment-hosting screen that keeps AppManager's stack in step with its lifecycle by registering
 * on create and removing on destroy, so subclasses must call super in both. darkenBackground sets
 * the window alpha, for example 0.5 while a popup shows and 1 to restore.
 */
package com.dravofen.android.base;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

/**
 * 承载碎片的界面基类：登记到界面栈，提供弹窗时的背景变暗。
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
