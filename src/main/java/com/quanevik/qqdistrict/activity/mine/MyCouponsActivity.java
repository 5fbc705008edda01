/*
 * Holds the coupons menu, which opens the shop-coupon or parking-coupon list when the matching row
 * is tapped.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;

// 优惠券页面
public class MyCouponsActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout shop_coupons;
	private RelativeLayout stop_car_coupons;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_my_coupons);
		initView();
	}

	/**
	 * 绑定数据
	 */
	private void initView() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.my_coupons);
		shop_coupons = (RelativeLayout) findViewById(R.id.shop_Coupons);
		shop_coupons.setOnClickListener(this);
		
		stop_car_coupons = (RelativeLayout) findViewById(R.id.stop_car_Coupons);
		stop_car_coupons.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back case uses the id set up by setBack(this); each coupon row opens its own list
		// screen and leaves this menu in place.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.shop_Coupons:
			startActivity(new Intent(this,MyShopCouponsActivity.class));
			break;
		case R.id.stop_car_Coupons:
			startActivity(new Intent(this,StopCarCouponsActivity.class));
			break;
		}
	}
	
}
