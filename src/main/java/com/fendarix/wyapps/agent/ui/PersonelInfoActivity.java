/*
 * Shows the current user name from AppContext with a default photo under a fixed title. Its public
 * methods that take a View handle the back, photo-edit, QR code and password buttons.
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
import com.fendarix.wyapps.agent.utils.ForegroundMonitor;

import unnamed.ToastUtil;

/**
 * Profile screen whose buttons open the QR code and password change screens. The foreground
 * monitor runs from onCreate or onResume until onPause.
 */
public class PersonelInfoActivity extends BaseActivity {
	
	private static final String TAG = PersonelInfoActivity.class.getSimpleName();
	
	ForegroundMonitor monitor = ForegroundMonitor.getInstance(this);
	
    TextView titleView;
    private TextView nameView;
    private ImageView photoView;
    
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
                    
        setContentView(R.layout.activity_personel_info);
              
        titleView = (TextView) findViewById(R.id.personel_info_toptext);
        nameView = (TextView) findViewById(R.id.personel_info_nametext);
        photoView = (ImageView) findViewById(R.id.personel_info_photoimg);
        
        // This title is replaced a few lines below, so the screen ends up showing the
        // administrator title.
        titleView.setText("个人信息");
        
        nameView.setText(AppContext.userName);
        
        photoView.setImageResource(R.drawable.default_photo);
        
        //管理员个人信息标题
		titleView.setText("管理员个人信息");
		
		// Started here and again in onResume, which also runs after onCreate, so start is called
		// twice on first display.
		monitor.start();
        monitor.setListener(new PersonelInfoLifecycleListener(this));

    }
	
	public void personel_info_backbtn(View v){
		finish();
	}
	
	
	public void personel_info_editbtn(View v){
		// The photo button only shows a long toast; no photo editing happens.
		ToastUtil.show(this,"该用户没有头像", Toast.LENGTH_LONG);
	}
	
	public void personel_build_capture(View v){
		startActivity(new Intent(this, PersonelInfoBuildCaptureActivity.class));
	}
	
	public void personel_info_changePwd(View v){
		startActivity(new Intent(this, ChangePwdActivity.class));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		monitor.stop();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    monitor.start();
	}
    
	
}
