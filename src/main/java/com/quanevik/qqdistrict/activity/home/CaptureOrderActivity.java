/*
 * The activity loads one goods item by the "code" intent extra and shows it. The user picks
 * quantities per spec, can toggle the item's collection state, and submits an order that opens the
 * payment screen. startTask ids are handled by runTask, which makes the service call, and by
 * notifyTaskCompleted, which updates the UI. A successful goods load chains a GET_COLLECTION_STATE
 * query when a token exists. The adapter's add/deduce callbacks maintain count and amount, which
 * the submit path checks and sends; onResume re-reads the delivery address each time the screen
 * returns.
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
import com.quanevik.qqdistrict.json.model.GoodsByGoodsCode;
import com.quanevik.qqdistrict.json.model.Order;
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

/**
 * The adapter reports each quantity change through add and deduce. Those callbacks are the only
 * code here that changes count and amount.
 */
public class CaptureOrderActivity extends BaseActivity implements
		View.OnClickListener, ProductSpecAdapter.OnCountClickListener {

	private BusinessService businessService = new BusinessServiceImpl();

	/**
	 * These task ids are passed to startTask and matched in both runTask and notifyTaskCompleted,
	 * so each must stay distinct.
	 */
	private final int GET_GOODS_BY_GOODS_CODE = 1;
	private final int SUBMIT_ORDER = 2;
	private final int GET_COLLECTION_STATE = 3;
	private final int CHANGE_COLLECT_GOODS_STATE = 4;

	/**
	 * Stays null until GET_GOODS_BY_GOODS_CODE parses a 200 response. The submit, collection-state
	 * and toggle tasks all read its tid, name or shop id.
	 */
	private GoodsByGoodsCode goodsByGoodsCode;
	private List<ProductSpec> productSpecs;
	private ProductSpecAdapter adapter;

	private OrderService orderService = new OrderServiceImpl();

	private TextView amount_tv;

	/**
	 * amount is the running order total and count the total units across all specs, both driven by
	 * add/deduce. price is the formatted unit price set in initData and sent as currentPrice.
	 */
	private float amount;
	private float price;
	private int count;

	private TextView count_tv;
	private TakeAddress takeAddress;
	/**
	 * Read once in onCreate and never refreshed. A null value is treated as not logged in: it
	 * gates the address, collection and submit buttons and skips the collection query.
	 */
	private AccessTokens tokens;
	private TextView collectionBtn;

	private AllDataService allDataService = new AllDataServiceImpl();
	/**
	 * Guards the collection toggle so only one CHANGE_COLLECT_GOODS_STATE request runs at a time.
	 */
	private boolean isChanging = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_order);
		getTitleActionBar().setTitle("提交订单");
		getTitleActionBar().setBack(this);
		amount_tv = (TextView) findViewById(R.id.amount);
		count_tv = (TextView) findViewById(R.id.order_size);
		collectionBtn = (TextView) findViewById(R.id.collection_btn);
		adapter = new ProductSpecAdapter(CaptureOrderActivity.this);
		adapter.setOnCountClickListener(this);
		// Requesting focus on the image in touch mode gives the image the initial focus rather
		// than any other focusable view.
		findViewById(R.id.capture_img).setFocusable(true);
		findViewById(R.id.capture_img).setFocusableInTouchMode(true);
		findViewById(R.id.capture_img).requestFocus();

		// Without this extra no task starts and only the not_data view is shown.
		final String code = getIntent().getStringExtra("code");

		collectionBtn.setOnClickListener(this);
		findViewById(R.id.submit_order_btn).setOnClickListener(this);
		findViewById(R.id.address_management_btn).setOnClickListener(this);
		findViewById(R.id.look_shop_btn).setOnClickListener(this);
		findViewById(R.id.look_goods_btn).setOnClickListener(this);

		tokens = Dto.getTokens(CaptureOrderActivity.this);

		takeAddress = Dto.getUser(CaptureOrderActivity.this).getTakeAddress();
		String tel = Dto.getUser(CaptureOrderActivity.this).getName();
		// Masks an 11-character value by keeping indices 0–2 and 7–10, e.g. "abcdefghijk" becomes
		// "abc****hijk". Any other length, or a missing token, shows the unbound text instead.
		if (tel != null && tel.length() == 11 && tokens != null) {
			// 隐藏手机号中间四位
			String tel0 = tel.substring(0, 3);
			String tel1 = tel.substring(7, 11);
			((TextView) findViewById(R.id.order_tel)).setText(tel0 + "****"
					+ tel1);
		} else {
			((TextView) findViewById(R.id.order_tel)).setText("未绑定手机号");
		}

		if (code != null) {
			findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
			startTask(GET_GOODS_BY_GOODS_CODE, code);
		} else {
			findViewById(R.id.not_data).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Object runTask(int taskId, Object... obj) {
		// Each branch returns its service result. If the call throws, the stack trace is printed
		// and control falls through to super.runTask.
		if (taskId == GET_GOODS_BY_GOODS_CODE) {
			try {
				return businessService.getGoodsByGoodsCode(
						CaptureOrderActivity.this, (String) obj[0], 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// obj[0] is the access token, obj[1] the "name(count)" list and obj[2] the "tid_count"
		// list, as built in onClick. sendPrice and preferentialPrice are zero, so payPrice equals
		// totalPrice. takeAddress is non-null here because onClick checks it first.
		if (taskId == SUBMIT_ORDER) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("orderName", goodsByGoodsCode.getName());// 订单名称
				jsonObj.put("shopId", goodsByGoodsCode.getShopId());// 商户id
				jsonObj.put("goodsId", goodsByGoodsCode.getTid());// 商品id
				jsonObj.put("orderType", 2);// 订单类型
				jsonObj.put("sendType", 3);// 配送类型
				jsonObj.put("takeAddressId", takeAddress.getTid());// 收货地址id
				jsonObj.put("totalPrice", amount + "");// 总金额
				jsonObj.put("sendPrice", 0);// 配送费用
				jsonObj.put("preferentialPrice", 0);// 优惠金额
				jsonObj.put("payPrice", amount + "");// 应付金额
				jsonObj.put("goodsCount", count);// 商品数量
				jsonObj.put("currentPrice", price + "");// 商品当前单价
				jsonObj.put("goodsSpecCount", (String) obj[1]);// 商品规格名称和数量
				jsonObj.put("goodsSpecCountCode", (String) obj[2]);// 商品规格id和数量
				jsonObj.put("goodsMainImgUrl", goodsByGoodsCode.getMainImgUrl());// 商品主图地址

				return orderService.submintOrder(CaptureOrderActivity.this,
						(String) obj[0], jsonObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (taskId == GET_COLLECTION_STATE) {
			try {
				return allDataService.getGoodsCollectState(
						CaptureOrderActivity.this, (String) obj[0],
						goodsByGoodsCode.getTid());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (taskId == CHANGE_COLLECT_GOODS_STATE) {
			try {
				return allDataService.setGoodsState(
						CaptureOrderActivity.this, (String) obj[0],
						goodsByGoodsCode.getTid(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return super.runTask(taskId, obj);
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {

		if (taskId == GET_GOODS_BY_GOODS_CODE) {
			// 加载层在这里收起；要查收藏状态时留到 GET_COLLECTION_STATE 回来
			findViewById(R.id.loading_ll).setVisibility(View.INVISIBLE);
			// A null result, a non-200 code or a parse exception all end the same way, with the
			// not_data view shown.
			if (result != null) {
				ExtJsonForm ejf = (ExtJsonForm) result;
				if (ejf.getCode() == 200) {
					try {
						goodsByGoodsCode = ParseJson.parseObject(ejf.getObj(),
								GoodsByGoodsCode.class);
						productSpecs = goodsByGoodsCode.getPrList();
						// The UI is filled before the collection query starts. The loading layer
						// is shown again and then hidden when GET_COLLECTION_STATE completes.
						initData();
						if (tokens != null) {
							findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
							startTask(GET_COLLECTION_STATE,
									tokens.getAccessToken());
						}
					} catch (Exception e) {
						e.printStackTrace();
						findViewById(R.id.not_data).setVisibility(
								View.VISIBLE);
					}
				} else {
					findViewById(R.id.not_data).setVisibility(View.VISIBLE);
				}
			} else {
				findViewById(R.id.not_data).setVisibility(View.VISIBLE);
			}
		}
		if (taskId == SUBMIT_ORDER) {
			if (result != null) {
				ExtJsonForm ejf = (ExtJsonForm) result;
				// On success the parsed Order goes to PayOrder with request code 0, and
				// onActivityResult decides whether this screen closes. If the parse fails, the
				// server message is shown instead.
				if (ejf.getCode() == 200) {
					try {
						Order order = ParseJson.parseObject(ejf.getObj(),
								Order.class);
						Intent intent = new Intent(CaptureOrderActivity.this,
								PayOrder.class);
						intent.putExtra("order", order);
						startActivityForResult(intent, 0);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(CaptureOrderActivity.this,
								ejf.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(CaptureOrderActivity.this, ejf.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CaptureOrderActivity.this, "订单提交失败",
						Toast.LENGTH_SHORT).show();
			}
		}

		if (taskId == GET_COLLECTION_STATE) {
			findViewById(R.id.loading_ll).setVisibility(View.INVISIBLE);
			if (result != null) {
				ExtJsonForm ejf = (ExtJsonForm) result;
				// Only code 200 is read as collected. Any other code sets the add label, while a
				// null result leaves the label unchanged.
				if (ejf.getCode() == 200) {
					collectionBtn.setText("取消收藏");
				} else {
					collectionBtn.setText("加入收藏");
				}
			}
		}
		if (taskId == CHANGE_COLLECT_GOODS_STATE) {
			// Cleared before any result check, so failed or null responses also allow another tap.
			isChanging = false;
			if (result != null) {
				ExtJsonForm ejf = (ExtJsonForm) result;
				if (ejf.getCode() == 200) {
					// The new state is taken from the button label, since
					// CHANGE_COLLECT_GOODS_STATE always sends the same flag. If the label is
					// neither text, only isChanging is reset.
					if (collectionBtn.getText().equals("加入收藏")) {
						collectionBtn.setText("取消收藏");
						Toast.makeText(CaptureOrderActivity.this, "收藏成功",
								Toast.LENGTH_SHORT).show();
					} else if (collectionBtn.getText().equals("取消收藏")) {
						collectionBtn.setText("加入收藏");
						Toast.makeText(CaptureOrderActivity.this, "取消成功",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(CaptureOrderActivity.this, ejf.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CaptureOrderActivity.this, "切换失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned Intent closes this screen, whatever requestCode or resultCode is. Returning
		// without data keeps the order form open.
		if (data != null) {
			finish();
		}
	}

	private void initData() {

		// The full image URL is SERVER + "/imgProject/" + bigImgUrl.
		LoadingImages.loadingImages(ConfigInfo.SERVER + "/imgProject/"
				+ goodsByGoodsCode.getBigImgUrl(),
				(ImageView) findViewById(R.id.capture_img),
				LoadingImages.initOptions());
		// The unit price goes through the same formatAmount call that add/deduce apply to the
		// running total.
		price = OrderUtils.formatAmount(goodsByGoodsCode.getCurrentPrice());
		((TextView) findViewById(R.id.goods_name)).setText(goodsByGoodsCode
				.getName());
		((TextView) findViewById(R.id.goods_currentPrice)).setText("￥"
				+ OrderUtils.showAmount(price));
		TextView goodsOriginalPrice = (TextView) findViewById(R.id.goods_originalPrice);
		// The strike-through flag marks the original price as the crossed-out reference next to
		// the current price.
		goodsOriginalPrice
				.getPaint()
				.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		goodsOriginalPrice.setText("￥"
				+ OrderUtils.showAmount(goodsByGoodsCode.getOriginalPrice()));

		initListView();

	}

	private void initListView() {
		// The adapter receives the spec list parsed from the goods response and then becomes the
		// list view's adapter.
		MyListView listView = (MyListView) findViewById(R.id.capture_order_listview);
		adapter.setListDatas(productSpecs);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.look_shop_btn:
			// 商品还没取到（或没取到）时不响应
			if (goodsByGoodsCode == null) {
				return;
			}
			Intent it = new Intent(CaptureOrderActivity.this,
					BusinessDetailActivity.class);
			it.putExtra("shopId", goodsByGoodsCode.getShopId());
			startActivity(it);
			break;
		case R.id.look_goods_btn:
			if (goodsByGoodsCode == null) {
				return;
			}
			Intent intent = new Intent(CaptureOrderActivity.this,
					TuWenActivity.class);
			// The image-text page is requested from the server with the goods tid as the goodsId
			// query parameter.
			intent.putExtra(
					"url",
					ConfigInfo.SERVER + "/api/goods/getImageTextContent.json?goodsId="
							+ goodsByGoodsCode.getTid());
			intent.putExtra("goodsName", goodsByGoodsCode.getName());
			startActivity(intent);
			break;
		case R.id.address_management_btn:
			if (tokens == null) {
				Toast.makeText(CaptureOrderActivity.this, "你还没登录，赶快去登录吧",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent it2 = new Intent(CaptureOrderActivity.this,
					AddressManagementActivity.class);
			startActivity(it2);
			break;

		case R.id.collection_btn:
			if (tokens == null) {
				Toast.makeText(CaptureOrderActivity.this, "你还没登录，赶快去登录吧",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// isChanging stays true until notifyTaskCompleted handles the request, so taps during
			// that time start no second toggle.
			if (!isChanging) {
				isChanging = true;
				startTask(CHANGE_COLLECT_GOODS_STATE, tokens.getAccessToken());
			}

			break;

		case R.id.submit_order_btn:
			if (tokens == null) {
				Toast.makeText(CaptureOrderActivity.this, "你还没登录，赶快去登录吧",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// count is the sum of units added via the adapter, so zero means nothing has been
			// selected.
			if (count == 0) {
				Toast.makeText(CaptureOrderActivity.this, "请购买商品", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (takeAddress == null) {
				Toast.makeText(CaptureOrderActivity.this, "请选择收货地址",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Joins every spec with a positive count into two strings. For example, specs A=2, B=0
			// and C=1 give "A(2),C(1)" and "tidA_2,tidC_1"; substring then drops the trailing
			// comma. An empty adapter list starts no task and shows nothing.
			if (adapter.getListDatas() != null
					&& adapter.getListDatas().size() > 0) {
				String result = "";
				String result2 = "";
				for (int i = 0; i < adapter.getListDatas().size(); i++) {
					ProductSpec productSpec = adapter.getListDatas().get(i);
					if (productSpec.getOrderProductCount() > 0) {
						result = result + productSpec.getProductSpecName() + "("
								+ productSpec.getOrderProductCount() + "),";
						result2 = result2 + productSpec.getProductSpecTid()
								+ "_" + productSpec.getOrderProductCount()
								+ ",";
					}
				}
				result = result.substring(0, result.length() - 1);
				result2 = result2.substring(0, result2.length() - 1);
				startTask(SUBMIT_ORDER, tokens.getAccessToken(), result,
						result2);
			}
			break;

		// Handles clicks whose view id is R.id.back by closing the activity.
		case R.id.back:
			finish();
			break;

		}
	}

	@Override
	protected void onResume() {
		// Re-reading the user on every resume lets an address chosen in AddressManagementActivity
		// appear on return. The same takeAddress field is then used by the submit check.
		User user = Dto.getUser(CaptureOrderActivity.this);
		takeAddress = user.getTakeAddress();
		// The address summary is built only when logged in; otherwise the prompt to set an address
		// is shown.
		if (takeAddress != null && tokens != null) {
			String msg = takeAddress.getLinkMan() + "  "
					+ takeAddress.getLinkTel() + "  "
					+ takeAddress.getProvinceName() + takeAddress.getCityName()
					+ takeAddress.getDistrictName() + takeAddress.getAddress();
			((TextView) findViewById(R.id.address_management_name))
					.setText(msg);
		} else {
			((TextView) findViewById(R.id.address_management_name))
					.setText("设置收货地址");
		}
		super.onResume();

	}

	@Override
	public void add(float price) {
		// Each callback adds one unit and the item's unit price. For example, two add(12.5) calls
		// starting from zero give count 2 and amount 25.0 before formatting.
		count++;
		count_tv.setText("(共" + count + "个)");

		amount += price;
		// The running total goes through OrderUtils.formatAmount after every step, the same
		// routine that sets price in initData.
		amount = OrderUtils.formatAmount(amount);
		amount_tv.setText(OrderUtils.showAmount(amount) + "元");
	}

	@Override
	public void deduce(float price) {
		// Reverses add: one unit and its price are taken off, and the total is formatted and
		// redisplayed the same way.
		count--;
		count_tv.setText("(共" + count + "个)");

		amount -= price;
		amount = OrderUtils.formatAmount(amount);
		amount_tv.setText(OrderUtils.showAmount(amount) + "元");
	}
}
