/*
 * Robolectric tests for caller identification, the call overlay and importing students into the
 * phone's contacts. setUp closes and clears the CustomerLookup singleton through reflection, so
 * each test downloads its data anew, and it grants the phone-state and call-log permissions. The
 * helpers send phone-state broadcasts, collect overlay windows added through the WindowManager
 * that contain a student-name view, and read text from them. FakeContacts is registered under the
 * contacts authority; it records every inserted phone number and answers number lookups from that
 * record.
 */
package com.fendarix.wyapps.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fendarix.wyapps.agent.service.ImportPhoneBookService;
import com.fendarix.wyapps.agent.service.LoadStudentInfoForPhoneService;
import com.fendarix.wyapps.agent.ui.CustomerActivity;
import com.fendarix.wyapps.agent.utils.CustomerLookup;
import com.fendarix.wyapps.agent.widget.CustomerPopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// The private static instance field is read and written through reflection. An existing
		// instance is closed before the field is set to null, so getInstance builds a new lookup
		// in this test.
		Field instance = CustomerLookup.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (instance.get(null) != null) ((CustomerLookup) instance.get(null)).close();
		instance.set(null, null);
		shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
	}

	/** Logs in, opens the main screen and runs the caller-data service it starts. */
	private void loginAndDownload() {
		// Building the main screen with the login intent starts services. The loop skips each
		// started service that is not the caller-data one and fails as soon as the queue runs out.
		Robolectric.buildActivity(CustomerActivity.class, TestSupport.loginAsAgent()).setup();
		Intent service;
		do {
			service = shadowOf(TestSupport.app()).getNextStartedService();
			assertNotNull("caller-data service not started", service);
		} while (service.getComponent() == null
				|| !LoadStudentInfoForPhoneService.class.getName().equals(service.getComponent().getClassName()));
		// Robolectric only records startService calls, so the service is created and started by
		// hand with startId 1.
		Robolectric.buildService(LoadStudentInfoForPhoneService.class, service).create().startCommand(0, 1);
		// Waits until a known customer number resolves, which shows that the downloaded data has
		// been stored.
		TestSupport.waitUntil(() -> CustomerLookup.getInstance(TestSupport.app()).findByPhone("13800000004") != null);
	}

	private static void phoneState(int state, String number) {
		// The call state is set on the TelephonyManager shadow before the broadcast, so a receiver
		// that queries it sees the same state.
		shadowOf((TelephonyManager) TestSupport.app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		TestSupport.app().sendBroadcast(intent);
		// Runs the main looper so the receiver, and anything it posts without delay, has run
		// before the test checks overlays.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<View> overlays() {
		WindowManager wm = (WindowManager) TestSupport.app().getSystemService(Context.WINDOW_SERVICE);
		List<View> overlays = new ArrayList<>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// Only windows containing the student-name view count as caller overlays. Any other
			// window is ignored.
			if (view.findViewById(R.id.phone_ui_student_name) != null) overlays.add(view);
		}
		return overlays;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void mainScreenDownloadsTheSchoolsCustomersForCallerId() {
		loginAndDownload();
		// The lookup keeps each customer's data as a JSON string, from which name and createDate
		// are read.
		JSONObject info = JSONObject.parseObject(CustomerLookup.getInstance(TestSupport.app()).findByPhone("13800000001").getInfoJson());
		assertEquals("张三", info.getString("name"));
		assertEquals("2024-03-01 10:00:00", info.getString("createDate"));
		// The customer is filed under school key 1001.
		assertEquals("1001", CustomerLookup.getInstance(TestSupport.app()).findByPhone("13800000001").getSchoolKey());
	}

	@Test
	public void ringingCustomerShowsTheOverlayUntilTheCallEnds() {
		loginAndDownload();
		phoneState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
		List<View> shown = overlays();
		// One overlay shows the customer's name, the school and the report time.
		assertEquals(1, shown.size());
		assertEquals("张三", text(shown.get(0), R.id.phone_ui_student_name));
		assertEquals("示例驾校", text(shown.get(0), R.id.phone_title_city));
		assertEquals("报备时间：2024-03-01 10:00:00", text(shown.get(0), R.id.customer_ui_data_text1));

		// Going idle doesn't remove the overlay at once. It goes only after the main looper has
		// run for up to a second.
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(1, overlays().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void unknownCallerIsSavedAsCustomerOfTheChosenSchool() throws Exception {
		loginAndDownload();
		phoneState(TelephonyManager.CALL_STATE_RINGING, "13912345678");
		// An unknown number shows no overlay while ringing.
		assertTrue(overlays().isEmpty());
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		// Going idle then starts the add-customer popup. The loop skips other started activities
		// and fails if the popup never comes.
		Intent popup;
		do {
			popup = shadowOf(TestSupport.app()).getNextStartedActivity();
			assertNotNull("add-customer popup not started", popup);
		} while (!CustomerPopupWindow.class.getName().equals(popup.getComponent().getClassName()));
		CustomerPopupWindow activity = Robolectric.buildActivity(CustomerPopupWindow.class, popup).setup().get();
		assertEquals("13912345678", ((EditText) activity.findViewById(R.id.comster_popwin_phone)).getText().toString());
		// The school spinner starts on 示例驾校.
		assertEquals("示例驾校", ((android.widget.Spinner) activity.findViewById(R.id.comster_popwin_school)).getSelectedItem());
		((EditText) activity.findViewById(R.id.comster_popwin_name)).setText("李四");
		activity.findViewById(R.id.comster_popwin_sure).performClick();
		TestSupport.waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// CustomerTest.customer returns the row saved for this number, checked for name and
		// ownerId.
		JSONObject saved = CustomerTest.customer("13912345678");
		assertEquals("李四", saved.getString("name"));
		assertEquals("a1001", saved.getString("ownerId"));
	}

	@Test
	public void importPhoneBookServiceAddsTheCurrentStudentsToTheContacts() {
		TestSupport.loginAsAgent();
		// Registers FakeContacts under the contacts authority, so the service's queries and
		// inserts reach it.
		FakeContacts contacts = Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		Intent intent = new Intent(TestSupport.app(), ImportPhoneBookService.class);
		// A non-null resolve shows the service is declared for this package.
		assertNotNull(TestSupport.app().getPackageManager().resolveService(intent, 0));
		Robolectric.buildService(ImportPhoneBookService.class, intent).create().startCommand(0, 1);
		// Three students are added. 13600000104 is not among the inserted numbers.
		TestSupport.waitUntil(() -> "通讯录同步完毕，本次新增了3个学员。".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(contacts.phones.contains("13600000101"));
		assertFalse(contacts.phones.contains("13600000104"));
	}

	@Test
	public void importPhoneBookServiceAlsoImportsTheEleventhStudent() {
		TestSupport.loginAsAgent();
		// Copies student st1001-1 eight times with ids st1001-5 to st1001-12 and phones
		// 13600000115 to 13600000122. For example, i = 5 gives "136000001" + 15.
		for (int i = 5; i <= 12; i++) {
			JSONObject student = JSONObject.parseObject(TestSupport.store().find("students", "st1001-1").toJSONString());
			TestSupport.store().table("students").add(student.fluentPut("id", "st1001-" + i).fluentPut("phone", "136000001" + (10 + i)));
		}
		FakeContacts contacts = Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		Robolectric.buildService(ImportPhoneBookService.class, new Intent(TestSupport.app(), ImportPhoneBookService.class)).create().startCommand(0, 1);
		TestSupport.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("通讯录同步"));
		// The 3 original students plus 8 copies make 11 added, and the last copy's number
		// 13600000122 is among the inserts.
		assertEquals("通讯录同步完毕，本次新增了11个学员。", ShadowToast.getTextOfLatestToast());
		assertTrue(contacts.phones.contains("13600000122"));
	}

	@Test
	public void fullScreenModeAnswersTogglesTheSpeakerAndResetsIt() {
		loginAndDownload();
		// isHalf false selects the full-screen overlay. It is removed in finally so that later
		// tests see the default.
		PreferenceHelper.getPreferences(TestSupport.app()).edit().putBoolean("isHalf", false).commit();
		try {
			// An outgoing-call broadcast shows the overlay as well.
			Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
			outgoing.putExtra(Intent.EXTRA_PHONE_NUMBER, "13800000002");
			TestSupport.app().sendBroadcast(outgoing);
			shadowOf(Looper.getMainLooper()).idle();
			View overlay = overlays().get(0);
			assertEquals("李四", text(overlay, R.id.phone_ui_student_name));
			// The button reads 免提 before the click and 听筒 after it, once the speaker is on.
			assertEquals("免提", text(overlay, R.id.phone_ui_answer_text));
			AudioManager audio = (AudioManager) TestSupport.app().getSystemService(Context.AUDIO_SERVICE);
			overlay.findViewById(R.id.phone_ui_answer).performClick();
			assertTrue(audio.isSpeakerphoneOn());
			assertEquals("听筒", text(overlay, R.id.phone_ui_answer_text));

			// Ending the call removes the overlay within a second and turns the speaker back off.
			phoneState(TelephonyManager.CALL_STATE_IDLE, null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(overlays().isEmpty());
			assertFalse(audio.isSpeakerphoneOn());
		} finally {
			PreferenceHelper.getPreferences(TestSupport.app()).edit().remove("isHalf").commit();
		}
	}

	/** The phone's contacts as a provider: raw contacts and their data rows, phone numbers queried. */
	public static class FakeContacts extends ContentProvider {
		/**
		 * Numbers from every inserted phone data row, in insert order.
		 */
		final List<String> phones = new ArrayList<>();
		/**
		 * Ids for the returned URIs start at 1 and rise with each insert.
		 */
		private long nextId = 1;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// A query matches when its first selection argument is a recorded number. The match is
			// one row of nulls in the requested columns, enough to count as an existing contact.
			if (args != null && phones.contains(args[0])) {
				cursor.addRow(new Object[projection.length]);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Only phone rows are recorded. Raw contact and name rows just get an id.
			if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
				phones.add(values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
			return ContentUris.withAppendedId(uri, nextId++);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
