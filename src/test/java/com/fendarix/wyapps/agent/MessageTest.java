/*
 * Robolectric tests of messaging, covering the friend list in the message centre, search, chat,
 * friend requests, pushed messages shown through notifications and ShowMessageActivity, and the
 * refresh in NotificationService. Each test starts the stub server, empties the static
 * ShowMessageActivity.messageList and logs in as the agent. It then drives the screens and reads
 * the server's tables through store() to see what the app actually sent. The helpers table and row
 * query that store, next pulls started intents until a screen of a given class appears, and
 * textView finds a filled text view inside a list. Tests that need the friend list loaded again
 * set AgentApplication's pending list to null first, and then treat its becoming non-null as the
 * signal that the load has finished.
 */
package com.fendarix.wyapps.agent;

import static com.fendarix.wyapps.agent.TestSupport.app;
import static com.fendarix.wyapps.agent.TestSupport.loginAsAgent;
import static com.fendarix.wyapps.agent.TestSupport.startServer;
import static com.fendarix.wyapps.agent.TestSupport.store;
import static com.fendarix.wyapps.agent.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fendarix.wyapps.agent.domain.MessageSender;
import com.fendarix.wyapps.agent.push.ShowMessageActivity;
import com.fendarix.wyapps.agent.service.GetMessageService;
import com.fendarix.wyapps.agent.service.NotificationService;
import com.fendarix.wyapps.agent.ui.CustomerActivity;
import com.fendarix.wyapps.agent.ui.MessageAddFriendActivity;
import com.fendarix.wyapps.agent.ui.MessageChatRoomActivity;
import com.fendarix.wyapps.agent.ui.MessageFindFriendActivity;
import com.fendarix.wyapps.agent.ui.MessageFragmentActivity;
import com.fendarix.wyapps.agent.ui.MessageSearchActivity;
import com.fendarix.wyapps.agent.utils.AgentApplication;
import com.fendarix.wyapps.agent.widget.WebViewActivity;
import com.google.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.ContactsManager;
import unnamed.FriendInfo;
import unnamed.RequestSender;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	/**
	 * messageList is static, so messages pushed in one test would otherwise still be there in the
	 * next; the push tests count its size.
	 */
	@Before
	public void setUp() throws Exception {
		startServer();
		ShowMessageActivity.messageList.clear();
	}

	/**
	 * Returns the live row list of a table in the server's store; tests add rows to it and expect
	 * the server to serve them.
	 */
	private static List<JSONObject> table(String name) {
		return store().table(name);
	}

	/**
	 * Linear scan that returns the first row whose field, read as a string, equals value, or null
	 * when no row matches. Calling value.equals means a row without that field never throws. For
	 * example, row("messages", "content", "欢迎来咨询") finds the reply sent from the push screen.
	 */
	private static JSONObject row(String table, String field, String value) {
		for (JSONObject r : table(table)) {
			if (value.equals(r.getString(field))) {
				return r;
			}
		}
		return null;
	}

	/** The next screen a started of this class (screens started before, such as the main screen at login, are passed over). */
	private static Intent next(Activity a, Class<?> screen) {
		Intent intent;
		// getNextStartedActivity removes each intent it returns, so intents for other screens are
		// consumed here and lost. If the queue runs dry before a match, the assertNotNull fails
		// the test with the screen's name.
		do {
			intent = shadowOf(a).getNextStartedActivity();
			assertNotNull(screen.getName() + " not started", intent);
		} while (!screen.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	/** The first view under root with this id whose text is set. */
	private static TextView textView(View root, int id) {
		// Depth-first search. The id is compared before the cast, so only views with that id are
		// cast to TextView. Views with that id but empty text are skipped, and their children are
		// searched instead.
		if (root.getId() == id && ((TextView) root).getText().length() > 0) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = textView(((ViewGroup) root).getChildAt(i), id);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Three friends plus one letter header per group give 6 items, in the order header, friend,
	 * header, friend, header, friend.
	 */
	@Test
	public void messageCentreGroupsFriendsByPinyinAndSearchFindsByName() throws Exception {
		loginAsAgent();
		AgentApplication.getInstance().setPendingList(null);
		MessageFragmentActivity centre = Robolectric.buildActivity(MessageFragmentActivity.class).setup().get();
		ListView contacts = centre.findViewById(R.id.mymessage_listview);
		waitUntil(() -> AgentApplication.getInstance().getPendingList() != null);
		// 管理员 → G, 教练老张 → J, 学员小李 → X: a header row before each group
		assertEquals(6, contacts.getAdapter().getCount());
		assertEquals("G", contacts.getAdapter().getItem(0));
		assertEquals("管理员", ((FriendInfo) contacts.getAdapter().getItem(1)).getFriendName());
		assertEquals("J", contacts.getAdapter().getItem(2));
		assertEquals("X", contacts.getAdapter().getItem(4));

		// Position 3 is the friend right after the "J" header at 2, the coach with id c1001.
		contacts.performItemClick(null, 3, 3);
		Intent chat = next(centre, MessageChatRoomActivity.class);
		assertEquals("c1001", chat.getStringExtra("receiverId"));

		centre.findViewById(R.id.message_searchbtn).performClick();
		MessageSearchActivity search = Robolectric.buildActivity(MessageSearchActivity.class,
				next(centre, MessageSearchActivity.class)).setup().get();
		((EditText) search.findViewById(R.id.message_search_editText)).setText("老张");
		// The result list follows the typed text directly; no button press is needed.
		ListView results = search.findViewById(R.id.message_search_result);
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("教练老张", ((FriendInfo) results.getAdapter().getItem(0)).getFriendName());
	}

	@Test
	public void chatSendsStoresCopiesAndEnlarges() throws Exception {
		loginAsAgent();
		Intent intent = new Intent(app(), MessageChatRoomActivity.class).putExtra("receiverId", "c1001")
				.putExtra("receiverName", "教练老张").putExtra("companyId", "1001");
		MessageChatRoomActivity room = Robolectric.buildActivity(MessageChatRoomActivity.class, intent).setup().get();
		((EditText) room.findViewById(R.id.message_chatroom_editText)).setText("明天可以练车吗");
		room.findViewById(R.id.message_chatroom_sendbtn).performClick();
		waitUntil(() -> {
			try {
				return row("messages", "content", "明天可以练车吗") != null;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		JSONObject sent = row("messages", "content", "明天可以练车吗");
		assertEquals("c1001", sent.getString("target"));
		assertEquals("a1001", sent.getString("senderId"));
		// The sender list's first entry is this conversation, with the sent line as its last
		// content.
		MessageSender conversation = ContactsManager.getInstance(app()).getSenders().get(0);
		assertEquals("c1001", conversation.getSenderId());
		assertEquals("明天可以练车吗", conversation.getLastContent());

		ListView list = room.findViewById(R.id.consult_listview);
		shadowOf(list).populateItems();
		// After populateItems the sent line is drawn in a listview_consult_huifu_maintv view; the
		// search skips any empty views with that id.
		TextView bubble = textView(list, R.id.listview_consult_huifu_maintv);
		assertEquals("明天可以练车吗", bubble.getText().toString());
		bubble.performLongClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		// popup_text_messae is the copy entry of the long-press popup.
		popup.getContentView().findViewById(R.id.popup_text_messae).performClick();
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("明天可以练车吗", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The enlarged jump_layout is checked only after the second of two clicks.
		bubble.performClick();
		bubble.performClick();
		assertEquals(View.VISIBLE, room.findViewById(R.id.jump_layout).getVisibility());
		assertEquals("明天可以练车吗", ((TextView) room.findViewById(R.id.jump_text)).getText().toString());
	}

	@Test
	public void findFriendByNicknameSendsRequestAndQrOpensTheUser() throws Exception {
		loginAsAgent();
		MessageFindFriendActivity find = Robolectric.buildActivity(MessageFindFriendActivity.class).setup().get();
		((EditText) find.findViewById(R.id.message_findFriend_editText)).setText("小赵");
		find.findViewById(R.id.message_findFriend_findbtn).performClick();
		Intent found = next(find, MessageAddFriendActivity.class);
		MessageAddFriendActivity add = requestFirstFound(found);
		waitUntil(add::isFinishing);
		assertEquals("请求发送成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("a1001", row("friendRequests", "friendId", "a2001").getString("userId"));
		// asking again is refused with the server's reason
		requestFirstFound(found);
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("添加好友失败"));
		assertEquals("添加好友失败！已发送过申请，请等待对方确认请重试！", ShadowToast.getTextOfLatestToast());

		// With the camera permission already granted, the capture button goes to the scanner
		// without asking.
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		MessageFindFriendActivity scan = Robolectric.buildActivity(MessageFindFriendActivity.class).setup().get();
		scan.findViewById(R.id.message_findFriend_capture).performClick();
		// The scanner is queued some time after the click; the wait ignores the CustomerActivity
		// left in the queue by the login.
		waitUntil(() -> shadowOf(scan).peekNextStartedActivity() != null
				&& !CustomerActivity.class.getName().equals(shadowOf(scan).peekNextStartedActivity().getComponent().getClassName()));
		Intent capture = next(scan, CaptureActivity.class);
		// The scan result is a name and a user id joined by a comma; "管理员,m1001" gives USER_ID
		// m1001 and find_way 2.
		shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", "管理员,m1001"));
		Intent byQr = next(scan, MessageAddFriendActivity.class);
		assertEquals(2, byQr.getIntExtra("find_way", 0));
		assertEquals("m1001", byQr.getStringExtra("USER_ID"));
	}

	/**
	 * Builds the add screen from the search intent, waits for exactly one found user, clicks that
	 * user and confirms the alert. The activity is returned so the caller can wait for it to
	 * finish. Each call builds a fresh screen, so the same intent can send the request twice.
	 */
	private static MessageAddFriendActivity requestFirstFound(Intent found) {
		MessageAddFriendActivity add = Robolectric.buildActivity(MessageAddFriendActivity.class, found).setup().get();
		ListView users = add.findViewById(R.id.message_addfriend_friends);
		waitUntil(() -> users.getAdapter().getCount() == 1);
		users.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return add;
	}

	@Test
	public void pushedMessagesAreNotifiedShownRepliedAndOpenTheirUrl() throws Exception {
		loginAsAgent();
		GetMessageService service = Robolectric.buildService(GetMessageService.class).create().get();
		RequestSender.send(app(), service, 4130);
		waitUntil(() -> ShowMessageActivity.messageList.size() == 2);
		// Before the screen is shown, the message from s1001 in company 1001 counts as unread;
		// showing it brings the count to 0 below.
		assertEquals(1, ContactsManager.getInstance(app()).getUnreadCount("s1001", "1001"));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ShowMessageActivity.class.getName(), open.getComponent().getClassName());

		ShowMessageActivity show = Robolectric.buildActivity(ShowMessageActivity.class, open).setup().get();
		TextView content = show.findViewById(R.id.push_message);
		assertEquals("学员小李:你好，想咨询一下C1报名", content.getText().toString());
		// "1/2" means the first of the two fetched messages is on screen.
		assertEquals("1/2", ((TextView) show.findViewById(R.id.push_num)).getText().toString());
		assertEquals(0, ContactsManager.getInstance(app()).getUnreadCount("s1001", "1001"));
		((EditText) show.findViewById(R.id.push_edit)).setText("欢迎来咨询");
		// push_btn1 sends the typed reply and moves on to the next message, whose sender is 管理员.
		// The reply carries the id of the message it answers as sourceId, here msg1001-1.
		show.findViewById(R.id.push_btn1).performClick();
		waitUntil(() -> content.getText().toString().startsWith("管理员:"));
		JSONObject reply = row("messages", "content", "欢迎来咨询");
		assertEquals("s1001", reply.getString("target"));
		assertEquals("msg1001-1", reply.getString("sourceId"));

		((ViewGroup) show.findViewById(R.id.push_reply_content01)).getChildAt(0).performClick();
		show.findViewById(R.id.push_btn1).performClick();
		Intent web = next(show, WebViewActivity.class);
		assertEquals("http://127.0.0.1:18080/schools", web.getStringExtra("url"));
		waitUntil(show::isFinishing);
		assertEquals("openURL", row("messages", "content", "【查看详情】").getString("actType"));
	}

	@Test
	public void notificationChoiceWithoutLinkIsRepliedAndNotCarriedToTheNextMessage() throws Exception {
		loginAsAgent();
		for (JSONObject m : table("messages")) {
			m.put("delivered", true);
		}
		JSONObject notify = JSONObject.parseObject("{\"id\":\"msg1001-3\",\"senderId\":\"m1001\",\"senderName\":\"管理员\","
				+ "\"target\":\"a1001\",\"companyId\":\"1001\",\"content\":\"周六加班吗\",\"flag\":\"SEND\",\"msgType\":\"NOTIFY\","
				+ "\"contentType\":\"TXT\",\"range\":\"SINGLE\",\"actType\":\"agree=同意,refuse=拒绝\",\"sendTime\":1709262000000}");
		// The copy goes through a JSON string, so removing actType from chat leaves notify
		// unchanged.
		JSONObject chat = JSONObject.parseObject(notify.toJSONString());
		chat.fluentPut("id", "msg1001-4").fluentPut("content", "收到请回复").fluentPut("msgType", "SNS").remove("actType");
		table("messages").add(notify);
		table("messages").add(chat);
		RequestSender.send(app(), Robolectric.buildService(GetMessageService.class).create().get(), 4130);
		waitUntil(() -> ShowMessageActivity.messageList.size() == 2);

		// Built with no intent: the screen reads the static messageList filled by the fetch.
		ShowMessageActivity show = Robolectric.buildActivity(ShowMessageActivity.class).setup().get();
		TextView content = show.findViewById(R.id.push_message);
		((ViewGroup) show.findViewById(R.id.push_reply_content01)).getChildAt(0).performClick();
		show.findViewById(R.id.push_btn1).performClick();
		waitUntil(() -> content.getText().toString().endsWith("收到请回复"));
		assertEquals("agree", row("messages", "content", "【同意】").getString("actType"));
		((EditText) show.findViewById(R.id.push_edit)).setText("好的");
		show.findViewById(R.id.push_btn1).performClick();
		waitUntil(show::isFinishing);
		assertNotNull(row("messages", "content", "好的"));
	}

	@Test
	public void addFriendListShowsTheFaceOnItsOwnRow() throws Exception {
		loginAsAgent();
		store().find("accounts", "a1001").getJSONObject("detailInfo").put("face", "/upload/face/a1001.png");
		Intent intent = new Intent(app(), MessageAddFriendActivity.class).putExtra("find_way", 1).putExtra("nickName", "招生员");
		MessageAddFriendActivity add = Robolectric.buildActivity(MessageAddFriendActivity.class, intent).setup().get();
		ListView users = add.findViewById(R.id.message_addfriend_friends);
		waitUntil(() -> users.getAdapter().getCount() == 2);
		shadowOf(users).populateItems();
		// the first loaded face is seen task by task, before the list lays its rows out again
		ImageView face = null;
		// Runs the main looper one task at a time for up to 15 s, sleeping 10 ms whenever it is
		// idle so background work can post. This lets the test see the rows right after the face
		// arrives, before any later relayout.
		for (long end = System.currentTimeMillis() + 15000; face == null && System.currentTimeMillis() < end;) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			for (int i = 0; i < users.getChildCount(); i++) {
				ImageView icon = users.getChildAt(i).findViewById(R.id.content_icon);
				// A loaded face is not created from the default_photo resource. All rows are
				// checked in the pass that first finds one, so if two rows changed, the later row
				// is kept and the assertion below fails.
				if (shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.default_photo) {
					face = icon;
				}
			}
		}
		assertEquals(users.getChildAt(0).findViewById(R.id.content_icon), face);
	}

	@Test
	public void searchTypedBeforeTheFriendsAreLoadedFindsThemAfterwards() throws Exception {
		loginAsAgent();
		AgentApplication.getInstance().setPendingList(null);
		MessageSearchActivity search;
		EditText box;
		// Holding the ContactsManager class lock while the screen is set up and the text typed
		// holds back the local friend query until after the typing.
		synchronized (ContactsManager.class) { // the local friend query waits until the user has typed
			search = Robolectric.buildActivity(MessageSearchActivity.class).setup().get();
			box = search.findViewById(R.id.message_search_editText);
			box.setText("老张");
		}
		ListView results = search.findViewById(R.id.message_search_result);
		assertEquals(0, results.getAdapter().getCount());
		waitUntil(() -> search.findViewById(R.id.loading_img).getVisibility() == View.GONE);
		// Changing the text and setting it back runs the search again, now against the loaded
		// friends.
		box.setText("老");
		box.setText("老张");
		assertEquals(1, results.getAdapter().getCount());
	}

	@Test
	public void friendWithoutPinyinIsListedUnderHash() throws Exception {
		loginAsAgent();
		JSONObject friend = JSONObject.parseObject(row("friends", "friendId", "c1001").toJSONString());
		table("friends").add(friend.fluentPut("id", "f1001-9").fluentPut("friendId", "a2001").fluentPut("friendName", "（新）招生员小赵"));
		AgentApplication.getInstance().setPendingList(null);
		MessageFragmentActivity centre = Robolectric.buildActivity(MessageFragmentActivity.class).setup().get();
		ListView contacts = centre.findViewById(R.id.mymessage_listview);
		waitUntil(() -> AgentApplication.getInstance().getPendingList() != null);
		assertEquals(8, contacts.getAdapter().getCount());
		assertEquals("#", contacts.getAdapter().getItem(6));
		assertEquals("a2001", ((FriendInfo) contacts.getAdapter().getItem(7)).getFriendId());
	}

	@Test
	public void notificationServiceStopsItsRefreshWhenDestroyed() {
		ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		NotificationService service = controller.get();
		assertTrue(service.emptyHandler.hasCallbacks(service.refreshTask));
		controller.destroy();
		assertFalse(service.emptyHandler.hasCallbacks(service.refreshTask));
	}
}
