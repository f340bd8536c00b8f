/*
 * Collects a school, real name, ID card number and phone number, validates them, and after a
 * slider puzzle sends a password-reset request. onCreate binds the views, defaults the identity to
 * offline, wires the listeners, then fills the school from stored preferences. Picking or typing a
 * school runs getSchoolCode, which updates this screen's school code and the shared AppContext URL
 * and code. The confirm text and the find button both read the fields, validate them with
 * checkTextViewValue, then open the verification popup. Releasing the slider at the right spot,
 * with checkRobot cleared, dismisses the popup and calls success, whose reply arrives in
 * onCallbackFromThread under command 4097.
 */
package com.fendarix.wyapps.agent.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.dravofen.common.IdentityType;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.widget.Custom_EditText;
import com.fendarix.wyapps.agent.widget.VerifyView;

import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import unnamed.ListResult;
import unnamed.LogUtil;
import unnamed.MessageUtil;
import unnamed.PreferenceHelper;
import unnamed.RequestSender;
import unnamed.ResetRequest;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.SchoolInfo;
import unnamed.SchoolRepository;
import unnamed.StringUtil;
import unnamed.AppPreferences;
import unnamed.ToastUtil;

/**
 * 找回密码功能界面
 */
public class GetPasswordActivity extends BaseActivity implements ResponseCallback {
	
	private final String TAG = GetPasswordActivity.class.getSimpleName();
	private ImageView back;  // 返回按钮
	private TextView sure;  // 确定按钮
	private TextView school;  // 学校输入框
	private Custom_EditText name;  // 姓名输入框
	private Custom_EditText phoneNumber;  // 电话输入框
	private Custom_EditText idNumber;  // 身份证号输入框
	private Button findButton;  // 查找按钮
    private CheckBox offlineAgentCheckBox;  // 线下代理人复选框
    private CheckBox onlineChannelCheckBox;  // 线上渠道复选框
    private RelativeLayout offlineAgentLayout;  // 线下代理人布局
    private RelativeLayout onlineChannelLayout;  // 线上渠道布局
	
	private SharedPreferences userInfo = null;  // 本地存储
	private SharedPreferences share = null;  // 本地配置（公司编号）
	private String nickName;  // 真实姓名
	private String cardNumber;  // 身份证号
	private String mobile;  // 手机号码
	private String schoolCode;  // 学校编号
	private String schoolName;  // 学校名称
	private ProgressBar progressBar;  // 进度条
	private SchoolInfo schoolInfoClass;  // 选中的学校信息
	/**
	 * Set from IdentityType codes by the two check boxes and sent as the request's user type in
	 * success.
	 */
	private int idNum;  // 身份标识，默认线下代理人

	private PopupWindow verificationPopupWindow;  // 验证弹窗
	/**
	 * Created in initParam, so onCreate must run before showVerificationPopup posts its delayed
	 * dismiss or retry actions.
	 */
	private Handler handler;  // 延迟处理验证结果
	/**
	 * Reset to true on every slider release and cleared by any other touch event or by uneven
	 * progress steps; success needs it false.
	 */
	private boolean checkRobot = true;  // 判断是否是机器人点击
	/**
	 * Written on ACTION_UP by the touch listener and read in onStopTrackingTouch to decide whether
	 * the slider snaps back.
	 */
	private boolean successfulVerification;  // 标记是否滑动成功
	private int[] verification_pictures = {
			R.drawable.verification_picture0,
			R.drawable.verification_picture1,
			R.drawable.verification_picture2,
			R.drawable.verification_picture3,
			R.drawable.verification_picture4,
			R.drawable.verification_picture5
	};  // 验证图片数组

	/**
	 *  正则表达式
	 */
	private String checkName = "^[a-zA-Z\u4e00-\u9fa5·]{2,}"; // 验证只能输入中文或字母
	/**
	 * Eleven digits in total: the prefix groups fix the first two or three digits and \d{8}
	 * supplies the rest, so 13800000000 matches.
	 */
	private String checkPhone = "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$"; // 验证手机号
	/**
	 * The first branch takes 18 characters with a birth year of 18xx, 19xx or 20xx and a last
	 * digit or X/x; the second takes 15 digits with a two-digit year.
	 */
	private String checkOtherId = "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}([0-9]|X|x)$)" +
			"|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)"; // 验证身份证号

	/**
	 * 验证正则方法
	 */
	private boolean checkString(CharSequence string, String rule) {
		// Returns true when the input fails the rule, so callers treat true as an error; empty
		// input always counts as a failure.
		if (TextUtils.isEmpty(string))
			return true;
		Pattern pattern = Pattern.compile(rule);
		return !pattern.matcher(string).matches();
	}

