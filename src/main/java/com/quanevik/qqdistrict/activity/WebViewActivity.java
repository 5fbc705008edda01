/*
 * Shows the page named by the "url" extra in a WebView. A subclass can choose the layout and the
 * view id through the protected constructor. The title bar's back button finishes the activity.
 */
package com.quanevik.qqdistrict.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanevik.qqdistrict.R;

/**
 * 网页：在 WebView 里打开 extra "url"，页面内的链接也在这里打开
 */
public class WebViewActivity extends BaseActivity {

	private final int layout;
	private final int webViewId;

	public WebViewActivity() {
		this(R.layout.activity_webview, R.id.webview);
	}

	/** 子类用自己的布局和其中 WebView 的 id */
	protected WebViewActivity(int layout, int webViewId) {
		this.layout = layout;
		this.webViewId = webViewId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		getTitleActionBar().setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(webViewId);
		// A plain WebViewClient keeps links clicked inside the page loading in this WebView rather
		// than handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
