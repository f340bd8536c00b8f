/*
 * Lets the user write a feedback title and text, optionally attach an image, and send it all as a
 * Feedback record under request code 4105. An image comes from the camera, from the album picker,
 * or from an "imgPath" extra in the starting intent; the add and change buttons open showPopup,
 * which goes through checkStorageSpaceCameraPermission to goToCamera or the picker, and
 * onActivityResult receives the result. Each image path shows a preview at once, then decodes and
 * compresses the picture on baseThread into photoData, which the submit handler attaches if it is
 * set by then. Submitting sets the isClick guard and greys out yesBtn, and onCallbackFromThread or
 * onCallbackFromThreadWithFail clears the guard and restores the button.
 */
package com.fendarix.wyapps.agent.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import unnamed.RomUtil;
import unnamed.Feedback;
import unnamed.ImageCompressUtil;
import unnamed.ImageLoader2;
import unnamed.LogUtil;
import unnamed.ListResult;
import unnamed.MessageUtil;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.RequestSender;
import unnamed.StringUtil;
import unnamed.TaskExecutor;
import unnamed.FileUtil;
import unnamed.ToastUtil;

/**
 * Function: 问题反馈
 */
public class ProblemAddActivity extends BaseActivity implements OnClickListener, ResponseCallback {
    /**
     * Tag passed to LogUtil.error when showing the denied-permission toast throws.
     */
    private final String TAG = ProblemAddActivity.class.getSimpleName();

    private AgentApplication agentApplication;
    /**
     * Request code for the camera capture; onActivityResult matches it with the literal case 1, so
     * changing this value needs that case changed too.
     */
    private int requestCamera = 1;
    /**
     * Request code for the album picker; onActivityResult matches it with the literal case 2, so
     * the two must stay equal.
     */
    private int requestAlbumOk = 2;
    //防止暴力点击
    private boolean isClick = false;
    /**
     * 图片
     */
    private ImageView addImg;
    /**
     * 添加
     */
    private ImageView add;
    /**
     * 更换
     */
    private ImageView changeAdd;
    /**
     * 提交按钮
     */
    private Button yesBtn;
    /**
     * 请求的进度条
     */
    private ProgressBar mProgress;
    /**
     * 标题编辑框
     */
    private EditText titleEdit;
    /**
     * 内容编辑框
     */
    private EditText textEdit;
    /**
     * 照片压缩后的数据
     */
    private String photoData;
    /**
     * 选取图片解码后的Bitmap
     */
    private Bitmap myBitmap;

    /**
     * 相册返回图片的路径
     */
    private String path;
	/**
	 * 相机拍照输出的临时文件
	 */
    private File mTmpFile;
	/**
	 * 后台任务执行器
	 */
    private TaskExecutor baseThread = new TaskExecutor();

