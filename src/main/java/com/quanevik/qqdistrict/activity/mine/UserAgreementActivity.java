/*
 * Shows the user agreement layout under a title bar whose back button closes the screen.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;

public class UserAgreementActivity extends BaseActivity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_user_agreement);
		getTitleActionBar().setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserAgreementActivity.this.finish();
			}
		});
		getTitleActionBar().setTitle(R.string.user_agreement);
	}
}
