/*
 * Shows a paged list of friend posts under a header that holds either a login prompt or the user's
 * avatar, name and two counters. onCreateView builds the list, shows any cached posts at once, and
 * starts background tasks identified by the integer task ids below. runTask produces each task's
 * result and notifyTaskCompleted applies it to the views, the cache and the UpdateMode flags.
 * onResume reruns only the tasks whose UpdateMode flag is UPDATE. Pull-down and pull-up set
 * currentPage before starting their task, because runTask reads it to build the page request.
 */
package com.quanevik.qqdistrict.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.friends.FeedbackMomentsActivity;
import com.quanevik.qqdistrict.activity.friends.ReleaseMomentsActivity;
import com.quanevik.qqdistrict.activity.mine.LoginAccountActivity;
import com.quanevik.qqdistrict.adapter.MomentsListAdapter;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.dto.UpdateMode;
import com.quanevik.qqdistrict.entity.MainDataCache;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.MyPublicMsgCount;
import com.quanevik.qqdistrict.json.model.PublicNewsView;
import com.quanevik.qqdistrict.json.model.UserInfoView;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.utils.ImageLoad;
import com.quanevik.qqdistrict.utils.ImageUtil;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshBase;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 朋友模块
 */
public class FriendsFragment extends BaseFragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView> {
	private View view;
	private TextView titleName;
	private MomentsListAdapter momentsListAdapter;
	private PullToRefreshListView mPullListView;
	/**
	 * 列表头部视图
	 */
	private View topView;
	private View footView;
	private ListView listView;
	/**
	 * Page number sent with list requests; starts at 1 and is reset to 1 when a resume reloads the
	 * list and on pull-down.
	 */
	private int currentPage=1;
	/**
	 * Sent as pageSize with every list request, whichever of the three list tasks builds it.
	 */
	private final int PAGE_SIZE=8;
	/**
	 * Rebuilt in runTask for each list request, so no values from an earlier page carry over.
	 */
	private JSONObject object;
	private ImageView userimages;
	private TextView username,release_quantity,feedback_quantity,hint_feedback;
	private LinearLayout title_login,title_user;
	private MyPublicMsgCount myPublicMsgCount;
	private MainDataCache mainDataCache;
	/**
	 * 圈子ID
	 */
	private String circleId;
	/**
	 * token
	 */
	private String accessToken;
	/**
	 *获取朋友圈主题信息
	 */
	private static final int  PUBLIC_MSG_LIST=1;
	/**
	 * Task id for fetching the user's profile; like the other ids it selects a branch in both
	 * runTask and notifyTaskCompleted.
	 */
	private static final int  GET_USERINFO =2;
	/**
	 * 	获取朋友圈角标
	 */
	private static final int  GET_COUNT=3; 
	/**
	 * 下啦刷新
	 */
	private static final int  DOWN_PULL_REFRESH=4;
	/**
	 * 上啦加载更多
	 */
	private static final int LOADING_MORE=5; 
	private RelativeLayout release_quantity_rl,feedback_quantity_rl;
	private MineService mineService =new MineServiceImpl();
	@Override
	public void onResume() {
		// Unlike onCreateView, this reads getBusinessId without checking the user for null.
		super.onResume();
		User user=Dto.getUser(getActivity());
		circleId=user.getBusinessId();
		AccessTokens token=Dto.getTokens(getActivity());
		// A stored token counts as logged in: the header switches to the user panel and the token
		// is kept for requests and click checks.
		if(token!=null){
			title_login.setVisibility(View.GONE);
			title_user.setVisibility(View.VISIBLE);
			accessToken=token.getAccessToken();
			// Each flag is reset to NONE right after its task starts, so a later resume repeats
			// the fetch only if something sets the flag to UPDATE again, as the failure branches
			// in notifyTaskCompleted do.
			if(UpdateMode.getFriends_face()==UpdateMode.State.UPDATE){
				startTask(GET_USERINFO);
				UpdateMode.setFriends_face(UpdateMode.State.NONE);
			}
			if(UpdateMode.getFriends_msg_count()==UpdateMode.State.UPDATE){
				startTask(GET_COUNT);
				UpdateMode.setFriends_msg_count(UpdateMode.State.NONE);
			}
		}else{
			// Clearing the token makes both counter clicks in onClick show the login toast instead
			// of opening a screen.
			accessToken=null;
			title_login.setVisibility(View.VISIBLE);
			title_user.setVisibility(View.GONE);
		}
		// The list reload does not depend on login, and it forces page 1 so later pull-ups
		// continue from the first page.
		if(UpdateMode.getFriends_msg_list() == UpdateMode.State.UPDATE){
			// 如果有更新刷新，从第一页取，即便之前上拉过
			currentPage=1;
			startTask(PUBLIC_MSG_LIST);
			UpdateMode.setFriends_msg_list(UpdateMode.State.NONE);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_friends, null);
		User user=Dto.getUser(getActivity());
		if(user!=null){
			this.circleId=user.getBusinessId();
		}
		this.titleName = (TextView) this.view.findViewById(R.id.titleName);
		this.titleName.setText(R.string.moments);
		// The adapter is created only when null, so it and its list survive when the view is
		// inflated again.
		if(momentsListAdapter==null){
			momentsListAdapter=new MomentsListAdapter(getActivity(), this);
		}
		this.mainDataCache=Dto.getMainDataCache(getActivity());
		
		// Cached posts are shown before any network result; a new empty cache is stored when none
		// exists, so later results always have a cache object to write to.
		if(mainDataCache!=null){
			// 缓存有数据则显示
			momentsListAdapter.set_listData(mainDataCache.getDataFriends());
		} else {
			// 缓存中没数据则先将数据置空
			mainDataCache = new MainDataCache();
			Dto.setMainDataCache(getActivity(), mainDataCache);
		}
		// 下拉刷新
		mPullListView = (PullToRefreshListView) view.findViewById(R.id.listView);
		// The label shows the current time as two-digit month-day and hour:minute.
		mPullListView.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
		mPullListView.setOnRefreshListener(this);
		listView = mPullListView.getRefreshableView();
		topView=LayoutInflater.from(getActivity()).inflate(R.layout.common_moments_top, null);
		footView=LayoutInflater.from(getActivity()).inflate(R.layout.common_moments_footview, null);
		listView.setAdapter(momentsListAdapter);
		listView.addHeaderView(topView);
		listView.addFooterView(footView);
		hint_feedback= (TextView) topView.findViewById(R.id.hint_feedback);
		title_login=(LinearLayout)topView.findViewById(R.id.title_login);
		topView.findViewById(R.id.login).setOnClickListener(this);
		title_user= (LinearLayout)topView.findViewById(R.id.title_user);
		userimages=(ImageView)topView.findViewById(R.id.userimages);
		username=(TextView)topView.findViewById(R.id.username_account);
		release_quantity=(TextView)topView.findViewById(R.id.release_quantity);
		topView.findViewById(R.id.release_quantity_rl).setOnClickListener(this);
		feedback_quantity=(TextView)topView.findViewById(R.id.feedback_quantity);
		topView.findViewById(R.id.feedback_quantity_rl).setOnClickListener(this);
		// The avatar falls back to the bundled default image when the stored user has no bitmap,
		// and is drawn with corner radius 100 like every avatar in this class.
		user = Dto.getUser(getActivity());
		Bitmap bm;
		if(user.getImage()!=null){
			bm=user.getImage();
		}else{
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.def_headimg);
		}
		final Bitmap roundbm = ImageUtil.toRoundCorner(bm, 100);
		userimages.setImageBitmap(roundbm);
		
