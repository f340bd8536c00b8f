/*
 * Holds process-wide state for the app: onCreate runs initConfig, which loads device details and
 * the saved login fields from preferences, then records the singleton and screen size. Only after
 * the user has agreed to the policy does it start the device-id lookup, crash reporting and
 * analytics. That lookup calls back into onIdResult, which replaces the deviceId that initConfig
 * set. Screens share data through public fields and lazily created maps; clearCaches drops them,
 * and logout also wipes the stored password before clearing. Pending friend records are written
 * through ContactsManager on a background executor by syncPending.
 */
package com.fendarix.wyapps.agent.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.multidex.MultiDex;

import com.dravofen.android.base.AppContext;
import com.dravofen.common.LoginInfo;
import com.dravofen.site.link.domain.Link;
import com.dravofen.tm.hr.domain.Employee;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.fendarix.wyapps.agent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DeviceIdHelper;
import unnamed.CrashReporter;
import unnamed.StringUtil;
import unnamed.FriendInfo;
import unnamed.ApiRequests;
import unnamed.DeviceNetUtil;
import unnamed.UpdateDialogConfig;
import unnamed.Notice;
import unnamed.RomUtil;
import unnamed.AppPreferences;
import unnamed.PreferenceHelper;
import unnamed.HistoryCodec;
import unnamed.ContactInfo;
import unnamed.TaskExecutor;
import unnamed.ContactsManager;
import unnamed.ScreenUtil;
import unnamed.AgentFeeModeUtil;
import unnamed.Coach;
import unnamed.RequestSender;
import unnamed.SessionManager;
import unnamed.DriverStudent;

/**
 * 全局上下文上
 * 
 * 
 * 
 */
public class AgentApplication extends AppContext implements DeviceIdHelper.Callback {
	public static final String TAG = AgentApplication.class.getSimpleName();

	/**
	 * Cached screen data; clearCaches sets these to null, so readers must handle null, except
	 * countMap, which getCountMap rebuilds on demand.
	 */
	public List<Link> links = null;
	public Map<String, Integer> countMap = null;

	public ContactInfo selectedItem = null;
	public List<ContactInfo> selectedList = null;

	public Employee employee;
	public List<Coach> employees; // 员工列表

	public static String imei;
	public static Context appContext;

	public DriverStudent currentGroup;
	public Map<String, List<DriverStudent>> groups;
	public List<Notice> items;
	public Map<String, Integer> sizeMap;
	/**
	 * clearCaches empties these maps instead of nulling them, so they stay non-null unless a
	 * setter stores null.
	 */
	public HashMap<String, List<ContactInfo>> groupedItems = new HashMap<String, List<ContactInfo>>();
	public HashMap<String, String> paramMap = new HashMap<String, String>();

	public List<String> tagList;
	public Map<String, Integer> tagCounts;

	public int screenWidth;
	public int screenHeight;

	/**
	 * Assigned in onCreate after initConfig, so getInstance returns null until onCreate has run.
	 */
	public static AgentApplication instance;
	public static AgentApplication getInstance() {
		return instance;
	}

