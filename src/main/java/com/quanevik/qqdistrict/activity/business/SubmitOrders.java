/*
 * Confirms a single-item order before payment. init fills the screen from a GoodsDetailView extra
 * (a new order at quantity 1) or from an Order extra (an existing order with its own count and
 * total). The plus and minus buttons change number, and initData recomputes the totals from price.
 * Submitting builds a JSON body and passes it to BaseActivity's startTask, so the network call
 * runs in runTask and its ExtJsonForm reaches notifyTaskCompleted, which opens PayOrder with the
 * parsed Order. This screen closes once PayOrder returns with data.
 */
package com.quanevik.qqdistrict.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.GoodsDetailView;
import com.quanevik.qqdistrict.json.model.GoodsView;
import com.quanevik.qqdistrict.json.model.Order;
import com.quanevik.qqdistrict.json.model.ShopView;
import com.quanevik.qqdistrict.json.model.UserInfoView;
import com.quanevik.qqdistrict.service.OrderService;
import com.quanevik.qqdistrict.service.impl.OrderServiceImpl;
import com.quanevik.qqdistrict.utils.OrderUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 要点餐的商品页面
 */
public class SubmitOrders extends BaseActivity implements View.OnClickListener {

	private TextView order_total, tv_number, tv_subtotal, tv_total_number;
	/**
	 * amount is the total shown and submitted; price is the unit price it is recomputed from
	 * whenever number changes.
	 */
	private float amount, price;
	private int number = 1;
	private ShopView shopView;
	private GoodsView goodsView;
	private Order order;
	private Button btn_deduce, btn_add;
	/**
	 * True only while number is above 1; onClick ignores the minus button when it is false, so
	 * number never drops below 1.
	 */
	private boolean isDeduce;
	
