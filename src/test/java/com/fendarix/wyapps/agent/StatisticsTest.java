package com.fendarix.wyapps.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dravofen.site.link.domain.Link;
import com.fendarix.wyapps.agent.ui.CustomerAdActivity;
import com.fendarix.wyapps.agent.utils.AgentApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void adsShowTheHeldLinksWithOneDotEachAndToastNoOffers() throws Exception {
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
		assertEquals(2, ((LinearLayout) ads.findViewById(R.id.fragment_customer_advertisement_btmviewgroup)).getChildCount());
		ViewPager pager = ads.findViewById(R.id.fragment_customer_advertisement_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		ImageView first = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.module03_view_img);
		assertNotNull(((BitmapDrawable) first.getDrawable()).getBitmap());
		ads.findViewById(R.id.fragment_customer_advertisement_settingbtn).performClick();
		assertEquals("暂无优惠活动信息!", ShadowToast.getTextOfLatestToast());
	}
}
