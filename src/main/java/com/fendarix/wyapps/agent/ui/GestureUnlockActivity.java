/*
 * Lets the user create a gesture unlock pattern by drawing it twice. The first drawing, made in
 * create mode, is held in firstGesture, and the view switches to check mode. A matching second
 * drawing is saved under "key" in the "gesture" preferences, which FingerprintVerificationActivity
 * reads to offer its gesture option, and the activity finishes with result code 2. A mismatch
 * returns to create mode so both drawings start over.
 */
package com.fendarix.wyapps.agent.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.widget.UnlockView;

public class GestureUnlockActivity extends Activity {
	public UnlockView unlockView;
	public SharedPreferences preferences;
	/**
	 * Pattern from the first drawing; the second drawing must equal it.
	 */
	public String firstGesture;
	public TextView tipTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_unlock);
		findViewById(R.id.unlock_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tipTextView = (TextView) findViewById(R.id.unlock_text);
		unlockView = (UnlockView) findViewById(R.id.unlock);
		unlockView.setMode(UnlockView.MODE_CREATE);
		preferences = getSharedPreferences("gesture", Activity.MODE_PRIVATE);
		
		unlockView.setGestureListener(new UnlockView.GestureListener() {
			@Override
			public void onGestureFinished(String gesture) {
				firstGesture = gesture;
				Toast.makeText(GestureUnlockActivity.this, "请再次绘制解锁图案", Toast.LENGTH_SHORT).show();
				tipTextView.setText("请再次绘制解锁图案");
				unlockView.setMode(UnlockView.MODE_CHECK);
			}
		});
		
		unlockView.setOnUnlockListener(new UnlockView.OnUnlockListener() {
			@Override
			public void onSuccess() {
				Toast.makeText(GestureUnlockActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				// commit writes synchronously, so the key is stored before finish runs.
				preferences.edit().putString("key", firstGesture).commit();
				setResult(2);
				finish();
			}
			
			@Override
			public boolean isUnlockSuccess(String password) {
				// A match only when the new drawing equals firstGesture exactly.
				if (password.equals(firstGesture)) {
					return true;
				} else {
					return false;
				}
			}
			
			@Override
			public void onFailure() {
				Toast.makeText(GestureUnlockActivity.this, "与上一次绘制不符，请重新绘制", Toast.LENGTH_SHORT).show();
				tipTextView.setText("请绘制解锁图案");
				// Back to create mode, so the next drawing replaces firstGesture.
				unlockView.setMode(UnlockView.MODE_CREATE);
			}
		});
		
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
