/*
 * Shows the text passed in the "message" intent extra and closes when the jump_layout view is
 * tapped.
 */
package com.fendarix.wyapps.agent.utils;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;

public class JumpTextActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jump_text);
		
		// A missing extra gives null, which TextView.setText shows as empty text.
		String message = getIntent().getStringExtra("message");
		TextView text = (TextView) findViewById(R.id.jump_text);
		text.setText(message);
		
		findViewById(R.id.jump_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
