/*
 * Looks up the platform dimension status_bar_height by name; an id of 0 means it was not found and
 * yields 0 rather than an exception.
 */
package unnamed;

import android.content.Context;

/**
 * 状态栏。
 */
public class StatusBarUtil {

	/** 状态栏高度（像素），取不到时为 0 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
