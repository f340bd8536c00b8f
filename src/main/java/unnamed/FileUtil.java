/*
 * File helpers: one makes an empty, uniquely named JPEG file in app storage for a camera to write
 * into, and the other reads a whole file into memory.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具。
 */
public class FileUtil {

	/**
	 * 在应用的图片目录下建一个空的 jpg 临时文件（相机写入用，经 FileProvider 共享）；建不成时返回 null。
	 */
	public static File createTempFile(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			// getExternalFilesDir returns null when shared storage is unavailable, so internal
			// storage is used instead.
			dir = new File(context.getFilesDir(), "images");
		}
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
		try {
			// createTempFile adds a generated string between the prefix and the suffix, so two
			// calls within the same second still get distinct names.
			return File.createTempFile(name, ".jpg", dir);
		} catch (IOException e) {
			LogUtil.error("FileUtil", e);
			return null;
		}
	}

	/** 读出文件的全部字节 */
	public static byte[] readBytes(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			// Reads in 4 KB chunks until read returns -1; try-with-resources closes the stream
			// even when a read throws.
			while ((n = in.read(b)) > 0) {
				bytes.write(b, 0, n);
			}
			return bytes.toByteArray();
		}
	}
}
