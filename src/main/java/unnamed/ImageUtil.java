/*
 * Turns views into bitmaps, rescales bitmaps, and writes bitmaps as JPEG files into a fixed folder
 * under external storage. captureView draws a view at its laid-out size, or measures and lays it
 * out itself when it has no size yet. saveBitmap compresses at full quality into that folder and
 * registers the file with the media scanner only when the name came from the clock.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片工具：截取视图、缩放、保存到 51-coach 目录。
 */
public class ImageUtil {

	/** 图片目录：外部存储下的 51-coach（即 /sdcard/51-coach/） */
	public static final String DIR = "51-coach";

	/**
	 * 存为 51-coach/name.jpg；name 为空时以当前时间命名，并登记到相册。
	 */
	public static boolean saveBitmap(Context context, Bitmap bitmap, String name) {
		if (bitmap == null) {
			return false;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), DIR);
		// A folder that already exists is fine here; if it cannot be created, the FileOutputStream
		// below fails and the catch returns false.
		dir.mkdirs();
		// An empty name falls back to the current time in milliseconds; a given name such as
		// "card" becomes card.jpg and overwrites any file of that name.
		File file = new File(dir, (StringUtil.isEmpty(name) ? String.valueOf(System.currentTimeMillis()) : name) + ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				return false;
			}
		} catch (Exception e) {
			LogUtil.error("ImageUtil", e);
			return false;
		}
		// Only clock-named files are handed to the media scanner; files saved under a given name
		// are written but not scanned.
		if (StringUtil.isEmpty(name)) {
			MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, null);
		}
		return true;
	}

	/** 视图当前的样子画成图片 */
	public static Bitmap captureView(View view) {
		// Uses the measured size when the view has not been laid out yet and reports width 0.
		int width = view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth();
		int height = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
		if (width <= 0 || height <= 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero size;
			// layout then gives draw real bounds.
			width = Math.max(1, view.getMeasuredWidth());
			height = Math.max(1, view.getMeasuredHeight());
			view.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 缩放到 width x height */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		// Filtering is on for smoother scaling; a null source returns null instead of throwing.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
