/*
 * Shows the pay help layout, titled from R.string.pay_help, with a back button that finishes the
 * activity.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;

/**
 * 支付帮助
 */
public class PayHelpActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_pay_help);
		getTitleActionBar().setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Qualified with the outer class because a bare this inside the listener is the
				// listener itself.
				PayHelpActivity.this.finish();
			}
		});
		getTitleActionBar().setTitle(R.string.pay_help);
	}
}
