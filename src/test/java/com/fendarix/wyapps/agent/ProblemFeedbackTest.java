/*
 * Drives the agent app's problem-feedback screens under Robolectric against the stub server,
 * logged in as the agent before each test. Robolectric does not launch started activities, so each
 * next screen is built by hand from the intent the previous one started. Results are handed back
 * with receiveResult, using that same intent. The first test takes one feedback through add with a
 * camera picture, edit, a filtered read-only view and delete. The second checks that paging stays
 * right after an offline refresh fails and after a row is deleted.
 */
package com.fendarix.wyapps.agent;

import static com.fendarix.wyapps.agent.TestSupport.count;
import static com.fendarix.wyapps.agent.TestSupport.next;
import static com.fendarix.wyapps.agent.TestSupport.row;
import static com.fendarix.wyapps.agent.TestSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fendarix.wyapps.agent.ui.ProblemAddActivity;
import com.fendarix.wyapps.agent.ui.ProblemEditActivity;
import com.fendarix.wyapps.agent.ui.ProblemFeedbackActivity;
import com.fendarix.wyapps.agent.ui.ProblemFeedbackItemActivity;
import com.fendarix.wyapps.agent.ui.ProblemSearchActivity;
import com.fendarix.wyapps.agent.utils.SelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ProblemFeedbackTest {

	/**
	 * Runs before each test: the stub server is started first, then the agent is logged in, so
	 * every test begins on a logged-in session.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginAsAgent();
	}

	/** Job 2: own list, add with a camera picture, edit an own unresolved one, read a resolved one, filter, delete. */
	@Test
	public void problemFeedback() throws Exception {
		ProblemFeedbackActivity list = Robolectric.buildActivity(ProblemFeedbackActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.feedback_listview);
		waitForRows(rows, 2); // the agent's own two of three

		// add, with a picture from the camera
		list.findViewById(R.id.feedback_add).performClick();
		Intent add = next(list, ProblemAddActivity.class);
		ProblemAddActivity adding = Robolectric.buildActivity(ProblemAddActivity.class, add).setup().get();
		// Permissions are granted and a camera activity is registered before the tap. Without the
		// ResolveInfo, the package manager would find no handler for ACTION_IMAGE_CAPTURE.
		shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.Camera";
		shadowOf(adding.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		adding.findViewById(R.id.add).performClick();
		PopupWindow popup = shadowOf(TestSupport.app()).getLatestPopupWindow();
		// The queue is drained so that the capture intent read below is the first one started
		// after the camera option is clicked.
		while (shadowOf(adding).getNextStartedActivity() != null) {
			// drop screens started before the camera
		}
		popup.getContentView().findViewById(R.id.problem_camera).performClick();
		// The capture intent can be started after performClick returns, so the test polls with
		// peek and only then takes it off the queue.
		TestSupport.waitUntil(() -> shadowOf(adding).peekNextStartedActivity() != null);
		Intent shot = shadowOf(adding).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The camera was never run, so the test writes a real 64×64 JPEG at quality 90 itself. It
		// goes in the external Pictures directory, under the last path segment of the provider URI
		// the add screen asked the camera to fill.
		Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.fendarix.wyapps.agent.provider", out.getAuthority());
		File photo = new File(adding.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
		try (FileOutputStream o = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// RESULT_OK comes with null data, so the add screen has to find the picture through the
		// output URI it chose, not through the result intent.
		shadowOf(adding).receiveResult(shot, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, adding.findViewById(R.id.add_img).getVisibility());
		Field photoData = ProblemAddActivity.class.getDeclaredField("photoData");
		photoData.setAccessible(true);
		TestSupport.waitUntil(() -> get(photoData, adding) != null);
		((EditText) adding.findViewById(R.id.title_edit)).setText("拍照上传失败");
		((EditText) adding.findViewById(R.id.text_edit)).setText("相机拍完照片后没有反应");
		adding.findViewById(R.id.problem_add_yes_btn).performClick();
		TestSupport.waitUntil(adding::isFinishing);
		// Result code 2 with the original add intent is what the list is given when the add screen
		// finishes; the list should then show three rows.
		shadowOf(list).receiveResult(add, 2, null);
		waitForRows(rows, 3);

		// the new one is own and unresolved: it opens the editor with its picture
		row(rows, 0).findViewById(R.id.content).performClick();
		Intent edit = next(list, ProblemEditActivity.class);
		ProblemEditActivity editing = Robolectric.buildActivity(ProblemEditActivity.class, edit).setup().get();
		assertEquals("拍照上传失败", ((EditText) editing.findViewById(R.id.title_edit)).getText().toString());
		assertEquals(View.VISIBLE, editing.findViewById(R.id.add_img).getVisibility());
		// the picture shown is the one uploaded (64 px wide)
		ImageView picture = editing.findViewById(R.id.add_img);
		// The picture can finish loading after setup, so the drawable is polled until it is a
		// BitmapDrawable before its width is checked.
		TestSupport.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		((EditText) editing.findViewById(R.id.title_edit)).setText("拍照后无反应");
		editing.findViewById(R.id.problem_add_yes_btn).performClick();
		TestSupport.waitUntil(editing::isFinishing);
		shadowOf(list).receiveResult(edit, 2, null);
		waitForRows(rows, 3);

		// filter: resolved 是 → the resolved one, which opens read-only
		list.findViewById(R.id.feedback_search).performClick();
		Intent search = next(list, ProblemSearchActivity.class);
		ProblemSearchActivity searching = Robolectric.buildActivity(ProblemSearchActivity.class, search).setup().get();
		// The resolved filter is chosen through a SelectorActivity: option 0 is clicked, and the
		// selector's own result code and intent are passed back to the search screen.
		searching.findViewById(R.id.problem_search_yes_or_no).performClick();
		Intent pick = next(searching, SelectorActivity.class);
		SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class, pick).setup().get();
		ListView options = selector.findViewById(R.id.select_listview);
		shadowOf(options).populateItems();
		shadowOf(options).performItemClick(0);
		shadowOf(searching).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		// problemSearchYes is the confirm handler, called directly with a null View. The search
		// screen's result intent then goes to the list with code 2.
		searching.problemSearchYes(null);
		shadowOf(list).receiveResult(search, 2, shadowOf(searching).getResultIntent());
		waitForRows(rows, 1);
		row(rows, 0).findViewById(R.id.content).performClick();
		ProblemFeedbackItemActivity item = Robolectric.buildActivity(ProblemFeedbackItemActivity.class,
				next(list, ProblemFeedbackItemActivity.class)).setup().get();
		// Only a resolved feedback opens ProblemFeedbackItemActivity, and its result field shows
		// the answer stored for it.
		assertEquals("已优化服务器", ((TextView) item.findViewById(R.id.item_result)).getText().toString());

		// swipe-delete it
		row(rows, 0).findViewById(R.id.delete).performClick();
		// Deletion is confirmed by the success toast rather than by the row count alone, because
		// the toast comes after the server replies.
		TestSupport.waitUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, count(rows));
	}

	/** Paging after a refresh that failed offline, and after a delete. */
	@Test
	public void refreshAfterAFailureAndTheNextPageAfterADelete() {
		// With the agent's two seeded feedbacks there are 12 rows on the server, and the first
		// load shows 10 of them.
		for (int i = 1; i <= 10; i++) {
			TestSupport.store().insert("feedbacks", new JSONObject().fluentPut("userId", "a1001").fluentPut("item", "问题" + i));
		}
		ProblemFeedbackActivity list = Robolectric.buildActivity(ProblemFeedbackActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.feedback_listview);
		waitForRows(rows, 10); // of 12
		// The refresh runs while offline and must end in the network-failure toast. The lambda
		// waits for it inside offline, so the failure happens before the connection returns.
		TestSupport.offline(() -> {
			list.onRefresh();
			TestSupport.waitUntil(() -> "网络连接失败，请检查网络后再试".equals(ShadowToast.getTextOfLatestToast()));
		});
		// A 13th row is inserted after the failed refresh. It appearing at row 0 shows that a
		// refresh still works once the network is back.
		TestSupport.store().insert("feedbacks", new JSONObject().fluentPut("userId", "a1001").fluentPut("item", "问题11"));
		list.onRefresh();
		TestSupport.waitUntil(() -> "问题11".equals(((TextView) row(rows, 0).findViewById(R.id.charge_record_item_text03)).getText().toString()));

		// delete the newest, then the rest of the 12 come on the next page
		row(rows, 0).findViewById(R.id.delete).performClick();
		// After the delete, 12 rows remain on the server and 9 are shown. The next page has to
		// bring exactly the 3 unseen rows: skipping one because of the shift, or repeating one,
		// would miss the total of 12.
		TestSupport.waitUntil(() -> count(rows) == 9);
		list.onLoadMore();
		waitForRows(rows, 12);
	}

	/**
	 * Turns the checked IllegalAccessException into an AssertionError, so a failed reflective read
	 * fails the test instead of needing a throws clause.
	 */
	private static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
