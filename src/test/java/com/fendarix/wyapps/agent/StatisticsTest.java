/*
 * Tests the ads screen and the statistics tab's ranking pages and owner reports under Robolectric
 * against the stub server. Ranking screens hold five CustomerRankFragment pages. pages() collects
 * them from a fragment or activity host and sorts them by their ownType argument, so a list index
 * always names the same page. pickDate answers the date dialog just opened, row renders one
 * adapter row into its five texts, and button finds a button by its label. Loads finish off the
 * test thread, so results are awaited with waitUntil on the fragments' customerList or on the
 * shown texts.
 */
package com.fendarix.wyapps.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.dravofen.site.link.domain.Link;
import com.fendarix.wyapps.agent.ui.CustomerActivity;
import com.fendarix.wyapps.agent.ui.CustomerAdActivity;
import com.fendarix.wyapps.agent.ui.CustomerRankFragment;
import com.fendarix.wyapps.agent.ui.CustomerRankGroupActivity;
import com.fendarix.wyapps.agent.ui.CustomerRankSearchActivity;
import com.fendarix.wyapps.agent.ui.CustomerReportActivity;
import com.fendarix.wyapps.agent.utils.SelectorActivity;
import com.fendarix.wyapps.agent.utils.AgentApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.CustomerReport;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void adsShowTheHeldLinksWithOneDotEachAndToastNoOffers() throws Exception {
		// Two links are held by the application, but only ad1 gets an image file, a 4×4 PNG under
		// files/ad. setLinks runs before the activity is built, so setup sees both.
		TestSupport.loginAsAgent();
		AgentApplication app = (AgentApplication) TestSupport.app();
		List<Link> links = new ArrayList<Link>();
		for (String id : new String[] { "ad1", "ad2" }) {
			Link link = new Link();
			link.setId(id);
			links.add(link);
		}
		File dir = new File(app.getFilesDir(), "ad");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "ad1"))) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		app.setLinks(links);

		CustomerAdActivity ads = Robolectric.buildActivity(CustomerAdActivity.class).setup().get();
		// There is one indicator dot per held link, so there are two, and the pager adapter has
		// two pages whether or not an image exists.
		assertEquals(2, ((LinearLayout) ads.findViewById(R.id.fragment_customer_advertisement_btmviewgroup)).getChildCount());
		ViewPager pager = ads.findViewById(R.id.fragment_customer_advertisement_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// The image is read from the pager's last child view, which must hold a decoded bitmap.
		ImageView first = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.module03_view_img);
		assertNotNull(((BitmapDrawable) first.getDrawable()).getBitmap());
		ads.findViewById(R.id.fragment_customer_advertisement_settingbtn).performClick();
		assertEquals("暂无优惠活动信息!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void statisticsTabShowsTodayAndReloadsEveryPageForAPickedDay() {
		// loginAsAgent returns the main screen's intent, and the fourth module tab opens
		// statistics; idle lets the tab's fragments attach before they are read.
		CustomerActivity main = Robolectric.buildActivity(CustomerActivity.class, TestSupport.loginAsAgent()).setup().get();
		main.findViewById(R.id.customer_btnModule04).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TextView title = main.findViewById(R.id.fragment_customer_new_student_toptext);
		// The title shows today's month and day in MM月dd日 form, so this assertion uses the date
		// when the test runs.
		assertEquals(new SimpleDateFormat("MM月dd日").format(new Date()) + "招生统计", title.getText().toString());
		// The ranking pages are child fragments of the tab's first fragment, not fragments of the
		// activity.
		List<CustomerRankFragment> pages = pages(main.getSupportFragmentManager().getFragments().get(0));
		assertEquals(5, pages.size());
		TestSupport.waitUntil(() -> pages.get(3).customerList.size() == 1); // today: the total row alone

		title.performClick();
		// Picking 2024-03-04 must update the title and reload every page. Page 3 gains one owner
		// row after the total row, and the other four pages keep only their total row.
		pickDate(2024, 3, 4);
		assertEquals("03月04日招生统计", title.getText().toString());
		TestSupport.waitUntil(() -> pages.get(3).customerList.size() == 2);
		// Row positions start at 1 because position 0 is the list header; row 1 is the total and
		// row 2 the single owner.
		assertEquals("[0, 合计, 1, 1, 100.0%]", row(pages.get(3), 1));
		assertEquals("[1, 招生员小王, 1, 1, 100.0%]", row(pages.get(3), 2));
		for (int i : new int[] { 0, 1, 2, 4 }) {
			TestSupport.waitUntil(() -> pages.get(i).customerList.size() == 1);
		}
	}

	@Test
	public void rankingSearchOpensTheFivePagesForTheRangeAndSort() {
		CustomerActivity main = Robolectric.buildActivity(CustomerActivity.class, TestSupport.loginAsAgent()).setup().get();
		main.findViewById(R.id.customer_btnModule04).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.group_customer_list_searchbtn).performClick();
		CustomerRankSearchActivity search = Robolectric
				.buildActivity(CustomerRankSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		search.findViewById(R.id.search_student_beginTime_edit).performClick();
		pickDate(2024, 3, 1);
		search.findViewById(R.id.search_student_endingTime_edit).performClick();
		pickDate(2024, 3, 5);
		search.findViewById(R.id.search_student_spinner_sort).performClick();
		Intent pick = shadowOf(search).getNextStartedActivity();
		SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class, pick).setup().get();
		ListView choices = selector.findViewById(R.id.select_listview);
		shadowOf(choices).populateItems();
		// The selector list has header views, so the third option is the header count plus 2. Its
		// result is passed back as the selector set it, and the sort field then reads 成交量.
		shadowOf(choices).performItemClick(choices.getHeaderViewsCount() + 2);
		shadowOf(search).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		assertEquals("成交量", ((TextView) search.findViewById(R.id.search_student_spinner_sort)).getText().toString());
		// The confirm button is found by its label text through the whole window, so no view id is
		// needed.
		button(search.getWindow().getDecorView(), "确定").performClick();

		Intent found = shadowOf(search).getNextStartedActivity();
		assertEquals(CustomerRankGroupActivity.class.getName(), found.getComponent().getClassName());
		CustomerRankGroupActivity result = Robolectric.buildActivity(CustomerRankGroupActivity.class, found).setup().get();
		// The search result screen again holds five pages; clicking the group tab and idling lets
		// its fragments attach before they are read.
		assertEquals(5, ((ViewPager) result.findViewById(R.id.fragment_customer_rank_group_viewpager)).getAdapter().getCount());
		result.findViewById(R.id.fragment_customer_rank_group_agent).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		CustomerRankFragment agents = null;
		for (CustomerRankFragment page : pages(result)) {
			// The loop keeps the page whose ownType argument is 4. If no page has it, agents stays
			// null and the next line fails.
			agents = page.getArguments().getInt("ownType") == 4 ? page : agents;
		}
		List<CustomerReport> rows = agents.customerList;
		TestSupport.waitUntil(() -> rows.size() == 2);
		// For 2024-03-01 to 03-05 the owner row shows 5 customers and 1 signed, which is 20.0%.
		assertEquals("[1, 招生员小王, 5, 1, 20.0%]", row(agents, 2));
	}

	@Test
	public void rankingRowOpensThatOwnersReportWithItsTwoCustomerLists() {
		CustomerActivity main = Robolectric.buildActivity(CustomerActivity.class, TestSupport.loginAsAgent()).setup().get();
		main.findViewById(R.id.customer_btnModule04).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.fragment_customer_new_student_toptext).performClick();
		pickDate(2024, 3, 4);
		CustomerRankFragment agents = pages(main.getSupportFragmentManager().getFragments().get(0)).get(3);
		TestSupport.waitUntil(() -> agents.customerList.size() == 2);
		ListView list = agents.getView().findViewById(R.id.fragment_admission_listview);
		shadowOf(list).populateItems();
		// List position 2 is the owner row, since position 0 is the header. Its click starts
		// CustomerReportActivity with position 4 in the intent.
		shadowOf(list).performItemClick(2);

		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomerReportActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(4, open.getIntExtra("position", -1));
		CustomerReportActivity report = Robolectric.buildActivity(CustomerReportActivity.class, open).setup().get();
		assertEquals("招生员小王报备记录",
				((TextView) report.findViewById(R.id.fragment_customer_new_student_toptext)).getText().toString());
		// The report holds two fragments: index 1 must count one customer and index 0 none for the
		// picked day.
		assertEquals(2, report.fragments.size());
		TextView signed = report.fragments.get(1).getView().findViewById(R.id.tv_totle_counts);
		TestSupport.waitUntil(() -> "总数：1".equals(signed.getText().toString()));
		TextView intended = report.fragments.get(0).getView().findViewById(R.id.tv_totle_counts);
		TestSupport.waitUntil(() -> "总数：0".equals(intended.getText().toString()));

		// the total row opens the total's report
		shadowOf(list).performItemClick(1);
		// Position 1 is the total row, which opens a report titled for the total, with its own
		// count of 1 in fragment 1.
		CustomerReportActivity total = Robolectric.buildActivity(CustomerReportActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("合计报备记录",
				((TextView) total.findViewById(R.id.fragment_customer_new_student_toptext)).getText().toString());
		TextView totalSigned = total.fragments.get(1).getView().findViewById(R.id.tv_totle_counts);
		TestSupport.waitUntil(() -> "总数：1".equals(totalSigned.getText().toString()));
	}

	/** A ranking page is touched while it refreshes; an owner's report of twelve loads its second page onto the first. */
	@Test
	public void rankingPageRefreshesAndReportLoadsMore() {
		TestSupport.loginAsAgent();
		TestSupport.insertIntentionCustomers();
		// The range and sort go straight in as extras, the way the search screen passes them, so
		// the search screen is skipped. mSort is empty.
		Intent found = new Intent(TestSupport.app(), CustomerRankGroupActivity.class)
				.putExtra("mBegin", "2024-04-01").putExtra("mending", "2024-04-30").putExtra("mSort", "");
		CustomerRankGroupActivity result = Robolectric.buildActivity(CustomerRankGroupActivity.class, found).setup().get();
		result.findViewById(R.id.fragment_customer_rank_group_agent).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		CustomerRankFragment agents = pages(result).get(3);
		TestSupport.waitUntil(() -> agents.customerList.size() == 2);
		ListView list = agents.getView().findViewById(R.id.fragment_admission_listview);
		assertEquals("[1, 招生员小王, 12, 0, 0.0%]", row(agents, 2));
		// pull starts a refresh, and the tap lands on the owner row while that refresh runs;
		// afterwards the list must still hold the total and owner rows.
		CustomerTest.pull(list);
		// Adapter position 2 becomes a child index by subtracting the first visible position; with
		// first visible 1 it is child 1.
		View owner = list.getChildAt(2 - list.getFirstVisiblePosition());
		CustomerTest.tap(list, 10, owner.getTop() + owner.getHeight() / 2f); // a finger on the list while it refreshes
		TestSupport.waitUntil(() -> agents.customerList.size() == 2);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(2);
		CustomerReportActivity report = Robolectric.buildActivity(CustomerReportActivity.class,
				shadowOf(result).getNextStartedActivity()).setup().get();
		ListView intended = report.fragments.get(0).getView().findViewById(R.id.fragment_customer_baobei_listview);
		// The report's first list shows 10 of the owner's 12 customers. Clicking the adapter's
		// last item must add the remaining 2 to the same list.
		TestSupport.waitUntil(() -> TestSupport.count(intended) == 10);
		intended.getAdapter().getView(intended.getAdapter().getCount() - 1, null, intended).performClick();
		TestSupport.waitUntil(() -> TestSupport.count(intended) == 12);
	}

	@Test
	public void theOnlinePageOfASearchCountsTheSearchedRangeToo() throws Exception {
		TestSupport.loginAsAgent();
		// The inserted customer has ownerType 66 and a creation time of 2024-03-02, inside the
		// searched range of March 1 to 5.
		JSONObject online = new JSONObject();
		online.put("name", "网络客户");
		online.put("owner", "网络报名");
		online.put("ownerType", "66");
		online.put("status", "YX");
		online.put("createTime", "2024-03-02 09:00:00");
		TestSupport.store().insert("customers", online);
		Intent found = new Intent(TestSupport.app(), CustomerRankGroupActivity.class)
				.putExtra("mBegin", "2024-03-01").putExtra("mending", "2024-03-05").putExtra("mSort", "");
		CustomerRankGroupActivity result = Robolectric.buildActivity(CustomerRankGroupActivity.class, found).setup().get();
		result.findViewById(R.id.fragment_customer_rank_group_online).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		List<CustomerRankFragment> pages = pages(result);
		CustomerRankFragment last = pages.get(pages.size() - 1);
		// After sorting, the last page has ownType 5; its owner row must count this one customer,
		// with none signed.
		assertEquals(5, last.getArguments().getInt("ownType"));
		TestSupport.waitUntil(() -> last.customerList.size() == 2);
		assertEquals("[1, 网络报名, 1, 0, 0.0%]", row(last, 2));
	}

	/**
	 * Every fragment is cast to CustomerRankFragment, so a host holding any other fragment fails
	 * here. Sorting by subtracting the small ownType values gives an ascending order.
	 */
	private static List<CustomerRankFragment> pages(Object host) {
		List<Fragment> all = host instanceof Fragment ? ((Fragment) host).getChildFragmentManager().getFragments()
				: ((FragmentActivity) host).getSupportFragmentManager().getFragments();
		List<CustomerRankFragment> pages = new ArrayList<CustomerRankFragment>(all.size());
		for (Fragment f : all) {
			pages.add((CustomerRankFragment) f);
		}
		pages.sort((a, b) -> a.getArguments().getInt("ownType") - b.getArguments().getInt("ownType"));
		return pages;
	}

	/** Picks a day in the date dialog just opened and confirms it. */
	private static void pickDate(int year, int month, int day) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 3 becomes 2 here. Idle after the positive
		// click lets the set listener's posted work run.
		dialog.getDatePicker().updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The five texts of a list row (position 0 is the list's header). */
	private static String row(CustomerRankFragment page, int position) {
		ListView list = page.getView().findViewById(R.id.fragment_admission_listview);
		// Passing null as convertView makes the adapter inflate a fresh row. The texts come back
		// as List.toString, for example "[0, 合计, 1, 1, 100.0%]".
		View row = list.getAdapter().getView(position, null, list);
		List<String> texts = new ArrayList<String>();
		for (int id : new int[] { R.id.listview_customer_rank_text01, R.id.listview_customer_rank_text02,
				R.id.listview_customer_rank_text03, R.id.listview_customer_rank_text04, R.id.listview_customer_rank_text05 }) {
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts.toString();
	}

	/**
	 * Searches depth-first in child order and returns the first Button whose text equals the
	 * label, or null if there is none.
	 */
	private static View button(View root, String text) {
		if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = button(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
