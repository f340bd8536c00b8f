package com.fendarix.wyapps.agent;

import static com.fendarix.wyapps.agent.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fendarix.wyapps.agent.ui.CustomerActivity;
import com.fendarix.wyapps.agent.ui.CustomerInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	/** Tab 0 lists the agent's intention customers (67) with their count; a row opens the details. */
	@Test
	public void listShowsIntentionCustomersAndOpensDetails() {
		CustomerActivity main = Robolectric.buildActivity(CustomerActivity.class, loginAsAgent()).setup().get();
		TextView count = main.findViewById(R.id.tv_totle_counts);
		waitUntil(() -> count.getText().toString().contains("总数"));
		// 张三, 李四, 王五 are intention and not expired; 孙七 is expired, 赵六 signed
		assertEquals("总数：3", count.getText().toString());
		ListView list = main.findViewById(R.id.fragment_customer_baobei_listview);
		shadowOf(list).populateItems();
		assertTrue(shadowOf(list).performItemClick(1));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomerInfoActivity.class.getName(), next.getComponent().getClassName());
	}
}
