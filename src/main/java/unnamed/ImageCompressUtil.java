/*
 * Encodes a Bitmap as JPEG and returns the bytes as Base64 text.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩。
 */
public class ImageCompressUtil {

	/**
	 * 按 quality（0-100）压成 JPEG，返回其 Base64 文本（上传用）；bitmap 为空时返回 null。
	 */
	public static String compress(Bitmap bitmap, int quality) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// NO_WRAP leaves out line breaks, so the result is one continuous string.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
