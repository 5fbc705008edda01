/*
 * Shows an order's total, lets the user pick a coupon and a payment method, then settles the
 * order. The coupon picked in UseCoupon comes back through onActivityResult, which recomputes
 * need_amount and refreshes the three amount labels. Submitting goes through Alipay when something
 * is still owed, or asks for confirmation when the coupon covers everything. Both routes end in
 * paySuccess, which sends the order to the server as the PAY_ORDER task. A successful reply opens
 * PaySuccess, and when that screen closes this one closes too, because its result carries no
 * coupon extra.
 */
package com.quanevik.qqdistrict.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.alipay.util.AliPayCallback;
import com.quanevik.qqdistrict.alipay.util.AliPayUtil;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.MyCouponView;
import com.quanevik.qqdistrict.json.model.Order;
import com.quanevik.qqdistrict.service.OrderService;
import com.quanevik.qqdistrict.service.impl.OrderServiceImpl;
import com.quanevik.qqdistrict.utils.ConfirmDialogCallback;
import com.quanevik.qqdistrict.utils.OrderUtils;
import com.quanevik.qqdistrict.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品支付
 *
 */
public class PayOrder extends BaseActivity implements View.OnClickListener {

	/**
	 * Task id that paySuccess, runTask and notifyTaskCompleted use to recognise the payment
	 * request.
	 */
	private final int PAY_ORDER = 1;
	
	private OrderService orderService = new OrderServiceImpl();
	
	//优惠券选择
	private Order order;
	private TextView need_amount_tv,coupon_amount_tv;
	/**
	 * Coupon returned by UseCoupon; null means none is applied. It decides whether couponcodeId is
	 * sent and which id UseCoupon is told is current.
	 */
	private MyCouponView coupon;
	
	/**
	 * amount is the order total and is not changed after init; coupon_amount is the current
	 * coupon's discount; need_amount is amount minus that discount, floored at zero, and is what
	 * gets charged.
	 */
	private float amount,need_amount,coupon_amount;

