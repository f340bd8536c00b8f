/*
 * Keeps one ordered list, schools, which both the adapter and the item click index; loadSchools
 * refills it on create and after any returning activity. Searching only collects matching names
 * and hands them to AddSchoolActivity. Choosing builds the result intent, adding a saved login
 * when one exists for that school.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravofen.android.base.BaseActivity;
import com.dravofen.common.LoginInfo;
import com.fendarix.wyapps.agent.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPreferences;
import unnamed.HistoryCodec;
import unnamed.PreferenceHelper;
import unnamed.SchoolInfo;
import unnamed.SchoolRepository;
import unnamed.ToastUtil;

/**
 * 选择驾校：列出驾校目录（我的驾校在前），搜索到的驾校可加入我的驾校；
 * 选中后以结果码 0 返回 SCHOOL_NAME，以及本机为该驾校保存的账号 userName、password。
 */
public class ChoiceSchoolActivity extends BaseActivity {

	private final List<SchoolInfo> schools = new ArrayList<SchoolInfo>();
	private EditText searchEdit;
	private BaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_school);
		searchEdit = (EditText) findViewById(R.id.choice_school_search);
		findViewById(R.id.choice_school_back).setOnClickListener(v -> finish());
		findViewById(R.id.choice_school_search_btn).setOnClickListener(v -> search());
		ListView listView = (ListView) findViewById(R.id.choice_school_list);
		adapter = new SchoolAdapter();
		listView.setAdapter(adapter);
		// The list has no header, so position indexes schools directly.
		listView.setOnItemClickListener((parent, view, position, id) -> choose(schools.get(position)));
		loadSchools();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the request code, so changes made to the stored school codes while away
		// are picked up.
		loadSchools();
	}

	/** 我的驾校（HistorySchoolCode）排在前面 */
	private void loadSchools() {
		// The codes are stored comma-separated in one preference string.
		List<String> mine = Arrays.asList(PreferenceHelper.getPreferences(this)
				.getString("HistorySchoolCode", "").split(","));
		List<SchoolInfo> all = SchoolRepository.getSchools(this);
		schools.clear();
		// Two passes keep the repository's order inside each group: the schools in mine first,
		// then the rest, with each school of all added exactly once.
		for (SchoolInfo school : all) {
			if (mine.contains(school.getSchoolCode())) {
				schools.add(school);
			}
		}
		for (SchoolInfo school : all) {
			if (!mine.contains(school.getSchoolCode())) {
				schools.add(school);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** 名称含关键字的驾校交给 AddSchoolActivity 加入我的驾校 */
	private void search() {
		String keyword = searchEdit.getText().toString().trim();
		ArrayList<String> names = new ArrayList<String>();
		for (SchoolInfo school : SchoolRepository.getSchools(this)) {
			if (school.getSchoolName().contains(keyword)) {
				names.add(school.getSchoolName());
			}
		}
		if (names.isEmpty()) {
			ToastUtil.show(this, "没有找到该驾校");
			return;
		}
		Intent intent = new Intent(this, AddSchoolActivity.class);
		intent.putStringArrayListExtra("searchSchoolNames", names);
		// Request code 1 is not checked on return; onActivityResult reloads for any result.
		startActivityForResult(intent, 1);
	}

	private void choose(SchoolInfo school) {
		Intent data = new Intent();
		data.putExtra("SCHOOL_NAME", school.getSchoolName());
		// The account lookup runs unless the caller passes isShowAccount as false.
		if (getIntent().getBooleanExtra("isShowAccount", true)) {
			SharedPreferences share = AppPreferences.getPreferences(this);
			HashMap<String, LoginInfo> history = HistoryCodec.decode(share.getString("LOGIN_INFO", "[]"));
			for (Map.Entry<String, LoginInfo> entry : history.entrySet()) {
				// Keys are matched on the school code plus a comma, so code A1 matches keys
				// starting "A1," but not "A10,". With several matches, the first in HashMap
				// iteration order wins; with none, the extras stay unset.
				if (entry.getKey().startsWith(school.getSchoolCode() + ",")) {
					data.putExtra("userName", entry.getValue().getUserName());
					data.putExtra("password", entry.getValue().getUserPwd());
					break;
				}
			}
		}
		// Result code 0; on this path the SCHOOL_NAME extra is always present.
		setResult(0, data);
		finish();
	}

	private class SchoolAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return schools.size();
		}

		@Override
		public Object getItem(int position) {
			return schools.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given and inflates a new row otherwise, then fills
			// name and city from the same position.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.listview_choice_school, parent, false);
			SchoolInfo school = schools.get(position);
			((TextView) view.findViewById(R.id.choice_school_name)).setText(school.getSchoolName());
			((TextView) view.findViewById(R.id.choice_school_city)).setText(school.getCityName());
			return view;
		}
	}
}
