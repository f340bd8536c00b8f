/*
 * One Robolectric test checks the launch path: the manifest's launcher entry resolves to
 * LoginActivity, whose form has three EditText fields and a login Button. Once the window gains
 * focus, a privacy popup shows, and ticking its agree box and confirming stores agreePolicy as
 * true in AppPreferences.
 */
package com.fendarix.wyapps.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.fendarix.wyapps.agent.ui.LoginActivity;
import com.fendarix.wyapps.agent.utils.AgentApplication;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherShowsLoginFormAndFirstRunPrivacyPopup() {
		// The application object must be AgentApplication, so code that casts to it works under
		// test.
		assertTrue(TestSupport.app() instanceof AgentApplication);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(TestSupport.app().getPackageName());
		// The query resolves against the manifest, so the first launcher match must be the login
		// screen.
		List<ResolveInfo> launchers = TestSupport.app().getPackageManager().queryIntentActivities(main, 0);
		assertEquals(LoginActivity.class.getName(), launchers.get(0).activityInfo.name);

		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		Activity login = controller.get();
		assertTrue(login.findViewById(R.id.login_school_edit) instanceof EditText);
		assertTrue(login.findViewById(R.id.login_name_edit) instanceof EditText);
		assertTrue(login.findViewById(R.id.login_pwd_edit) instanceof EditText);
		assertTrue(login.findViewById(R.id.login_loginbtn) instanceof Button);

		// The popup is shown only after focus, so the test fires the focus change before looking
		// for it.
		controller.windowFocusChanged(true);
		PopupWindow popup = shadowOf(TestSupport.app()).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		((CheckBox) popup.getContentView().findViewById(R.id.check_agree)).setChecked(true);
		popup.getContentView().findViewById(R.id.privacy_policy_sure).performClick();
		// The default of false means a missing key fails the check.
		assertTrue(AppPreferences.getPreferences(login).getBoolean("agreePolicy", false));
	}
}
