/*
 * Renders a fixed HTML snippet, made of a heading, sized text and an image tag, into a single
 * TextView.
 */
package com.quanevik.qqdistrict.activity.home;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;

public class QianQianTTActivity extends BaseActivity {
	
	private TextView qq_test;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qqtt);
		qq_test = (TextView) findViewById(R.id.qq_test);
		
		// Html.fromHtml gets no ImageGetter here, so the img source is not downloaded and a
		// placeholder shows instead.
		qq_test.setText(Html.fromHtml("<h1>标题</h1><font size='20'>网页内容</font><img src=\"http://file.ynet.com/2/1507/20/10240145-500.jpg\"/>"  ));
	}
	

}
