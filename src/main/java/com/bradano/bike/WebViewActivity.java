/*
 * Loads the page named by the "url" extra and shows the "title" extra in the header. A
 * WebViewClient shows the progress bar when a page starts loading and hides it when the page
 * finishes, and the back button closes the screen.
 */
package com.bradano.bike;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 网页: Bundle 中的 url, title
 */
public class WebViewActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(id = R.id.right)
	TextView right;
	@ViewInject(id = R.id.my_webiview)
	WebView view;
	@ViewInject(id = R.id.webview_progressbar)
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_comman);
		Bundle bundle = getIntent().getExtras();
		topText.setText(bundle.getString("title"));
		right.setVisibility(View.GONE);
		// The client keeps navigation inside this WebView and drives the progress bar for each
		// page load.
		view.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
		});
		view.loadUrl(bundle.getString("url"));
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
