/*
 * Drives the agent app's sign-in screen: the user picks a driving school, enters an account and
 * password, and the activity either posts a login request or hands off to a lock screen. Input is
 * checked in clickLoginButton, the request is sent on a pooled thread, and this class receives the
 * reply through the ResponseCallback methods. On success loadParam copies the session into
 * AppContext, both preference stores and the encoded history map, then opens CustomerActivity and
 * finishes. Failed attempts are counted and persisted for a thirty-minute lockout, repeated
 * presses bring up a slider check, and popups gate use on privacy consent, phone permission and
 * app-type mismatches.
 */
package com.fendarix.wyapps.agent.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.dravofen.common.LoginInfo;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;
import com.fendarix.wyapps.agent.widget.VerifyView;
import com.fendarix.wyapps.agent.widget.WebViewActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppManager;
import unnamed.AppPreferences;
import unnamed.AppMarketUtil;
import unnamed.BaseEntity;
import unnamed.DeviceNetUtil;
import unnamed.HistoryCodec;
import unnamed.ListResult;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.Md5Util;
import unnamed.MessageUtil;
import unnamed.PhoneActions;
import unnamed.PreferenceHelper;
import unnamed.QqGroupLoader;
import unnamed.RequestSender;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.SchoolInfo;
import unnamed.SchoolRepository;
import unnamed.SessionManager;
import unnamed.ServiceHotline;
import unnamed.StringUtil;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;
import unnamed.UserInfo;

/**
 * Also acts as the ResponseCallback for every login request it sends, so the results for request
 * id 65553 come back to onCallbackFromThread or onCallbackFromThreadWithFail.
 */
public class LoginActivity extends BaseActivity implements ResponseCallback {

	private final String TAG = LoginActivity.class.getSimpleName();

	private Button loginButton = null;
	private EditText nameEdit = null;
	private EditText pwdEdit = null;
	private EditText schoolEdit = null;

	/**
	 * What values for myHandler: SCHOOL_INFO loads the school list, then queues CLOSE_DIALOG,
	 * which closes the spinner and opens the school picker.
	 */
	private static final int SCHOOL_INFO = 10010;
	private static final int CLOSE_DIALOG = 10012;
	private TextView forgetPsw;
	private TextView joinQQ;
	private PopupWindow popupWindow;
	/**
	 * 当前选择的驾校信息
	 */
	private SchoolInfo schoolInfoClass;
	/**
	 * Preferences from PreferenceHelper; must be assigned before anything sets schoolEdit's text,
	 * because the school watcher writes NEWSTUDENT into it.
	 */
	private SharedPreferences userInfo = null;
	private String cityName;
	private String schoolName;
	private String schoolUrl;
	private String pass;
	private String password;
	private String username;
	private String pwd;
	/**
	 * Counts login-button presses in this activity, not server failures; once it passes the
	 * threshold the slider check is shown instead of logging in.
	 */
	private int failNum;
	private Dialog dialog;
	private LoadingDialog loadingDialog;
	private LoadingDialog loadDialog;
	private TextView phoneTextView;
	private Handler handler;
	/**
	 * Read from the "logout" intent extra; a true value blocks the automatic login in onCreate and
	 * sets isLogin when the activity is opened with isAccess false.
	 */
	private Boolean logout;
	private Boolean isExit = Boolean.FALSE;
	private boolean isFirstShow = false;
	/**
	 * 本地保存的历史登录信息
	 */
	public HashMap<String, LoginInfo> history = new HashMap<String, LoginInfo>();
	private boolean isShow;
	/**
	 * Server-side failures, persisted under "loginFailNum"; at 10 the request is no longer sent
	 * and the button is locked for 30 minutes from loginFailTime.
	 */
	private int loginFailNum;
	private long loginFailTime;
	/**
	 * Preferences from AppPreferences, holding the session, consent, lockout counters and the
	 * encoded login history under "LOGIN_INFO".
	 */
	private SharedPreferences share;
	private boolean userFirst;
	/**
	 * Request parameters reused across every login attempt; entries from an earlier attempt stay
	 * in it unless overwritten, and the worker thread adds ip and device fields to it.
	 */
	private HashMap<String,String> map = new HashMap<>();
	private boolean isChecked = false;
	private boolean isChoiceSchool = false;
	/**
	 * Whether a saved password may be pre-filled; a failed login sets it false and it is stored as
	 * "isLogin", which onCreate checks before redirecting to a lock screen.
	 */
	private boolean isLogin = true;
	/**
	 * From the "isForcedInput" extra; when true the school watcher never fills in or auto-submits
	 * a saved password.
	 */
	private boolean isForcedInput = false;
	/**
	 * Sent as USER_ISSCHOOL; nonPermissionLogin switches it to true so the retry is flagged
	 * accordingly.
	 */
	private Boolean isSchool = false;
	//账号和密码只允许数字、字母和@#
	private String check = "^[0-9a-zA-Z@#]{0,}$";
	private ImageView passHide;
	private TextView privacyPolicy;
	private TextView userProtocol;
	private boolean agreePolicy = false;
	private PopupWindow privacyPolicyPopupWindow;
	private PopupWindow loginErrorPopupWindow;
	private boolean grantPermission;

	/**
	 * The only runtime permission asked for is READ_PHONE_STATE; showMessage checks it and
	 * permissionApplication requests it.
	 */
	private String[] permissionArray = new String[]{Manifest.permission.READ_PHONE_STATE};

	//设置runnable 线程池去执行
	private TaskExecutor baseThread = new TaskExecutor();
	/**
	 * Reset to true after every finger lift; the slider only passes when some move or step-size
	 * check has set it false during the drag.
	 */
	private boolean checkRobot = true;
	/**
	 * Set when a login press is blocked by missing consent, so accepting the privacy popup resumes
	 * the login straight away.
	 */
	private boolean shouldLogin = false;
	/**
	 * Backgrounds for the slider check; the random pick in showVerificationPopup only ever reaches
	 * indices 0 to 4.
	 */
	private int[] verification_pictures = new int[]{
			R.drawable.verification_picture0,
			R.drawable.verification_picture1,
			R.drawable.verification_picture2,
			R.drawable.verification_picture3,
			R.drawable.verification_picture4,
			R.drawable.verification_picture5
	};
	private AgentApplication agentApplication;
	private PopupWindow verificationPopupWindow;
	private boolean successfulVerification = false;

	/**
	 * 校验密码
	 */
	private boolean checkPassWord(String pwd) {
		// True means the password is rejected: empty text, or any character outside digits,
		// letters, @ and #.
		return !checkString(check, pwd);
	}

