/*
 * Shows one shop's detail page: its cover and gallery images, distance, name, address, rating,
 * introduction, goods list and comments, plus a star button that reflects and toggles whether the
 * user has collected the shop. Each task id handled in runTask has a matching case in
 * notifyTaskCompleted, which casts the result to the type runTask returned for that id. The
 * comments request is started only after the detail request succeeds, so detail is set before the
 * comment adapter reads the shop score. The collect-state request runs only when a non-empty
 * access token is stored. The collect_state field carries the state between that request and the
 * toggle request.
 */
package com.quanevik.qqdistrict.activity.business;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.activity.home.HomeMapActivity;
import com.quanevik.qqdistrict.adapter.DetailCommentAdapter;
import com.quanevik.qqdistrict.adapter.DetailGoodsAdapter;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.entity.UserLocation;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.CommentView;
import com.quanevik.qqdistrict.json.model.DateilObjView;
import com.quanevik.qqdistrict.json.model.GoodsView;
import com.quanevik.qqdistrict.json.model.ImageList;
import com.quanevik.qqdistrict.json.model.ShopView;
import com.quanevik.qqdistrict.service.AllDataService;
import com.quanevik.qqdistrict.service.impl.AllDataServiceImpl;
import com.quanevik.qqdistrict.utils.LoadingImages;
import com.quanevik.qqdistrict.utils.PreferencesUtils;
import com.quanevik.qqdistrict.widget.MyListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Task ids passed to startTask and dispatched in both runTask and notifyTaskCompleted.
	 */
	private static final int SHOPDETAIL = 1;
	private static final int SHOPCOMMENT = 2;
	private static final int SHOPCOLLECT = 3;
	private static final int SHOPSTATE = 4;

	private Intent intent;
	private ShopView shopView;

	private ImageView btnRight2;
	private AllDataService shopDetailService = new AllDataServiceImpl();
	private ImageView shop_detail_cover_iv, shop_detail_iv;
	
	private int shopId;
	private RatingBar shop_detail_bar;
	private TextView shop_detail_name, shop_detail_address, shop_introduce,
			detail_distance, goods_num, comment_num;
	private MyListView shop_detail_lv;
	private DetailGoodsAdapter adapter;

	private List<GoodsView> datas;
	private DetailCommentAdapter commentAdapter;
	/**
	 * 0 means not collected and 1 means collected; it is set by the SHOPCOLLECT reply and flipped
	 * by a successful SHOPSTATE reply.
	 */
	private int collect_state;
	private ListView shop_detail_comment;
	private String accessToken;
	private AccessTokens token;
	private JSONObject object;
	/**
	 * Stays null until SHOPDETAIL returns code 1, which is why the click handlers check it before
	 * use.
	 */
	private DateilObjView detail;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_detail);
		intent = getIntent();
		shopView = (ShopView) intent.getSerializableExtra("shop");
		shopId = intent.getIntExtra("shopId", 0);
		// When the activity is opened with only an id and no ShopView, the goods list section is
		// hidden, though showShopLayout still fills its adapter.
		if (shopView == null) {
			findViewById(R.id.goods_list_ll).setVisibility(View.GONE);
		}

		init();
		startTask(SHOPDETAIL);

		// The loading view is shown only for the collect query; notifyTaskCompleted hides it when
		// any task finishes.
		token = Dto.getTokens(BusinessDetailActivity.this);
		if (token != null) {
			accessToken = token.getAccessToken();
			if (!TextUtils.isEmpty(accessToken)) {
				findViewById(R.id.loading).setVisibility(View.VISIBLE);
				startTask(SHOPCOLLECT);
			}
		}
	}

	private void init() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.business_detail_title_name);
		btnRight2 = (ImageView) findViewById(R.id.btnRight2);
		btnRight2.setOnClickListener(this);
		btnRight2.setVisibility(View.VISIBLE);
		btnRight2.setImageResource(R.drawable.icon_staroff);

		shop_detail_cover_iv = (ImageView) findViewById(R.id.shop_detail_cover_iv);

		shop_detail_name = (TextView) findViewById(R.id.shop_detail_name);
		shop_detail_address = (TextView) findViewById(R.id.shop_detail_address);
		shop_detail_address.setOnClickListener(this);
		shop_detail_iv = (ImageView) findViewById(R.id.shop_detail_iv);
		shop_detail_iv.setOnClickListener(this);
		shop_detail_lv = (MyListView) findViewById(R.id.shop_detail_lv);
		shop_detail_comment = (ListView) findViewById(R.id.shop_comment_lv);
		goods_num = (TextView) findViewById(R.id.goods_num);
		comment_num = (TextView) findViewById(R.id.comment_num);
		findViewById(R.id.shop_detail_phone).setOnClickListener(this);
		shop_detail_bar = (RatingBar) findViewById(R.id.shop_detail_bar);

		shop_introduce = (TextView) findViewById(R.id.shop_introduce);

		detail_distance = (TextView) findViewById(R.id.detail_distance);
	}

	@Override
	protected Object runTask(int taskId) {
		int shopid ;
		// The shop id comes from the ShopView's tid when one was passed, otherwise from the
		// "shopId" extra, which defaults to 0.
		if (shopView == null) {
			shopid =shopId;
		}else {
			shopid = shopView.getTid();
		}
		switch (taskId) {
		case SHOPDETAIL:
			try {
				User user = Dto.getUser(BusinessDetailActivity.this);
				UserLocation location = user.getLocation();
				// Without a stored location, coordinates 0,0 are sent to the detail request.
				double longitude = 0;
				double latitude = 0;
				if (location != null) {
					longitude = location.getLongitude();
					latitude = location.getLatitude();
				}
				return shopDetailService
						.getAllShopDetailView(BusinessDetailActivity.this,
								shopid, longitude, latitude);
			} catch (Exception e) {
				// After a caught exception, control reaches the break and falls through to
				// super.runTask, like an unknown task id.
				e.printStackTrace();
			}
			break;
		case SHOPCOMMENT:
			try {
				// Asks for the shop's comments with goodsId 0, page 1 and a page size of 250, so a
				// single page of at most 250 comments is requested; the request object is also
				// kept in a field.
				object = new JSONObject();
				object.put("shopId", shopid);
				object.put("goodsId", 0);
				object.put("currentPage", 1);
				object.put("pageSize", 250);
				ExtJsonForm extJson = shopDetailService.getAllShopDetailComment(
						BusinessDetailActivity.this, object);
				return analysisComment(extJson);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case SHOPCOLLECT:
			try {
				return shopDetailService.getCollectState(
						BusinessDetailActivity.this, accessToken,
						shopid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case SHOPSTATE:
			try {
				return shopDetailService.setShopState(
						BusinessDetailActivity.this, accessToken,
						shopid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return super.runTask(taskId);
	}

	// 解析商家评论列表
	private List<CommentView> analysisComment(ExtJsonForm extJson)
			throws Exception {
		// Only server code 200 yields a parsed list; anything else returns null, which
		// notifyTaskCompleted shows as a count of zero.
		if (extJson != null && extJson.getCode() == 200) {
			return ParseJson.parseArray(extJson.getObj(),
					CommentView.class);
		} else {
			return null;
		}
	}

	protected void notifyTaskCompleted(int taskId, Object result) {
		findViewById(R.id.loading).setVisibility(View.GONE);
		switch (taskId) {
		case SHOPDETAIL:
			// The same three focus calls on the cover image run again after the comment list gets
			// its adapter.
			shop_detail_cover_iv.setFocusable(true);
			shop_detail_cover_iv.setFocusableInTouchMode(true);
			shop_detail_cover_iv.requestFocus();
			@SuppressWarnings("unchecked")
			JSONResult<DateilObjView> dateilObjView = (JSONResult<DateilObjView>) result;
			// Code 1 means success, 0 means no data and -1 means no network; any other code leaves
			// the page unchanged.
			if (dateilObjView.getCode() == 1) {
				detail = dateilObjView.getObj();
				showShopLayout();
				startTask(SHOPCOMMENT);
			}else if(dateilObjView.getCode() == 0){
				findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			}else if(dateilObjView.getCode() == -1){
				findViewById(R.id.no_network).setVisibility(View.VISIBLE);
			}
			break;
		case SHOPCOMMENT:
			if (result != null) {
				@SuppressWarnings("unchecked")
				List<CommentView> datas_comments = (List<CommentView>) result;
				// The heading shows the number of comments returned, for example 3 parsed comments
				// give a count of (3).
				comment_num.setText("评论　(" + datas_comments.size() + ")");
				commentAdapter = new DetailCommentAdapter(
						BusinessDetailActivity.this);
				commentAdapter.setDatas(datas_comments);
				if (detail != null) {
					commentAdapter.setScore(detail.getShop().getShopScore());
				}
				shop_detail_comment.setAdapter(commentAdapter);

				shop_detail_cover_iv.setFocusable(true);
				shop_detail_cover_iv.setFocusableInTouchMode(true);
				shop_detail_cover_iv.requestFocus();
			} else {
				comment_num.setText("评论　(" + 0 + ")");
			}
			break;
		case SHOPCOLLECT:
			if (result != null) {
				ExtJsonForm state = (ExtJsonForm) result;
				// 401 is treated as not collected and 200 as collected; any other code, or a null
				// result, leaves the flag and the star icon as they were.
				if (401==state.getCode()) {
					collect_state = 0;
					btnRight2.setImageResource(R.drawable.icon_staroff);
				} else if (state.getCode() == 200) {
					collect_state = 1;
					btnRight2.setImageResource(R.drawable.icon_staron);
				}
			}
			break;
		case SHOPSTATE:
			if (result != null) {
				ExtJsonForm collect_state_back = (ExtJsonForm) result;
				// A 200 reply flips collect_state from its previous value, updates the star and
				// toast, and saves the new value as a string under "collect_state" in preferences;
				// other codes change nothing.
				if (collect_state_back.getCode() == 200) {
					if (collect_state == 0) {
						Toast.makeText(BusinessDetailActivity.this, "该商家收藏成功",
								Toast.LENGTH_LONG).show();
						btnRight2.setImageResource(R.drawable.icon_staron);
						collect_state = 1;
						PreferencesUtils.saveString(BusinessDetailActivity.this, "collect_state",
								collect_state+"");

					} else if (collect_state == 1) {
						collect_state = 0;
						Toast.makeText(BusinessDetailActivity.this, "取消收藏成功",
								Toast.LENGTH_LONG).show();
						btnRight2.setImageResource(R.drawable.icon_staroff);
						PreferencesUtils.saveString(BusinessDetailActivity.this, "collect_state",
								collect_state+"");

					}
				}
			}
			break;
		}

	}

	private void showShopLayout() {
		// Image URLs are built as ConfigInfo.SERVER + "/imgProject/" + the relative path from the
		// detail.
		LoadingImages.loadingImages(ConfigInfo.SERVER + "/imgProject/" + detail.getShop().getBigImgUrl(),
				shop_detail_cover_iv,
				LoadingImages.initOptionsDetail());
		List<ImageList> imglist = detail.getShop().getImgList();
		// Only the first gallery image is shown as a thumbnail; with an empty list the thumbnail
		// view is hidden.
		String imge = null;
		if (detail.getShop().getImgList().size() > 0) {
			imge = imglist.get(0).getImgUrl();
		}
		if (imge != null) {
			shop_detail_iv.setVisibility(View.VISIBLE);
			LoadingImages.loadingImages(ConfigInfo.SERVER + "/imgProject/" + imge,
					shop_detail_iv,
					LoadingImages.initOptionsDetail());
		} else {
			shop_detail_iv.setVisibility(View.GONE);
		}
		// Distance is split into ranges: [0,500) shows fixed text, [500,1000) shows whole metres
		// through the detail_distance string resource, [1000,10000) shows kilometres to one
		// decimal, and 10000 or more shows fixed text; a negative value leaves the text as it was.
		double distance = detail.getDistince();
		if (distance < 500 && distance >= 0) {
			detail_distance.setText("小于500m");
		} else if (distance >= 500 && distance < 1000) {

			detail_distance.setText(getResources().getString(
					R.string.detail_distance, (int) detail.getDistince()));
		} else if (distance >= 1000 && distance < 10000) {

			// Example: 2345 becomes 2.345, is formatted as "2.3 ", parsed back to 2.3 and shown as
			// "2.3km"; 3000 shows as "3.0km".
			double dis = distance / 1000;
			// Locale.US symbols keep a period as the decimal separator, so Double.parseDouble can
			// read the text back, and parseDouble ignores the trailing space from the pattern.
			NumberFormat nf = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));
			double dou =Double.parseDouble(nf.format(dis));
			detail_distance.setText(dou + "km");
		} else if (distance >= 10000) {
			detail_distance.setText("大于 10km");
		}

		shop_detail_name.setText(detail.getShop().getShopName());
		shop_detail_address.setText(detail.getShop().getAddress());
		shop_detail_bar.setRating(detail.getShop().getShopScore());
		shop_introduce.setText(detail.getShop().getContent());

		if (detail != null) {
			// The goods list comes from the shop in the detail; this activity handles its row
			// clicks through onItemClick.
			datas = detail.getShop().getGoodsList();
			goods_num.setText("团购　(" + datas.size() + ")");
			adapter = new DetailGoodsAdapter(BusinessDetailActivity.this);
			adapter.setDatas(datas);
			shop_detail_lv.setAdapter(adapter);
			shop_detail_lv.setOnItemClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 商家图片浏览
		case R.id.shop_detail_iv:
			Intent intents = new Intent(BusinessDetailActivity.this,
					ShopsImgActivity.class);
			// The image browser receives the whole detail object and opens only when the detail
			// has loaded with at least one image.
			if (detail != null && detail.getShop().getImgList().size() > 0) {
				intents.putExtra("imgDetail", detail);
				startActivity(intents);
			} else {
				return;
			}
			break;
		// 打开地图
		case R.id.shop_detail_address:
			// 详情还没取到（或没取到）时不响应
			if (detail == null) {
				return;
			}
			Intent intent = new Intent(BusinessDetailActivity.this,
					HomeMapActivity.class);
			// The shop's coordinates are passed to the map screen as the "mapX" and "mapY" extras.
			double mapX = detail.getShop().getMapX();
			double mapY = detail.getShop().getMapY();
			intent.putExtra("mapX", mapX);
			intent.putExtra("mapY", mapY);
			startActivity(intent);
			break;
		// 打给商家
		case R.id.shop_detail_phone:
			if (detail == null) {
				return;
			}
			if (detail.getShop().getTelephone() != null) {
				// ACTION_CALL places the call directly instead of opening the dialer; a null
				// telephone shows a toast instead.
				Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ (detail.getShop().getTelephone())));
				startActivity(intent1);
			} else {
				Toast.makeText(BusinessDetailActivity.this, "商家号码为空",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.back:
			finish();
			break;
		// 当用户按下收藏标记时
		case R.id.btnRight2:
			// Only the presence of a token object is checked here; with one, SHOPSTATE sends the
			// toggle and the reply decides the new state.
			if(token==null){
				Toast.makeText(BusinessDetailActivity.this, "请先登录用户",
						Toast.LENGTH_LONG).show();
			}else{
				startTask(SHOPSTATE);
			}
			break;
		}
	}

	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		Intent intent = new Intent(BusinessDetailActivity.this,
				GoodsDetailActivity.class);
		// The goods id comes from the clicked row of datas, which showShopLayout filled, and the
		// shop id from the ShopView passed at launch.
		intent.putExtra("goodsId", datas.get(position).getTid());
		intent.putExtra("shopId", shopView.getTid());
		startActivity(intent);
	}
}
