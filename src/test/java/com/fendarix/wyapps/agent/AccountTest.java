package com.fendarix.wyapps.agent;

import static org.junit.Assert.assertEquals;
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
import com.fendarix.wyapps.agent.ui.CustomerActivity;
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
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.Md5Util2;
import unnamed.PreferenceHelper;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** Draws a pattern through the given nodes (0..8, row by row) on the 3x3 view. */
	static void draw(UnlockView view, int... nodes) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < nodes.length; i++) {
			float x = view.getWidth() / 3f * (nodes[i] % 3 + 0.5f);
			float y = view.getHeight() / 3f * (nodes[i] / 3 + 0.5f);
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static void expectMainScreen(android.app.Activity from) {
		TestSupport.waitUntil(() -> {
			Intent next = shadowOf(from).peekNextStartedActivity();
			return next != null && CustomerActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}

	@Test
	public void wrongOldPasswordIsRefused() {
		TestSupport.loginAsAgent();
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		((EditText) change.findViewById(R.id.change_pwd_edit01)).setText("nope");
		((EditText) change.findViewById(R.id.change_pwd_edit02)).setText("new456");
		((EditText) change.findViewById(R.id.change_pwd_edit03)).setText("new456");
		change.changePasswordButton(null);
		assertEquals("旧密码出错", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fingerprintUnlocksTheNextStart() {
		TestSupport.loginAsAgent();
		FingerprintManager fm = TestSupport.app().getSystemService(FingerprintManager.class);
		((ShadowFingerprintManager) Shadow.extract(fm)).setIsHardwareDetected(true);
		((ShadowFingerprintManager) Shadow.extract(fm)).setDefaultFingerprints(1);
		PreferenceHelper.getPreferences(TestSupport.app()).edit().putBoolean("isFinger", true).commit();

		LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent lock = shadowOf(launcher).getNextStartedActivity();
		assertEquals(FingerprintVerificationActivity.class.getName(), lock.getComponent().getClassName());
		FingerprintVerificationActivity verify = Robolectric.buildActivity(FingerprintVerificationActivity.class, lock).setup().get();
		((ShadowFingerprintManager) Shadow.extract(fm)).authenticationSucceeds();
		expectMainScreen(verify);
	}

	@Test
	public void profileShowsTheUserAndItsQrCode() {
		TestSupport.loginAsAgent();
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		assertEquals(TestSupport.AGENT, ((TextView) info.findViewById(R.id.personel_info_nametext)).getText().toString());
		info.personalBuildCapture(null);
		Intent qr = shadowOf(info).getNextStartedActivity();
		PersonalInfoBuildCaptureActivity capture = Robolectric.buildActivity(PersonalInfoBuildCaptureActivity.class, qr).setup().get();
		assertTrue(((ImageView) capture.findViewById(R.id.capture_image)).getDrawable() instanceof BitmapDrawable);
	}

}
