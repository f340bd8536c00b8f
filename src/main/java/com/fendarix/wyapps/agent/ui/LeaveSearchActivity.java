/*
 * Lets the user pick search filters for the notice list and returns them to the caller. Each of
 * the three filter fields opens SelectorActivity with a title and a two-item option list under its
 * own request code: 1, 2 or 3. onActivityResult matches that code together with result code 5 and
 * writes the chosen text into the field. problemSearchYes gathers the two text boxes and the three
 * chosen values into a Bundle and finishes with result code 2.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.SelectorActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LeaveSearchActivity extends BaseActivity {

	public final String TAG = LeaveSearchActivity.class.getSimpleName();
	public EditText studentNameEdit, studentTextEdit;
	public TextView typeView, publicView, replayView;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 5 carrying a select extra is the picker's answer. Any other result leaves
		// the field unchanged, so an earlier choice is kept.
		if (requestCode == 1 && resultCode == 5) {
			String select = data.getStringExtra("select");
			typeView.setText(select);
		}
		if (requestCode == 2 && resultCode == 5) {
			String select = data.getStringExtra("select");
			publicView.setText(select);
		}
		if (requestCode == 3 && resultCode == 5) {
			String select = data.getStringExtra("select");
			replayView.setText(select);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_leave_search);
		findViewById(R.id.problem_search_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LeaveSearchActivity.this.finish();
			}
		});

		studentNameEdit = (EditText) findViewById(R.id.search_student_name_edit);
		studentTextEdit = (EditText) findViewById(R.id.search_student_text_edit);
		typeView = (TextView) findViewById(R.id.problem_search_type);
		publicView = (TextView) findViewById(R.id.problem_search_public_tv);
		replayView = (TextView) findViewById(R.id.problem_search_replay);
		// One list is shared by all three pickers; each click clears it and refills it with that
		// picker's two options before starting the picker.
		final List<String> options = new ArrayList<String>();
		typeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				options.clear();
				options.add("投诉");
				options.add("建议");
				Intent intent = new Intent(LeaveSearchActivity.this, SelectorActivity.class);
				intent.putExtra("title", "类型");
				intent.putExtra("selectList", (Serializable) options);
				startActivityForResult(intent, 1);
			}
		});
		publicView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				options.clear();
				options.add("公开");
				options.add("保密");
				Intent intent = new Intent(LeaveSearchActivity.this, SelectorActivity.class);
				intent.putExtra("title", "是否公开");
				intent.putExtra("selectList", (Serializable) options);
				startActivityForResult(intent, 2);
			}
		});
		replayView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				options.clear();
				options.add("是");
				options.add("否");
				Intent intent = new Intent(LeaveSearchActivity.this, SelectorActivity.class);
				intent.putExtra("title", "是否回复");
				intent.putExtra("selectList", (Serializable) options);
				startActivityForResult(intent, 3);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * The keys name, text, type, isPublic and replay are the ones LeaveWordActivity reads back. A
	 * field never picked sends its current text, which may be empty.
	 */
	public void problemSearchYes(View view) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("name", studentNameEdit.getText().toString());
		bundle.putString("text", studentTextEdit.getText().toString());
		bundle.putString("type", typeView.getText().toString());
		bundle.putString("isPublic", publicView.getText().toString());
		bundle.putString("replay", replayView.getText().toString());
		intent.putExtras(bundle);
		setResult(2, intent);
		finish();
	}

}
