/*
 * Shows a toast with the given text. The two-argument form always uses the short duration.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示。
 */
public class ToastUtil {

	public static void show(Context context, String message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
