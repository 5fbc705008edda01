/*
 * Shows an order fetched by the id in the launching intent, lets the user change per-spec
 * quantities, toggle whether the goods are collected, and submit the order. onCreate starts the
 * fetch with startTask. runTask builds each service request by task id, and notifyTaskCompleted
 * reacts to its result; a parsed order then triggers the collected-state request. The count and
 * amount fields are seeded from the fetched order in initData and then moved by the adapter's add
 * and deduce callbacks. Submission sends these fields along with spec strings built from the
 * adapter's list. onResume reloads the delivery address from the stored user, and submission
 * requires that address.
 */
package com.quanevik.qqdistrict.activity.home;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.activity.business.BusinessDetailActivity;
import com.quanevik.qqdistrict.activity.business.PayOrder;
import com.quanevik.qqdistrict.activity.business.TuWenActivity;
import com.quanevik.qqdistrict.activity.mine.AddressManagementActivity;
import com.quanevik.qqdistrict.adapter.ProductSpecAdapter;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.Order;
import com.quanevik.qqdistrict.json.model.OrderInfoForScan;
import com.quanevik.qqdistrict.json.model.ProductSpec;
import com.quanevik.qqdistrict.json.model.TakeAddress;
import com.quanevik.qqdistrict.service.AllDataService;
import com.quanevik.qqdistrict.service.BusinessService;
import com.quanevik.qqdistrict.service.OrderService;
import com.quanevik.qqdistrict.service.impl.AllDataServiceImpl;
import com.quanevik.qqdistrict.service.impl.BusinessServiceImpl;
import com.quanevik.qqdistrict.service.impl.OrderServiceImpl;
import com.quanevik.qqdistrict.utils.LoadingImages;
import com.quanevik.qqdistrict.utils.OrderUtils;
import com.quanevik.qqdistrict.widget.MyListView;

import java.util.List;

import org.json.JSONObject;