	private CheckBox weixin_cb,zhifubao_cb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		init();
	}

	private void init() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle("支付订单");
		
		// The order must arrive in the "order" extra; every later step reads from it.
		order = (Order) getIntent().getSerializableExtra("order");
		amount = order.getTotalPrice();
		// Until a coupon is chosen nothing is deducted, so the payable sum equals the total.
		need_amount = amount;
		
		coupon_amount_tv = (TextView)findViewById(R.id.coupon_amount_tv);
		((TextView)findViewById(R.id.pay_order_goods_name)).setText(order.getOrderName());
		((TextView)findViewById(R.id.pay_order_amount)).setText(OrderUtils.showAmount(amount)+"元");
		need_amount_tv = ((TextView)findViewById(R.id.pay_order_need_amount));
		need_amount_tv.setText(OrderUtils.showAmount(need_amount)+"元");
		
		((TextView)findViewById(R.id.weixin_need_amount)).setText("应付￥"+OrderUtils.showAmount(need_amount));
		((TextView)findViewById(R.id.zhifubao_need_amount)).setText("应付￥"+OrderUtils.showAmount(need_amount));
		
		weixin_cb = (CheckBox)findViewById(R.id.weixin_pay_cb);
		zhifubao_cb = (CheckBox)findViewById(R.id.zhifubao_pay_cb);
		
		//设置支付方式
		weixin_cb.setOnClickListener(this);
		zhifubao_cb.setOnClickListener(this);
		findViewById(R.id.weixin_pay_ll).setOnClickListener(this);
		findViewById(R.id.zhifubao_pay_ll).setOnClickListener(this);
		//支付订单
		findViewById(R.id.submit_pay).setOnClickListener(this);
		//选择优惠券
		findViewById(R.id.use_coupon).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.use_coupon:
			AccessTokens tokens = Dto.getTokens(this);
			if(tokens == null){
				Toast.makeText(this, "你还没登录，赶快去登录吧", Toast.LENGTH_SHORT).show();
				return;
			}
			// UseCoupon gets the total, the token, the shop and the current coupon id ("0" when
			// none). PaySuccess is also started with request code 0, and onActivityResult tells
			// the two apart only by the coupon extra.
			Intent intent = new Intent(this,UseCoupon.class);
			intent.putExtra("amount", amount);
			intent.putExtra("tokens", tokens.getAccessToken());
			intent.putExtra("shopId", order.getShopId());
			intent.putExtra("couponCodeId", coupon==null?"0":coupon.getCouponCodeId());
			startActivityForResult(intent,0);
			break;
			
		// The row and its checkbox do the same thing, keeping the two payment methods mutually
		// exclusive like radio buttons.
		case R.id.weixin_pay_ll:
			weixin_cb.setChecked(true);
			zhifubao_cb.setChecked(false);
			break;
		case R.id.weixin_pay_cb:
			weixin_cb.setChecked(true);
			zhifubao_cb.setChecked(false);
			break;
		case R.id.zhifubao_pay_ll:
			weixin_cb.setChecked(false);
			zhifubao_cb.setChecked(true);
			break;
		case R.id.zhifubao_pay_cb:
			weixin_cb.setChecked(false);
			zhifubao_cb.setChecked(true);
			break;
		case R.id.submit_pay:
			payOrder();
			break;
        
		default:
			break;
		}
	}
	
	/**
	 * 支付订单
	 */
	private void payOrder(){
		
		// Example: a total of 30 with a 50 reduction leaves need_amount 0, so Alipay is skipped
		// and the purchase is confirmed by dialog only.
		if(need_amount >0){
			gotoAliPay();
		}else{
			Tools.showConfirmDialog(this,"确定要购买吗？", "购买", "取消", true, new ConfirmDialogCallback() {
				@Override
				public void onRightCallback() {
				}
				@Override
				public void onLeftCallback() {
					// The dialog's left button carries out the purchase; the right callback does
					// nothing.
					try {
						paySuccess();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	
	/**
	 * 支付成功后，购买商品，并返回千券码
	 * 
	 * @throws JSONException
	 */
	private void paySuccess() throws JSONException {
		AccessTokens tokens = Dto.getTokens(this);

		JSONObject jsonObj = new JSONObject();
		// WeChat maps to payType 2 and Alipay to 1; if neither box is checked the key is left out.
		if(weixin_cb.isChecked()){
			jsonObj.put("payType", 2);
		}else if(zhifubao_cb.isChecked()){
			jsonObj.put("payType", 1);
		}
		
		// Sent only when a coupon is applied.
		if(coupon != null){
			jsonObj.put("couponcodeId", coupon.getCouponCodeId());
		}
		// The server gets the order's tid here, while Alipay receives getOrderNum.
		jsonObj.put("orderId", order.getTid());
		jsonObj.put("goodsCount", order.getGoodsCount());
		startTask(PAY_ORDER, tokens.getAccessToken(),jsonObj);
	}
	
	
	/* 调用支付宝订单处理 ------------------start */
	protected void gotoAliPay() {
		String subject = order.getOrderName();
		String productNames = order.getTitle();
		// The float is sent as its string form, e.g. 80.0 becomes "80.0".
		String total = need_amount+"";
		String orderId =order.getOrderNum();
		
		// Only the success callback settles the order; failure, cancel and authenticating leave
		// the screen as it is.
		new AliPayUtil().pay(orderId, subject, productNames, total, this, new AliPayCallback() {
			@Override
			public void onPaySuccess() {
				try {
					paySuccess();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onPayFaild() {
			}
			@Override
			public void onPayCancel() {
			}
			@Override
			public void onPayAuthenticating() {
			}
		});
	}

	/* 调用支付宝订单处理 ----------------------end */
	
	@Override
	protected Object runTask(int taskId, Object... objects) {

		if (taskId == PAY_ORDER) {
			try {
				// objects[0] must be the token string and objects[1] the JSON body, the order in
				// which paySuccess passes them to startTask.
				return orderService.payOrder(this, (String)objects[0],(JSONObject)objects[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return super.runTask(taskId);
	}
	
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {

		if (taskId == PAY_ORDER) {
			if(result !=null){
				ExtJsonForm ejf = (ExtJsonForm)result;
				// Only code 200 counts as paid; any other code shows the server's message, and a
				// null result shows a generic failure toast.
				if(ejf.getCode() == 200){
					
					/**
					 * 支付成功
					 * -打开支付成功页面
					 */
					Intent intent = new Intent(PayOrder.this ,PaySuccess.class);
					// The server's obj carries the ticket codes that PaySuccess parses.
					intent.putExtra("data", ejf.getObj());
					intent.putExtra("order", order);
			        startActivityForResult(intent,0);

				}else{
					Toast.makeText(this, ejf.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			}

		}
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent leaves the coupon and amounts unchanged.
		if(data != null){
			if(data.getSerializableExtra("coupon") != null){
		        coupon = (MyCouponView)data.getSerializableExtra("coupon");
		        // Type -1 means the coupon was deselected, so everything resets to the full total.
		        if(coupon.getType() ==-1){
		        	
		        	coupon = null;
		        	coupon_amount_tv.setText("￥0元");
		        	coupon_amount = 0;
		        	need_amount = amount;
		    		need_amount_tv.setText(OrderUtils.showAmount(need_amount)+"元");
		    		((TextView)findViewById(R.id.weixin_need_amount)).setText("应付￥"+OrderUtils.showAmount(need_amount));
		    		((TextView)findViewById(R.id.zhifubao_need_amount)).setText("应付￥"+OrderUtils.showAmount(need_amount));
		        	return;
		        }
				// Type 2 is a discount whose rebate is in tenths: rebate 8 on a total of 100 gives
				// 100 - 100 * 0.8 = 20 off.
				if(coupon.getType() ==2){
		        	coupon_amount = amount - (amount * (coupon.getRebate()/10));
		        	coupon_amount = OrderUtils.formatAmount(coupon_amount);
			        coupon_amount_tv.setText("("+OrderUtils.showAmount(coupon.getRebate())+"折) ￥"+OrderUtils.showAmount(coupon_amount)+"元");
				}else if(coupon.getType() ==0){
		        	coupon_amount = coupon.getSubtractPrice();
		        	coupon_amount = OrderUtils.formatAmount(coupon_amount);
		        	coupon_amount_tv.setText("("+OrderUtils.showAmount(coupon.getSubtractPrice())+"元红包) ￥"+OrderUtils.showAmount(coupon_amount)+"元");
		        	
		        }else if(coupon.getType() ==1){
		        	coupon_amount = coupon.getSubtractPrice();
		        	coupon_amount = OrderUtils.formatAmount(coupon_amount);
		        	
		        	float f_Price = OrderUtils.formatAmount(coupon.getFullPrice());
		        	float s_Price = OrderUtils.formatAmount(coupon.getSubtractPrice());
		        	coupon_amount_tv.setText("(满"+OrderUtils.showAmount(f_Price)+"减"+OrderUtils.showAmount(s_Price)+") ￥"+OrderUtils.showAmount(coupon_amount)+"元");
		        }
				
				// A discount larger than the total clamps to zero, e.g. 30 - 50 gives 0, which
				// sends payOrder to the confirm dialog.
				need_amount =amount - coupon_amount >0?amount - coupon_amount :0;
				need_amount = OrderUtils.formatAmount(need_amount);
				need_amount_tv.setText(OrderUtils.showAmount(need_amount)+"元");
				((TextView)findViewById(R.id.weixin_need_amount)).setText("应付￥"+OrderUtils.showAmount(need_amount));
				((TextView)findViewById(R.id.zhifubao_need_amount)).setText("应付￥"+OrderUtils.showAmount(need_amount));
			}else{
				// A result with no coupon extra, such as the empty intent PaySuccess returns,
				// closes this screen and passes the cancel on.
				setResult(RESULT_CANCELED, data);
				finish();
			}
		}
	}

	
}
