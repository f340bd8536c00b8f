/*
 * Reads the call log into three lists that share an index (phones, names and the display rows), so
 * list position i means phones.get(i) and names.get(i). On confirm, the checked positions become
 * ContactInfo entries, which ApiRequests.saveMembers sends on a background thread. The outcome is
 * then shown back on the main thread.
 */
package com.fendarix.wyapps.agent.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiRequests;
import unnamed.ContactInfo;
import unnamed.LogUtil;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;

/**
 * 批量报备：从通话记录中勾选号码，作为客户一次报备。
 */
public class AddContactsActivity extends BaseActivity {

	public static final String TAG = AddContactsActivity.class.getSimpleName();

	private ListView listView;
	private final List<String> names = new ArrayList<String>();
	private final List<String> phones = new ArrayList<String>();
	/**
	 * Created along with the activity on the main thread, so posts from the worker thread run
	 * there.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contacts);
		listView = (ListView) findViewById(R.id.add_contacts_listview);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		findViewById(R.id.add_contacts_backbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.add_contacts_yesbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report();
			}
		});
		loadCallLog();
	}

	/** 通话记录中的号码，最近的在前，每个号码一行 */
	private void loadCallLog() {
		// LinkedHashMap keeps the first time each number is met, which under the DATE DESC order
		// is its most recent call; later entries for the same number are dropped.
		Map<String, String> numbers = new LinkedHashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME}, null, null,
					CallLog.Calls.DATE + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String number = cursor.getString(0);
				if (number != null && !numbers.containsKey(number)) {
					String name = cursor.getString(1);
					// A missing or empty cached name is replaced by the number itself.
					numbers.put(number, name == null || name.length() == 0 ? number : name);
				}
			}
		} catch (Exception e) {
			// A missing call-log permission or a failed query is logged and leaves the list empty.
			LogUtil.error(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		List<String> rows = new ArrayList<String>();
		for (Map.Entry<String, String> entry : numbers.entrySet()) {
			phones.add(entry.getKey());
			names.add(entry.getValue());
			rows.add(entry.getValue() + "  " + entry.getKey());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
	}

	private void report() {
		final List<ContactInfo> members = new ArrayList<ContactInfo>();
		// Positions line up with phones by index, because both were filled from the same walk over
		// the map and the list has no header.
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < phones.size(); i++) {
			if (checked.get(i)) {
				ContactInfo member = new ContactInfo();
				member.setName(names.get(i));
				member.setPhone(phones.get(i));
				members.add(member);
			}
		}
		if (members.isEmpty()) {
			ToastUtil.show(this, "请选择要报备的号码");
			return;
		}
		new TaskExecutor().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String reply;
				try {
					reply = ApiRequests.saveMembers(members);
				} catch (Exception e) {
					// A thrown error gets the same two-letter prefix as a failed reply, so
					// substring(2) below removes it: "ERtimeout" shows as the failure text
					// followed by "timeout".
					reply = "ER" + e.getMessage();
				}
				final boolean ok = reply != null && reply.startsWith("OK");
				final String message = ok ? "报备成功" : "报备失败！" + reply.substring(2);
				handler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(AddContactsActivity.this, message);
						if (ok) {
							// Only a success closes the screen, so after a failure the choices
							// stay checked for another try.
							finish();
						}
					}
				});
			}
		});
	}
}
