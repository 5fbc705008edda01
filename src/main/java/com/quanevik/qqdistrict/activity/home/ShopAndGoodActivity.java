/*
 * Lists shops, each with its goods nested beneath it, for one category, and filters them by
 * category, business circle or distance, and sort order. Three task ids all send the same paged
 * request built in runTask: the first load, a pull-down refresh and a pull-up "load more".
 * notifyTaskCompleted handles each by its id: the first two replace the adapter's list, and load
 * more appends to it. currentPage, sortType, category and district are shared between the
 * selection callbacks and the request. Every selection resets paging to page 1, empties the list
 * and restarts the first-load task.
 */
package com.quanevik.qqdistrict.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.activity.business.BusinessDetailActivity;
import com.quanevik.qqdistrict.activity.business.GoodsDetailActivity;
import com.quanevik.qqdistrict.adapter.ShopAndGoodAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.entity.UserLocation;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.Category;
import com.quanevik.qqdistrict.json.model.DistrictAll;
import com.quanevik.qqdistrict.json.model.ShopView;
import com.quanevik.qqdistrict.service.AllDataService;
import com.quanevik.qqdistrict.service.impl.AllDataServiceImpl;
import com.quanevik.qqdistrict.widget.expandtabview.ExpandTabView;
import com.quanevik.qqdistrict.widget.expandtabview.ViewMenu;
import com.quanevik.qqdistrict.widget.expandtabview.ViewRight;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshBase;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshExpandableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 商家和商品组视图
 */
