/*
 * Shows the signed-in user's name with a default photo and sends the screen's buttons to closing
 * the screen, a no-avatar toast, the password change screen or the QR code screen.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;

import unnamed.ToastUtil;

public class PersonalInfoActivity extends BaseActivity {

	public static final String tag = PersonalInfoActivity.class.getSimpleName();
	public TextView titleText;
	public TextView nameText;
	public ImageView photoImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personel_info);
		titleText = (TextView) findViewById(R.id.personel_info_toptext);
		nameText = (TextView) findViewById(R.id.personel_info_nametext);
		photoImage = (ImageView) findViewById(R.id.personel_info_photoimg);

		//设置标题内容
		titleText.setText("个人信息");
		// The name comes from the static AppContext.userName, and the photo is always the bundled
		// default.
		nameText.setText(AppContext.userName);
		photoImage.setImageResource(R.drawable.default_photo);
		// Runs after the first setText, so this second title is the one the screen shows.
		titleText.setText("管理员个人信息");
	}

	public void personalInfoBackBtn(View v) {
		finish();
	}

	public void personalInfoEditBtn(View v) {
		// Shows a long toast saying this user has no avatar, instead of opening an editor; nothing
		// else happens.
		ToastUtil.show(this, "该用户没有头像", Toast.LENGTH_LONG);
	}

	public void personalInfoChangePwd(View v) {
		Intent intent = new Intent(this, ChangePasswordActivity.class);
		startActivity(intent);
	}

	public void personalBuildCapture(View v) {
		Intent intent = new Intent(this, PersonalInfoBuildCaptureActivity.class);
		startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}
}
