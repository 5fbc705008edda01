/*
 * Shows one goods item's detail page, using the goods and shop ids from the launching intent and
 * the user's stored location. Work runs as task ids passed to startTask, answered in runTask and
 * handled in notifyTaskCompleted, all from BaseActivity. A successful detail result fills the
 * views and only then starts the comment request, so comments always follow the detail. When a
 * non-empty access token exists, a collect-state query runs at start; the star button toggles the
 * favourite, with collect_state (0 or 1) carried between the query and toggle results. Click
 * handlers that read the detail are ignored until it has loaded.
 */
package com.quanevik.qqdistrict.activity.business;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.DetailCommentAdapter;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.entity.UserLocation;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.CommentView;
import com.quanevik.qqdistrict.json.model.GoodsDetailView;
import com.quanevik.qqdistrict.service.AllDataService;
import com.quanevik.qqdistrict.service.impl.AllDataServiceImpl;
import com.quanevik.qqdistrict.utils.LoadingImages;
import com.quanevik.qqdistrict.utils.OrderUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过商品ID及所在位置去获取商品详情信息
 */

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
	// 收藏按钮
	private ImageView btn2_Iv;

	/**
	 * Session tokens read once in onCreate; a null value makes the star click ask the user to log
	 * in instead of starting a toggle.
	 */
	private AccessTokens token;

	// 商品封面图片
	private ImageView goods_detail_cover_iv;
	// 商品详情名称
	private TextView goods_detail_name;
	// 商品详情现价格
	private TextView goods_current_price;
	// 商品详情原价格
	private TextView original_price;
	// 商品详情圈名称
	private TextView circleName;
	// 商品详情商店地址
	private TextView goods_address;
	// 商品详情商品距离
	private TextView goods_distance;
	// 商品介绍
	private TextView goods_content;
	// 用户评论数量
	private TextView goods_comments_num;
	// 购买须知
	private TextView must_konw;

	// 该商家商品Id
	private int goodsId;

	/**
	 * Sent with goodsId in both the detail and the comment requests; 0 when the intent has no
	 * "shopId" extra.
	 */
	private int shopId;
	// 用户的经度
	private double longitude;
	// 纬度
	private double latitude;
	// 任务编号：商品详情、评论列表、收藏状态查询
	private static final int GOODSDETAIL = 1;
	private static final int GOODSCOMMENT = 2;
	private static final int GOODSCOLLECT = 3;
	// 商品改变收藏状态
	private static final int GOODSCHANGE = 4;
	// 用户评论列表
	private ListView goods_comment_lv;
	// 商品详情service
	private AllDataService goodsService = new AllDataServiceImpl();
	// 评论列表显示
	private DetailCommentAdapter adapter;
	// 商品详情
	private GoodsDetailView detail;
	// 评论列表请求参数
	private JSONObject object;
	// 收藏状态
	private int collect_state;

	private String accessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_goods_detail);
		// 通过intent得到商品id和商品所在商店id
		Intent intent = getIntent();
		// Missing extras default to 0, and the requests are still sent with that value.
		goodsId = intent.getIntExtra("goodsId", 0);
		shopId = intent.getIntExtra("shopId", 0);
		adapter = new DetailCommentAdapter(this);

		// init must run before setAdapter, because goods_comment_lv is only looked up inside init.
		init();
		goods_comment_lv.setAdapter(adapter);

		// The collect state is queried only for a non-empty access token; otherwise the star keeps
		// the off icon set in init.
		token = Dto.getTokens(GoodsDetailActivity.this);
		if (token != null) {

			accessToken = token.getAccessToken();
			if (!TextUtils.isEmpty(accessToken)) {
				startTask(GOODSCOLLECT);
			}

		}
		// The coordinates must be set before startTask(GOODSDETAIL), since runTask reads them;
		// with no stored location, 0,0 is sent.
		User user = Dto.getUser(this);
		UserLocation location = user.getLocation();
		if (location != null) {
			longitude = location.getLongitude();
			latitude = location.getLatitude();
		} else {
			longitude = 0;
			latitude = 0;
		}

		// The loading view is hidden either when the comment result arrives or when the detail
		// request fails.
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		startTask(GOODSDETAIL);
	}

	/**
	 * 初始化
	 */
	private void init() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle("商品详情");
		// The star shows the off icon until a collect-state result of 200 switches it on.
		btn2_Iv = (ImageView) findViewById(R.id.btnRight2);
		btn2_Iv.setOnClickListener(this);
		btn2_Iv.setVisibility(View.VISIBLE);
		btn2_Iv.setImageResource(R.drawable.icon_staroff);

		goods_detail_cover_iv = (ImageView) findViewById(R.id.goods_detail_cover_iv);
		goods_detail_cover_iv.setOnClickListener(this);
		goods_detail_name = (TextView) findViewById(R.id.goods_detail_name);

		goods_current_price = (TextView) findViewById(R.id.goods_current_price);
		original_price = (TextView) findViewById(R.id.goods_originalPrice);
		// The strike-through paint flag draws the original price crossed out next to the current
		// price.
		original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		circleName = (TextView) findViewById(R.id.circleName);

		goods_address = (TextView) findViewById(R.id.goods_address);
		goods_distance = (TextView) findViewById(R.id.goods_distance);
		goods_content = (TextView) findViewById(R.id.goods_content);
		goods_distance = (TextView) findViewById(R.id.goods_distance);
		goods_comments_num = (TextView) findViewById(R.id.goods_comments_num);
		goods_comment_lv = (ListView) findViewById(R.id.goods_comment_lv);

		findViewById(R.id.call_phone).setOnClickListener(this);

		must_konw = (TextView) findViewById(R.id.must_konw);

		// These buttons, the cover image and call_phone all read detail in onClick, which ignores
		// them while detail is null.
		findViewById(R.id.qianggou).setOnClickListener(this);
		findViewById(R.id.goto_shop_detail).setOnClickListener(this);
		findViewById(R.id.iv_detail).setOnClickListener(this);
	}

	@Override
	protected Object runTask(int id) {
		// Each case returns the service result that notifyTaskCompleted receives under the same
		// id; when a case catches an exception it breaks and the id goes to super.runTask.
		switch (id) {
		case GOODSDETAIL:
			return goodsService.getGoodsDetail(GoodsDetailActivity.this, goodsId, shopId, longitude, latitude);
		case GOODSCOMMENT:// 商品详情评论列表
			try {
				// Always asks for page 1 with 12 items, so the list and the count shown later
				// cover this one page, not every comment.
				object = new JSONObject();
				object.put("goodsId", goodsId);
				object.put("shopId", shopId);
				object.put("currentPage", 1);
				object.put("pageSize", 12);
				ExtJsonForm extJson = goodsService.getGoodsComment(GoodsDetailActivity.this, object);
				// analysisComment yields null for any failed response, and notifyTaskCompleted
				// then leaves the list unchanged.
				return analysisComment(extJson);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GOODSCOLLECT:
			try {
				// Tokens are read again here instead of using the fields; a null token makes
				// getAccessToken throw, which the catch below handles.
				AccessTokens token = Dto.getTokens(this);
				String accessToken = token.getAccessToken();
				return goodsService.getGoodsCollectState(GoodsDetailActivity.this, accessToken, goodsId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GOODSCHANGE:
			try {
				AccessTokens token = Dto.getTokens(this);
				String accessToken = token.getAccessToken();
				// Returning null makes notifyTaskCompleted skip the GOODSCHANGE handling.
				if(TextUtils.isEmpty(accessToken)){
					Toast.makeText(this, "请先登录用户", Toast.LENGTH_SHORT).show();
					return null;
				}
				// The goods type comes from the loaded detail and is sent with goodsId to change
				// the favourite state.
				int goodsType = detail.getGoods().getType();
				return goodsService.setGoodsState(GoodsDetailActivity.this, accessToken, goodsId, goodsType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return super.runTask(id);
	}

	// 解析用户评论列表
	private List<CommentView> analysisComment(ExtJsonForm extJson) throws Exception {
		// This response counts as successful only with code 200, unlike the detail result, which
		// uses 1.
		if (extJson != null && extJson.getCode() == 200) {
			return ParseJson.parseArray(extJson.getObj(), CommentView.class);
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		switch (taskId) {
		case GOODSDETAIL:
			// Detail result codes: 1 fills the page, -1 shows the no_network view, any other value
			// shows no_data. On both failures detail stays null, so onClick keeps ignoring the
			// content buttons.
			JSONResult<GoodsDetailView> jsonResult = (JSONResult<GoodsDetailView>) result;
			if (jsonResult.getCode() == 1) {
				detail = jsonResult.getObj();
				// The cover URL is the server base, then "/imgProject/", then the image path from
				// the goods record.
				LoadingImages.loadingImages(ConfigInfo.SERVER + "/imgProject/" + detail.getGoods().getBigImgUrl(), goods_detail_cover_iv, LoadingImages.initOptionsDetail());
				goods_detail_name.setText(detail.getGoods().getName());
				// Both prices pass through OrderUtils.showAmount and are placed into string
				// resources.
				goods_current_price.setText(getResources().getString(R.string.current_price, OrderUtils.showAmount(detail.getGoods().getCurrentPrice())));
				original_price.setText(getResources().getString(R.string.original_Price, OrderUtils.showAmount(detail.getGoods().getOriginalPrice())));
				circleName.setText(detail.getGoods().getCircleName());
				goods_address.setText(detail.getShop().getAddress());
				double distance = detail.getGoods().getDistince();
				// Distance bands, in metres: 0 to 499 shows a fixed "under 500m" text, and 500 to
				// 999 shows whole metres. From 1000 and under 10000 shows km to one decimal, and
				// 10000 or more shows "over 10km". A distance below 0 matches no band, so the text
				// keeps its layout value.
				if ((distance < 500) && (distance >= 0)) {
					goods_distance.setText("小于500m");
				} else if ((distance >= 500) && (distance < 1000)) {
					// The 500 to 999 band casts to int, dropping the fraction: 768.9 shows as 768.
					goods_distance.setText(getResources().getString(R.string.detail_distance, (int) detail.getGoods().getDistince()));
				} else if ((distance >= 1000) && (distance < 10000)) {

					// Example: 2345 m gives 2.345, formatted "2.3 " (Locale.US keeps the '.' that
					// parseDouble needs, and it ignores the trailing space), so the text is
					// "2.3km". 9960 m formats to "10.0 " and shows "10.0km".
					double dis = distance / 1000;
					NumberFormat nf = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));

					double dou = Double.parseDouble(nf.format(dis));
					goods_distance.setText(dou + "km");

				} else if (distance >= 10000) {
					goods_distance.setText("大于 10km");
				}
				// Description and purchase notes are rendered from HTML; a null field leaves the
				// layout's text in place.
				if (detail.getGoods().getContent() != null) {
					goods_content.setText(Html.fromHtml(detail.getGoods().getContent()));
				}

				if (detail.getGoods().getBuyMustKnow() != null) {
					must_konw.setText(Html.fromHtml(detail.getGoods().getBuyMustKnow()));
				}

				// Comments are requested only after a successful detail, so the adapter can get
				// the goods' total score.
				startTask(GOODSCOMMENT);
			} else if (jsonResult.getCode() == -1) {
				findViewById(R.id.loading).setVisibility(View.GONE);
				findViewById(R.id.no_network).setVisibility(View.VISIBLE);
				findViewById(R.id.no_network).setOnClickListener(null);
			} else {
				findViewById(R.id.loading).setVisibility(View.GONE);
				findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				findViewById(R.id.no_network).setOnClickListener(null);
			}
			break;
		case GOODSCOMMENT:
			// Loading is hidden even when the comment result is null, so the page never stays on
			// the spinner after the detail succeeded.
			findViewById(R.id.loading).setVisibility(View.GONE);
			if (result != null) {
				List<CommentView> comment = (List<CommentView>) result;
				// The number shown is the size of the returned page, at most the 12 asked for in
				// runTask.
				goods_comments_num.setText("商品评价  (" + comment.size() + ")");
				adapter.setDatas(comment);
				if (detail != null) {
					adapter.setScore(detail.getGoods().getTotalScore());
				}
				adapter.notifyDataSetChanged();
				goods_detail_cover_iv.setFocusable(true);
				goods_detail_cover_iv.setFocusableInTouchMode(true);
				goods_detail_cover_iv.requestFocus();
			}
			break;
		case GOODSCOLLECT:
			if (result != null) {
				ExtJsonForm extJson = (ExtJsonForm) result;
				// Code 200 means already favourited (star on, state 1) and 401 means not (star
				// off, state 0); any other code leaves icon and state as they were.
				if (200 == extJson.getCode()) {
					btn2_Iv.setImageResource(R.drawable.icon_staron);
					collect_state = 1;
				} else if (401 == extJson.getCode()) {
					btn2_Iv.setImageResource(R.drawable.icon_staroff);
					collect_state = 0;
				}
			}
			break;
		case GOODSCHANGE:
			if (result != null) {
				ExtJsonForm extJson = (ExtJsonForm) result;
				// On success, collect_state gives the direction: 0 becomes 1 with the "collected"
				// toast, 1 becomes 0 with the "cancelled" toast.
				if (extJson.getCode() == 200) {
					if (collect_state == 0) {
						Toast.makeText(GoodsDetailActivity.this, "商品收藏成功", Toast.LENGTH_SHORT).show();
						collect_state = 1;
						btn2_Iv.setImageResource(R.drawable.icon_staron);
					} else if (collect_state == 1) {
						Toast.makeText(GoodsDetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
						btn2_Iv.setImageResource(R.drawable.icon_staroff);
						collect_state = 0;
					}
				}
			}
		// GOODSCHANGE continues into this default, which only breaks.
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Until the detail has loaded (or when it failed), only back and the star respond.
		if (detail == null && v.getId() != R.id.back && v.getId() != R.id.btnRight2) {
			return;
		}
		switch (v.getId()) {
		case R.id.goods_detail_cover_iv:

			Intent intent_img = new Intent(GoodsDetailActivity.this, GoodsImgActivity.class);
			// The viewer opens only when there is at least one image, because GoodsImgActivity
			// loads index 0 as soon as it starts.
			if (detail.getGoodsImgList().size() > 0) {
				intent_img.putExtra("imgDetail", detail);
				startActivity(intent_img);
			}
			
			break;
		case R.id.qianggou:
			Intent intent = new Intent(GoodsDetailActivity.this, SubmitOrders.class);
			// The whole detail goes along as a serializable extra for the order page.
			intent.putExtra("goods", detail);
			startActivity(intent);
			break;
		case R.id.goto_shop_detail:
			Intent intent_shop = new Intent(GoodsDetailActivity.this, BusinessDetailActivity.class);
			intent_shop.putExtra("shop", detail.getShop());
			startActivity(intent_shop);
			break;
		case R.id.call_phone:
			if (detail.getShop().getTelephone() != null) {
				// ACTION_CALL places the call directly instead of opening the dialer; a null
				// number shows a toast instead.
				Intent intents = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + detail.getShop().getTelephone()));
				startActivity(intents);
			} else {
				Toast.makeText(GoodsDetailActivity.this, "商家号码为空", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.iv_detail:
			Intent it = new Intent(GoodsDetailActivity.this, TuWenActivity.class);
			// The text-and-image page is a server URL carrying the goods tid as the goodsId
			// parameter.
			it.putExtra("url", ConfigInfo.SERVER + "/api/goods/getImageTextContent.json?goodsId=" + detail.getGoods().getTid());
			it.putExtra("goodsName", detail.getGoods().getName());
			startActivity(it);
			break;
		case R.id.back:
			finish();
			break;
		// The direction of the toggle comes from the collect_state field.
		case R.id.btnRight2:
			// Only a null token is caught here; a token with an empty access token still starts
			// the task, where runTask shows the login toast.
			if (token == null) {
				Toast.makeText(GoodsDetailActivity.this, "请先登录用户", Toast.LENGTH_SHORT).show();
				break;
			}
			// Falls through into default, which only breaks.
			startTask(GOODSCHANGE);
		default:
			break;

		}
	}

}
