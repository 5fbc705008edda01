/*
 * Reuses WebViewActivity with its own layout and WebView id. After the base onCreate has loaded
 * the "url" extra, it titles the bar with the "goodsName" extra.
 */
package com.quanevik.qqdistrict.activity.business;

import android.os.Bundle;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.WebViewActivity;

/**
 * 图文详情：网页 extra "url"，标题为 extra "goodsName"
 */
public class TuWenActivity extends WebViewActivity {

	public TuWenActivity() {
		super(R.layout.activity_tuwen_webview, R.id.webView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleActionBar().setTitle(getIntent().getStringExtra("goodsName"));
	}
}
