/*
 * Shows the details of one coupon. onCreate reads the coupon id from the "couponsDetail" extra and
 * the access token from Dto, binds the views in init(), then starts the GETCOUPON task. runTask
 * fetches the detail through MineService. notifyTaskCompleted parses the returned obj into a
 * CouponDetailView and fills the views. The coupon type picks which of four type layouts is
 * visible and which amounts are shown.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.CouponDetailView;
import com.quanevik.qqdistrict.json.model.MyCouponView;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;

public class CouponsDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private static final int GETCOUPON=1;
	private String accessToken;
	private TextView coupons_name;
	private TextView availAmount;
	private TextView startTime;
	private TextView endTime;
	private TextView content;
	private TextView coupons_type_name;
	private MineService mineService = new MineServiceImpl();
	private String couponCodeId;
	private MyCouponView myCouponView;
	private CouponDetailView detailView;
	private RelativeLayout coupon_type0;
	private LinearLayout coupon_type1;
	private LinearLayout coupon_type2;
	private TextView coupon_type3;
	private TextView hight_tv;
	private TextView di_tv;
	private TextView discount;
	private TextView use;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons_detail);
		// Without the extra, couponCodeId stays null and the request is still made with it.
		myCouponView=(MyCouponView)this.getIntent().getSerializableExtra("couponsDetail");
		if(myCouponView!=null){
			couponCodeId=myCouponView.getCouponCodeId();
		}

		// A missing token leaves accessToken null; the request is sent anyway.
		AccessTokens token=Dto.getTokens(this);
		if(token!=null){
			accessToken=token.getAccessToken();
		}		
		
		//初始化界面
		init();
		// Started after init() so the view fields exist when the result arrives.
		startTask(GETCOUPON);		
	}
	
	
	private void init(){
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle("优惠券详情");
		coupons_name=(TextView) findViewById(R.id.coupons_name);
		availAmount=(TextView) findViewById(R.id.availAmount);
		startTime=(TextView) findViewById(R.id.startTime);
		endTime=(TextView) findViewById(R.id.endTime);
		content=(TextView) findViewById(R.id.content);
		coupons_type_name=(TextView) findViewById(R.id.coupons_type_name);
		coupon_type0=(RelativeLayout) findViewById(R.id.coupon_type0);
		coupon_type1=(LinearLayout) findViewById(R.id.coupon_type1);
		coupon_type2=(LinearLayout) findViewById(R.id.coupon_type2);
		coupon_type3=(TextView) findViewById(R.id.coupon_type3);
		hight_tv=(TextView) findViewById(R.id.hight_tv);
		di_tv=(TextView) findViewById(R.id.di_tv);
		discount=(TextView) findViewById(R.id.discount);
		use=(TextView) findViewById(R.id.use);
	}
	
	@Override
	protected Object runTask(int taskId) {
		switch (taskId) {
		case GETCOUPON://获取优惠券详情
			try {
				System.out.println(couponCodeId);
				return mineService.getCouponInfo(this,accessToken,couponCodeId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// After an exception the case breaks out and super.runTask supplies the result.
			break;
		default:
			break;
		}
		return super.runTask(taskId);
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		super.notifyTaskCompleted(taskId, result);
		ExtJsonForm extJsonForm=null;
		// A null result or another task id leaves the screen as it is; only code 200 fills it.
		if(taskId==GETCOUPON && result!=null){
			extJsonForm=(ExtJsonForm) result;
			int code=extJsonForm.getCode();
			try{
				if (code == 200) {
					// A null parse result also leaves every view unchanged.
					detailView=ParseJson.parseObject(extJsonForm.getObj(), CouponDetailView.class);
					if(detailView!=null){
						coupons_name.setText(detailView.getTitle()==null?"":detailView.getTitle());
						// Types 0 to 3 each show exactly one of coupon_type0..3 and hide the other
						// three; any other type leaves visibility as inflated but still fills
						// title, dates and note.
						if(detailView.getType()==0){
							coupon_type0.setVisibility(View.VISIBLE);
							coupon_type1.setVisibility(View.GONE);
							coupon_type2.setVisibility(View.GONE);
							coupon_type3.setVisibility(View.GONE);
							use.setVisibility(View.VISIBLE);
							// Type 0 shows only subtractPrice, in availAmount, with the use label
							// visible.
							availAmount.setText(String.valueOf(detailView.getSubtractPrice())==null?"":String.valueOf(detailView.getSubtractPrice()));
							coupons_type_name.setText("红包");
						}else if(detailView.getType()==1){
							coupon_type0.setVisibility(View.GONE);
							coupon_type1.setVisibility(View.VISIBLE);
							coupon_type2.setVisibility(View.GONE);
							coupon_type3.setVisibility(View.GONE);
							use.setVisibility(View.GONE);
							coupons_type_name.setText("满减券");
							// Type 1 puts fullPrice in hight_tv and subtractPrice in di_tv and
							// hides the use label.
							hight_tv.setText(String.valueOf(detailView.getFullPrice())==null?"":String.valueOf(detailView.getFullPrice()));
							di_tv.setText(String.valueOf(detailView.getSubtractPrice())==null?"":String.valueOf(detailView.getSubtractPrice()));
						}else if(detailView.getType()==2){
							coupon_type0.setVisibility(View.GONE);
							coupon_type1.setVisibility(View.GONE);
							coupon_type2.setVisibility(View.VISIBLE);
							coupon_type3.setVisibility(View.GONE);
							use.setVisibility(View.VISIBLE);
							// Type 2 reuses the use label as a 16sp prefix, and the rebate is
							// formatted through the coupon_discounts string resource.
							use.setText("折扣:");
							use.setTextSize(16.0f);
							coupons_type_name.setText("折扣券");
							discount.setText(getResources().getString(R.string.coupon_discounts, detailView.getRebate()));
						}else if(detailView.getType()==3){
							coupon_type0.setVisibility(View.GONE);
							coupon_type1.setVisibility(View.GONE);
							coupon_type2.setVisibility(View.GONE);
							coupon_type3.setVisibility(View.VISIBLE);
							use.setVisibility(View.GONE);
							// Type 3 shows only the subhead text, with no amount.
							coupon_type3.setText((detailView.getSubhead()));
							coupons_type_name.setText("兑换券");
						}
						// Null dates or note become empty text.
						startTime.setText(detailView.getStartTime()==null?"":detailView.getStartTime());
						endTime.setText(detailView.getEndTime()==null?"":detailView.getEndTime());
						content.setText(detailView.getNote()==null?"":detailView.getNote());
					}
				}
		   } catch (Exception e) {
			// Exceptions while filling the views are only printed, so whatever was set before the
			// failure stays on screen.
			e.printStackTrace();
		}
	   }
	}
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
