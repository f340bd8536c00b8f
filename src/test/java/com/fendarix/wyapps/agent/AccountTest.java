/*
 * Robolectric tests for the agent's account flows: password change, gesture and fingerprint lock
 * screens, the profile's QR code and adding another school's account. Each test starts
 * TestSupport's server, logs in, and then drives screens by building activities, typing into their
 * fields and clicking. It checks the results through toasts, saved preferences, result codes and
 * started intents. Nothing a screen starts is launched for real: a test reads the next started
 * intent from the shadow and builds that activity itself with the intent.
 */
package com.fendarix.wyapps.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravofen.android.base.AppContext;
import com.fendarix.wyapps.agent.ui.AddAccountActivity;
import com.fendarix.wyapps.agent.ui.ChangePasswordActivity;
import com.fendarix.wyapps.agent.ui.ChoiceSchoolActivity;
import com.fendarix.wyapps.agent.ui.FingerprintUnlockActivity;
import com.fendarix.wyapps.agent.ui.FingerprintVerificationActivity;
import com.fendarix.wyapps.agent.ui.GestureUnlockActivity;
import com.fendarix.wyapps.agent.ui.LoginActivity;
import com.fendarix.wyapps.agent.ui.PersonalInfoActivity;
import com.fendarix.wyapps.agent.ui.PersonalInfoBuildCaptureActivity;
import com.fendarix.wyapps.agent.widget.UnlockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.Md5Util;
import unnamed.PreferenceHelper;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test begins with TestSupport's server started.
		TestSupport.startServer();
	}

	/** Draws a pattern through the given nodes (0..8, row by row) on the 3x3 view. */
	static void draw(UnlockView view, int... nodes) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < nodes.length; i++) {
			// Node n sits in column n % 3 and row n / 3, at the cell's centre. For example, node 5
			// on a 300x300 view is at x = 100 * 2.5 = 250 and y = 100 * 1.5 = 150.
			float x = view.getWidth() / 3f * (nodes[i] % 3 + 0.5f);
			float y = view.getHeight() / 3f * (nodes[i] / 3 + 0.5f);
			// The first node presses down and the rest move across with one shared timestamp, so
			// the view receives one continuous stroke.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The lift at (0, 0) ends the stroke.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Logs the agent in and forgets the screens started so far; returns the main screen's intent. */
	static Intent loggedIn() {
		Intent main = TestSupport.loginAsAgent();
		// Drops the activities queued by the login, so later getNextStartedActivity calls see only
		// what the test itself triggered.
		shadowOf(TestSupport.app()).clearNextStartedActivities();
		return main;
	}

	@Test
	public void changedPasswordIsNeededForTheNextLogin() {
		loggedIn();
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		((EditText) change.findViewById(R.id.change_pwd_edit01)).setText("abc123");
		((EditText) change.findViewById(R.id.change_pwd_edit02)).setText("new456");
		((EditText) change.findViewById(R.id.change_pwd_edit03)).setText("new456");
		change.changePasswordButton(null);
		// The change completes asynchronously, and the screen finishing marks that it is done.
		TestSupport.waitUntil(change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The new password is kept as its MD5 hash, both in AppContext and inside the saved
		// LOGIN_INFO history.
		assertEquals(Md5Util.md5("new456"), AppContext.userPassword);
		assertTrue(AppPreferences.getPreferences(change).getString("LOGIN_INFO", "").contains(Md5Util.md5("new456")));

		// the form opened with isAccess false, as the lock screens open it to ask for the password: the
		// launcher's form would also log in by itself with the saved account, and that login could
		// still answer after the test has ended
		Intent typed = new Intent(TestSupport.app(), LoginActivity.class).putExtra("isAccess", false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, typed).setup().get();
		// The old password abc123 must now be refused by the server.
		TestSupport.submitLogin(login, TestSupport.SCHOOL, TestSupport.AGENT, "abc123");
		TestSupport.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A fresh form built from the same intent for the second try with the new password.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, typed).setup().get();
		TestSupport.submitLogin(again, TestSupport.SCHOOL, TestSupport.AGENT, "new456");
		TestSupport.expectMainScreen(again);
	}

	@Test
	public void wrongOldPasswordIsRefused() {
		loggedIn();
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		((EditText) change.findViewById(R.id.change_pwd_edit01)).setText("nope");
		((EditText) change.findViewById(R.id.change_pwd_edit02)).setText("new456");
		((EditText) change.findViewById(R.id.change_pwd_edit03)).setText("new456");
		change.changePasswordButton(null);
		// Asserted right after the click with no waitUntil, so this refusal must be shown
		// synchronously.
		assertEquals("旧密码出错", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gestureSetInSettingsUnlocksTheNextStart() {
		loggedIn();
		GestureUnlockActivity set = Robolectric.buildActivity(GestureUnlockActivity.class).setup().get();
		UnlockView pad = set.findViewById(R.id.unlock);
		// Drawn twice, as the gesture and its confirmation. 0-1-2-5 is the top row and then the
		// middle node on the right.
		draw(pad, 0, 1, 2, 5);
		draw(pad, 0, 1, 2, 5);
		// Result code 2 marks the saved gesture. It is stored as the node digits "0125" under key
		// in the gesture preferences.
		assertEquals(2, shadowOf(set).getResultCode());
		assertEquals("0125", set.getSharedPreferences("gesture", 0).getString("key", ""));

		// With a saved gesture, a plain launch of the login form starts the lock screen instead.
		LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent lock = shadowOf(launcher).getNextStartedActivity();
		assertEquals(FingerprintUnlockActivity.class.getName(), lock.getComponent().getClassName());
		// Clearing the session first means the final assertNotNull shows that the unlock itself
		// restored it.
		SessionManager.clear();
		FingerprintUnlockActivity unlock = Robolectric.buildActivity(FingerprintUnlockActivity.class, lock).setup().get();
		draw(unlock.findViewById(R.id.unlock), 0, 1, 2, 5);
		TestSupport.expectMainScreen(unlock);
		assertNotNull(SessionManager.getParams());
	}

	@Test
	public void fiveWrongGesturesFallBackToTheLoginForm() {
		loggedIn();
		// Stores the gesture straight into preferences instead of drawing it in settings.
		TestSupport.app().getSharedPreferences("gesture", 0).edit().putString("key", "0125").commit();
		FingerprintUnlockActivity unlock = Robolectric.buildActivity(FingerprintUnlockActivity.class).setup().get();
		for (int i = 0; i < 5; i++) {
			// 6-7-8 is the bottom row and never matches 0125, so each of the five tries fails.
			draw(unlock.findViewById(R.id.unlock), 6, 7, 8);
		}
		Intent back = shadowOf(unlock).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// The fallback intent carries logout=true.
		assertTrue(back.getBooleanExtra("logout", false));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
		// With logout set, the form starts no lock screen and leaves the password empty, so
		// pressing login only asks for the password.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertEquals("", ((EditText) login.findViewById(R.id.login_pwd_edit)).getText().toString());
		login.findViewById(R.id.login_loginbtn).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fingerprintUnlocksTheNextStart() {
		loggedIn();
		// The shadow reports fingerprint hardware with one enrolled finger, and isFinger turns the
		// fingerprint lock on.
		FingerprintManager fm = TestSupport.app().getSystemService(FingerprintManager.class);
		((ShadowFingerprintManager) Shadow.extract(fm)).setIsHardwareDetected(true);
		((ShadowFingerprintManager) Shadow.extract(fm)).setDefaultFingerprints(1);
		PreferenceHelper.getPreferences(TestSupport.app()).edit().putBoolean("isFinger", true).commit();

		LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent lock = shadowOf(launcher).getNextStartedActivity();
		// With fingerprint enabled, the launch goes to the verification screen rather than the
		// gesture screen.
		assertEquals(FingerprintVerificationActivity.class.getName(), lock.getComponent().getClassName());
		// The next step makes the pending authentication succeed, which must open the main screen.
		FingerprintVerificationActivity verify = Robolectric.buildActivity(FingerprintVerificationActivity.class, lock).setup().get();
		((ShadowFingerprintManager) Shadow.extract(fm)).authenticationSucceeds();
		TestSupport.expectMainScreen(verify);
	}

	@Test
	public void profileShowsTheUserAndItsQrCode() {
		loggedIn();
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		// The profile shows the logged-in agent's name.
		assertEquals(TestSupport.AGENT, ((TextView) info.findViewById(R.id.personel_info_nametext)).getText().toString());
		// The QR screen's intent is read from the shadow and built by hand.
		info.personalBuildCapture(null);
		Intent qr = shadowOf(info).getNextStartedActivity();
		PersonalInfoBuildCaptureActivity capture = Robolectric.buildActivity(PersonalInfoBuildCaptureActivity.class, qr).setup().get();
		// A bitmap drawable on the image view means the QR code was generated and set.
		assertTrue(((ImageView) capture.findViewById(R.id.capture_image)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void addAccountLogsInAnotherSchoolsAccount() {
		loggedIn();
		AddAccountActivity add = Robolectric.buildActivity(AddAccountActivity.class).setup().get();
		add.findViewById(R.id.login_school_edit).performClick();
		// Tapping the school field starts the school picker.
		Intent choose = shadowOf(add).getNextStartedActivity();
		assertEquals(ChoiceSchoolActivity.class.getName(), choose.getComponent().getClassName());
		// Feeds back the picker's answer, with result code 0 and 第二驾校 as the chosen name.
		shadowOf(add).receiveResult(choose, 0, new Intent().putExtra("SCHOOL_NAME", "第二驾校"));
		((EditText) add.findViewById(R.id.login_name_edit)).setText("agent01");
		((EditText) add.findViewById(R.id.login_pwd_edit)).setText("abc123");
		add.findViewById(R.id.login_loginbtn).performClick();
		TestSupport.expectMainScreen(add);
		// After the login, AppContext holds company 1002. The history keeps entries for agent01
		// under both 1001 and 1002.
		assertEquals("1002", AppContext.companyId);
		String history = AppPreferences.getPreferences(add).getString("LOGIN_INFO", "");
		assertTrue(history.contains("1001,agent01") && history.contains("1002,agent01"));
	}

	@Test
	public void addAccountUnderASchoolNameOutsideTheListEndsEachTry() {
		loggedIn();
		AddAccountActivity add = Robolectric.buildActivity(AddAccountActivity.class).setup().get();
		add.findViewById(R.id.login_school_edit).performClick();
		// The picker answers with 已停用驾校, a name outside the school list.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 0, new Intent().putExtra("SCHOOL_NAME", "已停用驾校"));
		((EditText) add.findViewById(R.id.login_name_edit)).setText("agent01");
		((EditText) add.findViewById(R.id.login_pwd_edit)).setText("wrong1");
		// A wrong password is refused with the usual login error.
		add.findViewById(R.id.login_loginbtn).performClick();
		TestSupport.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// a saved hash (22 characters or more) is sent as it is
		((EditText) add.findViewById(R.id.login_pwd_edit)).setText(Md5Util.md5("abc123"));
		add.findViewById(R.id.login_loginbtn).performClick();
		// With the right hash the login is accepted, but loading that school's data fails.
		TestSupport.waitUntil(() -> "驾校数据下载失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog must be closed after the failure as well.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