	/**
	 * Task id that ties submitOrder, runTask and notifyTaskCompleted together.
	 */
	private final int SUBMIT_ORDER = 0;
	private OrderService orderService = new OrderServiceImpl();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_orders);
		init();
	}

	private void init() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle("确认订单");
		
		GoodsDetailView goodsDetailView = (GoodsDetailView) getIntent().getSerializableExtra("goods");
		User user = Dto.getUser(this);
		UserInfoView uiv = user.getUserInfo();
		// Users with no profile info, or whose mobile is null or not exactly 11 characters, see a
		// placeholder instead of a number.
		if(uiv == null) {
			((TextView)findViewById(R.id.submit_order_tel)).setText("找不到手机号");
		} else {
			String tel = uiv.getMobile();
			if(tel != null && tel.length() == 11) {
				// Masks the middle four digits, so 12345678901 is shown as 123****8901.
				String tel_1 = tel.substring(0, 3);
				String tel_2 = tel.substring(7, 11);
				((TextView)findViewById(R.id.submit_order_tel)).setText(tel_1 + "****" +tel_2);
			} else {
				((TextView)findViewById(R.id.submit_order_tel)).setText("找不到手机号");
			}
		}
		btn_deduce = (Button)findViewById(R.id.order_deduce_btn);
		btn_add = (Button)findViewById(R.id.order_add_btn);
		tv_number = (TextView)findViewById(R.id.order_number_tv);
		tv_subtotal = (TextView)findViewById(R.id.order_subtotal);
		order_total = (TextView)findViewById(R.id.order_total);
		tv_total_number = (TextView)findViewById(R.id.order_total_number);
		
		// Both extras are read. When both are present, the order values below overwrite the goods
		// values on screen, while submitOrder still takes the goods branch first.
		order = (Order)getIntent().getSerializableExtra("order");
		if(goodsDetailView != null) {
			shopView = goodsDetailView.getShop();
			goodsView = goodsDetailView.getGoods();
			price = goodsView.getCurrentPrice();
			((TextView)findViewById(R.id.order_goods_name)).setText(goodsView.getName());
			
			// A new order starts at quantity 1, so the total is the unit price, e.g. 12.5 × 1 =
			// 12.5 before formatAmount.
			amount = price * number;
			amount = OrderUtils.formatAmount(amount);
		}
		if(order != null) {
			price = order.getCurrentPrice();
			number = order.getGoodsCount();
			((TextView)findViewById(R.id.order_goods_name)).setText(order.getOrderName());
			// An existing order's stored total is used rather than price × number, until the
			// quantity is next changed.
			amount = order.getTotalPrice();
			amount = OrderUtils.formatAmount(amount);
			tv_total_number.setText("(共" + number + "个)");
			tv_number.setText(number + "");
			// A single-item order starts with minus disabled and the second drawable, just like a
			// new order.
			if(number == 1) {
				btn_deduce.setBackgroundResource(R.drawable.deduce_goods_btn2);
				isDeduce = false;
			} else {
				btn_deduce.setBackgroundResource(R.drawable.deduce_goods_btn);
				isDeduce = true;
			}
		}
		((TextView)findViewById(R.id.order_goods_price)).setText(price + "元");
		tv_subtotal.setText(amount + "元");
		order_total.setText(amount + "元");
		
		btn_add.setOnClickListener(this);
		btn_deduce.setOnClickListener(this);
		findViewById(R.id.submit_order).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.order_deduce_btn:
			// This guard is what keeps the quantity at 1 or more.
			if(isDeduce) {
				deduce();
			}
			break;
		case R.id.order_add_btn:
			add();
			break;
		case R.id.submit_order:
			try {
				submitOrder();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private void add() {
		number ++;
		// E.g. price 12.5 and number going from 2 to 3 gives a new total of 37.5.
		initData();
		btn_deduce.setBackgroundResource(R.drawable.deduce_goods_btn);
		isDeduce = true;
	}

	private void deduce() {
		number --;
		initData();
		// Reaching 1 disables the minus button again.
		if(number == 1) {
			btn_deduce.setBackgroundResource(R.drawable.deduce_goods_btn2);
			isDeduce = false;
		}
	}

	/**
	 * Shared by add and deduce: sets amount to price × number run through formatAmount, then
	 * writes it to both subtotal and total and refreshes both count labels.
	 */
	private void initData() {
		amount = price*number;
		amount = OrderUtils.formatAmount(amount);
		tv_subtotal.setText(amount + "元");
		order_total.setText(amount + "元");
		tv_number.setText(number + "");
		tv_total_number.setText("(共" + number + "个)");
	}

	private void submitOrder() throws JSONException {
		AccessTokens tokens = Dto.getTokens(this);
		// Without stored tokens nothing is sent and the user is only asked to log in.
		if(tokens == null) {
			Toast.makeText(this, "你还没登录，赶快去登录吧", Toast.LENGTH_SHORT).show();
		} else {
			JSONObject obj = new JSONObject();
			// Prices go as strings and the count as an int. A JSONException here skips startTask,
			// and onClick only logs it.
			if(goodsView != null) {
				obj.put("orderName", goodsView.getName());
				obj.put("shopId", shopView.getTid());
				obj.put("goodsId", goodsView.getTid());
				obj.put("orderType", 1);
				obj.put("sendType", 3);
				obj.put("takeAddressId", 0);	     //收货地址
				obj.put("totalPrice", amount+"");
				obj.put("sendPrice", 0);
				obj.put("preferentialPrice", "0");
				obj.put("payPrice", amount+"");
				obj.put("goodsCount", number);
				obj.put("currentPrice", price+"");
				obj.put("goodsMainImgUrl", goodsView.getMainImgUrl());
			} else if(order != null) {
				// Same fields as a new order, plus the existing order's orderId.
				obj.put("orderId", order.getTid());
				obj.put("orderName", order.getOrderName());
				obj.put("shopId", order.getShopId());
				obj.put("goodsId", order.getGoodsId());
				obj.put("orderType", 1);
				obj.put("sendType", 3);
				obj.put("takeAddressId", 0);	     //收货地址
				obj.put("totalPrice", amount+"");
				obj.put("sendPrice", 0);
				obj.put("preferentialPrice", "0");
				obj.put("payPrice", amount+"");
				obj.put("goodsCount", number);
				obj.put("currentPrice", price+"");
				obj.put("goodsMainImgUrl", order.getGoodsMainImgUrl());
			}
			
			// Token and body are passed in this order, and runTask reads them back by position.
			startTask(SUBMIT_ORDER, tokens.getAccessToken(), obj);
		}
	}

	@Override
	protected Object runTask(int taskId, Object... objects) {
		if(taskId == SUBMIT_ORDER) {
			try {
				// Exceptions are logged and fall through to the base runTask.
				return orderService.submintOrder(this, (String)objects[0], (JSONObject)objects[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.runTask(taskId);
	}
	
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		if(taskId == SUBMIT_ORDER) {
			// Code 200 means success, and its obj becomes the Order sent to PayOrder with request
			// code 0. A parse failure or any other code shows the server message, and a null
			// result shows a generic failure.
			if(result != null) {
				ExtJsonForm ejf = (ExtJsonForm)result;
				if(ejf.getCode() == 200) {
					try {
						Order order = ParseJson.parseObject(ejf.getObj(), Order.class);
						Intent intent = new Intent(this, PayOrder.class);
						intent.putExtra("order", order);
						startActivityForResult(intent, 0);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, ejf.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, ejf.getMsg(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SubmitOrders.this, "订单提交失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishes only when PayOrder returned an Intent; coming back without data keeps this
		// screen open.
		if(data != null) {
			finish();
		}
	}
}
