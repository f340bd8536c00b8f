/*
 * Looks up a per-user image file in the app's internal files directory and decodes it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 本地缓存的用户头像：files/faces/&lt;用户ID&gt;.png，没有时为 null。
 */
public class FaceCache {

	public static Bitmap getFace(Context context, String userId) {
		if (userId == null) {
			return null;
		}
		File file = new File(new File(context.getFilesDir(), "faces"), userId + ".png");
		// decodeFile also returns null for a file it cannot decode, so null covers both the
		// missing case and the unreadable case.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