	/**
	 * Returns true only when the whole, non-empty text matches the pattern; for example "ab@1"
	 * matches while "ab 1" or "" do not.
	 */
	private boolean checkString(String check, CharSequence charSequence) {
		// 如果为空
		if (TextUtils.isEmpty(charSequence)) {
			return false;
		}
		Pattern pattern = Pattern.compile(check);
		Matcher matcher = pattern.matcher(charSequence);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Inverted like checkPassWord, so a return of true means the account name is unusable.
	 */
	private boolean checkUserName(String userName) {
		return !checkString(check, userName);
	}

	/**
	 * 登陆
	 */
	private void clickLoginButton() {
		// Checks run in this order and stop at the first failure: school, account, password
		// present, then the two character-set rules; only after all pass is the network checked.
		if (StringUtil.isEmpty(schoolEdit.getText().toString())) {
			Toast.makeText(LoginActivity.this, "请选择驾校", Toast.LENGTH_LONG).show();
		} else if (StringUtil.isEmpty(nameEdit.getText().toString())) {
			Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_LONG).show();
		} else if (StringUtil.isEmpty(pwdEdit.getText().toString().trim())) {
			Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
		} else if (checkUserName(nameEdit.getText().toString())) {
			Toast.makeText(LoginActivity.this, "输入的账号不符合规范。", Toast.LENGTH_LONG).show();
		} else if (checkPassWord(pwdEdit.getText().toString().trim())) {
			Toast.makeText(LoginActivity.this, "输入的密码不符合规范。", Toast.LENGTH_LONG).show();
		} else {
			if (DeviceNetUtil.isNetworkAvailable(LoginActivity.this)) {
				username = nameEdit.getText().toString().trim();
				password = pwdEdit.getText().toString().trim();
				// Values shorter than 22 characters are hashed with Md5Util before sending; longer
				// ones go out unchanged, which is how a stored value that is already hashed can be
				// resubmitted.
				if (password.length() < 22) {
					pass = Md5Util.md5(password);
					map.put("password", pass);
				}else {
					map.put("password", password);
				}
				loginButton.setText("登录中...");
				map.put("username", username);
				map.put("USER_ISSCHOOL", String.valueOf(isSchool));
				// Device and network lookup is done off the UI thread; the ip, deviceId and
				// deviceMac fields are added to the same map just before sending.
				baseThread.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						//拿出一条线程操作ip
						try {
							//获取本机IP及设备信息
							DeviceNetUtil.refreshNetworkInfo(LoginActivity.this);
						} catch (Exception ex) {
							LogUtil.error(TAG, ex);
						}
						// A server-failure count of 10 or more silently drops the request, leaving
						// the spinner that is shown below to the failure path.
						if (loginFailNum < 10) {
							map.put("ip", AppContext.ipAddress + "(" + AppContext.ipDetail + ")");
							map.put("deviceId", AppContext.deviceId);
							map.put("deviceMac",AppContext.deviceMac);
							RequestSender.send(LoginActivity.this, LoginActivity.this, 65553, null, map);
						}
					}
				});
				loadDialog.show();
			} else {
				Toast.makeText(LoginActivity.this, "请检查网络连接状态。", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 隐私政策与用户协议文字加下划线并设置颜色
	 */
	private SpannableString getClickableSpan(){
		// Character positions in this text: 7 to 12 are 《隐私政策》, 13 is &, 14 to 19 are 《用户协议》, so
		// the span ranges below are tied to this exact string.
		String text = "我已阅读并同意《隐私政策》&《用户协议》";
		SpannableString ss = new SpannableString(text);

		// Covers indices 7 to 12, the privacy-policy title including its book-title marks.
		ss.setSpan(new UnderlineSpan(), 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, WebViewActivity.class);
				intent.putExtra("url","file:///android_asset/privacyPolicy.html");
				//启动当前程序内的浏览器
				startActivity(intent);
			}
		};
		// Clicks only fire when the host TextView uses LinkMovementMethod, which
		// showPrivacyPolicyPopup sets.
		ss.setSpan(clickableSpan, 7, 13,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置文本的颜色
		ForegroundColorSpan span = new ForegroundColorSpan(-0xed6925);
		// The colour range ends at 14, so the & at index 13 is coloured too, although it is
		// neither underlined nor clickable.
		ss.setSpan(span, 7, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(new UnderlineSpan(), 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ClickableSpan clickableSpan2 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, WebViewActivity.class);
				intent.putExtra("url","file:///android_asset/userProtocol.html");
				//启动当前程序内的浏览器
				startActivity(intent);
			}
		};
		ss.setSpan(clickableSpan2, 14, 20,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置文本的颜色
		ss.setSpan(new ForegroundColorSpan(-0xed6925), 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ss;
	}

	private void initBuilder() {
		// TYPE_NULL keeps the keyboard from opening, so the field can only change through the
		// picker or setText.
		schoolEdit.setInputType(InputType.TYPE_NULL);
		schoolEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//驾校列表为空，则去请求接口
				List<SchoolInfo> schoolList = SchoolRepository.getSchools(LoginActivity.this);
				int sizeSchoolList = schoolList.size();
				if (sizeSchoolList == 0) {
					Message message = myHandler.obtainMessage();
					message.what = SCHOOL_INFO;
					myHandler.sendMessage(message);
					//驾校不为空则把数据跳转到选择学校界面
				} else {
					Intent intent = new Intent(
							LoginActivity.this,
							ChoiceSchoolActivity.class);
					intent.putExtra("checkLogin", true);

					// Request code 0 is the value onActivityResult looks for.
					startActivityForResult(intent, 0);
				}
			}
		});
		//学校编辑框文本变化的监听
		schoolEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every setText of the school field, including the ones in onCreate and
				// onActivityResult, and resolves the typed name against the cached list by exact
				// name match.
				String schoolName = LoginActivity.this.schoolEdit.getText().toString();
				List<SchoolInfo> schoolList = SchoolRepository.getSchools(LoginActivity.this);
				// Without a list nothing is looked up, so schoolInfoClass and the account fields
				// keep their previous values.
				if (schoolList == null) {
					return;
				} else {
					for (SchoolInfo schoolInfo : schoolList) {
						if (schoolInfo.getSchoolName().equals(schoolName)) {
							LoginActivity.this.schoolInfoClass = schoolInfo;
							cityName = schoolInfoClass.getCityName();
							LoginActivity.this.schoolName = schoolInfoClass.getSchoolName();
							schoolUrl = LoginActivity.this.schoolInfoClass.getSchoolUrl();
							if(LoginActivity.this.schoolInfoClass.getIntroduceIsOpean() != null) {
								// Stores the school's flag as a boolean; Boolean.parseBoolean
								// turns anything but "true" (any case) into false.
								userInfo.edit().putBoolean("NEWSTUDENT", Boolean.parseBoolean(schoolInfoClass.getIntroduceIsOpean())).apply();
							}
							// Switches the global base URL and school id to the matched school, so
							// later requests go to that school's server.
							if (!LoginActivity.this.schoolInfoClass.getSchoolUrl().equals(AppContext.schoolUrl)) {
								AppContext.schoolUrl = LoginActivity.this.schoolInfoClass.getSchoolUrl();
							}
							AppContext.schoolId = LoginActivity.this.schoolInfoClass.getSchoolCode();
							break;
						}
					}

					// 根据schoolCode,USER_NAME取出跟当前学校，账号相等的登录信息
					if (history != null && schoolInfoClass != null
							&& history.containsKey(schoolInfoClass.getSchoolCode() + "," + username)) {
						// 根据schoolCode,account更新登录信息，用于自动登录
						LoginInfo loginInfo = history.get(schoolInfoClass.getSchoolCode() + "," + username);
						username = loginInfo.getUserName();
						password = loginInfo.getUserPwd();
						nameEdit.setText(username);
						// A saved password of "0" means no usable password, so the field is
						// blanked; a forced re-entry blanks it whatever was saved.
						if (("0".equals(password)&& isLogin) || isForcedInput) {
							pwdEdit.setText("");
						}else {
							pwdEdit.setText(password);
						}
						nameEdit.setText(username);
						// Only a choice coming back from the school picker triggers an automatic
						// login here; setText calls from onCreate leave isChoiceSchool false.
						if (isChoiceSchool) {
							// 调用登录接口
							if ("0".equals(password) || "".equals(password) || isForcedInput){
							}else {
								if (password.length() < 22) {
									pass = Md5Util.md5(password);
									map.put("password", pass);
								}else {
									map.put("password", password);
								}
								if(loginFailNum < 10) {
									loginButton.setText("登录中...");
									map.put("username", username);
									map.put("USER_ISSCHOOL", String.valueOf(isSchool));
									RequestSender.send(LoginActivity.this, LoginActivity.this, 65553, null, map);
									loadDialog.show();
								}
							}
						}
					} else {
						nameEdit.setText("");
						pwdEdit.setText("");
					}
				}
			}
		});

	}

	/*
	 * 设置用户信息
	 */
	private void loadParam(final UserInfo resultObj) {
		//启动线程进行IO操作
		baseThread.getExecutor().execute(() -> {
			// Runs on the pool thread; AppContext is filled first because every value written
			// below is read back from it.
			AppContext.setUserInfo(resultObj);
			SessionManager.loadParams();
			// Marks that a login has succeeded, which stops the first-run consent and permission
			// popups on later starts.
			userInfo.edit().putBoolean("FIRST", false).apply();
			share.edit().putString("CITY_NAME", cityName).apply();
			share.edit().putString("SCHOOL_NAME", schoolName).apply();
			share.edit().putString("SCHOOL_URL", AppContext.schoolUrl).apply();
			share.edit().putString("USER_ID", AppContext.userId).apply();
			share.edit().putString("USER_NAME", AppContext.userName).apply();
			// Stores the value actually sent, which is the hashed form when the typed password was
			// shorter than 22 characters.
			share.edit().putString("USER_PASSWORD", map.get("password")).apply();
			userInfo.edit().putString("CITY_NAME", cityName).apply();
			userInfo.edit().putString("SCHOOL_NAME", schoolName).apply();
			userInfo.edit().putString("SCHOOL_URL", AppContext.schoolUrl).apply();
			userInfo.edit().putString("USER_ID", AppContext.userId).apply();
			userInfo.edit().putString("USER_NAME", AppContext.userName).apply();
			userInfo.edit().putString("USER_PASSWORD", map.get("password")).apply();
			//如果动态密钥太长，则设置一个固定值
			if (AppContext.dynamicKey.length() > 10) {
				AppContext.dynamicKey = "15382674";
			}
			share.edit().putString("KEY", AppContext.dynamicKey).apply();
			share.edit().putString("nickName", AppContext.nickName).apply();
			share.edit().putInt("USER_TYPE", AppContext.userType).apply();
			//设置公司Id：优先取登录结果中的值，否则取当前驾校编码
			if (StringUtil.isNotEmpty(resultObj.getCompanyId())) {
				AppContext.companyId = resultObj.getCompanyId();
			} else if (schoolInfoClass != null && StringUtil.isNotEmpty(schoolInfoClass.getSchoolCode())) {
				AppContext.companyId = schoolInfoClass.getSchoolCode();
			}
			AppContext.companyId = AppContext.companyId;

			// The history key uses the school code when known and the company id otherwise, so the
			// school watcher can find the entry on the next selection.
			String schoolCode;
			if (schoolInfoClass != null) {
				if (schoolInfoClass.getSchoolCode() != null) {
					schoolCode = schoolInfoClass.getSchoolCode();
				} else {
					schoolCode = AppContext.companyId;
				}
			} else {
				schoolCode = AppContext.companyId;
			}
			AppContext.schoolName = schoolName;
			share.edit().putString("companyId", AppContext.companyId).apply();
			share.edit().putString("SCHOOL_NAME", AppContext.schoolName).apply();
			// Saved under the company id itself, as "userId,dynamicKey,schoolName".
			String value = AppContext.userId + "," + AppContext.dynamicKey
					+ "," + schoolName;
			share.edit().putString(AppContext.companyId, value).apply();

			//创建一个登录信息对象
			LoginInfo loadInfo = new LoginInfo();
			loadInfo.setFirstStart(false);
			//城市名称
			loadInfo.setCityName(cityName);
			//学校名称
			loadInfo.setSchoolName(schoolName);
			//学校URL
			loadInfo.setSchoolUrl(AppContext.schoolUrl);
			//用户ID
			loadInfo.setUserId(AppContext.userId);
			//用户名
			loadInfo.setUserName(AppContext.userName);
			//用户密码
			loadInfo.setUserPwd(map.get("password"));
			//动态密钥
			loadInfo.setDynamicKey(AppContext.dynamicKey);
			//公司ID
			loadInfo.setCompanyId(AppContext.companyId);
			// 每次在登录时保存到缓存中
			history.put(schoolCode + "," + username, loadInfo);
			share.edit().putString(
					"LOGIN_INFO",
					HistoryCodec.encode(history)).apply();
			share.edit().putBoolean("isLogin", true).apply();
			// Navigation must run on the UI thread, so it is posted to the handler made in
			// onCreate; finishing removes the login screen from the back stack.
			handler.post(() -> {
				Intent intent = new Intent(LoginActivity.this, CustomerActivity.class);
				startActivity(intent);
				loginButton.setEnabled(false);
				loadingDialog.dismiss();
				finish();
			});
		});
	}

	/**
	 * 不需要手机权限登陆
	 */
	private void nonPermissionLogin(boolean isCheck, String title){
		// The user's "don't show again" choice is stored first, so a later mismatch reply goes
		// straight to this method from showpopup.
		share.edit().putBoolean("neverTipsLogin", isCheck).apply();
		isSchool = true;
		// Only the title "继续登录" resends the request, now with USER_ISSCHOOL set to true; any other
		// title just closes the flow.
		if ("继续登录".equals(title)) {
			if (password.length() < 22) {
				pass = Md5Util.md5(password);
				map.put("password", pass);
			}else {
				map.put("password", password);
			}
			map.put("username", username);
			map.put("USER_ISSCHOOL", String.valueOf(isSchool));
			loginButton.setText("登录中...");
			RequestSender.send(LoginActivity.this, LoginActivity.this, 65553, null, map);
			loadDialog.show();
		}
	}

	/**
	 * 申请权限
	 */
	private void permissionApplication() {
		// Set before requesting so the privacy popup's dismiss handler does not show the
		// permission prompt a second time.
		isShow = true;
		// Runtime permission requests exist only from API 23 onward; on older versions the
		// permission comes from the manifest and nothing is asked here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//版本23及以上才可以动态申请权限
			AndPermission.with(this)
					 .runtime()
					 .permission(permissionArray)
					 .onGranted(new Action<List<String>>() {
				         @Override
				         public void onAction(List<String> data) {
				         }
					 })
					 .onDenied(new Action<List<String>>() {
				         @Override
				         public void onAction(List<String> data) {
				             // The toast is skipped only when the denied list is exactly the
				             // single READ_PHONE_STATE entry.
				             if (data.size() != 1 ||
				            !Manifest.permission.READ_PHONE_STATE.equals(data.get(0))){
				                Toast.makeText(LoginActivity.this, "拒绝权限申请,可能影响应用正常运行!", Toast.LENGTH_SHORT).show();
				             }
				         }
					 })
					 .start();
		}
	}

	/**
	 * 隐私政策
	 */
	private void privacyPolicyListener(){
		privacyPolicy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrivacyPolicyPopup(privacyPolicy, "温馨提示");
			}
		});
	}

	/*
	 * 移除无效的数据
	 */
	private void removeInvalidData() {
		// Called after an unrecognised server error; drops the history entry keyed by the school's
		// code and the SchoolInfo user name, and the code from the HistorySchoolCode list.
		String schoolName = schoolEdit.getText().toString();
		//拿到学校列表的信息
		List<SchoolInfo> infoList = SchoolRepository.getSchools(LoginActivity.this);
		// With no school list, schoolInfoClass keeps whatever an earlier lookup set.
		if (infoList == null) {
			return;
		} else {
			for (SchoolInfo info : infoList) {
				if (info.getSchoolName().equals(schoolName)) {
					schoolInfoClass = info;
					break;
				}
			}
		}
		if (history != null && schoolInfoClass != null
				&& history.containsKey(schoolInfoClass.getSchoolCode() + "," + schoolInfoClass.getUserName())) {
			history.remove(schoolInfoClass.getSchoolCode() + "," + schoolInfoClass.getUserName());
		}
		if (schoolInfoClass == null) {
			return;
		}
		// 移除缓存中无效的schoolCode
		SharedPreferences userInfo = PreferenceHelper.getPreferences(this);
		String allCodes = userInfo.getString("HistorySchoolCode", "");
		// temp用来保存缓存中除去当前的code值
		String temp = "";
		// Finds the first entry equal to the current code; if none matches, oneIndex ends equal to
		// the array length and the loop below removes nothing.
		String splitdemo[] = allCodes.split(",");
		int oneIndex = 0;
		for (String item : splitdemo) {
			if (item.equals(schoolInfoClass.getSchoolCode())) {
				break;
			}
			oneIndex++;
		}
		// Rebuilds the list without that entry and trims the final comma; for example "a,b,c" with
		// code "b" becomes "a,c," and then "a,c".
		for (int i = 0; i < splitdemo.length; i++) {
			if (i != oneIndex) {
				temp += splitdemo[i] + ",";
			}
		}
		if (temp.length() > 0) {
			temp = temp.substring(0, temp.lastIndexOf(","));
		}
		// commit writes synchronously, unlike the apply calls used elsewhere.
		userInfo.edit().putString("HistorySchoolCode", temp).commit();
	}

	/**
	 * 设置滑动条滑动结束时恢复动画
	 */
	private void setAnimation(SeekBar seekBar, int progress) {
		// Slides the bar from where the finger was lifted back to 10 over 500 ms, since a failed
		// drag must restart from the left.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(progress, 10).setDuration(500);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				seekBar.setProgress((Integer) animation.getAnimatedValue());
			}
		});
		valueAnimator.start();
	}

	/**
	 * 是否显示权限申请提示
	 */
	private void showMessage(final Context context) {
		// Only shown while the phone-state permission is missing and the user has not declined the
		// prompt before.
		if(!DeviceNetUtil.hasPermissions(context, permissionArray)) {
			if (grantPermission) {
				final Dialog dialog = new AlertDialog.Builder(context).create();
				View view = LayoutInflater.from(context)
						.inflate(R.layout.float_window_apply, null);
				TextView sure = (TextView) view.findViewById(R.id.float_window_sure);
				TextView cancel = (TextView) view.findViewById(R.id.float_window_cancel);
				TextView messageText = (TextView) view.findViewById(R.id.float_window_text);
				messageText.setText("应用将申请以下权限用于获取设备信息，读取手机状态和身份，以确保账号的安全性和进行有针对性的机型适配。\n[获取手机设备信息权限]");
				sure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						permissionApplication();
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(LoginActivity.this, "拒绝权限申请,可能影响应用正常运行!", Toast.LENGTH_SHORT).show();
						// Declining stores grantPermission as false, so this prompt never appears
						// again.
						share.edit().putBoolean("grantPermission", false).commit();
						dialog.dismiss();
					}
				});
				Display display = getWindowManager().getDefaultDisplay();

				//为获取屏幕宽、高
				DisplayMetrics dm = new DisplayMetrics();
				display.getMetrics(dm);
				int width = dm.widthPixels;
				dialog.show();
				//点击外部不可取消
				dialog.setCanceledOnTouchOutside(false);
				Window window = dialog.getWindow();
				// Width is 85 % of the screen, for example 1080 px becomes 918 px; the attributes
				// are set after show() and before the content view.
				WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
				//高度填充包裹内容
				p.height = WindowManager.LayoutParams.WRAP_CONTENT;
				//宽度为屏幕85%
				p.width = (int) (width * 0.85);
				window.setAttributes(p);
				window.setContentView(view);
			}
		}
	}

	/**
	 * 用户协议
	 */
	private void userProtocolListener(){
		userProtocol.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, WebViewActivity.class);
				intent.putExtra("url","file:///android_asset/userProtocol.html");
				//启动当前程序内的浏览器
				startActivity(intent);
			}
		});
	}

	public void callForHelp(View view) {
		new AlertDialog.Builder(this).setTitle("拨打技术支持电话").setMessage("确定拨打示例驾培软件运营商电话？")
					  .setPositiveButton("确定",

							  new DialogInterface.OnClickListener() {
								  @Override
								  public void onClick(DialogInterface dialog, int which) {
									  // Uses the hotline number loaded at runtime when present,
									  // falling back to the built-in default.
									  if (StringUtil.isNotEmpty(ServiceHotline.phoneNumber))
										  PhoneActions.call(LoginActivity.this, ServiceHotline.phoneNumber);
									  else
										  // 拨打服务热线
										  PhoneActions.call(LoginActivity.this, ServiceHotline.defaultPhoneNumber);
								  }
							  }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * 弹窗显示时拦截背景的触摸事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While any of the three popups is showing, touches aimed at the activity are consumed so
		// the screen behind cannot be used.
		if (verificationPopupWindow != null && verificationPopupWindow.isShowing()){
			return true;
		}
		if (privacyPolicyPopupWindow != null && privacyPolicyPopupWindow.isShowing()){
			return true;
		}
		if (loginErrorPopupWindow != null && loginErrorPopupWindow.isShowing()){
			return true;
		}
		return super.dispatchTouchEvent( event);
	}
	/**
	 * 接收切换学校，带回来的数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only results from the school picker (request 0) with result code 0 and data carry a new
		// choice.
		if (requestCode == 0) {
			if (resultCode == 0) {
				if (intent != null) {
					// Flag, history and credentials are set before the school text changes because
					// that change fires the school watcher, which reads them and may log in
					// automatically.
					isChoiceSchool = true;
					history = HistoryCodec.decode(share.getString(
							"LOGIN_INFO", "[]"));
					//获取登录信息
					username = intent.getStringExtra("userName");
					password = intent.getStringExtra("password");
					schoolEdit.setText(intent.getStringExtra("SCHOOL_NAME"));
				}
			}
		}
		// 恢复"登录"按钮状态
		loginButton.setText("登录");
		loginButton.setEnabled(true);
	}

	@Override
	public void onCallbackFromThread(int actionId, Map<String,String> fromWhere, ListResult listResult) {
		// A success reply carries the user record as the first list item; the spinners are swapped
		// on the UI thread while loadParam continues on the pool.
		if (actionId == 65553) {
			UserInfo resultObj = (UserInfo) listResult.getItems().get(
					0);
			handler.post(() -> {
				loadingDialog.show();
				loadDialog.dismiss();
			});
			loadParam(resultObj);
			return;
		}
	}

	@Override
	public void onCallbackFromThreadWithFail(int requestCode, Map<String, String> fromWhere, ResponseError error) {
		// Every failure counts toward the 10-try lockout; the timestamp is only written when the
		// count reaches exactly 10.
		loginFailNum++;
		// 如果登录失败10次，存入sharedPreferences中
		if (loginFailNum == 10) {
			loginFailTime = System.currentTimeMillis();
			share.edit().putInt("loginFailNum", loginFailNum).apply();
			share.edit().putLong("loginFailTime", loginFailTime).apply();
		}
		loadDialog.dismiss();
		// Messages are shown only while a network is available; the button is reset in both cases.
		if (DeviceNetUtil.isNetworkAvailable(LoginActivity.this)) {
			isLogin = false;
			if ("502".equals(error.getMessage())) {
				MessageUtil.show(LoginActivity.this, "登录失败，请检查网络是否连接");
			} else if ("500".equals(error.getMessage())) {
				MessageUtil.show(LoginActivity.this, "登录失败，请检查网络是否连接");
			} else if ("503".equals(error.getMessage())) {
				MessageUtil.show(LoginActivity.this, "登录失败，请检查网络是否连接");
			} else if ("400".equals(error.getMessage())) {
				MessageUtil.show(LoginActivity.this, "登录失败，请检查网络是否连接");
			} else if ("401".equals(error.getMessage())) {
				MessageUtil.show(LoginActivity.this, "登录失败，请检查网络是否连接");
			} else if ("403".equals(error.getMessage())) {
				MessageUtil.show(LoginActivity.this, "登录失败，请检查网络是否连接");
			} else if ("404".equals(error.getMessage())) {
				MessageUtil.show(LoginActivity.this, "登录失败，请检查网络是否连接");
			} else if ("非授权用户，不允许登录".equals(error.getMessage())) {
				MessageUtil.show(LoginActivity.this, "权限验证失败，您下载的是示例教练助手，请检查应用类型。");
			} else if ("学员".equals(error.getMessage())) {
				showpopup(loginButton, "为您跳转网页下载示例驾培助手", "权限验证失败，您下载的是示例招生助手，请检查应用类型。", "https://www.vendor.example/apps/wap.html", "com.fendarix.wyapps.student");
			} else if ("管理员或者普通员工".equals(error.getMessage())) {
				// Keeps pre-filling the saved password for this role, whereas every other failure
				// stores isLogin as false.
				isLogin = true;
				showpopup(loginButton, "为您跳转网页下载示例驾校助手", "权限验证失败，您下载的是示例招生助手，请检查应用类型。", "https://www.vendor.example/apps/school.html", "com.fendarix.wyapps.school");
			} else if ("教练".equals(error.getMessage())) {
				showpopup(loginButton, "为您跳转网页下载示例教练助手", "权限验证失败，您下载的是示例招生助手，请检查应用类型。", "https://www.vendor.example/apps/coach.html", "com.fendarix.wyapps.coach");
			} else if (error.getMessage().contains("连接失败")) {
				MessageUtil.show(LoginActivity.this, "登录失败，请检查网络是否连接");
			} else {
				// Any unrecognised error is treated as bad credentials: the saved entry for this
				// school is dropped and the server's message is shown.
				removeInvalidData();
				error.makeToast(LoginActivity.this);
			}
			loginButton.setText("登录");
			loginButton.setEnabled(true);
			share.edit().putBoolean("isLogin", isLogin).apply();
		}
		loginButton.setText("登录");
		loginButton.setEnabled(true);
	}

	/**
	 * Created with the activity on the main thread, so messages are handled on the UI looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after finish() are ignored so no dialog or activity start runs
			// on a closing screen.
			if(isFinishing()){
				return;
			}
			try {
				switch (msg.what) {
					case SCHOOL_INFO:
						loadDialog.show();
						// The returned list is not used here; the call is made so the picker finds
						// the schools loaded.
						SchoolRepository.getSchools(LoginActivity.this);
						myHandler.sendEmptyMessage(CLOSE_DIALOG);
						break;
					case CLOSE_DIALOG:
						if (loadDialog != null) {
							loadDialog.dismiss();
						}
						//跳转学校界面
						Intent intent = new Intent(
								LoginActivity.this,
								ChoiceSchoolActivity.class);
						intent.putExtra("checkLogin", true);
						startActivityForResult(intent, 0);
						break;
					case 65553://获取个人信息
						BaseEntity userBean = (UserInfo) msg.obj;
						System.out.println("userId = " + userBean.getId());
				}
			} catch (Exception ex) {
				LogUtil.error(TAG, ex);
				loginButton.setText("登录");
				loginButton.setEnabled(true);
				schoolEdit.setEnabled(true);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		agentApplication = (AgentApplication) getApplication();

		loginButton = (Button) findViewById(R.id.login_loginbtn);

		nameEdit = (EditText) findViewById(R.id.login_name_edit);
		pwdEdit = (EditText) findViewById(R.id.login_pwd_edit);
		schoolEdit = (EditText) findViewById(R.id.login_school_edit);
		passHide = findViewById(R.id.pass_hide);

		// Created on the main thread, so posts from pool threads (loadParam, onCallbackFromThread)
		// run on the UI thread.
		handler = new Handler();
		failNum = 0;

		privacyPolicy = (TextView) findViewById(R.id.login_privacy_policy);
		userProtocol = (TextView) findViewById(R.id.login_user_protocol);
		//添加下划线
		privacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		//抗锯齿,去毛边
		privacyPolicy.getPaint().setAntiAlias(true);
		userProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		userProtocol.getPaint().setAntiAlias(true);

		privacyPolicyListener();
		userProtocolListener();

		pwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A CharSequence is never equal to the String "", so this branch only shows the
				// toggle; hiding depends on afterTextChanged.
				if ("".equals(s)) {
					passHide.setVisibility(View.GONE);
				}else {
					passHide.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(s.toString())) {
					passHide.setVisibility(View.GONE);
				}else {
					passHide.setVisibility(View.VISIBLE);
				}
			}
		});

		//密码显示和隐藏
		passHide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChecked flips between visible text and masked password; the cursor is moved to
				// the end because changing the input type resets it.
				if (!isChecked) {
					pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passHide.setImageResource(R.drawable.password_show);
					pwdEdit.setSelection(pwdEdit.getText().length());
					isChecked = true;
				}else {
					pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					passHide.setImageResource(R.drawable.password_hide);
					pwdEdit.setSelection(pwdEdit.getText().length());
					isChecked = false;
				}
			}
		});

		forgetPsw = (TextView) findViewById(R.id.login_forget_psw);
		//添加下划线
		forgetPsw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		//抗锯齿,去毛边
		forgetPsw.getPaint().setAntiAlias(true);
		forgetPsw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, GetPasswordActivity.class);
				startActivity(intent);
			}
		});

		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		pwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		loadDialog = new LoadingDialog(LoginActivity.this,
											   "正在登录 ......",this);

		loadingDialog = new LoadingDialog(LoginActivity.this,
												  "正在加载......",this);

		// Registers the school watcher before any setText call below, so those calls resolve the
		// school and fill the account fields.
		initBuilder();
		userInfo = PreferenceHelper.getPreferences(LoginActivity.this);
		share = AppPreferences.getPreferences(this);
		// 获取保存的登录密码失败次数
		loginFailNum = share.getInt("loginFailNum", 0);
		loginFailTime = share.getLong("loginFailTime", 0);
		// 登录30分钟后，清除掉保存在SharedPreference中的登录密码失败次数
		if (loginFailTime + 1000 * 60 * 30 < System.currentTimeMillis()) {
			loginFailNum = 0;
			loginFailTime = 0;
			share.edit().putInt("loginFailNum", 0).apply();
			share.edit().putLong("loginFailTime", 0).apply();
		}
		// 上次登录已保存且在设置里开了锁：启动时先进锁屏（锁屏退回登录时带 logout/isAccess，不再转回）
		if (!getIntent().hasExtra("logout") && !getIntent().hasExtra("isAccess") && share.getBoolean("isLogin", false)) {
			boolean finger = userInfo.getBoolean("isFinger", false);
			if (finger || StringUtil.isNotEmpty(getSharedPreferences("gesture", MODE_PRIVATE).getString("key", ""))) {
				startActivity(new Intent(this, finger ? FingerprintVerificationActivity.class : FingerprintUnlockActivity.class));
				finish();
				return;
			}
		}
		// 根据用户名和schoolCode，缓存结构key值，获取登录信息
		history = HistoryCodec.decode(share.getString("LOGIN_INFO", "[]"));
		//先根据companyId，读取多个shareReference中的学校名称
		String companyId = share.getString("companyId", "");
		if (StringUtil.isNotEmpty(companyId)) {
			if (SchoolRepository.getSchools(this).size() == 0) {
				schoolName = userInfo.getString("SCHOOL_NAME", "");
				schoolUrl = userInfo.getString("SCHOOL_URL", "");
			} else {
				schoolName = SchoolRepository.getSchoolName(companyId, this);
				schoolUrl = SchoolRepository.getSchoolUrl(companyId, this);
			}
		}
		grantPermission = share.getBoolean("grantPermission", true);
		cityName = userInfo.getString("CITY_NAME", "");
		username = userInfo.getString("USER_NAME", "");
		password = userInfo.getString("USER_PASSWORD", "");
		String givenSchoolName = getIntent().getStringExtra("schoolName");
		String givenUserName = getIntent().getStringExtra("userName");
		String givenPassword = getIntent().getStringExtra("password");
		// Intent extras override the saved school and account; a given user name also replaces the
		// password, even with a null one.
		if (!StringUtil.isEmpty(givenSchoolName)) {
			schoolName = givenSchoolName;
		}
		if (StringUtil.isNotEmpty(givenUserName)) {
			username = givenUserName;
			password = givenPassword;
		}
		//获取注销参数
		final Intent it = getIntent();
		logout = it.getBooleanExtra("logout", false);
		//新开启程序跳转标记
		boolean isAccess = it.getBooleanExtra("isAccess", true);
		//再次输入密码标记
		isForcedInput = it.getBooleanExtra("isForcedInput", false);

		// 显示传入的驾校名称
		if (!StringUtil.isEmpty(givenSchoolName)) {
			schoolEdit.setText(givenSchoolName);
		}
		//如果是新开启程序跳转登陆界面
		if (!isAccess) {
			if (DeviceNetUtil.isNetworkAvailable(this)) {
				if (logout) {
					isLogin = true;
				} else {
					isLogin = false;
				}
			}else {
				Toast.makeText(LoginActivity.this, "请检查网络连接状态。", Toast.LENGTH_LONG).show();
			}
		}
		// Setting the school text fires the watcher first; the two lines after it then overwrite
		// the account fields with the values from preferences or extras.
		schoolEdit.setText(schoolName);
		nameEdit.setText(username);
		// "0" marks no usable password and a false isLogin forbids pre-filling, so the field is
		// left empty in either case.
		if ("0".equals(password) || !isLogin) {
			pwdEdit.setText("");
		}else {
			pwdEdit.setText(password);
		}
		// 如果标识为true，则清空登录信息
		if (it.getBooleanExtra("delete", false)) {
			password = "";
			username = "";
			schoolName = "";
			schoolEdit.setText("");
			nameEdit.setText("");
			pwdEdit.setText("");
		}
		//是否首次启动
		userFirst = userInfo.getBoolean("FIRST",true);
		// Automatic login needs a past successful login, no logout, a known school URL, a real
		// password and isAccess true; it follows the same hashing and device-info steps as
		// clickLoginButton, but without the failure-count check.
		if (!userFirst && !logout && StringUtil.isNotEmpty(schoolUrl)){
			if ("0".equals(password) || "".equals(password)) {
			}else {
				if (isAccess) {
					AppContext.schoolUrl = schoolUrl;
					if (password.length() < 22) {
						pass = Md5Util.md5(password);
						map.put("password", pass);
					}else {
						map.put("password", password);
					}
					map.put("username", username);
					loginButton.setText("登录中...");
					baseThread.getExecutor().execute(new Runnable() {
						@Override
						public void run() {
							//拿出一条线程操作ip
							try {
								//获取本机IP及设备信息
								DeviceNetUtil.refreshNetworkInfo(LoginActivity.this);
							} catch (Exception ex) {
								LogUtil.error(TAG, ex);
							}
							map.put("ip", AppContext.ipAddress + "(" + AppContext.ipDetail + ")");
							map.put("deviceId", AppContext.deviceId);
							map.put("deviceMac",AppContext.deviceMac);
							RequestSender.send(LoginActivity.this, LoginActivity.this, 65553, null, map);
						}
					});
					loadDialog.show();
				}
			}
		}


		loginButton.setOnClickListener(v -> {
			// Inside the 30-minute window after the tenth failure the press is refused; once the
			// window has passed, the counters are cleared and the press goes on.
			if(loginFailNum >= 10 && loginFailTime + 1000 * 60 * 30 > System.currentTimeMillis()) {
				Toast.makeText(LoginActivity.this, "登录失败次数过多，请半小时后在尝试。", Toast.LENGTH_SHORT).show();
				return;
			} else if(loginFailTime != 0 && loginFailTime + 1000 * 60 * 30 < System.currentTimeMillis()) {// 登录30分钟后，清除掉保存在SharedPreference中的登录密码失败次数
				loginFailNum = 0;
				loginFailTime = 0;
				share.edit().putInt("loginFailNum", loginFailNum).apply();
				share.edit().putLong("loginFailTime", loginFailTime).apply();
			}
			agreePolicy = share.getBoolean("agreePolicy", false);
			if (agreePolicy) {
				// failNum is read before it is increased, so presses 1 to 4 log in directly and
				// from the fifth press onward the slider check is shown.
				if (failNum++ > 3) {
					showVerificationPopup(v);
				} else {
					clickLoginButton();
				}
			}else {
				// Remembers the press so the privacy popup's confirm button continues the login
				// once consent is given.
				shouldLogin = true;
				Toast.makeText(LoginActivity.this, "您尚未同意我们的隐私条款，无法提供相应的服务。", Toast.LENGTH_LONG).show();
				showPrivacyPolicyPopup(privacyPolicy, "温馨提示");
			}
		});

		joinQQ = (TextView) findViewById(R.id.join_qq);
		//添加下划线
		joinQQ.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		//抗锯齿,去毛边
		joinQQ.getPaint().setAntiAlias(true);
		joinQQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new QqGroupLoader(LoginActivity.this, "https://www.vendor.example/apps/group.properties").load();
			}
		});
		new ArrayList<>(SchoolRepository.getSchools(this));

		// 热线电话按钮
		phoneTextView = (TextView) findViewById(R.id.login_callbtn);
		// A loaded hotline shows its title; otherwise the number and title saved in preferences
		// are restored into ServiceHotline and the number is shown.
		if (StringUtil.isNotEmpty(ServiceHotline.phoneNumber)) {
			phoneTextView.setText("技术支持热线:"
						+ ServiceHotline.phoneTitle);
		} else {
			if(StringUtil.isNotEmpty(share.getString("phoneNumber", ""))){
				ServiceHotline.phoneNumber = share.getString("phoneNumber", "");
				ServiceHotline.phoneTitle = share.getString("phoneTitle", "");
				phoneTextView.setText("技术支持热线:"
							+ ServiceHotline.phoneNumber);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses this popup before teardown so its window does not outlive the activity.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press arms a 2-second window through mHandler; a second press inside that
		// window exits the app.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 双击退出相关
			if (!isExit) {
				isExit = true;
				Toast.makeText(LoginActivity.this, "再按一次退出示例招生助手", Toast.LENGTH_SHORT)
							.show();
				mHandler.sendEmptyMessageDelayed(1, 2000);
			} else {
				AppManager.getInstance().exitApp(LoginActivity.this);
			}
		}
		// Returns false for every key, the back key included.
		return false;
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus can change many times; isFirstShow limits the first-run privacy popup to once per
		// activity instance.
		if (userFirst){
			if (!isFirstShow){
				isFirstShow = true;
				showPrivacyPolicyPopup(privacyPolicy, "温馨提示");
			}
		}
	}

	/**
	 * 隐私政策
	 */
	public void showPrivacyPolicyPopup(final View view, String title) {
		//加载布局
		View privacyPolicyPopup = LayoutInflater.from(this).inflate(R.layout.popup_privacy_policy, null);
		//实例化PopupWindow的对象
		privacyPolicyPopupWindow = new PopupWindow(privacyPolicyPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		//设置透明度
		darkenBackground(0.5f);
		//获取控件
		TextView popupTitle = (TextView) privacyPolicyPopup.findViewById(R.id.popup_title);
		// The six message views are filled below; the sixth gets the clickable policy text from
		// getClickableSpan.
		TextView messageOne = (TextView) privacyPolicyPopup.findViewById(R.id.message_one);
		TextView messageTwo = (TextView) privacyPolicyPopup.findViewById(R.id.message_two);
		TextView messageThree = (TextView) privacyPolicyPopup.findViewById(R.id.message_three);
		TextView messageFour = (TextView) privacyPolicyPopup.findViewById(R.id.message_four);
		TextView messageFive = (TextView) privacyPolicyPopup.findViewById(R.id.message_five);
		TextView messageSix = (TextView) privacyPolicyPopup.findViewById(R.id.message_six);
		TextView cancel = (TextView) privacyPolicyPopup.findViewById(R.id.privacy_policy_cancel);
		TextView sure = (TextView) privacyPolicyPopup.findViewById(R.id.privacy_policy_sure);
		CheckBox checkAgree = (CheckBox) privacyPolicyPopup.findViewById(R.id.check_agree);
		//隐私政策与用户协议文字加下划线并设置颜色
		messageSix.setText(getClickableSpan());
		//必须要设置这个，否则点击事件不会触发
		messageSix.setMovementMethod(LinkMovementMethod.getInstance());
		ImageView image = (ImageView) privacyPolicyPopup.findViewById(R.id.cancel);
		//设置数据内容
		popupTitle.setText(title);
		messageOne.setText("亲爱的用户！为了更好地保护您的权益，同时遵守相关监管要求，我们更新了《隐私政策》及《用户协议》，特向您说明如下：");
		messageTwo.setText("1.为向您提供基本服务，我们会遵循正当、合法、必要的原则收集和使用必要的信息;");
		messageThree.setText("2.基于您的授权，我们后续可能会收集和使用您的设备、通讯录、GPS、摄像头、相册、日历、设备Mac地址、唯一设备识别码（IMEI/android ID/IDFA/OPENUDID/GUID、SIM 卡 IMSI 信息）等信息，您有权拒绝或取消授权;");
		messageFour.setText("3.未经您的授权同意，我们不会将您的信息共享给第三方或用于您未授权的其他用途;");
		messageFive.setText("4.您可以查询、更正、删除您的个人信息,我们也提供账户注销的渠道。");

		// Refusing consent exits the whole app, while the close image below only dismisses the
		// popup.
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				privacyPolicyPopupWindow.dismiss();
				AppManager.getInstance().exitApp(LoginActivity.this);
			}
		});

		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				privacyPolicyPopupWindow.dismiss();
			}
		});

		// 设置PopupWindow外部区域不可触摸
		privacyPolicyPopupWindow.setOutsideTouchable(false);
		// 不获取焦点
		privacyPolicyPopupWindow.setFocusable(false);
		// 弹窗内容可触摸
		privacyPolicyPopupWindow.setTouchable(true);
		// 设置popupWindow弹出窗体的背景
		privacyPolicyPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
		//显示窗口,第一个参数是相对哪一个依赖视图，后两个是相对依赖视图的x和y坐标
		privacyPolicyPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		// On first run, closing this popup leads to the permission prompt unless
		// permissionApplication already ran; the background dim is always undone.
		privacyPolicyPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				//如果是第一次启动APP，弹出权限申请提示
				if(userFirst) {
					if(!isShow) {
						showMessage(LoginActivity.this);
					}
				}
				darkenBackground(1f);
			}
		});

		// The confirm button is usable only while the agree box is checked.
		checkAgree.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					sure.setClickable(true);
					sure.setBackgroundResource(R.drawable.shape_bottom_blue);
				}else {
					sure.setClickable(false);
					sure.setBackgroundResource(R.drawable.shape_bottom_plain);
				}
			}
		});

		// Consent is saved before dismissing; a pending login then resumes, with a lower threshold
		// here: the fourth and later presses see the slider check.
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share.edit().putBoolean("agreePolicy",true).apply();
				privacyPolicyPopupWindow.dismiss();
				if (shouldLogin) {
					if (failNum++ > 2 ) {
						showVerificationPopup(view);
					} else {
						clickLoginButton();
					}
				}
			}
		});
		//初始化checkBox
		agreePolicy = share.getBoolean("agreePolicy", false);
		// This runs after the confirm listener was set because setOnClickListener makes a view
		// clickable; setting clickable here is what disables the button until consent.
		checkAgree.setChecked(agreePolicy);
		if (agreePolicy) {
			sure.setClickable(true);
			sure.setBackgroundResource(R.drawable.shape_bottom_blue);
		}else {
			sure.setClickable(false);
			sure.setBackgroundResource(R.drawable.shape_bottom_plain);
		}
	}

	/**
	 * Shows the slider check; the drag only passes when VerifyView reports the position within
	 * 0.05 and the robot check was cleared during the drag.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void showVerificationPopup(View view) {
		//加载布局
		View verificationPopup = LayoutInflater.from(this).inflate(R.layout.popup_verification, null);
		//实例化PopupWindow的对象
		verificationPopupWindow = new PopupWindow(verificationPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		//设置透明度
		darkenBackground(0.5f);
		//获取控件
		final VerifyView verifyView = (VerifyView) verificationPopup.findViewById(R.id.verify_view);
		final SeekBar seekBar = (SeekBar) verificationPopup.findViewById(R.id.seek_bar);
		ImageView image = (ImageView) verificationPopup.findViewById(R.id.close);
		// Folds a random int into 0 to 4; for example -7 % 5 is -2, which becomes 2.
		int idRandom = (new Random().nextInt() % 5);
		int idx = idRandom < 0 ? -idRandom : idRandom;
		verifyView.setImageBitmap(BitmapFactory.decodeResource(getResources(), verification_pictures[idx]));

		// A max of 10000 gives fine steps; setMove receives 0.0001 * progress, so the range 0 to
		// 10000 maps to 0.0 to 1.0.
		seekBar.setMax(10000);

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				// Lifting the finger starts a new step measurement; on failure the slider springs
				// back and changes made by the animation are ignored.
				firstChange = true;
				if(!successfulVerification) {
					//滑块回弹
					setAnimation(seekBar, progress);
				    animating = true;
				}
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
				animating = false;
			}

			// Listener state: last progress, the first step size and the latest step size in the
			// current drag.
			int progress, deltal1, deltal2;
			boolean firstChange = true;
			boolean animating = false;

			@Override
			public void onProgressChanged(final SeekBar seekBar, int progress, final boolean fromUser) {
				// The first step after a lift is recorded; any later step of a different size
				// clears checkRobot, for example steps of 120 and then 95.
				verifyView.setMove(0.0001 * progress);
				if (!animating) {
					if (firstChange) {
						firstChange = false;
						deltal1 = Math.abs(progress - this.progress);
					} else {
						deltal2 = Math.abs(progress - this.progress);
						if(deltal1 != deltal2) {
							//步长不一致，判定为非机器人
							checkRobot = false;
						}
					}
				}
				this.progress = progress;
			}
		});
		// 判定为用户拖动滑块
		seekBar.setOnTouchListener ((v, event) -> {
			// 判定为用户松开滑块
			if (event.getAction() != MotionEvent.ACTION_UP) {
				checkRobot = false;
			} else {
				// Read on lift; a pass logs in after 300 ms and lowers failNum by one, so the next
				// press also shows the check.
				successfulVerification = verifyView.isVerified(0.05);
				if(successfulVerification && !checkRobot) {
					//验证通过后登录
					handler.postDelayed(()-> {
							failNum--;
							verificationPopupWindow.dismiss();
							clickLoginButton();
					}, 300);
				} else {
					// A failed attempt shows a new random picture and resets the puzzle after 500
					// ms.
					ToastUtil.show(this, "验证失败");
					handler.postDelayed(()-> {
						int idRandom1 = (new Random().nextInt() % 5);
						int idx1 = idRandom1 < 0 ? -idRandom1 : idRandom1;
						verifyView.setImageBitmap(BitmapFactory.decodeResource(getResources(), verification_pictures[idx1]));
						verifyView.reset();
					}, 500);
				}
				// Re-armed on every lift, so each attempt needs its own human-like evidence.
				checkRobot = true;
			}
			// Returning false lets the SeekBar handle the touch itself, so dragging still works.
			return false;
		});

		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				verificationPopupWindow.dismiss();
			}
		});

		// 不获取焦点
		verificationPopupWindow.setFocusable(false);
		// 设置PopupWindow外部区域不可触摸
		verificationPopupWindow.setOutsideTouchable(false);
		verificationPopupWindow.setTouchable(true);
		verificationPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				darkenBackground(1f);
			}
		});
		// 设置popupWindow弹出窗体的背景
		verificationPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
		//显示窗口,第一个参数是相对哪一个依赖视图，后两个是相对依赖视图的x和y坐标
		verificationPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/*
	 * 弹窗
	 */
	public void showpopup(View view, String content, String warning, final String downloadLink, final String categoryId) {
		// A stored "don't show again" choice skips the popup and acts on the title at once.
		boolean neverTips = share.getBoolean("neverTipsLogin", false);
		String title, categoryName;
		// Characters 10 and 11 of the content name the target app; for "为您跳转网页下载示例驾校助手" they are
		// "驾校", which is the only case that offers "继续登录".
		categoryName = content.substring(10, 12);
		if ("驾校".equals(categoryName)) {
			title = "继续登录";
		}else {
			title = "取消";
		}
		if (neverTips) {
			nonPermissionLogin(neverTips, title);
			return;
		}
		//加载布局
		View popupLogin = LayoutInflater.from(this).inflate(R.layout.popup_window_tool_tip_box, null);
		//实例化PopupWindow的对象
		loginErrorPopupWindow = new PopupWindow(popupLogin, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		//设置透明度
		darkenBackground(0.5f);
		//获取控件
		final TextView closeButton = (TextView) popupLogin.findViewById(R.id.close);
		TextView sure = (TextView) popupLogin.findViewById(R.id.sure);
		ImageView cancel = (ImageView) popupLogin.findViewById(R.id.cancel);
		TextView message = (TextView) popupLogin.findViewById(R.id.message);
		final CheckBox neverTipsCB = (CheckBox) popupLogin.findViewById(R.id.choice_never_tips);
		TextView neverTipsTV = (TextView) popupLogin.findViewById(R.id.never_tips_text);
		neverTipsTV.setVisibility(View.VISIBLE);
		neverTipsCB.setVisibility(View.VISIBLE);
		// Tapping the label toggles the checkbox as well.
		neverTipsTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = neverTipsCB.isChecked();
				isChecked = !isChecked;
				neverTipsCB.setChecked(isChecked);
			}
		});
		message.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		final int padding = DeviceNetUtil.dpToPx(this, 10);

		cancel.setVisibility(View.VISIBLE);

		message.setPadding(padding, padding, padding, padding);

		message.setText(Html.fromHtml("<strong>温馨提示</strong><br>" + warning));
		closeButton.setText("取消");
		sure.setText("下载");
		closeButton.setTextColor(-0xed6925);
		sure.setTextColor(-0xed6925);

		// For the school role the left button continues the login instead of cancelling;
		// nonPermissionLogin tells the two apart by this button text.
		if ("驾校".equals(categoryName)) {
			closeButton.setText("继续登录");
		}

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loginErrorPopupWindow.dismiss();
			}
		});

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isCheck = neverTipsCB.isChecked();
				nonPermissionLogin(isCheck, closeButton.getText().toString());
				loginErrorPopupWindow.dismiss();
			}
		});

		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isCheck = neverTipsCB.isChecked();
				// The download path stores the checkbox too, so a checked box also silences future
				// prompts.
				share.edit().putBoolean("neverTipsLogin", isCheck).apply();
				//应用商店
				ArrayList<String> channel = AppMarketUtil.getMarketList(LoginActivity.this);
				// With any app market installed the store opens at categoryId, preferring the
				// package-specific market when that list is non-empty; with none, the download
				// link opens in a browser.
				if(channel != null && channel.size() > 0) {
					//华为手机
					channel = AppMarketUtil.getHuaweiMarketList(LoginActivity.this);
					if(channel !=null && channel.size() > 0) {
						AppMarketUtil.openMarketWithPackage(LoginActivity.this, categoryId, "com.huawei.appmarket", downloadLink);
					} else {
						AppMarketUtil.openMarket(LoginActivity.this, categoryId, downloadLink);
					}
				} else {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(downloadLink);
					intent.setData(content_url);
					startActivity(intent); //启动浏览器
				}
				loginErrorPopupWindow.dismiss();
			}
		});
		// 设置PopupWindow外部区域不可触摸
		loginErrorPopupWindow.setOutsideTouchable(false);
		// 不获取焦点
		loginErrorPopupWindow.setFocusable(false);
		// 弹窗内容可触摸
		loginErrorPopupWindow.setTouchable(true);
		// 设置popupWindow弹出窗体的背景
		loginErrorPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
		//显示窗口,第一个参数是相对哪一个依赖视图，后两个是相对依赖视图的x和y坐标
		loginErrorPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		loginErrorPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				darkenBackground(1f);
			}
		});
		// A touch outside the popup's window dismisses it; returning false leaves other touches to
		// normal handling.
		loginErrorPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					loginErrorPopupWindow.dismiss();
				}
				return false;
			}
		});
	}
}
