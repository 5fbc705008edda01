/*
 * Shows one order's details. onCreate reads the "orderId" extra and starts a background task that
 * asks OrderService for that order, sending the user's saved location and access token with it.
 * When the task completes, the ExtJsonForm reply is parsed into OrderDetails, and its parts are
 * handed to four fill methods: tickets, order summary, shop and delivery address. Those methods
 * also store the order, shop, phone and address in fields and attach the click listeners. So
 * onClick can only fire for those views after the data has arrived, and it reads those fields to
 * dial the shop or to open the shop and goods pages.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.activity.business.BusinessDetailActivity;
import com.quanevik.qqdistrict.activity.business.GoodsDetailActivity;
import com.quanevik.qqdistrict.adapter.ListViewAdapter;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.UserLocation;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.Order;
import com.quanevik.qqdistrict.json.model.OrderDetails;
import com.quanevik.qqdistrict.json.model.QQTickets;
import com.quanevik.qqdistrict.json.model.ShopView;
import com.quanevik.qqdistrict.json.model.TakeAddress;
import com.quanevik.qqdistrict.service.OrderService;
import com.quanevik.qqdistrict.service.impl.OrderServiceImpl;
import com.quanevik.qqdistrict.utils.LoadingImages;
import com.quanevik.qqdistrict.utils.OrderUtils;
import com.quanevik.qqdistrict.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单详情页
 * 
 */
