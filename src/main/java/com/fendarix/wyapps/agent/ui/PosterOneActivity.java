/*
 * Shows one of seven poster forms and prefills it with the signed-in user's name, school and phone
 * numbers. Tapping the create button passes the edited text on to CreatePosterActivity. The intent
 * extra "title" chooses the layout in onCreate, and any title that matches none of the six fixed
 * strings gets the photo-backed layout. onCreate must set application, isCoachUser, autoPrefs and
 * schoolPrefs before it calls initView, because initView calls fillInfo, which reads all four.
 * When no user info is cached yet, initView fetches it on the executor's background thread and the
 * handler finishes the work on the main thread.
 */
package com.fendarix.wyapps.agent.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.dravofen.tm.hr.domain.UserType;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;

import unnamed.AdImageHelper;
import unnamed.StringUtil;
import unnamed.UserInfo;
import unnamed.PreferenceHelper;
import unnamed.LogUtil;
import unnamed.ApiService;
import unnamed.TaskExecutor;

/**
 * 海报界面
 */

public class PosterOneActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Refreshed from AppContext on each successful fillInfo call and read only in the non-coach
     * branch.
     */
    public UserInfo userInfo;
    public String title;
    /**
     * Seven groups of four fields, one group per layout. In each group the fields are coach name,
     * school name, first number and second number, bound by initView in that order.
     */
    public EditText zhaoshengCoachEdit, zhaoshengSchoolEdit, zhaoshengPhoneEdit, zhaoshengMobileEdit,quanmianCoachEdit, quanmianSchoolEdit, quanmianPhoneEdit, quanmianMobileEdit,jiaxiaoCoachEdit, jiaxiaoSchoolEdit, jiaxiaoPhoneEdit, jiaxiaoMobileEdit,
            xuehaoCoachEdit, xuehaoSchoolEdit, xuehaoPhoneEdit, xuehaoMobileEdit,xuehuiCoachEdit, xuehuiSchoolEdit, xuehuiPhoneEdit, xuehuiMobileEdit,jingxinCoachEdit, jingxinSchoolEdit, jingxinPhoneEdit,
            jingxinMobileEdit,xindeCoachEdit, xindeSchoolEdit, xindePhoneEdit, xindeMobileEdit;
    public TextView topText,createButton;
    public RelativeLayout zhaoshengLayout,quanmianLayout,jiaxiaoLayout,xuehaoLayout,xuehuiLayout,jingxinLayout,xindeLayout;
    public ImageView xindeImage;
    public AgentApplication application;
    public SharedPreferences schoolPrefs,autoPrefs;
    public ProgressDialog loadingDialog;
    public String photoPath;
    /**
     * Boxed flag set in onCreate before initView runs; fillInfo unboxes it to choose between
     * employee data and user data.
     */
    public Boolean isCoachUser;
    public final String tag = PosterOneActivity.class.getSimpleName();
    /**
     * Supplies the background executor that fetches user info in initView.
     */
    public TaskExecutor executor = new TaskExecutor();

    /**
     * Built during activity construction, so it processes messages on the main thread. The
     * background fetch posts 100 on success and -1 on any exception.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                // Skips the work once the activity is closing, so views and the dialog of a dying
                // window are left alone.
                if (isFinishing()) {
                    return;
                }
                // The loading dialog from initView is dismissed for either outcome, success or
                // failure.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case 100:
                        // The fetch has stored fresh user info in AppContext, so the fields are
                        // filled again. If that info is still null, fillInfo returns false and no
                        // further fetch is started.
                        fillInfo();
                        break;
                    // 请求失败
                    case -1:
                        Toast.makeText(PosterOneActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                LogUtil.error(tag, e);
            }
        }

    };

    /**
     * Returns false only when AppContext holds no user info, which tells initView to fetch it.
     * Otherwise it fills all seven groups at once, whichever layout is visible, and returns true.
     * Coaches get the employee record's name and split numbers. Other users get their nickname and
     * mobile number, and their fourth fields are never touched.
     */
    public final boolean fillInfo(){
        if (AppContext.userInfo == null){
            return false;
        }else {
            String schName;
            userInfo = AppContext.getUserInfo();
            // School name comes from the shared preferences under "SCHOOL_NAME" and falls back to
            // an empty string.
            schName = schoolPrefs.getString("SCHOOL_NAME", "");
            if(isCoachUser){
                String mobile = null;
                String phone = null;
                String name = application.getEmployee().getName();
                // If the employee's mobile is null or blank, the coach branch sets no field at
                // all, leaving every form empty for manual entry.
                if (application.getEmployee().getMobile()!=null && StringUtil.isNotBlank(application.getEmployee().getMobile())){
                    mobile = application.getEmployee().getMobile();
                    // A comma-separated value holds several numbers. For example, "111,222" gives
                    // mobile "111" and phone "222". "111,222,333" keeps the first two and reads
                    // the third into an unused local. "111," splits to ["111"] because Java's
                    // split drops trailing empty strings, so phone becomes "".
                    if (mobile.contains(",")) {
                        String[] numbers = mobile.split(",");
                        if (numbers.length > 2) {
                            mobile = numbers[0];
                            phone = numbers[1];
                            String fixedPhone = numbers[2];
                        } else if (numbers.length > 0) {
                            mobile = numbers[0];
                            phone = numbers.length > 1 ? numbers[1] : "";
                        }
                    } else {
                        // A single number without a comma goes into the third field, and phone
                        // stays empty.
                        phone = "";
                    }
                    // The fourth fields are only ever made visible here, never hidden. When phone
                    // is empty they keep the visibility the layout gives them.
                    if (!"".equals(phone)) {
                        zhaoshengMobileEdit.setVisibility(View.VISIBLE);
                        quanmianMobileEdit.setVisibility(View.VISIBLE);
                        jiaxiaoMobileEdit.setVisibility(View.VISIBLE);
                        xuehaoMobileEdit.setVisibility(View.VISIBLE);
                        xuehuiMobileEdit.setVisibility(View.VISIBLE);
                        jingxinMobileEdit.setVisibility(View.VISIBLE);
                        xindeMobileEdit.setVisibility(View.VISIBLE);
                    }
                    zhaoshengCoachEdit.setText(name);
                    // The first number ("mobile") goes into the Phone edits and the second
                    // ("phone") into the Mobile edits. The same crossover repeats for every group.
                    zhaoshengPhoneEdit.setText(mobile);
                    zhaoshengMobileEdit.setText(phone);
                    zhaoshengSchoolEdit.setText(schName);
                    quanmianCoachEdit.setText(name);
                    quanmianSchoolEdit.setText(schName);
                    quanmianPhoneEdit.setText(mobile);
                    quanmianMobileEdit.setText(phone);
                    jiaxiaoCoachEdit.setText(name);
                    jiaxiaoSchoolEdit.setText(schName);
                    jiaxiaoPhoneEdit.setText(mobile);
                    jiaxiaoMobileEdit.setText(phone);
                    xuehaoCoachEdit.setText(name);
                    xuehaoSchoolEdit.setText(schName);
                    xuehaoPhoneEdit.setText(mobile);
                    xuehaoMobileEdit.setText(phone);
                    xuehuiCoachEdit.setText(name);
                    xuehuiSchoolEdit.setText(schName);
                    xuehuiPhoneEdit.setText(mobile);
                    xuehuiMobileEdit.setText(phone);
                    jingxinCoachEdit.setText(name);
                    jingxinSchoolEdit.setText(schName);
                    jingxinPhoneEdit.setText(mobile);
                    jingxinMobileEdit.setText(phone);
                    xindeCoachEdit.setText(name);
                    xindeSchoolEdit.setText(schName);
                    xindePhoneEdit.setText(mobile);
                    xindeMobileEdit.setText(phone);
                }
            }else {
                // Non-coach users have no second number, so the Mobile edits are left unchanged.
                String name = userInfo.getNickname();
                String mobile = userInfo.getMobile();
                zhaoshengCoachEdit.setText(name);
                zhaoshengPhoneEdit.setText(mobile);
                zhaoshengSchoolEdit.setText(schName);
                quanmianCoachEdit.setText(name);
                quanmianSchoolEdit.setText(schName);
                quanmianPhoneEdit.setText(mobile);
                jiaxiaoCoachEdit.setText(name);
                jiaxiaoSchoolEdit.setText(schName);
                jiaxiaoPhoneEdit.setText(mobile);
                xuehaoCoachEdit.setText(name);
                xuehaoSchoolEdit.setText(schName);
                xuehaoPhoneEdit.setText(mobile);
                xuehuiCoachEdit.setText(name);
                xuehuiSchoolEdit.setText(schName);
                xuehuiPhoneEdit.setText(mobile);
                jingxinCoachEdit.setText(name);
                jingxinSchoolEdit.setText(schName);
                jingxinPhoneEdit.setText(mobile);
                xindeCoachEdit.setText(name);
                xindeSchoolEdit.setText(schName);
                xindePhoneEdit.setText(mobile);
            }
        }
        return true;
    }

    /**
     * Needs the content view already set, plus autoPrefs and the other fields fillInfo reads, so
     * onCreate calls it last.
     */
    public final void initView(){
        zhaoshengCoachEdit = (EditText)findViewById(R.id.editText);
        zhaoshengSchoolEdit = (EditText)findViewById(R.id.editText2);
        zhaoshengPhoneEdit = (EditText)findViewById(R.id.editText3);
        zhaoshengMobileEdit = (EditText)findViewById(R.id.editText4);
        quanmianCoachEdit = (EditText)findViewById(R.id.quanmian_edit1);
        quanmianSchoolEdit = (EditText)findViewById(R.id.quanmian_edit2);
        quanmianPhoneEdit= (EditText)findViewById(R.id.quanmian_edit3);
        quanmianMobileEdit = (EditText)findViewById(R.id.quanmian_edit4);
        jiaxiaoCoachEdit = (EditText)findViewById(R.id.jiaxiao_edit1);
        jiaxiaoSchoolEdit = (EditText)findViewById(R.id.jiaxiao_edit2);
        jiaxiaoPhoneEdit= (EditText)findViewById(R.id.jiaxiao_edit3);
        jiaxiaoMobileEdit = (EditText)findViewById(R.id.jiaxiao_edit4);
        xuehaoCoachEdit = (EditText)findViewById(R.id.xuehao_edit1);
        xuehaoSchoolEdit = (EditText)findViewById(R.id.xuehao_edit2);
        xuehaoPhoneEdit= (EditText)findViewById(R.id.xuehao_edit3);
        xuehaoMobileEdit = (EditText)findViewById(R.id.xuehao_edit4);
        xuehuiCoachEdit = (EditText)findViewById(R.id.xuehui_edit1);
        xuehuiSchoolEdit = (EditText)findViewById(R.id.xuehui_edit2);
        xuehuiPhoneEdit= (EditText)findViewById(R.id.xuehui_edit3);
        xuehuiMobileEdit = (EditText)findViewById(R.id.xuehui_edit4);
        jingxinCoachEdit = (EditText)findViewById(R.id.jingxin_edit1);
        jingxinSchoolEdit = (EditText)findViewById(R.id.jingxin_edit2);
        jingxinPhoneEdit= (EditText)findViewById(R.id.jingxin_edit3);
        jingxinMobileEdit = (EditText)findViewById(R.id.jingxin_edit4);
        xindeCoachEdit = (EditText)findViewById(R.id.xinde_edit1);
        xindeSchoolEdit = (EditText)findViewById(R.id.xinde_edit2);
        xindePhoneEdit= (EditText)findViewById(R.id.xinde_edit3);
        xindeMobileEdit = (EditText)findViewById(R.id.xinde_edit4);
        // The "yesorno" flag in the "isautomatic" preferences defaults to true. When false, no
        // prefill or fetch happens and the fields stay empty.
        if (autoPrefs.getBoolean("yesorno", true)) {
            if (fillInfo() == false) {
                // An indeterminate dialog that cannot be cancelled, so it stays until the handler
                // dismisses it after the fetch ends.
                loadingDialog = ProgressDialog.show(this, "", "信息加载中，请稍候···", true, false);
                loadingDialog.setCancelable(false);
                // The network call runs off the main thread. Its result is stored in AppContext
                // before message 100 is sent, so fillInfo can find it there.
                this.executor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppContext.setUserInfo(ApiService.fetchUserInfo());
                            handler.sendEmptyMessage(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.error(tag, e);
                            // Any failure, including a thrown fetch or a failure while storing the
                            // result, sends -1, which dismisses the dialog and shows the network
                            // error toast.
                            handler.sendEmptyMessage(-1);
                        }
                    }
                });
            }
        }
    }

    /**
     * setBackground below exists only from API 16 (Jelly Bean), the level named in the TargetApi
     * annotation on this method.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_one);
        application = ((AgentApplication)getApplication());
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        photoPath = intent.getStringExtra("photo");
        Bitmap bmpDefaultPic;
        // The bitmap loaded from the "photo" extra path is shown in the photo layout's image view
        // and reused as that layout's background.
        bmpDefaultPic = AdImageHelper.loadBitmap(photoPath);
        // A user is treated as a coach only when AppContext's user type equals the Coach code.
        // That choice decides where fillInfo takes its data from.
        isCoachUser = (UserType.Coach.getCode() == AppContext.userType);
        autoPrefs=  getSharedPreferences("isautomatic", Context.MODE_PRIVATE);
        schoolPrefs = PreferenceHelper.getPreferences(this);
        topText = (TextView)findViewById(R.id.poster_toptext);
        zhaoshengLayout = (RelativeLayout)findViewById(R.id.zhaosheng);
        quanmianLayout = (RelativeLayout)findViewById(R.id.quanmian);
        jiaxiaoLayout = (RelativeLayout)findViewById(R.id.jiaxiao);
        xuehaoLayout = (RelativeLayout)findViewById(R.id.xuehao);
        xuehuiLayout = (RelativeLayout)findViewById(R.id.xuehui);
        jingxinLayout = (RelativeLayout)findViewById(R.id.jingxin);
        xindeImage = (ImageView)findViewById(R.id.xinde_img);
        xindeImage.setImageBitmap(bmpDefaultPic);
        xindeLayout = (RelativeLayout)findViewById(R.id.xinde);
        createButton = (TextView)findViewById(R.id.create);
        createButton.setOnClickListener(this);
        topText.setText(title);
        // Exactly one layout becomes visible. A title matching none of the six strings, including
        // a missing (null) title, falls through to the photo layout.
        if ("招生就是这么简单".equals(title)){
            zhaoshengLayout.setVisibility(View.VISIBLE);
        }else if ("让你的学员更了解你".equals(title)){
            quanmianLayout.setVisibility(View.VISIBLE);
        }else if ("心动不如行动".equals(title)){
            jiaxiaoLayout.setVisibility(View.VISIBLE);
        }else if ("从此天地任我行".equals(title)){
            xuehaoLayout.setVisibility(View.VISIBLE);
        }else if ("让生活变得如此简单".equals(title)){
            xuehuiLayout.setVisibility(View.VISIBLE);
        }else if ("精心施教贴心服务".equals(title)){
            jingxinLayout.setVisibility(View.VISIBLE);
        }else {
            xindeLayout.setVisibility(View.VISIBLE);
            Drawable bitmapDrawable = xindeImage.getDrawable();
            // The drawable just set from the loaded bitmap also becomes the layout's background.
            xindeLayout.setBackground(bitmapDrawable);
        }
        // Runs after the preferences and coach flag are ready, because initView may call fillInfo
        // straight away.
        initView();
    }

    /**
     * Reacts only to the create button. The branch is picked by the same title comparison as
     * onCreate, so the four values read always come from the visible group. They are forwarded
     * under the extra keys "title", "coach", "school", "phone" and "mobil".
     */
    @Override
    public void onClick(View v) {
        Intent intent= new Intent(this, CreatePosterActivity.class);
        if (v.getId() == R.id.create){
            String zhaoshengName,zhaoshengSchName,zhaoshengPhone,zhaoshengMobile;
            String quanmianName,quanmianSchName,quanmianPhone,quanmianMobile;
            String jiaxiaoName,jiaxiaoSchName,jiaxiaoPhone,jiaxiaoMobile;
            String xuehaoName,xuehaoSchName,xuehaoPhone,xuehaoMobile;
            String xuehuiName,xuehuiSchName,xuehuiPhone,xuehuiMobile;
            String jingxinName,jingxinSchName,jingxinPhone,jingxinMobile;
            String xindeName,xindeSchName,xindePhone,xindeMobile;
            if ("招生就是这么简单".equals(title)){
                zhaoshengLayout.setVisibility(View.VISIBLE);
                zhaoshengName = zhaoshengCoachEdit.getText().toString();
                zhaoshengSchName = zhaoshengSchoolEdit.getText().toString();
                zhaoshengPhone = zhaoshengPhoneEdit.getText().toString();
                zhaoshengMobile = zhaoshengMobileEdit.getText().toString();
                // Each fixed-title branch sends its literal title; only the fallback branch sends
                // the received title unchanged.
                intent.putExtra("title", "招生就是这么简单");
                intent.putExtra("coach",zhaoshengName);
                intent.putExtra("school",zhaoshengSchName);
                intent.putExtra("phone",zhaoshengPhone);
                intent.putExtra("mobil",zhaoshengMobile);
                startActivity(intent);
            }else if ("让你的学员更了解你".equals(title)){
                quanmianLayout.setVisibility(View.VISIBLE);
                quanmianName = quanmianCoachEdit.getText().toString();
                quanmianSchName = quanmianSchoolEdit.getText().toString();
                quanmianPhone = quanmianPhoneEdit.getText().toString();
                quanmianMobile = quanmianMobileEdit.getText().toString();
                intent.putExtra("mobil",quanmianMobile);
                intent.putExtra("title","让你的学员更了解你");
                intent.putExtra("coach",quanmianName);
                intent.putExtra("school",quanmianSchName);
                intent.putExtra("phone",quanmianPhone);
                startActivity(intent);
            }else if ("心动不如行动".equals(title)){
                jiaxiaoLayout.setVisibility(View.VISIBLE);
                jiaxiaoName = jiaxiaoCoachEdit.getText().toString();
                jiaxiaoSchName = jiaxiaoSchoolEdit.getText().toString();
                jiaxiaoPhone = jiaxiaoPhoneEdit.getText().toString();
                jiaxiaoMobile = jiaxiaoMobileEdit.getText().toString();
                intent.putExtra("mobil",jiaxiaoMobile);
                intent.putExtra("title","心动不如行动");
                intent.putExtra("coach",jiaxiaoName);
                intent.putExtra("school",jiaxiaoSchName);
                intent.putExtra("phone",jiaxiaoPhone);
                startActivity(intent);
            }else if ("从此天地任我行".equals(title)){
                xuehaoLayout.setVisibility(View.VISIBLE);
                xuehaoName = xuehaoCoachEdit.getText().toString();
                xuehaoSchName = xuehaoSchoolEdit.getText().toString();
                xuehaoPhone = xuehaoPhoneEdit.getText().toString();
                xuehaoMobile = xuehaoMobileEdit.getText().toString();
                intent.putExtra("mobil",xuehaoMobile);
                intent.putExtra("title","从此天地任我行");
                intent.putExtra("coach",xuehaoName);
                intent.putExtra("school",xuehaoSchName);
                intent.putExtra("phone",xuehaoPhone);
                startActivity(intent);
            }else if ("让生活变得如此简单".equals(title)){
                xuehuiLayout.setVisibility(View.VISIBLE);
                xuehuiName = xuehuiCoachEdit.getText().toString();
                xuehuiSchName = xuehuiSchoolEdit.getText().toString();
                xuehuiPhone = xuehuiPhoneEdit.getText().toString();
                xuehuiMobile = xuehuiMobileEdit.getText().toString();
                intent.putExtra("mobil",xuehuiMobile);
                intent.putExtra("title","让生活变得如此简单");
                intent.putExtra("coach",xuehuiName);
                intent.putExtra("school",xuehuiSchName);
                intent.putExtra("phone",xuehuiPhone);
                startActivity(intent);
            }else if ("精心施教贴心服务".equals(title)){
                jingxinLayout.setVisibility(View.VISIBLE);
                jingxinName = jingxinCoachEdit.getText().toString();
                jingxinSchName = jingxinSchoolEdit.getText().toString();
                jingxinPhone = jingxinPhoneEdit.getText().toString();
                jingxinMobile = jingxinMobileEdit.getText().toString();
                intent.putExtra("mobil",jingxinMobile);
                intent.putExtra("title","精心施教贴心服务");
                intent.putExtra("coach",jingxinName);
                intent.putExtra("school",jingxinSchName);
                intent.putExtra("phone",jingxinPhone);
                startActivity(intent);
            }else {
                xindeLayout.setVisibility(View.VISIBLE);
                xindeName = xindeCoachEdit.getText().toString();
                xindeSchName = xindeSchoolEdit.getText().toString();
                xindePhone = xindePhoneEdit.getText().toString();
                xindeMobile = xindeMobileEdit.getText().toString();
                // The fallback layout's extras are sent in the same way as the other branches.
                intent.putExtra("mobil",xindeMobile);
                intent.putExtra("title",title);
                intent.putExtra("coach",xindeName);
                intent.putExtra("school",xindeSchName);
                intent.putExtra("phone",xindePhone);
                // Only the photo layout forwards the image path, since only it displays the loaded
                // picture.
                intent.putExtra("photo",photoPath);
                startActivity(intent);
            }
        }
    }

    /**
     * Only defers to the base class; no state is saved on pause.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only defers to the base class; the fields are not refilled on restart.
     */
    @Override
    public void onRestart()
    {
        super.onRestart();
    }

    /**
     * Its public signature taking a View suits a layout's android:onClick binding. It closes the
     * screen without starting poster creation.
     */
    public void posterBackBtn(View v){
        this.finish();
    }
}
