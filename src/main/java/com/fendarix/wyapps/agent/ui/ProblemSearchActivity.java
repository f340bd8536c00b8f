/*
 * Collects two search filters, a user type and a solved yes/no choice, and hands them back to the
 * feedback list. Each filter field opens SelectorActivity for a result, passing a title and a list
 * of options. The chosen option comes back under "select" with result code 5. problemSearchYes
 * returns both field texts as "type" and "yesOrNo" with result code 2, which is the code
 * ProblemFeedbackActivity checks for.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravofen.android.base.BaseActivity;
import com.dravofen.tm.hr.domain.UserType;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.SelectorActivity;

import java.util.ArrayList;

public class ProblemSearchActivity extends BaseActivity {
	public final String TAG = ProblemSearchActivity.class.getSimpleName();
	public TextView typeView;
	public TextView yesOrNoView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_search);

		findViewById(R.id.problem_search_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		typeView = (TextView) findViewById(R.id.problem_search_type);
		yesOrNoView = (TextView) findViewById(R.id.problem_search_yes_or_no);
		
		typeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ProblemSearchActivity.this,SelectorActivity.class);
				intent.putExtra("title", "用户类型");
				// The options are the labels from UserType; ProblemFeedbackActivity.loadData maps
				// the labels it knows to code strings.
				ArrayList<String> types = UserType.toArrayList();
				intent.putExtra("selectList", types);
		        startActivityForResult(intent, 1);
			}
		});
		
		yesOrNoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ProblemSearchActivity.this,SelectorActivity.class);
				ArrayList<String> yesOrNo = new ArrayList<String>();
				yesOrNo.add("是");
				yesOrNo.add("否");
				intent.putExtra("title", "是否解决");
				intent.putExtra("selectList", yesOrNo);
		        startActivityForResult(intent, 2);
			}
		});
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the type picker and 2 is the yes/no picker; any other result code
		// leaves the field unchanged.
		if (requestCode == 1 && resultCode == 5) {
    		//添加选中内容
			String select = data.getStringExtra("select");
			typeView.setText(select);
			
    	}
		
		if (requestCode == 2 && resultCode == 5) {
    		//添加选中内容
			String select = data.getStringExtra("select");
			yesOrNoView.setText(select);
			
    	}
	}
	
	/**
	 * Sends whatever the two fields show, so a field left unchosen returns its layout text.
	 */
	public void problemSearchYes(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
        bundle.putString("type", typeView.getText().toString());
        bundle.putString("yesOrNo", yesOrNoView.getText().toString());
        intent.putExtras(bundle);
		setResult(2, intent);
		finish();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
