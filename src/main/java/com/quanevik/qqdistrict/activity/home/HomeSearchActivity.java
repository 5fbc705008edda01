/*
 * Searches shops and their goods by typed name and shows them in an expandable list, with each
 * shop as a group and its goods as children. The search text and the tab-bar filters live in
 * fields: category from the left menu, circle or distance from the middle menu, and sort order
 * from the right. Any change to them resets paging, empties the list and starts CATEGORY_TASK.
 * runTask builds one JSON request from those fields, and notifyTaskCompleted, switching on the
 * same task id, replaces the list for a fresh search or pull-down and appends for a pull-up.
 * currentPage is the only paging state, and the pull handlers move it before each task starts.
 */
package com.quanevik.qqdistrict.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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

public class HomeSearchActivity extends BaseActivity implements View.OnClickListener,
        ViewMenu.OnGroupItemClickListener, ViewRight.OnSelectListener,
        PullToRefreshBase.OnRefreshListener<ExpandableListView> {

    /**
     * Task ids passed to startTask and switched on by runTask and notifyTaskCompleted. This one is
     * a fresh search: it replaces the list and hides the loading view.
     */
    private static final int CATEGORY_TASK = 1;

    /**
     * Sends the same page-1 request as CATEGORY_TASK, but on completion also ends the pull-down
     * indicator and refreshes its time label.
     */
    private static final int DOWN_PULL_REFRESH = 2;

    /**
     * The only task that sends currentPage, and its results are appended rather than replacing the
     * list.
     */
    private static final int LOADING_MORE = 3;

    private ExpandTabView expandTabView;
    private ExpandableListView listView;
    private PullToRefreshExpandableListView mPullListView;
    private EditText et_search;
    private ShopAndGoodAdapter adapter;
    /**
     * Its JSONResult codes drive notifyTaskCompleted: 1 means data, 0 means nothing found, -1
     * means failure.
     */
    private AllDataService shopAndgoodsService = new AllDataServiceImpl();
    /**
     * Reset to 1 by every new search, filter or pull-down, and raised by each pull-up.
     */
    private int currentPage = 1;// 当前页
    private final int PAGE_SIZE = 10;// 每页记录数

    private List<Category> categoryAll;
    private List<DistrictAll> districtsAll;
    private UserLocation location;
    /**
     * A local holder for the circle filter, not an entry from districtsAll: its tid is sent as
     * circleId and its distance as range.
     */
    private DistrictAll district;
    private Category category;
    
    /**
     * Sent as "sortType"; getValue replaces it with whatever the right tab reports.
     */
    private String sortType = "1";
    /**
     * Set only when the search button is pressed with non-empty text, and reused by every later
     * request.
     */
    private String searchValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        initView();
    }

    private void initView() {
        et_search = (EditText) findViewById(R.id.home_search_et);
        // location may be null; runTask then sends fixed fallback coordinates.
        location = Dto.getUser(this).getLocation();
        categoryAll = Dto.getCategoryAll(this).getCategorys();
        // A missing extra leaves category null, which runTask sends as 0 for both category ids.
        category = (Category) getIntent().getSerializableExtra("category");
        districtsAll = Dto.getUser(this).getDistrictAll();
        district = new DistrictAll();
        User user = Dto.getUser(this);
        // Until the middle menu is used, requests are filtered by the user's business id as
        // circleId.
        district.setTid(user.getBusinessId());

        expandTabView = (ExpandTabView) findViewById(R.id.shop_expandtab_view);
        ViewMenu vm = expandTabView.getViewLeft();
        vm.setOnGroupItemClickListener(this);
        if (category != null) {
            vm.updateShowText(category.getGroupIndex(), category.getChildIndex());
        }

        // Stays hidden until the first task result, since notifyTaskCompleted makes it visible on
        // every completion.
        expandTabView.setVisibility(View.INVISIBLE);
        expandTabView.getViewMiddle().setOnGroupItemClickListener(this);
        expandTabView.getViewRight().setOnSelectListener(this);
        mPullListView = (PullToRefreshExpandableListView) findViewById(R.id.home_shop_goods_elist);
        // Format is month-day hour:minute.
        mPullListView.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm")
                .format(new Date(System.currentTimeMillis())));
        mPullListView.setOnRefreshListener(this);
        listView = mPullListView.getRefreshableView();
        listView.setDividerHeight(getResources().getDimensionPixelSize(
                R.dimen.home_line_size));
        listView.setChildDivider(getResources().getDrawable(
                R.color.home_line_color));
        findViewById(R.id.no_data).setVisibility(View.GONE);
        findViewById(R.id.no_network).setVisibility(View.GONE);

        // Returning true consumes the click, so the default expand/collapse never runs and groups
        // stay expanded after each load.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                Intent intents = new Intent(getApplicationContext(),
                        BusinessDetailActivity.class);
                intents.putExtra("shop",
                        adapter.getAlldatas().get(groupPosition));
                startActivity(intents);
                return true;
            }
        });

        // Both ids are looked up by position in the adapter's current list, so the list must still
        // match what is on screen.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                Intent intents = new Intent(getApplicationContext(),
                        GoodsDetailActivity.class);
                intents.putExtra("shopId",adapter.getAlldatas().get(groupPosition).getTid());
                intents.putExtra("goodsId",adapter.getAlldatas().get(groupPosition)
                        .getGoodsList().get(childPosition).getTid());
                startActivity(intents);
                return true;
            }
        });

        // The click listeners above read adapter only when clicked, so creating it after them is
        // fine.
        adapter = new ShopAndGoodAdapter(HomeSearchActivity.this);
        listView.setAdapter(adapter);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.home_search_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            this.finish();
            break;
        case R.id.home_search_btn:
            // Empty text only shows a toast, and the previous results and searchValue used by pull
            // requests stay unchanged.
            searchValue = et_search.getText().toString();
            if (TextUtils.isEmpty(searchValue)) {
                Toast.makeText(this, "请填写搜索内容", Toast.LENGTH_SHORT).show();
            }else{
                adapter.setAlldatas(new ArrayList<ShopView>());
                adapter.notifyDataSetChanged();
                currentPage = 1;
                // Undoes a setHasMoreData(false) left by an earlier search that reached its last
                // page.
                mPullListView.setHasMoreData(true);
                findViewById(R.id.no_data).setVisibility(View.GONE);
                findViewById(R.id.no_network).setVisibility(View.GONE);
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
                startTask(CATEGORY_TASK);
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected Object runTask(int taskId) {
        // A request that throws before or in the service call comes back as -1, as the service
        // reports its own failures.
        JSONResult<ShopView> failed = new JSONResult<ShopView>();
        failed.setCode(-1);
        Object result = failed;
        // Fresh searches and pull-downs both always request page 1, whatever currentPage holds.
        if (taskId == CATEGORY_TASK || taskId == DOWN_PULL_REFRESH) {
            try {
                JSONObject params = new JSONObject();
                params.put("sortType", sortType);
                params.put("shopName", searchValue);
                if (category != null) {
                    // Rank 1 is a top-level category: its tid goes in oneCategoryID and
                    // twoCategoryID is 0. Otherwise the tid is the second level and pid is its
                    // parent; for example pid 5 and tid 12 send 5 and 12.
                    if (category.getRank() == 1) {
                        params.put("oneCategoryID", category.getTid());
                        params.put("twoCategoryID", 0);
                    } else {
                        params.put("oneCategoryID", category.getPid());
                        params.put("twoCategoryID", category.getTid());
                    }
                } else {
                    params.put("oneCategoryID", 0);
                    params.put("twoCategoryID", 0);
                }
                // onGroupItemClick sets exactly one of these meaningfully: either tid "0" with a
                // distance, or a circle tid with distance null. Null falls back to 0.
                if (district.getTid() != null) {
                    params.put("circleId", district.getTid());
                } else {
                    params.put("circleId", 0);
                }
                if (district.getDistance() != null) {
                    params.put("range", district.getDistance());
                } else {
                    params.put("range", 0);
                }
                if (location != null) {
                    // mapx carries longitude and mapy latitude.
                    params.put("mapx", location.getLongitude());
                    params.put("mapy", location.getLatitude());
                } else {
                    params.put("mapx", 120.182787);
                    params.put("mapy", 30.189134);
                }

                params.put("currentPage", 1);
                params.put("pageSize", PAGE_SIZE);
                result = shopAndgoodsService.getAllShopAndGoodsView(this,
                        params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (taskId == LOADING_MORE) {
            try {
                JSONObject params = new JSONObject();
                params.put("sortType", sortType);
                params.put("shopName", searchValue);
                if (category != null) {
                    if (category.getRank() == 1) {
                        params.put("oneCategoryID", category.getTid());
                        params.put("twoCategoryID", 0);
                    } else {
                        params.put("oneCategoryID", category.getPid());
                        params.put("twoCategoryID", category.getTid());
                    }
                } else {
                    params.put("oneCategoryID", 0);
                    params.put("twoCategoryID", 0);
                }
                if (district.getTid() != null) {
                    params.put("circleId", district.getTid());
                } else {
                    params.put("circleId", 0);
                }
                if (district.getDistance() != null) {
                    params.put("range", district.getDistance());
                } else {
                    params.put("range", 0);
                }
                if (location != null) {
                    params.put("mapx", location.getLongitude());
                    params.put("mapy", location.getLatitude());
                } else {
                    params.put("mapx", 120.182787);
                    params.put("mapy", 30.189134);
                }

                // onPullUpToRefresh has already advanced currentPage, so the first pull-up after a
                // search sends 2.
                params.put("currentPage", currentPage);
                params.put("pageSize", PAGE_SIZE);
                result = shopAndgoodsService.getAllShopAndGoodsView(this,
                        params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Ids not handled here are delegated to BaseActivity.
            result = super.runTask(taskId);
        }
        return result;
    }

    @Override
    protected void notifyTaskCompleted(int taskId, Object result) {

        // Runs for every task, including pulls where the loading view was never shown.
        expandTabView.setVisibility(View.VISIBLE);
        findViewById(R.id.loading).setVisibility(View.GONE);
        if (taskId == CATEGORY_TASK) {
            JSONResult<ShopView> jsonResult = (JSONResult<ShopView>) result;
            // Codes other than 1, 0 and -1 change nothing beyond the two lines above.
            switch (jsonResult.getCode()) {
            case 1:
                findViewById(R.id.no_data).setVisibility(View.GONE);
                findViewById(R.id.no_network).setVisibility(View.GONE);
                List<ShopView> datas = jsonResult.getList();
                adapter.setAlldatas(datas);
                adapter.notifyDataSetChanged();
                // New groups start collapsed, so every group is expanded again after each data
                // change to keep goods visible.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
                break;
            case 0:
                findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                break;
            case -1:
                findViewById(R.id.no_network).setVisibility(View.VISIBLE);
                break;
            }
        }

        if (taskId == DOWN_PULL_REFRESH) {
            // The indicator ends and the label updates even when the request failed.
            mPullListView.onPullDownRefreshComplete();
            mPullListView.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm")
                    .format(new Date(System.currentTimeMillis())));
            JSONResult<ShopView> jsonResult = (JSONResult<ShopView>) result;
            switch (jsonResult.getCode()) {
            case 1:
                findViewById(R.id.no_data).setVisibility(View.GONE);
                findViewById(R.id.no_network).setVisibility(View.GONE);
                List<ShopView> datas = jsonResult.getList();
                // Replaces rather than appends, because the pull-down fetched page 1.
                adapter.setAlldatas(datas);
                adapter.notifyDataSetChanged();
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
                break;
            case 0:
                findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                break;
            case -1:
                findViewById(R.id.no_network).setVisibility(View.VISIBLE);
                break;
            }
        }

        if (taskId == LOADING_MORE) {
            mPullListView.onPullUpRefreshComplete();
            JSONResult<ShopView> jsonResult = (JSONResult<ShopView>) result;
            switch (jsonResult.getCode()) {
            case 1:
                findViewById(R.id.no_data).setVisibility(View.GONE);
                findViewById(R.id.no_network).setVisibility(View.GONE);
                List<ShopView> datas = jsonResult.getList();
                // Appends to the list the adapter already shows, relying on getAlldatas returning
                // that same list.
                adapter.getAlldatas().addAll(datas);
                adapter.notifyDataSetChanged();
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
                // A short page is the last one. For example, 7 items with PAGE_SIZE 10 stops
                // pull-ups, while a full 10 leaves them on so the next pull-up asks again.
                if (datas.size() < PAGE_SIZE) {
                    mPullListView.setHasMoreData(false);
                }
                break;
            case 0:
                // A later page with nothing ends paging without showing the no-data view, so
                // loaded items stay visible.
                mPullListView.setHasMoreData(false);
                break;
            // A failed page is asked for again by the next pull-up.
            case -1:
                currentPage--;
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The tab bar gets the back key first to close an open menu. Only when onPressBack returns
        // false does the screen finish, and the key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!expandTabView.onPressBack()) {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void onGroupItemClick(int group, int child, ViewMenu view) {
        currentPage = 1;
        mPullListView.setHasMoreData(true);
        findViewById(R.id.no_data).setVisibility(View.GONE);
        findViewById(R.id.no_network).setVisibility(View.GONE);
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        // Comparing the reporting view decides which filter changed; the right tab reports through
        // getValue instead.
        if (expandTabView.getViewLeft() == view) {
            // Group 0 of the left menu selects the top entry of categoryAll itself, while other
            // groups pick one of that entry's child categories.
            if (group == 0) {
                category = categoryAll.get(group);
            } else {
                category = categoryAll.get(group).getChilds().get(child);
            }
            adapter.setAlldatas(new ArrayList<ShopView>());
            adapter.notifyDataSetChanged();
            startTask(CATEGORY_TASK);
        }

        if (expandTabView.getViewMiddle() == view) {
            // In group 0 the chosen circle's circleId is used as a distance with tid "0"; in other
            // groups it becomes the circle filter and the distance is cleared.
            if (group == 0) {
                district.setDistance(districtsAll.get(group)
                        .getCircleList().get(child).getCircleId());
                district.setTid("0");
            } else {
                district.setDistance(null);
                district.setTid(districtsAll.get(group).getCircleList().get(child)
                        .getCircleId());
            }
            adapter.setAlldatas(new ArrayList<ShopView>());
            adapter.notifyDataSetChanged();
            startTask(CATEGORY_TASK);
        }
    }

    @Override
    public void getValue(String value, String showText) {
        // A sort change resets paging and the list like other filters, but keeps category,
        // district and search text.
        currentPage = 1;
        mPullListView.setHasMoreData(true);
        findViewById(R.id.no_data).setVisibility(View.GONE);
        findViewById(R.id.no_network).setVisibility(View.GONE);
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        adapter.setAlldatas(new ArrayList<ShopView>());
        adapter.notifyDataSetChanged();
        sortType = value;
        startTask(CATEGORY_TASK);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // No loading view and no list clearing here: old items stay until the page-1 result
        // replaces them.
        currentPage = 1;
        mPullListView.setHasMoreData(true);
        startTask(DOWN_PULL_REFRESH);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // Incremented before the task so runTask sends the next page; the -1 case in
        // notifyTaskCompleted takes it back.
        currentPage++;
        startTask(LOADING_MORE);
    }
}
