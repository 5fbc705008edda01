/*
 * Lists the shops the user has collected in a pager page, using a pull-up list backed by an inner
 * adapter. onCreatView reads the token and location once, sets up the list and its click routing,
 * and requests page 1, which onResume also requests again. runTask builds each request with page,
 * size and the user's coordinates, or 0 for both coordinates when there is no location.
 * notifyTaskCompleted either replaces the adapter's list for the first page or appends to it for
 * later pages, and it turns paging off when a page is short or fails.
 */
package com.quanevik.qqdistrict.viewpager.mycollect;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.business.BusinessDetailActivity;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.UserLocation;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.ShopView;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.utils.LoadingImages;
import com.quanevik.qqdistrict.viewpager.BaseViewPager;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshBase;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PagerBusiness extends BaseViewPager implements
PullToRefreshBase.OnRefreshListener<ListView>{
	private Context context;
	private ListView listView;
	private ListShopsAdapter adapter;
	private static final int BUSINESS = 1;
	/**
	 * Request body. It is rebuilt on each task, so nothing carries over between calls.
	 */
	private JSONObject object;
	private View view;
	private MineService mybusiness;
	private int currentPage = 1;
	/**
	 * Read once in onCreatView, and left null when there are no tokens.
	 */
	private String accessToken;
	private final int PAGE_SIZE = 10;
	private static final int LOADING_MORE = 3;
	/**
	 * May be null, in which case runTask sends 0 for both coordinates.
	 */
	private UserLocation location;
	private PullToRefreshListView mPullListView;
	
	public PagerBusiness(){
		mybusiness = new MineServiceImpl();
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Together with the call in onCreatView, page 1 is requested at creation and again on
		// every resume, and each success replaces the list.
		startTask(BUSINESS);

	}

	@Override
	public View onCreatView(Context context) {
		this.context = context;
		AccessTokens token=Dto.getTokens(context);
		
			location = Dto.getUser(context).getLocation();
			if(token != null){
				// When the user is not logged in, accessToken stays null and is still passed to
				// the service.
				accessToken = token.getAccessToken();
			}
			
			adapter = new ListShopsAdapter(context);
			view = LayoutInflater.from(context).inflate(
					R.layout.refresh_listview, null);
			// Stays visible until a task completes and notifyTaskCompleted hides it.
			view.findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
			mPullListView = (PullToRefreshListView) view.findViewById(R.id.refresh_listview);
			mPullListView.setPullRefreshEnabled(false);
			mPullListView.setOnRefreshListener(this);
			listView = mPullListView.getRefreshableView();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 is used directly as the index into the data. Type 0 passes the whole
					// ShopView as "shop", type 1 passes only its tid as "shopId", and any other
					// type opens nothing.
					int type = adapter.getShopsData().get(arg2).getType();
					if(type == 0){
						Intent intents = new Intent(context.getApplicationContext(),BusinessDetailActivity.class);
						intents.putExtra("shop", (Serializable) adapter.getShopsData().get(arg2));
						context.startActivity(intents);
					}else if(type == 1){
						Intent intents = new Intent(context.getApplicationContext(),BusinessDetailActivity.class);
						intents.putExtra("shopId", adapter.getShopsData().get(arg2).getTid());
						context.startActivity(intents);
					}
					
				}
			});
			startTask(BUSINESS);
		return view;
	}
	
	@Override
	protected Object runTask(int mode) {
		// 首次获取
		if (mode == BUSINESS) {
			try{
				object = new JSONObject();
				// The first request always asks for page 1 whatever currentPage holds, and
				// currentPage is set back to 1 when the reply arrives.
				object.put("currentPage", 1);
				object.put("pageSize", PAGE_SIZE);
				
				if(location !=null) {
					// Longitude is sent as mapX and latitude as mapY.
					object.put("mapX", location.getLongitude());// 东经
					object.put("mapY", location.getLatitude());// 北纬
				} else {
					object.put("mapX", 0d);
					object.put("mapY", 0d);
				}
				
				return mybusiness.getMyCollectBusiness(context, accessToken, object);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		
		// 上拉刷新
		if(mode == LOADING_MORE){
			try{
				object = new JSONObject();
				// Uses currentPage after onPullUpToRefresh has raised it, e.g. 2 on the first
				// pull-up after a fresh load.
				object.put("currentPage", currentPage);
				object.put("pageSize", PAGE_SIZE);
				if(location !=null) {
					object.put("mapX", location.getLongitude());// 东经
					object.put("mapY", location.getLatitude());// 北纬
				} else {
					object.put("mapX", 0d);
					object.put("mapY", 0d);
				}
				return mybusiness.getMyCollectBusiness(context, accessToken, object);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		// Reached when the mode matches neither branch or when a branch threw before returning.
		return super.runTask(mode);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void notifyTaskCompleted(int mode, Object result) {
		// Hidden for both modes before the result is examined.
		view.findViewById(R.id.loading_ll).setVisibility(View.INVISIBLE);
		
		switch(mode){
		case BUSINESS://首次请求
			JSONResult<ShopView> results = (JSONResult<ShopView>)result;
			if(results.getCode() == 1){
				List<ShopView> list = results.getList();
				// This replaces the adapter's list with the returned list. Later pages are
				// appended to that same list, from page 2 again.
				adapter.setShopsData(list);
				adapter.notifyDataSetChanged();
				// Resets paging so the next pull-up asks for page 2, re-enables it, and clears any
				// empty or error view left by an earlier reply.
				currentPage = 1;
				mPullListView.setHasMoreData(true);
				view.findViewById(R.id.no_data).setVisibility(View.GONE);
				view.findViewById(R.id.no_network).setVisibility(View.GONE);
				
			}else if(results.getCode() == 0){
				view.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				// 收藏都取消了：旧的行也不再显示
				adapter.setShopsData(new ArrayList<ShopView>());
				adapter.notifyDataSetChanged();
			}else if(results.getCode() == -1){
				// On a network error the rows already shown are kept.
				view.findViewById(R.id.no_network).setVisibility(View.VISIBLE);
			}
			
			break;
			
		case LOADING_MORE:
			// Ends the pull-up spinner whatever the result code is.
			mPullListView.onPullUpRefreshComplete();
			JSONResult<ShopView> result_load = (JSONResult<ShopView>)result;
			
			if(result_load.getCode() == 1){
				List<ShopView> list = result_load.getList();
				adapter.getShopsData().addAll(list);
				adapter.notifyDataSetChanged();
				// For example, 7 shops on a page gives 7 < 10, so paging stops.
				if(list.size() < PAGE_SIZE){
					mPullListView.setHasMoreData(false);
				}
			}else{
				// Any code other than 1, including a network error, stops further paging.
				// currentPage keeps its raised value.
				mPullListView.setHasMoreData(false);
			}
			break;		
		}
	}
	
	
			/**
			 * Row adapter over a ShopView list that starts empty. The outer class replaces that
			 * list through setShopsData and appends to it through getShopsData.
			 */
			public class ListShopsAdapter extends BaseAdapter {

				private Context context;
				private List<ShopView> shopsData;

				public ListShopsAdapter(Context context) {
					this.context = context;
					shopsData = new ArrayList<ShopView>();
				}

				@Override
				public int getCount() {
					return shopsData.size();
				}

				@Override
				public Object getItem(int arg0) {
					return shopsData.get(arg0);
				}

				@Override
				public long getItemId(int arg0) {
					// The row id is simply the position.
					return arg0;
				}

				@Override
				public View getView(int arg0, View arg1, ViewGroup arg2) {
					ViewHolder holder;

					// Child views are looked up once per inflated row and cached in the holder set
					// as its tag, so recycled rows skip findViewById.
					if (arg1 == null) {

						holder = new ViewHolder();
						arg1 = LayoutInflater.from(context).inflate(
								R.layout.home_newsingle_adapter, null);
						holder.shop_iv = (ImageView) arg1.findViewById(R.id.newsingle_icon_ivs);
						holder.shop_name_tv = (TextView) arg1.findViewById(R.id.newsingle_goods_name);
						holder.introduce = (TextView) arg1.findViewById(R.id.newsingle_store_name);
						holder.scoreBar = (RatingBar) arg1.findViewById(R.id.newsingle_scoreBar);
						holder.reviewsCount_tv = (TextView) arg1.findViewById(R.id.newsingle_review);
						holder.ciri_name = (TextView) arg1.findViewById(R.id.ciri_name);
						holder.distance = (TextView) arg1.findViewById(R.id.distance);
						arg1.setTag(holder);

					} else {
						holder = (ViewHolder) arg1.getTag();
					}

					// The image URL is the server address, then "/imgProject/", then the shop's
					// big image path.
					LoadingImages.loadingImages(
					          ConfigInfo.SERVER + "/imgProject/"
					              + shopsData.get(arg0).getBigImgUrl(),
					          holder.shop_iv, LoadingImages.initOptions());
					
					// Falls back to an empty string when the shop or its name is null.
					holder.shop_name_tv.setText(shopsData.get(arg0) != null && shopsData.get(arg0).getShopName() != null ? shopsData
							.get(arg0).getShopName() : "");

					holder.introduce.setText(shopsData.get(arg0).getTwoCategoryName());
					
					holder.scoreBar.setRating(shopsData.get(arg0).getShopScore());
					holder.reviewsCount_tv.setText(shopsData.get(arg0).getTwoCategoryName());
					
					holder.ciri_name.setText(shopsData.get(arg0).getCircleName());
					double distance = shopsData.get(arg0).getDistance();
					
					// Distances of 10000 or more show a fixed label. Smaller values are printed as
					// a double plus "m", e.g. 850 becomes "850.0m".
					if (distance >= 10000) {
						holder.distance.setText("大于10km");
					} else {
						holder.distance.setText(distance +"m");
					}
					
					return arg1;
				}

				private class ViewHolder {

					private ImageView shop_iv;
					private TextView shop_name_tv;
					private TextView introduce;
					private RatingBar scoreBar;
					private TextView reviewsCount_tv;
					private TextView ciri_name;
					private TextView distance;
					
				}

				public List<ShopView> getShopsData() {
					return shopsData;
				}

				public void setShopsData(List<ShopView> shopsData) {
					// Stores the given list itself rather than a copy, so later appends made
					// through getShopsData change that same list.
					this.shopsData = shopsData;
				}

			}


	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 下拉刷新
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉加载
		// Advances the page before starting the task, and the LOADING_MORE result is appended to
		// the current rows.
		currentPage ++;
		
		startTask(LOADING_MORE);
		
	}

}
