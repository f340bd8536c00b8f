/*
 * Robolectric tests for the customer super search: keyword and advanced-filter search with paging,
 * the menu's group SMS and contacts import, and SMS templates. Before each test, setUp starts the
 * server and inserts intention customers. openSearch logs in, opens the customers tab and builds
 * the search screen from the intent its search button starts. Each started screen is built by hand
 * from its intent, and its result is handed back with receiveResult, as the framework would do.
 * The helpers fire a keyword search, click popup-menu items, count list rows, hold a long press
 * and save a template.
 */
package com.fendarix.wyapps.agent;

import static com.fendarix.wyapps.agent.CustomerTest.pick;
import static com.fendarix.wyapps.agent.CustomerTest.text;
import static com.fendarix.wyapps.agent.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import org.robolectric.fakes.BaseCursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fendarix.wyapps.agent.ui.CustomerActivity;
import com.fendarix.wyapps.agent.ui.CustomerSearchActivity;
import com.fendarix.wyapps.agent.ui.CustomerSearchResultActivity;
import com.fendarix.wyapps.agent.ui.SmsAddTemplateActivity;
import com.fendarix.wyapps.agent.ui.SmsGroupSendActivity;
import com.fendarix.wyapps.agent.ui.SmsTemplateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class CustomerSearchTest {

	@Before
	public void setUp() throws Exception {
		startServer();
		// Adds the intention customers that the keyword, filter and paging checks below count on.
		insertIntentionCustomers();
	}

	/** Keywords (a name, then digits: phone, the name dropped), then the advanced filter (result 2, 12 extras), paged by 10 (67). */
	@Test
	public void searchesByKeywordAndAdvancedFilterWithPaging() {
		CustomerSearchResultActivity search = openSearch();
		// A name with no match shows the empty-result text.
		keyword(search, "查无此人");
		waitUntil(() -> "没有搜索到结果".equals(text(search, R.id.load_text)));
		// Digits search by phone, so part of 13800000002 matches one customer.
		keyword(search, "3800000002");
		waitUntil(() -> "总数:1".equals(text(search, R.id.student_list_totleCounts)));

		menu(search, R.id.search_students);
		// The filter screen is started for a result, and the test builds it from that intent.
		ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
		CustomerSearchActivity form = Robolectric.buildActivity(CustomerSearchActivity.class, started.intent).setup().get();
		((EditText) form.findViewById(R.id.search_customer_name)).setText("学员");
		pick(form, R.id.search_customer_status, "意向");
		form.findViewById(R.id.search_customer_yesbtn).performClick();
		// Result code 2 with 12 extras carries the filter back, and the same intent is passed to
		// the search screen.
		assertEquals(2, shadowOf(form).getResultCode());
		assertEquals(12, shadowOf(form).getResultIntent().getExtras().size());
		shadowOf(search).receiveResult(started.intent, 2, shadowOf(form).getResultIntent());

		waitUntil(() -> "总数:12".equals(text(search, R.id.student_list_totleCounts)));
		// The first page shows 10 of the 12 matches.
		assertEquals(10, rows(search));
		// load more: the list's footer
		ListView list = search.findViewById(R.id.student_list_listview);
		// The footer is the adapter's last item, and clicking it loads the remaining 2.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitUntil(() -> rows(search) == 12);
	}

	/** A pull-to-refresh that fails (no network) leaves load-more working, appending to the list. */
	@Test
	public void loadsMoreAfterAFailedRefresh() {
		CustomerSearchResultActivity search = openSearch();
		keyword(search, "学员");
		waitUntil(() -> "总数:12".equals(text(search, R.id.student_list_totleCounts)));
		ListView list = search.findViewById(R.id.student_list_listview);
		// offline runs the block with no network. A rise in the toast count shows that the
		// pull-to-refresh has failed.
		offline(() -> {
			int toasts = ShadowToast.shownToastCount();
			CustomerTest.pull(list);
			waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		});
		// Load-more still works afterwards and appends the last 2 rows.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitUntil(() -> rows(search) == 12);
	}

	/** Name keyword; the menu's group SMS (70) hands every matching phone over; the import adds all to the contacts. */
	@Test
	public void searchMenuTextsAndImportsAllResults() {
		CustomerSearchResultActivity search = openSearch();
		keyword(search, "学员");
		waitUntil(() -> "总数:12".equals(text(search, R.id.student_list_totleCounts)));

		// The talk item joins all 12 matching phones with commas into StudentPhone.
		menu(search, R.id.talk);
		waitUntil(() -> CustomerTest.isNext(search, SmsGroupSendActivity.class));
		Intent sms = shadowOf(search).getNextStartedActivity();
		assertEquals(SmsGroupSendActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals(12, sms.getStringExtra("StudentPhone").split(",").length);

		// the phone has a contacts provider, and the user has allowed access to it
		shadowOf(app().getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new NoContacts());
		shadowOf(app().getContentResolver()).setCursor(ContactsContract.Data.CONTENT_URI, new NoContacts());
		// Inserted rows get ids starting at 1.
		shadowOf(app().getContentResolver()).setNextDatabaseIdForInserts(1);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		// The import item asks for confirmation first, and the positive button runs it.
		menu(search, R.id.impot_adress);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("导入到您的手机通讯录"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "导入成功".equals(ShadowToast.getTextOfLatestToast()));
		// every page was fetched first; each contact is one batch: raw contact, name, phone
		assertEquals(12, rows(search));
		assertEquals(3, shadowOf(app().getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());
	}

	/** Group SMS to the handed-over phones: templates listed (4133), added and edited (66129), deleted (66130), sent. */
	@Test
	public void groupSmsWithTemplates() throws Exception {
		loginAsAgent();
		// Two numbers handed over as the search menu would pass them.
		Intent handed = new Intent(app(), SmsGroupSendActivity.class).putExtra("StudentPhone", "13800000001,13800000002");
		SmsGroupSendActivity sms = Robolectric.buildActivity(SmsGroupSendActivity.class, handed).setup().get();
		assertEquals("共2人", text(sms, R.id.sms_group_send_count_text));

		sms.findViewById(R.id.sms_group_send_add_template).performClick();
		ShadowActivity.IntentForResult toTemplates = shadowOf(sms).getNextStartedActivityForResult();
		SmsTemplateActivity templates = Robolectric.buildActivity(SmsTemplateActivity.class, toTemplates.intent).setup().get();
		ListView list = templates.findViewById(R.id.sms_template_listview);
		// The server starts with two templates.
		waitUntil(() -> list.getAdapter().getCount() == 2);

		templates.findViewById(R.id.sms_template_addBtn).performClick();
		// Adds a third template.
		saveTemplate(templates, "周末班开课，欢迎报名。");
		waitUntil(() -> list.getAdapter().getCount() == 3);

		longClick(list, 0);
		assertFalse(templates.isFinishing()); // the long press picks no template
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 编辑
		// Runs the looper so the edit screen has been started before saveTemplate reads it.
		shadowOf(Looper.getMainLooper()).idle();
		saveTemplate(templates, "示例驾校欢迎您，详情请来电。");
		// Waits until both the server row t1001-1 and the list's first row show the new text.
		waitUntil(() -> "示例驾校欢迎您，详情请来电。".equals(template("t1001-1"))
				&& "示例驾校欢迎您，详情请来电。".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_sms_template_text)).getText().toString()));

		// Long-pressing the second row and choosing the positive button deletes t1001-2.
		longClick(list, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 删除
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(null, template("t1001-2"));

		// populateItems lays out the rows so performItemClick has a child to click. The click
		// picks the first template, and its result is handed back to the send screen.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		shadowOf(sms).receiveResult(toTemplates.intent, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
		assertEquals("示例驾校欢迎您，详情请来电。", text(sms, R.id.sms_group_send_content_edit));

		// PhoneActions.sendSms: the phone's SMS screen, with recipients and text
		sms.findViewById(R.id.sms_group_send_send).performClick();
		Intent sent = shadowOf(sms).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		// Each number is followed by a comma, the last one included. The text travels in sms_body.
		assertEquals("smsto:13800000001,13800000002,", sent.getDataString());
		assertEquals("示例驾校欢迎您，详情请来电。", sent.getStringExtra("sms_body"));
	}

	/** The customers tab's search button opens the super search. */
	private static CustomerSearchResultActivity openSearch() {
		CustomerActivity main = Robolectric.buildActivity(CustomerActivity.class, loginAsAgent()).setup().get();
		main.findViewById(R.id.group_customer_list_searchbtn).performClick();
		// The search button starts the search screen for a result.
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		// Also takes that start off the plain started-activity queue, so later checks of that
		// queue see only newer starts.
		shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(CustomerSearchResultActivity.class, started).setup().get();
	}

	private static void keyword(CustomerSearchResultActivity search, String text) {
		EditText edit = search.findViewById(R.id.mysearch_edit);
		edit.setText(text);
		// Fires the search as the keyboard's search key would, through the editor action.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static void menu(CustomerSearchResultActivity search, int item) {
		search.findViewById(R.id.student_list_more).performClick();
		// The more button opens a popup window, and the item is clicked in its content view.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private static int rows(CustomerSearchResultActivity search) {
		return count(search.findViewById(R.id.student_list_listview));
	}

	/** A finger held on the row past the long-press time, then lifted. */
	private static void longClick(ListView list, int position) {
		// populateItems lays out the children so getChildAt can find the row.
		shadowOf(list).populateItems();
		View row = list.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Holding for the long-press timeout plus 200 ms lets the long-press callback fire before
		// the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the template screen just started from templates, saves it and hands its result back. */
	private static void saveTemplate(SmsTemplateActivity templates, String content) {
		ShadowActivity.IntentForResult started = shadowOf(templates).getNextStartedActivityForResult();
		SmsAddTemplateActivity add = Robolectric.buildActivity(SmsAddTemplateActivity.class, started.intent).setup().get();
		((EditText) add.findViewById(R.id.add_template_edit)).setText(content);
		add.findViewById(R.id.add_template_addBtn).performClick();
		waitUntil(add::isFinishing);
		// Hands the add screen's result back to the templates screen, which then refreshes its
		// list.
		shadowOf(templates).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	private static String template(String id) {
		JSONObject row = store().find("templates", id);
		// null when the row no longer exists, for example after a delete.
		return row == null ? null : row.getString("content");
	}

	/** The phone's contacts provider, still empty. */
	private static class NoContacts extends BaseCursor {
		@Override
		public int getCount() {
			// No rows, and moveToFirst fails, so every lookup finds no existing contact.
			return 0;
		}

		@Override
		public boolean moveToFirst() {
			return false;
		}

		/**
		 * Closing does nothing, so the same cursor stays usable for each later query that returns
		 * it.
		 */
		@Override
		public void close() {
		}
	}
}
