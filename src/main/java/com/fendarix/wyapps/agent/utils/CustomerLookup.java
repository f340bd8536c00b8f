/*
 * Keeps a local SQLite table that maps a phone number to a customer's JSON info and the school key
 * it came from. replaceSchool reloads one school's rows in a single transaction, and findByPhone
 * reads one number back. Both pass the number through normalize, so stored and queried forms
 * match.
 */
package com.fendarix.wyapps.agent.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fendarix.wyapps.agent.model.CustomerRecord;

import java.util.List;

import unnamed.PreferenceHelper;

/**
 * 来电通的本地库：按电话号码存放客户资料（JSON）与所属驾校（公司ID）。
 */
public class CustomerLookup extends SQLiteOpenHelper {

	/**
	 * One shared helper, so every caller uses the same database connection.
	 */
	private static CustomerLookup instance;

	private final Context context;

	private CustomerLookup(Context context) {
		super(context, "caller.db", null, 1);
		this.context = context;
	}

	public static synchronized CustomerLookup getInstance(Context context) {
		if (instance == null) {
			// Holding the application context keeps the singleton from pinning an activity.
			instance = new CustomerLookup(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// phone is the primary key, so a number holds one row even if it appears in several
		// schools.
		db.execSQL("CREATE TABLE customers (phone TEXT PRIMARY KEY, info TEXT, school TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 下载数据时是否提示（用户设置 "isNotify"，默认提示） */
	public boolean isNotifyEnabled() {
		return PreferenceHelper.getPreferences(context).getBoolean("isNotify", true);
	}

	/** 号码对应的客户，没有时返回 null */
	public CustomerRecord findByPhone(String phone) {
		if (phone == null) {
			return null;
		}
		// try-with-resources closes the cursor on every path, including the early null return.
		try (Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT info, school FROM customers WHERE phone = ?", new String[] { normalize(phone) })) {
			if (!cursor.moveToFirst()) {
				return null;
			}
			CustomerRecord record = new CustomerRecord();
			record.setInfoJson(cursor.getString(0));
			record.setSchoolKey(cursor.getString(1));
			return record;
		}
	}

	/** 用 records 替换驾校 schoolKey 的全部客户 */
	public void replaceSchool(String schoolKey, List<String[]> records) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and the inserts commit together, so if any step throws, the old rows stay.
		db.beginTransaction();
		try {
			db.delete("customers", "school = ?", new String[] { String.valueOf(schoolKey) });
			for (String[] record : records) {
				ContentValues values = new ContentValues();
				values.put("phone", normalize(record[0]));
				values.put("info", record[1]);
				values.put("school", schoolKey);
				// replace overwrites a row with the same phone, so a number that recurs keeps its
				// last record, even if that row came from another school.
				db.replace("customers", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 去掉 "+86"、"-" 与空格 */
	private static String normalize(String phone) {
		// For example, "+86 12-34" becomes "1234".
		return phone.replace("+86", "").replace("-", "").replace(" ", "");
	}
}