public class OrderInfoForScanActivity extends BaseActivity implements View.OnClickListener
		,ProductSpecAdapter.OnCountClickListener{

	private OrderInfoForScan orderInfoForScan; //商品
	
	private AccessTokens tokens;
	private BusinessService businessService = new BusinessServiceImpl();
	/**
	 * Task ids passed to startTask and matched in both runTask and notifyTaskCompleted; each must
	 * stay distinct or one result branch would handle another task's result.
	 */
	private final int GET_GOODS_BY_ORDER_ID = 1;
	private final int SUBMIT_ORDER = 2;
	private final int GET_COLLECTION_STATE=3;
	private final int CHANGE_COLLECT_GOODS_STATE=4;
	private TextView count_tv,amount_tv,collectionBtn;
	private TakeAddress takeAddress;
	private ProductSpecAdapter adapter;
	private List<ProductSpec> productSpecs;
	/**
	 * amount is the running payable total, seeded from the order's pay price and then moved by add
	 * and deduce; price is the goods' current price, shown on screen and sent as currentPrice on
	 * submit.
	 */
	private float amount,price;//总金额,商品单价
	/**
	 * Seeded from the order's goodsCount and kept in step by add and deduce; submit refuses to run
	 * while it is 0.
	 */
	private int count;//商品个数
	private OrderService orderService = new OrderServiceImpl();
	private AllDataService allDataService = new AllDataServiceImpl();
	/**
	 * Set when a collect toggle request starts and cleared when its result arrives, so repeated
	 * taps send at most one toggle request at a time.
	 */
	private boolean isChanging=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_order);
		
		getTitleActionBar().setTitle("提交订单");
		getTitleActionBar().setBack(this);
		
		count_tv = (TextView) findViewById(R.id.order_size);
		amount_tv = (TextView) findViewById(R.id.amount);
		collectionBtn = (TextView) findViewById(R.id.collection_btn);
		
		adapter = new ProductSpecAdapter(this);
		adapter.setOnCountClickListener(this);
		
		//避免edittext抢夺焦点
		findViewById(R.id.capture_img).setFocusable(true);
		findViewById(R.id.capture_img).setFocusableInTouchMode(true);
		findViewById(R.id.capture_img).requestFocus();
		
		// Falls back to 0 when the intent carries no orderId, and that 0 is sent to the server
		// unchanged.
		int orderId = getIntent().getIntExtra("orderId", 0);
		
		findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
		collectionBtn.setOnClickListener(this);
		findViewById(R.id.submit_order_btn).setOnClickListener(this);
		findViewById(R.id.address_management_btn).setOnClickListener(this);
		
		findViewById(R.id.look_shop_btn).setOnClickListener(this);
		findViewById(R.id.look_goods_btn).setOnClickListener(this);
		
		tokens = Dto.getTokens(this);
		String tel = Dto.getUser(this).getName();
		// Masks an 11-character name by keeping the first 3 and last 4 characters, e.g.
		// 12345678901 becomes 123****8901; any other length, or no tokens, shows the unbound text.
		if(tel != null && tel.length()==11 && tokens != null){
			String startTel =tel.substring(0, 3); 
			String endTel = tel.substring(7,11);
			((TextView)findViewById(R.id.order_tel)).setText(new StringBuilder(startTel).append("****").append(endTel).toString());
		}else{
			((TextView)findViewById(R.id.order_tel)).setText("未绑定手机号");
		}
		
		// Without tokens no fetch starts, so orderInfoForScan stays null and the view and submit
		// actions stop at their null or login checks.
		if(tokens != null){
			startTask(GET_GOODS_BY_ORDER_ID, tokens.getAccessToken(),orderId);
		}
		
	}
	

	@Override
	protected Object runTask(int taskId, Object... params) {
		// params[0] is the access token and params[1] the order id from onCreate.
		if(taskId == GET_GOODS_BY_ORDER_ID){
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("orderId", params[1]);
				return businessService.getOrderInfoForScan(this,(String)params[0], jsonObj);
			} catch (Exception e) {
				// On failure the trace is printed and control falls past the remaining id checks
				// to the base class call at the end.
				e.printStackTrace();
			}
		}
		// params[1] and params[2] are the spec name list and the id_count list built in onClick;
		// the total and pay price are both the current amount as a string, with delivery and
		// discount sent as 0.
		if(taskId == SUBMIT_ORDER){
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("orderId", orderInfoForScan.getTid());
				jsonObj.put("orderName", orderInfoForScan.getOrderName());
				jsonObj.put("shopId", orderInfoForScan.getShopId());
				jsonObj.put("goodsId", orderInfoForScan.getGoods().getTid());
				jsonObj.put("orderType", 2);
				jsonObj.put("sendType", 3);
				// takeAddress is non-null here because onClick returns before starting this task
				// when no address is set.
				jsonObj.put("takeAddressId", takeAddress.getTid());
				jsonObj.put("totalPrice", amount+"");
				jsonObj.put("sendPrice", 0);
				jsonObj.put("preferentialPrice", 0);
				jsonObj.put("payPrice", amount+"");
				jsonObj.put("goodsCount", count);
				jsonObj.put("currentPrice", price+"");
				jsonObj.put("goodsSpecCount", (String)params[1]);
				jsonObj.put("goodsSpecCountCode", (String)params[2]);
				jsonObj.put("goodsMainImgUrl", orderInfoForScan.getGoods().getMainImgUrl());
				return orderService.submintOrder(this,(String)params[0], jsonObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(taskId ==GET_COLLECTION_STATE ){
			try {
				// Started only after the order has parsed, so the goods id is available.
				return allDataService.getGoodsCollectState(this,(String)params[0],orderInfoForScan.getGoods().getTid());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(taskId == CHANGE_COLLECT_GOODS_STATE){
			try {
				return allDataService.setGoodsState(this,(String)params[0], orderInfoForScan.getGoods().getTid(),1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.runTask(taskId, params);
	}
	
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		if(taskId == GET_GOODS_BY_ORDER_ID){
			// 加载层在这里收起；要查收藏状态时留到 GET_COLLECTION_STATE 回来
			findViewById(R.id.loading_ll).setVisibility(View.INVISIBLE);
			if(result != null){
				ExtJsonForm ejf = (ExtJsonForm)result;
				if(ejf.getCode()==200){
					//success
					try {
						// A parse failure or missing goods lands in the catch below and shows the
						// no-data view instead of the order.
						orderInfoForScan = ParseJson.parseObject(ejf.getObj(), OrderInfoForScan.class);
						productSpecs = orderInfoForScan.getGoods().getPrList();
						initData();
						if(tokens != null){
							// The loading view is shown again so it covers the screen until the
							// collect-state result hides it.
							findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
							startTask(GET_COLLECTION_STATE, tokens.getAccessToken());
						}
					} catch (Exception e) {
						e.printStackTrace();
						findViewById(R.id.not_data).setVisibility(View.VISIBLE);
					}
					
				}else{
					//faild
					findViewById(R.id.not_data).setVisibility(View.VISIBLE);
				}
			}else{
				findViewById(R.id.not_data).setVisibility(View.VISIBLE);
			}
		}
		if(taskId==SUBMIT_ORDER){
			if(result != null){
				ExtJsonForm ejf = (ExtJsonForm)result;
				if(ejf.getCode()== 200){
					try {
						 Order order = ParseJson.parseObject(ejf.getObj(), Order.class);
						Intent intent = new Intent(OrderInfoForScanActivity.this, PayOrder.class);
						intent.putExtra("order", order);
						// Opened for a result so that onActivityResult can close this screen once
						// payment returns data.
						startActivityForResult(intent, 0);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, ejf.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, ejf.getMsg(), Toast.LENGTH_SHORT).show();
				}
				
				
			}else{
				Toast.makeText(this, "订单提交失败", Toast.LENGTH_SHORT).show();
			}
		}
		if(taskId==GET_COLLECTION_STATE){
			// The loading view kept for the collect-state request is hidden here.
			findViewById(R.id.loading_ll).setVisibility(View.INVISIBLE);
			if(result != null){
				ExtJsonForm ejf = (ExtJsonForm)result;
				// Code 200 is taken to mean the goods are already collected, so the button offers
				// to cancel; a null result leaves the label as it was.
				if(ejf.getCode() == 200){
					collectionBtn.setText("取消收藏");
				}else{
					collectionBtn.setText("加入收藏");
				}
			}
		}
		if(taskId==CHANGE_COLLECT_GOODS_STATE){
			isChanging=false;
			if(result!= null){
				ExtJsonForm ejf = (ExtJsonForm)result;
				if(ejf.getCode()==200){
					// The label text is the only record of the collected state, so the flip
					// compares against the two exact strings; any other text leaves the label
					// unchanged.
					if(collectionBtn.getText().equals("加入收藏")){
						collectionBtn.setText("取消收藏");
						Toast.makeText(OrderInfoForScanActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					}else if(collectionBtn.getText().equals("取消收藏")){
						collectionBtn.setText("加入收藏");
						Toast.makeText(OrderInfoForScanActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(OrderInfoForScanActivity.this, ejf.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(OrderInfoForScanActivity.this, "切换失败", Toast.LENGTH_SHORT).show();
			}
		
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned data closes this screen, whatever the request or result code.
		if(data!=null){
			this.finish();//订单提交			
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, so an address chosen in
		// AddressManagementActivity shows up here. takeAddress is assigned even without tokens,
		// and only the displayed text depends on login.
		User user = Dto.getUser(this);
		takeAddress = user.getTakeAddress();
		if(takeAddress != null && tokens != null){
			String msg = new StringBuilder().append(takeAddress.getLinkMan()).append("  ").append(takeAddress.getLinkTel())
					.append("  ").append(takeAddress.getProvinceName()).append(takeAddress.getCityName()).append(takeAddress.getDistrictName()).append(takeAddress.getAddress()).toString();
			((TextView)findViewById(R.id.address_management_name)).setText(msg);
		}else{
			((TextView)findViewById(R.id.address_management_name)).setText("设置收货地址");
		}
		
		super.onResume();
	}

	private void initData() {
		//设置商品图片
		if(orderInfoForScan.getGoods().getBigImgUrl() != null){
			// Builds the image address from the server root, e.g. bigImgUrl a.jpg gives SERVER +
			// /imgProject/a.jpg.
			LoadingImages.loadingImages(new StringBuilder(ConfigInfo.SERVER + "/imgProject/").append(orderInfoForScan.getGoods().getBigImgUrl()).toString(),(ImageView)findViewById(R.id.capture_img), LoadingImages.initOptions());
		}
		price = orderInfoForScan.getGoods().getCurrentPrice();
		//商品名称
		((TextView)findViewById(R.id.goods_name)).setText(orderInfoForScan.getGoods().getName());
		//销售价
		((TextView)findViewById(R.id.goods_currentPrice)).setText("￥"+OrderUtils.showAmount(price));
		//原始价
		TextView originalPrice = (TextView)findViewById(R.id.goods_originalPrice);
		originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		originalPrice.setText("￥"+OrderUtils.showAmount(orderInfoForScan.getGoods().getOriginalPrice()));
		//应付款
		 amount = orderInfoForScan.getPayPrice();
		amount_tv.setText(new StringBuilder().append(OrderUtils.showAmount(orderInfoForScan.getPayPrice())).append("元").toString());
		//商品数量
		count = orderInfoForScan.getGoodsCount();
		count_tv.setText(new StringBuilder("(").append("共").append(count).append("个").append(")").toString());
		
		// The list is bound only after the order is parsed, and from then on the adapter's count
		// callbacks drive count and amount.
		initListView();
	}

	
	private void initListView(){
		MyListView listView = (MyListView) findViewById(R.id.capture_order_listview);
		adapter.setListDatas(productSpecs);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.look_shop_btn:
			// 订单商品还没取到（或没取到）时不响应
			if(orderInfoForScan == null){
				return;
			}
			Intent it = new Intent(this, BusinessDetailActivity.class);
			it.putExtra("shopId", orderInfoForScan.getGoods().getShopId());
			startActivity(it);
			break;
		case R.id.look_goods_btn:
			if(orderInfoForScan == null){
				return;
			}
			intent = new Intent(this,TuWenActivity.class);
			// Points the page at the goods' image-text content, e.g. goods id 7 gives SERVER +
			// /api/goods/getImageTextContent.json?goodsId=7.
			intent.putExtra("url", new StringBuilder(ConfigInfo.SERVER + "/api/goods/getImageTextContent.json").append("?goodsId=").append(orderInfoForScan.getGoods().getTid()).toString());
			intent.putExtra("goodsName", orderInfoForScan.getGoods().getName());
			startActivity(intent);
			break;
		case R.id.address_management_btn:
			if(tokens==null){
				Toast.makeText(this, "你还没登录，赶快去登录吧", Toast.LENGTH_SHORT).show();
			}else{
				intent = new Intent(OrderInfoForScanActivity.this, AddressManagementActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.collection_btn:
			if(tokens == null){
				Toast.makeText(OrderInfoForScanActivity.this, "你还没登录，赶快去登录吧", Toast.LENGTH_SHORT).show();
			}else{
				if(!isChanging){
					isChanging=true;
					startTask(CHANGE_COLLECT_GOODS_STATE, tokens.getAccessToken());				
				}
			
			}			
			break;
		case R.id.submit_order_btn:
			if(tokens == null){
				Toast.makeText(this, "你还没登录，赶快去登录吧", Toast.LENGTH_SHORT).show();
			}else{
				// count is the running total kept by add and deduce, not a sum over the list.
				if(count == 0){
					Toast.makeText(this, "请购买商品", Toast.LENGTH_SHORT).show();
					return ;
				}
				if(takeAddress==null){
					Toast.makeText(OrderInfoForScanActivity.this, "请选择收货地址", Toast.LENGTH_SHORT).show();
					return ;
				}
				
				// With a null or empty spec list nothing is submitted and no message is shown.
				if(adapter.getListDatas() != null && adapter.getListDatas().size()>0){
					String result = "";
					String result2="";
					// Only specs with a positive count are included; e.g. red with id 11 and count
					// 2 plus blue with id 12 and count 1 gives red(2),blue(1), and 11_2,12_1 once
					// the trailing commas are cut.
					for(int i=0;i<adapter.getListDatas().size();i++){
						ProductSpec productSpec = adapter.getListDatas().get(i);
						if(productSpec.getOrderProductCount()>0){
							result += productSpec.getProductSpecName()+"("+productSpec.getOrderProductCount()+"),";
							result2+=productSpec.getProductSpecTid()+"_"+productSpec.getOrderProductCount()+",";
						}
					}
					
					// 服务器给的件数对不上任何规格（如规格已下架）时，同没买商品
					if(result.length() == 0){
						Toast.makeText(this, "请购买商品", Toast.LENGTH_SHORT).show();
						return ;
					}
					// Drops the trailing comma left by the loop; this is safe only because the
					// emptiness check above has passed.
					result = result.substring(0, result.length()-1);
					result2= result2.substring(0, result2.length()-1);
									
					startTask(SUBMIT_ORDER, tokens.getAccessToken(),result,result2);
				}
			
			}
			
			
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Adapter callback with the unit price of the changed spec; e.g. amount 10.0 and price 2.5
	 * gives 12.5, passed through formatAmount before display.
	 */
	@Override
	public void add(float price) {
		count++;
		count_tv.setText(new StringBuilder("(").append("共").append(count).append("个").append(")").toString());
		amount+=price;
		amount = OrderUtils.formatAmount(amount);
		amount_tv.setText(new StringBuilder().append(OrderUtils.showAmount(amount)).append("元").toString());
	}
	@Override
	public void deduce(float price) {
		// Mirrors add, lowering count by one and amount by the unit price, then reformatting both
		// labels.
		count--;
		count_tv.setText(new StringBuilder("(").append("共").append(count).append("个").append(")").toString());
		amount-=price;
		amount = OrderUtils.formatAmount(amount);
		amount_tv.setText(new StringBuilder().append(OrderUtils.showAmount(amount)).append("元").toString());
	}
}