	/**
	 * 输入框非空验证方法
	 */
	private boolean checkTextViewValue() {
		// Checks run in order and only the first failing one shows a message; empty checks come
		// before format checks, so an empty name reports the missing field rather than the
		// pattern.
		if (schoolName.length() == 0) {
			errorMessages("请选择驾校");
		} else if (nickName.length() == 0) {
			errorMessages("请输入真实姓名");
		} else if (cardNumber.length() == 0) {
			errorMessages("请输入身份证号");
		} else if (mobile.length() == 0) {
			errorMessages("请输入电话号码");
		} else if (checkString(nickName, checkName)){
			errorMessages("请输入真实姓名");
		} else if (checkString(mobile, checkPhone)) {
			errorMessages("请输入有效的手机号码");
		} else if (cardNumber.length() != 15 && cardNumber.length() != 18) {
			errorMessages("请输入正确的身份证号码");
		} else if (checkString(cardNumber, checkOtherId)) {
			errorMessages("请输入正确的身份证号码");
		}else {
			return true;
		}
		return false;
	}

	private void errorMessages(String message){
		MessageUtil.show(GetPasswordActivity.this,message);
	}

	/*
	 * 根据输入的学校名称获取相对应的学校编号
	 */
	private void getSchoolCode(){
		try {
			String typedName = school.getText().toString();
			// Uses the first school whose name equals the displayed text exactly; with no list or
			// no match, the earlier code, name and AppContext values are kept.
			if (SchoolRepository.getSchools(this) == null) {
				return;
			}
			SchoolInfo found = null;
			for (SchoolInfo candidate : SchoolRepository.getSchools(this)) {
				if (candidate.getSchoolName().equals(typedName)) {
					found = candidate;
					break;
				}
			}
			if (found == null) {
				return;
			}
			schoolInfoClass = found;
			schoolName = schoolInfoClass.getSchoolName();
			if (!schoolInfoClass.getSchoolUrl().equals(
					AppContext.schoolUrl)) {
				AppContext.schoolUrl = schoolInfoClass.getSchoolUrl();
			}
			schoolCode = schoolInfoClass.getSchoolCode();
			// Also writes the global AppContext code, so other screens using AppContext see the
			// school chosen here.
			AppContext.schoolCode=schoolInfoClass.getSchoolCode();
		} catch (Exception e) {
			// Any exception in the lookup is only logged, leaving the fields as they were.
			LogUtil.error(TAG, e);
		}

	}

	/**
	 *  获得选择的学校名称
	 */
	private void getSchoolName(){
		userInfo = PreferenceHelper.getPreferences(this);
		share = AppPreferences.getPreferences(this);
		// The school name is only preset when a companyId is stored; with an empty repository it
		// falls back to SCHOOL_NAME in the user preferences, otherwise the repository maps the
		// companyId to a name.
		String s = share.getString("companyId", "");
		if (StringUtil.isNotBlank(s)) {
			if (SchoolRepository.getSchools(this).size() == 0){
				schoolName = userInfo.getString("SCHOOL_NAME","");
			}else{
				schoolName = SchoolRepository.getSchoolName(s, this);
			}
		}
	}

	/**
	 * 获得输入编辑框的值
	 */
	private void getTextViewValue(){
		schoolName = school.getText().toString();
		nickName = name.getText().toString();
		cardNumber = idNumber.getText().toString();
		mobile = phoneNumber.getText().toString();
	}

    /**
     * 加载页面时初始化数据
     */
    private void initParam(){
        // 加载页面时初始默认为线下代理人
        idNum = IdentityType.OFFLINE.getCode();
        handler=new Handler();
		// Called before the check-box listeners are attached, so this default check does not run
		// those listeners.
		offlineAgentCheckBox.setChecked(true);
    }

	/**
	 * 所有点击事件方法
	 */
	private void setAllClick(){
		setBackClick();
		setSureClick();
		setSchoolTextClick();
		setFindButtonClick();
        setOfflineAgentClick();
        setOnlineChannelClick();
	}

