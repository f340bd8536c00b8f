/*
 * Converts between dp, sp and pixels using the display metrics of the context's resources,
 * rounding to the nearest whole pixel.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp、sp、px 换算。
 */
public class DisplayUtil {

	public static Point getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 is 27.5, and
		// adding 0.5 gives 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int px2sp(Context context, int px) {
		// The reverse of sp2px, with the same rounding: 31 px at scaledDensity 3 is 10.33, giving
		// 10.
		return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
