/*
 * Robolectric tests of the poster screens. PosterActivity loads the agent's employee record, which
 * holds the QR picture key and the agent's name, and opens CreatePosterActivity with a template's
 * texts. PosterMoreActivity lists the school's posters and caches their pictures by link id. The
 * editor places the QR code, hides or moves rows and frames, colours and sizes text, adds
 * pictures, and saves or shares the result. setUp clears the employee and the selected key on the
 * shared AgentApplication, so each wait for them to be set sees the current test's load. The
 * helpers started, editor, touch and menu hold the steps the tests share.
 */
package com.fendarix.wyapps.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendarix.wyapps.agent.ui.CreatePosterActivity;
import com.fendarix.wyapps.agent.martix.funny.addworddemo.view.AddWordFrame;
import com.fendarix.wyapps.agent.ui.PosterActivity;
import com.fendarix.wyapps.agent.ui.PosterMoreActivity;
import com.fendarix.wyapps.agent.utils.AgentApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import javax.imageio.ImageIO;

import unnamed.AdImageHelper;

@RunWith(RobolectricTestRunner.class)
public class PosterTest {

	/**
	 * AgentApplication outlives a single test, so both fields are cleared here; otherwise a value
	 * from an earlier test would satisfy the waits at once.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		AgentApplication.getInstance().employee = null;
		AgentApplication.getInstance().setSelectedKey(null);
	}

	/** The next activity started with this class name or action (the login's main screen is passed over). */
	private static Intent started(Activity from, String classOrAction) {
		// The array holds the intent because the lambda cannot assign a local variable. Each poll
		// removes one started intent, so non-matching intents are dropped. A match is either the
		// action, for example Intent.ACTION_CHOOSER, or the component's class name. Because &&
		// binds tighter than ||, the null check guards only the class-name comparison.
		Intent[] next = new Intent[1];
		TestSupport.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
				&& (classOrAction.equals(next[0].getAction()) || next[0].getComponent() != null
						&& classOrAction.equals(next[0].getComponent().getClassName())));
		return next[0];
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
		Intent edit = started(posters, CreatePosterActivity.class.getName());
		assertEquals("招生就是这么简单", edit.getStringExtra("title"));
		assertEquals("招生员小王", edit.getStringExtra("coach"));
		assertEquals("13900001001", edit.getStringExtra("phone"));

