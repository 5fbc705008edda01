/*
 * Shows the live parking charge passed in through the intent, applies a parking coupon and settles
 * the bill. On start it renders duration and price, then asks the server for a default coupon;
 * picking a coupon in UseCarCoupon replaces it. Both paths recompute need_price, the amount still
 * owed, and that amount picks the submit route: above zero it goes through Alipay and posts PAY on
 * success, at zero it asks for confirmation and posts PAY directly. The varargs runTask serves the
 * coupon request, the one-argument runTask the payment, and notifyTaskCompleted handles both
 * results.
 */
package com.quanevik.qqdistrict.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.activity.business.UseCarCoupon;
import com.quanevik.qqdistrict.alipay.util.AliPayCallback;
import com.quanevik.qqdistrict.alipay.util.AliPayUtil;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.CurrentParkInfo;
import com.quanevik.qqdistrict.json.model.MyParkView;
import com.quanevik.qqdistrict.service.BusinessService;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.BusinessServiceImpl;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.utils.ConfirmDialogCallback;
import com.quanevik.qqdistrict.utils.OrderUtils;
import com.quanevik.qqdistrict.utils.Tools;

import org.json.JSONObject;

public class PayParkCost extends BaseActivity implements View.OnClickListener {
	/**
	 * Task codes shared by startTask, both runTask overloads and notifyTaskCompleted, so they must
	 * stay distinct.
	 */
	private final int GET_DEFAULT_PARK_COST=0;//获取默认优惠劵
	private final int DAY_TIME=86400;//24小时对应的秒数
	private final int PAY=1;//支付
	private CurrentParkInfo currentParkInfo;//实时停车费用信息
	private MyParkView parkCoupon;//默认优惠劵
	
