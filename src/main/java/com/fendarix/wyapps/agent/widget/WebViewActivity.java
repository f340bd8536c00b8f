/*
 * Shows the web page named by the intent's "url" extra in a WebView. The system back key steps
 * back through page history before it leaves, while the on-screen back control closes the screen
 * at once.
 */
package com.fendarix.wyapps.agent.widget;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendarix.wyapps.agent.R;

/**
 * 网页界面：显示 extra "url" 的网页，返回键先退回网页历史。
 */
public class WebViewActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		webView = findViewById(R.id.web_view);
		// A plain WebViewClient keeps followed links loading inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.web_view_back).setOnClickListener(v -> finish());
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
