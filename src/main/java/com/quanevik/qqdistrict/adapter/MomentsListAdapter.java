/*
 * Binds a list of PublicNewsView posts to the rows of a moments feed and handles taps on each
 * row's image grid, goods panel, reply area and like button. getView fills a recycled ViewHolder
 * row, then attaches listeners that open detail activities or, for likes, flip the item's isAgree
 * flag and count locally before calling startTask with the row position. runTask treats its task
 * id as the row index and builds the like/unlike request from the item's now-updated isAgree.
 * notifyTaskCompleted writes the server's agree count back into that item and asks the fragment to
 * refresh its reply count. The click handler and runTask share the accessToken field, so the
 * handler must set it before startTask.
 */
package com.quanevik.qqdistrict.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.business.GoodsDetailActivity;
import com.quanevik.qqdistrict.activity.friends.FeedMyNewsActivity;
import com.quanevik.qqdistrict.activity.friends.FriendsImgListActivity;
import com.quanevik.qqdistrict.activity.home.CaptureOrderActivity;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.fragment.FriendsFragment;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.PublicNewsView;
import com.quanevik.qqdistrict.json.model.StatuView;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.utils.LoadingImages;
import com.quanevik.qqdistrict.utils.WBDateUtile;
import com.quanevik.qqdistrict.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Moments 列表的adapter
 */
public class MomentsListAdapter extends BaseMyAdapter {

	/**
	 * Rows currently shown. set_listData can replace it with any list, including null, which is
	 * why getCount and getItem check for null.
	 */
	private List<PublicNewsView> _listData;
	private Context mContext;
	private LayoutInflater inflater;
	private FriendsFragment fragment;
    /**
     * The token and access token are refreshed on every reply or like click, and runTask reads
     * accessToken when it sends the request.
     */
    private AccessTokens token;
    private String accessToken;
    private User user ;
	/**
	 * Kept between tasks, so if Dto.getUser returns null the previous id (initially 0) is sent as
	 * memberId.
	 */
	private int  userid ;
	private MineService addMsgService = new MineServiceImpl();
	private JSONObject object ;
	private StatuView statu ;
	public static final int CANCEL = -1;
	public static final int ADDMSG = -2;

	/**
	 * Starts with an empty list so the view can be bound before data arrives. The fragment is kept
	 * for the reply-count callback after a like completes.
	 */
	public MomentsListAdapter(Context context,FriendsFragment fragments) {
		inflater = LayoutInflater.from(context);
		_listData = new ArrayList<PublicNewsView>();
		mContext = context;
		fragment = fragments;
	}

	@Override
	public int getCount() {
		return _listData == null ? 0 : _listData.size();
	}

