/*
 * Asks the wrapped edit text to update its drawable after each text change, which shows or hides
 * the clear button.
 */
package com.fendarix.wyapps.agent.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入框内容变化时，显示或隐藏清除按钮。
 */
class ClearTextWatcher implements TextWatcher {

	private final Custom_EditText editText;

	ClearTextWatcher(Custom_EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// This runs after the change is applied, so updateDrawable sees the new text.
		editText.updateDrawable();
	}
}
