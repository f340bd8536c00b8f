/*
 * Empties the given input box when the clear icon is tapped, and hides that icon, which the text
 * watcher shows again once text comes back.
 */
package com.fendarix.wyapps.agent.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 点清除图标清空输入框并隐藏图标。
 */
public class ClearButtonClickListener implements View.OnClickListener {

	private final EditText text;
	private final ImageView clearButton;

	public ClearButtonClickListener(ChangePwdActivity activity, EditText text, ImageView clearButton) {
		this.text = text;
		this.clearButton = clearButton;
	}

	@Override
	public void onClick(View v) {
		text.setText("");
		clearButton.setVisibility(View.INVISIBLE);
	}
}
