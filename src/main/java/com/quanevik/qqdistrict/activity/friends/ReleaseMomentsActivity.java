/*
 * Shows a paged list of the user's own MyPublicMsg entries. onCreate starts the first request only
 * when stored tokens exist. runTask sends currentPage and PAGE_SIZE through MineService for both
 * the first load and later pull-up loads. notifyTaskCompleted either replaces the adapter's data
 * (first load) or appends to it (later pages). Pull-down refresh is disabled and its callback is
 * empty, so paging only moves forward through pull-up.
 */
package com.quanevik.qqdistrict.activity.friends;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.ReleaseMomentsAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.MyPublicMsg;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshBase;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class ReleaseMomentsActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	
	private ReleaseMomentsAdapter adapter;
	/** 查询我的某情 */
	public static final int GETMYMSG= 1;
	private PullToRefreshListView mPullListView;
	private ListView listView;
	//我的某情信息
	private MineService mineService;
	private JSONObject object;
	private String accessToken;
	public ReleaseMomentsActivity() {
		super();
		this.mineService = new MineServiceImpl();
	}
	//当前页码
		private int currentPage = 1;


		// 分页条数
		private final int PAGE_SIZE = 10;
		/**
		 * Task ID for later pages; its result is appended to the adapter's data and decides
		 * whether more pages can be requested.
		 */
		private static final int LOADING_MORE = 3;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_friends_release_moments);
		
		adapter = new ReleaseMomentsAdapter(this);
		
		AccessTokens tokens = Dto.getTokens(this);
		// Without stored tokens no request is started and the list stays empty.
		if (tokens != null) {
			accessToken = tokens.getAccessToken();
			this.startTask(GETMYMSG);
		}
		
		initView();
	}
	

	private void initView() {
		
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.release_info);
		mPullListView = (PullToRefreshListView) findViewById(R.id.release_comments);
		// Only pull-up loading is used; see onPullUpToRefresh.
		mPullListView.setPullRefreshEnabled(false);
		mPullListView.setOnRefreshListener(this);
		listView = mPullListView.getRefreshableView();
		listView.setAdapter(adapter);
		
	}

	@Override
	protected Object runTask(int taskID) {
		switch (taskID){
		case GETMYMSG:
		case LOADING_MORE:
            try {
            	// A fresh body is built for each request; both task IDs send the same fields and
            	// differ only in the value currentPage has at that moment.
            	this.object =new JSONObject();
            	this.object.put("currentPage", currentPage);
				this.object.put("pageSize", PAGE_SIZE);
				return mineService.getMyMsgInfo(this, accessToken, this.object);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Reached when the request throws or when the ID is neither of the two above.
		return super.runTask(taskID);
	}
	
	@Override
	protected void notifyTaskCompleted(int taskID, Object result) {
		super.notifyTaskCompleted(taskID, result);
		switch (taskID){
		case GETMYMSG:
			if (result != null) {
				ExtJsonForm extJson = (ExtJsonForm)result;
				// Only code 200 is used; for the first load, any other code or a null result
				// leaves the list unchanged.
				if (extJson.getCode() == 200) {
					try {
						List<MyPublicMsg> myPublicMsg = ParseJson.parseArray(extJson.getObj(), MyPublicMsg.class);	
						adapter.setDatas(myPublicMsg);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
			break;
			case LOADING_MORE:
			// The pull-up indicator is stopped before any checks, so it ends even when the load
			// fails.
			mPullListView.onPullUpRefreshComplete();
			if (result != null) {
				ExtJsonForm extJson = (ExtJsonForm)result;
				if (extJson.getCode() == 200) {
					try {
						List<MyPublicMsg> myPublicMsg = ParseJson.parseArray(extJson.getObj(), MyPublicMsg.class);	
							adapter.getDatas().addAll(myPublicMsg);
							adapter.notifyDataSetChanged();
							// A short page ends paging: with PAGE_SIZE 10, a page of 4 items turns
							// off further pull-up loads, while a full page of 10 keeps them on.
							if (myPublicMsg.size()<PAGE_SIZE) {
								mPullListView.setHasMoreData(false);
							}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse failure, like a non-200 code or a null result below, also turns
						// further loading off.
						mPullListView.setHasMoreData(false);
					}
					
				}else{
					mPullListView.setHasMoreData(false);
				}
			}else{
				mPullListView.setHasMoreData(false);
			}
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page number is advanced before the task starts, so runTask reads the new value:
		// after the first load of page 1, the first pull-up requests page 2.
		currentPage++;
		this.startTask(LOADING_MORE);
	}
}
