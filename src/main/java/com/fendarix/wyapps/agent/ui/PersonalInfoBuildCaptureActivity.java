/*
 * Draws a square QR code from the app context's code prefix and suffix, sized from the screen
 * width, and closes with a toast if generation fails.
 */
package com.fendarix.wyapps.agent.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;

import unnamed.QrCodeException;
import unnamed.QrCodeUtil;
import unnamed.ToastUtil;

public class PersonalInfoBuildCaptureActivity extends BaseActivity {

	public final String tag = PersonalInfoBuildCaptureActivity.class.getSimpleName();
	public AppContext appContext;
	public int qrSize = 0;
	public ImageView captureImage;

	public void buildCaptureBackBtn(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build_capture);
		appContext = (AppContext) getApplicationContext();

		// Four fifths of the screen width, so 1080 px gives 864 px; the image view is set to this
		// square before a bitmap of the same size fills it.
		qrSize = screenWidth * 4 / 5;
		captureImage = (ImageView) findViewById(R.id.capture_image);
		captureImage.getLayoutParams().width = qrSize;
		captureImage.getLayoutParams().height = qrSize;
		StringBuffer sb = new StringBuffer();
		// Encodes "prefix,suffix", the two values joined by one comma.
		sb.append(appContext.getCodePrefix()).append(",").append(appContext.getCodeSuffix());
		try {
			Bitmap qr = QrCodeUtil.createQrBitmap(sb.toString(), qrSize);
			captureImage.setImageBitmap(qr);
		} catch (QrCodeException e) {
			e.printStackTrace();
			ToastUtil.show(this, "生成二维码失败");
			finish();
		}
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
