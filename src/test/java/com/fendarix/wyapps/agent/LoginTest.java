/*
 * Robolectric tests of the login screen, each run against the stub server that
 * TestSupport.startServer brings up before the test. Each test gets a LoginActivity from
 * TestSupport, drives it with clicks, typed text and handed-back results, and then checks three
 * kinds of outcome: the screens it starts, the toasts and popups it shows, and the values left in
 * AppPreferences, PreferenceHelper and AppContext. The flows covered are choosing a school, a full
 * agent login followed by an automatic login on the next start, form and server refusals, and the
 * lockout states. Some tests write preferences directly to put the screen in a given state before
 * building it, so those writes must come before the activity is set up.
 */
package com.fendarix.wyapps.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.dravofen.android.base.AppContext;
import com.fendarix.wyapps.agent.ui.AddSchoolActivity;
import com.fendarix.wyapps.agent.ui.ChoiceSchoolActivity;
import com.fendarix.wyapps.agent.ui.CustomerActivity;
import com.fendarix.wyapps.agent.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.HistoryCodec;
import unnamed.Md5Util;
import unnamed.PreferenceHelper;
import unnamed.SchoolInfo;
import unnamed.SchoolRepository;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Runs before every test, so every login request below has a server to answer it.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * Walks the full round trip of picking a school: the login field opens ChoiceSchoolActivity, a
	 * search there hands its matches to AddSchoolActivity, and a picked list row is returned to
	 * the login screen. The returned school fills both the field and AppContext.schoolId.
	 */
	@Test
	public void choosingASchoolFillsTheLoginForm() {
		LoginActivity login = TestSupport.loginScreen().get();
		login.findViewById(R.id.login_school_edit).performClick();
		Intent choose = shadowOf(login).getNextStartedActivity();
		assertEquals(ChoiceSchoolActivity.class.getName(), choose.getComponent().getClassName());

		// The choice screen is built from the exact intent the login screen queued, so it sees the
		// same extras the real launch would carry.
		ChoiceSchoolActivity choice = Robolectric.buildActivity(ChoiceSchoolActivity.class, choose).setup().get();
		((EditText) choice.findViewById(R.id.choice_school_search)).setText("第二");
		// The search does not filter in place; it starts AddSchoolActivity with the matching names
		// in the "searchSchoolNames" list.
		choice.findViewById(R.id.choice_school_search_btn).performClick();
		Intent add = shadowOf(choice).getNextStartedActivity();
		assertEquals(AddSchoolActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("第二驾校", add.getStringArrayListExtra("searchSchoolNames").get(0));
		// a school added to "my schools" lists first
		PreferenceHelper.getPreferences(login).edit().putString("HistorySchoolCode", "1002").commit();

		// The screen is built again after the history code is written, so its list is set up with
		// school 1002 already in the history and listed at position 0.
		choice = Robolectric.buildActivity(ChoiceSchoolActivity.class, choose).setup().get();
		ListView list = choice.findViewById(R.id.choice_school_list);
		// populateItems makes the ListView create its rows, so performItemClick has a real row to
		// click.
		shadowOf(list).populateItems();
		assertTrue(shadowOf(list).performItemClick(0));
		Intent result = shadowOf(choice).getResultIntent();
		assertEquals("第二驾校", result.getStringExtra("SCHOOL_NAME"));

		// The result code passed is 0, the value of Activity.RESULT_CANCELED; the assertions below
		// still expect the school to be taken from the returned intent.
		shadowOf(login).receiveResult(choose, 0, result);
		assertEquals("第二驾校", ((EditText) login.findViewById(R.id.login_school_edit)).getText().toString());
		assertEquals("1002", AppContext.schoolId);
	}

	/**
	 * A successful login with TestSupport's school, agent and password, followed by a second
	 * LoginActivity that must reach the main screen from the stored values alone.
	 */
	@Test
	public void agentLogsInAndTheNextStartLogsInByItself() {
		LoginActivity form = TestSupport.loginScreen().get();
		TestSupport.submitLogin(form, TestSupport.SCHOOL, TestSupport.AGENT, TestSupport.PASSWORD);
		Intent main = TestSupport.expectMainScreen(form);
		// the login screen leaves with its loading dialog: nothing stays behind the main screen
		assertTrue(form.isFinishing());
		// The latest dialog is the one shown while the request ran; it must be closed as well as
		// the activity finishing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("a1001", AppContext.userId);
		SharedPreferences share = AppPreferences.getPreferences(TestSupport.app());
		assertEquals("agent01", share.getString("USER_NAME", ""));
		// LOGIN_INFO holds an encoded history whose keys are the school code and the user name
		// joined by a comma, here "1001,agent01".
		assertTrue(HistoryCodec.decode(share.getString("LOGIN_INFO", "")).containsKey("1001,agent01"));
		// only the hash that was sent is kept, and the next start logs in with it
		String hash = Md5Util.md5(TestSupport.PASSWORD);
		assertEquals(hash, share.getString("USER_PASSWORD", ""));
		assertEquals(hash, PreferenceHelper.getPreferences(form).getString("USER_PASSWORD", ""));
		assertEquals(hash, HistoryCodec.decode(share.getString("LOGIN_INFO", "")).get("1001,agent01").getUserPwd());
		// Building CustomerActivity from the intent the login started shows that those extras are
		// enough to set up the main screen.
		assertTrue(Robolectric.buildActivity(CustomerActivity.class, main).setup().get()
				.findViewById(R.id.customer_fragment_container) != null);

		// Clearing the queued activities means expectMainScreen on the new screen sees only what
		// that second, untouched login screen starts.
		shadowOf(TestSupport.app()).clearNextStartedActivities();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.expectMainScreen(again);
	}

	/**
	 * Form checks come first: an empty name and a name containing a space are rejected without a
	 * request, so their toasts can be read at once. The wrong password and the coach account are
	 * answered by the server, so those checks wait.
	 */
	@Test
	public void loginChecks() {
		LoginActivity login = TestSupport.loginScreen().get();
		TestSupport.submitLogin(login, TestSupport.SCHOOL, "", "x");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		TestSupport.submitLogin(login, TestSupport.SCHOOL, "a b", "abc");
		assertEquals("输入的账号不符合规范。", ShadowToast.getTextOfLatestToast());

		TestSupport.submitLogin(login, TestSupport.SCHOOL, TestSupport.AGENT, "wrong1");
		TestSupport.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// A coach account is refused with a popup, not a toast; its message text identifies the
		// case.
		TestSupport.submitLogin(login, TestSupport.SCHOOL, "coach01", TestSupport.PASSWORD);
		TestSupport.waitUntil(() -> shadowOf(TestSupport.app()).getLatestPopupWindow() != null
				&& shadowOf(TestSupport.app()).getLatestPopupWindow().isShowing());
		assertTrue(((android.widget.TextView) shadowOf(TestSupport.app()).getLatestPopupWindow()
						.getContentView().findViewById(R.id.message)).getText().toString()
				.contains("权限验证失败，您下载的是示例招生助手"));
		// Dismissing the popup lets the later wait tell the next popup apart from this one.
		shadowOf(TestSupport.app()).getLatestPopupWindow().dismiss();

		// the fifth press brings the slider puzzle instead of a login
		TestSupport.submitLogin(login, TestSupport.SCHOOL, TestSupport.AGENT, TestSupport.PASSWORD);
		TestSupport.waitUntil(() -> shadowOf(TestSupport.app()).getLatestPopupWindow().isShowing());
		// verify_view in the popup's content marks the slider puzzle.
		assertNotNull(shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.verify_view));
	}

	/**
	 * First part: setting the field's text alone, with no click, picks up the school's introduce
	 * flag into the NEWSTUDENT preference. The finally restores the flag even when the assertion
	 * fails.
	 */
	@Test
	public void schoolChoicesAndFailuresOutsideTheSchoolList() {
		LoginActivity login = TestSupport.loginScreen().get();
		SchoolInfo second = SchoolRepository.getSchools(login).stream()
				.filter(s -> "第二驾校".equals(s.getSchoolName())).findFirst().get();
		second.setIntroduceIsOpean("true");
		try {
			((EditText) login.findViewById(R.id.login_school_edit)).setText("第二驾校");
			assertTrue(PreferenceHelper.getPreferences(login).getBoolean("NEWSTUDENT", false));
		} finally {
			second.setIntroduceIsOpean("false");
		}

		// a failed login under a school name that is not in the list shows its error
		login = TestSupport.loginScreen().get();
		// "已停用驾校" is not a name from SchoolRepository, so the login goes out without a matched
		// school.
		TestSupport.submitLogin(login, "已停用驾校", TestSupport.AGENT, "wrong1");
		TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
		// Once the failed request returns, the button shows its normal label again.
		assertEquals("登录", ((android.widget.Button) login.findViewById(R.id.login_loginbtn)).getText().toString());
	}

	/**
	 * Ten recorded failures stamped with the current time make the screen refuse the login locally
	 * with a toast.
	 */
	@Test
	public void loginIsRefusedAfterTenFailuresAndBeforeThePolicyIsAgreed() {
		SharedPreferences share = AppPreferences.getPreferences(TestSupport.app());
		share.edit().putInt("loginFailNum", 10).putLong("loginFailTime", System.currentTimeMillis()).commit();
		LoginActivity login = TestSupport.loginScreen().get();
		TestSupport.submitLogin(login, TestSupport.SCHOOL, TestSupport.AGENT, TestSupport.PASSWORD);
		assertEquals("登录失败次数过多，请半小时后在尝试。", ShadowToast.getTextOfLatestToast());

		// Clearing every preference also removes the failure count. The next press then shows the
		// popup with the check_agree box and starts no screen.
		share.edit().clear().commit();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.submitLogin(login, TestSupport.SCHOOL, TestSupport.AGENT, TestSupport.PASSWORD);
		assertTrue(shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.check_agree) != null);
		assertTrue(shadowOf(login).peekNextStartedActivity() == null);
	}
}
