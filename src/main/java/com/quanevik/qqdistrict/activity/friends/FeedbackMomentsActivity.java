/*
 * Lists replies addressed to the logged-in user, page by page with pull-up. onCreate builds the
 * list and starts GET_MY_REPLY only when a token exists; otherwise it shows a login toast and
 * nothing loads. Both task ids send the same request with currentPage, and analysis turns a
 * code-200 response into a MyReplyView list and anything else into null. notifyTaskCompleted
 * replaces the list for the first load and appends for later pages.
 */
package com.quanevik.qqdistrict.activity.friends;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.FeedbackMomentsAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.MyReplyView;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshBase;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class FeedbackMomentsActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>{

	/**
	 * GET_MY_REPLY and LOADING_MORE must differ, because notifyTaskCompleted switches on them to
	 * choose between replacing and appending.
	 */
	public static final int GET_MY_REPLY = 1;
	private static final int LOADING_MORE = 3;
	private PullToRefreshListView mPullListView;
	private ListView listView;
	
	/**
	 * The first load sends 1; onPullUpToRefresh adds one before each LOADING_MORE.
	 */
	private int currentPage = 1;
	private final int PAGE_SIZE = 10;
	private String accessToken;//获取token
	
	private FeedbackMomentsAdapter adapter;
	
	private MineService mineService = new MineServiceImpl();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_bace_comments);
		adapter = new FeedbackMomentsAdapter(this);
		AccessTokens token = Dto.getTokens(this);
		init();
		if (token == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		}else {
			accessToken = token.getAccessToken();
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
			startTask(GET_MY_REPLY);
		}
		
	}

	private void init() {
		getTitleActionBar().setBack(this);//返回
		getTitleActionBar().setTitle("回复我的");
		mPullListView = (PullToRefreshListView) findViewById(R.id.feedback_lv);
		mPullListView.setPullRefreshEnabled(false);//关闭下拉刷新
		mPullListView.setOnRefreshListener(this);//刷新上拉事件
		listView = mPullListView.getRefreshableView();
		listView.setAdapter(adapter);
		
	}
	/**
	 * Both ids build the same request, so only currentPage tells pages apart. An exception is
	 * printed and falls through to super.runTask.
	 */
	protected Object runTask(int taskId) {
		JSONObject object = new JSONObject();
		switch (taskId) {
		case GET_MY_REPLY:
		case LOADING_MORE:
			// 加载回复我的列表
			try {
				object.put("currentPage", currentPage);
				object.put("pageSize", PAGE_SIZE);
				ExtJsonForm extJson = mineService.getMyReply(this, accessToken, object);
				return analysis(extJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return super.runTask(taskId);
	}

	/**
	 * Returns null for a null response or a non-200 code; a parse error is thrown on to runTask's
	 * catch.
	 */
	private List<MyReplyView> analysis(ExtJsonForm extJson) throws Exception{
		if (extJson != null && extJson.getCode() == 200) {
			return ParseJson.parseArray(extJson.getObj(), MyReplyView.class);
		}
		return null;
	}
	
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		// The loading view is hidden for every finished task, whatever the outcome.
		findViewById(R.id.loading).setVisibility(View.GONE);
		List<MyReplyView> datas;
		switch (taskId) {
		case GET_MY_REPLY:
				if (result != null) {
					datas = (List<MyReplyView>) result;
					adapter.setDatas(datas);
					adapter.notifyDataSetChanged();
				}else {
					// A null first result, meaning a failed or non-200 request, shows the not_data
					// view.
					findViewById(R.id.not_data).setVisibility(View.VISIBLE);
				}
			break;
		case LOADING_MORE:
			// 加载更多的回复列表
			mPullListView.onPullUpRefreshComplete();
			if (result != null) {
				datas = (List<MyReplyView>) result;
				adapter.getDatas().addAll(datas);
				adapter.notifyDataSetChanged();
				// A page shorter than PAGE_SIZE, for example 6 of 10, turns further pull-up off; a
				// null result does the same.
				if (datas.size() < PAGE_SIZE) {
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
			finish();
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
		currentPage++;
		startTask(LOADING_MORE);
	}
	
}
