/*
 * Lists the current user's parking coupons using the shared activity_myshop_coupons layout, with
 * its not_coupon_btn hidden. The list is loaded once, from init, by the MYCOUPONS task with the
 * access token from Dto. Result code 1 fills the adapter, 0 shows no_data and -1 shows no_network.
 * The loading view is hidden when any task completes.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.MyParkCouponsAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.MyParkView;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;

import java.util.List;

public class StopCarCouponsActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView shop_list;
	private MyParkCouponsAdapter adapter;
	private List<MyParkView> datas;
	private MineService mineService=new MineServiceImpl();
	private String accessToken;
	private static final int MYCOUPONS=1;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_myshop_coupons);
		init();
	}
	
	private void init() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.stop_car_coupons);
		
		shop_list = (ListView) findViewById(R.id.shop_list);
		findViewById(R.id.not_coupon_btn).setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// setMargins takes pixels, so the 15 is a 15 px top offset, not dp. The new params replace
		// the list's layout params from the XML.
		lp.setMargins(0,15,0,0);
		shop_list.setLayoutParams(lp);
		
		adapter=new MyParkCouponsAdapter(this);
		shop_list.setAdapter(adapter);
		
		// With no stored tokens, accessToken stays null and the request is still started with
		// null.
		AccessTokens token = Dto.getTokens(this);
		if (token != null) {
			accessToken = token.getAccessToken();
		}
		startTask(MYCOUPONS);
	}
	@Override
	protected Object runTask(int taskId) {
		switch (taskId) {
		case MYCOUPONS:
			try {
				return mineService.getMyAllParkCouponList(StopCarCouponsActivity.this,accessToken);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return super.runTask(taskId);
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		// Hidden before the result is inspected, so it disappears on success, on empty data and on
		// a network failure.
		findViewById(R.id.loading_ll).setVisibility(View.INVISIBLE);
		switch (taskId) {
		case MYCOUPONS:
			// Unchecked cast; the task result is treated as a non-null JSONResult of MyParkView.
			JSONResult<MyParkView> results = (JSONResult<MyParkView>) result;
			if(results.getCode()==1){//成功
				datas = results.getList();
				adapter.setDatas(datas);
				adapter.notifyDataSetChanged();
			}else if(results.getCode()==0){//无数据
				findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			}else if(results.getCode()==-1){//无网络
				findViewById(R.id.no_network).setVisibility(View.VISIBLE);
			}
			break;
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			default:
				break;
		}

	}

}
