/*
 * Edits the text of an SMS template: a new one, or an existing one whose id and content arrive as
 * intent extras. The add button sends a private Template with that id and the edited text using
 * request code 66129. On success the screen returns result code 15 and closes. On failure it stays
 * open and shows the error.
 */
package com.fendarix.wyapps.agent.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravofen.android.base.BaseActivity;
import com.dravofen.model.SecurityLevel;
import com.fendarix.wyapps.agent.R;

import java.util.Map;

import unnamed.Template;
import unnamed.StringUtil;
import unnamed.ToastUtil;
import unnamed.ResponseError;
import unnamed.ListResult;
import unnamed.ResponseCallback;
import unnamed.RequestSender;

public class SmsAddTemplateActivity extends BaseActivity implements ResponseCallback {
	private final String TAG = SmsAddTemplateActivity.class.getSimpleName();
	// 编辑框
	private EditText edit;
	/**
	 * Null when no "templateId" extra was given; it is still sent as the template id, and a
	 * non-null value switches the title to edit mode.
	 */
	private String templateID = null;
	private String templateContent = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_template);

		templateID = getIntent().getStringExtra("templateId");
		templateContent = getIntent().getStringExtra("templateContent");
		edit = (EditText) findViewById(R.id.add_template_edit);
		TextView top = (TextView) findViewById(R.id.add_template_toptext);
		ImageView back = (ImageView) findViewById(R.id.add_template_backbtn);
		Button add = (Button) findViewById(R.id.add_template_addBtn);
		if (templateID != null) {
			top.setText("编辑短信模板");
		}
		// With no content extra this is null, which an EditText shows as empty.
		edit.setText(templateContent);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 确定按钮发出保存模板请求
				if(StringUtil.isNotEmpty(edit.getText().toString())){
					Template t = new Template();
					t.setId(templateID);
					t.setContent(edit.getText().toString());
					t.setKind(SecurityLevel.PRIVATE);
					RequestSender.send(SmsAddTemplateActivity.this, SmsAddTemplateActivity.this, 66129, false, t);
				} else {
					ToastUtil.show(SmsAddTemplateActivity.this, "请输入模板内容！");
				}
			}
		});
	}

	@Override
	public void onCallbackFromThread(int reqCode, Map<String, String> params, ListResult result) {
		if(reqCode == 66129){
			//保存短信模板
			setResult(15);
			finish();
		}

	}

	@Override
	public void onCallbackFromThreadWithFail(int reqCode, Map<String, String> params, ResponseError responseError) {
		// Shows the server message when present, otherwise a generic failure text; the screen
		// stays open so the user can try again.
		ToastUtil.show(this, responseError != null 
				&& StringUtil.isNotEmpty(responseError.getMessage())?responseError.getMessage():"操作失败");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
