/*
 * Shows the signed-in user's group-buy orders (orderType 1, orderState 2) in a pull-up-to-load
 * list, ten per page. onCreatView must run first, since it stores the context, view and adapter
 * that every other method uses. Loads go through the base class: startTask hands the access token
 * to runTask on a worker thread, and the result returns to notifyTaskCompleted through the
 * handler. ORDER_LIST fetches page one and replaces the list; LOADING_MORE fetches currentPage and
 * appends. currentPage is shared between the UI thread, which advances or rolls it back, and the
 * worker, which reads it.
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
import com.quanevik.qqdistrict.activity.business.SubmitOrders;
import com.quanevik.qqdistrict.activity.mine.MyOrderDetails;
import com.quanevik.qqdistrict.adapter.OrderListAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.Order;
import com.quanevik.qqdistrict.service.OrderService;
import com.quanevik.qqdistrict.service.impl.OrderServiceImpl;
import com.quanevik.qqdistrict.viewpager.BaseViewPager;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshBase;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GroupBuyOrder extends BaseViewPager implements AdapterView.OnItemClickListener, OrderListAdapter.OnChildClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private OrderListAdapter adapter;
	private PullToRefreshListView mPullListView;
	private ListView listView;
	private Context context;
	private View view;
	private final int ORDER_LIST = 0x00;
	private OrderService orderService = new OrderServiceImpl();
	/**
	 * 1-based page number; ORDER_LIST resets it to 1, each pull-up adds one, and a -1 result while
	 * loading more subtracts one.
	 */
	private int currentPage = 1; 
	
	/**每页十条数据**/
	private final int PAGE_SIZE = 10;
	
	@Override
	public View onCreatView(Context context) {
		
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.refresh_listview, null);
		
		adapter = new OrderListAdapter(context);
		adapter.setOnChildClickListener(this);
		
		mPullListView = (PullToRefreshListView) view.findViewById(R.id.refresh_listview);
		// Only pull-up paging is used; pull-down is switched off, which is why onPullDownToRefresh
		// does nothing.
		mPullListView.setPullRefreshEnabled(false);
		mPullListView.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
		mPullListView.setOnRefreshListener(this);
		listView = mPullListView.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		return view;
	}

	@Override
	public void onResume() {
		// Every resume refetches page one when a token exists, replacing whatever the list already
		// holds.
		AccessTokens accessTokens = Dto.getTokens(context);
		if(accessTokens == null) {
			Toast.makeText(context, "你还没有登录，赶快去登录吧", Toast.LENGTH_SHORT).show();
		}else {
			startTask(ORDER_LIST, accessTokens.getAccessToken());
		}
	}
	
	
	@Override
	public void onPageSelected() {
		AccessTokens accessTokens = Dto.getTokens(context);
		if(accessTokens == null) {
			Toast.makeText(context, "你还没有登录，赶快去登录吧", Toast.LENGTH_SHORT).show();
		}else if(adapter.getListDatas().size() == 0){
			if(accessTokens != null) {
				view.findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
				startTask(ORDER_LIST, accessTokens.getAccessToken());
			}
		}
	}



	@Override
	protected Object runTask(int taskId, Object... objects) {
		if(taskId == ORDER_LIST) {
			// Reset on the worker thread before the request, so a later pull-up continues from
			// page one.
			currentPage = 1;
			try {
				JSONObject jsonParam = new JSONObject();
				jsonParam.put("orderState", 2);
				jsonParam.put("currentPage", currentPage);
				jsonParam.put("pageSize", PAGE_SIZE);
				jsonParam.put("orderType", 1);
				return orderService.getOrderList(context, (String)objects[0], jsonParam);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Same query as ORDER_LIST, but it uses currentPage as already advanced by
		// onPullUpToRefresh.
		if(taskId == LOADING_MORE) {
			try {
				JSONObject jsonParam = new JSONObject();
				jsonParam.put("orderState", 2);
				jsonParam.put("currentPage", currentPage);
				jsonParam.put("pageSize", PAGE_SIZE);
				jsonParam.put("orderType", 1);
				return orderService.getOrderList(context, (String)objects[0], jsonParam);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An exception in either branch lands here, and the base method returns null.
		return super.runTask(taskId);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		view.findViewById(R.id.loading_ll).setVisibility(View.INVISIBLE);
		if(taskId == ORDER_LIST) {
			JSONResult<Order> jsonResult = (JSONResult<Order>) result;
			switch(jsonResult.getCode()) {
			case 0:
				view.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				break;
			case -1:
				view.findViewById(R.id.no_network).setVisibility(View.VISIBLE);
				break;
			// On success the list is replaced and paging is re-enabled, so a reload after reaching
			// the end allows pull-up again.
			case 1:
				mPullListView.setHasMoreData(true);
				adapter.setListDatas(jsonResult.getList());
				adapter.notifyDataSetChanged();
				break;
			}
		}
		
		if(taskId == LOADING_MORE) {
			// Ends the pull-up animation before the result is handled, whatever the code.
			mPullListView.onPullUpRefreshComplete();
			
			JSONResult<Order> jsonResult = (JSONResult<Order>) result;
			switch(jsonResult.getCode()) {
			case 0:
				mPullListView.setHasMoreData(false);
				break;
			case -1:
				// 这一页没取到，下次上拉再取它
				currentPage --;
				break;
			case 1:
				List<Order> listOrder = jsonResult.getList();
				adapter.getListDatas().addAll(listOrder);
				adapter.notifyDataSetChanged();
				// Example: a page of 4 orders is below 10, so paging stops; a full page of 10
				// leaves it on, and the next pull-up finds out whether more exist.
				if(listOrder.size() < PAGE_SIZE) {
					mPullListView.setHasMoreData(false);
				}
				break;
			}
			
		}
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		Intent intent = new Intent(context, MyOrderDetails.class);
		intent.putExtra("orderId", adapter.getListDatas().get(position).getTid());
		context.startActivity(intent);
	}

	@Override
	public void onConsumption(int position) {
		Intent intent = new Intent(context, MyOrderDetails.class);
		intent.putExtra("orderId", adapter.getListDatas().get(position).getTid());
		context.startActivity(intent);
	}

	@Override
	public void onPay(int position) {
		Intent intent = new Intent(context, SubmitOrders.class);
		// The whole Order goes into the extra, so this relies on one of the Intent's Serializable
		// or Parcelable overloads.
		intent.putExtra("order", adapter.getListDatas().get(position));
		context.startActivity(intent);
	}

	@Override
	public void onConfirm(int position) {

	}



	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	private static final int LOADING_MORE = 0x02;
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advanced before the task starts so the worker reads the new page number.
		currentPage ++;
		AccessTokens accessTokens = Dto.getTokens(context);
		if(accessTokens == null) {
			Toast.makeText(context, "你还没有登录，赶快去登录吧", Toast.LENGTH_SHORT).show();
		}else {
			startTask(LOADING_MORE, accessTokens.getAccessToken());
		}
	}

}
