/*
 * Activity that asks the user to save a phone number as a customer of one of the schools stored
 * from login. showAddCustomerPopup opens it only for numbers not in the device contacts. onCreate
 * reads the number and fills the form, and the school spinner comes from the LOGIN_INFO
 * preference. Confirming copies the form into fields, starts SaveCustomerTask and closes the
 * window. The task hands the upload to the executor, and the outcome comes back through
 * publishProgress as a toast.
 */
package com.fendarix.wyapps.agent.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.dravofen.android.base.AppException;
import com.dravofen.android.base.BaseActivity;
import com.dravofen.android.util.ServiceRequest;
import com.dravofen.android.util.StringUtils;
import com.dravofen.base.domain.Dictionary;
import com.dravofen.common.SchoolLoginInfo;
import com.dravofen.tm.crm.domain.Customer;
import com.dravofen.tm.reg.domain.Student;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.SettingsStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.LogUtil;
import unnamed.ToastUtil;

/**
 * @Description 弹出增加客户对话框
 */
public class CustomerPopupWindow extends BaseActivity {

    static final String TAG = CustomerPopupWindow.class.getSimpleName();

    private EditText nameEdit, phoneEdit, remarkEdit;

    private Spinner schoolSpinner;

    private Button sureButton,cancelButton;

