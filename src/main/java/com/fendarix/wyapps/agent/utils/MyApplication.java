/*
 * Sets up the app process when it starts and keeps data that screens share in memory. onCreate
 * first copies saved preferences and device values into the static fields of AppContext, which
 * include the login user, school, key and version. It also sets an HTTP requester for
 * RequestSender, then starts the image loader and crash reporting. The instance fields hold lists,
 * maps and current selections that callers read and write through getters and setters. clearCaches
 * resets most of them together, along with two outside stores.
 */
package com.fendarix.wyapps.agent.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.dravofen.android.util.DeviceUtils;
import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.RequestSender;
import com.dravofen.site.leaveword.domain.LeaveWord;
import com.dravofen.site.link.domain.Link;
import com.dravofen.tm.crm.domain.Customer;
import com.dravofen.tm.hr.domain.Human;
import com.dravofen.tm.reg.domain.Student;
import com.tencent.bugly.crashreport.CrashReport;
import com.vendor.sdk.SdkSettings;
import com.fendarix.wyapps.agent.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyApplication extends AppContext {
    private static final String TAG = MyApplication.class.getSimpleName();
    /**
     * Set in initSettings, so it stays null until onCreate has run.
     */
    private static Context appContext;
    /**
     * Pool has 5 core threads, a limit of 10 and a queue of only one slot. Say 10 tasks are
     * running and one is waiting. An 11th submission then drops the waiting task and queues the
     * new one, so a dropped task never runs.
     */
    public static ThreadPoolExecutor threadPool = new java.util.concurrent.ThreadPoolExecutor(5, 10, 0, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(1),
            new java.util.concurrent.ThreadPoolExecutor.DiscardOldestPolicy());
    private List<Link> links = null;
    /**
     * Created on first use by getCounts; clearCaches sets it back to null, so the next access
     * starts with an empty map.
     */
    private Map<String, Integer> counts = null;
    private Customer currentCustomer = null;
    private List<Customer> customers = null;
    // 学员分组列表缓存
    private Map<String, List<Student>> studentsByKey;
    // 缓存当前学员信息
    private Student currentStudent;
    private List<String> names;
    private Map<String, Integer> countMap;

    /**
     * Created empty at construction, and clearCaches empties it rather than nulling it, so its
     * getter returns a map after a clear.
     */
    private HashMap<String, List<Customer>> customersByKey = new HashMap<>();
    private HashMap<String, String> stringCache = new HashMap<>();

    private Map<String, Integer> intCache = new HashMap<>();

    private List<Human> humans;
    private Map<String, Integer> tallyMap;
    // 留言列表
    private List<com.dravofen.site.leaveword.domain.LeaveWord> leaveWords;

    /**
     * Emptied by clearCaches along with the other eager maps.
     */
    private Map<String, Bundle> bundles = new HashMap<>();
    private Human currentHuman;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Settings load first, so the static AppContext fields and the requester are set before
        // the image loader and crash reporting start.
        initSettings();
        this.initImageLoader();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    private void initImageLoader(){
        // Uses three loader threads in FIFO order. Memory keeps one size per image, and disk cache
        // files are named by an MD5 hash.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        // ImageLoader must be initialised once like this before any code uses it to show images.
        ImageLoader.getInstance().init(config);
    }

    public void initSettings() {
        MyApplication.appContext = this;
        // 修改更新的默认配置
        UpdateProgressConfig.layoutId = R.layout.update_progress;
        UpdateProgressConfig.progressId = R.id.update_progress;
        UpdateProgressConfig.progressTextId = R.id.update_progress_text;

        // From here on, requests sent through RequestSender go through HttpRequester.
        RequestSender.setRequester(new HttpRequester());

        AppContext.appType = "coachApp";
        // Keys missing from preferences fall back to an empty string, or to 0 for USER_TYPE.
        SharedPreferences setting = PreferenceHelper.getPreferences(this);
        AppContext.deviceId = DeviceUtils.getDeviceId(this);
        AppContext.schoolUrl = setting.getString("SCHOOL_URL", "");
        AppContext.cityName = setting.getString("CITY_NAME", "");
        AppContext.companyId = setting.getString("companyId", "");
        AppContext.schoolName = setting.getString("SCHOOL_NAME", "");
        AppContext.userId = setting.getString("USER_ID", "");
        AppContext.userName = setting.getString("USER_NAME", "");
        AppContext.userPassword = setting.getString("USER_PASSWORD", "");
        AppContext.userType = setting.getInt("USER_TYPE", 0);
        AppContext.userPhoto = setting.getString("USER_PHOTO", "");
        AppContext.key = setting.getString("KEY", "");
        AppContext.nickName = setting.getString("nickName", "");
        //获取版本号
        AppContext.versionName = "" + getPackageInfo(0).versionCode;

        SdkSettings.setDebugMode(false);
    }

    /**
     * 清除所有缓存
     */
    public void clearCaches() {
        // Fields that are created on demand are nulled here, so they are rebuilt or left unset on
        // next use.
        this.links = null;
        this.counts = null;
        this.customers = null;
        this.studentsByKey = null;
        this.currentStudent = null;
        this.tallyMap = null;
        this.leaveWords = null;
        this.countMap = null;
        this.names = null;

        // Eager maps are cleared in place so that references held by callers also see them empty.
        this.customersByKey.clear();
        this.stringCache.clear();
        this.currentCustomer = null;

        CacheManager.clear();
        SettingsStore.clear();
        this.bundles.clear();
    }

    /**
     * Goes through getCounts, so the map is created on the first put.
     */
    public void putCount(String key, int value) {
        this.getCounts().put(key, value);
    }

    /**
     * A missing key returns 0 instead of unboxing null. After putCount("a", 3), "a" gives 3 and
     * "b" gives 0.
     */
    public int getIntValue(String key) {
        if (this.getCounts().get(key) == null)
            return 0;
        return this.getCounts().get(key);
    }

    public Human getCurrentHuman() {
        return currentHuman;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public List<Link> getLinks() {
        return links;
    }

    public List<Human> getHumans() {
        return humans;
    }

    public void setHumans(List<Human> coaches) {
        humans = coaches;
    }

    /**
     * Lazily creates the map, so putCount and getIntValue work even after clearCaches.
     */
    public Map<String, Integer> getCounts() {
        if (this.counts == null) {
            this.counts = new HashMap<String, Integer>(16);
        }
        return counts;
    }

    public Customer getCurrentCustomer() {
        return currentCustomer;
    }

    public void setCurrentCustomer(Customer customer) {
        this.currentCustomer = customer;
    }

    public HashMap<String, List<Customer>> getCustomersByKey() {
        return customersByKey;
    }

    /**
     * Keeps the caller's map itself, so later changes made through either reference are shared.
     */
    public void setCustomersByKey(HashMap<String, List<Customer>> customersByKey) {
        this.customersByKey = customersByKey;
    }

    public HashMap<String, String> getStringCache() {
        return stringCache;
    }

    public void setStringCache(HashMap<String, String> stringCache) {
        this.stringCache = stringCache;
    }
}
