package com.fendarix.wyapps.agent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fendarix.wyapps.agent.ui.CreatePosterActivity;
import com.fendarix.wyapps.agent.ui.PosterActivity;
import com.fendarix.wyapps.agent.utils.AgentApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PosterTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		AgentApplication.getInstance().employee = null;
		AgentApplication.getInstance().setSelectedKey(null);
	}

	@Test
	public void loadsTheAgentsRecordAndATemplateOpensTheEditor() {
		TestSupport.loginAsAgent();
		PosterActivity posters = Robolectric.buildActivity(PosterActivity.class).setup().get();
		// command 36: the agent's employee record gives the WeChat QR picture
		TestSupport.waitUntil(() -> AgentApplication.getInstance().getSelectedKey() != null);
		assertEquals("/upload/qrcode/1001-agent01.png", AgentApplication.getInstance().getSelectedKey());
		assertEquals("招生员小王", AgentApplication.getInstance().getEmployee().getName());

		posters.findViewById(R.id.poster_one).performClick();
		Intent edit = shadowOf(posters).getNextStartedActivity();
		assertEquals(CreatePosterActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("招生就是这么简单", edit.getStringExtra("title"));
		assertEquals("招生员小王", edit.getStringExtra("coach"));
		assertEquals("13900001001", edit.getStringExtra("phone"));

		CreatePosterActivity editor = Robolectric.buildActivity(CreatePosterActivity.class, edit).setup().get();
		assertEquals("招生员小王", ((TextView) editor.findViewById(R.id.zhaosheng_text1)).getText().toString());
	}
}
