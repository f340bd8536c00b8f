/*
 * One Robolectric test of HeadlineNewsActivity, the news page screen. The screen loads its url
 * into a WebView and handles the back key through the page history. It shares the page link
 * through a chooser, and on a long press of a picture it either saves the picture to the
 * "51-coach" folder on external storage or shares it. Saving goes through a storage permission
 * request that first shows the screen's own explanation dialog and then a BridgeActivity, whose
 * result the test supplies. PAGE and PICTURE are paths on the stub server's base url.
 */
package com.fendarix.wyapps.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.fendarix.wyapps.agent.ui.HeadlineNewsActivity;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsPageTest {

	private static final String PAGE = StubServer.BASE_URL + "/school/1001/news/1.html";
	private static final String PICTURE = StubServer.BASE_URL + "/school/1001/upload/news/1.png";

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void showsThePageSharesItAndSavesOrSharesAPicture() {
		// The page url and the isMain flag are passed as the screen's extras.
		Intent open = new Intent(TestSupport.app(), HeadlineNewsActivity.class)
				.putExtra("isMain", true).putExtra("url", PAGE);
		HeadlineNewsActivity news = Robolectric.buildActivity(HeadlineNewsActivity.class, open).setup().get();
		WebView web = news.findViewById(R.id.webview_headline);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

		// back steps through the page history before it leaves
		shadowOf(web).setCanGoBack(true);
		news.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(news.isFinishing());

		news.findViewById(R.id.share_text).performClick();
		// The share button starts a chooser; the ACTION_SEND intent it wraps carries the page url
		// in its text.
		Intent send = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(PAGE));

		// long press on a picture: save it; storage was refused once, so the rationale comes first
		String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		for (String permission : storage) {
			// Marking both permissions as refused before makes the screen show its explanation
			// dialog, whose float_window_sure button leads on to the request.
			shadowOf(news.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		}
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, PICTURE));
		shadowOf(web).getOnLongClickListener().onLongClick(web);
		PopupWindow menu = shadowOf(TestSupport.app()).getLatestPopupWindow();
		// In the long-press menu for a picture, pass_cancle starts the save.
		menu.getContentView().findViewById(R.id.pass_cancle).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.float_window_sure).performClick();
		// the system's permission screen: the user allows
		TestSupport.waitUntil(() -> shadowOf(news).peekNextStartedActivity() != null);
		shadowOf(TestSupport.app()).grantPermissions(storage);
		Robolectric.buildActivity(BridgeActivity.class, shadowOf(news).getNextStartedActivity()).setup().get()
				.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// Emptying the queue lets the share step below wait for its own chooser only.
		shadowOf(news).clearNextStartedActivities();
		TestSupport.waitUntil(() -> "保存图片成功".equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "51-coach").listFiles();
		// The save writes exactly one file into the folder.
		assertEquals(1, saved.length);

		// and share it: the saved picture goes to the share sheet
		shadowOf(web).getOnLongClickListener().onLongClick(web);
		shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pass_share).performClick();
		TestSupport.waitUntil(() -> shadowOf(news).peekNextStartedActivity() != null);
		Intent shareImage = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull((Uri) shareImage.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "51-coach/text.jpg").isFile());
	}
}
