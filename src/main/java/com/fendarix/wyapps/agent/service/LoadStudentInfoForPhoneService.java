/*
 * Background service that, on each start, copies session fields from AppContext, may show a
 * download toast, and posts message 100 to a StudentInfoHandler built with this service.
 * requestStudentInfo builds a paged request with code "0041" and attaches a Customer as JSON in
 * which Dictionary values keep only their id. It sends the request to the stored server address
 * with the access token and parses the reply. The request fields come from the instance fields
 * that loadSettings fills, so settings must be loaded before a request is built. The static
 * helpers start the service only when a scan of running services does not find the given class
 * name.
 */
package com.fendarix.wyapps.agent.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.AppException;
import com.dravofen.android.base.CallbackResult;
import com.dravofen.android.util.MobileRequest;
import com.dravofen.android.util.ResponseParser;
import com.dravofen.base.domain.Dictionary;
import com.dravofen.tm.crm.domain.Customer;
import com.fendarix.wyapps.agent.utils.CustomerLookup;

import unnamed.PreferenceHelper;
import unnamed.ToastUtil;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoadStudentInfoForPhoneService extends Service {

    final static String TAG = LoadStudentInfoForPhoneService.class.getSimpleName();
    public final static String SERVICE_NAME = LoadStudentInfoForPhoneService.class.getName();

    /**
     * The running check uses service_name, but the Intent always starts this service.
     */
    public static void startIfNotRunning(Context context, String service_name) {
        if (!isServiceRunning(context, service_name)) {
            context.startService(new Intent(context, LoadStudentInfoForPhoneService.class));
        }
    }

    /**
     * Asks ActivityManager for at most 30 running services and returns true on the first whose
     * class name equals service_name exactly. An empty list or no match gives false, and a service
     * beyond those 30 entries is not seen.
     */
    public static boolean isServiceRunning(Context context, String service_name) {
        boolean is_exist = false;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(30);
        if (!runningService.isEmpty()) {
            for (int i = 0; i < runningService.size(); i++) {
                if (runningService.get(i).service.getClassName().equals(service_name)) {
                    is_exist = true;
                    break;
                }
            }
        }

        return is_exist;
    }

    /**
     * Shared static pool with 5 core threads, up to 10 threads and a single queue slot. When the
     * slot is taken and all threads are busy, DiscardOldestPolicy drops the queued task to make
     * room for the new one.
     */
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 10, 0L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Keeps only the id property when a Dictionary is serialized, so the Customer sent by
     * requestStudentInfo carries just ids for its dictionary values.
     */
    private static SimplePropertyPreFilter dictionaryIdFilter;

    static {

        dictionaryIdFilter = new SimplePropertyPreFilter(Dictionary.class);

        dictionaryIdFilter.getIncludes().add("id");
    }

    int pageNumber = 1;
    int pageSize = 20;
    int pageOffset = 0;

    Handler handler = new StudentInfoHandler(this);

    private String clientId = "";
    private String companyId = "";
    private String schoolId = "";
    private String branchId = "";
    private String userName = "";
    private String serverAddress = "";
    private String accessToken = "";

    SharedPreferences preferences;

    Boolean shouldShowLoading;

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read on every start, so the toast follows the current notification setting.
        shouldShowLoading = CustomerLookup.getInstance(this).isNotifyEnabled();

        if (shouldShowLoading) {
            ToastUtil.show(this, "【来电通】数据下载中，请稍后...");
        }

        // loadSettings runs before message 100 is posted, so the fields that requestStudentInfo
        // copies are already filled when the handler is given work.
        loadSettings();

        handler.sendEmptyMessage(100);

        return super.onStartCommand(intent, flags, startId);

    }

    private void loadSettings() {
        clientId = AppContext.clientId;
        companyId = AppContext.companyId;
        schoolId = AppContext.schoolId;
        branchId = AppContext.branchId;
        userName = AppContext.userName;
        serverAddress = AppContext.getServerAddress();
        accessToken = AppContext.authInfo;
        preferences = PreferenceHelper.getPreferences(this);
    }

    /**
     * An AppException raised while building, sending or parsing passes through unchanged, and any
     * other exception is wrapped by AppException.network. A null student sends the request with no
     * data payload.
     */
    final CallbackResult<String> requestStudentInfo(Customer student, int page_size, int page_offset) throws AppException {

        try {
            MobileRequest request = new MobileRequest("0041");
            request.setClientId(clientId);
            request.setCompanyId(companyId);
            request.setSchoolId(schoolId);
            request.setBranchId(branchId);
            request.setUserName(userName);
            request.setPageSize(page_size);
            request.setPageOffset(page_offset);

            if (student != null) {
                request.setData(JSON.toJSONString(student, dictionaryIdFilter));
            }

            return ResponseParser.parse(request.send(serverAddress, accessToken));

        } catch (Exception e) {
            if (e instanceof AppException) {
                throw (AppException) e;
            }

            throw AppException.network(e);
        }
    }
}
