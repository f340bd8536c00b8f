/*
 * Unlocks a saved login with the fingerprint sensor, then logs in again with the stored
 * credentials. On creation it loads the school list (from the server when a network is up,
 * otherwise locally), reads the stored user name, password, school and gesture key from
 * preferences, and starts a fingerprint scan. A matched scan calls login(), which sends request
 * 65553. Its success callback stores the returned user in AppContext and preferences, updates the
 * saved login history and opens CustomerActivity; failures go to LoginActivity. Five failed scans
 * send the user to FingerprintUnlockActivity when a gesture key exists, or else clear the saved
 * password and return to LoginActivity.
 */
package com.fendarix.wyapps.agent.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.dravofen.common.LoginInfo;
import com.fendarix.wyapps.agent.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.FingerprintHelper;
import unnamed.HistoryCodec;
import unnamed.ListResult;
import unnamed.Md5Util;
import unnamed.DeviceNetUtil;
import unnamed.ServiceHotline;
import unnamed.UserInfo;
import unnamed.PreferenceHelper;
import unnamed.ResponseError;
import unnamed.LogUtil;
import unnamed.AppPreferences;
import unnamed.MessageUtil;
import unnamed.SchoolInfo;
import unnamed.TaskExecutor;
import unnamed.ResponseCallback;
import unnamed.RequestSender;
import unnamed.SchoolRepository;
import unnamed.SessionManager;
import unnamed.StringUtil;

