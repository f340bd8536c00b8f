/*
 * Shows one feedback record read-only from the Feedback passed as the "deviceReport" extra,
 * filling each text field only when its value is not blank. It loads the record's photo from the
 * server into both a thumbnail and a full-size overlay. Tapping the thumbnail shows the overlay
 * when a photo exists, and tapping the overlay hides it again.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;

import unnamed.StringUtil;
import unnamed.ImageLoader2;
import unnamed.Feedback;

public class ProblemFeedbackItemActivity extends BaseActivity {
	public final String TAG = ProblemFeedbackItemActivity.class.getSimpleName();
	public ImageView photoImage;
	public TextView titleView;
	public TextView contentView;
	public RelativeLayout enlargeLayout;
	public ImageView enlargeImage;
	public Feedback deviceReport;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_feedback_item);

		// The list screen passes the whole record as a serializable extra; if it is missing, the
		// views keep their layout defaults.
		deviceReport = (Feedback) getIntent().getSerializableExtra("deviceReport");
		
		TextView topTextView = (TextView) findViewById(R.id.exam_audit_item_toptext);
		titleView = (TextView) findViewById(R.id.item_title);
		contentView = (TextView) findViewById(R.id.item_text);
		TextView dateView = (TextView) findViewById(R.id.item_date);
		TextView handleView = (TextView) findViewById(R.id.item_handle);
		TextView resultView = (TextView) findViewById(R.id.item_result);
		photoImage = (ImageView) findViewById(R.id.item_img);
		enlargeLayout = (RelativeLayout) findViewById(R.id.enlarge_layout);
		enlargeImage = (ImageView) findViewById(R.id.enlarge_img);
		
		findViewById(R.id.feedback_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		enlargeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				enlargeLayout.setVisibility(View.GONE);
			}
		});
		
		photoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without a photo path the overlay stays hidden, so an empty image is never
				// enlarged.
				if (StringUtil.isNotEmpty(deviceReport.getPhoto())) {
					enlargeLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// The layout's edit button is hidden here, which leaves the screen read-only.
		findViewById(R.id.feedback_edit).setVisibility(View.GONE);
		
		if (deviceReport != null) {
			if (StringUtil.isNotBlank(deviceReport.getItem())) {
				titleView.setText(deviceReport.getItem());
			}
			if (StringUtil.isNotBlank(deviceReport.getContent())) {
				contentView.setText(deviceReport.getContent());
			}
			if (StringUtil.isNotBlank(deviceReport.getReportTime())) {
				dateView.setText(deviceReport.getReportTime());
			}
			if (StringUtil.isNotBlank(deviceReport.getHandleTime())) {
				handleView.setText(deviceReport.getHandleTime());
			}
			if (StringUtil.isNotBlank(deviceReport.getHandleResult())) {
				resultView.setText(deviceReport.getHandleResult());
			}
			if (StringUtil.isNotBlank(deviceReport.getPhoto())) {
				// The photo field holds a path that is appended to the server address; the same
				// image is loaded twice, once for each view.
				ImageLoader2.with(this).load(AppContext.getServerAddress() + deviceReport.getPhoto()).into(photoImage);
				ImageLoader2.with(this).load(AppContext.getServerAddress() + deviceReport.getPhoto()).into(enlargeImage);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 with result 2 refreshes the title, text and photo from the returned
		// extras; a photo path from the server takes precedence over the returned bitmap.
		if (requestCode == 2 && resultCode == 2) {
    		String title = data.getStringExtra("title");
    		String text = data.getStringExtra("text");
    		String photo = data.getStringExtra("photo");
    		Bitmap bitmap = data.getParcelableExtra("bitmap");
    		titleView.setText(title);
    		contentView.setText(text);
    		if (StringUtil.isNotEmpty(photo)) {
    			ImageLoader2.with(this).load(AppContext.getServerAddress() + photo).into(photoImage);
    		} else {
    			photoImage.setImageBitmap(bitmap);
    		}
		}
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
