/*
 * Downloads a properties file from a URL on a background executor, then on the main thread reads
 * its key property and opens a QQ join-group link built from it. A failed download leaves the
 * properties empty, so the main-thread step sees a null key and shows a toast instead.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * 从配置地址读出 QQ 群的 key，再打开 QQ 加群。
 */
public class QqGroupLoader {

	private final Context context;
	private final String url;

	public QqGroupLoader(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public void load() {
		new TaskExecutor().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final Properties properties = new Properties();
				try (InputStream in = new URL(url).openStream()) {
					properties.load(in);
				} catch (Exception e) {
					LogUtil.error("QqGroupLoader", e);
				}
				// The follow-up is posted to the main looper because the toasts and startActivity
				// below run on the main thread, not on the worker.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						join(properties.getProperty("key"));
					}
				});
			}
		});
	}

	private void join(String key) {
		// Covers both a failed download and a file without a key entry.
		if (StringUtil.isEmpty(key)) {
			ToastUtil.show(context, "暂时无法获取QQ群信息");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
				"mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try {
			// When no app handles the link, ActivityNotFoundException is caught below and shown as
			// a toast.
			context.startActivity(intent);
		} catch (Exception e) {
			ToastUtil.show(context, "未安装手机QQ或安装的版本不支持");
		}
	}
}
