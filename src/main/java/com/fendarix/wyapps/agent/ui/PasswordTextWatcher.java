/*
 * Shows the clear icon while the input box holds text and hides it when the box is empty. The
 * empty case matches what the clear-button listener leaves behind.
 */
package com.fendarix.wyapps.agent.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

/**
 * 输入框有字时显示清除图标，没字时隐藏。
 */
public class PasswordTextWatcher implements TextWatcher {

	private final ImageView clearButton;

	public PasswordTextWatcher(ChangePwdActivity activity, ImageView clearButton) {
		this.clearButton = clearButton;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// INVISIBLE, not GONE, keeps the icon's space, so the layout does not shift as text comes
		// and goes.
		clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
