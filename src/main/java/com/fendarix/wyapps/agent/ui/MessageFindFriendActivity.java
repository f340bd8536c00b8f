/*
 * Lets the user reach the add-friend screen in two ways: by typing a name of at least two
 * characters, which launches it with find_way 1 and nickName, or by scanning a QR code. On Android
 * 6.0 and up, scanning first asks for the camera permission, then runs CaptureActivity. The
 * scanner's "result" text is split into nickName and USER_ID and sent with find_way 2. Both
 * successful paths finish this activity, so going back skips this screen.
 */
package com.fendarix.wyapps.agent.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.CaptureActivity;
import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

import unnamed.LogUtil;
import unnamed.ToastUtil;

public class MessageFindFriendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the log tag when showing the denied-permission toast fails.
     */
    public final String TAG = MessageFindFriendActivity.class.getSimpleName();

    public EditText searchEditText = null;
    public Button findButton;
    public Button captureButton;
    public ImageView backButton;

    /**
     * 扫描二维码所需权限数组，在6.0系统中动态申请权限
     */
    public String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_find_friend);
        initView();
    }

    /**
     * Must run after setContentView, because every view is looked up in that layout.
     */
    public final void initView() {
        backButton = (ImageView) findViewById(R.id.message_findFriend_backbtn);

        searchEditText = (EditText) findViewById(R.id.message_findFriend_editText);
        findButton = (Button) findViewById(R.id.message_findFriend_findbtn);
        captureButton = (Button) findViewById(R.id.message_findFriend_capture);

        backButton.setOnClickListener(this);
        findButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {//好友查询页面，包括第一添加好友，返回按钮
        switch (v.getId()) {
            case R.id.message_findFriend_backbtn:
                finish();
                break;
            case R.id.message_findFriend_findbtn://搜索按钮，携带查询字段跳转添加好友页面
                String nickName = searchEditText.getText().toString();
                // Counts raw characters with no trimming, so "a" is rejected while "ab" or "a " is
                // accepted.
                if (nickName.length() < 2) {
                    ToastUtil.show(this, "至少两个字符");
                } else {
                    //跳转到添加好友具体页面
                    Intent addFriendIntent = new Intent(this, MessageAddFriendActivity.class);
                    addFriendIntent.putExtra("find_way", 1);
                    addFriendIntent.putExtra("nickName", nickName);
                    startActivity(addFriendIntent);
                    finish();
                }
                // Runs in both branches, so the field is cleared even after a rejected entry.
                searchEditText.setText(null);
                break;
            case R.id.message_findFriend_capture:
                requestCameraAndScan(this);
                break;
            default:
        }
    }

    public final void requestCameraAndScan(final Context context) {
        // Below Android 6.0 the camera permission is granted at install, so the scanner opens
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(context).runtime().permission(cameraPermissions)
                    .rationale(new Rationale<List<String>>() {
                        @Override
                        public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
                            // Replaces the library's rationale prompt with a custom dialog.
                            // Confirm lets the permission request go on through
                            // executor.execute(), and cancel stops it through executor.cancel().
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            final AlertDialog dialog = builder.create();
                            LayoutInflater inflater = LayoutInflater.from(context);
                            View mView = inflater.inflate(R.layout.float_window_apply, null);
                            TextView confirmTV = (TextView) mView.findViewById(R.id.float_window_sure);
                            TextView cancelTV = (TextView) mView.findViewById(R.id.float_window_cancel);
                            TextView messageTV = (TextView) mView.findViewById(R.id.float_window_text);
                            messageTV.setText("应用将申请以下权限用于获取拍摄二维码\n[相机权限]");
                            confirmTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    executor.execute();
                                    dialog.dismiss();
                                }
                            });
                            cancelTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    executor.cancel();
                                    dialog.dismiss();
                                }
                            });

                            // The screen width is read so that the dialog can be sized to 85% of
                            // it.
                            WindowManager wm = getWindowManager();
                            DisplayMetrics dm = new DisplayMetrics();
                            wm.getDefaultDisplay().getMetrics(dm);
                            int screenWidth = dm.widthPixels;
                            // The window attributes and setContentView are applied after show(),
                            // so mView replaces the alert's default content at the new size.
                            dialog.show();
                            dialog.setCanceledOnTouchOutside(false);//按对话框以外的地方不起作用。按返回键起作用

                            //获取对话框所在的窗体
                            Window dialogWindow = dialog.getWindow();
                            //获得窗口当前的布局参数
                            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            //宽度为屏幕宽度的85%
                            lp.width = (int) (0.85 * screenWidth);
                            dialogWindow.setAttributes(lp);
                            dialogWindow.setContentView(mView);//引用自定义对话框的布局文件
                        }
                    })
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            //扫描二维码
                            Intent intent = new Intent(context, CaptureActivity.class);
                            // Request code 0 is not checked later, because onActivityResult
                            // switches only on resultCode.
                            startActivityForResult(intent, 0);
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            try {
                                // Any failure while showing the toast is logged instead of thrown.
                                Toast.makeText(context, "扫描二维码需要获取相机权限，请在设置中打开授权！", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                LogUtil.error(TAG, e);
                            }
                        }
                    })
                    .start();
        } else {
            //扫描二维码
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 0);
        }

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //扫描二维码
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled scan, leaves this screen open with
        // no message.
        switch (resultCode) {
            // 扫描二维码回传
            case RESULT_OK:
                //解析扫描到的内容
                try {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    // The scan text must be "nickName,userId". Fields after the second are
                    // ignored. With no comma, strings[1] throws. A null intent also throws. Both
                    // are caught below: the screen stays open and says the code was not read.
                    String[] strings = scanResult.split(",");
                    Intent addFriendIntent = new Intent(this, MessageAddFriendActivity.class);
                    addFriendIntent.putExtra("find_way", 2);
                    // For example, a scan of "abc,1024" sends nickName "abc" and USER_ID "1024".
                    addFriendIntent.putExtra("nickName", strings[0]);
                    addFriendIntent.putExtra("USER_ID", strings[1]);
                    startActivity(addFriendIntent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "无法识别该二维码", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

}