	private BusinessService businessService=new BusinessServiceImpl();
	private MineService mineService=new MineServiceImpl();
	/**
	 * Starts as the full total and drops by the selected coupon's price, clamped so it never goes
	 * below zero.
	 */
	private float need_price;//需要支付的费用
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_parkcost);
		getTitleActionBar().setTitle("支付停车费");
		getTitleActionBar().setBack(this);
		Intent intent = getIntent();
		//获取实时的停车费用
		currentParkInfo=(CurrentParkInfo) intent.getSerializableExtra("currentParkInfo");
		need_price=currentParkInfo.getTotalPrice();
		
		String time=initTime(currentParkInfo.getSs());
		((TextView)findViewById(R.id.pay_parkcost_time)).setText(time);
		((TextView)findViewById(R.id.pay_parkcost_price)).setText(OrderUtils.showAmount(need_price)+"元");
		((TextView)findViewById(R.id.pay_parkcost_need_price)).setText(OrderUtils.showAmount(need_price)+"元");
		((TextView)findViewById(R.id.zhifubao_need_amount)).setText("应付￥"+OrderUtils.showAmount(need_price));
		findViewById(R.id.park_quan).setOnClickListener(this);
		findViewById(R.id.submit_pay).setOnClickListener(this);
		// Asks for this car park's default coupon; if one comes back, notifyTaskCompleted lowers
		// need_price and refreshes the coupon and amount labels.
		startTask(GET_DEFAULT_PARK_COST,Dto.getTokens(this).getAccessToken(),currentParkInfo.getCarParkId());
	}
	
	/**
	 * Splits whole seconds into days, hours and minutes and drops leftover seconds; the day and
	 * hour parts are omitted when zero, but minutes always appear. Example: 90061 gives 1 day,
	 * remainder 3661, then 1 hour, remainder 61, then 1 minute, so "1天1小时1分钟". Because the test is
	 * strictly greater, exactly 86400 gives "24小时0分钟".
	 */
	private String initTime(int ss){//把停车时间转换成  **天**小时**分钟
		int day=0;
		if(ss>DAY_TIME){//天数
			day=ss/DAY_TIME;
			ss=ss-DAY_TIME*day;
		}
		int h=ss/3600;
		ss=ss-h*3600;
		int m=ss/60;
		String s="";
		if(day>0)
			s=day+"天";
		String ds="";
		if(h>0)
			ds=h+"小时";
		return s+ds+m+"分钟";
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.submit_pay:
			// A positive amount must be paid through Alipay first; a zero amount, where the coupon
			// covers the whole charge, only needs the user to confirm ending the stay.
			if(need_price>0){
				gotoAliPay();
			}else{
				Tools.showConfirmDialog(this, "是否结束停车", "确认", "取消", true, new ConfirmDialogCallback() {
					@Override
					public void onRightCallback() {}	
					@Override
					public void onLeftCallback() {
						// Settles with nothing charged; runTask then sends payType 3.
						startTask(PAY);
					}
				});
			}
			break;
		case R.id.park_quan:
			Intent intent=new Intent(this, UseCarCoupon.class);
			intent.putExtra("carParkId", currentParkInfo.getCarParkId());
			if(parkCoupon!=null){
				// Passes the current coupon's tid along; the picker's answer arrives in
				// onActivityResult.
				intent.putExtra("tid", parkCoupon.getTid());
			}
			startActivityForResult(intent,0);
			break;
		}
	}
	
	protected void gotoAliPay() {
		String subject="即时停车缴费";
		String productNames="停车时长："+initTime(currentParkInfo.getSs());
		// Two decimals at most, so 7.5f becomes "7.5" and a float error such as 7.2000003f "7.2".
		String total=OrderUtils.showAmount(need_price);//获取需要支付的金额
		// The parking record id serves as the Alipay order number and is the same id later sent as
		// parkInfoId.
		String orderId=currentParkInfo.getParkInfoId()+"";//这个是订单号
		AliPayUtil alipayUtil = new AliPayUtil();
		alipayUtil.pay(orderId, subject, productNames, total, this, new AliPayCallback() {
			public void onPaySuccess() {
				// Only a successful Alipay payment is reported to the server; failure, cancel and
				// pending callbacks do nothing and leave the user on this screen.
				startTask(PAY);
			}
			public void onPayFaild() {
			}
			public void onPayCancel() {
			}
			public void onPayAuthenticating() {
			}
		});
	}
	
	@Override
	protected Object runTask(int what) {
		if(what==PAY){
			try {
				JSONObject params=new JSONObject();
				// totalPrice carries the undiscounted charge and payPrice the amount after the
				// coupon; coupon fields are added only while a coupon is held.
				params.put("totalPrice", currentParkInfo.getTotalPrice());//实际花费
				params.put("parkInfoId", currentParkInfo.getParkInfoId());
				params.put("payPrice", need_price); //实际支付金额
				if(parkCoupon!=null){ //如果优惠劵不为空
					params.put("parkCouponPrice", parkCoupon.getPrice());//优惠劵的价格
					params.put("parkCouponCode", parkCoupon.getCode());//优惠劵的code
				}
				// payType 1 marks a payment made through Alipay and 3 one fully covered by the
				// coupon, matching the two routes in onClick.
				if(need_price>0){
					params.put("payType", 1);
				}else{
					params.put("payType", 3);
				}
				
				return businessService.payParkCost(this, Dto.getTokens(this).getAccessToken(), params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A request that throws falls through here, so notifyTaskCompleted receives whatever the
		// base class returns.
		return super.runTask(what);
	}
	
	@Override
	protected Object runTask(int what, Object... params) {
		switch (what) {
		case GET_DEFAULT_PARK_COST://获取默认的停车卷
			try {
				return mineService.getDefaultParkCost(this, (String)params[0], (Integer)params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return super.runTask(what);
	}
	/**
	 * For PAY, code 200 returns RESULT_OK to the caller and closes; any other code shows the
	 * server message, and a null result a generic failure.
	 */
	protected void notifyTaskCompleted(int what, Object resultObject) {
		if(what==PAY){
			if(resultObject!=null){
				ExtJsonForm ejf=(ExtJsonForm) resultObject;
				if(ejf.getCode()==200){
					Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK, new Intent());
					finish();
				}else{
					Toast.makeText(this, ejf.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
		if(what==GET_DEFAULT_PARK_COST){//默认的停车卷
			if(resultObject!=null){
				ExtJsonForm ejf=(ExtJsonForm) resultObject;
				if(ejf.getCode()==200){
					try {
						parkCoupon=ParseJson.parseObject(ejf.getObj(), MyParkView.class);
						((TextView)findViewById(R.id.pay_parkcost_quan)).setText(OrderUtils.showAmount(parkCoupon.getPrice())+"元停车券");
						// Clamped at zero: a total of 8 with a 10 coupon gives need_price 0, which
						// switches submit to the confirm-only route.
						need_price=currentParkInfo.getTotalPrice()-parkCoupon.getPrice()>0?currentParkInfo.getTotalPrice()-parkCoupon.getPrice():0;
						((TextView)findViewById(R.id.pay_parkcost_need_price)).setText(OrderUtils.showAmount(need_price)+"元");
						((TextView)findViewById(R.id.zhifubao_need_amount)).setText("应付￥"+OrderUtils.showAmount(need_price));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any returned intent is taken as the coupon choice, whatever the request or result code;
		// a missing parkCoupon extra means no coupon, so the full total is owed again.
		if(intent!=null){
			parkCoupon=(MyParkView) intent.getSerializableExtra("parkCoupon");
			if(parkCoupon==null){
				need_price=currentParkInfo.getTotalPrice();
				((TextView)findViewById(R.id.pay_parkcost_quan)).setText("0元停车券");
				((TextView)findViewById(R.id.pay_parkcost_need_price)).setText(OrderUtils.showAmount(need_price)+"元");
				((TextView)findViewById(R.id.zhifubao_need_amount)).setText("应付￥"+OrderUtils.showAmount(need_price));
			}else{
				need_price=currentParkInfo.getTotalPrice()-parkCoupon.getPrice()>0?currentParkInfo.getTotalPrice()-parkCoupon.getPrice():0;
				((TextView)findViewById(R.id.pay_parkcost_quan)).setText(OrderUtils.showAmount(parkCoupon.getPrice())+"元停车券");
				((TextView)findViewById(R.id.pay_parkcost_need_price)).setText(OrderUtils.showAmount(need_price)+"元");
				((TextView)findViewById(R.id.zhifubao_need_amount)).setText("应付￥"+OrderUtils.showAmount(need_price));
			}
		}
	}
}