	@Override
	public Object getItem(int position) {
		return _listData == null ? null : _listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		final ViewHolder holder;
		// Only a new row inflates and looks up its views. A recycled row gets the same holder back
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.common_moments_item, null);
			holder.avatar = ((ImageView) convertView.findViewById(R.id.avatar));
			holder.name = ((TextView) convertView.findViewById(R.id.name));
			holder.content = ((TextView) convertView.findViewById(R.id.content));
			holder.goods_iv = ((ImageView)convertView.findViewById(R.id.goods_iv));
			holder.goods_name = ((TextView) convertView.findViewById(R.id.goods_name));
			holder.message = ((LinearLayout) convertView.findViewById(R.id.message));
			holder.messageNumber = ((TextView) convertView.findViewById(R.id.messageNumber));
			holder.praise = ((LinearLayout) convertView.findViewById(R.id.praise));
			holder.praiseNumber = ((TextView) convertView.findViewById(R.id.praiseNumber));
			holder.ll_iv = ((LinearLayout) convertView.findViewById(R.id.ll_iv));
			holder.imageList = (NoScrollGridView) convertView.findViewById(R.id.imageList);
			holder.add_time = ((TextView) convertView.findViewById(R.id.tv_time));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A fresh image adapter is built on every bind, because a recycled row's grid may still
		// hold another post's images.
		ImgListAdapter adapters = new ImgListAdapter(mContext);
		adapters.setDatas(_listData.get(position).getGoodsCommentImgList());
		holder.imageList.setAdapter(adapters);
		holder.imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int id, long arg3) {
				Intent intent  = new Intent(mContext,FriendsImgListActivity.class);
				intent.putExtra("imgListFriends", _listData.get(position));
				intent.putExtra("id", id);
				mContext.startActivity(intent);
			}
		});
		String data1="";
		// isHideName 0 shows the full name, and 1 masks it. An 11-character name such as
		// "abcdefghijk" keeps its first 3 and last 4 characters and becomes "abc****hijk". Any
		// other non-empty name such as "Bob" becomes "B***". A null or empty masked name sets no
		// text.
		if (_listData.get(position).getIsHideName() == 0) {
			data1 = _listData.get(position).getUsername() == null ? "": _listData.get(position).getUsername();
			holder.name.setText(data1);
		}else if(_listData.get(position).getIsHideName() == 1){
			String name = _listData.get(position).getUsername();
			String forwardPiece ;
			if(name != null && name.length() == 11){
				forwardPiece = name.substring(0, 3);
				String afterPiece = name.substring(7, 11);
				data1 = forwardPiece + "****"+ afterPiece;
				holder.name.setText(data1);
			}else if(name != null && name.length() > 0){
				forwardPiece = name.substring(0, 1);
				data1 = forwardPiece + "***";
				holder.name.setText(data1);
			}
		}
		// The avatar URL is the server base plus "/api" plus the relative head image path. It is
		// drawn rounded with a radius of half the moments image width.
		data1 = ConfigInfo.SERVER + "/api" + _listData.get(position).getHeadImg();
		LoadingImages.loadingImages(data1, holder.avatar, LoadingImages.initRoundedOptionshead(mContext.getResources().getDimensionPixelSize(R.dimen.moments_images_width)/2), false);
		data1 = _listData.get(position).getContent();
		holder.content.setText(data1);
		
		// Goods images are served under "/imgProject/" rather than "/api".
		data1 = ConfigInfo.SERVER + "/imgProject/" + _listData.get(position).getGoodsMainImgUrl();
		LoadingImages.loadingImages(data1, holder.goods_iv, LoadingImages.initOptions(), false);
		data1 = _listData.get(position).getGoodsName() == null ? "" : _listData.get(position).getGoodsName();
		holder.goods_name.setText(data1);
		String time1  = _listData.get(position).getAddTime();
		String time2 = WBDateUtile.getTime(time1);
		holder.add_time.setText(time2);
		data1 = String.valueOf(_listData.get(position).getReplyCount());
		holder.messageNumber.setText(data1);
		// isAgree 1 shows the filled praise icon and 0 the outline one. setBounds is required
		// because setCompoundDrawables draws with the drawable's own bounds.
		if(_listData.get(position).getIsAgree() == 1){
			Drawable praise = mContext.getResources().getDrawable(R.drawable.icon_praise1);
			praise.setBounds(0, 0, praise.getMinimumWidth(), praise.getMinimumHeight());
			holder.praiseNumber.setCompoundDrawables(praise, null, null, null);
		}else if(_listData.get(position).getIsAgree() == 0){
			Drawable praise = mContext.getResources().getDrawable(R.drawable.icon_praise);
			praise.setBounds(0, 0, praise.getMinimumWidth(), praise.getMinimumHeight());
			holder.praiseNumber.setCompoundDrawables(praise, null, null, null);
		}
		data1 = String.valueOf(_listData.get(position).getAgreeCount());
		holder.praiseNumber.setText(data1);
		holder.ll_iv.setOnClickListener( new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// goodsType 0 opens the goods detail page by goods id. Every other type opens
				// CaptureOrderActivity with the goods code instead.
				if(_listData.get(position).getGoodsType() == 0){
					Intent goods = new Intent(mContext,GoodsDetailActivity.class);
					goods.putExtra("goodsId", _listData.get(position).getGoodsId());
					mContext.startActivity(goods);
				}else{
					Intent goods = new Intent(mContext,CaptureOrderActivity.class);
					goods.putExtra("code", _listData.get(position).getGoodsCode());
					mContext.startActivity(goods);
				}
				
			}
		});
		holder.message.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				token = Dto.getTokens(mContext);
				if(token != null){
					accessToken = token.getAccessToken();
				}
				// The whole post object is handed to the reply page as an extra.
				Intent feeds = new Intent(mContext,FeedMyNewsActivity.class);
				feeds.putExtra("newsObject", _listData.get(position));
				mContext.startActivity(feeds);		
			}
		});
		
		holder.praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				token = Dto.getTokens(mContext);
				int isAgree = -10000;
				int raisedCount ;
				int loweredCount;
				accessToken = token == null ? null : token.getAccessToken();
				// Without a token, the user is asked to log in and no request is sent.
				if(accessToken == null){
					Toast.makeText(mContext, "请先登录", Toast.LENGTH_LONG).show();
				}else{
					// This is an optimistic toggle. Liking turns isAgree from 0 to 1 and a count
					// of 4 into 5, while any other value resets it to 0 and lowers the count by
					// one. Both the item and the holder's views are updated, so the change shows
					// without a list refresh.
					isAgree = _listData.get(position).getIsAgree();
					if(isAgree == 0){
						_listData.get(position).setIsAgree(1);
						Drawable praise = mContext.getResources().getDrawable(R.drawable.icon_praise1);
						praise.setBounds(0, 0, praise.getMinimumWidth(), praise.getMinimumHeight());
						holder.praiseNumber.setCompoundDrawables(praise, null, null, null);
						raisedCount = _listData.get(position).getAgreeCount()+1;
						_listData.get(position).setAgreeCount(raisedCount);
						holder.praiseNumber.setText(String.valueOf(raisedCount));
					}else{
						_listData.get(position).setIsAgree(0);
						Drawable praise = mContext.getResources().getDrawable(R.drawable.icon_praise);
						praise.setBounds(0, 0, praise.getMinimumWidth(), praise.getMinimumHeight());
						holder.praiseNumber.setCompoundDrawables(praise, null, null, null);
						loweredCount = _listData.get(position).getAgreeCount()-1;
						_listData.get(position).setAgreeCount(loweredCount);
						holder.praiseNumber.setText(String.valueOf(loweredCount));
					}
					// This must run after the local flip, because runTask derives replyType from
					// the new isAgree value.
					startTask(position);		
				}
			}
		});
		return convertView;
	}
	@Override
	protected Object runTask(int taskId) {
		try {
			user = Dto.getUser(mContext);
			if(user != null){
				userid = user.getUserInfo().getTid();
			}
			object = new JSONObject();
			object.put("publicMsgMemberId", _listData.get(taskId).getMemberId());
			if (_listData.get(taskId).getGoodsMainImgUrl() == null) {
				object.put("goodsMainImgUrl", "");
			}else{
				object.put("goodsMainImgUrl", _listData.get(taskId).getGoodsMainImgUrl());
			}
			object.put("publicMsgId", _listData.get(taskId).getTid());
			object.put("memberId", userid);
			object.put("content", "");
			// An isAgree other than 0 or 1 leaves replyType out of the request.
			if(_listData.get(taskId).getIsAgree() == 1 ){
				object.put("replyType", 1);
			}else if(_listData.get(taskId).getIsAgree() == 0 ){
				object.put("replyType", 0);
			}
			return addMsgService.addMsg(mContext,accessToken, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.runTask(taskId);
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		super.notifyTaskCompleted(taskId, result);
		ExtJsonForm extjsons;
		if (result != null) {
			extjsons = (ExtJsonForm) result ;
			if(extjsons.getCode() == 200 || extjsons.getCode() == 403){
			try {
				statu = ParseJson.parseObject(extjsons.getObj(), StatuView.class);
				if (statu != null) {
					int status = statu.getStatu();
					if(status == 1){
						int agreeCount = statu.getPublicMsg().getAgreeCount();
						_listData.get(taskId).setAgreeCount(agreeCount);
						fragment.myReplyCount();
					}else if(status == 0){
						int agreeCount = statu.getPublicMsg().getAgreeCount();
						_listData.get(taskId).setAgreeCount(agreeCount);
						fragment.myReplyCount();
					}
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		}
	}

	/**
	 * Returns the live list, so changes made by callers show up in the feed.
	 */
	public List<PublicNewsView> get_listData() {
		return _listData;
	}

	/**
	 * The list reference is replaced without notifying, so the caller must trigger a redraw.
	 */
	public void set_listData(List<PublicNewsView> publicNewsView) {
		this._listData = publicNewsView;
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
	 */
	private final class ViewHolder {
		private ImageView avatar;
		private TextView name;
		private TextView content;
		private ImageView goods_iv;
		private TextView goods_name;
		private LinearLayout message;
		private TextView messageNumber;
		private LinearLayout praise;
		private TextView praiseNumber;
		private LinearLayout ll_iv;
		private NoScrollGridView imageList;
		private TextView add_time;
	}

}
