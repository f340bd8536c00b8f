/*
 * Gates entry to the app behind a drawn pattern: the pattern saved in the "gesture" preferences is
 * compared with what the user draws on UnlockView, and a match starts a background login with the
 * saved username and password. onCreate loads the saved credentials and school data in setParam
 * before it wires views and listeners, and the listener and callbacks read those fields. Login
 * results arrive through the ResponseCallback methods. Success saves user, school and
 * login-history data, then opens CustomerActivity once session parameters exist. Failure, no
 * network, five wrong patterns or the forget link send the user to LoginActivity.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.dravofen.common.LoginInfo;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.widget.UnlockView;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppPreferences;
import unnamed.DeviceNetUtil;
import unnamed.HistoryCodec;
import unnamed.ListResult;
import unnamed.LogUtil;
import unnamed.Md5Util;
import unnamed.MessageUtil;
import unnamed.PreferenceHelper;
import unnamed.RequestSender;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.SchoolInfo;
import unnamed.SchoolRepository;
import unnamed.ServiceHotline;
import unnamed.SessionManager;
import unnamed.StringUtil;
import unnamed.TaskExecutor;
import unnamed.UserInfo;

public class FingerprintUnlockActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {

    private static final String TAG = FingerprintUnlockActivity.class.getSimpleName();
    private UnlockView mUnlockView;
    private TextView mUnlockText;
    private TextView forget;
    /**
     * Saved pattern string, read from key "key" in the "gesture" preferences and compared as an
     * exact string with each drawn pattern.
     */
    private String pwd;
    /**
     * userInfo holds the saved credentials and school fields through PreferenceHelper. share is
     * AppPreferences and holds isLogin, companyId and the encoded LOGIN_INFO history.
     */
    private SharedPreferences sp;
    private boolean isFinger;
    private SharedPreferences userInfo;
    /**
     * Number of wrong patterns drawn since this activity was created; reaching 5 forces a logout.
     */
    private int error = 0;
    private LinearLayout loadingLayout;
    private TaskExecutor baseThread;
    private String username;
    private String cityName;
    private String schoolName;
    private String schoolUrl;
    private String schoolCode;
    /**
     * password is the value as stored; passwordMd5 is what is sent to the server.
     */
    private String password;
    private String passwordMd5;
    /**
     * Set only when a logout path finds a school whose name matches the saved one. While it is
     * null, login success takes the company id from the server's user record.
     */
    private SchoolInfo schoolInfoClass;
    /**
     * Login history decoded from LOGIN_INFO; it is changed in memory and re-encoded into
     * preferences after every edit.
     */
    private HashMap<String, LoginInfo> history;
    private SharedPreferences share;

    /**
     * Runs after setContentView and before setStyle and setListener, both of which use these
     * views.
     */
    private void findView() {
        mUnlockView = (UnlockView) findViewById(R.id.unlock);
        mUnlockText = (TextView) findViewById(R.id.unlock_text);
        forget = (TextView) findViewById(R.id.forget_unlock);
        loadingLayout = (LinearLayout) findViewById(R.id.progressbar_layout);
    }

    /**
     * Returns true only when a manager exists, an active network reports connected and its state
     * is CONNECTED; any other case gives false. setParam uses it to choose between the server and
     * the local school list.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // 获取NetworkInfo对象
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // 判断当前网络状态是否为连接状态
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 等待参数加载完成后跳转到CustomerActivity
     */
    private void loadParamAndStartActivity() {
        // Polls up to 240 times, 500 ms apart, so at most about 120 seconds, on the calling
        // thread. After the limit it goes on even if the params are still null.
        int count = 0;
        while (SessionManager.getParams() == null && count < 240) {
            count++;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The logout paths set isLogin back to false.
        share.edit().putBoolean("isLogin", true).apply();
        Intent intent = new Intent(FingerprintUnlockActivity.this, CustomerActivity.class);
        intent.putExtra("isFirst", false);
        intent.putExtra("isAccess", true);
        startActivity(intent);
        finish();
    }

    private void login() {
        // Message id 65553 marks this as the login request; onCallbackFromThread treats only that
        // id as a login result.
        final HashMap<String, String> loginParams = new HashMap<>(16);
        loginParams.put("username", username);
        loginParams.put("password", passwordMd5);
        try {
            if (DeviceNetUtil.isNetworkAvailable(this)) {
                // When the IP is already known the request goes out at once. Otherwise network
                // info is refreshed on a TaskExecutor thread first so the ip field is filled.
                if (StringUtil.isNotBlank(AppContext.ipAddress)) {//判断设备IP地址
                    loginParams.put("ip", AppContext.ipAddress + "(" + AppContext.ipDetail + ")");//设备IP地址
                    loginParams.put("deviceId", AppContext.deviceId);//设备ID
                    loginParams.put("deviceMac", AppContext.deviceMac);//Mac地址
                    RequestSender.send(this, this,
                            65553, null, loginParams);
                } else {
                    baseThread.getExecutor().execute(() -> {
                        try {
                            DeviceNetUtil.refreshNetworkInfo(this);
                        } catch (Exception e) {
                            LogUtil.error(TAG, e);
                        }
                        loginParams.put("ip", AppContext.ipAddress + "(" + AppContext.ipDetail + ")");//设备IP地址
                        loginParams.put("deviceId", AppContext.deviceId);//设备ID
                        loginParams.put("deviceMac", AppContext.deviceMac);//Mac地址
                        RequestSender.send(this, this,
                                65553, null, loginParams);
                    });
                }
            } else {
                // With no network, or if sending throws, the user goes to the password login
                // screen instead.
                jumpToActivity(false);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, e);
            jumpToActivity(false);
        }
    }

    private void setListener() {
        forget.setOnClickListener(this);
        mUnlockView.setOnUnlockListener(new UnlockView.OnUnlockListener() {
            @Override
            public boolean isPasswordCorrect(String password) {
                if (password.equals(pwd)) {
                    return true;
                }
                return false;
            }

            @Override
            public void onUnlockFailed() {
                // Example: the first failure sets error to 1 and shows 4 tries left. The fifth
                // sets it to 5, shows 0 and triggers the forced logout below.
                error++;
                mUnlockText.setText("密码错误，还可以再输入" + (5 - error) + "次");
                mUnlockText.setTextColor(Color.RED);
                // Clears the saved password both in userInfo and in the matching history entry, so
                // the next login asks for it again.
                if (error == 5) {
                    // 错误次数用完，清空密码并返回登录界面
                    userInfo.edit().putString("USER_PASSWORD", "").apply();
                    String schoolName = userInfo.getString("SCHOOL_NAME", "");
                    for (SchoolInfo schoolInfo : SchoolRepository.getSchools(FingerprintUnlockActivity.this)) {
                        if (schoolInfo.getSchoolName().equals(schoolName)) {
                            schoolInfoClass = schoolInfo;
                            // History is looked up here under "schoolCode,userName". The loop
                            // stops at the first school with the saved name, and with no match the
                            // history is left untouched.
                            String historyKey = schoolInfoClass.getSchoolCode() + "," + userInfo.getString("USER_NAME", "");
                            if (history != null && schoolInfoClass != null && history.containsKey(historyKey)) {
                                LoginInfo loginInfo = history.get(historyKey);
                                loginInfo.setUserPwd("");
                                history.put(historyKey, loginInfo);
                                AppPreferences.getPreferences(FingerprintUnlockActivity.this).edit().putString("LOGIN_INFO", HistoryCodec.encode(history)).apply();
                            }
                            break;
                        }
                    }
                    // CLEAR_TOP plus the logout and isForcedInput extras go to LoginActivity,
                    // which opens in place of this screen.
                    share.edit().putBoolean("isLogin", false).apply();
                    Intent intent = new Intent(FingerprintUnlockActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("logout", true);
                    intent.putExtra("isForcedInput", true);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onUnlockSuccess() {
                // Shows progress and starts login; the result comes back through the two
                // ResponseCallback methods.
                mUnlockText.setText("正在登录,请稍候...");
                mUnlockText.setTextColor(FingerprintUnlockActivity.this.getResources().getColor(R.color.text_green));
                loadingLayout.setVisibility(View.VISIBLE);
                login();
            }
        });
    }

    private void setParam() {
        // Must run before findView and setListener use these fields, because the listener and
        // login read pwd, username, passwordMd5 and history.
        userInfo = PreferenceHelper.getPreferences(this);
        sp = getSharedPreferences("gesture", MODE_PRIVATE);
        pwd = sp.getString("key", "");
        isFinger = getIntent().getBooleanExtra("isFinger", false);
        history = HistoryCodec.decode(AppPreferences.getPreferences(this).getString("LOGIN_INFO", "[]"));
        baseThread = new TaskExecutor();
        // The school list is fetched from the server when online and read from local storage
        // otherwise; the lookups further down use whichever list results.
        if (isNetworkAvailable(this)) {
            SchoolRepository.loadFromServer(this);
        } else {
            SchoolRepository.loadFromLocal(this);
        }
        userInfo = PreferenceHelper.getPreferences(this);
        share = AppPreferences.getPreferences(FingerprintUnlockActivity.this);
        password = userInfo.getString("USER_PASSWORD", "");
        // A stored value shorter than 22 characters is treated as plain text and hashed. For
        // example, the 6-character "abc123" gets hashed, while a 32-character hex digest is sent
        // unchanged.
        if (password.length() < 22) {
            passwordMd5 = Md5Util.md5(password);
        } else {
            passwordMd5 = password;
        }
        username = userInfo.getString("USER_NAME", "");
        cityName = userInfo.getString("CITY_NAME", "");
        schoolCode = share.getString("companyId", "");
        // The saved companyId becomes the global school id before login.
        AppContext.schoolId = schoolCode;
        cityName = userInfo.getString("CITY_NAME", "");
        // With an empty school list, the name and URL saved at the last login are used; otherwise
        // they are looked up by code. If schoolCode is empty, both stay null.
        if (StringUtil.isNotEmpty(schoolCode)) {
            if (SchoolRepository.getSchools(FingerprintUnlockActivity.this).size() == 0) {
                schoolName = userInfo.getString("SCHOOL_NAME", "");
                schoolUrl = userInfo.getString("SCHOOL_URL", "");
            } else {
                schoolName = SchoolRepository.getSchoolName(schoolCode, FingerprintUnlockActivity.this);
                schoolUrl = SchoolRepository.getSchoolUrl(schoolCode, FingerprintUnlockActivity.this);
            }
        }
    }

    private void setStyle() {
        // MODE_CHECK makes UnlockView verify the drawn pattern through isPasswordCorrect rather
        // than record a new one.
        mUnlockView.setMode(UnlockView.MODE_CHECK);
        mUnlockView.setVisibility(View.VISIBLE);
        mUnlockText.setVisibility(View.VISIBLE);
    }

    /**
     * 跳转到新页面
     *
     * @param isOk 是否正常跳转Activity,true 跳到CustomerActivity，false跳到LoginActivity
     */
    public void jumpToActivity(boolean isOk) {
        if (isOk) {
            // May block for up to two minutes while session parameters load.
            loadParamAndStartActivity();
        } else {
            Intent intent = new Intent(FingerprintUnlockActivity.this, LoginActivity.class);
            intent.putExtra("isAccess", false);
            intent.putExtra("isFirst", false);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCallbackFromThread(int msgId, Map<String, String> requestParams, ListResult listResult) {
        // Callbacks with other ids only hide the loader. For the login id, the first list item is
        // taken as the UserInfo.
        if (msgId != 65553) {
            loadingLayout.setVisibility(View.GONE);
        } else {
            UserInfo user = (UserInfo) listResult.getItems().get(0);
            ServiceHotline.cardNumber = user.getDetailInfo().getCardNumber();
            AppContext.setUserInfo(user);
            // Saves the login data back to userInfo so the next launch's setParam reads it. The
            // password is saved as it was stored, not as the hash.
            userInfo.edit().putBoolean("FIRST", false).apply();
            userInfo.edit().putString("CITY_NAME", cityName).apply();
            userInfo.edit().putString("SCHOOL_NAME", schoolName).apply();
            userInfo.edit().putString("SCHOOL_URL", AppContext.schoolUrl).apply();
            userInfo.edit().putString("USER_ID", AppContext.userId).apply();
            userInfo.edit().putString("USER_NAME", AppContext.userName).apply();
            userInfo.edit().putString("USER_PASSWORD", password).apply();
            // Fills a fixed key when the server gave none, so a non-empty KEY is always saved.
            if (StringUtil.isEmpty(AppContext.dynamicKey)) {
                AppContext.dynamicKey = "15382674";
            }
            userInfo.edit().putString("KEY", AppContext.dynamicKey).apply();
            userInfo.edit().putString("nickName", AppContext.nickName).apply();
            userInfo.edit().putInt("USER_TYPE", AppContext.userType).apply();
            // The company id is taken from the matched school first, then from the user record. It
            // is saved as companyId and used as the preference key for a
            // "userId,dynamicKey,schoolName" value.
            if (schoolInfoClass != null && !StringUtil.isEmpty(schoolInfoClass.getSchoolCode())) {
                AppContext.companyId = schoolInfoClass.getSchoolCode();
            } else {
                AppContext.companyId = user.getCompanyId();
            }
            AppContext.companyId = AppContext.companyId;
            AppContext.cityName = cityName;
            share.edit().putString("companyId", AppContext.companyId).apply();
            String value = AppContext.userId + "," + AppContext.dynamicKey + "," + schoolName;
            share.edit().putString(AppContext.companyId, value).apply();
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setFirstStart(false);
            loginInfo.setCityName(cityName);
            loginInfo.setSchoolName(schoolName);
            loginInfo.setSchoolUrl(AppContext.schoolUrl);
            loginInfo.setUserId(AppContext.userId);
            loginInfo.setUserName(AppContext.userName);
            loginInfo.setUserPwd(password);
            loginInfo.setDynamicKey(AppContext.dynamicKey);
            loginInfo.setCompanyId(AppContext.companyId);
            // The new history entry is keyed by the company id alone, not by the
            // "schoolCode,userName" form used on logout.
            history.put(AppContext.companyId, loginInfo);
            share.edit().putString("LOGIN_INFO", HistoryCodec.encode(history)).apply();
            // After saving, the company id is chosen again, this time preferring the server's
            // value over the matched school code.
            if (StringUtil.isNotEmpty(user.getCompanyId())) {
                AppContext.companyId = user.getCompanyId();
            } else if (schoolInfoClass != null && StringUtil.isNotEmpty(schoolInfoClass.getSchoolCode())) {
                AppContext.companyId = schoolInfoClass.getSchoolCode();
            }
            AppContext.companyId = AppContext.companyId;
            // Starts loading session params; jumpToActivity(true) then polls
            // SessionManager.getParams until they arrive or the wait runs out.
            SessionManager.loadParams();
            jumpToActivity(true);
        }
    }

    @Override
    public void onCallbackFromThreadWithFail(int msgId, Map<String, String> requestParams, ResponseError responseError) {
        // If the activity is finishing or there is no error object, the user goes straight to
        // LoginActivity.
        if (isFinishing() || responseError == null) {
            jumpToActivity(false);
        } else {
            // This exact server message is routed like a success, to CustomerActivity.
            if ("管理员或者普通员工".equals(responseError.getMessage())) {
                jumpToActivity(true);
            } else {
                // Every other failure hides the loader and ends in LoginActivity. The listed HTTP
                // codes and any message containing "连接失败" show the same network hint. Other
                // non-null messages are shown through makeToast.
                loadingLayout.setVisibility(View.GONE);
                if (!isFinishing()) {
                    if ("502".equals(responseError.getMessage())) {
                        MessageUtil.show(this, "登录失败，请检查网络是否连接");
                    } else if ("500".equals(responseError.getMessage())) {
                        MessageUtil.show(this, "登录失败，请检查网络是否连接");//服务器内部错误
                    } else if ("503".equals(responseError.getMessage())) {
                        MessageUtil.show(this, "登录失败，请检查网络是否连接");//服务当前不能处理请求
                    } else if ("400".equals(responseError.getMessage())) {
                        MessageUtil.show(this, "登录失败，请检查网络是否连接");//错误请求
                    } else if ("401".equals(responseError.getMessage())) {
                        MessageUtil.show(this, "登录失败，请检查网络是否连接");//未授权
                    } else if ("403".equals(responseError.getMessage())) {
                        MessageUtil.show(this, "登录失败，请检查网络是否连接");//被拒绝
                    } else if ("404".equals(responseError.getMessage())) {
                        MessageUtil.show(this, "登录失败，请检查网络是否连接");//没找到
                    } else {
                        if (responseError.getMessage() != null && responseError.getMessage().contains("连接失败")) {
                            MessageUtil.show(this, "登录失败，请检查网络是否连接");
                        } else {
                            if (responseError.getMessage() != null) {
                                responseError.makeToast(this);
                            }
                        }
                    }
                }
                jumpToActivity(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_unlock:
                // Does the same clearing as the fifth failed pattern. Here the password and
                // history writes use commit, so they are written before LoginActivity starts.
                userInfo.edit().putString("USER_PASSWORD", "").commit();
                String schoolName = userInfo.getString("SCHOOL_NAME", "");
                for (SchoolInfo schoolInfo : SchoolRepository.getSchools(FingerprintUnlockActivity.this)) {
                    if (schoolInfo.getSchoolName().equals(schoolName)) {
                        schoolInfoClass = schoolInfo;
                        String historyKey = schoolInfoClass.getSchoolCode() + "," + userInfo.getString("USER_NAME", "");
                        if (history != null && schoolInfoClass != null && history.containsKey(historyKey)) {
                            LoginInfo loginInfo = history.get(historyKey);
                            loginInfo.setUserPwd("");
                            history.put(historyKey, loginInfo);
                            AppPreferences.getPreferences(FingerprintUnlockActivity.this).edit().putString("LOGIN_INFO", HistoryCodec.encode(history)).commit();
                        }
                        break;
                    }
                }
                share.edit().putBoolean("isLogin", false).apply();
                Intent intent = new Intent(FingerprintUnlockActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("logout", true);
                intent.putExtra("isForcedInput", true);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: setParam needs no views, findView must come before setStyle and
        // setListener, and the layout must be set before findView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_unlock);
        setParam();
        findView();
        setStyle();
        setListener();
    }
}
