/*
 * Lists the user's shop coupons. onCreate reads the stored access token, starts a task that
 * fetches the list through MineService, and shows the result through MyShopCouponsAdapter. The
 * reply's code decides what appears: 1 fills the list, 0 shows the no-data view and -1 the
 * no-network view. Tapping a row opens CouponsDetailActivity with that coupon passed as a
 * Serializable extra.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.MyShopCouponsAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.MyCouponView;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;

import java.io.Serializable;
import java.util.List;

public class MyShopCouponsActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView shop_list;
	private List<MyCouponView> datas;
	private MyShopCouponsAdapter adapter;
	private MineService mineService = new MineServiceImpl();
	/**
	 * Stays null when no tokens are stored, and the request is still sent with it.
	 */
	private String accessToken;
	private final static int MYCOUPONS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshop_coupons);
		// init must run first because it looks up shop_list, which the next lines use.
		init();
		findViewById(R.id.not_coupon_btn).setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// The list fills its parent with a 15-pixel top margin; setMargins takes pixels, not dp.
		lp.setMargins(0, 15, 0, 0);
		shop_list.setLayoutParams(lp);
		adapter = new MyShopCouponsAdapter(this);
		AccessTokens token = Dto.getTokens(this);
		if (token != null) {
			accessToken = token.getAccessToken();
		}
		startTask(MYCOUPONS);
		shop_list.setAdapter(adapter);
		shop_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyShopCouponsActivity.this,
						CouponsDetailActivity.class);
				// datas is assigned only on a code-1 reply, and it is the same list that was
				// handed to the adapter.
				intent.putExtra("couponsDetail", (Serializable) datas.get(position));
				startActivity(intent);
			}
		});
	}

	private void init() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.shop_coupons);
		shop_list = (ListView) findViewById(R.id.shop_list);
	}

	@Override
	protected Object runTask(int taskId) {
		switch (taskId) {
		case MYCOUPONS:
			try {
				return mineService.getMyCouponList(this, accessToken);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return super.runTask(taskId);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		// The loading view is hidden whatever the outcome.
		findViewById(R.id.loading_ll).setVisibility(View.INVISIBLE);
		switch (taskId) {
		case MYCOUPONS:
			JSONResult<MyCouponView> results = (JSONResult<MyCouponView>) result;
			// Any code other than 1, 0 or -1 changes nothing beyond hiding the loading view.
			if (results.getCode() == 1) {
				datas = results.getList();
				adapter.setDatas(datas);
				adapter.notifyDataSetChanged();
			} else if (results.getCode() == 0){
				findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			}else if(results.getCode() == -1){
				findViewById(R.id.no_network).setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
