/*
 * Reads a remote update description and, when it names a higher version code than the installed
 * one, offers to download and install the new package. checkUpdate parses the description on a
 * pooled background thread and posts the result to the main thread through one main-looper
 * Handler. showResult then shows a toast, nothing, or an update dialog. Accepting the dialog calls
 * download, which shows a non-cancellable progress dialog and streams the file on another pooled
 * thread while posting percent updates. Back on the main thread, download dismisses the dialog and
 * either opens the installer or shows a failure toast.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dravofen.android.base.AppUpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 检查更新：从 url 读版本说明（AppUpdateInfo 的 XML），有新版本时提示，确认后下载安装包并打开安装。
 */
public class UpdateHelper {

	private static UpdateHelper instance;

	/**
	 * Bound to the main looper, so every posted result and progress step runs on the UI thread,
	 * where the dialogs, views and toasts are touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Creates the instance lazily. It is synchronized so that two threads calling at the same time
	 * still get one object.
	 */
	public static synchronized UpdateHelper getInstance() {
		if (instance == null) {
			instance = new UpdateHelper();
		}
		return instance;
	}

	/** showTips：没有新版本或读取失败时也告诉用户（手动检查时） */
	public void checkUpdate(final Activity activity, final String url, final boolean showTips) {
		new TaskExecutor().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Any exception while opening or parsing the url is logged and leaves info null,
				// which showResult treats as a failed check.
				AppUpdateInfo info = null;
				try {
					info = AppUpdateInfo.parse(new URL(url).openStream());
				} catch (Exception e) {
					LogUtil.error("UpdateHelper", e);
				}
				// Copied into a final local so that the posted Runnable can capture it.
				final AppUpdateInfo result = info;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skips the dialog or toast if the activity is already finishing by the
						// time the check returns.
						if (!activity.isFinishing()) {
							showResult(activity, result, showTips);
						}
					}
				});
			}
		});
	}

	private void showResult(final Activity activity, final AppUpdateInfo info, boolean showTips) {
		if (info == null) {
			if (showTips) {
				ToastUtil.show(activity, "检查更新失败，请稍后再试");
			}
			return;
		}
		// An equal or lower remote code means there is nothing to install. For example, remote 12
		// and installed 12 gives the up-to-date toast, and only when showTips is set.
		if (info.getVersionCode() <= currentVersionCode(activity)) {
			if (showTips) {
				ToastUtil.show(activity, "当前已是最新版本");
			}
			return;
		}
		// For a forced update the dialog can't be dismissed by back or an outside touch, and it
		// gets no negative button below, so the update button is its one button.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("发现新版本 " + info.getVersionName())
				.setMessage(info.getUpdateLog())
				.setCancelable(!info.isForceUpdate())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(activity, info);
					}
				});
		if (!info.isForceUpdate()) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	private int currentVersionCode(Activity activity) {
		try {
			// Any lookup error gives 0, so any remote version code above 0 then counts as newer.
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** 下载到应用的 Download 目录，进度显示在 UpdateDialogConfig 的布局里，完成后打开安装 */
	private void download(final Activity activity, final AppUpdateInfo info) {
		View view = LayoutInflater.from(activity).inflate(UpdateDialogConfig.layoutId, null);
		final ProgressBar progressBar = view.findViewById(UpdateDialogConfig.progressBarId);
		final TextView progressText = view.findViewById(UpdateDialogConfig.progressTextId);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).show();
		// The file name is always the same, so each download overwrites the previous package in
		// the app's Download files directory.
		final File file = new File(activity.getExternalFilesDir("Download"), "update.apk");
		new TaskExecutor().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				boolean done = false;
				try {
					URLConnection connection = new URL(info.getApkUrl()).openConnection();
					// Prefers the server's Content-Length. When that is unknown (-1) or 0, it
					// falls back to the size given in the update info.
					long total = connection.getContentLength() > 0 ? connection.getContentLength() : info.getApkSize();
					try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						long read = 0;
						int n;
						int shown = -1;
						while ((n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
							read += n;
							// The whole percent of bytes so far. For example, 4,096,000 of
							// 8,192,000 gives 50. With no known size it stays 0.
							final int percent = total > 0 ? (int) (read * 100 / total) : 0;
							// Posts only when the whole percent changes, so the UI gets one update
							// per new value rather than one per 8 KB buffer.
							if (percent == shown) {
								continue;
							}
							shown = percent;
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setProgress(percent);
									progressText.setText(percent + "%");
								}
							});
						}
					}
					// Reached only after the copy loop ended and both streams closed without an
					// exception.
					done = true;
				} catch (Exception e) {
					LogUtil.error("UpdateHelper", e);
				}
				final boolean success = done;
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (success) {
							install(activity, file);
						} else {
							ToastUtil.show(activity, "下载失败，请稍后再试");
						}
					}
				});
			}
		});
	}

	private void install(Activity activity, File file) {
		// The authority is the package name plus ".provider". It has to match a FileProvider
		// declared for the app whose paths include the Download files directory.
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// The read grant lets the installer open the content URI. NEW_TASK starts the installer in
		// its own task.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
