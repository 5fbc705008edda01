/*
 * Shows the user's parking coupons for one car park and hands the chosen one back to the caller.
 * init reads carParkId and tid from the intent, gives tid to the adapter and, if tokens are
 * stored, starts a background fetch. notifyTaskCompleted puts the fetched list into the adapter. A
 * row tap returns that MyParkView as parkCoupon, while not_coupon_btn returns an empty intent.
 */
package com.quanevik.qqdistrict.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.UseCarCouponAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.MyParkView;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;

import java.util.List;

public class UseCarCoupon extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private UseCarCouponAdapter adapter;
	private ListView shop_list;
	private MineService mineService = new MineServiceImpl();
	private TextView not_coupon_btn;
	private final static int MYCOUPONS = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshop_coupons);
		init();
	}
	
	private void init() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle("选择停车券");
		shop_list = (ListView) findViewById(R.id.shop_list);
		Intent intent = getIntent();
		// Both ids default to 0 when the caller omits them.
		int carParkId = intent.getIntExtra("carParkId", 0);
		int tid = intent.getIntExtra("tid", 0);
		adapter = new UseCarCouponAdapter(this, tid);
		shop_list.setAdapter(adapter);
		shop_list.setOnItemClickListener(this);
		
		not_coupon_btn = (TextView) findViewById(R.id.not_coupon_btn);
		not_coupon_btn.setText("不使用停车券");
		not_coupon_btn.setOnClickListener(this);
		
		AccessTokens token = Dto.getTokens(this);
		// With no stored tokens no request starts, so notifyTaskCompleted never runs and the list
		// stays empty.
		if(token != null) {
			String accessToken = token.getAccessToken();
			// carParkId is boxed to Integer here and cast back in runTask.
			startTask(MYCOUPONS, accessToken, carParkId);
		}
	}
	
	@Override
	protected Object runTask(int taskId, Object... params) {
		switch (taskId) {
		case MYCOUPONS:
			try {
				// Token and car park id are read back by position from startTask. Exceptions are
				// logged and fall through to the base runTask.
				return mineService.getMyParkCouponList(this, (String)params[0], (Integer)params[1]);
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
		// The loading view is hidden whatever the outcome.
		findViewById(R.id.loading_ll).setVisibility(View.INVISIBLE);
		switch (taskId) {
		case MYCOUPONS:
			if(result != null) {
				ExtJsonForm extJsonForm = (ExtJsonForm) result;
				// Only code 200 with a parsable obj fills the list. A null result, another code or
				// a parse error shows not_data instead.
				if(extJsonForm.getCode() == 200) {
					try {
						List<MyParkView> datas = ParseJson.parseArray(extJsonForm.getObj(), MyParkView.class);
						adapter.setDatas(datas);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						findViewById(R.id.not_data).setVisibility(View.VISIBLE);
					}
				} else {
					findViewById(R.id.not_data).setVisibility(View.VISIBLE);
				}
			} else {
				findViewById(R.id.not_data).setVisibility(View.VISIBLE);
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
			// Both exits use RESULT_CANCELED. The caller can tell "no coupon" only by the missing
			// parkCoupon extra.
			setResult(RESULT_CANCELED, new Intent());
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// position indexes the list last given to the adapter in notifyTaskCompleted, so the
		// returned coupon is the row that was tapped.
		intent.putExtra("parkCoupon", adapter.getDatas().get(position));
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
