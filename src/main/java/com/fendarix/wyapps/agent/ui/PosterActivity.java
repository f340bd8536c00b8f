/*
 * Lists six poster templates and opens the poster editor for the tapped one, filling in the user's
 * name, school and phone numbers. onCreate reads the stored auto setting, wires the settings popup
 * and the more button, requests the current employee and binds the template tiles. For coaches the
 * name and phones come from the employee that AgentApplication holds, which onCallbackFromThread
 * stores when the employee request (action 36) returns. Other users take them from UserInfo. On
 * API 23 and above, the more button opens the extra poster list only after storage permission is
 * granted.
 */
package com.fendarix.wyapps.agent.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.dravofen.tm.hr.domain.UserType;
import com.dravofen.tm.hr.domain.Employee;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPreferences;
import unnamed.ListResult;
import unnamed.RequestSender;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.StringUtil;
import unnamed.UserInfo;

public class PosterActivity extends BaseActivity implements OnClickListener, ResponseCallback {

	private final String TAG = PosterActivity.class.getSimpleName();

	/**
	 * Mirrors the "yesorno" flag in the "isautomatic" preferences; the popup toggle flips both
	 * together.
	 */
	private boolean yesOrNo;
	private SharedPreferences isAutomatic;
	private HashMap<String, String> map = new HashMap<String, String>();
	private Employee mEmployee;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poster);

		isAutomatic = getSharedPreferences("isautomatic", Context.MODE_PRIVATE);
		// Defaults to true when the flag has never been saved.
		yesOrNo = isAutomatic.getBoolean("yesorno", true);

		findViewById(R.id.setting_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(v);
			}
		});

		findViewById(R.id.more_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkStorageSpacePermission(PosterActivity.this);
			}
		});

		// The employee request goes out first and its answer arrives later through
		// onCallbackFromThread, so a poster opened before then uses the employee AgentApplication
		// already has.
		loadEmployee();
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	public void posterBackBtn(View v) {
		finish();
	}

	/**
	 * 显示popupwindow
	 */
	private void showPopup(View v) {
		//加载弹出框的布局
		View view = LayoutInflater.from(this).inflate(R.layout.poster_setting_popwindow, null);
		//初始化弹出框对象
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		//设置背景半透明
		darkenBackground(0.5f);
		// Outside touches and focus let the popup close when the user taps outside it; the dimming
		// set above is undone only in the dismiss listener, so each way of closing must go through
		// dismiss.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
		//在父控件布局中显示
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		//pop窗口关闭触发的事件
		popupWindow.setOnDismissListener(new OnDismissListener() {
			//在dismiss中恢复透明度
			@Override
			public void onDismiss() {
				// Restores full opacity whether the popup was closed by the cancel icon, an
				// outside touch or the back key.
				darkenBackground(1.0f);
			}
		});

		//点击窗口外部时关闭
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
					popupWindow.dismiss();
				}
				// Returning false lets the touch go on to the popup's own handling after an
				// outside touch has dismissed it.
				return false;
			}
		});

		final ImageView stateImage = (ImageView) view.findViewById(R.id.contacts_setting_popwindow_spinner02);
		RelativeLayout toggleLayout = (RelativeLayout) view.findViewById(R.id.contacts_setting_popwindow_layout);
		ImageView cancleImage = (ImageView) view.findViewById(R.id.cancle);

		cancleImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// The switch image starts from the current flag each time the popup opens.
		if (yesOrNo == true) {
			stateImage.setImageResource(R.drawable.open_btn);
		} else {
			stateImage.setImageResource(R.drawable.off_btn);
		}

		toggleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the flag, swaps the image and saves the flag with commit, which
				// writes it before returning.
				if (true == yesOrNo) {
					yesOrNo = false;
					stateImage.setImageResource(R.drawable.off_btn);
					isAutomatic.edit().putBoolean("yesorno", yesOrNo).commit();
				} else {
					yesOrNo = true;
					stateImage.setImageResource(R.drawable.open_btn);
					isAutomatic.edit().putBoolean("yesorno", yesOrNo).commit();
				}
			}
		});
	}

	/**
	 * Sends taps on all six template tiles to this activity's onClick.
	 */
	private void initView() {
		LinearLayout one = (LinearLayout) findViewById(R.id.poster_one);
		LinearLayout two = (LinearLayout) findViewById(R.id.poster_two);
		LinearLayout three = (LinearLayout) findViewById(R.id.poster_three);
		LinearLayout four = (LinearLayout) findViewById(R.id.poster_four);
		LinearLayout five = (LinearLayout) findViewById(R.id.poster_five);
		LinearLayout six = (LinearLayout) findViewById(R.id.poster_six);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		five.setOnClickListener(this);
		six.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each tile adds its own title extra; an unknown id still opens the editor, only without a
		// title.
		Intent intent = new Intent(this, CreatePosterActivity.class);
		switch (v.getId()) {
		case R.id.poster_one:
			intent.putExtra("title", "招生就是这么简单");
			break;
		case R.id.poster_two:
			intent.putExtra("title", "让你的学员更了解你");
			break;
		case R.id.poster_three:
			intent.putExtra("title", "心动不如行动");
			break;

		case R.id.poster_four:
			intent.putExtra("title", "让生活变得如此简单");
			break;
		case R.id.poster_five:
			intent.putExtra("title", "从此天地任我行");
			break;
		case R.id.poster_six:
			intent.putExtra("title", "精心施教贴心服务");
			break;

		default:
			break;
		}
		startCreatePoster(intent);
	}

	/**
	 * Storage read and write permissions are asked for together, as the rationale text presents
	 * them for saving posters.
	 */
	private String[] permissionStorageSpaceArray = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	private void checkStorageSpacePermission(final Context context) {
		// Runtime permissions exist from API 23 on; on older versions the else branch opens the
		// extra posters directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			AndPermission.with(context)
					.runtime()
					.permission(permissionStorageSpaceArray)
					.rationale(new Rationale<List<String>>() {
						@Override
						public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
							// Custom rationale: a dialog whose confirm button continues the
							// pending request and whose cancel button aborts it, each then closing
							// the dialog.
							final Dialog dialog = new AlertDialog.Builder(context).create();
							View view = LayoutInflater.from(context).inflate(R.layout.float_window_apply, null);
							TextView float_window_sure = (TextView) view.findViewById(R.id.float_window_sure);
							TextView float_window_cancel = (TextView) view.findViewById(R.id.float_window_cancel);
							TextView float_window_text = (TextView) view.findViewById(R.id.float_window_text);

							float_window_text.setText("应用将申请以下权限用于保存海报\n[存储空间访问权限]");

							float_window_sure.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									executor.execute();
									dialog.dismiss();
								}
							});
							float_window_cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									executor.cancel();
									dialog.dismiss();
								}
							});

							WindowManager windowManager = getWindowManager();
							Display display = windowManager.getDefaultDisplay();
							DisplayMetrics outMetrics = new DisplayMetrics();
							display.getMetrics(outMetrics);
							int width = outMetrics.widthPixels;

							// The window's size and content view are set after show(), because an
							// AlertDialog builds its own content when it is first shown and would
							// replace a view set earlier.
							dialog.show();
							dialog.setCanceledOnTouchOutside(false);
							Window window = dialog.getWindow();
							LayoutParams lp = dialog.getWindow().getAttributes();
							lp.height = LayoutParams.WRAP_CONTENT;
							// The dialog is 85% of the screen width, so 1080 px gives 918 px; its
							// height wraps the content.
							lp.width = (int) (width * 0.85);
							window.setAttributes(lp);
							window.setContentView(view);
						}
					})
					.onGranted(new Action<List<String>>() {
						@Override
						public void onAction(List<String> permissions) {
							// Reached only once both storage permissions are granted.
							Intent intent = new Intent(PosterActivity.this, PosterMoreActivity.class);
							startActivity(intent);
						}
					})
					.onDenied(new Action<List<String>>() {
						@Override
						public void onAction(List<String> permissions) {
							// A denial only shows a toast saying storage permission is needed;
							// nothing opens.
							Toast.makeText(context, "需要获取存储空间权限才能使用本功能!", Toast.LENGTH_SHORT).show();
						}
					})
					.start();
		} else {
			Intent intent = new Intent(PosterActivity.this, PosterMoreActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Adds coach, school, phone and mobil extras to the template intent and starts it; when
	 * AppContext.userInfo is null it returns and nothing opens.
	 */
	private void startCreatePoster(Intent intent) {
		//初始化数据
		if (AppContext.userInfo == null) {
			return;
		}
		//取得用户信息
		SharedPreferences preferences = AppPreferences.getPreferences(this);
		UserInfo userInfo = AppContext.getUserInfo();
		// The school name comes from the app preferences and is empty when it was never saved.
		String school = preferences.getString("SCHOOL_NAME", "");

		String name = "";
		String mobil = "";
		String mobile = "";
		// Coaches use the employee record from AgentApplication; everyone else uses UserInfo's
		// nickname and mobile and leaves mobil empty.
		if (UserType.Coach.getCode() == AppContext.userType) {
			name = AgentApplication.getInstance().getEmployee().getName();
			if (AgentApplication.getInstance().getEmployee().getMobile() != null && StringUtil.isNotBlank(AgentApplication.getInstance().getEmployee().getMobile())) {
				mobile = AgentApplication.getInstance().getEmployee().getMobile();
				// A list of mobiles is split on commas. "a,b" gives phone a and mobil b. "a,b,c"
				// keeps a and b and drops c. "a," gives only a, because split drops trailing empty
				// strings. A value made only of commas splits to nothing and stays as it was.
				if (mobile.contains(",")) {
					String[] numbers = mobile.split(",");
					if (numbers.length > 2) {
						mobile = numbers[0];
						mobil = numbers[1];
					} else if (numbers.length > 0) {
						mobile = numbers[0];
						mobil = numbers.length > 1 ? numbers[1] : "";
					}
				}
			}
		} else {
			name = userInfo.getNickname();
			mobile = userInfo.getMobile();
		}

		intent.putExtra("coach", name);
		intent.putExtra("school", school);
		intent.putExtra("phone", mobile);
		intent.putExtra("mobil", mobil);
		startActivity(intent);
	}

	@Override
	public void onCallbackFromThreadWithFail(int action, Map<String, String> paramMap, ResponseError error) {

	}

	@Override
	public void onCallbackFromThread(int action, Map<String, String> paramMap, ListResult result) {
		// 36 is the action id that loadEmployee sends. The first returned item becomes the current
		// employee, and its getWeChatQRCode value becomes the selected key.
		if (action == 36) {
			if (result != null && result.getItems() != null && result.getItems().size() > 0) {
				mEmployee = (Employee) result.getItems().get(0);
				AgentApplication.getInstance().employee = mEmployee;
				// Guards against a null first item before reading its QR code; even then, the null
				// has already been stored as the employee.
				if (mEmployee != null) {
					AgentApplication.getInstance().setSelectedKey(mEmployee.getWeChatQRCode());
				}
			}
		}
	}

	/**
	 * Asks for the employee whose system account is the signed-in user name, tagged with action 36
	 * so onCallbackFromThread can match the reply.
	 */
	private void loadEmployee() {
		Employee employee = new Employee();
		employee.setSysAccount(AppContext.userName);
		RequestSender.send(this, this, 36, false, employee);
	}
}
