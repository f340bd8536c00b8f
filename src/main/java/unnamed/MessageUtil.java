/*
 * Shows a long-duration toast with the given text on the supplied context.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * 给用户的提示信息。
 */
public class MessageUtil {

	public static void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