    /**
     * 调用照相机和读写权限
     */
    public String[] permissionStorageSpaceAndCameraArray = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * 读取存储空间的权限
     */
    public String[] permissionStorageSpaceArray = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 安卓6.0以上权限检查
     *
     * @param type    指定是调用相机还是相册
     * @param context 上下文
     */
    private void checkStorageSpaceCameraPermission(final Context context, final String type,
                                                   String[] permissionArray) {
        // 如果应用当前运行的的android sdk版本大于或等于23的时候需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above the permissions are requested at runtime through AndPermission,
            // and the rationale, granted and denied callbacks all read type: "camera" opens the
            // camera and any other value opens the album picker. Below API 23 the else branch
            // opens the target directly, since permissions there are granted at install.
            AndPermission.with(context)
                    .runtime()
                    .permission(permissionArray)
                    .rationale(new Rationale<List<String>>() {
                        // Shown when the library decides an explanation is needed; the request
                        // stays paused until a dialog button calls execute or cancel on executor.
                        @Override
                        public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
                            String content = "";
                            // The dialog text is chosen by type alone, not by which permissions
                            // are listed in data.
                            if ("camera".equals(type)) {
                                content = "应用将申请以下权限用于获取拍摄图片\n[相机权限]";
                            } else {
                                content = "应用将申请以下权限用于获取相册图片\n[存储空间访问权限]";
                            }
                            // The builder gets no content; the inflated view is attached to the
                            // window after show() below.
                            final Dialog dialog = new AlertDialog.Builder(context).create();
                            View view = LayoutInflater.from(context).inflate(R.layout.float_window_apply,
                                    null);
                            //确定按键
                            TextView floatSureView = (TextView) view.findViewById(R.id.float_window_sure);
                            //取消按键
                            TextView floatCancelView = (TextView) view.findViewById(R.id.float_window_cancel);
                            //展示文本内容
                            TextView floatTextView = (TextView) view.findViewById(R.id.float_window_text);
                            floatTextView.setText(content);
                            floatSureView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Resumes the paused request so the system prompt appears,
                                    // then closes the dialog.
                                    executor.execute();
                                    dialog.dismiss();
                                }
                            });
                            floatCancelView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancels the paused request, so neither the camera nor the
                                    // album is opened from here.
                                    executor.cancel();
                                    dialog.dismiss();
                                }
                            });
                            WindowManager wm = getWindowManager();
                            DisplayMetrics dm = new DisplayMetrics();
                            wm.getDefaultDisplay().getMetrics(dm);
                            int displayWidth = dm.widthPixels;
                            dialog.show();
                            // Tapping outside leaves the dialog open, so the user has to choose
                            // one of the two buttons.
                            dialog.setCanceledOnTouchOutside(false);
                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams lp = dialog.getWindow()
                                    .getAttributes();
                            //将height设置成WRAP_CONTENT
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            // The dialog is 85% of the screen width; on a 1080-pixel-wide screen
                            // that is (int)(1080 * 0.85) = 918 pixels, with the height wrapping
                            // its content.
                            lp.width = (int) (displayWidth * 0.85);
                            window.setAttributes(lp);
                            // The inflated layout becomes the window content after the size
                            // attributes are applied.
                            window.setContentView(view);
                        }
                    })
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // Granted: the same type check routes to goToCamera or to the image
                            // picker.
                            if ("camera".equals(type)) {
                                //跳转到调用系统相机
                                goToCamera();
                            } else {
                                //跳转到相册
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(intent, requestAlbumOk);
                            }
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            try {
                                // Denied: only a toast is shown and nothing opens; an exception
                                // from showing it is logged rather than thrown.
                                Toast.makeText(context, "拒绝权限申请可能会导致无法使用该功能!", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                LogUtil.error(TAG, e);
                            }
                        }
                    })
                    .start();
        } else {
            //直接跳转
            if ("camera".equals(type)) {
                //跳转到调用系统相机
                goToCamera();
            } else {
                //跳转到相册
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                // Pre-23 path: the same picker intent as the granted branch, without any
                // permission request.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, requestAlbumOk);
            }
        }

    }

    /**
     * 调用系统相机
     */
    private void goToCamera() {
        // The camera is started only if some app can handle ACTION_IMAGE_CAPTURE; otherwise a
        // toast is shown and mTmpFile keeps its earlier value.
        Intent intentToTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intentToTakePhoto.resolveActivity(ProblemAddActivity.this.getPackageManager()) != null) {

			// A new temp file is created for each capture and kept in mTmpFile, which
			// onActivityResult later reads; the camera writes the photo into it through
			// EXTRA_OUTPUT.
			mTmpFile = FileUtil.createTempFile(ProblemAddActivity.this.getApplicationContext());

			// 7.0兼容处理
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Uri imageUri = FileProvider.getUriForFile(ProblemAddActivity.this, ProblemAddActivity.this.getApplicationContext().getPackageName() + ".provider", mTmpFile);//通过FileProvider创建一个content类型的Uri
				intentToTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intentToTakePhoto, requestCamera);
			} else {
				// Older versions accept a plain file URI for the output.
				Uri imageUri = Uri.fromFile(mTmpFile);
				intentToTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intentToTakePhoto, requestCamera);
			}
        } else {
            Toast.makeText(getApplicationContext(), "没有相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideInput() {
        // Hides the soft keyboard through the decor view's window token; if the decor view does
        // not exist yet, peekDecorView returns null and nothing happens.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        if (null != v) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Activity回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        intent回传数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results from the camera (1) and the album picker (2). Both show the image in
        // addImg at once, then decode a bitmap off the main thread and compress it into photoData
        // for the submit handler.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // A cancelled capture returns RESULT_CANCELED and leaves the current
                // image and photoData unchanged.
                if (resultCode == RESULT_OK) {
                    String temp = "onActivityResult: 请求相机： " + mTmpFile.getAbsolutePath();

                    // The preview loads straight from the temp file the camera wrote.
                    ImageLoader2.with(this)
                            .load(mTmpFile)
                            .into(addImg);

                    // get() blocks until decoding finishes, so it runs on the executor's thread.
                    // photoData is replaced only when this task completes and keeps its earlier
                    // value until then.
                    baseThread.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // submit(320, 500) requests a bitmap for a 320 by 500 target, and
                                // the result is passed to ImageCompressUtil with 20 as its second
                                // argument; the returned string is what the request later sends.
                                myBitmap = ImageLoader2.with(ProblemAddActivity.this)
                                        .asBitmap()
                                        .load(mTmpFile)
                                        .submit(320, 500)
                                        .get();
                                photoData = ImageCompressUtil.compress(myBitmap, 20);
                            } catch (InterruptedException e) {
                                // On failure the stack trace is printed, and myBitmap and
                                // photoData keep their previous values.
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Swaps the add button for the preview and the change button; add is also made
                    // unclickable, so only changeAdd reopens the popup. The same four steps appear
                    // in the album branch and in onCreate.
                    addImg.setVisibility(View.VISIBLE);
                    add.setVisibility(View.GONE);
                    add.setClickable(false);
                    changeAdd.setVisibility(View.VISIBLE);

                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    try {
                        // The picker returns a content URI, and its file path is read from the
                        // media store's DATA column.
                        Uri selectedImage = data.getData(); // 获取系统返回的照片的Uri
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null); // 从系统表中查询指定Uri对应的照片
                        // Moves to the row for this URI. Any exception here or below, such as from
                        // a null cursor, falls into the outer catch, which prints the trace and
                        // leaves the current image as it was.
                        cursor.moveToFirst();
                        // Stored in the path field, which the background task below reads.
                        path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        // 获取照片路径
                        cursor.close();

                        // Preview and decoding both use the resolved path rather than the URI.
                        ImageLoader2.with(this)
                                .load(path)
                                .into(addImg);

                        baseThread.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    myBitmap = ImageLoader2.with(ProblemAddActivity.this)
                                            .asBitmap()
                                            .load(path)
                                            .submit(320, 500)
                                            .get();// 设置缩放比例
                                    photoData = ImageCompressUtil.compress(myBitmap, 20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        addImg.setVisibility(View.VISIBLE);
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
     * 线程返回结果
     *
     * @param requestCode   请求码
     * @param requestParams ReqeustParams请求参数
     * @param result        ListResult返回的结果
     */
    @Override
    public void onCallbackFromThread(int requestCode, Map<String, String> requestParams, ListResult result) {
        // Result callback from RequestSender; only request code 4105, the feedback insert sent
        // from onClick, is handled.
        switch (requestCode) {
            //反馈
            case 4105:
                // The first item of the result is taken as the server's reply string.
                String reply = (String) result.getItems().get(0);
                // A reply starting with "OK" counts as success: "OK" and "OK:123" pass, "O" fails
                // the length check, and "ok" fails the case-sensitive compare.
                if (reply.length() >= 2 && "OK".equals(reply.substring(0, 2))) {
                    //添加成功
                    Toast.makeText(this, "保存成功！", Toast.LENGTH_LONG).show();
                    // On success the guard is cleared, the button restored, result code 2 returned
                    // to the caller, and the screen closed.
                    isClick = false;
                    //设置返回结果
                    setResult(2);
                    yesBtn.setBackgroundResource(R.drawable.login_btn_selector);
                    finish();
                } else {
                    // Any other reply is shown to the user as it is, and the guard and button are
                    // reset so the form can be sent again.
                    isClick = false;
                    yesBtn.setBackgroundResource(R.drawable.login_btn_selector);
                    //业务异常
                    MessageUtil.show(this, reply);
                }
                // The progress bar is hidden in both branches; this still runs after finish(),
                // which does not end the method.
                mProgress.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 线程返回失败的结果
     *
     * @param requestCode
     * @param requestParams
     * @param error
     */
    @Override
    public void onCallbackFromThreadWithFail(int requestCode, Map<String, String> requestParams, ResponseError error) {
        // Failure path for any request code: shows the error's message, or a generic text when
        // error is null or its message is empty, then re-enables submission the same way a
        // rejected reply does.
        ToastUtil.show(this, (error != null && StringUtil.isNotEmpty(error.getMessage())) ? error.getMessage() : "操作失败");

        yesBtn.setBackgroundResource(R.drawable.login_btn_selector);
        mProgress.setVisibility(View.GONE);
        isClick = false;
    }

    /**
     * 点击事件
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Dispatches the clicks registered in onCreate: change_add and add both open the image
        // popup, while problem_add_yes_btn and sure run the same submit steps.
        switch (v.getId()) {
            case R.id.change_add:
                showPopup(v);
                break;
            case R.id.add:
                showPopup(v);
                break;
            case R.id.problem_add_yes_btn:
                // isClick blocks repeated taps. It is set before validation and cleared on each
                // early return and in both response callbacks, so a second request cannot start
                // while one is pending.
                if (isClick == false) {
                    isClick = true;
                    hideInput();

                    // The button is greyed out first and restored wherever submission stops.
                    yesBtn.setBackgroundResource(R.color.button_unable_click);

                    // Title and content are both required; an empty field shows a prompt and
                    // returns without sending.
                    if (StringUtil.isEmpty(titleEdit.getText().toString())) {
                        MessageUtil.show(ProblemAddActivity.this, "请输入标题");
                        yesBtn.setBackgroundResource(R.drawable.login_btn_selector);
                        isClick = false;
                        return;
                    }

                    if (StringUtil.isEmpty(textEdit.getText().toString())) {
                        MessageUtil.show(ProblemAddActivity.this, "请输入内容");
                        yesBtn.setBackgroundResource(R.drawable.login_btn_selector);
                        isClick = false;
                        return;
                    }

                    mProgress.setVisibility(View.VISIBLE);
                    Feedback feedback = new Feedback();
					// City falls back to AppContext.defaultCity when no location city is set.
					if (StringUtil.isNotEmpty(AppContext.locationCity)) {
                        feedback.setCity(AppContext.locationCity);
					} else {
                        feedback.setCity(AppContext.defaultCity);
					}
                    //获取学校
                    feedback.setSchool(AppContext.schoolName);
                    feedback.setSource("51招生助手");
                    feedback.setStatus(YesNoType.N);

					// The remaining fields describe the user and the device. Model is Build.MODEL
					// followed by the Android release in parentheses, so a model "X1" on release
					// "10" gives "X1(Android10)"; brand is Build.BRAND followed by RomUtil's ROM
					// name.
					feedback.setUserName(AppContext.userName);
                    //操作系统类型
                    feedback.setDeviceType(DeviceType.android);
                    //APP的版本
                    feedback.setAppVersion(AppContext.appVersion);
					//型号
                    feedback.setModel(Build.MODEL + "(Android" + Build.VERSION.RELEASE + ")");
                    //品牌
                    feedback.setBrand(Build.BRAND + "(" + RomUtil.getRomName() + ")");

                    if (StringUtil.isNotBlank(titleEdit.getText().toString())) {
                        feedback.setItem(titleEdit.getText().toString());
                    }

                    if (StringUtil.isNotBlank(textEdit.getText().toString())) {
                        feedback.setContent(textEdit.getText().toString());
                    }

                    // The photo is attached only if background compression has produced a
                    // non-empty string by the time of the tap.
                    if (StringUtil.isNotEmpty(photoData)) {
                        feedback.setPhotoZipData(photoData);
                    }

                    // The map holds one entry, action=insert, and 16 is only its initial capacity;
                    // 4105 identifies this request in both callbacks.
                    HashMap<String, String> paramsMap = new HashMap<String, String>(16);
                    paramsMap.put("action", "insert");
                    RequestSender.send(this, this, 4105, false,
                            feedback, paramsMap);
                }
                break;
            case R.id.sure:
                // Same submit steps as problem_add_yes_btn, except that isClick is cleared before
                // the prompt rather than after; the button greyed out and restored is still
                // yesBtn.
                if (isClick == false) {
                    isClick = true;
                    hideInput();

                    yesBtn.setBackgroundResource(R.color.button_unable_click);

                    if (StringUtil.isEmpty(titleEdit.getText().toString())) {
                        isClick = false;
                        MessageUtil.show(ProblemAddActivity.this, "请输入标题");
                        yesBtn.setBackgroundResource(R.drawable.login_btn_selector);
                        return;
                    }

                    if (StringUtil.isEmpty(textEdit.getText().toString())) {
                        isClick = false;
                        MessageUtil.show(ProblemAddActivity.this, "请输入内容");
                        yesBtn.setBackgroundResource(R.drawable.login_btn_selector);
                        return;
                    }

                    mProgress.setVisibility(View.VISIBLE);
                    Feedback feedback = new Feedback();
					if (StringUtil.isNotEmpty(AppContext.locationCity)) {
                        feedback.setCity(AppContext.locationCity);
					} else {
                        feedback.setCity(AppContext.defaultCity);
					}
                    //获取学校
                    feedback.setSchool(AppContext.schoolName);

                    feedback.setSource("51招生助手");
                    feedback.setStatus(YesNoType.N);
					feedback.setUserName(AppContext.userName);
                    //操作系统类型
                    feedback.setDeviceType(DeviceType.android);
                    //APP的版本
                    feedback.setAppVersion(AppContext.appVersion);
					//型号
                    feedback.setModel(Build.MODEL + "(Android" + Build.VERSION.RELEASE + ")");
                    //品牌
                    feedback.setBrand(Build.BRAND + "(" + RomUtil.getRomName() + ")");

                    if (StringUtil.isNotBlank(titleEdit.getText().toString())) {
                        feedback.setItem(titleEdit.getText().toString());
                    }

                    if (StringUtil.isNotBlank(textEdit.getText().toString())) {
                        feedback.setContent(textEdit.getText().toString());
                    }

                    if (StringUtil.isNotEmpty(photoData)) {
                        feedback.setPhotoZipData(photoData);
                    }

                    HashMap<String, String> paramsMap = new HashMap<String, String>(16);
                    paramsMap.put("action", "insert");
                    RequestSender.send(this, this, 4105, false,
                            feedback, paramsMap);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化
     *
     * @param icicle Bundle
     */
    @Override
    public void onCreate(Bundle icicle) {
        // Binds the views and listeners. If the starting intent carries a non-empty imgPath extra,
        // the image is preloaded the way onActivityResult does for the album.
        super.onCreate(icicle);
        setContentView(R.layout.activity_problem_add);

        agentApplication = (AgentApplication) getApplication();

        findViewById(R.id.problem_add_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // item_layout is hidden on this screen.
        findViewById(R.id.item_layout).setVisibility(View.GONE);
        titleEdit = (EditText) findViewById(R.id.title_edit);
        textEdit = (EditText) findViewById(R.id.text_edit);
        addImg = (ImageView) findViewById(R.id.add_img);
        add = (ImageView) findViewById(R.id.add);
        changeAdd = (ImageView) findViewById(R.id.change_add);
        yesBtn = (Button) findViewById(R.id.problem_add_yes_btn);
        mProgress = (ProgressBar) findViewById(R.id.progressBar);
        yesBtn.setOnClickListener(this);
        changeAdd.setOnClickListener(this);
        add.setOnClickListener(this);
        // The sure text view also uses this activity as its listener, which gives a second way to
        // submit.
        TextView sureTextView = (TextView) findViewById(R.id.sure);
        sureTextView.setOnClickListener(this);

        if (StringUtil.isNotEmpty(getIntent().getStringExtra("imgPath"))) {

			final String imgPath=getIntent().getStringExtra("imgPath");

			ImageLoader2.with(this)
                    .load(imgPath)
                    .into(addImg);

            // The passed-in image is compressed in the background exactly as in onActivityResult,
            // so photoData may still be unset if submit is tapped right away.
            baseThread.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        myBitmap = ImageLoader2.with(ProblemAddActivity.this)
                                .asBitmap()
                                .load(imgPath)
                                .submit(320, 500)
                                .get();// 设置缩放比例
                        photoData = ImageCompressUtil.compress(myBitmap, 20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            });
            addImg.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);
            add.setClickable(false);
            changeAdd.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onPause() {
        // Only delegates to the superclass, as onRestart below does.
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * 显示弹出对窗
     *
     * @param parent
     */
    public void showPopup(View parent) {
        // Builds a full-width bottom popup with close, camera and album choices. darkenBackground
        // is called with 0.5 when it opens and with 1 when it is dismissed.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_problem_add, null);
        // 创建PopupWindow实例
        final PopupWindow popupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //设置点击弹框之外的地方窗体变暗
        darkenBackground(0.5f);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        TextView close = (TextView) popupView.findViewById(R.id.problem_close);
        TextView camera = (TextView) popupView.findViewById(R.id.problem_camera);
        TextView album = (TextView) popupView.findViewById(R.id.problem_album);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera needs storage and camera permissions. The popup closes right after
                // the request starts, and the outcome comes back through the permission callbacks.
                checkStorageSpaceCameraPermission(ProblemAddActivity.this, "camera", permissionStorageSpaceAndCameraArray);
                popupWindow.dismiss();
            }
        });

        album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album needs only read-storage permission.
                checkStorageSpaceCameraPermission(ProblemAddActivity.this, "album", permissionStorageSpaceArray);
                popupWindow.dismiss();
            }
        });

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        //在底部显示PopupWindow
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        // Every dismissal, whether by close, a choice or an outside touch, goes through this
        // listener, so darkenBackground(1f) runs each time.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });

        //点击外部消失
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch outside the popup dismisses it explicitly; returning false lets the
                // popup still handle every event as usual.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

    }
}
