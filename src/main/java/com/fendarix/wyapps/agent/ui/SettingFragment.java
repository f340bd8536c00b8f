/*
 * Builds the settings screen. onCreateView inflates the layout, finds each row and attaches click
 * handlers; most handlers start another activity, while a few toggle stored preferences or open
 * popups. The sound, gesture and fingerprint switches take their starting state from
 * SharedPreferences and write back when clicked. The gesture key and the fingerprint flag can also
 * be cleared by the shared confirm popup, and onActivityResult turns the gesture switch back on.
 * Popups dim the host activity through setWindowAlpha and restore full alpha when dismissed.
 * Sharing goes through OnekeyShare, and saving a code image first asks for storage permission on
 * API 23 and above.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.dravofen.android.base.BaseFragment;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;
import com.fendarix.wyapps.agent.widget.WebViewActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import unnamed.PermissionSettingsHelper;
import unnamed.AppManager;
import unnamed.DeviceNetUtil;
import unnamed.FingerprintHelper;
import unnamed.LoadingDialog;
import unnamed.MessageUtil;
import unnamed.PreferenceHelper;
import unnamed.QqGroupLoader;
import unnamed.SessionManager;
import unnamed.ImageUtil;
import unnamed.StringUtil;
import unnamed.UpdateHelper;

/**
 * 设置页面
 * 
 */
public class SettingFragment extends BaseFragment {

	/** 日志标识 */
	public final String tag = SettingFragment.class.getSimpleName();

	/** 自定义根布局 */
	public View rootView = null;

	/**
	 * Each of these row containers is looked up once in onCreateView and is used only to attach a
	 * click listener there.
	 */
	public LinearLayout personalInfoBtn;
	
	public LinearLayout msgBtn;
	
	public LinearLayout changePwdBtn;
	
	public LinearLayout shareBtn;
	public LinearLayout shareStudentBtn;
	public LinearLayout adBtn;
	public LinearLayout aboutBtn;
	public LinearLayout updateBtn;
	public LinearLayout logoutBtn;
	/**
	 * Its background, not its image, is swapped between the on and off drawables so that it
	 * mirrors soundOn.
	 */
	public ImageView soundBtn;
	/**
	 * Both switches change their image rather than their background: gesture uses the on and off
	 * switch drawables, and fingerprint uses open_btn and off_btn.
	 */
	public ImageView gestureUnlockBtn;
	public ImageView fingerprintUnlockBtn;
	/**
	 * Each row opens WebViewActivity with a page bundled in the app's assets.
	 */
	public RelativeLayout privacyPolicyBtn,userTermsBtn;
	/**
	 * The whole row is clickable, so a tap anywhere on it reaches onFingerprintClick.
	 */
	public RelativeLayout fingerprintUnlockLayout;
	
	/** 手机本地保存的用户偏好设置 */
	public SharedPreferences settingPrefs;
	
	/** 声音开关 */
	public boolean soundOn;
	
	/**
	 * A private prefs file named "gesture", separate from settingPrefs, that stores the gesture
	 * under the key "key".
	 */
	public SharedPreferences gesturePrefs;
	
	/**
	 * Cached copy of the stored gesture, where empty means gesture unlock is off. The confirm
	 * popup and onActivityResult keep it in step with gesturePrefs.
	 */
	public String gestureKey;
	
	/**
	 * Shared by showConfirmPopup and showLogoutPopup, and each call overwrites it, so the close
	 * and confirm listeners always dismiss the most recently created popup. The share popup uses a
	 * local variable instead.
	 */
	public PopupWindow popupWindow;
	
	/**
	 * Created in onCreateView and used only to delay the logout step after the confirm tap.
	 */
	public Handler handler;
	
	/**
	 * The storage permissions requested through AndPermission before a code image is saved for
	 * sharing.
	 */
	public String[] permissions = { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };
	  /**
	   * Static, so the value outlives this fragment instance. saveSharePic sets it to null when
	   * writing the icon fails.
	   */
	  public static String sharePicPath;
	
