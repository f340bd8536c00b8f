/*
 * Keeps chat data in a local SQLite database with three tables. friends holds one JSON row per
 * friend. senders holds one conversation row per logged-in user, sender and company, with the last
 * message and the unread count. messages holds JSON messages per user and peer. Reads and writes
 * key on the logged-in user from AppContext unless a user id is passed in, and text maps null keys
 * to empty strings on both sides so equality lookups match. The class also adds contacts to the
 * phone's address book through the contacts provider.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;


import java.util.ArrayList;
import com.alibaba.fastjson.JSON;
import com.dravofen.android.base.AppContext;
import com.dravofen.message.domain.Message;
import com.fendarix.wyapps.agent.domain.MessageSender;
import com.fendarix.wyapps.agent.model.ChatMessage;

import java.util.Collections;
import java.util.List;

/**
 * 本地库：好友、会话与消息。
 */
public class ContactsManager extends SQLiteOpenHelper {

	/**
	 * Shared instance, replaced when a different application context is passed in.
	 */
	private static ContactsManager instance;

	/** 每页消息条数 */
	public static final int PAGE_SIZE = 10;

	private final Context context;

	private ContactsManager(Context context) {
		super(context, "contacts.db", null, 1);
		this.context = context;
	}

	/** 每个应用进程（Application）一个实例 */
	public static synchronized ContactsManager getInstance(Context context) {
		// Stores the application context rather than the caller's, so an Activity passed in is not
		// held by the singleton.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new ContactsManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Friends and messages are stored as JSON text in data columns, so new fields on those
		// objects need no schema change.
		db.execSQL("CREATE TABLE friends (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
		db.execSQL("CREATE TABLE senders (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, sender_id TEXT,"
				+ " company_id TEXT, sender_name TEXT, last_content TEXT, sender_time TEXT, not_read_num INTEGER)");
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, receiver_id TEXT,"
				+ " data TEXT)");
	}

	/** 打开库前无须准备：库在第一次使用时建立 */
	public static void init() {
	}

	/** 空值按空串存取，好让 "= ?" 能比较 */
	private static String text(String s) {
		// SQL NULL never equals a bound value, so without this mapping a row saved with a null id
		// could not be found again.
		return s == null ? "" : s;
	}

	/** 登录用户的会话列表，最近的在前 */
	public List<MessageSender> getSenders() {
		List<MessageSender> senders = new ArrayList<MessageSender>();
		// Newest first by sender_time string order, with _id breaking ties in favour of the latest
		// insert.
		try (Cursor c = getReadableDatabase().rawQuery("SELECT sender_id, sender_name, company_id, last_content,"
				+ " sender_time, not_read_num, user_id FROM senders WHERE user_id = ? ORDER BY sender_time DESC, _id DESC",
				new String[] { text(AppContext.userId) })) {
			while (c.moveToNext()) {
				MessageSender sender = new MessageSender();
				sender.setSenderId(c.getString(0));
				sender.setSenderName(c.getString(1));
				sender.setCompanyId(c.getString(2));
				sender.setLastContent(c.getString(3));
				sender.setSenderTime(c.getString(4));
				sender.setNotReadNum(c.getInt(5));
				sender.setUserId(c.getString(6));
				senders.add(sender);
			}
		}
		return senders;
	}

	/** 会话列表的另一种写法（MessageChatFragment） */
	public List<ChatMessage> getChatMessages() {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		for (MessageSender sender : getSenders()) {
			ChatMessage chat = new ChatMessage();
			chat.setSenderId(sender.getSenderId());
			chat.setName(sender.getSenderName());
			chat.setTime(sender.getSenderTime());
			chat.setContent(sender.getLastContent());
			// Maps each conversation row to the ChatMessage shape, keeping the same newest-first
			// order.
			chat.setUnreadCount(sender.getNotReadNum());
			list.add(chat);
		}
		return list;
	}

	/**
	 * 保存会话行：已有则更新最后一条内容与时间，没有则新建。read 为 false（收到的新消息）时未读数加一。
	 */
	public void saveSender(MessageSender sender, boolean read) {
		// Falls back to the logged-in user when the sender carries none.
		String userId = text(sender.getUserId() != null ? sender.getUserId() : AppContext.userId);
		String[] key = new String[] { userId, text(sender.getSenderId()), text(sender.getCompanyId()) };
		ContentValues values = new ContentValues();
		values.put("sender_name", sender.getSenderName());
		values.put("last_content", sender.getLastContent());
		values.put("sender_time", sender.getSenderTime());
		SQLiteDatabase db = getWritableDatabase();
		// Reads the current count first: a new message from a sender with 2 unread stores 3, while
		// a read save keeps 2; a missing row reads as 0.
		int unread = getUnreadCount(userId, key[1], key[2]);
		values.put("not_read_num", read ? Math.max(unread, 0) : Math.max(unread, 0) + 1);
		// Update first and insert only when no row matched, so each user, sender and company key
		// keeps a single row.
		if (db.update("senders", values, "user_id = ? AND sender_id = ? AND company_id = ?", key) == 0) {
			values.put("user_id", key[0]);
			values.put("sender_id", key[1]);
			values.put("company_id", key[2]);
			db.insert("senders", null, values);
		}
	}

