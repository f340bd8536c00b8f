/*
 * Wraps a single centred TextView with 6 dp padding. setText, setTextColor and setTextSize pass
 * straight to that TextView, and adjust re-measures a layout and reports its top-left corner.
 */
package com.fendarix.wyapps.agent.martix.funny.addworddemo.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加字框的外层：一行可换色、换字号的文字，背景可换
 */
public class AddWordOutsideLinearLayout extends LinearLayout {

	/** 调整完成后回调 */
	public interface OnAdjustListener {
		void onAdjusted(int x, int y);
	}

	private final TextView textView;

	public AddWordOutsideLinearLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// Converts 6 dp to pixels, e.g. 12 at density 2, with the fraction dropped by the cast.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				context.getResources().getDisplayMetrics());
		setPadding(padding, padding, padding, padding);
		textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	/** 字号，单位 sp */
	public void setTextSize(float size) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/** 按内容重新量好大小，量好后把左上角告诉 listener */
	public void adjust(final AddWordOutsideLinearLayout layout, final OnAdjustListener listener) {
		// Acts on the layout passed in, which need not be this one. The position is read when the
		// posted runnable runs, not at the time of the call, and a null listener means nothing is
		// reported.
		layout.requestLayout();
		layout.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdjusted(layout.getLeft(), layout.getTop());
				}
			}
		});
	}
}
