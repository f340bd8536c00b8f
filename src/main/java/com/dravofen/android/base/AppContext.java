/*
 * Keeps the login session, school endpoints and device details in static fields shared by the
 * whole process, so every screen and request reads and overwrites the same values. The URL getters
 * append fixed paths to schoolUrl, so it must be set first; while it is null each result starts
 * with "null". setUserInfo copies fields from the logged-in user and also copies authInfo and
 * password, so it must run after those two are filled. Two instance helpers report on running
 * services and on this package's info.
 */
package com.dravofen.android.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import unnamed.UserInfo;

/**
 * 应用上下文：保存登录会话、驾校和设备信息，供各界面与请求使用。
 */
public class AppContext extends Application {

	/** 登录应答原文，作为后续请求的密钥 */
	public static String authInfo;
	/**
	 * Credentials as entered at login; setUserInfo copies password into userPassword.
	 */
	public static String username;
	public static String password;

	public static String schoolUrl;
	public static String schoolId;
	public static String schoolCode;
	public static String schoolName;
	public static String cityName;
	public static String companyId;
	public static String serviceCode;

	public static String userId;
	public static String userName;
	public static String userPassword;
	public static String nickName;
	public static String userPhoto;
	public static int userType;
	/**
	 * Copied from authInfo by setUserInfo, so it stays null until a user is set.
	 */
	public static String dynamicKey;
	public static UserInfo userInfo;

	public static String appName;
	public static String appType;
	public static String appVersion;
	public static String systemVersion;
	public static String deviceId;
	public static String deviceIdSuffix;
	public static String deviceName;
	public static String deviceMac;
	public static String deviceModel;
	public static String deviceBrand;
	public static Object deviceInfo;
	public static String ipAddress;
	public static String ipDetail;
	public static String locationCity;
	public static String defaultCity;
	public static boolean debugMode;

	public static Object serviceParam;
	public static Object serviceOption;

	/** 客户端与分校编号（来电通数据下载随请求提交；登录不提供时为空） */
	public static String clientId;
	public static String branchId;

	/** 驾校业务服务地址 */
	public static String getServiceUrl() {
		// For schoolUrl "S" this gives "S/comm/busService"; no slash is added or removed, so a
		// trailing slash in schoolUrl yields a double slash.
		return schoolUrl + "/comm/busService";
	}

	/** 驾校登录地址 */
	public static String getLoginUrl() {
		return schoolUrl + "/comm/login";
	}

	/** 驾校服务器地址，图片等文件也从这里取 */
	public static String getServerAddress() {
		return schoolUrl;
	}

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	/** 记下登录用户，并填好会话各字段 */
	public static void setUserInfo(UserInfo user) {
		userInfo = user;
		userId = user.getId();
		companyId = user.getCompanyId();
		userType = user.getUserType();
		nickName = user.getNickname();
		// A user without a user name keeps the previous userName instead of clearing it.
		if (user.getUserName() != null) {
			userName = user.getUserName();
		}
		dynamicKey = authInfo;
		userPassword = password;
	}

	/** 二维码内容的前段：账号编号 */
	public String getCodePrefix() {
		return userId;
	}

	/** 二维码内容的后段：账号名 */
	public String getCodeSuffix() {
		return userName;
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only up to 200 running services are examined, so a match beyond that count is missed and
		// the method returns false.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(200);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public PackageInfo getPackageInfo(int flags) {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), flags);
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty PackageInfo instead of throwing, so callers get a non-null object
			// whose fields hold defaults.
			return new PackageInfo();
		}
	}
}