	public int getUnreadCount(String senderId, String companyId) {
		return getUnreadCount(text(AppContext.userId), senderId, companyId);
	}

	private int getUnreadCount(String userId, String senderId, String companyId) {
		try (Cursor c = getReadableDatabase().rawQuery("SELECT not_read_num FROM senders"
				+ " WHERE user_id = ? AND sender_id = ? AND company_id = ?",
				new String[] { text(userId), text(senderId), text(companyId) })) {
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
	}

	public void updateUnreadCount(String userId, String senderId, String companyId, int count) {
		ContentValues values = new ContentValues();
		values.put("not_read_num", count);
		getWritableDatabase().update("senders", values, "user_id = ? AND sender_id = ? AND company_id = ?",
				new String[] { text(userId), text(senderId), text(companyId) });
	}

	/** 打开与 receiverId 的会话：把该会话的未读数置为 unread */
	public void loadChat(String userId, String receiverId, String companyId, int unread) {
		ContentValues values = new ContentValues();
		values.put("not_read_num", unread);
		// The filter is user and sender, so the count is set on each of that sender's rows.
		getWritableDatabase().update("senders", values, "user_id = ? AND sender_id = ?",
				new String[] { text(userId), text(receiverId) });
	}

	/** 与 receiverId 的最近 (page + 1) 页消息，按时间先后 */
	public List<Message> getMessages(String receiverId, int page) {
		String userId = text(AppContext.userId);
		List<Message> messages = new ArrayList<Message>();
		try (Cursor c = getReadableDatabase().rawQuery("SELECT data FROM messages WHERE user_id = ? AND receiver_id = ?"
				+ " ORDER BY _id DESC LIMIT ?", new String[] { userId, text(receiverId), String.valueOf((page + 1) * PAGE_SIZE) })) {
			while (c.moveToNext()) {
				messages.add(JSON.parseObject(c.getString(0), Message.class));
			}
		}
		Collections.reverse(messages);
		return messages;
	}

	/** 存一条与 receiverId 往来的消息（属登录用户） */
	public void saveMessage(Message message, String receiverId) {
		ContentValues values = new ContentValues();
		values.put("user_id", text(AppContext.userId));
		values.put("receiver_id", text(receiverId));
		// The whole message is stored as JSON and parsed back in getMessages.
		values.put("data", JSON.toJSONString(message));
		getWritableDatabase().insert("messages", null, values);
	}

	/** 登录用户 userId 的好友（本地） */
	public List<FriendInfo> queryFriends(String userId) {
		List<FriendInfo> friends = new ArrayList<FriendInfo>();
		try (Cursor c = getReadableDatabase().rawQuery("SELECT data FROM friends ORDER BY _id", null)) {
			while (c.moveToNext()) {
				FriendInfo friend = JSON.parseObject(c.getString(0), FriendInfo.class);
				// Friends saved without a userId are returned for any user.
				if (friend.getUserId() == null || friend.getUserId().equals(userId)) {
					friends.add(friend);
				}
			}
		}
		return friends;
	}

	/** 在手机通讯录里新建联系人，返回新建的条数（0 或 1） */
	public int addContact(Context context, String name, String phone, String email) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The raw contact insert comes first; the later rows use back reference 0 to attach to the
		// id it creates.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
		// The email row is added only for a non-blank address.
		if (StringUtil.isNotBlank(email)) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA, email).build());
		}
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			// The operations go to the provider as one batch; any failure is logged and reported
			// as 0.
			return 1;
		} catch (Exception e) {
			LogUtil.error("ContactsManager", e);
			return 0;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public int getFriendCount() {
		try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM friends", null)) {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		}
	}

	/** 用 friends 替换本地的好友表 */
	public void saveFriends(List<FriendInfo> friends) {
		SQLiteDatabase db = getWritableDatabase();
		// If an insert throws, endTransaction without success rolls back the delete too, leaving
		// the old friends in place.
		db.beginTransaction();
		try {
			db.delete("friends", null, null);
			for (FriendInfo friend : friends) {
				ContentValues values = new ContentValues();
				values.put("data", JSON.toJSONString(friend));
				db.insert("friends", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

}
