/*
 * Robolectric tests exercise the complaints and suggestions screens: the list, adding, filtering
 * through a selector, editing one's own message, reading a replied one, swipe delete and
 * refreshing after a network failure. setUp starts the server and logs in before each test, so the
 * activities here are built without intents. Each started screen is taken from the list with next,
 * built by hand, and its result handed back with receiveResult or a direct onActivityResult call,
 * after which the test waits for the list to show the new rows. Row texts are read with text,
 * which lays the rows out again before each read.
 */
package com.fendarix.wyapps.agent;

import static com.fendarix.wyapps.agent.TestSupport.count;
import static com.fendarix.wyapps.agent.TestSupport.next;
import static com.fendarix.wyapps.agent.TestSupport.row;
import static com.fendarix.wyapps.agent.TestSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fendarix.wyapps.agent.ui.LeaveAddActivity;
import com.fendarix.wyapps.agent.ui.LeaveSearchActivity;
import com.fendarix.wyapps.agent.ui.LeaveWordActivity;
import com.fendarix.wyapps.agent.ui.LeaveWordItemActivity;
import com.fendarix.wyapps.agent.utils.SelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LeaveWordTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Logging in here, before any screen is built, lets each test build its list activity
		// without an intent.
		TestSupport.loginAsAgent();
	}

	/** Job 1: list, add, filter, read a replied one, edit an own one, swipe-delete. */
	@Test
	public void complaintsAndSuggestions() {
		LeaveWordActivity list = Robolectric.buildActivity(LeaveWordActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.charge_item_listview);
		// Three messages are listed at the start.
		waitForRows(rows, 3);

		// add a suggestion
		list.findViewById(R.id.leave_add).performClick();
		// next returns the intent the click started for LeaveAddActivity, which the test then
		// builds.
		Intent add = next(list, LeaveAddActivity.class);
		LeaveAddActivity adding = Robolectric.buildActivity(LeaveAddActivity.class, add).setup().get();
		((EditText) adding.findViewById(R.id.text_edit)).setText("希望周末也能约车");
		// Tapping this layout picks the suggestion type before saving.
		adding.findViewById(R.id.suggest_layout).performClick();
		adding.findViewById(R.id.sure).performClick();
		TestSupport.waitUntil(adding::isFinishing);
		// The add screen finishes with result code 2, which the list is given next.
		assertEquals(2, shadowOf(adding).getResultCode());
		shadowOf(list).receiveResult(add, 2, null);
		// The list reloads after the result and shows four rows, the new one at index 0.
		waitForRows(rows, 4);
		assertEquals("希望周末也能约车", text(rows, 0, R.id.charge_record_item_text03));
		assertEquals("类型:建议", text(rows, 0, R.id.charge_record_item_text01));
		// offline here, so no network time: the date is the phone's
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Only the date part is compared, since the time of day varies.
		assertTrue(text(rows, 0, R.id.charge_record_item_text04).startsWith(today));

		// filter: type 建议 through the selector
		list.findViewById(R.id.leave_search).performClick();
		// The search screen's intent is kept so its result can be matched to it.
		Intent search = next(list, LeaveSearchActivity.class);
		LeaveSearchActivity searching = Robolectric.buildActivity(LeaveSearchActivity.class, search).setup().get();
		searching.findViewById(R.id.problem_search_type).performClick();
		Intent pick = next(searching, SelectorActivity.class);
		SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class, pick).setup().get();
		ListView options = selector.findViewById(R.id.select_listview);
		shadowOf(options).populateItems();
		// Position 1 in the selector is the suggestion type.
		shadowOf(options).performItemClick(1);
		shadowOf(searching).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		// The search is confirmed by calling its handler directly, with null for the view.
		searching.problemSearchYes(null);
		shadowOf(list).receiveResult(search, 2, shadowOf(searching).getResultIntent());
		// Two rows match the filter.
		waitForRows(rows, 2);
		assertEquals("建议增加夜间练车时段", text(rows, 1, R.id.charge_record_item_text03));

		// edit the agent's own unanswered one
		row(rows, 1).findViewById(R.id.content).performClick();
		Intent open = next(list, LeaveWordItemActivity.class);
		LeaveWordItemActivity item = Robolectric.buildActivity(LeaveWordItemActivity.class, open).setup().get();
		// A visible content layout means the message opens for editing.
		assertEquals(View.VISIBLE, item.findViewById(R.id.content_layout).getVisibility());
		((EditText) item.findViewById(R.id.content_edit)).setText("建议增加夜间和周末练车时段");
		item.findViewById(R.id.sure).performClick();
		TestSupport.waitUntil(item::isFinishing);
		// Result code 2 again makes the list reload.
		shadowOf(list).receiveResult(open, 2, null);
		TestSupport.waitUntil(() -> "建议增加夜间和周末练车时段".equals(text(rows, 1, R.id.charge_record_item_text03)));
		// The edit replaces the row's date with today's.
		assertTrue(text(rows, 1, R.id.charge_record_item_text04).startsWith(today));

		// swipe-delete it
		row(rows, 1).findViewById(R.id.delete).performClick();
		TestSupport.waitUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Two filtered rows less the deleted one leave one.
		assertEquals(1, count(rows));

		// a replied one opens read-only with the reply
		list.onActivityResult(2, 2, new Intent().putExtra("replay", "是"));
		waitForRows(rows, 1);
		row(rows, 0).findViewById(R.id.content).performClick();
		item = Robolectric.buildActivity(LeaveWordItemActivity.class, next(list, LeaveWordItemActivity.class)).setup().get();
		// A replied message hides the edit layout and shows the reply instead.
		assertEquals(View.GONE, item.findViewById(R.id.content_layout).getVisibility());
		assertEquals(View.VISIBLE, item.findViewById(R.id.reply_layout).getVisibility());
		assertTrue(((TextView) item.findViewById(R.id.reply_text)).getText().toString().contains("感谢反馈"));
	}

	/** An unanswered notice of another user opens, but is not saved. */
	@Test
	public void onlyTheOwnerSavesAnUnansweredNotice() {
		LeaveWordActivity list = Robolectric.buildActivity(LeaveWordActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.charge_item_listview);
		waitForRows(rows, 3);
		// Intents started earlier are drained so next finds the one this click starts.
		while (shadowOf(list).getNextStartedActivity() != null) {
			// drop screens started before
		}
		row(rows, 0).findViewById(R.id.content).performClick(); // the student's
		LeaveWordItemActivity item = Robolectric.buildActivity(LeaveWordItemActivity.class,
				next(list, LeaveWordItemActivity.class)).setup().get();
		((EditText) item.findViewById(R.id.content_edit)).setText("改掉别人的留言");
		// The save button here has a different id from the one the edit in the first test uses.
		item.findViewById(R.id.leave_add_yes_btn).performClick();
		assertEquals("不是同个人不能进行保存", ShadowToast.getTextOfLatestToast());
		// The refusal leaves the screen open.
		assertFalse(item.isFinishing());
	}

	/** A refresh that fails offline leaves the list refreshable. */
	@Test
	public void aFailedRefreshIsNotTheLast() {
		LeaveWordActivity list = Robolectric.buildActivity(LeaveWordActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.charge_item_listview);
		waitForRows(rows, 3);
		TestSupport.offline(() -> {
			// onRefresh is called directly rather than through a pull gesture.
			list.onRefresh();
			TestSupport.waitUntil(() -> "网络连接失败，请检查网络后再试".equals(ShadowToast.getTextOfLatestToast()));
		});
		// A notice with only content is inserted so the next refresh has a fourth row to show.
		TestSupport.store().insert("notices", new JSONObject().fluentPut("content", "希望增加模拟考试"));
		list.onRefresh();
		// Four rows after the second refresh show the failed one did not block it.
		waitForRows(rows, 4);
	}

	private static String text(ListView rows, int index, int id) {
		// Rows are laid out before each read so the view at index exists and shows current data.
		shadowOf(rows).populateItems();
		return ((TextView) row(rows, index).findViewById(id)).getText().toString();
	}
}
