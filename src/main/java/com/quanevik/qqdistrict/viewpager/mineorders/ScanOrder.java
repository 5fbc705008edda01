/*
 * Shows a paged list of orders in a pager page, requested with fixed filter values, and lets the
 * user open an order, pay for it or confirm receipt. onCreatView builds the pull-up list and
 * adapter. onResume, onPageSelected and the pull-up handler start numbered tasks with the access
 * token. runTask turns each mode into a service call, and notifyTaskCompleted applies its result
 * to the adapter and the empty or error views. currentPage is shared by the pull-up handler,
 * runTask and the completion handler, so the page sent is always the one last set there.
 */
package com.quanevik.qqdistrict.viewpager.mineorders;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.business.PayOrder;
import com.quanevik.qqdistrict.activity.home.OrderInfoForScanActivity;
import com.quanevik.qqdistrict.activity.mine.MyOrderDetails;
import com.quanevik.qqdistrict.adapter.OrderListAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.Order;
import com.quanevik.qqdistrict.service.OrderService;
import com.quanevik.qqdistrict.service.impl.OrderServiceImpl;
import com.quanevik.qqdistrict.utils.ConfirmDialogCallback;
import com.quanevik.qqdistrict.utils.Tools;
import com.quanevik.qqdistrict.viewpager.BaseViewPager;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshBase;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ScanOrder extends BaseViewPager implements AdapterView.OnItemClickListener,
    OrderListAdapter.OnChildClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

  /**
   * Task modes. startTask passes the mode back to runTask and notifyTaskCompleted, and each branch
   * there is picked by comparing against these values.
   */
  private static final int ORDER_LIST = 0;
  private final int LOADING_MORE = 2;
  private static final int CONFIRM_ORDER = 3;
  private Context context;
  
  private View view;
  private ListView listView;
  private PullToRefreshListView mPullListView;
  private OrderListAdapter adapter;
  private OrderService orderService = new OrderServiceImpl();
  /**
   * Last requested page. ORDER_LIST resets it to 1, a pull-up raises it before the request, and a
   * network error in LOADING_MORE lowers it again.
   */
  private int currentPage = 1;
  private final int PAGE_SIZE = 10;
  
  @Override
  public View onCreatView(Context context) {
    this.context = context;
    view = LayoutInflater.from(context).inflate(R.layout.refresh_listview, null);
    adapter = new OrderListAdapter(context);
    adapter.setOnChildClickListener(this);
    mPullListView = (PullToRefreshListView) view.findViewById(R.id.refresh_listview);
    // Pull-down is turned off and onPullDownToRefresh is empty, so only pull-up paging is active.
    mPullListView.setPullRefreshEnabled(false);
    // Shows the time the view was built in month-day hour:minute form, not the time of any later
    // load.
    mPullListView.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm")
        .format(new Date(System.currentTimeMillis())));
    mPullListView.setOnRefreshListener(this);
    listView = mPullListView.getRefreshableView();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    return view;
  }
  
  @Override
  public void onResume() {
    AccessTokens tokens = Dto.getTokens(context);
    if(tokens == null) {
      Toast.makeText(context, "你还没有登录，赶快去登录吧", Toast.LENGTH_SHORT).show();
    } else {
      // Reloads the first page on every resume, and a successful reply replaces whatever rows are
      // shown.
      startTask(ORDER_LIST, tokens.getAccessToken());
    }
  }
  
  @Override
  public void onPageSelected() {
    AccessTokens tokens = Dto.getTokens(context);
    if(tokens == null) {
      Toast.makeText(context, "你还没有登录，赶快去登录吧", Toast.LENGTH_SHORT).show();
    } else if (adapter.getListDatas().size() == 0 && tokens != null) {
      view.findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
      startTask(ORDER_LIST, tokens.getAccessToken());
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  protected Object runTask(int mode, Object... params) {
    // 获取列表
    if(mode == ORDER_LIST) {
      // Resetting to 1 here means the next pull-up asks for page 2.
      currentPage = 1;
      try {
        JSONObject jo = new JSONObject();
        jo.put("orderState", 2);
        jo.put("currentPage", currentPage);
        jo.put("pageSize", PAGE_SIZE);
        jo.put("orderType", 2);
        // params[0] is the access token given to startTask.
        return orderService.getOrderList(context, (String)params[0], jo);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } 
    // 加载更多
    if(mode == LOADING_MORE) {
      try {
        JSONObject jo = new JSONObject();
        jo.put("orderState", 2);
        // currentPage has already been raised by onPullUpToRefresh, e.g. from 1 to 2 on the first
        // pull-up.
        jo.put("currentPage", currentPage);
        jo.put("pageSize", PAGE_SIZE);
        jo.put("orderType", 2);
        return orderService.getOrderList(context, (String)params[0], jo);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if(mode == CONFIRM_ORDER) {
      try {
        // params[1] is the order's tid, which is unboxed from Integer here.
        return orderService.confirmOrder(context, (String)params[0], (Integer)params[1]);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Reached when no mode matches or when a branch threw before returning.
    return super.runTask(mode);
  }
  
  @SuppressWarnings("unchecked")
  @Override
  protected void notifyTaskCompleted(int mode, Object result) {
    // Hidden for every mode, including the confirm task.
    view.findViewById(R.id.loading_ll).setVisibility(View.INVISIBLE);
    if(mode == ORDER_LIST) {
      JSONResult<Order> jsonResult = (JSONResult<Order>) result;
      switch(jsonResult.getCode()) {
      case -1: // 网络错误
        view.findViewById(R.id.no_network).setVisibility(View.VISIBLE);
        break;
      case 0: // 无数据
        view.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        break;
      case 1: // 有数据
        // Re-enables paging, which a short or empty earlier page may have turned off.
        mPullListView.setHasMoreData(true);
        adapter.setListDatas(jsonResult.getList());
        adapter.notifyDataSetChanged();
        break;
      }
    }
    if(mode == LOADING_MORE) {
      // Ends the pull-up spinner before the code is checked, so it stops whatever the result is.
      mPullListView.onPullUpRefreshComplete();
      JSONResult<Order> jsonResult = (JSONResult<Order>) result;
      switch(jsonResult.getCode()) {
      case -1: // 网络错误：这一页没取到，下次上拉再取它
        currentPage --;
        break;
      case 0: // 无数据
        mPullListView.setHasMoreData(false);
        break;
      case 1:
        List<Order> newList = jsonResult.getList();
        // Appends to the adapter's own list in place. For example, page 2 with 10 orders after
        // page 1 with 10 gives 20 rows.
        adapter.getListDatas().addAll(newList);
        adapter.notifyDataSetChanged();
        // 少于10条，设置没有更多数据
        if(newList.size() < PAGE_SIZE) {
          // For example, 4 orders on a page gives 4 < 10, so no further pull-up loads.
          mPullListView.setHasMoreData(false);
        }
        break;
      }
    }
    if(mode == CONFIRM_ORDER) {
      ExtJsonForm ejf = (ExtJsonForm) result;
      // A null result counts as a failure, the same as any code other than 200.
      if(ejf == null || ejf.getCode() != 200) {
        // 没有确认成功：重新取列表，撤回先改的待评价状态
        onResume();
      }
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Clicks at positions at or past the data size are ignored.
    if(adapter.getListDatas().size() > position) {
      Order order = adapter.getListDatas().get(position);
      // Orders in state 2 open the scan info screen and all others open the details screen. Both
      // pass the tid as "orderId".
      if (order.getOrderState() == 2){
      	Intent intent = new Intent(context, OrderInfoForScanActivity.class);
      	intent.putExtra("orderId", order.getTid());
      	context.startActivity(intent);
      } else {
        Intent intent = new Intent(context, MyOrderDetails.class);
        intent.putExtra("orderId", order.getTid());
        context.startActivity(intent);
      }
    }
  }

  @Override
  public void onPay(int position) {
    // 去支付
    Intent intent = new Intent(context, PayOrder.class);
    // The Order is put in the intent as a Serializable, so a class that does not implement it
    // throws ClassCastException here.
    intent.putExtra("order", (Serializable)adapter.getListDatas().get(position));
    context.startActivity(intent);
  }

  @Override
  public void onConfirm(final int position) {
    final AccessTokens tokens = Dto.getTokens(context);
    if(tokens == null) {
      Toast.makeText(context, "你还没有登录，赶快去登录吧", Toast.LENGTH_SHORT).show();
    } else {
      // 确认收货
      Tools.showConfirmDialog(context, "是否确认收货", "确认", "取消",
          true, new ConfirmDialogCallback() {
            @Override
            public void onLeftCallback() {
              // The request is started first, and then the row is changed locally so the list
              // updates at once without waiting for the server.
              startTask(CONFIRM_ORDER, tokens.getAccessToken(), 
                  adapter.getListDatas().get(position).getTid());
              // 先改为待评价状态
              adapter.getListDatas().get(position).setOrderState(1);
              adapter.getListDatas().get(position).setCommentState(0);
              adapter.notifyDataSetChanged();
            }
            
            @Override
            public void onRightCallback() {
              // do nothing
            }
          });
    }
  }

  @Override
  public void onConsumption(int position) {
    // 消费码
  }

  // 下拉刷新
  @Override
  public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

  }

  // 加载更多
  @Override
  public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    // Advanced before the token check, and runTask reads this value for the request.
    currentPage ++;
    AccessTokens tokens = Dto.getTokens(context);
    if(tokens == null) {
      Toast.makeText(context, "你还没有登录，赶快去登录吧", Toast.LENGTH_SHORT).show();
    } else {
      startTask(LOADING_MORE, tokens.getAccessToken());
    }
  }
}
