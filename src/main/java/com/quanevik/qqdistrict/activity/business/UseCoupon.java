/*
 * Lets the user pick a coupon for one shop and returns it to the caller. The intent supplies the
 * token, shopId, the couponCodeId handed to the adapter, and the order amount used for the
 * minimum-spend check. The list is loaded in the background by shop id, and JSONResult codes 1, 0
 * and -1 show the list, no_data or no_network. The choice comes back as the coupon extra.
 */
package com.quanevik.qqdistrict.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.UseCouponAdapter;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.MyCouponView;
import com.quanevik.qqdistrict.service.BusinessService;
import com.quanevik.qqdistrict.service.impl.BusinessServiceImpl;
import com.quanevik.qqdistrict.utils.OrderUtils;

import java.util.List;

/**
 * 
 * 可用优惠券选择页面
 * 
 */
public class UseCoupon extends BaseActivity implements View.OnClickListener {

	private UseCouponAdapter adapter;
	private ListView shop_list;
	private BusinessService businessService = new BusinessServiceImpl();
	private final static int MYCOUPONS = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshop_coupons);
		init();
	}
	
	private void init() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle("选择优惠券");
		findViewById(R.id.not_coupon_btn).setOnClickListener(this);
		Intent intent = getIntent();
		// Declared final because locals read inside an anonymous class must be; amount is used in
		// the click listener.
		final String tokens = intent.getStringExtra("tokens");
		int shopId = intent.getIntExtra("shopId", 0);
		String couponCodeId = intent.getStringExtra("couponCodeId");
		// amount defaults to 0 when absent, which refuses every type 1 coupon with a positive
		// fullPrice.
		final float amount = intent.getFloatExtra("amount", 0);
		adapter = new UseCouponAdapter(this, couponCodeId);
		shop_list = (ListView) findViewById(R.id.shop_list);
		shop_list.setAdapter(adapter);
		shop_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the list last set in notifyTaskCompleted.
				MyCouponView coupon = adapter.getDatas().get(position);
				// type 1 coupons need a minimum order amount
				if(coupon.getType() == 1 && coupon.getFullPrice() > amount) {
					// With fullPrice 50 and amount 42 the coupon is refused with a toast and the
					// page stays open. An amount equal to fullPrice passes, because the test is
					// strictly greater.
					Toast.makeText(UseCoupon.this, "必须要满"+OrderUtils.showAmount(coupon.getFullPrice())+"元才能使用该券", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("coupon", adapter.getDatas().get(position));
					// Selection is reported with RESULT_CANCELED, so the caller has to check the
					// coupon extra rather than the result code.
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			}
		});
		
		// Token and shopId are passed by position and cast back in runTask as String and Integer.
		startTask(MYCOUPONS, tokens, shopId);
	}
	
	@Override
	protected Object runTask(int taskId, Object... params) {
		switch (taskId) {
		case MYCOUPONS:
			try {
				return businessService.getMyCouponListByShopId(this, (String)params[0], (Integer)params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return super.runTask(taskId);
	}
	
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		// The loading view is hidden before the result code is checked.
		findViewById(R.id.loading_ll).setVisibility(View.INVISIBLE);
		switch (taskId) {
		case MYCOUPONS:
			JSONResult<MyCouponView> res = (JSONResult<MyCouponView>) result;
			// A code other than 1, 0 or -1 leaves the list empty and shows neither message.
			if(res.getCode() == 1) {
				List<MyCouponView> datas = res.getList();
				adapter.setDatas(datas);
				adapter.notifyDataSetChanged();
			} else if (res.getCode() == 0) {
				findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			} else if (res.getCode() == -1) {
				findViewById(R.id.no_network).setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.not_coupon_btn:
			Intent intent = new Intent();
			MyCouponView coupon = new MyCouponView();
			// Type -1 marks the no-coupon choice, so the caller gets a coupon extra in both exits.
			coupon.setType(-1);
			intent.putExtra("coupon", coupon);
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
