/*
 * Runs a login screen where the user picks a driving school, enters a user name and password, and
 * signs in. Choosing a school fills the school field, and its text watcher points AppContext at
 * that school's URL and id. A login validates the input, hashes short passwords and sends request
 * 65553 from a worker executor. ResponseCallback hands the result to myHandler on the main thread,
 * which saves session data and login history to SharedPreferences and opens the customer screen.
 * From the fourth login click on, a slider verification popup must be passed before each attempt,
 * and a looper thread follows coarse location to fill in the city name.
 */
package com.fendarix.wyapps.agent.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.dravofen.common.LoginInfo;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;
import com.fendarix.wyapps.agent.widget.VerifyView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AgentFeeModeUtil;
import unnamed.DeviceNetUtil;
import unnamed.HistoryCodec;
import unnamed.Md5Util;
import unnamed.MessageUtil;
import unnamed.ListResult;
import unnamed.LogUtil;
import unnamed.PreferenceHelper;
import unnamed.AppPreferences;
import unnamed.RequestSender;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.SchoolInfo;
import unnamed.SchoolRepository;
import unnamed.StringUtil;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;
import unnamed.UserInfo;

//账户登录界面
public class AddAccountActivity extends BaseActivity implements ResponseCallback {
    private final String TAG = AddAccountActivity.class.getSimpleName();
    private Button loginButton; // 登录按钮
    private LocationManager locationManager;
    private EditText userNameEditText, passwordEditText, schoolEditText; // 用户名、密码、驾校的EditText
    private ImageView hiddenPasswordImageView;
    private ImageButton back;
    private ProgressDialog progressDialog; //加载进度条
    private ProgressBar progressBar;
    private SharedPreferences share; // SharedPreferences
    private SharedPreferences userInfo;
    /**
     * True while the password field shows its text in clear. The eye icon's click handler flips
     * it.
     */
    private boolean isChecked = false;
    /**
     * cityName comes either from the selected school or from the location listener, whichever
     * wrote last. baseUrl keeps the school URL that was active before a different school was
     * picked. pass holds the password value that is actually sent.
     */
    private String cityName, schoolName, schoolUrl, baseUrl, username, password, pass;
    /**
     * Login history keyed by "companyId,userName", for example "A01,alice". It is loaded from
     * LOGIN_INFO when a school is chosen and written back after a successful login or a download
     * choice.
     */
    private HashMap<String, LoginInfo> history = new HashMap<>(); //登录历史
    /**
     * Request parameters shared by checkLogin, nonPermissionLogin and the handler. The handler
     * reads "password" back from here so it can store exactly what was sent.
     */
    private HashMap<String, String> map = new HashMap<>();
    private Handler handler;
    private Boolean isExit = false;
    /**
     * Stays false until the user continues from the role-mismatch popup. It is sent as the string
     * "true" or "false" under USER_ISSCHOOL.
     */
    private Boolean isSchool = false; // 是否是驾校用
    private SchoolInfo schoolInfoClass;
    private AgentApplication agentApplication;
    private PopupWindow loginErrorPopupWindow,verificationPopupWindow;
    /**
     * An empty string matches this pattern, but checkString still reports empty input as not
     * matching. Empty fields are also rejected in checkLogin before this pattern is used.
     */
    private String check = "^[0-9a-zA-Z@#]{0,}$";//设置只允许输入字母数字或@和#的正则表达式
    /**
     * Counts login button clicks. clickLoginButton compares the value before incrementing, so
     * clicks one to three log in directly and every later click opens the verification popup.
     */
    private int failNum = 0;
    private int [] verification_pictures = {R.drawable.verification_picture0,
            R.drawable.verification_picture1,
            R.drawable.verification_picture2,
            R.drawable.verification_picture3,
            R.drawable.verification_picture4,
            R.drawable.verification_picture5};
    /**
     * Set when the slider is released, and read by onStopTrackingTouch to decide whether the
     * slider animates back.
     */
    private boolean successfulVerification = false;
    /**
     * A release counts as passed only when this is false at ACTION_UP. Touch events other than UP,
     * and uneven progress steps, clear it. It is reset to true after each release.
     */
    private boolean checkRobot = true;
    /**
     * Message codes for myHandler. SCHOOL_INFO always leads to CLOSE_DIALOG, which opens the
     * school chooser.
     */
    private static final int SCHOOL_INFO = 10010;
    private static final int CLOSE_DIALOG = 10012;

    /**
     * Worker executor for the login request and for the location looper started in onCreate.
     */
    private TaskExecutor baseThread = new TaskExecutor();

