package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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
}