		release_quantity=(TextView)topView.findViewById(R.id.release_quantity);
		release_quantity_rl=(RelativeLayout)topView.findViewById(R.id.release_quantity_rl);
		release_quantity_rl.setOnClickListener(this);
		feedback_quantity=(TextView)topView.findViewById(R.id.feedback_quantity);
		feedback_quantity_rl=(RelativeLayout)topView.findViewById(R.id.feedback_quantity_rl);
		feedback_quantity_rl.setOnClickListener(this);
		// Profile and counters are fetched only with a token, while the first list page is
		// requested in every case.
		AccessTokens token=Dto.getTokens(getActivity());
		if(token==null){
			title_login.setVisibility(View.VISIBLE);
			title_user.setVisibility(View.GONE);
		}else{
			accessToken=token.getAccessToken();
			title_login.setVisibility(View.GONE);
			title_user.setVisibility(View.VISIBLE);
			startTask(GET_USERINFO);
			startTask(GET_COUNT);
		}
		startTask(PUBLIC_MSG_LIST);
		return this.view;
	}
	@SuppressWarnings("unchecked")
	@Override
	protected Object runTask(int taskId) { 	
		// The three list tasks share one request built from circleId, currentPage and PAGE_SIZE.
		// They differ only in how notifyTaskCompleted uses the answer. If building or sending the
		// request throws, the exception is printed and the result comes from super.runTask.
		switch (taskId) {
		case PUBLIC_MSG_LIST:
		case DOWN_PULL_REFRESH:
		case LOADING_MORE:
			try{
				object=new JSONObject();
				object.put("circleId", circleId);
				object.put("currentPage", currentPage);
				object.put("pageSize", PAGE_SIZE);
				return  mineService.getFriendsNews(getActivity(), accessToken, object);
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case GET_USERINFO:
			return mineService.getUserInfo(getActivity(), accessToken);
		case GET_COUNT:
			try{
				ExtJsonForm extJson= mineService.getMsgCount(getActivity(), accessToken);
				// analysisMsgCount yields null unless the response code is 200, and the GET_COUNT
				// completion then leaves the counters unchanged.
				return analysisMsgCount(extJson);
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return super.runTask(taskId);
	}
	/**
	 * 解析frends数据
	 */
	private List<PublicNewsView> analysisPublicMsg(ExtJsonForm extJson)throws Exception{
		// Code 200 parses the payload into posts and 401 gives an empty list. A null form or any
		// other code gives null.
		if(extJson!=null){
			if(extJson.getCode()==200){
				return  ParseJson.parseArray(extJson.getObj(), PublicNewsView.class);
			}else if(extJson.getCode()==401){
				return new ArrayList<PublicNewsView>();
			}
		}
		return null;
	}
	/**
	 * 	解析朋友圈角标数量
	 */
	private MyPublicMsgCount analysisMsgCount(ExtJsonForm extJson)throws Exception{
		if(extJson!=null){
			if(extJson.getCode()==200){
				return ParseJson.parseObject(extJson.getObj(), MyPublicMsgCount.class);
			}
		}
		return null;
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		// Result codes follow the JSONResult convention used here: 1 is success. For the list, any
		// other code clears the display. For load-more, 0 means no further pages and -1 means the
		// request failed.
		switch (taskId) {
		case PUBLIC_MSG_LIST:
			JSONResult<PublicNewsView> resultMsg=(JSONResult<PublicNewsView>) result;
			// On success the page replaces the adapter's list and is saved to the cache. Otherwise
			// the list is emptied and the UPDATE flag is set, so the next onResume reloads from
			// page 1.
			if(resultMsg.getCode()==1){
				List<PublicNewsView> publicNewsView=	resultMsg.getList();
				momentsListAdapter.set_listData(publicNewsView);
				mainDataCache.setDataFriends(publicNewsView);
				// 通知Pulltorefresh
				mPullListView.setHasMoreData(true);
				momentsListAdapter.notifyDataSetChanged();
				// 更新缓存
				Dto.setMainDataCache(getActivity(), mainDataCache);
			}else{
				// 返回为空.则清空原有显示
				mPullListView.setHasMoreData(false);
				momentsListAdapter.set_listData(new ArrayList<PublicNewsView>());
				momentsListAdapter.notifyDataSetChanged();
				// 即便为空,也要更新状态
				UpdateMode.setFriends_msg_list(UpdateMode.State.UPDATE);
			}
			break;
		case GET_USERINFO: 
			 JSONResult<UserInfoView> jsonResult=(JSONResult<UserInfoView>) result;
			  // On success the profile is stored on the user and the name shown. A non-null head
			  // image path is loaded from ConfigInfo.SERVER plus "/api" plus that path. The bitmap
			  // is saved to the user only when the download returns one.
			  if(jsonResult.getCode()==1){
				  UserInfoView userInfos=jsonResult.getObj();
					final User user = Dto.getUser(getActivity());
					user.setUserInfo(userInfos);
					username.setText(userInfos.getUsername());
					if(userInfos.getHeadImg()==null){
						Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.def_headimg); 
						Bitmap roundbm = ImageUtil.toRoundCorner(bm, 100);
						userimages.setImageBitmap(roundbm);
					}else{
						new ImageLoad().load(ConfigInfo.SERVER + "/api"+userInfos.getHeadImg(), new ImageLoad.ILoad() {
							@Override
							public void success(Bitmap image) {
								if(image!=null){
								user.setImage(image);
								Dto.setUser(getActivity(), user);
								Bitmap roundbm = ImageUtil.toRoundCorner(image, 100);
								userimages.setImageBitmap(roundbm);
								}
							}
						});
					}
			  }else if(jsonResult.getCode()==-1){
					// On code -1 the last stored avatar and name are shown, and the face flag is
					// set back to UPDATE so the next onResume retries the profile fetch.
					final User user = Dto.getUser(getActivity()); 
					Bitmap bm;
					if(user.getImage()!=null){
						bm=user.getImage();
					}else{
						bm = BitmapFactory.decodeResource(getResources(), R.drawable.def_headimg);
					}
					Bitmap roundbm = ImageUtil.toRoundCorner(bm, 100);
					userimages.setImageBitmap(roundbm);
					username.setText(user.getUserInfo() == null ? "" : user.getUserInfo().getUsername());
					UpdateMode.setFriends_face(UpdateMode.State.UPDATE);
			  }
			break;
		case GET_COUNT:
			// The counter values are written directly to the two header TextViews.
			if(result!=null){
			myPublicMsgCount=(MyPublicMsgCount) result;
			int myPublicCount=myPublicMsgCount.getMyPublicCount();
			release_quantity.setText(String.valueOf(myPublicCount));
			int myReplyCount=myPublicMsgCount.getMyReplyCount();
			feedback_quantity.setText(String.valueOf(myReplyCount));
			}
			break; 
		case DOWN_PULL_REFRESH:
			// The pull indicator is closed and the time label updated before the result is
			// examined, so both happen on failure too.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
			JSONResult<PublicNewsView> resultDown=(JSONResult<PublicNewsView>) result;
			if(resultDown.getCode()==1){
				List<PublicNewsView> publicNewsViewDown=	resultDown.getList();
				momentsListAdapter.set_listData(publicNewsViewDown);
				mainDataCache.setDataFriends(publicNewsViewDown);
				// 通知Pulltorefresh
				mPullListView.setHasMoreData(true);
				momentsListAdapter.notifyDataSetChanged();
				// 更新缓存
				Dto.setMainDataCache(getActivity(), mainDataCache);
			}else{
				// 返回为空.则清空原有显示
				mPullListView.setHasMoreData(false);
				momentsListAdapter.set_listData(new ArrayList<PublicNewsView>());
				momentsListAdapter.notifyDataSetChanged();
				// 即便为空,也要更新状态
				UpdateMode.setFriends_msg_list(UpdateMode.State.UPDATE);
			}
			break;
		case LOADING_MORE:
			// For a page fetched with pull-up, code 1 appends to the adapter's current list
			// instead of replacing it, and the cache is not updated. Code 0 stops further
			// pull-ups. Code -1 steps currentPage back: after page 2 loaded, a pull-up asks for 3,
			// a failure returns it to 2, and the next pull-up asks for 3 again.
			mPullListView.onPullUpRefreshComplete();
			JSONResult<PublicNewsView> resultMore=(JSONResult<PublicNewsView>) result;
			if(resultMore.getCode()==1){
				List<PublicNewsView> publicNewsViewMore=	resultMore.getList();
				momentsListAdapter.get_listData().addAll(publicNewsViewMore);
				momentsListAdapter.notifyDataSetChanged();
			}else if(resultMore.getCode()==0){
				mPullListView.setHasMoreData(false);
			}else if(resultMore.getCode()==-1){
				// 这一页没取到，下次上拉再取它
				currentPage--;
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		// Login always opens the login screen; the two counter panels need a token and otherwise
		// show a toast.
		switch (v.getId()) {
		case R.id.login:
			startActivity(new Intent(getActivity(), LoginAccountActivity.class));
			break;
		case R.id.release_quantity_rl:	
			if(accessToken==null){
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
			}else{
			Intent intent=new Intent(getActivity(),ReleaseMomentsActivity.class);
			startActivity(intent);
			}
			break;
		case R.id.feedback_quantity_rl:
			// The feedback hint is hidden on every click, even when the user is not logged in.
			hint_feedback.setVisibility(View.GONE);
			if(accessToken==null){
				Toast.makeText(getActivity(),"请先登录", Toast.LENGTH_SHORT).show();				
			}else{
			Intent intent2=new Intent(getActivity(),FeedbackMomentsActivity.class);
			startActivity(intent2);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 	刷新朋友圈角标
	 */
	public void myReplyCount() {
		// Public entry for other code to refresh the two header counters.
		startTask(GET_COUNT);
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts from page 1 and re-enables load-more, which an earlier code-0 or
		// failed list result may have disabled; the counters are refreshed as well.
		currentPage=1;
		// 下啦刷新，加载更多状态重置
		mPullListView.setHasMoreData(true);
		startTask(DOWN_PULL_REFRESH);
		startTask(GET_COUNT);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the task starts, because runTask reads currentPage when
		// building the request.
		currentPage++;
		 //  LoadingMore
		 startTask(LOADING_MORE);
	}
}
