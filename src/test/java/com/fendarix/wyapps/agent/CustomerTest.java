/*
 * Robolectric tests drive the agent's customer screens: the list tab, the report tab with its
 * pickers and call-log flow, the details screen with extend, edit and delete, and refresh and
 * paging of the list. Each test builds a CustomerActivity or CustomerInfoActivity from the intent
 * loginAsAgent returns, acts on views by id, then waits on a toast, a label or the screen
 * finishing before checking the customers table in store(). Robolectric only records the screens
 * an activity starts, so helpers such as openRow and pick take the next started intent, build that
 * activity by hand and hand any result back through receiveResult.
 */
package com.fendarix.wyapps.agent;

import static com.fendarix.wyapps.agent.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fendarix.wyapps.agent.ui.AddContactsActivity;
import com.fendarix.wyapps.agent.ui.CustomerActivity;
import com.fendarix.wyapps.agent.ui.CustomerEditActivity;
import com.fendarix.wyapps.agent.ui.CustomerInfoActivity;
import com.fendarix.wyapps.agent.utils.SelectorActivity;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Robolectric simulates activities, the main looper, toasts and dialogs on the JVM, so each test
 * must idle or wait for posted work itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

	@Before
	public void setUp() throws Exception {
		// The counts asserted below, such as five stored customers and three listed, assume the
		// data present after this runs.
		startServer();
	}

	/** Tab 0 lists the agent's intention customers (67) with their count; a row opens the details. */
	@Test
	public void listShowsIntentionCustomersAndOpensDetails() {
		// loginAsAgent's returned intent is what the activity is built with, and setup takes it
		// through create, start and resume.
		CustomerActivity main = Robolectric.buildActivity(CustomerActivity.class, loginAsAgent()).setup().get();
		TextView count = main.findViewById(R.id.tv_totle_counts);
		// The count label is filled only once the list's reply is handled, so the test waits for
		// it instead of asserting at once.
		waitUntil(() -> count.getText().toString().contains("总数"));
		// 张三, 李四, 王五 are intention and not expired; 孙七 is expired, 赵六 signed
		assertEquals("总数：3", count.getText().toString());
		ListView list = main.findViewById(R.id.fragment_customer_baobei_listview);
		// populateItems lays out the adapter's rows so that an item click has a child view to
		// reach.
		shadowOf(list).populateItems();
		// Position 1 is the first customer row, matching openRow's use of 1 for the newest;
		// position 0 is not a customer row here.
		assertTrue(shadowOf(list).performItemClick(1));
		// The started activity is only recorded, not run, so the test checks the class its intent
		// targets.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomerInfoActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Tab 1 reports a customer with the three pickers (65); the stand-in stores it and the list shows it. */
	@Test
	public void reportsCustomerThroughPickers() throws Exception {
		CustomerActivity main = reportTab();
		fill(main, "周八", "13912345678");
		// Each pick runs a SelectorActivity to the end and feeds its result back before the next
		// field is chosen.
		pick(main, R.id.spinner_cartype, "C2");
		pick(main, R.id.spinner_train_ground, "西区训练场");
		pick(main, R.id.spinner_train_coach, "刘教练");
		main.findViewById(R.id.fragment_customer_new_student_yesbtn).performClick();
		waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		// customer throws an AssertionError when no stored row has this phone, so a report that
		// was not saved fails here.
		JSONObject row = customer("13912345678");
		assertEquals("周八", row.getString("name"));
		assertEquals("C2", row.getString("carType"));
		// The picked labels are stored as nested objects whose ids are checked, not as the label
		// text.
		assertEquals("d1001-2", row.getJSONObject("trainGround").getString("id"));
		assertEquals("co1001-2", row.getJSONObject("coach").getString("id"));
		// back on the list tab, newest first
		waitUntil(() -> {
			// The view is looked up again on every poll, and a null is tolerated, because the list
			// tab's views may not be in place yet right after the save.
			TextView count = main.findViewById(R.id.tv_totle_counts);
			return count != null && "总数：4".equals(count.getText().toString());
		});
		ListView list = main.findViewById(R.id.fragment_customer_baobei_listview);
		shadowOf(list).populateItems();
		// Child 1 is the first customer row, so finding the new name there shows it is listed
		// first.
		assertEquals("周八", ((TextView) list.getChildAt(1).findViewById(R.id.listview_customer_baobei_text01)).getText().toString());
	}

	/** A phone not matching ^1\d{10}$ is refused before any request. */
	@Test
	public void refusesBadPhone() throws Exception {
		CustomerActivity main = reportTab();
		// Ten digits starting with 2 breaks both the leading 1 and the eleven-digit length the
		// pattern needs.
		fill(main, "周八", "2391234567");
		main.findViewById(R.id.fragment_customer_new_student_yesbtn).performClick();
		assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
		// A progress bar still gone shows no request was begun.
		assertEquals(View.GONE, main.findViewById(R.id.progressbar).getVisibility());
		// Work already posted to the main looper runs before the table is counted, so a queued
		// save would show in the count of five.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, store().table("customers").size());
	}

	/** The call-log button asks with its own rationale, then opens the batch report screen; a reported phone is refused. */
	@Test
	public void callLogButtonOpensAddContactsAfterRationale() {
		CustomerActivity main = reportTab();
		// Any call log query gets OneCall, a cursor with one entry.
		shadowOf(main.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, new OneCall());
		// With the rationale flag forced on, the app shows its own explanation dialog before
		// asking for the permission.
		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG, true);
		main.findViewById(R.id.fragment_customer_new_student_contacts_btn).performClick();
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) rationale.findViewById(R.id.float_window_text)).getText().toString().contains("通话记录"));
		rationale.findViewById(R.id.float_window_sure).performClick();
		// the system's permission screen: the user allows
		waitUntil(() -> isNext(main, BridgeActivity.class));
		// The permission is granted in the shadow app before the result arrives, so a later
		// permission check by the app passes.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CALL_LOG);
		// The bridge is built from the recorded intent and given a granted result by hand, since
		// no system permission screen runs here.
		BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		bridge.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CALL_LOG},
				new int[]{PackageManager.PERMISSION_GRANTED});
		waitUntil(() -> isNext(main, AddContactsActivity.class));
		AddContactsActivity add = Robolectric.buildActivity(AddContactsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((ListView) add.findViewById(R.id.add_contacts_listview)).setItemChecked(0, true);
		// Row 0 holds the one call, whose number already belongs to a stored customer, so the
		// batch report is refused and the number appears in the message.
		add.findViewById(R.id.add_contacts_yesbtn).performClick();
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("报备失败"));
		assertEquals("报备失败！13800000001已被报备", ShadowToast.getTextOfLatestToast());
	}

	/** The call log with one call, from 张三, who is reported already. */
	private static class OneCall extends BaseCursor {
		/**
		 * The cursor starts before its first row, as a real one does.
		 */
		private int position = -1;

		@Override
		public boolean moveToNext() {
			// The first call moves -1 to 0 and returns true; the next moves to 1 and returns
			// false, so a loop reads exactly one row.
			return ++position == 0;
		}

		@Override
		public String getString(int column) {
			// Column 0 gives the number on every row; any other column reads as null.
			return column == 0 ? "13800000001" : null;
		}

		@Override
		public void close() {
		}
	}

	/** Details of 张三 (due to expire): fields shown, extended (68), edited (65) with the rows refreshed. */
	@Test
	public void detailsExtendAndEdit() throws Exception {
		// The third row from the top of the list, counting 1 as the newest, is opened.
		CustomerInfoActivity info = openRow(3);
		assertEquals("张三", text(info, R.id.fragment_customer_baobei_info_text_name));
		assertEquals("13800000001", text(info, R.id.fragment_customer_baobei_info_text_phone));
		assertEquals("小型汽车", text(info, R.id.fragment_customer_baobei_info_text_cartype));
		assertEquals("东区训练场", text(info, R.id.fragment_customer_baobei_info_text_trainground));
		assertEquals("意向", text(info, R.id.fragment_customer_baobei_info_text_status));

		info.findViewById(R.id.fragment_customer_baobei_yanqi_img).performClick();
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("延期成功"));
		// The stored nextTime is read back, so the toast is compared with whatever date the server
		// set instead of a fixed one.
		String extended = customer("13800000001").getString("nextTime");
		assertEquals("延期成功，到期时间：" + extended, ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.fragment_customer_baobei_info_editbtn).performClick();
		// The for-result form keeps the request code that receiveResult needs below.
		ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		CustomerEditActivity edit = Robolectric.buildActivity(CustomerEditActivity.class, started.intent).setup().get();
		EditText name = edit.findViewById(R.id.fragment_customer_new_student_edit_name);
		assertEquals("张三", name.getText().toString());
		name.setText("张三丰");
		edit.findViewById(R.id.fragment_customer_new_student_yesbtn).performClick();
		// The edit screen finishes only after its save returns; its result code and intent are
		// then passed to the details screen, whose name label is checked next.
		waitUntil(edit::isFinishing);
		shadowOf(info).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("张三丰", text(info, R.id.fragment_customer_baobei_info_nametext));
		assertEquals("张三丰", customer("13800000001").getString("name"));
		// the edit keeps the extension
		assertEquals(extended, customer("13800000001").getString("nextTime"));
		// The due-to-expire flag stays false after the edit, as the extension left it.
		assertFalse(customer("13800000001").getBooleanValue("dueExpire"));
	}

	/** Deleting from the details (1041) after the confirm removes the record and closes the screen. */
	@Test
	public void deletesFromDetails() throws Exception {
		// openRow(1) opens the newest listed customer.
		CustomerInfoActivity info = openRow(1);
		info.findViewById(R.id.fragment_customer_baobei_info_deleteBtn).performClick();
		// The positive button is the confirm; the delete is sent only after it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(info::isFinishing);
		// The details screen finishes with result code 1 after a delete.
		assertEquals(1, shadowOf(info).getResultCode());
		assertEquals(4, store().table("customers").size());
		// Five rows becoming four and this id being gone shows that the newest listed customer is
		// stored as cu1001-3.
		assertEquals(null, store().find("customers", "cu1001-3"));
	}

	/** A customer without car type is edited twice, each time choosing a coach (65); the second choice is saved. */
	@Test
	public void editsCustomerWithoutCarTypeTwiceWithCoaches() throws Exception {
		// No carType, trainGround or coach key is set, so the edit screen opens with those fields
		// empty.
		JSONObject row = new JSONObject();
		row.put("name", "钱九");
		row.put("phone", "13800000009");
		row.put("createTime", "2024-05-01 10:00:00");
		row.put("ownerId", "a1001");
		row.put("status", "YX");
		row.put("expired", "N");
		store().insert("customers", row);
		// The test expects the inserted customer to be the newest listed row, which openRow(1)
		// opens.
		CustomerInfoActivity info = openRow(1);
		// A missing car type shows as an empty label, not as the text null.
		assertEquals("", text(info, R.id.fragment_customer_baobei_info_text_cartype));
		// Each pass starts a new edit screen from the same details screen, so the second edit
		// begins from the record as the first one saved it.
		for (String coach : new String[] { "刘教练", "张教练" }) {
			info.findViewById(R.id.fragment_customer_baobei_info_editbtn).performClick();
			ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
			CustomerEditActivity edit = Robolectric.buildActivity(CustomerEditActivity.class, started.intent).setup().get();
			pick(edit, R.id.spinner_train_coach, coach);
			edit.findViewById(R.id.fragment_customer_new_student_yesbtn).performClick();
			waitUntil(edit::isFinishing);
			shadowOf(info).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		}
		// The id of the coach picked in the second pass shows the later save replaced the first.
		assertEquals("co1001-1", customer("13800000009").getJSONObject("coach").getString("id"));
	}

	/** The details screen restored with no customer held (the app's process was ended meanwhile) opens empty. */
	@Test
	public void detailsOpenWithoutSelectedCustomer() {
		// Only the login's side effects are needed here; the returned intent is not used.
		loginAsAgent();
		// Built with no intent, as after a restore; the test passes if setup does not throw and
		// the screen stays open.
		CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class).setup().get();
		assertFalse(info.isFinishing());
	}

	/** The lower save button tapped twice before the reply sends one report. */
	@Test
	public void addButtonTappedTwiceReportsOnce() {
		CustomerActivity main = reportTab();
		fill(main, "周八", "13912345678");
		// The toast count before the taps is the baseline, so exactly one new toast can be
		// asserted.
		int toasts = ShadowToast.shownToastCount();
		View add = main.findViewById(R.id.add_new_student);
		// Each tap idles the looper for 200 ms, so the second tap arrives while the first report
		// may still be waiting for its reply.
		tap(add, 1, 1);
		tap(add, 1, 1);
		waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Any second request gets time to come back, so an extra toast or row would be counted.
		waitForWork();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// Six rows are the five present at the start plus the one report.
		assertEquals(6, store().table("customers").size());
	}

	/** A pull-to-refresh that fails (no network) leaves the list ready for the next pull. */
	@Test
	public void listRefreshesAgainAfterAFailedRefresh() {
		CustomerActivity main = Robolectric.buildActivity(CustomerActivity.class, loginAsAgent()).setup().get();
		TextView count = main.findViewById(R.id.tv_totle_counts);
		waitUntil(() -> "总数：3".equals(count.getText().toString()));
		ListView list = main.findViewById(R.id.fragment_customer_baobei_listview);
		// The pull is made inside offline, so its request fails and a toast is shown.
		offline(() -> {
			int toasts = ShadowToast.shownToastCount();
			pull(list);
			waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		});
		// The test edits the row customer() returns and then expects four listed, relying on that
		// row being the stored one.
		customer("13800000004").put("status", "YX");
		pull(list);
		waitUntil(() -> "总数：4".equals(count.getText().toString()));
	}

	/** A row deleted from the list (1041), the next page brings the rows after the first ten. */
	@Test
	public void listLoadsTheNextPageAfterADelete() {
		insertIntentionCustomers();
		CustomerActivity main = Robolectric.buildActivity(CustomerActivity.class, loginAsAgent()).setup().get();
		ListView list = main.findViewById(R.id.fragment_customer_baobei_listview);
		waitForRows(list, 10); // of 15
		// getView builds the row at position 1, the first customer row, and its delete button is
		// clicked.
		list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Ten loaded rows minus the deleted one leave nine.
		waitUntil(() -> count(list) == 9);
		// Clicking the last adapter position loads the next page; fifteen customers minus the
		// deleted one gives the fourteen expected.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitUntil(() -> count(list) == 14);
	}

	/** A finger pressing the view at x, y and lifted again, as a tap on the screen. */
	static void tap(View view, float x, float y) {
		// Both events share one down time, as the events of a single gesture do.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advancing the main looper 200 ms runs the click and anything it posts before the caller
		// goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** A finger pulling the list down from its top: pull-to-refresh (the reply is not handled yet). */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Events go straight to onTouchEvent, skipping dispatch and interception, and the looper
		// is not idled, so the caller waits for the result.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 900, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 900, 0));
	}

	/** Lets requests already sent come back and be handled. */
	static void waitForWork() {
		// The loop always lasts one second of real time, idling the main looper every 20 ms so
		// replies finished on other threads get their posted callbacks run.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is set again, but the loop still runs until the deadline.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Opens the details of the list row at position (1 = newest) from the customers tab. */
	private static CustomerInfoActivity openRow(int position) {
		CustomerActivity main = Robolectric.buildActivity(CustomerActivity.class, loginAsAgent()).setup().get();
		TextView count = main.findViewById(R.id.tv_totle_counts);
		waitUntil(() -> count.getText().toString().contains("总数"));
		ListView list = main.findViewById(R.id.fragment_customer_baobei_listview);
		shadowOf(list).populateItems();
		assertTrue(shadowOf(list).performItemClick(position));
		// The started intent is built into the details screen by hand, since Robolectric does not
		// start it.
		return Robolectric.buildActivity(CustomerInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Throws ClassCastException if the view with this id is not a TextView.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static CustomerActivity reportTab() {
		CustomerActivity main = Robolectric.buildActivity(CustomerActivity.class, loginAsAgent()).setup().get();
		// The second tab button switches to the report form.
		main.findViewById(R.id.customer_btnModule02).performClick();
		// Idling runs the tab switch so the form's views exist when the caller looks them up.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Fills name and phone and puts a fixed text in the third field, leaving the pickers
	 * untouched.
	 */
	private static void fill(Activity screen, String name, String phone) {
		((EditText) screen.findViewById(R.id.fragment_customer_new_student_edit_name)).setText(name);
		((EditText) screen.findViewById(R.id.fragment_customer_new_student_edit_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.fragment_customer_new_student_edit03)).setText("周末来看场地");
	}

	/** Taps a picker field, chooses label in the SelectorActivity it starts and hands the result back. */
	static void pick(Activity host, int field, String label) {
		host.findViewById(field).performClick();
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(SelectorActivity.class.getName(), started.intent.getComponent().getClassName());
		SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class, started.intent).setup().get();
		// Options load after setup, so the test waits for the adapter and for label among
		// selectList.
		waitUntil(() -> selector.listView.getAdapter() != null && selector.selectList.contains(label));
		shadowOf(selector.listView).populateItems();
		// The position clicked is label's index in selectList, which assumes the list shows
		// selectList in order.
		shadowOf(selector.listView).performItemClick(selector.selectList.indexOf(label));
		shadowOf(host).receiveResult(started.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		// The field showing label confirms the host applied the returned result.
		assertEquals(label, ((TextView) host.findViewById(field)).getText().toString());
	}

	/**
	 * Returns true when the next started intent targets target or has no component; an intent for
	 * another class is consumed and false returned, so repeated polls walk through the queue.
	 */
	static boolean isNext(Activity screen, Class<?> target) {
		Intent next = shadowOf(screen).peekNextStartedActivity();
		if (next != null && next.getComponent() != null && !target.getName().equals(next.getComponent().getClassName())) {
			shadowOf(screen).getNextStartedActivity();
			return false;
		}
		return next != null;
	}

	static JSONObject customer(String phone) {
		// Rows are searched in table order and the first matching phone wins.
		List<JSONObject> rows = store().table("customers");
		for (JSONObject row : rows) {
			if (phone.equals(row.getString("phone"))) return row;
		}
		throw new AssertionError("no customer " + phone);
	}
}
