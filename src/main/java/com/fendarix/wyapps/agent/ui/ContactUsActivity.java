/*
 * Shows the app's name with its version, and a service hotline that dials when tapped. The hotline
 * number is chosen once in onCreate, and the dial handler reuses that same string.
 */
package com.fendarix.wyapps.agent.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;

import unnamed.PhoneActions;
import unnamed.ServiceHotline;
import unnamed.StringUtil;

/**
 * 关于我们：应用版本与客服热线（点按拨打）。
 */
public class ContactUsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		findViewById(R.id.setting_about_backbtn).setOnClickListener(v -> finish());
		((TextView) findViewById(R.id.contact_us_version)).setText(getApplicationInfo().loadLabel(getPackageManager()) + " V" + AppContext.appVersion);
		// An empty or missing hotline number falls back to the default, so the row always shows a
		// number to dial.
		final String phone = StringUtil.isNotEmpty(ServiceHotline.phoneNumber) ? ServiceHotline.phoneNumber
				: ServiceHotline.defaultPhoneNumber;
		((TextView) findViewById(R.id.contact_us_phone)).setText(phone);
		findViewById(R.id.contact_us_hotline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials the number captured above, so the call always matches the text on screen.
				PhoneActions.call(ContactUsActivity.this, phone);
			}
		});
	}
}