	/*
	 *  验证滑动条的滑动，返回初始位置
	 */
	private void setAnimation(SeekBar seekBar, int value) {
		// Animates progress from the release position back to 10 over 500 ms, e.g. from 6200 down
		// to 10.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(value, 10).setDuration(500);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				seekBar.setProgress((Integer) animation.getAnimatedValue());
			}
		});
		//之后不要忘记调用start启动动画
		valueAnimator.start();
	}

	/*
	 * 返回上一页按钮点击事件
	 */
	private void setBackClick() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/*
	 * 获取密码按钮点击事件
	 */
	private void setFindButtonClick() {
		// Same flow as the confirm text: the keyboard is hidden, the fields are copied into the
		// String fields, and the popup opens only when every check passes.
		findButton.setOnClickListener((view) -> {
			hideInput();
			getTextViewValue();
			if (checkTextViewValue()) {
				showVerificationPopup(view);
			}
		});
	}

	/**
	 * 页面控件绑定
	 */
	private void setFindView() {
		school = (TextView) this.findViewById(R.id.school_edit);
		name = (Custom_EditText) this.findViewById(R.id.name_edit);
		idNumber = (Custom_EditText) this.findViewById(R.id.number_edit);
		phoneNumber = (Custom_EditText) this.findViewById(R.id.phone_edit);
		sure = (TextView) this.findViewById(R.id.sure);
		back = (ImageView) findViewById(R.id.student_info_backbtn);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		findButton = (Button) findViewById(R.id.find_button);
        offlineAgentCheckBox = (CheckBox) findViewById(R.id.offline_agent_check_box);
        onlineChannelCheckBox = (CheckBox) findViewById(R.id.online_channel_check_box);
        offlineAgentLayout = (RelativeLayout) findViewById(R.id.offline_agent_layout);
        onlineChannelLayout = (RelativeLayout) findViewById(R.id.online_channel_layout);

    }

	/**
	 * 线下代理人点击事件
	 */
	private void setOfflineAgentClick() {
		offlineAgentLayout.setOnClickListener((view) -> {
			offlineAgentCheckBox.setChecked(true);
			onlineChannelCheckBox.setChecked(false);
            idNum = IdentityType.OFFLINE.getCode();
		});

		// Acts only on becoming checked, so unchecking the other box here does not set off that
		// box's listener in turn.
		offlineAgentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					offlineAgentCheckBox.setChecked(true);
					onlineChannelCheckBox.setChecked(false);
		            idNum = IdentityType.OFFLINE.getCode();
				}
			}
		});
	}

	/**
	 * 线上渠道点击事件
	 */
	private void setOnlineChannelClick() {
		onlineChannelLayout.setOnClickListener((view) -> {
			onlineChannelCheckBox.setChecked(true);
			offlineAgentCheckBox.setChecked(false);
            idNum = IdentityType.ONLINE.getCode();
		});

		onlineChannelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					onlineChannelCheckBox.setChecked(true);
					offlineAgentCheckBox.setChecked(false);
		            idNum = IdentityType.ONLINE.getCode();
				}
			}
		});
	}
	/*
	 * 学校输入框值改变事件
	 */
	private void setSchoolTextChange() {
		// Added after setTextView, so the initial setText does not reach this watcher; setTextView
		// calls getSchoolCode itself instead.
		school.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 获取学校编码及网址
				getSchoolCode();

			}
		});

	}

	/**
	 * 学校点击事件
	 */
	private void setSchoolTextClick() {
		school.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GetPasswordActivity.this, ChoiceSchoolActivity.class);
				// Request code 0 is the one onActivityResult checks for the chosen school.
				startActivityForResult(intent, 0);

			}
		});

	}

	/**
	 * 确定按钮点击事件
	 */
	private void setSureClick() {
		sure.setOnClickListener((view) ->{
			hideInput();
			getTextViewValue();
			if (checkTextViewValue()) {
				showVerificationPopup(view);
			}
		});

	}

	/**
	 * 设置初始值
	 */
	private void setTextView() {
		// An empty name leaves the text as laid out, but getSchoolCode still runs against it.
		if (StringUtil.isNotEmpty(schoolName))
			school.setText(schoolName);

		// 获取学校编码
		getSchoolCode();
	}

	/**
	 * 验证成功后提交找回密码请求
	 */
	private void success() {
		progressBar.setVisibility(View.VISIBLE);

		ResetRequest request = new ResetRequest();
		request.setNickName(nickName);
		request.setCardNumber(cardNumber);
		request.setMobile(mobile);
		request.setUserType(idNum);
		// The school code becomes the company id, so it holds whatever getSchoolCode last matched.
		request.setCompanyId(schoolCode);
		// A fixed default service code is written to the global AppContext when none is set.
		if (StringUtil.isEmpty(AppContext.serviceCode)){
			AppContext.serviceCode = "15382674";
		}
		// Command 4097 must match the case in onCallbackFromThread, which reads the reply.
		RequestSender.send(this, this, 4097, false, request);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the popup is showing, all touches to the activity are consumed, so the form behind
		// it cannot be used.
		if (verificationPopupWindow != null && verificationPopupWindow.isShowing()) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/*
	 * 隐藏输入法
	 */
	public void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getWindow().peekDecorView();
		if (null != v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 0) {
			// Only result code 0 with a non-null intent sets the name; the setText fires the text
			// watcher, which looks up the code for that school.
			if (resultCode == 0)
				if (intent != null) {
					school.setText(intent.getStringExtra("SCHOOL_NAME"));
				}
		}
	}

    @Override
	public void onCallbackFromThread(int command, Map<String, String> params,
			ListResult result) {
		switch (command) {
		case 4097:
			// The first item of the result is taken as a text message; one starting with OK closes
			// the screen, anything else is shown after the failure prefix.
			String message = (String) result.getItems().get(0);
			if (message.length()>=2&&"OK".equals(message.substring(0, 2))){
				Toast.makeText(GetPasswordActivity.this, message,
						Toast.LENGTH_LONG).show();
				finish();
			}else{
				Toast.makeText(GetPasswordActivity.this, "获取密码失败" + message,
						Toast.LENGTH_LONG).show();
			}
			// Runs in both branches, hiding the progress bar shown by success.
			progressBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCallbackFromThreadWithFail(int id, Map<String, String> params,
			ResponseError error) {

	}

	/*
	 *  初始生成忘记密码界面
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_password);
		// Views are bound first because every later step uses them; setSchoolTextChange comes last
		// so the initial fill does not go through the watcher.
		setFindView();
		initParam();
		setAllClick();
		getSchoolName();
		setTextView();
		setSchoolTextChange();
	}

	/**
	 * 滑动验证弹窗
 	 */
	@SuppressLint("ClickableViewAccessibility")
	public void showVerificationPopup(View touch) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_verification, null);
		// Created focusable here, then set to not focusable below before it is shown.
		verificationPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		darkenBackground(0.5f);
		VerifyView verifyView = (VerifyView) contentView.findViewById(R.id.verify_view);
        SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.seek_bar);
        ImageView closeImage = (ImageView) contentView.findViewById(R.id.close);
        // nextInt() % 5 lies between -4 and 4, and the next line takes the absolute value, so the
        // index is 0 to 4; for example, -3 becomes 3.
        int index = new Random().nextInt() % 5;
        index = index < 0 ? -index : index;
        verifyView.setImageBitmap(BitmapFactory.decodeResource(getResources(), verification_pictures[index]));
        // With a maximum of 10000, the multiply by 0.0001 below maps progress to a fraction from 0
        // to 1, e.g. 5000 gives 0.5.
        seekBar.setMax(10000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int delta;
            private int lastProgress;
            private int firstDelta;
            private boolean first = true;
            private boolean resetting = false;
            @Override
            public void onProgressChanged(SeekBar seekBar1, int progress, boolean fromUser) {
                verifyView.setMove((double) progress * 0.0001);
                                        // 滑动步长不一致时视为人工操作
                                        if (!resetting) {
                                            // The first change of a drag records its step size;
                                            // any later step of a different size clears
                                            // checkRobot, e.g. steps of 40 then 55.
                                            if (first) {
                                                first = false;
                                                firstDelta = Math.abs(progress - lastProgress);
                                            } else {
                                                delta = Math.abs(progress - lastProgress);
                                                if (delta != firstDelta) {
                                                    checkRobot = false;
                                                }
                                            }
                                        }
                                        // Updated even while resetting, so the next drag measures
                                        // its first step from the position the snap-back left.
                                        lastProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetting = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                first = true;
                // When the puzzle was solved the slider stays put; otherwise it animates back and
                // resetting stops the animated changes from being measured.
                if (!successfulVerification) {
                    setAnimation(seekBar, lastProgress);
                    resetting = true;
                }
            }
        });

        // A view's touch listener runs before the view's own touch handling, so
        // successfulVerification is set before onStopTrackingTouch reads it; returning false lets
        // the SeekBar still handle the event.
        seekBar.setOnTouchListener((view, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				successfulVerification = verifyView.isVerified(0.05);
				// Passing needs both a verified position and checkRobot false, which any earlier
				// down or move event in the drag will have caused.
				if (successfulVerification && !checkRobot) {
					handler.postDelayed(() -> {
						verificationPopupWindow.dismiss();
						success();
					}, 300);
				} else {
					ToastUtil.show(this, "验证失败");
					// After 500 ms a new random picture from the same range is loaded and the
					// puzzle is reset for another try.
					handler.postDelayed(() -> {
						int index1 = new Random().nextInt() % 5;
						index1 = index1 < 0 ? -index1 : index1;
						verifyView.setImageBitmap(BitmapFactory.decodeResource(getResources(), verification_pictures[index1]));
						verifyView.reset();
					}, 500);
				}
				// Set back to true after every release, so each attempt starts fresh.
				checkRobot = true;
			} else {
				checkRobot = false;
			}
			return false;
		});

		closeImage.setOnClickListener((v) -> verificationPopupWindow.dismiss());

		verificationPopupWindow.setFocusable(false);
		verificationPopupWindow.setOutsideTouchable(false);
		verificationPopupWindow.setTouchable(true);

		// Passes 1f to undo the 0.5f given when the popup opened, whether it closes through the
		// close icon or after success.
		verificationPopupWindow.setOnDismissListener(() -> darkenBackground(1f));
		verificationPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
		verificationPopupWindow.showAtLocation(touch, Gravity.CENTER, 0, 0);
	}
}
