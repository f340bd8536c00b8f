/*
 * Tracks open activities on one process-wide stack: the base activity classes push themselves in
 * onCreate and remove themselves in onDestroy, so currentActivity returns the most recently
 * registered one still alive. finishAll asks each registered activity to finish and empties the
 * stack, and exitApp does only that. The path helpers create directories on demand and return them
 * with a trailing slash.
 */
package com.dravofen.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈管理：登记打开的界面，退出应用时逐个关闭；给出应用的文件目录。
 */
public class AppManager {

	private static final Stack<Activity> activities = new Stack<Activity>();
	private static AppManager instance;

	protected AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 当前（最后打开的）界面，没有时为 null */
	public Activity currentActivity() {
		return activities.isEmpty() ? null : activities.lastElement();
	}

	/** 关闭所有界面 */
	public void finishAll() {
		// Iterates over a copy, so removeActivity calls made while activities finish cannot
		// disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/** 退出应用 */
	public void exitApp(Context context) {
		finishAll();
	}

	/** 应用的根目录名 */
	public String getBaseDir() {
		return "agent";
	}

	/** 外部存储下的目录（不存在就建），以 / 结尾 */
	public String getPath(String dir) {
		File file = new File(Environment.getExternalStorageDirectory(), dir);
		file.mkdirs();
		return file.getAbsolutePath() + "/";
	}

	/** 日志目录 */
	public String getLogPath(Activity activity) {
		File file = new File(activity.getFilesDir(), "log");
		file.mkdirs();
		return file.getAbsolutePath() + "/";
	}

	/** 登录用户头像的地址（服务器地址 + 头像路径） */
	public String getFaceUrl(Context context) {
		// Returns "" when no photo is set; otherwise joins server address and photo path with no
		// separator added.
		return AppContext.userPhoto == null ? "" : AppContext.getServerAddress() + AppContext.userPhoto;
	}
}
