/*
 * Writes a throwable's stack trace to a new file in the log directory, on a thread of its own.
 * Nothing is written when no activity is registered, because the log directory is taken from the
 * current activity.
 */
package com.dravofen.android.base;

import android.app.Activity;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 把未捕获的异常写入日志目录下的一个 .log 文件。
 */
public class ErrorReportThread extends Thread {

	private final Throwable error;

	public ErrorReportThread(Throwable error) {
		this.error = error;
	}

	@Override
	public void run() {
		Activity activity = AppManager.getInstance().currentActivity();
		if (activity == null) {
			return;
		}
		File file = new File(AppManager.getInstance().getLogPath(activity),
				"crash-" + System.currentTimeMillis() + ".log");
		try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
			error.printStackTrace(out);
		} catch (Exception e) {
			LogUtil.logThrowable(e);
		}
	}
}
