/*
 * Tests the main screen's settings tab and the account screens reached from it, under Robolectric
 * with the stub server started for each test. Two helpers are shared. settingsTab logs in, builds
 * the main activity, switches to the settings tab and clears earlier started intents. tap clicks a
 * view and returns the intent that click started, or null if it started none, so each check sees
 * only its own intent. Each test logs in its own way, or not at all when it starts from the login
 * form.
 */
package com.fendarix.wyapps.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravofen.android.base.AppContext;
import com.fendarix.wyapps.agent.ui.AddAccountActivity;
import com.fendarix.wyapps.agent.ui.ChangePasswordActivity;
import com.fendarix.wyapps.agent.ui.ContactUsActivity;
import com.fendarix.wyapps.agent.ui.CustomerActivity;
import com.fendarix.wyapps.agent.ui.CustomerAdActivity;
import com.fendarix.wyapps.agent.ui.GetPasswordActivity;
import com.fendarix.wyapps.agent.ui.HeadlineNewsActivity;
import com.fendarix.wyapps.agent.ui.LeaveWordActivity;
import com.fendarix.wyapps.agent.ui.LoginActivity;
import com.fendarix.wyapps.agent.ui.MessageFragmentActivity;
import com.fendarix.wyapps.agent.ui.MultiAccountActivity;
import com.fendarix.wyapps.agent.ui.PersonalInfoActivity;
import com.fendarix.wyapps.agent.ui.PosterActivity;
import com.fendarix.wyapps.agent.ui.ProblemFeedbackActivity;
import com.fendarix.wyapps.agent.widget.VerifyView;
import com.fendarix.wyapps.agent.widget.WebViewActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import unnamed.AppPreferences;
import unnamed.PreferenceHelper;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Only the server is started here; each test logs in itself, because some tests start from a
	 * login form or need two logins.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** Logs in and opens the main screen's settings tab. */
	static CustomerActivity settingsTab() {
		// idle runs the tab switch's queued main-looper work. Clearing the started activities then
		// drops the intents left by login and setup, so the first tap sees only its own intent.
		Intent main = AccountTest.loggedIn();
		CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class, main).setup().get();
		activity.findViewById(R.id.customer_btnModule03).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity).clearNextStartedActivities();
		return activity;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so consecutive taps each read only the
	 * activity their own click started.
	 */
	static Intent tap(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void settingsTilesOpenTheirScreens() {
		CustomerActivity tab = settingsTab();
		// Each pair is a tile view id and the activity class its click should start; the loop
		// compares class names because the intents carry only a component.
		Object[][] tiles = { { R.id.setting_personal_info_btn, PersonalInfoActivity.class },
				{ R.id.setting_msg_btn, MessageFragmentActivity.class },
				{ R.id.setting_change_pwd_btn, ChangePasswordActivity.class },
				{ R.id.setting_ad_btn, CustomerAdActivity.class }, { R.id.setting_about_btn, ContactUsActivity.class },
				{ R.id.setting_poster, PosterActivity.class }, { R.id.change, MultiAccountActivity.class },
				{ R.id.complaint_proposal, LeaveWordActivity.class },
				{ R.id.on_problem_feedback, ProblemFeedbackActivity.class } };
		for (Object[] tile : tiles) {
			assertEquals(((Class<?>) tile[1]).getName(), tap(tab, (Integer) tile[0]).getComponent().getClassName());
		}

		// ContactUsActivity is built without an intent; its hotline must start a dial intent
		// rather than a call.
		ContactUsActivity about = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		about.findViewById(R.id.contact_us_hotline).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(about).getNextStartedActivity().getAction());

		tab.findViewById(R.id.setting_sound_btn).performClick();
		// The default of true passed to getBoolean means the assertion passes only if the click
		// stored false under isSound.
		assertFalse(PreferenceHelper.getPreferences(tab).getBoolean("isSound", true));

		Intent privacy = tap(tab, R.id.setting_privacy_policy);
		assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
		assertEquals("file:///android_asset/privacyPolicy.html",
				shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		// The user-terms page is checked only through its url extra; unlike the privacy page, no
		// WebViewActivity is built for it.
		assertEquals("file:///android_asset/userProtocol.html", tap(tab, R.id.setting_user_terms).getStringExtra("url"));
	}

	@Test
	public void carInquiryOpensTheServersPageAndInsuranceSaysNotOpen() throws Exception {
		// The driversExamInsure param is removed before login, which is what the insurance tile
		// checked at the end of this test is expected to react to.
		TestSupport.store().table("params").removeIf(p -> "driversExamInsure".equals(p.getString("name")));
		CustomerActivity tab = settingsTab();
		// The taps below run only after SessionManager has params, since the page URL and the
		// insurance answer are checked against the loaded state.
		TestSupport.waitUntil(() -> SessionManager.getParams() != null);

		Intent page = tap(tab, R.id.car_inquiry);
		assertEquals(HeadlineNewsActivity.class.getName(), page.getComponent().getClassName());
		// The page URL is the stub server's base URL plus the car-inquiry path, and
		// HeadlineNewsActivity must load exactly that extra.
		assertEquals(StubServer.BASE_URL + "/pages/car_inquiry.html", page.getStringExtra("url"));
		HeadlineNewsActivity news = Robolectric.buildActivity(HeadlineNewsActivity.class, page).setup().get();
		assertEquals(page.getStringExtra("url"), shadowOf((WebView) news.findViewById(R.id.webview_headline)).getLastLoadedUrl());

		// A null intent shows the insurance tile started nothing; the not-yet-open toast is shown
		// instead.
		assertEquals(null, tap(tab, R.id.on_driving_insurance));
		assertEquals("该服务暂未开通!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingTheAgentCodeSavesItAndOpensTheShareSheet() {
		shadowOf(TestSupport.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE");
		CustomerActivity tab = settingsTab();
		tab.findViewById(R.id.setting_share_btn).performClick();
		shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.share_code).performClick();
		// the permission check answers from a worker thread
		TestSupport.waitUntil(() -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(TestSupport.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "51-coach/text.jpg").isFile());
	}

	@Test
	public void logoutFromSettingsReturnsToTheLoginForm() {
		CustomerActivity tab = settingsTab();
		tab.findViewById(R.id.setting_logout_btn).performClick();
		PopupWindow popup = shadowOf(TestSupport.app()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.sure).performClick();
		// Advancing the main looper by one second lets work posted with a delay of up to that long
		// run before the login intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent login = shadowOf(tab).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("logout", false));
		assertTrue(tab.isFinishing());
		// After logout, the activity has finished, the login intent carries logout=true, and
		// AppContext.authInfo has been set to null.
		assertEquals(null, AppContext.authInfo);
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		assertEquals("登录", ((TextView) form.findViewById(R.id.login_loginbtn)).getText().toString());
		// the next start shows the account without its password and does not log in
		LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A plain launcher start, with no logout extra, fills in the saved school and agent name
		// but leaves the password empty and stays on the form.
		assertEquals(TestSupport.SCHOOL, ((TextView) launcher.findViewById(R.id.login_school_edit)).getText().toString());
		assertEquals(TestSupport.AGENT, ((TextView) launcher.findViewById(R.id.login_name_edit)).getText().toString());
		assertEquals("", ((TextView) launcher.findViewById(R.id.login_pwd_edit)).getText().toString());
		assertEquals("登录", ((TextView) launcher.findViewById(R.id.login_loginbtn)).getText().toString());
	}

	@Test
	public void savedAccountsSwitchDeleteAndAdd() {
		// Two saved accounts are made: the first login uses the default school, and the second
		// logs in again from a logout form under the second school.
		AccountTest.loggedIn();
		LoginActivity other = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("logout", true)).setup().get();
		TestSupport.submitLogin(other, "第二驾校", TestSupport.AGENT, TestSupport.PASSWORD);
		TestSupport.expectMainScreen(other);

		MultiAccountActivity accounts = Robolectric.buildActivity(MultiAccountActivity.class).setup().get();
		ListView list = accounts.findViewById(R.id.multi_list);
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		// Row order is not assumed. current is the index of the row whose text starts with the
		// second school's name, the account used last, and its selector mark must be visible.
		int current = ((TextView) list.getChildAt(0).findViewById(R.id.multi_text)).getText().toString()
				.startsWith("第二驾校") ? 0 : 1;
		assertEquals(View.VISIBLE, list.getChildAt(current).findViewById(R.id.multi_seletor).getVisibility());

		// Tapping the other account's row starts a login for its school. Started activities are
		// cleared first so that expectMainScreen sees only that login's result, and companyId
		// becomes 1001.
		list.getChildAt(1 - current).findViewById(R.id.school_item).performClick();
		Intent again = shadowOf(accounts).getNextStartedActivity();
		assertEquals(TestSupport.SCHOOL, again.getStringExtra("schoolName"));
		shadowOf(TestSupport.app()).clearNextStartedActivities();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
		TestSupport.expectMainScreen(login);
		assertEquals("1001", AppContext.companyId);

		// The account screen is rebuilt so its rows reflect the switch; now the row marked current
		// is the 1001 account.
		accounts = Robolectric.buildActivity(MultiAccountActivity.class).setup().get();
		list = accounts.findViewById(R.id.multi_list);
		shadowOf(list).populateItems();
		assertEquals(AddAccountActivity.class.getName(), tap(accounts, R.id.more).getComponent().getClassName());
		// Only the row whose selector mark is visible gets its delete tapped. Deleting the current
		// account must end in a logout to the login form once the popup is confirmed.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.multi_seletor).getVisibility() == View.VISIBLE) {
				row.findViewById(R.id.delete).performClick();
			}
		}
		shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.sure).performClick();
		Intent out = shadowOf(accounts).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
		assertTrue(out.getBooleanExtra("logout", false));
		String history = AppPreferences.getPreferences(accounts).getString("LOGIN_INFO", "");
		// LOGIN_INFO must keep the 1002 entry and drop the 1001 entry, so only the deleted account
		// leaves the saved history.
		assertTrue(history.contains("1002,agent01") && !history.contains("1001,agent01"));
	}

	@Test
	public void forgottenPasswordIsResetForTheNextLogin() {
		LoginActivity login = TestSupport.loginScreen().get();
		Intent forgot = tap(login, R.id.login_forget_psw);
		assertEquals(GetPasswordActivity.class.getName(), forgot.getComponent().getClassName());
		GetPasswordActivity get = Robolectric.buildActivity(GetPasswordActivity.class, forgot).setup().get();
		Intent choose = tap(get, R.id.school_edit);
		// The school chooser is answered with result code 0 and a SCHOOL_NAME extra, the way the
		// chosen school reaches GetPasswordActivity.
		shadowOf(get).receiveResult(choose, 0, new Intent().putExtra("SCHOOL_NAME", TestSupport.SCHOOL));
		((EditText) get.findViewById(R.id.name_edit)).setText("招生员小王");
		((EditText) get.findViewById(R.id.number_edit)).setText("110101199001011001");
		((EditText) get.findViewById(R.id.phone_edit)).setText("13900001001");
		get.findViewById(R.id.find_button).performClick();

		View puzzle = shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView();
		VerifyView verify = puzzle.findViewById(R.id.verify_view);
		SeekBar bar = puzzle.findViewById(R.id.seek_bar);
		// The slider is dragged through its touch listener: down, then the progress is set, then
		// up, so the listener sees a complete gesture.
		View.OnTouchListener drag = shadowOf(bar).getOnTouchListener();
		long t = SystemClock.uptimeMillis();
		drag.onTouch(bar, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// VerifyView's private target is a double that is scaled by 10000 into seek-bar progress;
		// for example, a target of 0.5 gives progress 5000.
		bar.setProgress((int) Math.round((double) ReflectionHelpers.getField(verify, "target") * 10000));
		drag.onTouch(bar, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		// 300 ms of main-looper time lets the delayed check after the drag run before the test
		// waits for the screen to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TestSupport.waitUntil(get::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("OK"));

		LoginActivity again = TestSupport.loginScreen().get();
		// The new password is the last six digits of the ID number entered above, and logging in
		// with it must reach the main screen.
		TestSupport.submitLogin(again, TestSupport.SCHOOL, TestSupport.AGENT, "011001");
		TestSupport.expectMainScreen(again);
	}
}