public class MyOrderDetails extends BaseActivity implements
		View.OnClickListener{
	/**
	 * Filled by initShop; onClick sends this whole object to the shop page when the order has no
	 * delivery address.
	 */
	private ShopView shop;
	private Order order;
	private String phone;
	/**
	 * Stays null when the order has no delivery address; onClick uses that to decide which shop
	 * extra to send.
	 */
	private TakeAddress takeAddress;
	private LayoutInflater inflater;
	/**
	 * Task id checked by both runTask and notifyTaskCompleted so that both take the same branch.
	 */
	private final int GET_ORDER_DETAILS = 1;
	private OrderService orderService = new OrderServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_details);

		View view = findViewById(R.id.title);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();//让标题获取焦点
		
		// Created before init because initQQTickets later inflates one row per ticket with it.
		inflater = LayoutInflater.from(this);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle("订单详情");

		Intent intent = this.getIntent();
		// A missing extra yields 0, and that 0 is still sent to the server as the order id.
		int orderId = intent.getIntExtra("orderId", 0);
		startTask(GET_ORDER_DETAILS, orderId);
	}

	@Override
	protected Object runTask(int taskId, Object... objs) {
		switch (taskId) {
		case GET_ORDER_DETAILS:
			try {
				UserLocation location=Dto.getUser(this).getLocation();
				AccessTokens tokens=Dto.getTokens(this);
				// Without a saved location, 0.0 and 0.0 are sent as the coordinates.
				double longitude=0.0;
				double latitude=0.0;
				if(location!=null){
					longitude=location.getLongitude();
					latitude=location.getLatitude();
				}
				// Any exception here is logged and the method falls through to super.runTask; this
				// includes the NullPointerException thrown when no tokens are stored.
				return orderService.getOrderInfo(this,tokens.getAccessToken(), (Integer) objs[0],longitude,latitude);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.runTask(taskId);
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		switch (taskId) {
		case GET_ORDER_DETAILS:
			// A null result means the task produced nothing, so a network error is shown; a reply
			// with any code other than 200 shows the server's own message instead.
			if (result != null) {
				ExtJsonForm ejf = (ExtJsonForm) result;
				if (ejf.getCode() == 200) {
					try {
						OrderDetails details = ParseJson.parseObject(
								ejf.getObj(), OrderDetails.class);
						initData(details);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(this, ejf.getMsg(), Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "网络访问出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 初始化数据
	 * 
	 * @param orderDetails
	 */
	private void initData(OrderDetails orderDetails) {
		// Each call fills its own views; onClick later depends on the fields that initOrder and
		// initShop set.
		initQQTickets(orderDetails.getQqCouponList());
		initOrder(orderDetails.getOrderInfo());
		initShop(orderDetails.getShopInfo());
		initAddress(orderDetails.getTakeAddress());
	}

	/**
	 * 概要，套餐信息
	 */
	private void initOrder(Order order) {
		this.order = order;
		TextView goods_detail_name = (TextView) findViewById(R.id.goods_detail_name);// 名字
		goods_detail_name.setText(order.getOrderName());

		TextView goods_current_price = (TextView) findViewById(R.id.goods_current_price);// 价格
		// The price goes through OrderUtils.showAmount here, while total_price below shows the raw
		// value turned into text.
		goods_current_price.setText(OrderUtils.showAmount(order.getTotalPrice()));

		TextView order_number = (TextView) findViewById(R.id.order_number);// 订单编号
		order_number.setText(order.getOrderNum());

		TextView pay_order_time=(TextView)findViewById(R.id.pay_order_time);//下单时间
		pay_order_time.setText(order.getOrderTime());
		
		TextView goods_count = (TextView) findViewById(R.id.goods_count);// 套餐数量
		goods_count.setText(order.getGoodsCount() + "");

		TextView total_price = (TextView) findViewById(R.id.total_price);// 实付款
		total_price.setText(order.getTotalPrice() + "");

		View call_phone = findViewById(R.id.call_phone);// 拨打电话
		call_phone.setOnClickListener(this);

		ImageView my_order_details_iv = (ImageView) findViewById(R.id.my_order_details_iv);
		// The order carries a relative image path, which is prefixed with ConfigInfo.SERVER plus
		// "/imgProject/".
		LoadingImages.loadingImages(ConfigInfo.SERVER + "/imgProject/"+order.getGoodsMainImgUrl(), my_order_details_iv,LoadingImages.initOptions());
		// Tapping the image opens the goods detail page through onClick.
		my_order_details_iv.setOnClickListener(this);
		
		findViewById(R.id.tuikuan).setOnClickListener(this);
	}

	/**
	 * 初始化qq券列表
	 * 
	 * @param qqTickets
	 */
	private void initQQTickets(List<QQTickets> qqTickets) {
		MyListView lv = (MyListView) findViewById(R.id.order_details_list);
		List<View> views = new ArrayList<View>();
		// A null or empty list hides the whole ticket section and leaves the list without an
		// adapter.
		if(qqTickets == null || qqTickets.size()==0){
			findViewById(R.id.order_details_tickets_ll).setVisibility(View.GONE);
			return;
		}
		for (int i = 0; i < qqTickets.size(); i++) {
			// Each ticket gets its own inflated row, and the finished row views are handed to
			// ListViewAdapter.
			View v = inflater.inflate(R.layout.order_details_tickets_item, null);
			String ticketCode=qqTickets.get(i).getCode();
			String regex="(.{4})";
			// Inserts two spaces after every full group of four characters, e.g. "12345678"
			// becomes "1234  5678  " and "123456" becomes "1234  56".
			ticketCode=ticketCode.replaceAll(regex, "$1  ");
			int states=qqTickets.get(i).getState();
			// State 0 labels the ticket unverified and state 1 verified; the ticket number is the
			// loop index plus one.
			if(states==0){
			((TextView) v.findViewById(R.id.order_tickets)).setText("千千券"+(i+1)+":   "+ticketCode + " (未验码)");
			}else if(states==1){
				((TextView) v.findViewById(R.id.order_tickets)).setText("千千券"+(i+1)+":   "+ticketCode + " (验码完成)");
			}
			views.add(v);
		}
		lv.setAdapter(new ListViewAdapter(views));
		// 千千券数量
		TextView order_details_tickets_count=(TextView)findViewById(R.id.order_details_tickets_count);
		order_details_tickets_count.setText("千千券 (共"+qqTickets.size()+"张)");
	}

	/**
	 * 店铺名称
	 * 
	 * @param shopInfo
	 */
	private void initShop(ShopView shopInfo) {
		this.shop = shopInfo;
		TextView circleName = (TextView) findViewById(R.id.circleName);// 店铺名称
		circleName.setText(shopInfo.getShopName());
		TextView goods_address = (TextView) findViewById(R.id.goods_address);// 地址
		goods_address.setText(shopInfo.getAddress());
		TextView goods_distance = (TextView) findViewById(R.id.goods_distance);// 距离
		String show;
		// A distance of 10000 or more shows a fixed over-10-km label; a smaller one such as 9500
		// shows OrderUtils.showAmount(9500) followed by "m".
		if(shopInfo.getDistance()>=10000){
			show="大于10km";
		}else{
			show = OrderUtils.showAmount(shopInfo.getDistance()) + "m";
		}
		goods_distance.setText(show);
		// Kept for the call_phone click in onClick.
		phone = shopInfo.getTelephone();//设置电话
		findViewById(R.id.go_to_shop_details).setOnClickListener(this);
	}
	
	/**
	 * 递送地址
	 * @param takeAddress
	 */
	private void initAddress(TakeAddress takeAddress){
		if(takeAddress==null){//无递送地址，隐藏地址和电话行
			findViewById(R.id.address_details_TableRow).setVisibility(View.GONE);
			findViewById(R.id.tel_details_TableRow).setVisibility(View.GONE);
		}else{
		// Stored only in this branch, so a missing address leaves the field null for onClick.
		this.takeAddress=takeAddress;
		((TextView)findViewById(R.id.order_details_tel)).setText(takeAddress.getLinkTel());//收货人电话
		// The display line is contact name and phone, then province, city, district and street
		// joined with no separators.
		String address=takeAddress.getLinkMan()+"  "+takeAddress.getLinkTel()+"  "
				+takeAddress.getProvinceName()+takeAddress.getCityName()+takeAddress.getDistrictName()+takeAddress.getAddress();
		((TextView)findViewById(R.id.address_details)).setText(address);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.call_phone://拨打电话
			// ACTION_CALL places the call at once rather than opening the dialer, which Android
			// allows only with the CALL_PHONE permission.
			Intent intent_phone = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + phone));
			startActivity(intent_phone);
			break;
		case R.id.go_to_shop_details://跳转到商家详情页
			Intent intent_shop = new Intent(MyOrderDetails.this,
					BusinessDetailActivity.class);
			if(takeAddress==null){//无递送地址，传递店铺对象
				intent_shop.putExtra("shop", shop);
			}else{//有递送地址，传递shopId
				intent_shop.putExtra("shopId",shop.getTid());
			}
			startActivity(intent_shop);
			break;
		case R.id.my_order_details_iv://查看商品详情
		case R.id.goods_detail_name://查看商品详情
			Intent intents = new Intent(MyOrderDetails.this,
					GoodsDetailActivity.class);
			// Both ids come from the order that initOrder stored.
			intents.putExtra("goodsId", order.getGoodsId());
			intents.putExtra("shopId", order.getShopId());
			startActivity(intents);
			break;
		// Reached when the title bar's back view is clicked; init gave the title bar this activity
		// through setBack.
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
		
	}
}