    //登录验证
    private void checkLogin() {
        // The checks run in order: school, then user name, then password. The first empty field
        // stops the login with its own toast. The password is trimmed for this check, but the user
        // name is not.
        if (StringUtil.isEmpty(schoolEditText.getText().toString())) {
            Toast.makeText(this, "请选择驾校", Toast.LENGTH_LONG).show();
            return;
        } else if (StringUtil.isEmpty(userNameEditText.getText().toString())) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
            return;
        } else if (StringUtil.isEmpty(passwordEditText.getText().toString().trim())) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
            return;
        }
        // checkUserName returns true when the text fails the pattern. For example "abc@1" passes
        // and "abc 1" is rejected because of the space.
        if(checkUserName(userNameEditText.getText().toString())){
            Toast.makeText(this, "输入的账号不符合规范。", Toast.LENGTH_LONG).show();
            return;
        }
        if(checkPassWord(passwordEditText.getText().toString().trim())){
            Toast.makeText(this, "输入的密码不符合规范。", Toast.LENGTH_LONG).show();
            return;
        }
        username = userNameEditText.getText().toString().trim();
        password = passwordEditText.getText().toString().trim();
        // Passwords shorter than 22 characters are sent as their MD5 value. Anything 22 characters
        // or longer is sent unchanged. The same rule is repeated in nonPermissionLogin.
        if (password.length() < 22) {
            pass = Md5Util.md5(password);
        } else {
            pass = password;
        }
        // Credentials and the role flag are put into map on the UI thread. The ip and device
        // fields are added on the worker thread just before sending, after the network info has
        // been refreshed.
        loginButton.setText("登录中...");
        map.put("username", username);
        map.put("password", pass);
        map.put("USER_ISSCHOOL", String.valueOf(isSchool));
        baseThread.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure to refresh is only logged. The login still goes ahead with
                    // whatever values AppContext already holds.
                    DeviceNetUtil.refreshNetworkInfo(AddAccountActivity.this);
                } catch (Exception e) {
                    LogUtil.error(TAG, e);
                }
                map.put("ip", AppContext.ipAddress + "(" + AppContext.ipDetail + ")");
                map.put("deviceId", AppContext.deviceId);
                map.put("deviceMac", AppContext.deviceMac);
                // Request code 65553 is the code both callbacks and myHandler check for to
                // recognise this login.
                RequestSender.send(AddAccountActivity.this, AddAccountActivity.this, 65553, null, map);
            }
        });
        // Back cannot cancel the dialog while the request is in flight. The handler or the failure
        // callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private boolean checkPassWord(String sPass){
        // Returns true when the password is invalid, meaning it does not consist only of letters,
        // digits, @ and #.
        return !checkString(check, sPass);
    }

    /**
     * 功能：验证控件输入的内容是否符合正则表达式
     *
     */
    private boolean checkString(String sRegularExpression, CharSequence sContent){
        // Empty or null content returns false, so callers treat empty input as invalid. Otherwise
        // the whole string must match the expression.
        boolean bRet = false;
        if(TextUtils.isEmpty(sContent)){
            return bRet;
        }
        Pattern pattern= Pattern.compile(sRegularExpression);//编译正则表达式
        Matcher matcher = pattern.matcher(sContent);//进行字符串的逐字验证
        if(matcher.matches()){
            bRet = true;//如果验证后是匹配的，则返回真值
        }
        return bRet;
    }

    private boolean checkUserName(String sUserName){
        return !checkString(check, sUserName);
    }

    private void clickLoginButton(View view) {
        // Post-increment compares the old count: values 0, 1 and 2 log in directly, and 3 or more
        // shows the popup. A passed verification decrements the count once, which only undoes that
        // click's increment.
        if (failNum++ > 2) {
            showVerificationPopup(view);
        } else {
            checkLogin();
        }
    }

    /**
     * Asks for a coarse, low-power provider that needs no speed, bearing, altitude or cost.
     * onCreate uses it to choose the best enabled provider.
     */
    private Criteria getCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    private void initBuilder() {

        // TYPE_NULL stops the soft keyboard, so the school field can only be filled by the chooser
        // or by code.
        schoolEditText.setInputType(InputType.TYPE_NULL);
        schoolEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // With an empty school list, the SCHOOL_INFO message fetches the schools and then
                // opens the chooser through CLOSE_DIALOG. Otherwise the chooser opens at once with
                // request code 0, which onActivityResult checks.
                if (SchoolRepository.getSchools(AddAccountActivity.this).size() == 0) {
                    Message msg = myHandler.obtainMessage();
                    msg.what = SCHOOL_INFO;
                    myHandler.sendMessage(msg);
                } else {
                    Intent intent = new Intent(AddAccountActivity.this, ChoiceSchoolActivity.class);
                    intent.putExtra("isShowAccount", false);
                    AddAccountActivity.this.startActivityForResult(intent, 0);
                }
            }
        });

        schoolEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every change, including the setText calls in onActivityResult and in
                // the handler. It looks up the school whose name equals the field text exactly.
                String schoolNames = schoolEditText.getText().toString();
                if (SchoolRepository.getSchools(AddAccountActivity.this) == null)
                    return;
                for (SchoolInfo school : SchoolRepository.getSchools(AddAccountActivity.this)) {
                    if (school.getSchoolName().equals(schoolNames)) {
                        schoolInfoClass = school;
                        cityName = schoolInfoClass.getCityName();
                        schoolName = schoolInfoClass.getSchoolName();
                        schoolUrl = schoolInfoClass.getSchoolUrl();

                        // The NEWSTUDENT flag is only updated when the school supplies a value.
                        // Boolean.parseBoolean turns any text other than "true" into false.
                        if (schoolInfoClass.getIntroduceIsOpean() != null)
                            share.edit().putBoolean("NEWSTUDENT", Boolean.parseBoolean(schoolInfoClass.getIntroduceIsOpean())).commit();
                        // On a switch to a different school URL, the previous URL is kept in
                        // baseUrl so back can restore it, and the cached employees are dropped.
                        if (!schoolInfoClass.getSchoolUrl().equals(AppContext.schoolUrl)) {
                            baseUrl = AppContext.schoolUrl;
                            AppContext.schoolUrl = schoolInfoClass.getSchoolUrl();
                            agentApplication.setEmployees(null);
                        }
                        AppContext.schoolId = schoolInfoClass.getSchoolCode();
                        break;
                    }
                }
                // Credentials are cleared after every school text change, even when no school
                // matched.
                userNameEditText.setText("");
                passwordEditText.setText("");
            }
        });
    }

    private void nonPermissionLogin(boolean bChecked, String button) {
        // The "never tip" choice is saved whatever button was pressed, and isSchool is set to true
        // before the button is checked.
        share.edit().putBoolean("neverTipsLogin", bChecked).apply();//持久化
        isSchool = true;
        // Only "继续登录" resends the login. Any other button text just stores the preference. The
        // request is sent from this thread, and map still holds the ip and device fields from the
        // earlier attempt.
        if ("继续登录".equals(button)) {
            if (password.length() < 22) {
                pass = Md5Util.md5(password);
                map.put("password", pass);
            }else {
                map.put("password", password);
            }
            map.put("username", username);
            map.put("USER_ISSCHOOL", String.valueOf(isSchool));
            loginButton.setText("登录中...");
            RequestSender.send(this, this, 65553, null, map);
            progressDialog.show();
        }
    }

    private void removeInvalidData() {
        // Clears the password and finds the selected school again by exact name, so the matching
        // history entry can be dropped.
        passwordEditText.setText("");
        String schoolNames = schoolEditText.getText().toString();
        if (SchoolRepository.getSchools(AddAccountActivity.this) == null)
            return;
        for (SchoolInfo school : SchoolRepository.getSchools(AddAccountActivity.this)) {
            if (school.getSchoolName().equals(schoolNames)) {
                schoolInfoClass = school;
                break;
            }
        }
        //删除无效登录信息
        if (history != null && schoolInfoClass != null && history.containsKey(schoolInfoClass.getSchoolCode() + "," + username)) {
            history.remove(schoolInfoClass.getSchoolCode() + "," + username);
        }
        if (schoolInfoClass == null)
            return;
        SharedPreferences hSharedPreferences = PreferenceHelper.getPreferences(AddAccountActivity.this);
        // HistorySchoolCode is a comma-separated list of school codes. schoolCount ends at the
        // index of the first matching code, or at the array length if none matches.
        String[] schools = hSharedPreferences.getString("HistorySchoolCode", "").split(",");
        int schoolCount = 0;
        for (String s : schools) {
            if (!s.equals(schoolInfoClass.getSchoolCode()))
                ++schoolCount;
            else
                break;
        }
        StringBuilder school = new StringBuilder();
        // Rebuilds the list without that one index. For example "A,B,C" with code B gives
        // schoolCount 1 and the result "A,C". With no match, every code is kept.
        for (int i = 0; i < schools.length; i++) {
            if (i != schoolCount) {
                school.append(schools[i]);
                school.append(",");
            }
        }
        // Removes the trailing comma. An empty stored value splits into one empty element and is
        // saved back as "".
        if (school.length() > 0) {
            school.setLength(school.length() - 1);
        }
        hSharedPreferences.edit().putString("HistorySchoolCode", school.toString()).commit();
    }

    private void setAnimation(final SeekBar seekBar, int startTime) {
        // Animates the slider from startTime down to 10 over 500 ms. Each step sets the progress,
        // so verifyView follows the slider back.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startTime, 10).setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                seekBar.setProgress((int) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While either popup is showing, every touch on the activity window is consumed. The
        // popups sit in their own windows, so they still receive touches.
        if (verificationPopupWindow != null && verificationPopupWindow.isShowing()) {
            //屏蔽触摸事件
            return true;
        }
        if (loginErrorPopupWindow != null && loginErrorPopupWindow.isShowing()) {
            //屏蔽触摸事件
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 通过经纬度获取具体位置
     */
    public String getAddressByGeoPoint(double latitude, double longitude) {

        // Returns the locality of the first Geocoder result. It returns "" when there is no result
        // or any exception is thrown, and can return null when the address has no locality.
        String city = "";
        try {
            Geocoder geocoder = new Geocoder(AddAccountActivity.this,
                    Locale.getDefault());
            List<Address> result = geocoder.getFromLocation(latitude, longitude, 1); // 传入经纬度数值

            StringBuilder stringBuilder = new StringBuilder();
            if (result.size() > 0) {
                Address address = result.get(0);
                for (int i = 0; i < address.getMaxAddressLineIndex(); i++)
                    stringBuilder.append(address.getAddressLine(i)).append("\n");
                stringBuilder.append("").append("\n");
                city = address.getLocality();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return city;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 得到登录历史信息
        if (requestCode == 0 && resultCode == 0 && data != null) {
            String schoolHistory = share.getString("LOGIN_INFO", "[]");
            history = HistoryCodec.decode(schoolHistory);
            schoolEditText.setText(data.getStringExtra("SCHOOL_NAME"));
        }
        // The login button is re-enabled after every return from any activity started for a
        // result.
        loginButton.setText("登录");
        loginButton.setEnabled(true);
    }

    @Override
    public void onCallbackFromThread(int requestCode, Map<String, String> requestParameters, ListResult result) {
        // Only the login request is handled here. The first item of the result is taken as the
        // UserInfo and posted with what 65553, so the handler does the UI and preference work on
        // the main thread.
        if (requestCode == 65553) {
            myHandler.sendEmptyMessage(1);
            UserInfo user = (UserInfo) result.getItems().get(0);
            Message msg = myHandler.obtainMessage();//耗时过长用这句消息对象不会耽误正常的消息处理
            msg.what = requestCode;
            msg.obj = user;
            myHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCallbackFromThreadWithFail(int requestCode, Map<String, String> requestParameters, ResponseError state) {
        // The dialog is dismissed before any branch is taken. Server messages are matched as exact
        // strings.
        progressDialog.dismiss();
        // Without a network no message is shown. The button is still reset after this block in
        // either case.
        if(DeviceNetUtil.isNetworkAvailable(AddAccountActivity.this)) {
            // Status texts such as "502" or "404" each get a fixed message, and the failed school
            // and login record are removed from the stored history.
            if("502".equals(state.getMessage())){
                removeInvalidData();
                MessageUtil.show(AddAccountActivity.this, "错误网关");
            }else if("500".equals(state.getMessage())){
                removeInvalidData();
                MessageUtil.show(AddAccountActivity.this,"服务器内部错误");
            }else if("503".equals(state.getMessage())){
                removeInvalidData();
                MessageUtil.show(AddAccountActivity.this,"服务不可用");
            }else if("400".equals(state.getMessage())){
                removeInvalidData();
                MessageUtil.show(AddAccountActivity.this,"错误请求");
            }else if("401".equals(state.getMessage())){
                removeInvalidData();
                MessageUtil.show(AddAccountActivity.this,"未授权");
            }else if("403".equals(state.getMessage())){
                removeInvalidData();
                MessageUtil.show(AddAccountActivity.this,"禁止");
            }else if("404".equals(state.getMessage())){
                removeInvalidData();
                MessageUtil.show(AddAccountActivity.this,"未找到");
            }else if("学员".equals(state.getMessage())){
                showpopup(loginButton,"为您跳转网页下载51学车助手", "权限验证失败，您下载的是51招生助手，请检查应用类型。","https://www.app-downloads.example/apps/wap.html");
            }else if("管理员或者普通员工".equals(state.getMessage())){
                showpopup(loginButton,"为您跳转网页下载51驾校助手", "权限验证失败，您下载的是51招生助手，请检查应用类型。","https://www.app-downloads.example/apps/school.html");
            }else if("教练".equals(state.getMessage())) {
                showpopup(loginButton,"为您跳转网页下载51教练助手", "权限验证失败，您下载的是51招生助手，请检查应用类型。","https://www.app-downloads.example/apps/coach.html");
            }else if ("非授权用户，不允许登录".equals(state.getMessage())){
                removeInvalidData();
                MessageUtil.show(AddAccountActivity.this,"权限验证失败，您下载的是51招生助手，请检查应用类型。");
            }else {
                removeInvalidData();
                state.makeToast(this);
            }
            loginButton.setText("登录");
            loginButton.setEnabled(true);
        }
        loginButton.setText("登录");
        loginButton.setEnabled(true);
    }

    @SuppressLint("HandlerLeak")//先隐藏提示
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after finish() has started are ignored, so nothing touches
            // views or preferences once the activity is closing.
            if (isFinishing())
                return;
            try {
                switch (msg.what) {
                    case 65553:
                        UserInfo user = (UserInfo) msg.obj;
                        System.out.println("userId = " + user.getId());
                        // The user and the session values AppContext now holds are saved. The
                        // stored password is map's value, which is the MD5 form for short
                        // passwords.
                        AppContext.setUserInfo(user);
                        userInfo.edit().putBoolean("FIRST", false).apply();
                        share.edit().putString("CITY_NAME", cityName).apply();
                        share.edit().putString("SCHOOL_NAME", schoolName).apply();
                        share.edit().putString("SCHOOL_URL", AppContext.schoolUrl).apply();
                        share.edit().putString("USER_ID", AppContext.userId).apply();
                        share.edit().putString("USER_NAME", AppContext.userName).apply();
                        share.edit().putString("USER_PASSWORD", map.get("password")).apply();
                        share.edit().putString("KEY", AppContext.dynamicKey).apply();
                        share.edit().putString("nickName", AppContext.nickName).apply();
                        share.edit().putInt("USER_TYPE", AppContext.userType).apply();
                        AppContext.schoolName = schoolName;
                        if (schoolInfoClass != null) {
                            AppContext.schoolUrl = schoolInfoClass.getSchoolUrl();
                        }
                        AgentFeeModeUtil.clearCache();

                        // No school was matched from the field text. A school reload from the
                        // server is scheduled for 2 seconds later, and the name is restored from
                        // the saved companyId if one exists. The login button is then disabled and
                        // the user is told to log in again.
                        if (schoolInfoClass == null) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    SchoolRepository.loadFromServer(AddAccountActivity.this);
                                }
                            }, 2000);
                            String companyId = share.getString("companyId", "");
                            if (StringUtil.isNotEmpty(companyId)) {
                                // With an empty school list, the name and URL come from the last
                                // saved values. Otherwise they are looked up in the repository by
                                // companyId.
                                if (SchoolRepository.getSchools(AddAccountActivity.this).size() == 0) {
                                    schoolName = share.getString("SCHOOL_NAME", "");
                                    schoolUrl = share.getString("SCHOOL_URL", "");
                                } else {
                                    schoolName = SchoolRepository.getSchoolName(companyId, AddAccountActivity.this);
                                    schoolUrl = SchoolRepository.getSchoolUrl(companyId, AddAccountActivity.this);
                                }
                                }
                            schoolEditText.setText(schoolName);
                            progressDialog.dismiss();
                            loginButton.setEnabled(false);
                            ToastUtil.show(AddAccountActivity.this,("驾校数据下载失败，请重新登录"));
                        } else {
                            // The company id the server returns for the user wins. The selected
                            // school's code is used only when the user has none.
                            if (StringUtil.isNotEmpty(user.getCompanyId())) {
                                AppContext.companyId = user.getCompanyId();
                            } else if (schoolInfoClass != null && StringUtil.isNotEmpty(schoolInfoClass.getSchoolCode())) {
                                AppContext.companyId = schoolInfoClass.getSchoolCode();
                            }

                        AppContext.companyId = AppContext.companyId;

                        String companyId = "";
                        // The key for the stored records prefers the selected school's code and
                        // falls back to AppContext.companyId.
                        if (schoolInfoClass == null || schoolInfoClass.getSchoolCode() == null) {
                            companyId = AppContext.companyId;
                        } else {
                            companyId = schoolInfoClass.getSchoolCode();
                        }
                        //记录最近登录信息所在驾校
                        share.edit().putString("companyId", companyId).apply();
                        //记录某个驾校最近的登录用户
                        String user_if = AppContext.userId + "," + AppContext.dynamicKey + "," + schoolName;
                        // Stores "userId,dynamicKey,schoolName" under the company id itself, so
                        // each school keeps its most recent user.
                        share.edit().putString(companyId, user_if).apply();
                        //更新登录信息
                        LoginInfo loginInfo = new LoginInfo();
                        loginInfo.setFirstStart(false);
                        loginInfo.setCityName(cityName);
                        loginInfo.setSchoolName(schoolName);
                        loginInfo.setSchoolUrl(AppContext.schoolUrl);
                        loginInfo.setUserId(AppContext.userId);
                        loginInfo.setUserName(AppContext.userName);
                        loginInfo.setUserPwd(map.get("password"));
                        loginInfo.setDynamicKey(AppContext.dynamicKey);
                        loginInfo.setCompanyId(companyId);
                        // Adding or replacing the entry under "companyId,userName" and then
                        // encoding the whole map keeps one entry per school and user.
                        history.put(companyId + "," + AppContext.userName, loginInfo);
                        share.edit().putString("LOGIN_INFO", HistoryCodec.encode(history)).apply();
                        // 一切准备就绪，跳到主界面
                        Intent mainIntent = new Intent(AddAccountActivity.this, CustomerActivity.class);
                        // CLEAR_TOP removes activities above CustomerActivity if it is already in
                        // the task.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);
                        progressDialog.dismiss();
                        }
                        break;
                    case CLOSE_DIALOG:
                        // Hides the progress bar shown by SCHOOL_INFO and opens the chooser with
                        // both its account and school options turned off.
                        progressBar.setVisibility(View.GONE);
                        Intent intent = new Intent(AddAccountActivity.this, ChoiceSchoolActivity.class);
                        intent.putExtra("isShowAccount", false);
                        intent.putExtra("isShowSchool", false);
                        AddAccountActivity.this.startActivityForResult(intent, 0);
                        break;
                    case SCHOOL_INFO:
                        // The bar is shown, the schools are loaded by the getSchools call, and
                        // CLOSE_DIALOG is queued behind it on the same thread.
                        progressBar.setVisibility(View.VISIBLE);
                        SchoolRepository.getSchools(AddAccountActivity.this);
                        myHandler.sendEmptyMessage(CLOSE_DIALOG);
                        break;
                }

            } catch (Exception e) {
                // Any failure while handling a message is logged, and the login button and school
                // field are re-enabled so the user can try again.
                LogUtil.error(TAG, e);
                loginButton.setText("登录");
                loginButton.setEnabled(true);
                schoolEditText.setEnabled(true);
            }
        }

    };

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_add_account);

        agentApplication = (AgentApplication) getApplication();
        handler = new Handler();
        loginButton = (Button) findViewById(R.id.login_loginbtn);
        userNameEditText = (EditText) findViewById(R.id.login_name_edit);
        passwordEditText = (EditText) findViewById(R.id.login_pwd_edit);
        schoolEditText = (EditText) findViewById(R.id.login_school_edit);
        hiddenPasswordImageView = (ImageView) findViewById(R.id.pass_hide);
        back = (ImageButton) findViewById(R.id.account_back);
        progressBar= (ProgressBar) findViewById(R.id.add_account_activity_progress_bar);

        // Back restores the URL that was active before a different school was picked; baseUrl is
        // assigned only when such a switch happened.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.schoolUrl = baseUrl;
                AddAccountActivity.this.finish();
            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ("".equals(s)){
                    hiddenPasswordImageView.setVisibility(View.GONE);
                }else {
                    hiddenPasswordImageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The eye icon is shown only while the password field has text.
                if ("".equals(s.toString())){
                    hiddenPasswordImageView.setVisibility(View.GONE);
                }else {
                    hiddenPasswordImageView.setVisibility(View.VISIBLE);
                }
            }
        });

        hiddenPasswordImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isChecked) {
                    // Flips between clear text and hidden password. The cursor is put back at the
                    // end after each input type change.
                    passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 可见密码
                    hiddenPasswordImageView.setImageResource(R.drawable.password_show);
                    passwordEditText.setSelection(passwordEditText.getText().length());
                    isChecked = true;
                } else {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 隐藏密码
                    hiddenPasswordImageView.setImageResource(R.drawable.password_hide);
                    passwordEditText.setSelection(passwordEditText.getText().length());
                    isChecked = false;
                }
            }
        });



        // The dialog is cancelable by default, but checkLogin makes it non-cancelable for the
        // duration of a login.
        progressDialog = new ProgressDialog(this);// 请稍后。。。
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgress(1);
        progressDialog.setMessage("正在登录...");
        // initBuilder only registers listeners. share is assigned next, before any listener can
        // run and read it.
        initBuilder();
        // 取SharedPreferences
        share = AppPreferences.getPreferences(this);
        userInfo = PreferenceHelper.getPreferences(this);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickLoginButton(view);
            }
        });

        baseThread.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Both location permissions must be granted, otherwise cityName is simply cleared.
                // Looper.prepare and Looper.loop make this executor thread a looper that receives
                // the requested location updates.
                if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Looper.prepare();
                        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        String provider = locationManager.getBestProvider(getCriteria(), true);
                        Location location = locationManager.getLastKnownLocation(provider);
                        updateView(location);
                        // Updates arrive at most every 5000 ms and at least 8 m apart. Any
                        // exception on this path, including one from a provider lookup that fails,
                        // clears cityName.
                        locationManager.requestLocationUpdates(provider, 5000, 8, locationListener);
                        Looper.loop();
                    } catch (Exception e) {
                        LogUtil.error(TAG, e);
                        cityName = "";
                    }
                } else
                    cityName = "";
            }
        });
    }

    @Override
    public void onDestroy() {
        // Drops the in-memory history and request parameters before the activity is destroyed. The
        // saved preferences are not affected.
        history.clear();
        map.clear();
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        // Back restores the previous school URL and closes the screen. The method returns false
        // for every key and does not call the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppContext.schoolUrl = baseUrl;
            AddAccountActivity.this.finish();
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
            // A newly enabled provider is asked for its last known fix, but only while both
            // permissions are still granted.
            if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location location = locationManager.getLastKnownLocation(s);
                updateView(location);
            } else {
                cityName = "";
            }
        }

        @Override
        public void onProviderDisabled(String s) {
            // updateView ignores null, so disabling a provider leaves the last city in place.
            updateView(null);
        }

        @Override
        public void onLocationChanged(Location location) {
            updateView(location);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    public void showVerificationPopup(View view) {
        //加载popupView
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_verification, null);
        verificationPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        darkenBackground(0.5f);
        final VerifyView verifyView = (VerifyView) popupView.findViewById(R.id.verify_view);
        final SeekBar seekBar = (SeekBar) popupView.findViewById(R.id.seek_bar);
        ImageView close = (ImageView) popupView.findViewById(R.id.close);

        // nextInt % 5 lies between -4 and 4, and negatives are flipped. The picture index is
        // therefore 0 to 4.
        int i = new Random().nextInt() % 5;
        i = (i >= 0) ? i : -i;

        verifyView.setImageBitmap(BitmapFactory.decodeResource(getResources(), verification_pictures[i]));//设置验证图片
        // With a maximum of 10000, progress * 0.0001 gives the slider position as a fraction. For
        // example progress 5000 moves the piece to 0.5.
        seekBar.setMax(10000);//最大滚动距离为10000
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean firstChange = true;
            int lastProgress;      //上次滚动项的位置
            int firstDelta;        //第一次变化的delta，用于判断滑动过程中是不是具有周期性。
            int currentDelta;      //当前变化的delta
            boolean animatingBack = false; //标识是否处于动画返回，来决定动画未执行完前是否取消用户的点击事件

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                verifyView.setMove(progress * 0.0001);//根据滚动距离变化显示移动图片的位置
                // Changes caused by the return animation are skipped. During a drag, every
                // progress step after the first must equal the first step's size, or checkRobot is
                // cleared.
                if (!animatingBack) {
                    if (firstChange) {
                        firstChange = false;
                        firstDelta = Math.abs(progress - lastProgress);
                    } else {
                        currentDelta = Math.abs(progress - lastProgress);
                        if (currentDelta != firstDelta) {
                            checkRobot = false;//工具连续两次移动间隔中的偏移量若不同，证明工具可能是机器人操控。

                        }
                    }
                }
                lastProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                animatingBack = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The next drag starts a fresh step comparison. An unsuccessful attempt animates
                // the slider back, and animatingBack keeps those animated steps out of the check.
                firstChange = true;
                //正确则不用执行动画
                if (!successfulVerification) {
                    setAnimation(seekBar, lastProgress);
                    animatingBack = true;
                }

            }
        });
        // The touch listener runs before the SeekBar handles the event, so successfulVerification
        // is already set when onStopTrackingTouch reads it. Returning false lets the SeekBar keep
        // handling the touch.
        seekBar.setOnTouchListener((v, event) ->{
            // 记录滑动过程中的运动轨迹
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The release fails if verifyView does not report a match at 0.05, or if
                // checkRobot is still true. After a failure a new picture is loaded and the view
                // is reset 500 ms later.
                successfulVerification = verifyView.isVerified(0.05);
                if (!successfulVerification || checkRobot) {
                    ToastUtil.show(AddAccountActivity.this, "验证失败");
                    handler.postDelayed(() -> {
                        int i1 = new Random().nextInt() % 5;
                        i1 = (i1 >= 0) ? i1 : -i1;
                        verifyView.setImageBitmap(BitmapFactory.decodeResource(getResources(), verification_pictures[i1]));
                        verifyView.reset();
                    }, 500);
                } else {
                    // After a pass, failNum is decremented, the popup is dismissed and the login
                    // runs 300 ms later.
                    handler.postDelayed(() -> {
                        failNum--;
                        verificationPopupWindow.dismiss();
                        checkLogin();
                    }, 300);
                }
                checkRobot = true;
            } else {
                checkRobot = false;
            }
            return false;
        });
        close.setOnClickListener(v -> verificationPopupWindow.dismiss());

        // The window was created focusable, and this turns focus off again. dispatchTouchEvent
        // blocks touches on the activity while the popup shows.
        verificationPopupWindow.setFocusable(false); //设置为非模式窗口
        verificationPopupWindow.setOutsideTouchable(false);
        verificationPopupWindow.setTouchable(true);//屏蔽其他组件事件
        verificationPopupWindow.setOnDismissListener(() -> darkenBackground(1f));
        verificationPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        verificationPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void showpopup(final View view, String content, String warning, final String url) {
        // Characters 10 and 11 of content name the target app. They equal "驾校" only for the
        // school-staff prompt.
        boolean bChecked = share.getBoolean("neverTipsLogin",false);
        String button = content.substring(10,12);
        // With "never tip" saved, no popup appears. The school-staff case logs in again as a
        // school user, and the other roles only store the preference.
        if (bChecked) { //判断是否选择了“不再提示”默认不选
            if ("驾校".equals(button)){
                nonPermissionLogin(bChecked,"继续登录");
            }else{
                nonPermissionLogin(bChecked,"取消");
            }
            return;
        }

        //加载popupView
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_window_tool_tip_box, null);
        loginErrorPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        darkenBackground(0.5f);
        final TextView close = (TextView) popupView.findViewById(R.id.close);
        TextView sure = (TextView) popupView.findViewById(R.id.sure);
        ImageView cancel = (ImageView) popupView.findViewById(R.id.cancel);
        TextView message = (TextView) popupView.findViewById(R.id.message);
        final CheckBox choiceNeverTips = (CheckBox) popupView.findViewById(R.id.choice_never_tips);
        TextView neverTipsText = (TextView) popupView.findViewById(R.id.never_tips_text);
        //设置“不再提示”父项和子项提示文本间的关联性
        neverTipsText.setVisibility(View.VISIBLE);
        choiceNeverTips.setVisibility(View.VISIBLE);
        neverTipsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean  bIsChecked = !choiceNeverTips.isChecked();
                choiceNeverTips.setChecked(bIsChecked);
            }
        });
        // The message grows to fit its text, with 10 dp of padding on each side.
        message.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        final int edge = DeviceNetUtil.dpToPx(this, 10);
        cancel.setVisibility(View.VISIBLE);
        message.setPadding(edge, edge, edge, edge);
        message.setText(Html.fromHtml("<strong>温馨提示</strong><br>" + warning));
        close.setText("取消");
        sure.setText("下载");
        close.setTextColor(Color.rgb(0x12, 0x96, 0xDB));
        sure.setTextColor(Color.rgb(0x12, 0x96, 0xDB));
        // Only the school-staff prompt turns the left button into "继续登录". nonPermissionLogin later
        // checks that exact text to decide whether to resend.
        if ("驾校".equals(button)){
            close.setText("继续登录");
        }
        //关闭
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginErrorPopupWindow.dismiss();
            }
        });
        //继续
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button passes its own label to nonPermissionLogin, so "取消" only saves
                // the checkbox, while "继续登录" logs in again.
                boolean bIsChecked = choiceNeverTips.isChecked();
                nonPermissionLogin(bIsChecked, close.getText().toString());
                loginErrorPopupWindow.dismiss();
            }
        });
        //下载
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bIsChecked = choiceNeverTips.isChecked();
                share.edit().putBoolean("neverTipsLogin", bIsChecked).apply();//持久化

                // Before opening the download page, the school and login records are saved the
                // same way a successful login saves them. The company key prefers the selected
                // school's code.
                if (schoolInfoClass!=null&&StringUtil.isNotEmpty(schoolInfoClass.getSchoolCode())) {
                    AppContext.companyId = schoolInfoClass.getSchoolCode();
                }

                AppContext.companyId = AppContext.companyId;

                String schoolCode = "";
                if (schoolInfoClass == null || schoolInfoClass.getSchoolCode() == null) {
                    schoolCode = AppContext.companyId;
                } else {
                    schoolCode = schoolInfoClass.getSchoolCode();
                }
                //记录最近登录信息所在驾校
                share.edit().putString("companyId", schoolCode).apply();
                //记录某个驾校最近的登录用户
                String user_if = AppContext.userId + "," + AppContext.dynamicKey + "," + schoolName;
                share.edit().putString(schoolCode, user_if).apply();
                //更新登录信息
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setFirstStart(false);
                loginInfo.setCityName(cityName);
                loginInfo.setSchoolName(schoolName);
                loginInfo.setSchoolUrl(AppContext.schoolUrl);
                loginInfo.setUserId(AppContext.userId);
                loginInfo.setUserName(AppContext.userName);
                loginInfo.setUserPwd(map.get("password"));
                loginInfo.setDynamicKey(AppContext.dynamicKey);
                loginInfo.setCompanyId(schoolCode);
                history.put(schoolCode + "," + AppContext.userName, loginInfo);
                share.edit().putString("LOGIN_INFO", HistoryCodec.encode(history)).apply();
                Intent intent = new Intent();
                // Opens the role's download link with a VIEW intent and then closes the popup.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
                loginErrorPopupWindow.dismiss();
            }
        });
        loginErrorPopupWindow.setOutsideTouchable(false);
        loginErrorPopupWindow.setFocusable(false); //设置为非模式窗口
        loginErrorPopupWindow.setTouchable(true);
        loginErrorPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        loginErrorPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        loginErrorPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
        loginErrorPopupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A touch reported as ACTION_OUTSIDE dismisses the popup. Other touches pass
                // through unchanged.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    loginErrorPopupWindow.dismiss();
                    return false;
                }
                return false;
            }
        });
    }

    public void updateView(Location location) {
        // Called from the location looper thread as well as from the listener. A null location
        // leaves the saved city untouched.
        if (location == null)
            return;
        String address = getAddressByGeoPoint(location.getLatitude(),
                location.getLongitude());
        // The geocoded city is saved under CITY_NAME in the userInfo preferences and copied into
        // cityName for the next login record.
        userInfo.edit().putString("CITY_NAME", address).commit();
        cityName = address;
    }
}
