/*
 * Lists collected goods of type 0, ten rows per page, and adds the next page when the user pulls
 * up at the end of the list. onCreatView builds the list and starts the first-page task, and
 * onResume starts that task again. runTask turns a task id into a getMyCollectGoods request, and
 * notifyTaskCompleted applies the returned JSONResult to the adapter and to the no_data and
 * no_network views. currentPage is shared: onPullUpToRefresh advances it, runTask sends it, and a
 * first-page success resets it to 1. Tapping a row opens GoodsDetailActivity for that row's tid.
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
import com.quanevik.qqdistrict.activity.business.GoodsDetailActivity;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.GoodsView;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.utils.LoadingImages;
import com.quanevik.qqdistrict.viewpager.BaseViewPager;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshBase;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 我的收藏
 * 
 */
public class PagerGoods extends BaseViewPager implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	private PullToRefreshListView mPullListView;
	private ListView listView;
	private ListGoodsAdapter adapter;
	private Context context;
	private View view;
	/**
	 * Read once in onCreatView. It stays null when Dto.getTokens returns null, and is then passed
	 * as null to every request.
	 */
	private String accessToken;
	/**
	 * One-based number of the last page requested. Each pull-up raises it before its request, and
	 * a successful first-page load sets it back to 1.
	 */
	private int currentPage = 1;
	private final int PAGE_SIZE = 10;
	private MineService myCollect = new MineServiceImpl();
	/**
	 * JSON body of the most recent request, rebuilt on every runTask call.
	 */
	private JSONObject object;
	/**
	 * Task ids given to startTask and matched again in runTask and notifyTaskCompleted; the two
	 * handlers must agree on them.
	 */
	private static final int PAGERTASK = 1;
	private static final int LOADING_MORE = 3;

	@Override
	public void onResume() {
		super.onResume();
		// Runs the first-page task on every resume, so the rows are reloaded from the server each
		// time the pager comes back.
		startTask(PAGERTASK);
	}

	@Override
	public View onCreatView(Context context) {
		this.context = context;
		AccessTokens token = Dto.getTokens(context);
		if (token != null) {
			accessToken = token.getAccessToken();
		}
		adapter = new ListGoodsAdapter(context);
		view = LayoutInflater.from(context).inflate(R.layout.refresh_listview,
				null);
		mPullListView = (PullToRefreshListView) view
				.findViewById(R.id.refresh_listview);
		// Only pull-up is active, so onPullDownToRefresh is never needed and stays empty;
		// reloading happens through onResume instead.
		mPullListView.setPullRefreshEnabled(false);
		mPullListView.setOnRefreshListener(this);
		listView = mPullListView.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intents = new Intent(context, GoodsDetailActivity.class);
				// The click position indexes the adapter's list directly, so it must line up with
				// the rows the adapter reports.
				intents.putExtra("goodsId", adapter.getDatas().get(position)
						.getTid());
				context.startActivity(intents);
			}
		});
		startTask(PAGERTASK);
		return view;
	}

	@Override
	protected Object runTask(int taskId) {
		if (taskId == PAGERTASK) {
			try {
				object = new JSONObject();
				object.put("goodsType", 0);
				// Always page 1, whatever currentPage holds.
				object.put("currentPage", 1);
				object.put("pageSize", PAGE_SIZE);
				return myCollect.getMyCollectGoods(context, accessToken, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (taskId == LOADING_MORE) {
			try {
				object = new JSONObject();
				object.put("goodsType", 0);
				// Sends currentPage as onPullUpToRefresh already advanced it: the first pull-up
				// after a reload sends 2.
				object.put("currentPage", currentPage);
				object.put("pageSize", PAGE_SIZE);
				return myCollect.getMyCollectGoods(context, accessToken, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached for an unknown id, or when building or sending either request threw.
		return super.runTask(taskId);
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		switch (taskId) {
		case PAGERTASK:
			JSONResult<GoodsView> resl = (JSONResult<GoodsView>) result;
			if (resl.getCode() == 1) {
				List<GoodsView> data = resl.getList();
				// Replaces the whole list, so a reload in onResume drops pages added by scrolling
				// and paging starts again from page 2.
				adapter.setDatas(data);
				adapter.notifyDataSetChanged();
				// Set to 1 so that the next pull-up requests page 2.
				currentPage = 1;
				// Turns load-more back on if an earlier short or failed page had turned it off.
				mPullListView.setHasMoreData(true);
				view.findViewById(R.id.no_data).setVisibility(View.GONE);
				view.findViewById(R.id.no_network).setVisibility(View.GONE);
			} else if (resl.getCode() == 0) {
				// Code 0 shows the no_data view; the no_network view keeps whatever state it had.
				view.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				// 收藏都取消了：旧的行也不再显示
				adapter.setDatas(new ArrayList<GoodsView>());
				adapter.notifyDataSetChanged();
			} else if (resl.getCode() == -1) {
				// Code -1 shows only the no_network view and leaves the current rows in place.
				view.findViewById(R.id.no_network).setVisibility(View.VISIBLE);
			}
			break;
		case LOADING_MORE:
			// Ends the pull-up indicator before the result is checked, so it stops on success and
			// on failure alike.
			mPullListView.onPullUpRefreshComplete();
			JSONResult<GoodsView> resls = (JSONResult<GoodsView>) result;
			if (resls.getCode() == 1) {
				List<GoodsView> data = resls.getList();
				// Appends to the list the adapter already holds, which is the list stored by the
				// last setDatas call.
				adapter.getDatas().addAll(data);
				adapter.notifyDataSetChanged();
				// A short page marks the end: 7 rows is less than 10 and stops further pull-ups. A
				// full page of exactly 10 keeps them on, so the next pull-up may return no rows.
				if (data.size() < PAGE_SIZE) {
					mPullListView.setHasMoreData(false);
				}
			} else {
				// Any code other than 1 stops load-more until the next successful first-page load
				// turns it back on.
				mPullListView.setHasMoreData(false);
			}

			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advanced before the task starts, so runTask reads the next page number.
		currentPage++;
		startTask(LOADING_MORE);
	}

	/**
	 * Holds the rows shown in the list and binds each one into a recycled row view.
	 */
	public class ListGoodsAdapter extends BaseAdapter {
		private Context context;
		private List<GoodsView> datas;

		public ListGoodsAdapter(Context context) {
			this.context = context;
			datas = new ArrayList<GoodsView>();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; they are not tied to any goods id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.home_newsingle_adapter, null);
				holder.shop_iv = (ImageView) convertView
						.findViewById(R.id.newsingle_icon_ivs);
				holder.shop_name_tv = (TextView) convertView
						.findViewById(R.id.newsingle_goods_name);
				holder.introduce = (TextView) convertView
						.findViewById(R.id.newsingle_store_name);
				holder.scoreBar = (RatingBar) convertView
						.findViewById(R.id.newsingle_scoreBar);
				holder.reviewsCount_tv = (TextView) convertView
						.findViewById(R.id.newsingle_review);
				holder.ciri_name = (TextView) convertView
						.findViewById(R.id.ciri_name);
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Hidden on every bind, recycled rows included, so it can never show stale text.
			holder.ciri_name.setVisibility(View.GONE);
			// This row shows the circle name twice, here and in introduce.
			holder.distance.setText(datas.get(position).getCircleName());
			// Builds the image address from the server base: a main image of a.jpg loads from
			// SERVER plus "/imgProject/a.jpg".
			LoadingImages.loadingImages(
					ConfigInfo.SERVER + "/imgProject/" + datas.get(position).getMainImgUrl(),
					holder.shop_iv, LoadingImages.initOptions());
			// The title prefers getName. With name null and goods name "Tea", the row shows "Tea";
			// with both null, it shows an empty string.
			if (datas.get(position).getName() == null) {
				holder.shop_name_tv
						.setText(datas.get(position).getGoodsName() == null ? ""
								: datas.get(position).getGoodsName());
			} else {
				holder.shop_name_tv
						.setText(datas.get(position).getName() == null ? ""
								: datas.get(position).getName());
			}
			holder.introduce.setText(datas.get(position).getCircleName());
			holder.scoreBar.setRating(datas.get(position).getTotalScore());
			// The sales count is passed into a format string resource rather than shown as a bare
			// number.
			holder.reviewsCount_tv
					.setText(context.getResources().getString(
							R.string.home_beauty_busi1name_tv4,
							datas.get(position).getSalesCount()));

			return convertView;
		}

		/**
		 * Returns the live list and not a copy, so whoever changes it must call
		 * notifyDataSetChanged afterwards.
		 */
		public List<GoodsView> getDatas() {
			return datas;
		}

		public void setDatas(List<GoodsView> datas) {
			// Keeps the given list itself, and the next getCount and getView read from it.
			this.datas = datas;
		}

		private class ViewHolder {
			private ImageView shop_iv;
			private TextView shop_name_tv;
			private RatingBar scoreBar;
			private TextView reviewsCount_tv;
			private TextView introduce;
			private TextView distance;
			private TextView ciri_name;
		}
	}
}
