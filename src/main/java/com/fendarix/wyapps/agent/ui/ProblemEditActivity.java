/*
 * Lets the user edit a feedback report that arrives as the serialized "deviceReport" intent extra,
 * attach or replace one picture, and send the updated report to the server. onCreate fills the
 * form from the report. The add and change buttons open showPopup, which calls
 * checkStorageSpaceCameraPermission, which starts the camera or gallery activity. onActivityResult
 * previews the chosen image and compresses it on baseThread into photoData. Either submit control
 * checks the form, writes device and session data into deviceReport and sends it with request code
 * 4105, and the two ResponseCallback methods end the send by clearing isClick, restoring the
 * button and hiding the progress bar.
 */
package com.fendarix.wyapps.agent.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.dravofen.apps.domain.DeviceType;
import com.dravofen.model.YesNoType;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import unnamed.ImageCompressUtil;
import unnamed.RomUtil;
import unnamed.FileUtil;
import unnamed.ImageLoader2;
import unnamed.ListResult;
import unnamed.LogUtil;
import unnamed.MessageUtil;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.RequestSender;
import unnamed.StringUtil;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;
import unnamed.Feedback;

/**
 * The activity listens to its own views and also receives the RequestSender replies, so the submit
 * flow starts and ends in this class.
 */
public class ProblemEditActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {
    /**
     * Log tag used when the permission-denied toast fails.
     */
    private final String TAG = ProblemEditActivity.class.getSimpleName();
    private ImageView addImg; // 添加图片
    private ImageView add; // 添加图片按钮
    private ImageView changeAdd; // 更换图片按钮
    private LinearLayout itemLayout;
    private TextView topText;
    private TextView itemData; // 反馈时间
    private EditText titleEdit;
    private EditText textEdit;
    private Button yesBtn; // 确定按钮
    private ProgressBar mProgress;
    /**
     * Comes from the intent in onCreate, which calls getItem() on it without a null check, so the
     * launching intent must supply it. The same object is changed in place and sent as the request
     * body on every submit.
     */
    private Feedback deviceReport; // 数据封装对象
    private AgentApplication agentApplication;
    /**
     * Compressed picture data written by the background task after a camera or gallery pick. It
     * stays null until a decode finishes, and when non-empty it wins over photo at submit.
     */
    private String photoData; // 图片数据
    /**
     * Output file for the camera capture. goToCamera creates a new one on each call and case 1 of
     * onActivityResult reads it back.
     */
    private File mTmpFile;
    /**
     * File path taken from the MediaStore DATA column for a gallery pick. It is kept in a field so
     * the background runnable can read it.
     */
    private String path;
    /**
     * Stored picture path from the incoming report, kept without the AppContext.getServerAddress() prefix. It is
     * resent only when no new picture has been compressed.
     */
    private String photo; // 图片地址
    /**
     * Decoded picture, limited by override(320, 500), and the input to ImageCompressUtil.compress.
     */
    private Bitmap myBitmap;
    /**
     * onActivityResult switches on the literals 1 and 2, so these two codes must keep those
     * values.
     */
    private int requestCamera = 1;
    private int requestAlbumOk = 2;
    /**
     * Guards against double submission. It is set when a submit starts and cleared on failed
     * validation and in both response callbacks, so a second tap while a request is pending does
     * nothing.
     */
    private boolean isClick = false;
    /**
     * Runs the blocking image decode and compress off the main thread.
     */
    private TaskExecutor baseThread = new TaskExecutor();
    /**
     * The camera path asks for read storage, write storage and camera.
     */
    public String[] permissionStorageSpaceAndCameraArray = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };
    /**
     * The gallery path asks only for read storage.
     */
    public String[] permissionStorageSpaceArray = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, // 存储空间读取权限
    };

    /**
     * AndPermission权限检查
     *
     * @param context 上下文
     * @param type
     */
    private void checkStorageSpaceCameraPermission(final Context context, final String type, String[] permissions) {
        // A type of "camera" opens the camera and any other value opens the gallery. From API 23
        // the permissions are requested at runtime with a custom rationale dialog. Below that they
        // are granted at install, so the target activity starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(context)
                    .runtime()
                    .permission(permissions)
                    .rationale(new Rationale<List<String>>() {
                        // Shows its own dialog when the library asks for a rationale. "Continue"
                        // lets the request go on through executor.execute() and "cancel" stops it
                        // through executor.cancel(). Both close the dialog.
                        @Override
                        public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                            String remind;
                            if ("camera".equals(type)) {
                                remind = "应用将申请以下权限用于获取拍摄图片\n[相机权限]";
                            } else {
                                remind = "应用将申请以下权限用于获取相册图片\n[存储空间访问权限]";
                            }
                            // An empty AlertDialog is created here. Its content view and size are
                            // set only after show().
                            final Dialog dialog = new AlertDialog.Builder(context).create();
                            LayoutInflater inflater = LayoutInflater.from(context);
                            View relaView = inflater.inflate(R.layout.float_window_apply, null);
                            TextView sure = (TextView) relaView.findViewById(R.id.float_window_sure);
                            TextView cancel = (TextView) relaView.findViewById(R.id.float_window_cancel);
                            TextView remindText = (TextView) relaView.findViewById(R.id.float_window_text);
                            remindText.setText(remind);
                            sure.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    executor.execute(); // 如果用户继续：
                                    dialog.dismiss();
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    executor.cancel(); // 如果用户中断：
                                    dialog.dismiss();
                                }
                            });
                            // Screen width in pixels, used to make the dialog 85% as wide. For
                            // example, 1080 px gives (int)(1080 * 0.85) = 918 px.
                            WindowManager windowManager = getWindowManager();
                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            windowManager.getDefaultDisplay().getMetrics(displaymetrics);
                            int width = displaymetrics.widthPixels;
                            dialog.show();
                            // Touches outside the dialog do not close it, so the user answers
                            // through the two buttons.
                            dialog.setCanceledOnTouchOutside(false);
                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            lp.width = (int) (width * 0.85);
                            window.setAttributes(lp);
                            // Replaces the dialog window's content with the inflated rationale
                            // layout.
                            window.setContentView(relaView);
                        }
                    })
                    .onGranted(new Action<List<String>>() {
                        // On grant it takes the same two branches as the pre-M path below. The
                        // gallery is an ACTION_PICK over external images, and its result comes
                        // back under requestAlbumOk.
                        @Override
                        public void onAction(List<String> permissions) {
                            if ("camera".equals(type)) {
                                goToCamera();
                            } else {
                                Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
                                albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(albumIntent, requestAlbumOk);
                            }
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        // On denial only a toast is shown. Any exception from showing it is logged
                        // under TAG and not thrown.
                        @Override
                        public void onAction(List<String> permissions) {
                            try {
                                Toast.makeText(context, "拒绝权限申请可能会导致无法使用该功能!", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                LogUtil.error(TAG, e);
                            }
                        }
                    })
                    .start();
        } else {
            // Same launch as the onGranted action, with no permission request.
            if ("camera".equals(type)) {
                goToCamera();
            } else {
                Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
                albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(albumIntent, requestAlbumOk);
            }
        }
    }

    /**
     * 去拍照
     */
    private void goToCamera() {
        // Goes ahead only if some activity can handle image capture. Otherwise it shows a toast
        // and no temp file is made.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            mTmpFile = FileUtil.createTempFile(getApplicationContext());
            //Android 7.0以上uri使用FileProvider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ProblemEditActivity.this, getApplicationContext().getPackageName() + ".provider", mTmpFile));
                startActivityForResult(cameraIntent, requestCamera);
            } else {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
                startActivityForResult(cameraIntent, requestCamera);
            }
        } else {
            Toast.makeText(getApplicationContext(),"没有相机",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null when the window has no decor yet. In that case there is no
        // token and nothing is hidden.
        View v = getWindow().peekDecorView();
        if (null != v) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Handles the camera (1) and gallery (2) results. Each shows a preview at once, starts the
     * background compression and swaps the add button for the image and the change button. Results
     * other than RESULT_OK leave the current picture state as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    String mTmpFilePath = "onActivityResult: 请求相机： " + mTmpFile.getAbsolutePath();
                    // The preview loads from the full temp file, while the upload copy is made
                    // from the downsized bitmap.
                    ImageLoader2.with(ProblemEditActivity.this).load(mTmpFile).into(addImg);
                    baseThread.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // get() blocks until the image is decoded, which is why this runs on
                            // baseThread. If it is interrupted or fails, the error is only printed
                            // and photoData keeps its earlier value.
                            try {
                                // 将file转bitmap
                                myBitmap = ImageLoader2.with(ProblemEditActivity.this).asBitmap().load(mTmpFile).override(320, 500).get();
                                // Quality 20 is passed to the compressor. The result replaces any
                                // earlier photoData, so a new picture takes over from the stored
                                // photo path at submit.
                                photoData = ImageCompressUtil.compress(myBitmap, 20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // 设置图片可见并替换上传图片大小
                    addImg.setVisibility(View.VISIBLE);
                    // The add button is hidden and made unclickable, and changeAdd becomes the
                    // only way to pick again.
                    add.setVisibility(View.GONE);
                    add.setClickable(false);
                    changeAdd.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    try {
                        // Maps the picked content URI to a file path by reading the DATA column
                        // from the first row of the query.
                        Uri uri = data.getData();
                        String[] imgs = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, imgs, null, null, null);
                        cursor.moveToFirst();
                        path = cursor.getString(cursor.getColumnIndex(imgs[0]));
                        // The cursor is closed before the path is used.
                        cursor.close();
                        ImageLoader2.with(this).load(path).into(addImg);
                        baseThread.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // 将file转bitmap
                                    myBitmap = ImageLoader2.with(ProblemEditActivity.this)
                                            .asBitmap()
                                            .load(path)
                                            .override(320, 500)
                                            .get();
                                    // Same decode and compress as the camera case, but from the
                                    // resolved path.
                                    photoData = ImageCompressUtil.compress(myBitmap, 20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // 设置图片可见并替换上传图片大小
                        addImg.setVisibility(View.VISIBLE);
                        // These UI changes sit inside the try, so if the lookup or load throws,
                        // the add button stays and no compression is started.
                        add.setVisibility(View.GONE);
                        add.setClickable(false);
                        changeAdd.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles only request code 4105. The first item of the result is the reply text. A reply that
     * starts with "OK" counts as success: for example "OK" or "OK:12" closes the screen, while "O"
     * or "ERR" is shown to the user. The length check keeps substring from throwing on replies
     * shorter than two characters. The progress bar is hidden in both cases.
     */
    @Override
    public void onCallbackFromThread(int requestCode, Map<String, String> query, ListResult result) {
        if (requestCode == 4105) {
            String reply = (String) result.getItems().get(0);
            if (reply.length() >= 2 && "OK".equals(reply.substring(0, 2))) {
                Toast.makeText(this, "保存成功！", Toast.LENGTH_LONG).show();
                // Result code 2 tells the launching activity that the report was saved before this
                // screen finishes.
                setResult(2);
                isClick = false;
                yesBtn.setBackgroundResource(R.drawable.login_btn_selector);
                finish();
            } else {
                // On a rejected save the form stays open and is enabled again, so the user can
                // edit and resend.
                isClick = false;
                yesBtn.setBackgroundResource(R.drawable.login_btn_selector);
                MessageUtil.show(this, reply);
            }
            mProgress.setVisibility(View.GONE);
        }
    }


    /**
     * Uses the error's message when it is present and non-empty, and otherwise a default failure
     * text. It then makes the form submittable again.
     */
    @Override
    public void onCallbackFromThreadWithFail(int requestCode, Map<String, String> query, ResponseError error) {
        String errorStr = "操作失败";
        if (error != null && StringUtil.isNotEmpty(error.getMessage())) {
            errorStr = error.getMessage();
        }
        ToastUtil.show(this, errorStr);
        yesBtn.setBackgroundResource(R.drawable.login_btn_selector);
        mProgress.setVisibility(View.GONE);
        isClick = false;
    }

    /**
     * The submit button and the "sure" view run the same submit steps, and the add and change
     * buttons both open the picture popup. A change to one submit branch needs the same change in
     * the other.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.problem_add_yes_btn: // 提交按钮
                if (!isClick) {
                    // Set before validation so repeated taps are ignored. Each early exit below
                    // clears it again.
                    isClick = true;
                    hideInput();
                    // The button turns grey while the request is pending. Every path that clears
                    // isClick sets the selector background back.
                    yesBtn.setBackgroundResource(R.color.button_unable_click);
                    // The title is checked first, then the content. Only the first missing field
                    // is reported.
                    if (StringUtil.isEmpty(titleEdit.getText().toString())) {
                        MessageUtil.show(this, "请输入标题");
                        yesBtn.setBackgroundResource(R.drawable.login_btn_selector);
                        isClick = false;
                        break;
                    } else if (StringUtil.isEmpty(textEdit.getText().toString())) {
                        MessageUtil.show(this, "请输入内容");
                        yesBtn.setBackgroundResource(R.drawable.login_btn_selector);
                        isClick = false;
                        break;
                    }
                    // Shown only once validation passes. The response callbacks hide it.
                    mProgress.setVisibility(View.VISIBLE);
                    // AppContext.locationCity is used when non-empty, otherwise AppContext.defaultCity.
                    if (StringUtil.isNotEmpty(AppContext.locationCity)) {
                        deviceReport.setCity(AppContext.locationCity);
                    } else {
                        deviceReport.setCity(AppContext.defaultCity);
                    }
                    // School, user name and app version are read from AppContext when the user
                    // submits, not when the screen opens.
                    deviceReport.setSchool(AppContext.schoolName);
                    deviceReport.setSource("51招生助手");
                    deviceReport.setStatus(YesNoType.N);
                    deviceReport.setUserName(AppContext.userName);
                    deviceReport.setDeviceType(DeviceType.android);
                    deviceReport.setAppVersion(AppContext.appVersion);
                    // Model text built from the build fields. For example, MODEL "X1" with RELEASE
                    // "10" gives "X1(Android10)". The brand text is BRAND followed by the ROM name
                    // in brackets.
                    deviceReport.setModel(Build.MODEL + "(Android" + Build.VERSION.RELEASE + ")");
                    deviceReport.setBrand(Build.BRAND + "(" + RomUtil.getRomName() + ")");
                    // The title is copied only when isNotBlank passes. Otherwise deviceReport
                    // keeps the item it arrived with.
                    if (StringUtil.isNotBlank(titleEdit.getText().toString())) {
                        String item = titleEdit.getText().toString();
                        deviceReport.setItem(item);
                    }
                    if (StringUtil.isNotBlank(textEdit.getText().toString())) {
                        String content = textEdit.getText().toString();
                        deviceReport.setContent(content);
                    }
                    // A newly compressed picture is sent as zip data. If there is none, the stored
                    // path kept in onCreate is set again.
                    if (StringUtil.isNotEmpty(photoData)) {
                        deviceReport.setPhotoZipData(photoData);
                    } else if (StringUtil.isNotEmpty(photo)) {
                        deviceReport.setPhoto(photo);
                    }
                    // The "update" action goes in the map next to the report. Code 4105 routes the
                    // reply to onCallbackFromThread or onCallbackFromThreadWithFail.
                    Map<String, String> dto = new HashMap<String, String>(16);
                    dto.put("action", "update");
                    RequestSender.send(this, this, 4105, false, deviceReport, dto);
                }
                break;
            // Both picture buttons open the same popup, whether it is the first pick or a
            // replacement.
            case R.id.add:
                showPopup(v);
                break;
            case R.id.change_add:
                showPopup(v);
                break;
            // Repeats the submit branch above step by step.
            case R.id.sure:
                if (!isClick) {
                    isClick = true;
                    hideInput();
                    yesBtn.setBackgroundResource(R.color.button_unable_click);
                    if (StringUtil.isEmpty(titleEdit.getText().toString())) {
                        isClick = false;
                        yesBtn.setBackgroundResource(R.drawable.login_btn_selector);
                        MessageUtil.show(this, "请输入标题");
                        break;
                    } else if (StringUtil.isEmpty(textEdit.getText().toString())) {
                        MessageUtil.show(this, "请输入内容");
                        yesBtn.setBackgroundResource(R.drawable.login_btn_selector);
                        isClick = false;
                        break;
                    }
                    mProgress.setVisibility(View.VISIBLE);
                    if (StringUtil.isNotEmpty(AppContext.locationCity)) {
                        deviceReport.setCity(AppContext.locationCity);
                    } else {
                        deviceReport.setCity(AppContext.defaultCity);
                    }
                    deviceReport.setSchool(AppContext.schoolName);
                    deviceReport.setSource("51招生助手");
                    deviceReport.setStatus(YesNoType.N);
                    deviceReport.setUserName(AppContext.userName);
                    deviceReport.setDeviceType(DeviceType.android);
                    deviceReport.setAppVersion(AppContext.appVersion);
                    deviceReport.setModel(Build.MODEL + "(Android" + Build.VERSION.RELEASE + ")");
                    deviceReport.setBrand(Build.BRAND + "(" + RomUtil.getRomName() + ")");
                    if (StringUtil.isNotBlank(titleEdit.getText().toString())) {
                        String item = titleEdit.getText().toString();
                        deviceReport.setItem(item);
                    }
                    if (StringUtil.isNotBlank(textEdit.getText().toString())) {
                        String content = textEdit.getText().toString();
                        deviceReport.setContent(content);
                    }
                    if (StringUtil.isNotEmpty(photoData)) {
                        deviceReport.setPhotoZipData(photoData);
                    } else if (StringUtil.isNotEmpty(photo)) {
                        deviceReport.setPhoto(photo);
                    }
                    Map<String, String> dto = new HashMap<String, String>(16);
                    dto.put("action", "update");
                    RequestSender.send(this, this, 4105, false, deviceReport, dto);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the layout and the report, then wires the controls. The back button closes the screen
     * without setting a result. Title, content, stored picture and report time are shown only when
     * non-empty, so empty fields keep the layout's defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_add);
        agentApplication = (AgentApplication) getApplication();
        deviceReport = (Feedback) getIntent().getSerializableExtra("deviceReport");
        findViewById(R.id.problem_add_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.student_info_toptext)).setText("问题反馈详情");
        itemLayout = (LinearLayout) findViewById(R.id.item_layout);
        itemData = (TextView) findViewById(R.id.item_date);
        titleEdit = (EditText) findViewById(R.id.title_edit);
        textEdit = (EditText) findViewById(R.id.text_edit);
        // Both text fields start without focus.
        titleEdit.clearFocus();
        textEdit.clearFocus();
        addImg = (ImageView) findViewById(R.id.add_img);
        add = (ImageView) findViewById(R.id.add);
        changeAdd = (ImageView) findViewById(R.id.change_add);
        yesBtn = (Button) findViewById(R.id.problem_add_yes_btn);
        mProgress = (ProgressBar) findViewById(R.id.progressBar);
        yesBtn.setOnClickListener(this);
        changeAdd.setOnClickListener(this);
        add.setOnClickListener(this);
        if (StringUtil.isNotEmpty(deviceReport.getItem())) {
            titleEdit.setText(deviceReport.getItem());
        }
        if (StringUtil.isNotEmpty(deviceReport.getContent())) {
            textEdit.setText(deviceReport.getContent());
        }
        if (StringUtil.isNotEmpty(deviceReport.getPhoto())) {
            // The stored photo is shown by prefixing AppContext.getServerAddress(). photo keeps the unprefixed
            // value so it is resent unchanged.
            ImageLoader2.with(ProblemEditActivity.this).load(AppContext.getServerAddress() + deviceReport.getPhoto()).into(addImg);
            // Once a stored picture exists, the add button is hidden and only changeAdd can
            // replace it.
            add.setVisibility(View.GONE);
            add.setClickable(false);
            addImg.setVisibility(View.VISIBLE);
            changeAdd.setVisibility(View.VISIBLE);
            photo = deviceReport.getPhoto();
        }
        if (StringUtil.isNotEmpty(deviceReport.getReportTime())) {
            // The report time is shown as received, with no formatting.
            itemData.setText(deviceReport.getReportTime());
        }
        TextView sure = (TextView) findViewById(R.id.sure);
        sure.setOnClickListener(this);
    }

    /**
     * Only calls the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only calls the superclass.
     */
    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * PopupWindow设置功能
     *
     * @param v
     */
    public void showPopup(View v) {
        //加载布局获取view
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_problem_add, null);
        //创建PopupWindow对象，指定宽高
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置PopupWindow弹出是对背景的变暗
        darkenBackground(0.5f);
        //设置PopupWindow外部可点按
        popupWindow.setOutsideTouchable(true);
        //设置PopupWindow获取焦点，不能触发其他事件
        popupWindow.setFocusable(true);
        // The popup is full width and appears at the bottom. It is opened with
        // darkenBackground(0.5f), and its dismiss listener calls darkenBackground(1f), so every
        // way of closing it goes back through that call.
        TextView close = (TextView) popupView.findViewById(R.id.problem_close);
        TextView camera = (TextView) popupView.findViewById(R.id.problem_camera);
        TextView album = (TextView) popupView.findViewById(R.id.problem_album);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera choice asks for all three permissions in
                // permissionStorageSpaceAndCameraArray. The popup is dismissed right after the
                // request starts, whatever the user later decides.
                checkStorageSpaceCameraPermission(ProblemEditActivity.this, "camera", permissionStorageSpaceAndCameraArray);
                popupWindow.dismiss();
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery choice asks only for read storage.
                checkStorageSpaceCameraPermission(ProblemEditActivity.this, "album", permissionStorageSpaceArray);
                popupWindow.dismiss();
            }
        });
        Drawable drawable = getResources().getDrawable(R.drawable.shape_bg);
        // The popup gets its background drawable before it is shown.
        popupWindow.setBackgroundDrawable(drawable);
        //设置PopupWindow显示在指定位置
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // The listener is attached after showAtLocation, so it covers the close button, the two
        // choices and outside touches.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
        //点击外部关闭窗口
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            // An outside touch dismisses the popup. Returning false lets the popup handle the
            // event in its usual way.
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
    }

}
