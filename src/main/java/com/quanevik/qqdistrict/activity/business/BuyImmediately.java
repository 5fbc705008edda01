/*
 * Shows a screen built only from the activity_detail_call_phone layout, with no other behaviour.
 */
package com.quanevik.qqdistrict.activity.business;

import android.os.Bundle;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;

public class BuyImmediately extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_call_phone);
	}

}