public class FingerprintVerificationActivity extends BaseActivity implements ResponseCallback {
    private final String TAG = FingerprintVerificationActivity.class.getSimpleName();
    private ImageView fingerPrintImageView;
    private LinearLayout loadingLayout;
    private TextView usePasswordTextView,useGestureTextView, fingerPrintTipTextView;
    /**
     * All filled by setParam. schoolName and schoolUrl stay null when no companyId is stored. key
     * is the gesture pattern saved by GestureUnlockActivity in the "gesture" preferences.
     */
    private String username, password, passwordMd5, schoolName, schoolUrl, cityName, key;
    /**
     * Counts failed fingerprint scans for this activity instance; it starts at 0 and only grows,
     * so the fifth failure triggers selectJump.
     */
    private int errorNum;
    /**
     * Set only in failureDetection, so it is usually null when the login callback runs, and the
     * company id then comes from the server's user.
     */
    private SchoolInfo schoolInfoClass;
    /**
     * Saved logins decoded from the LOGIN_INFO preference; the whole map is re-encoded with
     * HistoryCodec.encode each time an entry changes.
     */
    private HashMap<String, LoginInfo> history = new HashMap<>();
    /**
     * userInfo holds the USER_*, SCHOOL_* and CITY_NAME values; share holds companyId, LOGIN_INFO
     * and isLogin.
     */
    private SharedPreferences userInfo;
    private SharedPreferences share;
    private TaskExecutor baseThread;
    private String schoolCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print_verification);
        // setParam must run first because setStyle reads key and the scan success path uses
        // username and passwordMd5.
        setParam();
        findView();
        setStyle();
        setListener();

        // The scan starts right away; if setting it up throws, the password login screen opens
        // instead.
        try {
            fingerprintIdentification();
        } catch (Exception e) {
            LogUtil.error(TAG, e);
            usePassword();
        }

    }

    private void setParam() {
        baseThread = new TaskExecutor();
        // Chooses where SchoolRepository gets its list before getSchools is read below.
        if (isNetworkAvailable(FingerprintVerificationActivity.this)) {
            SchoolRepository.loadFromServer(this);
        } else {
            SchoolRepository.loadFromLocal(this);
        }
        userInfo = PreferenceHelper.getPreferences(this);
        share = AppPreferences.getPreferences(this);
        SharedPreferences sharedPreferences = getSharedPreferences("gesture", Activity.MODE_PRIVATE);
        String saveJson = share.getString("LOGIN_INFO", "[]");
        history = HistoryCodec.decode(saveJson);
        password = userInfo.getString("USER_PASSWORD", "");
        // A stored value of 22 or more characters is taken as already hashed and sent as is; a
        // shorter one, such as a 6-character password, is hashed with Md5Util first. The unhashed
        // stored value stays in password so it can be written back after login.
        if (password.length() < 22) {
            passwordMd5 = Md5Util.md5(password);
        } else {
            passwordMd5 = password;
        }
        username = userInfo.getString("USER_NAME", "");
        cityName = userInfo.getString("CITY_NAME", "");
        schoolCode = share.getString("companyId", "");
        // Makes the stored company id visible to the rest of the app before any request is sent.
        AppContext.schoolId = schoolCode;
        cityName = userInfo.getString("CITY_NAME", "");
        key = sharedPreferences.getString("key", "");

        // With no stored company id the school fields stay null; if the repository holds no
        // schools, the name and URL saved at the last login are used instead.
        if (StringUtil.isNotBlank(schoolCode)) {
            if (SchoolRepository.getSchools(this).size() == 0) {
                schoolName = userInfo.getString("SCHOOL_NAME", "");
                schoolUrl = userInfo.getString("SCHOOL_URL", "");
            } else {
                schoolName = SchoolRepository.getSchoolName(schoolCode, this);
                schoolUrl = SchoolRepository.getSchoolUrl(schoolCode, this);
            }
        }

    }

    private void findView() {
        fingerPrintImageView = (ImageView) findViewById(R.id.finger_print_image);
        usePasswordTextView = (TextView) findViewById(R.id.use_password);
        useGestureTextView = (TextView) findViewById(R.id.use_gesture);
        fingerPrintTipTextView = (TextView) findViewById(R.id.finger_print_tip);
        loadingLayout = (LinearLayout) findViewById(R.id.progressbar_layout);
    }

    private void setStyle() {
        // 用户没有设置手势密码，隐藏掉跳转到手势界面的选项
        if (StringUtil.isEmpty(key)) {
            useGestureTextView.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        setFingerPrintImageViewClickListener();
        setUsePasswordTextViewClickListener();
        setUseGestureTextViewClickListener();
    }

    private void setFingerPrintImageViewClickListener() {
        // Tapping the image starts another scan, so the user can retry after an error.
        fingerPrintImageView.setOnClickListener(v -> fingerprintIdentification());
    }

    private void setUsePasswordTextViewClickListener() {
        usePasswordTextView.setOnClickListener(v -> usePassword());
    }

    private void setUseGestureTextViewClickListener() {
        useGestureTextView.setOnClickListener(v -> {
            // Finishing here removes this screen once the gesture screen takes over.
            startActivity(new Intent(FingerprintVerificationActivity.this, FingerprintUnlockActivity.class));
            finish();
        });
    }

    /**
     * Opens LoginActivity with forced input but does not finish this activity, which stays open
     * beneath it.
     */
    private void usePassword() {
        Intent i = new Intent(FingerprintVerificationActivity.this, LoginActivity.class);
        i.putExtra("isAccess", false);
        i.putExtra("isForcedInput", true);
        i.putExtra("isFirst", false);
        startActivity(i);
    }

    /**
     * If FingerprintHelper reports no support, nothing is started and the user must pick the
     * password or gesture option.
     */
    private void fingerprintIdentification() {
        FingerprintHelper fingerprintHelper = FingerprintHelper.getInstance(FingerprintVerificationActivity.this);
        if (fingerprintHelper.isSupported()) {
            fingerprintHelper.authenticate(new FingerprintHelper.FingerprintCallback() {
                @Override
                public void onSucceeded() {
                    // Shows the loading layout and a green tip before the login request is sent.
                    loadingLayout.setVisibility(View.VISIBLE);
                    fingerPrintTipTextView.setText("验证通过正在登录中...");
                    fingerPrintTipTextView.setTextColor(getResources().getColor(R.color.text_green));
                    login();
                }

                @Override
                public void onFailed() {
                    FingerprintVerificationActivity.this.failureDetection();
                }

                @Override
                public void onError(int i, String s) {
                    // Every error except code 5 is shown as a long toast with the helper's
                    // message; code 5 is ignored.
                    if (5 != i) {
                        Toast.makeText(FingerprintVerificationActivity.this, "错误:" + s, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onAuthenticationStart() {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Each failed scan adds one and shows the tries left out of 5; for example, the second failure
     * shows 3.
     */
    private void failureDetection() {
        errorNum++;
        fingerPrintTipTextView.setText("指纹错误，还可以再输入" + (5 - errorNum) + "次");
        fingerPrintTipTextView.setTextColor(Color.RED);
        if (errorNum >= 5) {
            // Without a gesture fallback, the saved password is wiped from USER_PASSWORD and from
            // the history entry keyed "schoolCode,userName" of the school whose name matches
            // SCHOOL_NAME, so the next login needs the password typed again.
            if (StringUtil.isEmpty(key)) {
                userInfo.edit().putString("USER_PASSWORD", "").apply();
                String schoolName = userInfo.getString("SCHOOL_NAME", "");
                // Stops at the first school with a matching name; with no match the history is
                // left unchanged.
                for (SchoolInfo info : SchoolRepository.getSchools(this)) {
                    if (info.getSchoolName().equals(schoolName)) {
                        schoolInfoClass = info;
                        String historyKey = schoolInfoClass.getSchoolCode() + "," + userInfo.getString("USER_NAME", "");
                        if (history != null && history.containsKey(historyKey)) {
                            LoginInfo loginInfo = history.get(historyKey);
                            loginInfo.setUserPwd("");
                            history.put(historyKey, loginInfo);
                            share.edit().putString("LOGIN_INFO", HistoryCodec.encode(history)).apply();
                        }
                        break;
                    }
                }
            }
            selectJump();
        }
    }

    /**
     * A stored gesture key sends the user to FingerprintUnlockActivity. Otherwise isLogin is
     * cleared and LoginActivity opens with FLAG_ACTIVITY_CLEAR_TOP and forced input. This screen
     * finishes in both cases.
     */
    private void selectJump() {
        if (StringUtil.isNotEmpty(key)) {
            startActivity(new Intent(FingerprintVerificationActivity.this, FingerprintUnlockActivity.class));
            finish();
        } else {
            share.edit().putBoolean("isLogin", false).apply();
            Intent intent = new Intent();
            intent.setClass(FingerprintVerificationActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isAccess", false);
            intent.putExtra("isForcedInput", true);
            intent.putExtra("isFirst", false);
            startActivity(intent);
            finish();
        }
    }

    private void login() {
        // Request 65553 carries the user name, the MD5 password, and the device IP, id and MAC
        // taken from AppContext; its reply arrives in onCallbackFromThread or
        // onCallbackFromThreadWithFail.
        final Map<String, String> params = new HashMap<>(16);
        params.put("username", username);
        params.put("password", passwordMd5);
        try {
            if (DeviceNetUtil.isNetworkAvailable(FingerprintVerificationActivity.this)) {
                // When no IP is cached, network details are refreshed on the TaskExecutor's
                // background executor before sending. The request still goes out if the refresh
                // throws, using whatever AppContext then holds.
                if (StringUtil.isNotEmpty(AppContext.ipAddress)) {
                    params.put("ip", AppContext.ipAddress + "(" + AppContext.ipDetail + ")");
                    params.put("deviceId", AppContext.deviceId);
                    params.put("deviceMac", AppContext.deviceMac);
                    RequestSender.send(FingerprintVerificationActivity.this, this, 65553, null, params);
                } else {
                    baseThread.getExecutor().execute(() -> {
                        try {
                            DeviceNetUtil.refreshNetworkInfo(FingerprintVerificationActivity.this);
                        } catch (Exception e) {
                            LogUtil.error(TAG, e);
                        }
                        params.put("ip", AppContext.ipAddress + "(" + AppContext.ipDetail + ")");
                        params.put("deviceId", AppContext.deviceId);
                        params.put("deviceMac", AppContext.deviceMac);
                        RequestSender.send(FingerprintVerificationActivity.this, this, 65553, null, params);
                    });
                }
            } else {
                // Without a network no request is made and the regular login screen opens.
                jumpToActivity(false);
            }

        } catch (Exception e) {
            LogUtil.error(TAG, e);
            jumpToActivity(false);
        }
    }

    @Override
    public void onCallbackFromThread(int requestCode, Map<String, String> params, ListResult result) {
        // Only request 65553 is handled; any other code just hides the loading layout.
        switch (requestCode) {
            case 65553:
                // Expects the result to hold at least one item, the logged-in UserInfo.
                UserInfo user = (UserInfo) result.getItems().get(0);
                ServiceHotline.cardNumber = user.getDetailInfo().getCardNumber();
                AppContext.setUserInfo(user);
                userInfo.edit().putBoolean("FIRST", false).apply();
                userInfo.edit().putString("CITY_NAME", cityName).apply();
                userInfo.edit().putString("SCHOOL_NAME", schoolName).apply();
                userInfo.edit().putString("SCHOOL_URL", AppContext.schoolUrl).apply();
                userInfo.edit().putString("USER_ID", AppContext.userId).apply();
                userInfo.edit().putString("USER_NAME", AppContext.userName).apply();
                userInfo.edit().putString("USER_PASSWORD", password).apply();
                // A blank dynamic key from the server is replaced by a fixed default before it is
                // stored.
                if (StringUtil.isBlank(AppContext.dynamicKey)) {
                    AppContext.dynamicKey = "15382674";
                }
                userInfo.edit().putString("KEY", AppContext.dynamicKey).apply();
                userInfo.edit().putString("nickName", AppContext.nickName).apply();
                userInfo.edit().putInt("USER_TYPE", AppContext.userType).apply();

                // For the history entry, the company id comes from schoolInfoClass when it has a
                // code, otherwise from the returned user.
                if (schoolInfoClass != null && !StringUtil.isBlank(schoolInfoClass.getSchoolCode())) {
                    AppContext.companyId = schoolInfoClass.getSchoolCode();
                } else {
                    AppContext.companyId = user.getCompanyId();
                }
                AppContext.companyId = AppContext.companyId;
                AppContext.cityName = cityName;

                share.edit().putString("companyId", AppContext.companyId).apply();
                // Stores "userId,dynamicKey,schoolName" under the company id itself as the
                // preference key.
                String str = AppContext.userId + "," + AppContext.dynamicKey + "," + schoolName;
                share.edit().putString(AppContext.companyId, str).apply();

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
                // The history entry is keyed by company id alone and replaces any earlier entry
                // for that company.
                history.put(AppContext.companyId, loginInfo);
                share.edit().putString("LOGIN_INFO", HistoryCodec.encode(history)).apply();

                // After saving, the active company id prefers the server's value and falls back to
                // schoolInfoClass; if both are blank it keeps the value chosen above.
                if (StringUtil.isNotBlank(user.getCompanyId())) {
                    AppContext.companyId = user.getCompanyId();
                } else if (schoolInfoClass != null && StringUtil.isNotBlank(schoolInfoClass.getSchoolCode())) {
                    AppContext.companyId = schoolInfoClass.getSchoolCode();
                }
                AppContext.companyId = AppContext.companyId;
                // Loads the session parameters that loadParamAndStartActivity waits for through
                // SessionManager.getParams().
                SessionManager.loadParams();
                jumpToActivity(true);
                break;
            default:
                loadingLayout.setVisibility(View.GONE);
                break;

        }

    }

    @Override
    public void onCallbackFromThreadWithFail(int requestCode, Map<String, String> pairs, ResponseError clientError) {
        // A finishing activity or a missing error both just open the login screen.
        if (isFinishing() ||clientError==null) {
            jumpToActivity(false);
            return;
        }
        // This exact message is treated as a successful login and continues to CustomerActivity.
        if("管理员或者普通员工".equals(clientError.getMessage())){
            jumpToActivity(true);
        }else {
            // Each listed HTTP status string, and any message containing the connection-failure
            // text, shows the same network hint; other non-null messages use the error's own
            // toast. All of them then open LoginActivity.
            if ("502".equals(clientError.getMessage())) {
                MessageUtil.show(FingerprintVerificationActivity.this, "登录失败，请检查网络是否连接");
            } else if ("500".equals(clientError.getMessage())) {
                MessageUtil.show(FingerprintVerificationActivity.this, "登录失败，请检查网络是否连接");
            } else if ("503".equals(clientError.getMessage())) {
                MessageUtil.show(FingerprintVerificationActivity.this, "登录失败，请检查网络是否连接");
            } else if ("400".equals(clientError.getMessage())) {
                MessageUtil.show(FingerprintVerificationActivity.this, "登录失败，请检查网络是否连接");
            } else if ("401".equals(clientError.getMessage())) {
                MessageUtil.show(FingerprintVerificationActivity.this, "登录失败，请检查网络是否连接");
            } else if ("403".equals(clientError.getMessage())) {
                MessageUtil.show(FingerprintVerificationActivity.this, "登录失败，请检查网络是否连接");
            } else if ("404".equals(clientError.getMessage())) {
                MessageUtil.show(FingerprintVerificationActivity.this, "登录失败，请检查网络是否连接");
            } else if (clientError.getMessage() != null && clientError.getMessage().contains("连接失败")) {
                MessageUtil.show(FingerprintVerificationActivity.this, "登录失败，请检查网络是否连接");
            } else if (clientError.getMessage() != null) {
                clientError.makeToast(FingerprintVerificationActivity.this);
            }
            jumpToActivity(false);
        }
    }

    /**
     * true waits for session parameters and opens CustomerActivity; false opens LoginActivity
     * without the forced-input extra. Both finish this activity.
     */
    public void jumpToActivity(boolean isLogin) {
        if (isLogin) {
            loadParamAndStartActivity();
        } else {
            Intent intent = new Intent();
            intent.setClass(FingerprintVerificationActivity.this, LoginActivity.class);
            intent.putExtra("isAccess", false);
            intent.putExtra("isFirst", false);
            startActivity(intent);
            finish();
        }

    }


    private void loadParamAndStartActivity() {
        // Polls every 500 ms, at most 240 times, then continues with isLogin set even if the
        // parameters are still null. An interrupt is only printed, and polling goes on.
        int time = 0;
        // Wait up to 2 minutes for the session parameters to be loaded
        while (SessionManager.getParams() == null && time < 240) {
            time++;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        share.edit().putBoolean("isLogin", true).apply();
        Intent intent = new Intent(FingerprintVerificationActivity.this, CustomerActivity.class);
        intent.putExtra("isFirst", false);
        intent.putExtra("isAccess", true);
        startActivity(intent);
        finish();
    }

    /**
     * True only when an active network exists and is both connected and in the CONNECTED state; a
     * missing ConnectivityManager gives false.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean flag = false;
        if (cm != null) {
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            if (netinfo != null
                    && netinfo.isConnected()
                    && netinfo.getState() == NetworkInfo.State.CONNECTED) {
                flag = true;
            }
        }
        return flag;
    }
}
