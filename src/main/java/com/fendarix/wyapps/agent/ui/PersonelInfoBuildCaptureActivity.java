/*
 * Screen that draws a QR code for the user. The code content is appContext's code prefix and
 * suffix joined by a comma, drawn into a square image sized to four fifths of screenWidth. If QR
 * generation fails, a toast is shown and the activity finishes. The foreground monitor runs from
 * onCreate or onRestart until onPause.
 */
package com.fendarix.wyapps.agent.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.ForegroundMonitor;

import unnamed.QrCodeException;
import unnamed.QrCodeUtil;
import unnamed.ToastUtil;

public class PersonelInfoBuildCaptureActivity extends BaseActivity {
	
	private static final String TAG = PersonelInfoBuildCaptureActivity.class.getSimpleName();
	
	private AppContext appContext;
	
	ForegroundMonitor monitor = ForegroundMonitor.getInstance(this);
	
	ImageView captureView;
	private int captureSize = 0;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_build_capture);
        
        appContext = (AppContext)getApplicationContext();
        
        // Integer math multiplies before dividing, so 1080 gives 1080*4/5 = 864.
        captureSize = screenWidth*4/5;
        
        captureView = (ImageView) findViewById(R.id.capture_image);
        
        // Setting both sizes on the existing layout params before the first layout pass gives a
        // square view that matches the bitmap size.
        captureView.getLayoutParams().width = captureSize;
        captureView.getLayoutParams().height = captureSize;
        
        //生成二维码内容
        StringBuffer personelCapture = new StringBuffer();
		personelCapture.append(appContext.getCodePrefix()).append(",").append(appContext.getCodeSuffix());
        
        try {
        	Bitmap personelBitmap = QrCodeUtil.createQrBitmap(personelCapture.toString(), captureSize);
        	captureView.setImageBitmap(personelBitmap);
        } catch (QrCodeException e) {
        	e.printStackTrace();
        	ToastUtil.show(this, "生成二维码失败");
        	// finish() only schedules the close; the rest of onCreate still runs, so the monitor
        	// is started even after a failure.
        	finish();
        }
        
        monitor.start();
        monitor.setListener(new CaptureLifecycleListener(this));
    }
	
	public void build_capture_backbtn(View v){
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		monitor.stop();
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	    monitor.start();
	}
}