	public static Context getGlobalContext() {
		return appContext;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public List<FriendInfo> pendingList;
	public Map<String, Integer> tempCounts = new HashMap<String, Integer>();
	public Map<String, Bundle> bundles = new HashMap<String, Bundle>();

	public String selectedKey;

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public String getSelectedKey() {
		return selectedKey;
	}

	public void setSelectedKey(String selectedKey) {
		this.selectedKey = selectedKey;
	}

	public void initConfig() {
		// Set first because the background preload and getDeviceInfo below both read appContext.
		appContext = this;
		UpdateDialogConfig.layoutId = R.layout.update_progress;
		UpdateDialogConfig.progressBarId = R.id.update_progress;
		UpdateDialogConfig.progressTextId = R.id.update_progress_text;
		RequestSender.register(new ApiRequests());
		appName = "agentApp";

		// Preload is handed to an executor so it need not run on the calling thread.
		new TaskExecutor().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				DeviceNetUtil.preload(getGlobalContext());
			}
		});
		deviceInfo = DeviceNetUtil.getDeviceInfo(appContext);
		SharedPreferences preferences = AppPreferences.getPreferences(this);
		deviceName = Settings.Secure.getString(getContentResolver(),
				"bluetooth_name");
		// Secure.getString returns null when the setting is absent; an empty string keeps later
		// use from showing "null".
		if (deviceName == null) {
			deviceName = "";
		}

		deviceModel = Build.MODEL; // 手机型号
		deviceBrand = Build.BRAND + "(" + RomUtil.getRomName() + ")";

		// Provisional id; onIdResult overwrites it when the lookup started in onCreate reports
		// back.
		deviceId = DeviceNetUtil.getDeviceId(this);

		// Each saved login field defaults to an empty string, and userType to 0, so a first start
		// has no user.
		schoolUrl = preferences.getString("SCHOOL_URL", "");
		cityName = preferences.getString("CITY_NAME", "");
		companyId = preferences.getString("companyId", "");
		schoolName = preferences.getString("SCHOOL_NAME", "");
		userId = preferences.getString("USER_ID", "");
        userName = preferences.getString("USER_NAME", "");
		userPassword = preferences.getString("USER_PASSWORD", "");
		userType = preferences.getInt("USER_TYPE", 0);
		userPhoto = preferences.getString("USER_PHOTO", "");
		dynamicKey = preferences.getString("KEY", "");
		nickName = preferences.getString("nickName", "");

		PackageInfo packageInfo = getPackageInfo(0);
		// Concatenating with "" turns a null versionName into the text "null" instead of throwing.
		appVersion = "" + packageInfo.versionName;
		systemVersion = "Android" + Build.VERSION.RELEASE;
		deviceIdSuffix = deviceModel;

		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
	}

	/**
	 * 
	 * Just clear all the caches
	 */
	public void clearCaches() {
		links = null;
		countMap = null;
		selectedList = null;
		groups = null;
		currentGroup = null;
		sizeMap = null;
		items = null;
		tagCounts = null;
		tagList = null;
		groupedItems.clear();
		paramMap.clear();
		selectedItem = null;
		AgentFeeModeUtil.clearCache();
		SessionManager.clear();

		bundles.clear();
	}

	/**
	 * Ends the session: the saved password and key are dropped and the caches cleared.
	 */
	public void logout() {
		authInfo = null;
		userInfo = null;
		userPassword = "";
		dynamicKey = "";
		SharedPreferences share = AppPreferences.getPreferences(this);
		share.edit().putString("USER_PASSWORD", "").apply();
		// the login screen fills the password from both of these: the next start asks for it
		PreferenceHelper.getPreferences(this).edit().putString("USER_PASSWORD", "").apply();
		// History is keyed by companyId and userName joined by a comma, e.g. "c1" and "bob" give
		// "c1,bob"; an absent history decodes from "[]", and the map is written back only when
		// that entry exists.
		HashMap<String, LoginInfo> history = HistoryCodec.decode(share.getString("LOGIN_INFO", "[]"));
		LoginInfo current = history.get(AppContext.companyId + "," + AppContext.userName);
		if (current != null) {
			current.setUserPwd("");
			share.edit().putString("LOGIN_INFO", HistoryCodec.encode(history)).apply();
		}
		clearCaches();
	}

	public List<Coach> getEmployees() {
		return employees;
	}

	public void setEmployees(List<Coach> employees) {
		this.employees = employees;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setSelectedItem(ContactInfo selectedItem) {
		this.selectedItem = selectedItem;
	}

	public ContactInfo getSelectedItem() {
		return selectedItem;
	}

	public void setParamMap(HashMap<String, String> paramMap) {
		this.paramMap = paramMap;
	}

	public void setGroupedItems(HashMap<String, List<ContactInfo>> groupedItems) {
		this.groupedItems = groupedItems;
	}

	public void putCount(String key, int count) {
		getCountMap().put(key, count);
	}

	/**
	 * Returns 0 for a tab with no stored count rather than unboxing a null Integer.
	 */
	public int getCount(String tab) {
		if (getCountMap().get(tab) == null)
			return 0;
		return getCountMap().get(tab);
	}

	/**
	 * Created lazily so callers never see null, even after clearCaches has dropped the map.
	 */
	public Map<String, Integer> getCountMap() {
		if (countMap == null) {
			countMap = new HashMap<String, Integer>(16);
		}

		return countMap;
	}

	public List<FriendInfo> getPendingList() {
		return pendingList;
	}


	public static String getImei() {
		return imei;
	}

	@Override
	public void onIdResult(String result) {
		imei = result;
		deviceName = Settings.Secure.getString(getContentResolver(),
				"bluetooth_name");
		if (deviceName == null) {
			deviceName = "";
		}

		// Ids longer than 32 characters are passed to DeviceNetUtil.convertRadix from base 16 to
		// base 62 before being embedded in deviceId.
		if (imei != null && imei.length() > 32) {
			imei = DeviceNetUtil.convertRadix(imei, 16, 62);
		}

		// The test uses the raw result, so an empty result falls back to the Android id with the
		// same "IMEI:" prefix.
		if (StringUtil.isNotEmpty(result)) {
			deviceId = "IMEI:" + imei;
		} else {
			deviceId = "IMEI:" + DeviceNetUtil.getAndroidId(appContext);
		}
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so classes in secondary dex files can
		// be loaded.
		MultiDex.install(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initConfig();

		instance = this;

		screenWidth = ScreenUtil.getScreenWidth(this);
		screenHeight = ScreenUtil.getScreenHeight(this);
		SharedPreferences preferences = AppPreferences.getPreferences(this);
		// Without the stored agreement, no id request, crash reporter or analytics pre-init
		// happens, and deviceId keeps the value from initConfig.
		boolean agree = preferences.getBoolean("agreePolicy", false);
		if (agree) {
			DeviceIdHelper deviceIdHelper = new DeviceIdHelper(this);
			deviceIdHelper.requestId(this);

			CrashReporter.init(getApplicationContext(), "YOUR_CRASH_REPORT_APP_ID", false);

			UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "Umeng");

		}

	}

	public List<Link> getLinks() {
		return links;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}

	public TaskExecutor executor = new TaskExecutor();

	/**
	 * Runs on the executor; nulling pendingList after saving makes the next syncPending start from
	 * a new empty list.
	 */
	private void flushPending(ContactsManager cm) {
		cm.saveFriends(pendingList);
		pendingList = null;
	}

	/**
	 * Makes pendingList non-null, then flushes only when it holds more entries than
	 * ContactsManager reports as saved, e.g. 3 saved and 5 pending triggers a flush, 5 and 5 does
	 * not.
	 */
	public void syncPending() {
		if (pendingList == null) {
			pendingList = new ArrayList<FriendInfo>();
		}

		final ContactsManager cm = ContactsManager.getInstance(this);
		if (cm.getFriendCount() >= pendingList.size()) {
			return;
		}

		executor.getExecutor().execute(() -> flushPending(cm));
	}

	public void setPendingList(List<FriendInfo> pendingList) {
		this.pendingList = pendingList;
	}

}