	 /**
	  * Puts the index string into the argument bundle so that it survives fragment recreation.
	  */
	 public static SettingFragment newInstance(String index) {
	        SettingFragment fragment = new SettingFragment();
	        Bundle args = new Bundle();
	        args.putString("index", index);
	        fragment.setArguments(args);
	        return fragment;
	    }
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_setting, container, false);

		// Runs on every view creation and rewrites the icon file each time, before any view
		// lookups happen.
		saveSharePic();
		
		personalInfoBtn = (LinearLayout) rootView.findViewById(R.id.setting_personal_info_btn);
		
		msgBtn = (LinearLayout) rootView.findViewById(R.id.setting_msg_btn);
		
		changePwdBtn = (LinearLayout) rootView.findViewById(R.id.setting_change_pwd_btn);

		shareBtn = (LinearLayout) rootView.findViewById(R.id.setting_share_btn);
		
		shareStudentBtn = (LinearLayout) rootView.findViewById(R.id.setting_share_student);
		
		adBtn = (LinearLayout) rootView.findViewById(R.id.setting_ad_btn);
		
		aboutBtn = (LinearLayout) rootView.findViewById(R.id.setting_about_btn);
		
		updateBtn = (LinearLayout) rootView.findViewById(R.id.setting_update_btn);
		
		logoutBtn = (LinearLayout) rootView.findViewById(R.id.setting_logout_btn);
		
		
		// The no-argument Handler binds to the looper of the calling thread, which is the main
		// thread here, so delayed tasks run on the UI thread.
		handler = new Handler();

		// 隐私政策
		privacyPolicyBtn = rootView.findViewById(R.id.setting_privacy_policy);
		privacyPolicyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebViewActivity.class);
				// WebViewActivity reads the page from the "url" extra.
				intent.putExtra("url", "file:///android_asset/privacyPolicy.html");
				startActivity(intent);
			}
		});

		// 用户协议
		userTermsBtn = rootView.findViewById(R.id.setting_user_terms);
		userTermsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebViewActivity.class);
				intent.putExtra("url", "file:///android_asset/userProtocol.html");
				startActivity(intent);
			}
		});


		fingerprintUnlockLayout = rootView.findViewById(R.id.fingerprint_unlock);
		fingerprintUnlockLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The row view is passed along because it later anchors the confirm popup when the
				// user turns fingerprint off.
				onFingerprintClick(view);
			}
		});
		
		personalInfoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
				startActivity(intent);
			}
		});
		
		msgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MessageFragmentActivity.class);
				startActivity(intent);
			}
		});
		
		changePwdBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
				startActivity(intent);
			}
		});
		
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type string chooses the content. In the link path only "student" selects
				// student content, and any other value falls to agent.
				showSharePopup(v, "agent");
			}
		});
		
		
		shareStudentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSharePopup(v, "student");
			}
		});
		
		
		adBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CustomerAdActivity.class);
				startActivity(intent);
			}
		});
		
		aboutBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ContactUsActivity.class);
				startActivity(intent);
			}
		});
		
		updateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Delegates to the UpdateHelper singleton, passing the activity as context
				// together with the remote properties location.
				UpdateHelper.getInstance().checkUpdate(getActivity(), "https://www.drivingschool.example/apps/android/agent/update.properties", true);
			}
		});

		logoutBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Logout waits for confirmation in a bottom popup instead of running at once.
				showLogoutPopup(view);
			}
		});
		
		// 声音
		soundBtn = (ImageView) rootView.findViewById(R.id.setting_sound_btn);
		// The same preference store also holds the isFinger flag that the fingerprint switch
		// reads.
		settingPrefs = PreferenceHelper.getPreferences(getActivity());
		
		// Defaults to true, so a fresh install shows sound as on.
		soundOn = settingPrefs.getBoolean("isSound", true);
		if (soundOn) {
			soundBtn.setBackgroundResource(R.drawable.bg_switch_on);
		} else {
			soundBtn.setBackgroundResource(R.drawable.bg_switch_off);
		}
		soundBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The new state comes from the field, not from the view. For example, if soundOn
				// is true, false is written, the off drawable is shown and soundOn becomes false.
				boolean newResult = !soundOn;
				SharedPreferences.Editor editor = settingPrefs.edit();
				// commit writes synchronously, unlike the apply calls that the fingerprint and
				// gesture paths use.
				editor.putBoolean("isSound", newResult).commit();

				if (newResult == true) {
					soundBtn.setBackgroundResource(R.drawable.bg_switch_on);
				} else {
					soundBtn.setBackgroundResource(R.drawable.bg_switch_off);
				}

				// Updating the field last matters: without it every later click would compute and
				// write the same value.
				soundOn = newResult;
			}
		});

		//海报
		LinearLayout posterBtn = rootView.findViewById(R.id.setting_poster);
		posterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PosterActivity.class);
				startActivity(intent);
			}
		});

		//切换账号
		TextView changeAccount = rootView.findViewById(R.id.change);
		changeAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MultiAccountActivity.class);
				startActivity(intent);
			}
		});

		// 车款查询
		LinearLayout carInquiryBtn = rootView.findViewById(R.id.car_inquiry);
		carInquiryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty default doubles as "not enabled". An empty or missing value shows a
				// toast instead of opening the page.
				String carInquiryUrl = SessionManager.getString("carInquiryUrl", "");
				if ("".equals(carInquiryUrl)) {
					MessageUtil.show(getActivity(), "该服务暂未开通!");
				} else {
					// HeadlineNewsActivity receives the session-supplied page in "url" and has
					// isMain set to true.
					Intent intent = new Intent(getActivity(), HeadlineNewsActivity.class);
					intent.putExtra("url", carInquiryUrl);
					intent.putExtra("isMain", true);
					startActivity(intent);
				}

			}
		});
		
		// 投诉建议
		LinearLayout complaintProposalBtn = rootView.findViewById(R.id.complaint_proposal);
		complaintProposalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LeaveWordActivity.class);
				startActivity(intent);
			}
		});
		
		//问题反馈
		View onProblemFeedbackView = rootView.findViewById(R.id.on_problem_feedback);
		onProblemFeedbackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ProblemFeedbackActivity.class);
				startActivity(intent);
			}
		});

		rootView.findViewById(R.id.join_qq_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new loader is built on each tap and loads the group configuration from the
				// remote properties file.
				QqGroupLoader loader = new QqGroupLoader(getActivity(), "https://www.drivingschool.example/apps/group.properties");
				loader.load();
			}
		});

		//在线保险
		View onDrivingInsuranceView = rootView.findViewById(R.id.on_driving_insurance);
		onDrivingInsuranceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Follows the same pattern as the car inquiry row but reads the driversExamInsure
				// session value.
				String driversExamInsure = SessionManager.getString("driversExamInsure", "");
				if ("".equals(driversExamInsure)) {
					MessageUtil.show(getActivity(), "该服务暂未开通!");
				} else {
					Intent intent = new Intent(getActivity(), HeadlineNewsActivity.class);
					intent.putExtra("url", driversExamInsure);
					intent.putExtra("isMain", true);
					startActivity(intent);
				}
			}
		});


		gestureUnlockBtn = rootView.findViewById(R.id.gesture_unlock_btn);
		fingerprintUnlockBtn = rootView.findViewById(R.id.fingerprint_unlock_btn);
		// Read once here. Later changes go through gesturePrefs and the gestureKey field.
		gesturePrefs = getActivity().getSharedPreferences("gesture",Context.MODE_PRIVATE);
		gestureKey = gesturePrefs.getString("key", "");
		// Defaults to false, so fingerprint unlock starts off until the user turns it on.
		boolean isFinger = PreferenceHelper.getPreferences(getActivity()).getBoolean("isFinger", false);

		// A non-empty stored gesture shows the switch as on.
		if (StringUtil.isNotEmpty(gestureKey)){
			gestureUnlockBtn.setImageResource(R.drawable.bg_switch_on);
		} else {
			gestureUnlockBtn.setImageResource(R.drawable.bg_switch_off);
		}
		if (isFinger){
			fingerprintUnlockBtn.setImageResource(R.drawable.open_btn);
		} else {
			fingerprintUnlockBtn.setImageResource(R.drawable.off_btn);
		}
		View gestureUnlockLayout = rootView.findViewById(R.id.gesture_unlock);
		gestureUnlockLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onGestureClick(view);
			}
		});

		return rootView;
	}

	/**
	 * 指纹点击
	 */
	public void onFingerprintClick(View v) {
		FingerprintHelper fingerprintHelper = new FingerprintHelper(getActivity());
		SharedPreferences preferences = PreferenceHelper.getPreferences(getActivity());
		if (fingerprintHelper.canAuthenticate()){
			// Turning fingerprint on happens immediately, while turning it off needs confirmation
			// in the popup.
			if (!preferences.getBoolean("isFinger", false)){
				fingerprintUnlockBtn.setImageResource(R.drawable.open_btn);
				// apply writes asynchronously, but the image is already updated, so the screen
				// changes at once.
				preferences.edit().putBoolean("isFinger",true).apply();
			} else {
				showConfirmPopup(v, "是否关闭指纹",true);
			}
		} else {
			// The checks run in a fixed order: hardware, then support, then enrollment. Only
			// missing enrollment also opens the system fingerprint settings, and the final branch
			// covers a device that passes all three checks yet cannot authenticate.
			if (!fingerprintHelper.isHardwareDetected()){
				MessageUtil.show(getActivity(), "您的手机不支持指纹识别");
			} else if (!fingerprintHelper.isSupported()){
				MessageUtil.show(getActivity(), "您的手机不支持指纹识别");
			} else if (!fingerprintHelper.hasEnrolledFingerprints()) {
				MessageUtil.show(getActivity(), "请于 设置->安全性->指纹 中设置指纹");
				PermissionSettingsHelper.openFingerprintSettings(getActivity());
			} else {
				MessageUtil.show(getActivity(), "暂不支持您的手机的指纹识别");
			}
		}
	}

	/**
	 * 手势点击
	 */
	public void onGestureClick(View v) {
		// With a stored gesture the tap asks to turn it off; otherwise it starts
		// GestureUnlockActivity with request code 1, and onActivityResult handles the result.
		if (StringUtil.isNotEmpty(gestureKey)){
			showConfirmPopup(v, "是否关闭手势",false);
		} else {
			Intent intent = new Intent(getActivity(),GestureUnlockActivity.class);
			startActivityForResult(intent,1);
		}
	}


	/**
	 * Confirmation popup shared by the fingerprint and gesture switches. isFingerprint decides
	 * which setting the confirm button clears.
	 */
	public final void showConfirmPopup(View v,String message,final boolean isFingerprint){
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_tool_tip_box, null);
		popupWindow = new PopupWindow(contentView,
				WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// The activity is dimmed here, and the dismiss listener below restores it to full alpha.
		setWindowAlpha(0.5f);

		TextView close = contentView.findViewById(R.id.close);
		TextView sure = contentView.findViewById(R.id.sure);
		TextView messageTv = contentView.findViewById(R.id.message);

		// Horizontal padding is the helper's value for 10, and vertical padding adds 5 to it. For
		// example, a result of 30 gives 30 on the sides and 35 at top and bottom.
		int padding = DeviceNetUtil.dpToPx(getActivity(), 10);
		messageTv.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		messageTv.setPadding(padding, padding + 5, padding, padding + 5);
		messageTv.setText(message);

		sure.setTextColor(Color.RED);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fingerprint branch clears isFinger in the default prefs. The gesture branch
				// empties the stored key and the cached field, so the next gesture tap starts
				// setup again.
				if (isFingerprint){
					fingerprintUnlockBtn.setImageResource(R.drawable.off_btn);
					PreferenceHelper.getPreferences(getActivity()).edit()
							.putBoolean("isFinger",false).apply();
					popupWindow.dismiss();
				} else {
					gestureUnlockBtn.setImageResource(R.drawable.bg_switch_off);
					gesturePrefs.edit().putString("key","").apply();
					gestureKey = "";
					popupWindow.dismiss();
				}
			}
		});

		// The popup ignores outside touches as a window, yet the touch interceptor below still
		// dismisses it on ACTION_OUTSIDE.
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
		// Centered in the window that holds the clicked view.
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

		// Set after the popup is shown, but it still runs on every later dismiss, including the
		// one from the close button.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false in both cases so the popup's normal touch handling still sees the
				// event.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return false;
				}
				return false;
			}
		});
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 combined with result code 2 turns the switch on, and the key is
		// reloaded from gesturePrefs. Any other result leaves the switch and gestureKey as they
		// were.
		if (requestCode == 1 && resultCode == 2){
			gestureUnlockBtn.setImageResource(R.drawable.bg_switch_on);
			gestureKey = gesturePrefs.getString("key","");
		}
	}



	/**
	 * 调出注销界面
	 */
	public void showLogoutPopup(View v) {

		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_tool_tip_box_buttom, null);
		// Overwrites the shared popupWindow field, so its listeners dismiss this logout popup.
		popupWindow = new PopupWindow(contentView,
				WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		setWindowAlpha(0.5f);
		
		TextView close = (TextView) contentView.findViewById(R.id.close);
		TextView sure = (TextView) contentView.findViewById(R.id.sure);
		TextView message = (TextView) contentView.findViewById(R.id.message);
		message.setText("确定要注销，返回登录界面吗？");
		sure.setTextColor(Color.RED);
		sure.setText("注销");
		close.setText("取消");
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				popupWindow.dismiss();
            }
        });
		
		sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				popupWindow.dismiss();
				// The loading dialog is not dismissed here; the host activity finishes about a
				// second later in logout.
				new LoadingDialog(getActivity(), "正在注销 ......", getActivity()).show();
				// Posts the logout to the main-thread handler with a 1000 ms delay, so the loading
				// dialog is visible first.
				handler.postDelayed(() -> logout(), 1000);
            }

			// The application-level logout runs first, then the login screen starts with the
			// "logout" extra set to true.
			private void logout() {
				((AgentApplication)getActivity().getApplication()).logout();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// 清除栈中登录页之上的Activity，并标记是从注销返回的
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("logout", true);
				startActivity(intent);
				// Finishing the host activity means Back does not return to the settings screen.
				getActivity().finish();
			}
        });
		
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
		// Anchored to the bottom of the window, unlike the confirm popup, which sits in the
		// center.
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
	        @Override
	        public void onDismiss() {
	        	setWindowAlpha(1f);
	        }
	    });
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return false;
				}
				return false;
			}
		});
	}

	/*
	分享
	 */
	public final void showSharePopup(View v, final String type) {
		// Uses a local popup so it does not replace the popupWindow field that the other two
		// popups share.
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.show_share, null);
		final PopupWindow popup = new PopupWindow(contentView,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// Uses a lighter dim than the confirm and logout popups, which use 0.5.
		setWindowAlpha(0.8f);
		// Unlike the other popups, a touch outside this one dismisses it directly.
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);

		LinearLayout shareLink = (LinearLayout) contentView.findViewById(R.id.share_link);
		LinearLayout shareCode = (LinearLayout) contentView.findViewById(R.id.share_code);
		LinearLayout weiShareCode = (LinearLayout) contentView.findViewById(R.id.wei_share_code);
		TextView line = (TextView) contentView.findViewById(R.id.line);
		TextView sure = (TextView) contentView.findViewById(R.id.sure);


		shareLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// The popup is dismissed before sharing so that the share UI opens over an
				// undimmed window.
				if ("student".equals(type)) {
					shareStudentApp(v);
				} else {
					shareAgentApp(v);
				}
			}
		});

		shareCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed through the permission-gated save, where false selects shareCode and true
				// selects shareWeiCode.
				saveShareImage(getActivity(), type, false);
				popup.dismiss();
			}
		});
		weiShareCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveShareImage(getActivity(), type, true);
				popup.dismiss();
			}
		});

		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
		popup.showAtLocation(v, Gravity.CENTER, 0, 0);

		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
		popup.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popup.dismiss();
					return false;
				}
				return false;
			}
		});
	}


	/**
	 * Picks the student image only for "student" and the agent image otherwise. The cast needs the
	 * drawable to be a BitmapDrawable, and any other drawable type throws ClassCastException.
	 */
	public final void shareCode(String type){
		Drawable drawable;
		if ("student".equals(type)){
			drawable = getResources().getDrawable(R.drawable.student_code);
		} else {
			drawable = getResources().getDrawable(R.drawable.agent_code);
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		shareBitmap(bitmap);
	}

	/**
	 * The test here is reversed compared with shareCode: only "agent" picks the agent image. An
	 * unknown type therefore gets the agent image in shareCode but the student image here.
	 */
	public final void shareWeiCode(String type){
		Drawable drawable;
		if ("agent".equals(type)){
			drawable = getResources().getDrawable(R.drawable.wei_agent_code);
		} else {
			drawable = getResources().getDrawable(R.drawable.wei_student_code);
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		shareBitmap(bitmap);
	}


	/**
	 * Saves the bitmap through ImageUtil under the name "text" and opens OnekeyShare only if that
	 * returns true. The share path is built from the same name, so the two must agree. A failed
	 * save shows nothing.
	 */
	public final void shareBitmap(Bitmap bitmap){
		String path = "text";
		boolean isSave = ImageUtil.saveBitmap(getActivity(), bitmap, "text");
		if (isSave){
			OnekeyShare oks = new OnekeyShare();
			oks.setAddress("");
			//关闭sso授权
			oks.disableSSOWhenAuthorize();
			oks.setImagePath("/sdcard/51-coach/"+ path+".jpg");
			oks.show(getActivity());
		}
	}


	public final void saveShareImage(Context context,final String type,final boolean isWeiCode){
		// Runtime permissions exist from API 23. Below that level they are granted at install, so
		// sharing proceeds directly.
		if (Build.VERSION.SDK_INT >= 23){
			AndPermission.with(context)
					.runtime()
					.permission(permissions)
					.rationale(new Rationale<List<String>>() {
						@Override
						public void showRationale(Context context, List<String> data, final RequestExecutor executor) {

							final  android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
							View contentView = LayoutInflater.from(context).inflate(R.layout.float_window_apply, null);
							TextView sure =  contentView.findViewById(R.id.float_window_sure);
							TextView cancel =  contentView.findViewById(R.id.float_window_cancel);
							TextView messageTv =  contentView.findViewById(R.id.float_window_text);
							messageTv.setText("应用将申请以下权限用于分享前保存图片\n[存储空间访问权限]");

							sure.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									executor.execute();
									dialog.dismiss();
								}
							});

							cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									executor.cancel();
									dialog.dismiss();
								}
							});

							// The screen width in pixels is needed to size the dialog relative to
							// the screen.
							WindowManager wm = getActivity().getWindowManager();
							DisplayMetrics metrics = new DisplayMetrics();
							wm.getDefaultDisplay().getMetrics(metrics);
							int screenWidth = metrics.widthPixels;

							// show() comes first because AlertDialog installs its own layout when
							// shown, which would replace a content view set beforehand. The size
							// and content are applied afterwards.
							dialog.show();
							dialog.setCanceledOnTouchOutside(false);
							Window window = dialog.getWindow();
							WindowManager.LayoutParams params =  dialog.getWindow().getAttributes();
							//设置对话框的高宽
							params.height =  WindowManager.LayoutParams.WRAP_CONTENT;;
							double d = 0.85;
							//宽度设为屏幕宽度的0.85，随不同手机的屏幕宽度变化
							params.width = (int) (screenWidth * d);
							window.setAttributes(params);
							window.setContentView(contentView);
						}
					})
					.onGranted(new Action<List<String>>() {
						@Override
						public void onAction(List<String> data) {
							if (isWeiCode){
								shareWeiCode(type);
							} else {
								shareCode(type);
							}
						}
					})
					.onDenied(new Action<List<String>>() {
						@Override
						public void onAction(List<String> data) {
							// A refusal ends with this toast and no image is saved or shared.
							Toast.makeText(context, "分享需要获取存储空间权限把图片保存到本地!", Toast.LENGTH_SHORT).show();
						}
					}).start();
		} else {
			if (isWeiCode){
				shareWeiCode(type);
			} else {
				shareCode(type);
			}
		}
	}





	/**
	 * Changes the host activity's window alpha and adds FLAG_DIM_BEHIND. Popups pass 0.5 or 0.8
	 * when shown and 1 when dismissed. The boxed Float would throw on unboxing if given null.
	 */
	public final void setWindowAlpha(Float alpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = alpha;
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getActivity().getWindow().setAttributes(lp);
	}


	/**
	 * Fills the OnekeyShare fields for the agent download page and shows the platform picker. The
	 * view parameter is not read.
	 */
	public final void shareAgentApp(View view){
		OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("示例招生助手手机端应用隆重推出");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("https://www.drivingschool.example/apps/agent.html");
		// text是分享文本
		oks.setText("#示例驾培网#示例招生助手手机端应用隆重推出，这是一款专为招生人员定制的一款软件，功能简洁易用，赶紧来下载体验吧！https://www.drivingschool.example/apps/agent.html");
		// url是分享链接
		oks.setUrl("https://www.drivingschool.example/apps/agent.html");
		// comment是对这条分享的评论
		oks.setComment("示例驾培，无忧学车！");
		// site是分享此内容的网站名称
		oks.setSite("示例驾培");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("https://www.drivingschool.example/apps/agent.html");
		// 是否是直接分享
		oks.setSilent(false);

		// 分享到微信好友和朋友圈时附带应用图标
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Platform names are compared exactly. Only the two WeChat targets get the
				// launcher icon as image data, and other platforms keep the default parameters.
				if ("Wechat".equals(platform.getName())) {
					Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
					paramsToShare.setShareType(4);
					paramsToShare.setImageData(bitmap);
				}
				if ("WechatMoments".equals(platform.getName())) {
					Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
					paramsToShare.setShareType(4);
					paramsToShare.setImageData(bitmap);
				}
			}
		});
		oks.show(getActivity());
	}

	public final void saveSharePic(){
		try{
			// Built from the AppManager base directory plus the file name. Any Throwable in this
			// block sets the path to null.
			sharePicPath = AppManager.getInstance().getPath(AppManager.getInstance().getBaseDir()) + "share_ic.png";
			File file = new File(sharePicPath);
			if (!file.exists()){
				file.createNewFile();
			}
			// Decoding happens after the file already exists, so a failure below can leave an
			// empty file on disk.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.student_ic);
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG,100,fos);
			fos.flush();
			fos.close();
		}catch (Throwable e){
			e.printStackTrace();
			sharePicPath = null;
		}

	}


	/**
	 * Mirrors shareAgentApp but points to the student page, and WeChat targets receive
	 * student_share_icon instead of the launcher icon.
	 */
	public final void shareStudentApp(View view){
		OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("示例驾培助手手机端应用隆重推出");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("https://www.drivingschool.example/apps/student.html");
		// text是分享文本
		oks.setText("#示例驾培网#示例驾培助手手机端应用隆重推出，这是一款专为合作驾校学员定制的应用软件，功能简洁易用，赶紧来下载体验吧！https://www.drivingschool.example/apps/student.html");
		// url是分享链接
		oks.setUrl("https://www.drivingschool.example/apps/student.html");
		// comment是对这条分享的评论
		oks.setComment("示例驾培，无忧学车！");
		// site是分享此内容的网站名称
		oks.setSite("示例驾培");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("https://www.drivingschool.example/apps/student.html");
		// 是否是直接分享
		oks.setSilent(false);

		// 分享到微信好友和朋友圈时附带分享图标
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("Wechat".equals(platform.getName())) {
					Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.student_share_icon);
					paramsToShare.setShareType(4);
					paramsToShare.setImageData(bitmap);
				}
				if ("WechatMoments".equals(platform.getName())) {
					Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.student_share_icon);
					paramsToShare.setShareType(4);
					paramsToShare.setImageData(bitmap);
				}
			}
		});
		oks.show(getActivity());
	}


}