		CreatePosterActivity editor = Robolectric.buildActivity(CreatePosterActivity.class, edit).setup().get();
		assertEquals("招生员小王", ((TextView) editor.findViewById(R.id.zhaosheng_text1)).getText().toString());
	}

	@Test
	public void morePostersListsTheSchoolsPostersAndOneOpensTheEditor() {
		TestSupport.loginAsAgent();
		PosterActivity posters = Robolectric.buildActivity(PosterActivity.class).setup().get();
		TestSupport.waitUntil(() -> AgentApplication.getInstance().getEmployee() != null);
		shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		posters.findViewById(R.id.more_tv).performClick();
		// the permission check answers through the main looper
		Intent open = started(posters, PosterMoreActivity.class.getName());

		PosterMoreActivity more = Robolectric.buildActivity(PosterMoreActivity.class, open).setup().get();
		GridView grid = more.findViewById(R.id.gridview);
		TestSupport.waitUntil(() -> grid.getAdapter() != null);
		// the two visible APP_POSTER links, their pictures cached under the link id
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(AdImageHelper.exists("l1001-1") && AdImageHelper.exists("l1001-2"));

		grid.performItemClick(null, 1, 0);
		Intent edit = started(more, CreatePosterActivity.class.getName());
		assertEquals("暑期学车", edit.getStringExtra("title"));
		assertEquals("l1001-2", edit.getStringExtra("photo"));
		assertEquals("招生员小王", edit.getStringExtra("coach"));

		// the editor puts the text rows on that picture
		CreatePosterActivity editor = Robolectric.buildActivity(CreatePosterActivity.class, edit).setup().get();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.xinde).getVisibility());
		assertNotNull(editor.findViewById(R.id.xinde).getBackground());
		assertEquals("招生员小王", ((TextView) editor.findViewById(R.id.xinde_text1)).getText().toString());

		// offline, the list request fails: the posters listed before still show
		TestSupport.offline(() -> {
			// Built from the same intent while offline; the two posters from the earlier load must
			// still be listed.
			GridView again = Robolectric.buildActivity(PosterMoreActivity.class, open).setup().get()
					.findViewById(R.id.gridview);
			TestSupport.waitUntil(() -> again.getAdapter() != null);
			assertEquals(2, again.getAdapter().getCount());
		});
	}

	/** The editor on the first template, the QR code placed. */
	private static CreatePosterActivity editor() {
		TestSupport.loginAsAgent();
		Intent edit = new Intent(TestSupport.app(), CreatePosterActivity.class).putExtra("title", "招生就是这么简单")
				.putExtra("coach", "招生员小王").putExtra("school", "示例驾校").putExtra("phone", "13900001001")
				.putExtra("mobil", "");
		CreatePosterActivity editor = Robolectric.buildActivity(CreatePosterActivity.class, edit).setup().get();
		FrameLayout frames = editor.findViewById(R.id.frame);
		TestSupport.waitUntil(() -> frames.getChildCount() == 1);
		return editor;
	}

	private static void touch(View v, int action, int x, int y) {
		// Down time and event time are both now, and the meta state is 0. x and y go to the view's
		// own dispatchTouchEvent, and the event is recycled once it has been handled.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Opens the editor's menu and taps one of its entries. */
	private static void menu(CreatePosterActivity editor, int entry) {
		// The more button opens a popup; the entry is looked up in the latest popup and clicked.
		editor.findViewById(R.id.more).performClick();
		shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	@Test
	public void editorPlacesTheQrCodeHidesARowAndMovesAnAddedTextFrame() {
		CreatePosterActivity editor = editor();
		// the QR code (command 36's picture) sits in the first frame; no mobile, no mobile row
		assertNotNull(((ImageView) editor.findViewById(R.id.zhaosheng_pic)).getDrawable());
		assertEquals("/upload/qrcode/1001-agent01.png", AgentApplication.getInstance().getSelectedKey());
		assertEquals(View.GONE, editor.findViewById(R.id.zhaosheng_text4).getVisibility());

		// drag the school row into the bottom-centre zone: it is hidden
		TextView school = editor.findViewById(R.id.zhaosheng_text2);
		// The drag ends at half the screen width and the full display height, the bottom-centre
		// zone that hides a row.
		int w = AgentApplication.getInstance().getScreenWidth();
		int h = editor.getResources().getDisplayMetrics().heightPixels;
		touch(school, MotionEvent.ACTION_DOWN, 10, 10);
		touch(school, MotionEvent.ACTION_MOVE, w / 2, h);
		touch(school, MotionEvent.ACTION_UP, w / 2, h);
		assertEquals(View.GONE, school.getVisibility());

		// add a text frame, then move it with one finger
		menu(editor, R.id.insert_text);
		((EditText) editor.findViewById(R.id.insert_edit)).setText("周末班");
		editor.findViewById(R.id.sure).performClick();
		// Idling the main looper runs the work the sure button posted, which adds the text frame
		// as the second child of frame.
		shadowOf(Looper.getMainLooper()).idle();
		FrameLayout frames = editor.findViewById(R.id.frame);
		assertEquals(2, frames.getChildCount());
		AddWordFrame added = (AddWordFrame) frames.getChildAt(1);
		assertEquals("周末班", ((TextView) added.getLayout().getChildAt(0)).getText().toString());
		float[] before = new float[9];
		added.getMatrix().getValues(before);
		int statusBar = unnamed.StatusBarUtil.getStatusBarHeight(editor);
		// the finger lands on the frame (its top-left corner), then moves (40, 100)
		int x = (int) added.leftTop.x + 15;
		int y = (int) added.leftTop.y + 100 + statusBar;
		touch(added, MotionEvent.ACTION_DOWN, x, y);
		touch(added, MotionEvent.ACTION_MOVE, x + 40, y + 100);
		touch(added, MotionEvent.ACTION_UP, x + 40, y + 100);
		float[] after = new float[9];
		added.getMatrix().getValues(after);
		assertEquals(before[Matrix.MTRANS_X] + 40, after[Matrix.MTRANS_X], 0.1);
		assertEquals(before[Matrix.MTRANS_Y] + 100, after[Matrix.MTRANS_Y], 0.1);
	}

	@Test
	public void editorColoursAndSizesTheText() {
		CreatePosterActivity editor = editor();
		TextView coach = editor.findViewById(R.id.zhaosheng_text1);
		// swatch: the input box's colour
		editor.findViewById(R.id.text_color_red).performClick();
		assertEquals(Color.parseColor("#d81e06"),
				((EditText) editor.findViewById(R.id.insert_edit)).getCurrentTextColor());
		// ... and of the text frame added next
		menu(editor, R.id.insert_text);
		((EditText) editor.findViewById(R.id.insert_edit)).setText("周末班");
		editor.findViewById(R.id.sure).performClick();
		FrameLayout frames = editor.findViewById(R.id.frame);
		AddWordFrame added = (AddWordFrame) frames.getChildAt(1);
		assertEquals(Color.parseColor("#d81e06"), ((TextView) added.getLayout().getChildAt(0)).getCurrentTextColor());
		// colour popup: every row of the template
		menu(editor, R.id.poster_color);
		shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.blue_text).performClick();
		assertEquals(Color.BLUE, coach.getCurrentTextColor());
		// size popup: the smallest step gives the name 7 + 12 sp
		menu(editor, R.id.size);
		PopupWindow size = shadowOf(TestSupport.app()).getLatestPopupWindow();
		View bar = size.getContentView().findViewById(R.id.total);
		// A touch at x = 0 on the total bar picks the smallest step. The expected size is 19 sp,
		// converted to pixels with scaledDensity.
		touch(bar, MotionEvent.ACTION_DOWN, 0, 10);
		touch(bar, MotionEvent.ACTION_UP, 0, 10);
		assertEquals(19f * editor.getResources().getDisplayMetrics().scaledDensity, coach.getTextSize(), 0.1);
	}

	@Test
	public void editorSavesAndSharesThePoster() throws Exception {
		CreatePosterActivity editor = editor();
		shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File dir = new File(Environment.getExternalStorageDirectory(), "51-coach");
		menu(editor, R.id.save);
		TestSupport.waitUntil(() -> "保存图片成功".equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		// ImageIO.read returns null for data it cannot decode, so a non-null result shows the
		// saved file is a readable image.
		assertNotNull(ImageIO.read(saved[0]));

		editor.findViewById(R.id.speed_share).performClick();
		Intent send = started(editor, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(new File(dir, "text.jpg").isFile());
	}

	@Test
	public void editorAddsAPictureFromTheGallery() {
		CreatePosterActivity editor = editor();
		menu(editor, R.id.insert_picture);
		// The insert_picture entry starts an ACTION_PICK; the result Uri is handed back, and the
		// picked picture becomes the background of a second frame.
		Intent pick = started(editor, Intent.ACTION_PICK);
		// the picked picture (a resource of the app stands in for the gallery's file)
		Uri picture = Uri.parse("android.resource://" + editor.getPackageName() + "/" + R.drawable.default_photo);
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		shadowOf(Looper.getMainLooper()).idle();
		FrameLayout frames = editor.findViewById(R.id.frame);
		assertEquals(2, frames.getChildCount());
		assertNotNull(((AddWordFrame) frames.getChildAt(1)).getLayout().getBackground());
	}
}
