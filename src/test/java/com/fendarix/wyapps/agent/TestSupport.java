package com.fendarix.wyapps.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.dravofen.android.base.AppContext;

import com.fendarix.wyapps.agent.ui.CustomerActivity;
import com.fendarix.wyapps.agent.ui.LoginActivity;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;
import stubserver.StubServer;
import unnamed.AppPreferences;

/**
 * Shared steps of the tests: the school's server stand-in, waiting for replies, logging in.
 */
public final class TestSupport {

	public static final String SCHOOL = "示例驾校";
	public static final String AGENT = "agent01";
	public static final String PASSWORD = "abc123";

	private TestSupport() {
	}

	/** Starts the stand-in (once) and gives it its seed data again. */
	public static void startServer() throws Exception {
		StubServer.reset();
	}

	/** The stand-in's data of the school 1001 (示例驾校). */
	public static Store store() {
		try {
			return StubServer.start().store("1001");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the step with the school's server out of reach (nothing listens on its port), then points back at it. */
	public static void offline(Runnable step) {
		String server = AppContext.schoolUrl;
		AppContext.schoolUrl = "http://127.0.0.1:1";
		try {
			step.run();
		} finally {
			AppContext.schoolUrl = server;
		}
	}

	/** Twelve more intention customers of the agent 招生员小王, created 2024-04-10 to 21: more than one page of 10. */
	public static void insertIntentionCustomers() {
		for (int i = 10; i < 22; i++) {
			JSONObject row = new JSONObject();
			row.put("name", "学员" + i);
			row.put("phone", "137000000" + i);
			row.put("createTime", "2024-04-" + i + " 10:00:00");
			row.put("ownerId", "a1001");
			row.put("owner", "招生员小王");
			row.put("ownerType", "10");
			row.put("status", "YX");
			row.put("expired", "N");
			row.put("dueExpire", false);
			store().insert("customers", row);
		}
	}

	/** Runs the main looper until the condition holds (requests run on worker threads). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		assertTrue("timed out waiting", condition.getAsBoolean());
	}

	/** The login form, policy agreed, as the launcher opens it. */
	public static ActivityController<LoginActivity> loginScreen() {
		AppPreferences.getPreferences(app()).edit().putBoolean("agreePolicy", true).commit();
		return Robolectric.buildActivity(LoginActivity.class).setup();
	}

	/** Fills the login form and presses the login button. */
	public static void submitLogin(LoginActivity activity, String school, String user, String password) {
		((EditText) activity.findViewById(R.id.login_school_edit)).setText(school);
		((EditText) activity.findViewById(R.id.login_name_edit)).setText(user);
		((EditText) activity.findViewById(R.id.login_pwd_edit)).setText(password);
		activity.findViewById(R.id.login_loginbtn).performClick();
	}

	/** Logs the agent in through the login form; returns the main screen's intent that it starts. */
	public static Intent loginAsAgent() {
		LoginActivity activity = loginScreen().get();
		submitLogin(activity, SCHOOL, AGENT, PASSWORD);
		return expectMainScreen(activity);
	}

	/** Waits until the screen starts the main screen; returns the intent that starts it. */
	public static Intent expectMainScreen(Activity from) {
		Intent[] started = new Intent[1];
		waitUntil(() -> {
			Intent next = shadowOf(from).peekNextStartedActivity();
			if (next != null && CustomerActivity.class.getName().equals(next.getComponent().getClassName())) {
				started[0] = next;
				return true;
			}
			return false;
		});
		return started[0];
	}

	/** Waits until the list shows n rows of data. */
	public static void waitForRows(ListView rows, int n) {
		waitUntil(() -> count(rows) == n);
		shadowOf(rows).populateItems();
	}

	/** Rows of data, without the list's pull-to-refresh header and load-more footer. */
	public static int count(ListView rows) {
		return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
	}

	public static View row(ListView rows, int index) {
		shadowOf(rows).populateItems();
		return rows.getChildAt(rows.getHeaderViewsCount() + index);
	}

	/** The screen started next from the given one, which must be of the given class. */
	public static Intent next(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
