package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 本地库：好友、会话与消息。
 */
public class ContactsManager extends SQLiteOpenHelper {

	private static ContactsManager instance;

	private ContactsManager(Context context) {
		super(context, "contacts.db", null, 1);
	}

	public static synchronized ContactsManager getInstance(Context context) {
		if (instance == null) {
			instance = new ContactsManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE friends (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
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

	/**
	 * 把 name、phone 加入手机通讯录；号码已在通讯录中时不加。返回新增的联系人数（0 或 1）。
	 */
	public int addContact(Context context, String name, String phone, String remark) {
		if (phone == null || phone.length() == 0) {
			return 0;
		}
		try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[] { phone }, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return 0;
			}
		}
		Uri rawContact = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		long rawContactId = ContentUris.parseId(rawContact);
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
		values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		if (remark != null && remark.length() > 0) {
			values = new ContentValues();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Note.NOTE, remark);
			context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}
		return 1;
	}
}