    /**
     * Core 5, max 10 threads, queue of one. When 10 threads are busy and one task is waiting, a
     * new task evicts the waiting one. Idle threads, core ones too (onCreate), end after 60 s, so
     * none outlives the window for long.
     */
    public ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 10, 60,TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1),new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Keyed by school name, and filled by loadSchoolNames. onClick uses it to check the spinner
     * choice, and the upload thread uses it to get the login for the chosen school.
     */
    Map<String, SchoolLoginInfo> schoolMap;

    private String customerName;
    private String phone;
    /**
     * These form fields are set in onClick on the main thread, then read by uploadCustomer on an
     * executor thread.
     */
    String selectedSchool;
    private String remark;

    /**
     * The contacts query runs even when the setting is off, because it is tested first.
     * FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an Activity.
     */
    public static void showAddCustomerPopup(Context context,String number){
        boolean addToAddressList = SettingsStore.getBoolean("IsAddCustomerToAddressList",true);
        if (isPhoneNotInContacts(context,number) && addToAddressList)
        {
            Intent popupIntent = new Intent(context, CustomerPopupWindow.class);
            popupIntent.putExtra("number", number);
            popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(popupIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_comster_popwin);
        executor.allowCoreThreadTimeOut(true);
        // 获取窗体管理工具
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // showAddCustomerPopup stored the number as a String extra. It is read back as a
        // CharSequence and cast, and is null if the activity was started without it.
        phone = (String) getIntent().getCharSequenceExtra("number");
        initViews();
    }

    private void initViews()
    {
        nameEdit = (EditText) findViewById(R.id.comster_popwin_name);
        phoneEdit = (EditText) findViewById(R.id.comster_popwin_phone);
        phoneEdit.setText(phone);
        remarkEdit = (EditText) findViewById(R.id.comster_popwin_remark);
        schoolSpinner = (Spinner) findViewById(R.id.comster_popwin_school);
        sureButton = (Button) findViewById(R.id.comster_popwin_sure);
        cancelButton = (Button) findViewById(R.id.comster_popwin_cancel);
        // The order follows the HashMap's key order, not the order in LOGIN_INFO. An empty map
        // gives an empty spinner.
        String[] schoolStrArray = loadSchoolNames();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,schoolStrArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        schoolSpinner.setAdapter(adapter);
        // Both buttons share one listener class, which branches on the view id.
        sureButton.setOnClickListener(new SaveClickListener());
        cancelButton.setOnClickListener(new SaveClickListener());
    }

    /**
     * Exact string match on the stored number, so a contact saved as "+86 138…" does not match
     * "138…". Any matching row gives false. A null cursor gives true, and the cursor is closed on
     * both paths.
     */
    public static boolean isPhoneNotInContacts(Context context, String phoneNumber)
    {
        String[] PHONES_PROJECTION = new String[]{ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{ String.valueOf(phoneNumber) },
                null);
        if (cursor != null && cursor.moveToNext())
        {
            cursor.close();
            return false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return true;
    }

    private String[] loadSchoolNames() {
        String loginInfo = AppPreferences.getPreferences(this).getString("LOGIN_INFO", "");
        // This assignment is a side effect that onClick and the upload thread rely on, so it has
        // to run before any click.
        schoolMap = parseSchools(loginInfo);

        String[] schoolStrArray = new String[schoolMap.size()];
        Iterator<String> it = schoolMap.keySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            String schoolName = it.next();
            schoolStrArray[i++] = schoolName;
        }
        return schoolStrArray;
    }

    /**
     * LOGIN_INFO is a JSON object of school objects (keyed "school code,user name"). Bad JSON or a missing field stops parsing and
     * keeps the entries already read. An empty or invalid string gives an empty map.
     */
    private Map<String, SchoolLoginInfo> parseSchools(String schoolStr) {
        Map<String, SchoolLoginInfo> schoolMap = new HashMap<String, SchoolLoginInfo>(16);
        try {
            JSONObject all = new JSONObject(schoolStr);
            JSONArray arr = all.toJSONArray(all.names());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                SchoolLoginInfo info = new SchoolLoginInfo();
                info.setFirstStart(obj.getBoolean("firstStart"));
                info.setCityName(obj.getString("cityName"));
                info.setSchoolName(obj.getString("schoolName"));
                info.setSchoolUrl(obj.getString("schoolUrl"));
                info.setUserId(obj.getString("userId"));
                info.setUserName(obj.getString("userName"));
                info.setUserPwd(obj.getString("userPwd"));
                info.setDynamicKey(obj.getString("dynamicKey"));
                info.setCompanyId(obj.getString("companyId"));

                // Two entries with the same school name keep only the one read last.
                schoolMap.put(info.getSchoolName(), info);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }
        return schoolMap;
    }

    class SaveClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comster_popwin_sure:
                    //保存数据
                    customerName = nameEdit.getText().toString();
                    phone = phoneEdit.getText().toString();
                    selectedSchool = schoolSpinner.getSelectedItem() != null ? schoolSpinner
                            .getSelectedItem().toString() : "";
                    remark = remarkEdit.getText().toString();
                    // With no schools, getSelectedItem is null and selectedSchool is "", so
                    // nothing is sent. The window closes in either case.
                    if (schoolMap.containsKey(selectedSchool)) {
                        SaveCustomerTask task = new SaveCustomerTask();
                        task.execute(0);
                    }
                    finish();
                    break;
                case R.id.comster_popwin_cancel:
                    //取消操作
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    public class SaveCustomerTask extends AsyncTask<Integer, Integer, String> {

        /**
         * Written by the executor thread and read by showResultToast on the main thread to build
         * the message.
         */
        String result = "";

        @Override
        protected String doInBackground(Integer... params) {

            // runSave only queues the upload, so this returns result as it is at that moment, not
            // the upload's outcome.
            return runSave(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            showResultToast(values);

        }

        protected String runSave(Integer... params) {
            // The upload runs on the activity's pool, not on the AsyncTask's own background
            // thread. Progress codes: 1 for success, 2 for a server code with a message, 3 for a
            // bare code or an exception.
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        // The response is split on commas, and its first part is the status code.
                        // For example, "01,name missing" gives result "01name missing" and code 2,
                        // and the toast then shows result.substring(2), which is "name missing".
                        // "00" counts as success, and a lone "01" gives code 3.
                        String[] resultArr =uploadCustomer(schoolMap.get(selectedSchool)).split(",");
                        result = resultArr[0];
                        if ("00".equals(resultArr[0])) {
                            publishProgress(1);
                        } else {
                            if (resultArr.length <2) {
                                publishProgress(3);
                            } else {
                                result += resultArr[1];
                                publishProgress(2);
                            }
                        }
                    } catch (AppException e) {
                        LogUtil.error(TAG, e);
                        // On an exception result holds its message, but code 3 shows a fixed text
                        // and does not use it.
                        result = e.getMessage();
                        publishProgress(3);
                    }

                }
            });
            return result;
        }

        protected void showResultToast(Integer... values) {
            // Called from onProgressUpdate, so this runs on the main thread and can show toasts.
            super.onProgressUpdate(values);
            switch (values[0]) {
                case 1:
                    ToastUtil.show(CustomerPopupWindow.this, "保存成功");
                    break;
                case 2:
                    ToastUtil.show(CustomerPopupWindow.this, "保存失败" + result.substring(2));
                    break;
                case 3:
                    ToastUtil.show(CustomerPopupWindow.this, "保存失败，请检查数据填写是否正确！");
                    break;
                default:
                    break;
            }
        }
    }

    private String uploadCustomer(SchoolLoginInfo loginInfo) throws AppException {
        // Builds the customer from the values copied in onClick, with an empty Student attached,
        // and sends it with the chosen school's login.
        Customer customer = new Customer();
        customer.setName(customerName);
        customer.setPhone(phone);
        customer.setStudent(new Student());
        customer.setRemark(remark);
        return sendCustomer(loginInfo, customer);
    }

    public String sendCustomer(SchoolLoginInfo loginInfo,
                               Customer customer) throws AppException {
        try {
            // Limits any Dictionary-typed property to its id field when fastjson serialises the
            // customer.
            SimplePropertyPreFilter subFilter = new SimplePropertyPreFilter(Dictionary.class);
            subFilter.getIncludes().add("id");
            PackageManager packageManager = getPackageManager();
            String version = packageManager
                    .getPackageInfo(getPackageName(), 0).versionName;
            String appName = (String) packageManager
                    .getApplicationLabel(packageManager.getApplicationInfo(
                            getPackageName(), 0));
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission. A SecurityException here is wrapped
            // below as a network AppException.
            String deviceId = tm.getDeviceId();
            ServiceRequest r = new ServiceRequest("0041");
            r.setAppName(appName);
            r.setDeviceId(deviceId);
            r.setVersion(version);// 版本信息
            r.setUserId(loginInfo.getUserId());
            r.setUserName(loginInfo.getUserName());
            r.setMethod("uploadXMLData");
            // An empty id means a new record, so the request asks for an insert; otherwise it asks
            // for an update.
            if (StringUtils.isEmpty(customer.getId())) {
                r.setOperation("insert");
            } else {
                r.setOperation("update");
            }

            // 替换
            String tel = customer.getPhone();
            // Normalises the number before sending, so "+86 138-0000-0000" becomes "13800000000".
            // The customer object itself is changed.
            tel = tel.replace("+86", "");
            tel = tel.replace("-", "");
            tel = tel.replace(" ", "");
            customer.setPhone(tel);
            String strData = JSON.toJSONString(customer, subFilter);

            r.setData(strData);// Json字符串

            // 提交数据
            return r.send(loginInfo.getSchoolUrl() + "/comm/busService",
                    loginInfo.getDynamicKey());
        } catch (Exception e) {
            // AppExceptions pass through unchanged. Any other failure, such as a missing package
            // entry or an I/O error, is wrapped so that callers only catch AppException.
            if (e instanceof AppException) {
                throw (AppException) e;
            } else {
                throw AppException.network(e);
            }
        }
    }

}