public class ShopAndGoodActivity extends BaseActivity implements
		View.OnClickListener, ViewMenu.OnGroupItemClickListener,
		ViewRight.OnSelectListener,
		PullToRefreshBase.OnRefreshListener<ExpandableListView> {

	private ExpandTabView expandTabView;
	private ExpandableListView listView;
	/**
	 * The selected category; its rank decides which category ids go into the request, and
	 * left-menu picks replace it.
	 */
	private Category category;
	private List<DistrictAll> districtsAll;
	/**
	 * Holds the circle and range filter, not a district from districtsAll: tid becomes circleId
	 * and distance becomes range in the request.
	 */
	private DistrictAll district;
	// 用户定位
	private UserLocation location;
	private ShopAndGoodAdapter adapter;

	// 服务接口
	private AllDataService shopAndgoodsService = new AllDataServiceImpl();

	// 分页加载
	private int currentPage = 1;
	/**
	 * Sent as pageSize; a load-more page with fewer rows than this turns off further loading.
	 */
	private final int PAGE_SIZE = 8;

	// 下拉刷新
	private PullToRefreshExpandableListView mPullListView;
	// 任务ID
	private static final int CATEGORY_TASK = 1;
	private static final int DOWN_PULL_REFRESH = 2;
	private static final int LOADING_MORE = 3;

	/**
	 * Sent unchanged as sortType; getValue replaces it with the value chosen in the right-hand
	 * selector.
	 */
	private String sortType = "1";

	// 分类信息
	private List<Category> categoryAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_goods_view);
		initView();
	}

	/**
	 * 初始化布局
	 */
	public void initView() {
		// A null location is allowed; runTask then sends 0.0 for both coordinates.
		location = Dto.getUser(this).getLocation();
		// 获取商家商品分类
		categoryAll = Dto.getCategoryAll(this).getCategorys();

		getTitleActionBar().setBack(this);
		getTitleActionBar().setBtnRight1(R.drawable.business_search, this);

		Intent intent = getIntent();
		category = (Category) intent.getSerializableExtra("category");
		// Start with the user's business id as the circle and no distance, so the first request
		// has a circleId and range 0.
		districtsAll = Dto.getUser(this).getDistrictAll();
		district = new DistrictAll();
		User user = Dto.getUser(this);
		district.setTid(user.getBusinessId());

		String name = intent.getStringExtra("name");
		getTitleActionBar().setTitle(name);
		expandTabView = (ExpandTabView) findViewById(R.id.shop_goods_expandtab_view);
		ViewMenu viewMenuLeft = expandTabView.getViewLeft();
		viewMenuLeft.setOnGroupItemClickListener(this);
		// Shows the category passed in the intent as selected, using its stored group and child
		// indices.
		viewMenuLeft.updateShowText(category.getGroupIndex(),
				category.getChildIndex());
		ViewMenu viewMenuMiddle = expandTabView.getViewMiddle();
		viewMenuMiddle.setOnGroupItemClickListener(this);

		ViewRight viewRight = expandTabView.getViewRight();
		viewRight.setOnSelectListener(this);

		mPullListView = (PullToRefreshExpandableListView) findViewById(R.id.home_shop_goods_elist);
		// 设置下拉刷新时间
		mPullListView.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm")
				.format(new Date(System.currentTimeMillis())));
		mPullListView.setOnRefreshListener(this);
		listView = mPullListView.getRefreshableView();
		listView.setDividerHeight(getResources().getDimensionPixelSize(
				R.dimen.home_line_size));
		listView.setChildDivider(getResources()
				.getDrawable(R.color.home_line_color));
		listView.setGroupIndicator(null);

		// Stays visible until notifyTaskCompleted, which hides it whatever the task or result.
		findViewById(R.id.loading).setVisibility(View.VISIBLE);

		// Opens the shop detail with the ShopView at that group position; returning true consumes
		// the click, so the group does not collapse.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {
				Intent intents = new Intent(getApplicationContext(),
						BusinessDetailActivity.class);
				intents.putExtra("shop", adapter.getAlldatas()
						.get(groupPosition));
				startActivity(intents);
				return true;
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {

				// Sends the shop's tid and the tid of the tapped goods item, both read from the
				// adapter's current list.
				Intent intents = new Intent(getApplicationContext(),
						GoodsDetailActivity.class);
				intents.putExtra("shopId", adapter.getAlldatas()
						.get(groupPosition).getTid());
				intents.putExtra("goodsId", adapter
						.getAlldatas().get(groupPosition).getGoodsList()
						.get(childPosition).getTid());
				startActivity(intents);
				return true;
			}
		});

		adapter = new ShopAndGoodAdapter(this);
		listView.setAdapter(adapter);
		// The adapter must be set before this call, because the completion handler fills it.
		startTask(CATEGORY_TASK);

	}

	@Override
	protected Object runTask(int taskId) {
		// All three tasks send the same request; only currentPage and the way the result is
		// applied differ.
		if (taskId == CATEGORY_TASK || taskId == DOWN_PULL_REFRESH
				|| taskId == LOADING_MORE) {

			try {
				JSONObject data = new JSONObject();
				data.put("sortType", sortType);
				data.put("keyword", "");
				// A rank-1 category is sent as the first level with second level 0; otherwise, for
				// example pid 3 and tid 17, oneCategoryID is 3 and twoCategoryID is 17.
				if (category.getRank() == 1) {
					data.put("oneCategoryID", category.getTid());
					data.put("twoCategoryID", 0);
				} else {
					data.put("oneCategoryID", category.getPid());
					data.put("twoCategoryID", category.getTid());
				}

				// A null tid is sent as circle 0; the middle menu sets it to "0" for the distance
				// group.
				if (district.getTid() != null) {
					data.put("circleId", district.getTid());
				} else {
					data.put("circleId", 0);
				}

				// Distance is null after a circle pick or at start, and is then sent as range 0.
				if (district.getDistance() != null) {
					data.put("range", district.getDistance());
				} else {
					data.put("range", 0);
				}

				if (location != null) {
					data.put("mapx", location.getLongitude());
					data.put("mapy", location.getLatitude());
				} else {
					data.put("mapx", 0.0);
					data.put("mapy", 0.0);
				}
				data.put("currentPage", currentPage);
				data.put("pageSize", PAGE_SIZE);

				return shopAndgoodsService.getAllShopAndGoodsView(this, data);
			} catch (Exception e) {
				e.printStackTrace();
				// 请求没能发出：同服务层一样按 -1（异常/无网络）交回
				JSONResult<ShopView> failed = new JSONResult<ShopView>();
				failed.setCode(-1);
				return failed;
			}
		}
		return super.runTask(taskId);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		findViewById(R.id.loading).setVisibility(View.GONE);
		if (taskId == CATEGORY_TASK) {
			JSONResult<ShopView> jsonResult = (JSONResult<ShopView>) result;
			// Code 1 carries a list, 0 means nothing found, and -1 comes from a failed request.
			if (jsonResult.getCode() == 1) {
				List<ShopView> alldatas = jsonResult.getList();
				adapter.setAlldatas(alldatas);
				adapter.notifyDataSetChanged();
				// Every group is expanded so each shop's goods show without a tap; this repeats
				// after each load.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}
			} else if (jsonResult.getCode() == 0) {
				findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			} else if (jsonResult.getCode() == -1) {
				findViewById(R.id.no_network).setVisibility(View.VISIBLE);
			}
		}

		if (taskId == DOWN_PULL_REFRESH) {
			mPullListView.onPullDownRefreshComplete();
			// 设置下拉刷新时间
			mPullListView.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm")
					.format(new Date(System.currentTimeMillis())));
			// The refresh result replaces the list with page 1, since onPullDownToRefresh reset
			// currentPage.
			JSONResult<ShopView> jsonResult = (JSONResult<ShopView>) result;
			if (jsonResult.getCode() == 1) {
				List<ShopView> alldatas = jsonResult.getList();
				adapter.setAlldatas(alldatas);
				adapter.notifyDataSetChanged();
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}
			} else if (jsonResult.getCode() == -1) {
				findViewById(R.id.no_network).setVisibility(View.VISIBLE);
			}
		}

		if (taskId == LOADING_MORE) {
			mPullListView.onPullUpRefreshComplete();
			JSONResult<ShopView> jsonResult = (JSONResult<ShopView>) result;
			if (jsonResult.getCode() == 1) {
				List<ShopView> alldatas = jsonResult.getList();
				// The new page is appended to the list the adapter already holds, so rows from
				// earlier pages stay.
				adapter.getAlldatas().addAll(alldatas);
				adapter.notifyDataSetChanged();
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}
				// With PAGE_SIZE 8, a page of 5 rows is taken as the last, and pull-up loading is
				// turned off.
				if (alldatas.size() < PAGE_SIZE) {
					mPullListView.setHasMoreData(false);
				}
			} else if (jsonResult.getCode() == 0) {
				// No rows for this page number also means no further pages.
				mPullListView.setHasMoreData(false);
			} else if (jsonResult.getCode() == -1) {
				// 这一页没取到，下次上拉再取它
				currentPage--;
				Toast.makeText(this, "网络连接错误", Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btnRight1:
			startActivity(new Intent(this, HomeSearchActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onGroupItemClick(int selectGroupPostion, int selectChildPostion,
			ViewMenu viewMenu) {

		// Any menu pick restarts paging at page 1, re-enables load more and clears the no-data and
		// no-network overlays.
		currentPage = 1;
		mPullListView.setHasMoreData(true);
		findViewById(R.id.no_data).setVisibility(View.GONE);
		findViewById(R.id.no_network).setVisibility(View.GONE);
		findViewById(R.id.loading).setVisibility(View.VISIBLE);

		if (expandTabView.getViewLeft() == viewMenu) {
			// Left group 0 selects the group's own category; other groups select the tapped child
			// category within that group.
			if(selectGroupPostion==0){
				category = categoryAll.get(selectGroupPostion);
			}else{
				category = categoryAll.get(selectGroupPostion).getChilds()
						.get(selectChildPostion);
			}
			getTitleActionBar().setTitle(category.getName());
			// The old rows are cleared at once, so they do not show while the new request runs.
			adapter.setAlldatas(new ArrayList<ShopView>());
			adapter.notifyDataSetChanged();
			startTask(CATEGORY_TASK);
		}
		if (expandTabView.getViewMiddle() == viewMenu) {
			// Middle group 0 uses the child's circleId as a distance and sets tid to "0"; other
			// groups clear the distance, so range is 0, and send the circle id.
			if (selectGroupPostion == 0) {
				district.setDistance(districtsAll.get(selectGroupPostion)
						.getCircleList().get(selectChildPostion).getCircleId());
				district.setTid("0");
			} else {
				district.setDistance(null);
				district.setTid(districtsAll.get(selectGroupPostion)
						.getCircleList().get(selectChildPostion).getCircleId());
			}
			adapter.setAlldatas(new ArrayList<ShopView>());
			adapter.notifyDataSetChanged();
			startTask(CATEGORY_TASK);

		}
	}

	@Override
	public void getValue(String value, String showText) {

		currentPage = 1;
		mPullListView.setHasMoreData(true);
		findViewById(R.id.no_data).setVisibility(View.GONE);
		findViewById(R.id.no_network).setVisibility(View.GONE);
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		adapter.setAlldatas(new ArrayList<ShopView>());
		adapter.notifyDataSetChanged();
		// The sort value replaces sortType before the reload, so the new request uses it.
		sortType = value;
		startTask(CATEGORY_TASK);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes to expandTabView first; the activity finishes only when
			// onPressBack returns false, and the key is consumed either way.
			if (!expandTabView.onPressBack()) {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// Refresh goes back to page 1 and re-enables load more, which an earlier short page may
		// have turned off.
		currentPage = 1;
		mPullListView.setHasMoreData(true);
		startTask(DOWN_PULL_REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// The page number rises before the request; a -1 result lowers it again.
		currentPage++;
		startTask(LOADING_MORE);
	}

}
