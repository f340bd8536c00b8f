/*
 * Reads the screen size in pixels from the context's display metrics. Usable height subtracts the
 * status bar, for example 2340 − 80 = 2260, or is the full height when the bar height is 0.
 */
package unnamed;

import android.content.Context;

/**
 * 屏幕尺寸。
 */
public class ScreenUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 可用高度：屏幕高度减去状态栏 */
	public static int getUsableHeight(Context context) {
		return getScreenHeight(context) - StatusBarUtil.getStatusBarHeight(context);
	}
}
