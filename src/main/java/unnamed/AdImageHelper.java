/*
 * Caches link images on disk, one file per id, in an ad folder under the app's files directory.
 * download streams a URL into a .part file and renames it into place only after the whole response
 * has been written. exists and loadBitmap treat an empty or missing file as absent.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fendarix.wyapps.agent.utils.AgentApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 链接（广告、海报）图片的本地缓存：按链接 id 存在应用目录的 ad 下。
 */
public class AdImageHelper {

	private static final int TIMEOUT = 20000;

	private static File file(String id) {
		// The folder is created on every call, so later writes find it.
		File dir = new File(AgentApplication.getAppContext().getFilesDir(), "ad");
		dir.mkdirs();
		return new File(dir, id);
	}

	/** 该链接的图片是否已存下 */
	public static boolean exists(String id) {
		// A missing file has length 0, so no separate existence check is needed.
		return id != null && file(id).length() > 0;
	}

	/** 读出存下的图片，没有时为 null */
	public static Bitmap loadBitmap(String id) {
		if (id == null) {
			return null;
		}
		File f = file(id);
		if (f.length() == 0) {
			return null;
		}
		// 自己读出字节再解码，文件的开关不经框架
		try {
			byte[] bytes = FileUtil.readBytes(f);
			// Returns null if the bytes do not decode as an image.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			LogUtil.error("AdImageHelper", e);
			return null;
		}
	}

	public static Bitmap load(String id) {
		return loadBitmap(id);
	}

	public static Bitmap loadAdImage(String id) {
		return loadBitmap(id);
	}

	/** 下载 url 的图片，存在 id 下；失败时不留文件 */
	public static boolean download(String url, String id) {
		File target = file(id);
		File part = new File(target.getPath() + ".part");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A non-200 reply returns before the .part file is opened, so nothing is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) > 0) {
					out.write(b, 0, n);
				}
			}
			// The result is the success of the rename itself.
			return part.renameTo(target);
		} catch (Exception e) {
			LogUtil.error("AdImageHelper", e);
			part.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
