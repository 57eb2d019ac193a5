/*
 * Shows a web page whose address arrives in the "url" intent extra, in a WebView with JavaScript
 * on and page handling passed to an ActivityWebViewClient. The activity closes itself through the
 * optional close button or as soon as it is paused.
 */
package com.zalrotra.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

public class WebViewActivity extends Activity implements View.OnClickListener {

	ProgressBar progressBar = null;
	Context context;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.infoCloseButton:
			this.finish();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		// The layout may have no close button; then the page closes only when the activity is
		// left, because pausing finishes it.
		Button infoCloseButton = (Button)findViewById(R.id.infoCloseButton);
		if (infoCloseButton != null) {
			infoCloseButton.setOnClickListener(this);
		}
		
		context = this;

		WebView webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		Intent intent = getIntent();
		// A missing or empty extra, or a failure while reading the intent, leaves the address as
		// "", and that value is still passed to loadUrl.
		String url = "";
		
		try {
			url = intent.getStringExtra("url");
			if (url == null || url.equals("")) {
				url = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ActivityWebViewClient());

		webView.loadUrl(url);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Finishing on every pause means that switching away, even briefly, discards the page
		// instead of keeping it for a return.
		finish();
	}

}
