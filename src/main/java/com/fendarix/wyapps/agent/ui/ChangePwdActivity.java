/*
 * Screen where the logged-in user changes the password. The submit handler checks the old password
 * against AppContext.userPassword, validates the new and confirm fields, and runs a
 * PasswordChangeTask on the executor. The task posts its outcome as a Message to ResponseHandler
 * on the main thread. On success the handler stores the MD5 of the new password in AppContext, the
 * USER_PASSWORD preference and the LOGIN_INFO history entry, then finishes. When a forced change
 * applies, Back exits the whole app instead of closing the screen.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.AppException;
import com.dravofen.android.base.AppManager;
import com.dravofen.android.base.BaseActivity;
import com.dravofen.common.LoginInfo;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.ForegroundMonitor;
import com.fendarix.wyapps.agent.utils.HttpRequester;
import com.fendarix.wyapps.agent.utils.SettingsStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.AppPreferences;
import unnamed.HistoryCodec;
import unnamed.LogUtil;
import unnamed.Md5Util;
import unnamed.ToastUtil;

public class ChangePwdActivity extends BaseActivity{
	
	private static final String TAG = ChangePwdActivity.class.getSimpleName();
	//是否是强制修改登录密码，true   是, false   不是
	private Boolean forcedChange = false;
	//用户登录名
	private String userName = AppContext.userName;
	//用户保存的登录密码
	private String savedPassword = AppContext.userPassword;
	
	/**
	 * Result of the latest old-password check, set in changePasswordButton.
	 */
	private boolean oldPasswordMatches;
	
	/**
	 * Gates submission: it is cleared when a submit starts and set again on each validation
	 * failure, or by ResponseHandler once the task reports back.
	 */
	private Boolean submitEnabled = true;
	
	private ResponseHandler resultHandler;
	

	
	EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	
	private ImageView oldClearButton;
	private ImageView newClearButton;
	private ImageView confirmClearButton;
	
	boolean requestPending = false;
	/**
	 * Per-activity pool with one queue slot; if a task arrives while the slot is taken and all ten
	 * threads are busy, DiscardOldestPolicy drops the queued one.
	 */
	public ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 10, 0L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1),
            new ThreadPoolExecutor.DiscardOldestPolicy());
	
	ForegroundMonitor monitor = ForegroundMonitor.getInstance(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		
		resultHandler = new ResponseHandler(this);

		forcedChange = SettingsStore.getBoolean("ForcedChangePWD", false);

		oldPasswordEdit = (EditText) findViewById(R.id.change_pwd_edit01);
		newPasswordEdit = (EditText) findViewById(R.id.change_pwd_edit02);
		confirmPasswordEdit = (EditText) findViewById(R.id.change_pwd_edit03);

		oldClearButton = (ImageView) findViewById(R.id.change_pwd_img01);
		newClearButton = (ImageView) findViewById(R.id.change_pwd_img02);
		confirmClearButton = (ImageView) findViewById(R.id.change_pwd_img03);
		
		bindClearButton(oldPasswordEdit, oldClearButton);
		bindClearButton(newPasswordEdit, newClearButton);
		bindClearButton(confirmPasswordEdit, confirmClearButton);
		
		monitor.start();
        monitor.setListener(new ChangePwdLifecycleListener(this));
        
		//判断密码登录是否需要强制修改
		if (userName.equals(savedPassword) || Md5Util.md5(userName).equals(savedPassword)){
			// Reached when the saved password equals the user name either as plain text or as its
			// MD5; only then, with forcedChange set, is the user told a change is required.
			if(forcedChange){
				ToastUtil.show(this, "您需要修改密码才能开始使用本应用！");
			}
		}
	}
	
	/**
	 * Pairs a field with its clear icon: the text watcher gets the icon, and the click listener
	 * gets both the field and the icon.
	 */
	public void bindClearButton(EditText text, ImageView clearButton) {
		text.addTextChangedListener(new PasswordTextWatcher(this, clearButton));
		clearButton.setOnClickListener(new ClearButtonClickListener(this, text, clearButton));
	}
	
	public void changePasswordButton(View v) {
		if (this.submitEnabled) {
			this.submitEnabled = false;

			String oldPassword = (this.oldPasswordEdit.getText()).toString().trim();
			// A saved password shorter than 22 characters is compared as plain text. A longer one
			// is treated as a hash and compared with the MD5 of the input, so a 6-character saved
			// password takes the plain comparison.
			if (AppContext.userPassword.length() < 22) {
				this.oldPasswordMatches = oldPassword.equals(AppContext.userPassword);
			} else {
				this.oldPasswordMatches = Md5Util.md5(oldPassword).equals(AppContext.userPassword);
			}

			if (this.oldPasswordMatches) {
				// Both fields are trimmed for this comparison, but the checks below and the task
				// use the untrimmed new text. For example, "  abc" against "abc" matches here,
				// then is rejected for containing a space.
				if (this.newPasswordEdit.getText().toString().trim().equals(this.confirmPasswordEdit.getText().toString().trim())) {
					if (this.newPasswordEdit.getText().toString().length() == 0) {
						Toast.makeText(this, "请输入新密码！", Toast.LENGTH_LONG).show();
						((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						this.submitEnabled = true;
					} else if (this.newPasswordEdit.getText().toString().contains(" ")) {
                        Toast.makeText(this, "密码不能包含空格！", Toast.LENGTH_LONG).show();
                        ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        this.submitEnabled = true;
                    } else {
						// submitEnabled stays false on this path; ResponseHandler sets it back
						// when the task's message arrives.
						PasswordChangeTask task = new PasswordChangeTask((this.newPasswordEdit.getText()).toString());
						this.executor.execute(task);
					}
				} else {
					this.submitEnabled = true;
					Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_LONG).show();
					((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} else {
				this.submitEnabled = true;
				Toast.makeText(this, "旧密码出错", Toast.LENGTH_LONG).show();
				((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	/**
	 * Same rule as the Back key: with a default password and forcedChange set, the app exits
	 * through AppManager; otherwise only this screen closes.
	 */
	public void changePwdBack(View v) {
		//判断密码登录是否需要强制修改
		if (userName.equals(savedPassword) || Md5Util.md5(userName).equals(savedPassword)){
			if(forcedChange){
				AppManager.getInstance().exitApp(this);
			}else{
				finish();
			}
		}else{
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				//判断密码登录是否需要强制修改
				if (userName.equals(savedPassword) || Md5Util.md5(userName).equals(savedPassword)){
					if(forcedChange){
						AppManager.getInstance().exitApp(this);
					}else{
						finish();
					}
				}else{
					finish();
				}
				break;
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The monitor is started in onCreate and onRestart and stopped here.
		monitor.stop();
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	    monitor.start();
	    
	
	}

	
	/**
	 * Runs on an executor thread and turns the server reply into a Message: arg1 is 100 for
	 * success, 400 for a refusal and -1 for an exception. The text goes under "response", and the
	 * exception, if any, goes in obj.
	 */
	class PasswordChangeTask implements Runnable {

		private String newPassword;

		private String responseText;

		int resultCode;

		public PasswordChangeTask(String newPassword) {
			this.newPassword = newPassword;
		}

		@Override
		public void run() {
			Message message = new Message();
			try {
				String reply = HttpRequester.changePassword(this.newPassword);

				// The first three characters of the reply are dropped to form the message text,
				// e.g. "OK:done" gives "done"; a reply of three characters or fewer is kept whole.
				if (reply.length() < 2 || !"OK".equals(reply.substring(0, 2))) {
					// Replies that do not start with "OK", including any shorter than two
					// characters, count as refusals; for example "ER:bad" gives code 400 and the
					// text "bad".
					this.resultCode = 400;
					this.responseText = reply.length() > 3 ? reply.substring(3) : reply;
				} else {
					this.responseText = reply.length() > 3 ? reply.substring(3) : reply;
					this.resultCode = 100;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.error(ChangePwdActivity.TAG, e);
				message.obj = e;
				this.resultCode = -1;
				this.responseText = e.getMessage();
			}

			message.arg1 = this.resultCode;

			Bundle bundle = new Bundle();
			bundle.putString("response", this.responseText);

			message.setData(bundle);

			ChangePwdActivity.this.resultHandler.sendMessage(message);
		}
	}

	/**
	 * Static, holding the activity only through a WeakReference; results that arrive after the
	 * activity is gone or finishing are dropped.
	 */
	public static class ResponseHandler extends Handler {
		WeakReference<ChangePwdActivity> activityRef;
		
		ResponseHandler(ChangePwdActivity activity) {
			activityRef = new WeakReference<ChangePwdActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message message) {
			ChangePwdActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			
			// Re-enabled for every result code, so the user can submit again after any failure.
			activity.submitEnabled = true;

			try {
				Bundle data = message.getData();
				String response = data.getString("response");

				switch (message.arg1) {
				case 100:
					// The hash is taken from the field's current text, not from the value the task
					// sent.
					String newPwd = Md5Util.md5(activity.newPasswordEdit.getText().toString());

					AppContext.userPassword = newPwd;

					AppPreferences.getPreferences(activity).edit().putString("USER_PASSWORD", newPwd).commit();

					SharedPreferences sharedPreferences = AppPreferences.getPreferences(activity);
					// LOGIN_INFO holds login history keyed by "companyId,userName"; for example,
					// company 12 and user admin give the key "12,admin". That entry gets the new
					// hash, and the whole map is re-encoded and saved.
					HashMap<String, LoginInfo> loginInfoMap = HistoryCodec.decode(sharedPreferences.getString("LOGIN_INFO", "[]"));
					LoginInfo loginInfo = loginInfoMap.get(AppContext.companyId + "," + AppContext.userName);
					loginInfo.setUserPwd(newPwd);
					loginInfoMap.put(AppContext.companyId + "," + AppContext.userName, loginInfo);
					String loginInfoString = HistoryCodec.encode(loginInfoMap);
                    sharedPreferences.edit().putString("LOGIN_INFO", loginInfoString)
                            .commit();

					activity.userName = AppContext.userName;
					activity.savedPassword = AppContext.userPassword;

					Toast.makeText(activity, "密码修改成功", Toast.LENGTH_LONG).show();
					activity.finish();
					break;
				// Exception path: an AppException shows its own toast, and any other error shows
				// the generic app error string.
				case -1:
					if ((message.obj instanceof AppException))
						((AppException) message.obj).makeToast(activity);
					else {
						Toast.makeText(activity, R.string.app_run_code_error, Toast.LENGTH_LONG)
								.show();
					}
					break;
				case 400:
					Toast.makeText(activity, response, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}

			} catch (Exception e) {
				// Errors while applying a result are only logged.
				LogUtil.error(ChangePwdActivity.TAG, e);
			}
		}
	}
}
