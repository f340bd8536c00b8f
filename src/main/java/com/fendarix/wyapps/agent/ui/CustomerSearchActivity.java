/*
 * Collects search filters from seven text boxes and five pick-from-list fields. The chosen field
 * is stored in picking, SelectorActivity runs under request 1, and its result 5 writes the choice
 * back into that field. The OK button returns all twelve values under fixed extra keys with result
 * code 2. The owner type is sent as its code, not its name.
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

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 高级搜索：填写筛选条件，以结果 2 带 12 个条件返回给超级搜索。
 */
public class CustomerSearchActivity extends BaseActivity implements View.OnClickListener {

	/** 报备人类型名称与代码 */
	private static final String[] OWNER_TYPES = {"", "驾校", "教练", "学员", "招生员", "网络"};
	/**
	 * Parallel to OWNER_TYPES by index, so the two arrays must keep the same order and length.
	 */
	private static final String[] OWNER_CODES = {"", "1", "3", "2", "10", "66"};

	private EditText nameEdit, phoneEdit, firstBeginEdit, firstEndingEdit, regBeginEdit, regEndingEdit, ownerEdit;
	private TextView statusText, feeModeText, feeSettleText, ownerTypeText, groundText;
	/**
	 * The pick field last tapped, which is the one the selector's answer is written to.
	 */
	private TextView picking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_search);
		nameEdit = (EditText) findViewById(R.id.search_customer_name);
		phoneEdit = (EditText) findViewById(R.id.search_customer_phone);
		firstBeginEdit = (EditText) findViewById(R.id.search_customer_firstTime_begin);
		firstEndingEdit = (EditText) findViewById(R.id.search_customer_firstTime_ending);
		regBeginEdit = (EditText) findViewById(R.id.search_customer_baomingTime_begin);
		regEndingEdit = (EditText) findViewById(R.id.search_customer_baomingTime_ending);
		ownerEdit = (EditText) findViewById(R.id.search_customer_owner);
		statusText = (TextView) findViewById(R.id.search_customer_status);
		feeModeText = (TextView) findViewById(R.id.search_customer_agentFeeProcessMode);
		feeSettleText = (TextView) findViewById(R.id.search_customer_agentFeeSettle);
		ownerTypeText = (TextView) findViewById(R.id.search_customer_ownerType);
		groundText = (TextView) findViewById(R.id.search_customer_trainGround);
		statusText.setOnClickListener(this);
		feeModeText.setOnClickListener(this);
		feeSettleText.setOnClickListener(this);
		ownerTypeText.setOnClickListener(this);
		groundText.setOnClickListener(this);
		findViewById(R.id.search_customer_backbtn).setOnClickListener(this);
		findViewById(R.id.search_customer_yesbtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.search_customer_backbtn) {
			finish();
		} else if (id == R.id.search_customer_yesbtn) {
			// Every extra is a trimmed string, so a field left blank is sent as "" rather than
			// being omitted.
			Intent data = new Intent();
			data.putExtra("name", text(nameEdit));
			data.putExtra("phone", text(phoneEdit));
			data.putExtra("firstTime_begin", text(firstBeginEdit));
			data.putExtra("firstTime_ending", text(firstEndingEdit));
			data.putExtra("customerStatus", text(statusText));
			data.putExtra("agentFeeProcessMode", text(feeModeText));
			data.putExtra("agentFeeSettle", text(feeSettleText));
			data.putExtra("baomingTime_begin", text(regBeginEdit));
			data.putExtra("baomingTime_ending", text(regEndingEdit));
			data.putExtra("owner", text(ownerEdit));
			// The shown owner type is looked up in OWNER_TYPES and its code is sent. For example,
			// the name at index 2 gives "3", and the empty entry gives "".
			data.putExtra("customerOwner", OWNER_CODES[Arrays.asList(OWNER_TYPES).indexOf(text(ownerTypeText))]);
			data.putExtra("trainGround", text(groundText));
			setResult(2, data);
			finish();
		} else {
			// Only the five pick fields reach this branch, so the cast holds. picking must be set
			// before the selector starts, because the result arrives later.
			picking = (TextView) v;
			Intent intent = new Intent(this, SelectorActivity.class);
			// The status, settled and owner-type fields pass a fixed list that starts with "" so
			// the user can clear the filter. The other two pass only a "name" key.
			if (v == statusText) {
				intent.putExtra("title", "客户状态");
				intent.putStringArrayListExtra("selectList", new ArrayList<String>(Arrays.asList("", "意向", "成交")));
			} else if (v == feeSettleText) {
				intent.putExtra("title", "代理费已结算");
				intent.putStringArrayListExtra("selectList", new ArrayList<String>(Arrays.asList("", "是", "否")));
			} else if (v == ownerTypeText) {
				intent.putExtra("title", "报备人类型");
				intent.putStringArrayListExtra("selectList", new ArrayList<String>(Arrays.asList(OWNER_TYPES)));
			} else if (v == feeModeText) {
				intent.putExtra("title", "代理费结算方式");
				intent.putExtra("name", "agentFeeProcessMode");
			} else {
				intent.putExtra("title", "训练场地");
				intent.putExtra("name", "coachingGrid");
			}
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel, or any result other than 5, leaves the field's text unchanged.
		if (requestCode == 1 && resultCode == 5 && picking != null) {
			picking.setText(data.getStringExtra("select"));
		}
	}

	private static String text(TextView view) {
		// Trimming makes text of only spaces count as empty.
		return view.getText().toString().trim();
	}
}
