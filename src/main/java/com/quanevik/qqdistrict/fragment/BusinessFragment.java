/*
 * Shows shops as groups and their goods as children in a pull-to-refresh expandable list. The left
 * tab picks a category, the middle tab a circle or distance, and the right tab a sort type. Each
 * filter change clears the list, resets paging and starts CATEGORY_TASK. Pull-down starts
 * DOWN_PULL_REFRESH, and pull-up raises currentPage and then starts LOADING_MORE. runTask builds
 * the request on a worker thread from fields that the UI thread writes, and notifyTaskCompleted
 * branches on result codes 1, 0 and -1. The first page is kept in the shared MainDataCache through
 * Dto.
 */
package com.quanevik.qqdistrict.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.MainActivity;
import com.quanevik.qqdistrict.activity.business.BusinessDetailActivity;
import com.quanevik.qqdistrict.activity.business.GoodsDetailActivity;
import com.quanevik.qqdistrict.adapter.ShopAndGoodAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.dto.UpdateMode;
import com.quanevik.qqdistrict.entity.MainDataCache;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.entity.UserLocation;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.BusinessDistrict;
import com.quanevik.qqdistrict.json.model.Category;
import com.quanevik.qqdistrict.json.model.DistrictAll;
import com.quanevik.qqdistrict.json.model.GoodsView;
import com.quanevik.qqdistrict.json.model.ShopView;
import com.quanevik.qqdistrict.service.AllDataService;
import com.quanevik.qqdistrict.service.impl.AllDataServiceImpl;
import com.quanevik.qqdistrict.widget.expandtabview.ExpandTabView;
import com.quanevik.qqdistrict.widget.expandtabview.ViewMenu;
import com.quanevik.qqdistrict.widget.expandtabview.ViewRight;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshBase;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshExpandableListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class BusinessFragment extends BaseFragment implements
		ViewMenu.OnGroupItemClickListener, ViewRight.OnSelectListener, PullToRefreshBase.OnRefreshListener<ExpandableListView>{
	


	/**
	 * Task ids for startTask: CATEGORY_TASK and DOWN_PULL_REFRESH both request page 1 and replace
	 * the list, while LOADING_MORE requests currentPage and appends to it.
	 */
	private static final int CATEGORY_TASK = 1;
	private static final int DOWN_PULL_REFRESH = 2;
	private static final int LOADING_MORE = 3;
	/**
	 * Milliseconds within which a second back press closes MainActivity; see onKeyDown.
	 */
	private static final long WAITTIME = 1000;

	private ExpandTabView expandTabView;
	

	/**
	 * Indexed by the left menu's group position in onGroupItemClick; each non-zero group supplies
	 * its children for the child position.
	 */
	private List<Category> categoryAll;
	
	/**
	 * Indexed by the middle menu's group position; each entry's circle list is indexed by the
	 * child position.
	 */
	private List<DistrictAll> districtsAll;

	private AllDataService shopAndgoodsService = new AllDataServiceImpl();
	
	/*当前分页*/
	private int currentPage=1;
	/**
	 * A LOADING_MORE page shorter than this ends paging: with 15 requested and 9 returned,
	 * setHasMoreData(false) stops further pull-up loads.
	 */
	private final int PAGE_SIZE=15;
	
	/*定位位置*/
	private UserLocation location=null;
	
    /**
     * tid is sent as circleId and distance as range, with 0 sent for either when it is null.
     */
    private DistrictAll district;
    
    /*当前集合分类*/
    private Category category;
    
    /**
     * Replaced by the right tab's value in getValue before the reload starts.
     */
    private String sortType="1";
    
    private ShopAndGoodAdapter adapter;
    
	
	private PullToRefreshExpandableListView mPullListView;
	
	private ExpandableListView listView;
	
	
	private View view;
	
	
	@Override
	public void onResume() {
		super.onResume();
		// A load that ends with code -1 sets UPDATE. On the next resume the list reloads from page
		// 1 with the user's business id as circle, and the flag goes back to NONE so the reload
		// runs once.
		if(UpdateMode.getBusiness_shop_list()==UpdateMode.State.UPDATE){
			expandTabView.initMiddle(expandTabView.getViewMiddle());
			User user=Dto.getUser(getActivity());
			district.setTid(user.getBusinessId());
			view.findViewById(R.id.no_data).setVisibility(View.GONE);
			view.findViewById(R.id.no_network).setVisibility(View.GONE);
			view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			
			startTask(CATEGORY_TASK);
			
			UpdateMode.setBusiness_shop_list(UpdateMode.State.NONE);
		}
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_business, null);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		this.view=view;
		adapter = new ShopAndGoodAdapter(getActivity());
		// A MainDataCache must be stored in Dto before any task completes, because
		// notifyTaskCompleted and both filter handlers call setDatasShop on whatever
		// getMainDataCache returns.
		MainDataCache buffer = null;
		if (Dto.getMainDataCache(getActivity()) == null) {
			buffer = new MainDataCache();
		} else {
			buffer = Dto.getMainDataCache(getActivity());
		}
		Dto.setMainDataCache(getActivity(), buffer);
		// Cached shops are shown at once and then replaced by the request started at the end of
		// this method.
		List<ShopView> datas = null;
		if (buffer != null) {
			datas = buffer.getDatasShop();
		}
		
		location=Dto.getUser(getActivity()).getLocation();
		
		((TextView) view.findViewById(R.id.titleName)).setText(R.string.business_title_name);
		
		categoryAll = Dto.getCategoryAll(getActivity()).getCategorys();
		districtsAll = Dto.getUser(getActivity()).getDistrictAll();
		
		// The first request is scoped to the user's business circle with no distance, so range
		// goes out as 0.
		district = new DistrictAll();
		User user=Dto.getUser(getActivity());
		district.setTid(user.getBusinessId());
		
		expandTabView = (ExpandTabView) view.findViewById(R.id.shop_goods_expandtab_view);
		
		ViewMenu vm=expandTabView.getViewLeft();
		vm.setOnGroupItemClickListener(this);
		
		expandTabView.getViewMiddle().setOnGroupItemClickListener(this);
		
		ViewRight vr=expandTabView.getViewRight();
		vr.setOnSelectListener(this);
		
		
		
		mPullListView=(PullToRefreshExpandableListView) view.findViewById(R.id.business_elv);
		mPullListView.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
		mPullListView.setOnRefreshListener(this);
		listView=mPullListView.getRefreshableView();
		
		
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.home_line_size));
		listView.setChildDivider(getResources().getDrawable(R.color.home_line_color));
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				Intent intents=new Intent(getActivity(),BusinessDetailActivity.class);
				// Returning true consumes the click, so the group is not collapsed and the shop
				// detail opens instead.
				intents.putExtra("shop", (Serializable) (adapter.getAlldatas().get(groupPosition)));
				startActivity(intents);
				return true;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intents=new Intent(getActivity(),GoodsDetailActivity.class);
				intents.putExtra("shopId", adapter.getAlldatas().get(groupPosition).getTid());
				// The goods id is taken from the same shop group's goods list at the child
				// position.
				intents.putExtra("goodsId", adapter.getAlldatas().get(groupPosition).getGoodsList().get(childPosition).getTid());
				startActivity(intents);
				return true;
			}
		});
		
		
		adapter = new ShopAndGoodAdapter(getActivity());
		listView.setAdapter(adapter);
		
		View v=new View(getActivity());
		// Blank footer as tall as main_tab_height, added below the last row.
		v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.main_tab_height)));
		listView.addFooterView(v);
		
		if (datas != null && datas.size() > 0) {
			adapter.setAlldatas(datas);
			adapter.notifyDataSetChanged();
			// Every group is expanded so goods show without a tap; the loop repeats after each
			// load because new groups start collapsed.
			for(int i=0;i<adapter.getGroupCount();i++){
				listView.expandGroup(i);
			}
				
		} else {
			// The loading view is shown only when nothing was cached; notifyTaskCompleted hides it
			// again.
			view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		}
		
		//进入调一次商户请求
		startTask(CATEGORY_TASK);
	}

	@Override
	protected Object runTask(int taskId) {
		Object o=null;
		// Runs on the worker thread, so it reads category, district, sortType and location as they
		// stand when the task starts.
		if(taskId==CATEGORY_TASK||taskId==DOWN_PULL_REFRESH){
			try {
				JSONObject object=new JSONObject();
				object.put("sortType", sortType);
				object.put("keyword", "");
				// A first-level category sends its tid as oneCategoryID. A second-level one with
				// pid 3 and tid 12 sends oneCategoryID 3 and twoCategoryID 12, and no category
				// sends 0 for both.
				if(category==null){
					object.put("oneCategoryID", 0);
					object.put("twoCategoryID", 0);
				}else{
					if(category.getRank()==1){
						object.put("oneCategoryID", category.getTid());
						object.put("twoCategoryID",0);
					}else{
						object.put("oneCategoryID", category.getPid());
						object.put("twoCategoryID", category.getTid());
					}
				}
				if(district.getTid()!=null){
					object.put("circleId",district.getTid());
				}else{
					object.put("circleId", 0);
				}
				if(district.getDistance()!=null){
					object.put("range",district.getDistance());
				}else{
					object.put("range", 0);
				}
				// mapx is the longitude and mapy the latitude; the fixed pair below is used when
				// the user has no location.
				if (location != null) {
					object.put("mapx", location.getLongitude());
					object.put("mapy", location.getLatitude());
				} else {
					//默认杭州位置，与加载更多相同
					object.put("mapx", 120.182787);
					object.put("mapy", 30.189134);
				}
				// Always page 1, whatever currentPage holds, so both tasks here return the first
				// page to replace the list.
				object.put("currentPage", 1);
				object.put("pageSize", PAGE_SIZE);

				o = shopAndgoodsService.getAllShopAndGoodsView(getActivity(), object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(taskId==LOADING_MORE){
			try {
				JSONObject object=new JSONObject();
				object.put("sortType", sortType);
				object.put("keyword", "");
				if(category==null){
					object.put("oneCategoryID", 0);
					object.put("twoCategoryID", 0);
				}else{
					if(category.getRank()==1){
						object.put("oneCategoryID", category.getTid());
						object.put("twoCategoryID",0);
					}else{
						object.put("oneCategoryID", category.getPid());
						object.put("twoCategoryID", category.getTid());
					}
				}
				if(district.getTid()!=null){
					object.put("circleId",district.getTid());
				}else{
					object.put("circleId", 0);
				}
				
				if(district.getDistance()!=null){
					object.put("range",district.getDistance());
				}else{
					object.put("range", 0);
				}
				
				if (location != null) {
					object.put("mapx", location.getLongitude());
					object.put("mapy", location.getLatitude());
				} else {
					//默认杭州位置
					object.put("mapx", 120.182787);
					object.put("mapy", 30.189134);
				}
				object.put("currentPage", currentPage);
				object.put("pageSize", PAGE_SIZE);

				o = shopAndgoodsService.getAllShopAndGoodsView(getActivity(), object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			o = super.runTask(taskId);
		}
		return o;
	}
	
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		MainDataCache buffer = Dto
				.getMainDataCache(getActivity());
		// The loading view is hidden for every task id, whatever the result code.
		view.findViewById(R.id.loading).setVisibility(View.GONE);
		if (taskId == CATEGORY_TASK) {
			@SuppressWarnings("unchecked")
			JSONResult<ShopView> res = (JSONResult<ShopView>) result;
			// Code 1 replaces the list and caches it. Code 0 shows the empty view with an empty
			// list. Code -1 shows the network view and sets UPDATE so that onResume reloads.
			if (res.getCode() == 1) {
				List<ShopView> datas = res.getList();
				adapter.setAlldatas(datas);
				adapter.notifyDataSetChanged();
				for(int i=0;i<adapter.getGroupCount();i++){
					listView.expandGroup(i);
				}

				buffer.setDatasShop(datas);
				Dto.setMainDataCache(getActivity(), buffer);
			} else if(res.getCode() == 0) {
				view.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				adapter.setAlldatas(new ArrayList<ShopView>());
				adapter.notifyDataSetChanged();
			} else if (res.getCode() == -1) {
				view.findViewById(R.id.no_network).setVisibility(
						View.VISIBLE);
				UpdateMode.setBusiness_shop_list(UpdateMode.State.UPDATE);
				adapter.setAlldatas(new ArrayList<ShopView>());
				adapter.notifyDataSetChanged();
			}
		}
		if(taskId == DOWN_PULL_REFRESH){
			// The pull-down header is reset before the result is examined, so it closes on every
			// outcome.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
			@SuppressWarnings("unchecked")
			JSONResult<ShopView> res = (JSONResult<ShopView>) result;
			if (res.getCode() == 1) {
				List<ShopView> datas = res.getList();
				adapter.setAlldatas(datas);
				adapter.notifyDataSetChanged();
				for(int i=0;i<adapter.getGroupCount();i++){
					listView.expandGroup(i);
				}

				buffer.setDatasShop(datas);
				Dto.setMainDataCache(getActivity(), buffer);
			} else if(res.getCode() == 0) {
				view.findViewById(R.id.no_data).setVisibility(View.VISIBLE);

			} else if (res.getCode() == -1) {
				view.findViewById(R.id.no_network).setVisibility(
						View.VISIBLE);
				UpdateMode.setBusiness_shop_list(UpdateMode.State.UPDATE);
				adapter.setAlldatas(new ArrayList<ShopView>());
				adapter.notifyDataSetChanged();
			}
		}
		if(taskId == LOADING_MORE){
			mPullListView.onPullUpRefreshComplete();
			@SuppressWarnings("unchecked")
			JSONResult<ShopView> res = (JSONResult<ShopView>) result;
			if (res.getCode() == 1) {
				List<ShopView> datas = res.getList();
				// Appends in place to the adapter's own list; the loop below expands the new
				// groups along with the old ones.
				adapter.getAlldatas().addAll(datas);
				adapter.notifyDataSetChanged();
				for(int i=0;i<adapter.getGroupCount();i++){
					listView.expandGroup(i);
				}
				// A short page means the server has no more rows; code 0 below does the same for
				// an empty page.
				if(datas.size()<PAGE_SIZE){
					mPullListView.setHasMoreData(false);
				}
			}else if(res.getCode() == 0) {
				mPullListView.setHasMoreData(false);
			} else if (res.getCode() == -1) {
				// 这一页没取到，下次上拉再取它
				currentPage--;
				// Only the counter is rolled back; rows already loaded stay on screen.
				Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onGroupItemClick(int group, int child, ViewMenu view) {
		// The cached shop list is cleared, so a reopened fragment does not show results from the
		// old filter; paging and the more-data flag reset to start again at page 1.
		MainDataCache buffer = Dto.getMainDataCache(getActivity());
		buffer.setDatasShop(null);
		Dto.setMainDataCache(getActivity(), buffer);
		
		
		currentPage=1;
		mPullListView.setHasMoreData(true);
		this.view.findViewById(R.id.no_data).setVisibility(View.GONE);
		this.view.findViewById(R.id.no_network).setVisibility(View.GONE);
		this.view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		/* 类别点击事件 */
		if (expandTabView.getViewLeft() == view) {
			
			// Group 0 uses the category at index 0 itself, and any other group uses the chosen
			// child of that group's category.
			if (group == 0) {
				// 全部
				this.category = categoryAll.get(group);
			} else {
				this.category = categoryAll.get(group).getChilds().get(child);
			}
			adapter.setAlldatas(new ArrayList<ShopView>());
			adapter.notifyDataSetChanged();
			startTask(CATEGORY_TASK);

		}
		
		/*圈子定距*/
		if(expandTabView.getViewMiddle()==view){
			// In group 0 the child's circleId becomes the distance (range) and circleId 0 is sent.
			// Any other group sends the child's circleId and clears the distance.
			if (group == 0) {// 附近
				this.district.setDistance(districtsAll
						.get(group).getCircleList().get(child).getCircleId());
				district.setTid("0");
			} else {
				this.district.setDistance(null);
				this.district
						.setTid(districtsAll.get(group).getCircleList()
								.get(child).getCircleId());
			}
			adapter.setAlldatas(new ArrayList<ShopView>());
			adapter.notifyDataSetChanged();
			startTask(CATEGORY_TASK);
		}
	}
	
	@Override
	public void getValue(String value, String showText) {
		MainDataCache buffer = Dto.getMainDataCache(getActivity());
		buffer.setDatasShop(null);
		Dto.setMainDataCache(getActivity(), buffer);
		currentPage=1;
		
		mPullListView.setHasMoreData(true);
		view.findViewById(R.id.no_data).setVisibility(View.GONE);
		view.findViewById(R.id.no_network).setVisibility(View.GONE);
		view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		
		adapter.setAlldatas(new ArrayList<ShopView>());
		adapter.notifyDataSetChanged();
		// Set before startTask, so the worker thread reads the new sort type.
		sortType=value;
		startTask(CATEGORY_TASK);
	}

	private long touchTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isImpl =true;
		// onPressBack is tried first. Only when it returns false does the exit logic run;
		// otherwise, and for any other key, the base method returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && expandTabView != null && !expandTabView.onPressBack()) {
			long currentTime = System.currentTimeMillis();
			// touchTime starts at 0, so the first press always shows the toast. Presses at 0 ms
			// and 600 ms close the activity, while 0 ms and 1500 ms show the toast twice.
			if ((currentTime - touchTime) >= WAITTIME) {
				touchTime = currentTime;
				Toast.makeText(getActivity(), "再按一次退出！", Toast.LENGTH_SHORT).show();
			} else {
				((MainActivity) getActivity()).close();
			}
			isImpl= true;
		}else{
			isImpl= super.onKeyDown(keyCode, event);
		}
		
		return isImpl;
	}
	


	@Override
	public void onTabClick() {
		// expandTabView is null until onViewCreated has run.
		if(expandTabView!=null){
			expandTabView.onPressBack();
		}
	}


	public ExpandTabView getExpandTabView() {
		return expandTabView;
	}


	public void setExpandTabView(ExpandTabView expandTabView) {
		this.expandTabView = expandTabView;
	}
	
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// Resets paging and re-enables pull-up, which an earlier short or empty page may have
		// turned off.
		currentPage=1;
		mPullListView.setHasMoreData(true);
		startTask(DOWN_PULL_REFRESH);
	}
	
	/**
	 * 加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// Incremented before the task starts, because the worker thread reads currentPage when it
		// builds the request; a failed load takes it back.
		currentPage++;
		startTask(LOADING_MORE);
	}
}
