/*
 * Shows one friends-feed post passed in through the "newsObject" extra, fills a list header with
 * its author, text, images, goods and praise count, and lists its replies below with pull-up
 * paging. onCreate reads the post and token, binds views in init, fills the header in loadInfo,
 * then starts LOAD_MSG. runTask builds the request for each task id handed to startTask, and
 * notifyTaskCompleted applies the returned ExtJsonForm. publicNewsView is shared state: a praise
 * tap flips its isAgree and count before PRAISE is sent, and the PRAISE result writes the server's
 * count back into it. currentPage and the list's has-more flag move forward on pull-up and go back
 * to page 1 after a successful reply.
 */
package com.quanevik.qqdistrict.activity.friends;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.activity.business.GoodsDetailActivity;
import com.quanevik.qqdistrict.adapter.FeedBackMsgAdapter;
import com.quanevik.qqdistrict.adapter.ImgListAdapter;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.dto.UpdateMode;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.PublicMsgfeedView;
import com.quanevik.qqdistrict.json.model.PublicNewsView;
import com.quanevik.qqdistrict.json.model.StatuView;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.utils.LoadingImages;
import com.quanevik.qqdistrict.utils.Tools;
import com.quanevik.qqdistrict.widget.NoScrollGridView;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshBase;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 查看用户留言
 *
 */
public class FeedMyNewsActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>{

	/**
	 * Pull-down is turned off in init, so this list only pages upward through onPullUpToRefresh.
	 */
	private PullToRefreshListView mPullListView;
	/**
	 * Request body shared by every runTask case; each case replaces it with a fresh JSONObject
	 * before filling it.
	 */
	private JSONObject object;
	private ListView listView;
	private FeedBackMsgAdapter adapter;
	
	/**
	 * Page asked for by LOADING_MORE. It goes up by one before each pull-up, so the first pull-up
	 * after the initial load asks for page 2. LOAD_MSG always sends page 1 and never reads this
	 * field.
	 */
	private int currentPage = 1;
	/**
	 * Task ids for runTask and notifyTaskCompleted (LOAD_MSG -1, PRAISE 1, FEEDBACK 2, LOADING_MORE
	 * 4). They must stay distinct because both methods switch on them.
	 */
	private static final int LOADING_MORE = 4;
	private static final int LOAD_MSG = -1;
	/**
	 * Page size sent with both list requests; a LOADING_MORE page shorter than this, for example 7
	 * of 10, ends paging.
	 */
	private int page_num = 10;
	/**
	 * Stays null when Dto.getTokens returns null; sendBtns then refuses to send.
	 */
	private String accessToken;//获取token
	
	/**
	 * Post from the intent; the header, every request and the praise toggle read it, and onClick
	 * and notifyTaskCompleted change its isAgree and agreeCount.
	 */
	private PublicNewsView publicNewsView;
	
	private MineService mineService = new MineServiceImpl();

	private static final int PRAISE = 1;
	private static final int FEEDBACK = 2;
	
	private TextView praiseNumbers,user_content,user_name,add_times,sendBtn;
	
	private EditText add_messages;
	
	private ImageView user_image,goods_info_iv;
	
	private TextView goods_info_name;
	
	private LinearLayout goods_info;
	
	private NoScrollGridView gv_list;
	
	/**
	 * Order matters: the post must be read and the adapter built before init hands the adapter to
	 * the list, and init must bind the views before loadInfo writes into them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_my_news);
		Intent intent = getIntent();
		publicNewsView = (PublicNewsView)intent.getSerializableExtra("newsObject");
		adapter = new FeedBackMsgAdapter(this);
		AccessTokens token = Dto.getTokens(this);
		if (token != null) {
			accessToken = token.getAccessToken();
		}
		init();
		loadInfo();
		startTask(LOAD_MSG);
	}

	private void init() {
		getTitleActionBar().setBack(this);//返回
		getTitleActionBar().setTitle("回复列表");
		findViewById(R.id.rl_edit).setOnClickListener(this);
		mPullListView = (PullToRefreshListView) findViewById(R.id.my_list);
		mPullListView.setPullRefreshEnabled(false);//关闭下拉刷新
		mPullListView.setOnRefreshListener(this);//刷新上拉事件
		listView = mPullListView.getRefreshableView();
		// Inflated with no parent and added as a list header so the post details scroll together
		// with the replies; addHeaderView runs before setAdapter, which older ListView versions
		// require.
		View v = LayoutInflater.from(this).inflate(R.layout.activity_feed_my_news, null);
		listView.addHeaderView(v);
		listView.setAdapter(adapter);
		sendBtn = (TextView) findViewById(R.id.sendBtns);
		sendBtn.setOnClickListener(this);
		add_messages = (EditText) findViewById(R.id.add_messages);//录入内容
		user_image = (ImageView) findViewById(R.id.user_image);//头像
		user_name = (TextView) findViewById(R.id.user_name);//用户姓名
		user_content = (TextView) findViewById(R.id.user_content);//动态内容
		goods_info_iv = (ImageView) findViewById(R.id.goods_info_iv);//商品图片
		goods_info_name = (TextView) findViewById(R.id.goods_info_name);//商品名称
		praiseNumbers = (TextView) findViewById(R.id.praiseNumbers);//点赞数量
		praiseNumbers.setOnClickListener(this);
		add_times = (TextView) findViewById(R.id.add_times);//时间
		goods_info = (LinearLayout) findViewById(R.id.goods_info);
		goods_info.setOnClickListener(this);
		gv_list = (NoScrollGridView) findViewById(R.id.imageList);
	}
	
	/**
	 * Fills the header from publicNewsView, the author's avatar included.
	 */
	private void loadInfo(){
		// Avatar URL is SERVER + "/api" + the head image path, drawn with round options.
		LoadingImages.loadingImages(ConfigInfo.SERVER + "/api" + publicNewsView.getHeadImg(), user_image, LoadingImages.initRoundedOptionshead(100));//设置为圆形头像
		// isHideName 0 shows the full name, 1 masks it, and any other value leaves the name view
		// untouched.
		if(publicNewsView.getIsHideName()==0){
			user_name.setText(publicNewsView.getUsername() == null ? "":publicNewsView.getUsername());
		}else if(publicNewsView.getIsHideName()==1){
			String name = publicNewsView.getUsername();
			String head,tail;
			// An 11-character name keeps its first 3 and last 4 characters, so "12345678901" shows
			// as "123***8901".
			if(name != null && name.length() == 11){
				head = name.substring(0,3);
				tail = name.substring(7,11);
				user_name.setText(head+"***"+tail);
			}else{
				// Any other non-null name keeps only its first character, so "alice" shows as
				// "a***"; a null name leaves the view unset.
				if(name != null){
					head = name.substring(0,1);
					user_name.setText(head+"***");
				}
			}
		}
		user_content.setText(publicNewsView.getContent() == null ? "" : publicNewsView.getContent());
		ImgListAdapter adapters=new ImgListAdapter(this);
		adapters.setDatas(publicNewsView.getGoodsCommentImgList());
		gv_list.setAdapter(adapters);
		// Tapping a grid image opens FriendsImgListActivity with the whole post and the tapped
		// position as "id", which that screen uses as its starting page.
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FeedMyNewsActivity.this, FriendsImgListActivity.class);
				intent.putExtra("imgListFriends", publicNewsView);
				intent.putExtra("id", position);
				startActivity(intent);
				
			}
		});
		// The goods image is loaded from the "/imgProject/" path, not the "/api" path used for
		// avatar and comment images.
		LoadingImages.loadingImages(ConfigInfo.SERVER + "/imgProject/"+publicNewsView.getGoodsMainImgUrl(), goods_info_iv, LoadingImages.initOptions());
		goods_info_name.setText(publicNewsView.getGoodsName() == null ? "" : publicNewsView.getGoodsName());
		add_times.setText(publicNewsView.getAddTime() == null ? "" : publicNewsView.getAddTime());
		praiseNumbers.setText(String.valueOf(publicNewsView.getAgreeCount()) == null ? "0" : String.valueOf(publicNewsView.getAgreeCount()));
		// Icon follows isAgree: 1 shows the filled praise icon, 0 the outline one, and other
		// values keep the layout's default.
		if (publicNewsView.getIsAgree()==1) {
			showPraised();
		}else if(publicNewsView.getIsAgree()==0){
			showNotPraised();
		}
	}
	
	@Override
	protected Object runTask(int taskId) {
		switch (taskId) {
		case LOAD_MSG:
			// 加载默认的消息列表
			try {
				object = new JSONObject();
				object.put("publicMsgId", publicNewsView.getTid());
				object.put("currentPage", 1);//分页
				object.put("pageSize", page_num);//分页
				return mineService.getPublicMsgReplyList(this, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;		
		// replyType comes from isAgree, which onClick has already flipped: 1 right after praising,
		// 0 right after taking the praise back. The current input box text is sent as content too.
		case PRAISE:
			// 点赞
			try {
				object = new JSONObject();
				object.put("publicMsgMemberId", publicNewsView.getMemberId());
				if (publicNewsView.getGoodsMainImgUrl() == null) {
					object.put("goodsMainImgUrl", "");
				}else {
					object.put("goodsMainImgUrl", publicNewsView.getGoodsMainImgUrl());
				}
				object.put("publicMsgId", publicNewsView.getTid());
				object.put("content", add_messages.getText().toString());
				if(publicNewsView.getIsAgree()==1){
					object.put("replyType", 1);
				}else if (publicNewsView.getIsAgree()==0) {
					object.put("replyType", 0);
				}
				return mineService.addMsg(this, accessToken, object);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			break;
		// Same addMsg call as praise, but with replyType 2 and the typed text; onClick has already
		// checked the token and that the text is not empty.
		case FEEDBACK:
			// 评价
			try {
				object = new JSONObject();
				object.put("publicMsgMemberId", publicNewsView.getMemberId());
				object.put("publicMsgId", publicNewsView.getTid());
				if (publicNewsView.getGoodsMainImgUrl() == null) {
					object.put("goodsMainImgUrl", "");
				}else {
					object.put("goodsMainImgUrl", publicNewsView.getGoodsMainImgUrl());
				}
				object.put("content", add_messages.getText().toString());
				object.put("replyType", 2);
				return mineService.addMsg(this, accessToken, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case LOADING_MORE:
			// 上拉加载
			try {
				object = new JSONObject();
				object.put("publicMsgId", publicNewsView.getTid());
				object.put("currentPage", currentPage);//分页
				object.put("pageSize", page_num);//分页
				return mineService.getPublicMsgReplyList(this, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return super.runTask(taskId);
	}
	
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		super.notifyTaskCompleted(taskId, result);
		List<PublicMsgfeedView> datas;
		switch (taskId) {
		case LOAD_MSG:
			// 加载默认的回复列表
			if (result!= null) {
				ExtJsonForm extJson = (ExtJsonForm) result;
				if (extJson.getCode() == 200) {
					try {
						datas = ParseJson.parseArray(extJson.getObj(),
								PublicMsgfeedView.class);
						// Replaces the adapter's whole list, so the reload after a reply shows
						// page 1 without keeping older rows.
						adapter.setDatas(datas);
						adapter.notifyDataSetChanged();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
			break;
		case PRAISE:
			// 点赞
			if (result != null) {
				ExtJsonForm extJson = (ExtJsonForm) result;
				// Only the model's count is set from the server's publicMsg here; the praise label
				// keeps the number onClick wrote.
				if (extJson.getCode() == 200 || extJson.getCode() == 403) {
					try {
						StatuView statu = ParseJson.parseObject(extJson.getObj(),
								StatuView.class);
						if (statu != null) {
							int st = statu.getStatu();
							if (st == 1) {
								//点赞
								publicNewsView.setAgreeCount(statu.getPublicMsg().getAgreeCount());//设置点赞数量
							}else if (st == 0) {
								publicNewsView.setAgreeCount(statu.getPublicMsg().getAgreeCount());
							}
							// Marks the friends message list and count as UPDATE in UpdateMode.
							UpdateMode.setFriends_msg_list(UpdateMode.State.UPDATE);
							UpdateMode.setFriends_msg_count(UpdateMode.State.UPDATE);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case FEEDBACK:
			// 评价
			if (result != null) {
				ExtJsonForm extJson = (ExtJsonForm) result;
				if (extJson.getCode() == 200) {
					// Reloads page 1 so the new reply appears. The input is cleared only on code
					// 200, so a failed send keeps the typed text. Paging starts over from page 1.
					currentPage = 1;
					mPullListView.setHasMoreData(true);
					startTask(LOAD_MSG);
					add_messages.setText("");
					Toast.makeText(this, "评价成功", Toast.LENGTH_LONG).show();
					UpdateMode.setFriends_msg_count(UpdateMode.State.UPDATE);
					UpdateMode.setFriends_msg_list(UpdateMode.State.UPDATE);
				}else {
					Toast.makeText(this, "评价失败", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case LOADING_MORE:
			// The pull-up indicator is finished first, whatever the outcome.
			mPullListView.onPullUpRefreshComplete();
			// 加载更多的回复列表
			if (result != null) {
				ExtJsonForm extJson = (ExtJsonForm) result;
				if (extJson.getCode() == 200) {
					try {
						datas = ParseJson.parseArray(extJson.getObj(),
								PublicMsgfeedView.class);
						// Appends to the adapter's current list, so 10 shown rows plus a full page
						// become 20.
						adapter.getDatas().addAll(datas);
						adapter.notifyDataSetChanged();
						// A short page, for example 4 rows, turns further pull-up off, and so do a
						// parse error, a non-200 code or a null result.
						if (datas.size() < page_num) {
							mPullListView.setHasMoreData(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mPullListView.setHasMoreData(false);
					}
				}else {
					mPullListView.setHasMoreData(false);
				}
			}else {
				mPullListView.setHasMoreData(false);
			}
			break;
		}
	}
	
	/**
	 * setBounds is needed because setCompoundDrawables draws the drawable at its own bounds, which
	 * are empty by default.
	 */
	private void showPraised(){
		Drawable praisedDrawable = getResources().getDrawable(R.drawable.icon_praise1);
		praisedDrawable.setBounds(0, 0, praisedDrawable.getMinimumWidth(), praisedDrawable.getMinimumHeight());
		praiseNumbers.setCompoundDrawables(praisedDrawable, null, null, null);
	}
	
	private void showNotPraised(){
		Drawable uncheckDrawable = getResources().getDrawable(R.drawable.icon_praise);
		uncheckDrawable.setBounds(0, 0, uncheckDrawable.getMinimumWidth(), uncheckDrawable.getMinimumHeight());
		praiseNumbers.setCompoundDrawables(uncheckDrawable, null, null, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the edit area only hides the soft keyboard.
		case R.id.rl_edit:
			Tools.hideSoftKeybord(this);
			break;
		case R.id.goods_info:
			//跳转到详情页面
			Intent intent_goods = new Intent(FeedMyNewsActivity.this, GoodsDetailActivity.class);
			intent_goods.putExtra("goodsId", publicNewsView.getGoodsId());
			startActivity(intent_goods);
			break;
		case R.id.back:
			finish();
			break;
			
		case R.id.praiseNumbers:
			//点赞
			int isAgree = publicNewsView.getIsAgree();
			if (isAgree==0) {
				//点赞状态
				publicNewsView.setIsAgree(1);//点赞
				showPraised();
				int num = publicNewsView.getAgreeCount() + 1;
				publicNewsView.setAgreeCount(num);//数量增加一
				praiseNumbers.setText(String.valueOf(num));//显示数量
			}else if (isAgree==1) {
				//取消点赞状态
				publicNewsView.setIsAgree(0);//取消点赞
				showNotPraised();
				int num = publicNewsView.getAgreeCount() - 1;
				publicNewsView.setAgreeCount(num);//数量减一
				praiseNumbers.setText(String.valueOf(num));//显示数量
			}
			startTask(PRAISE);
			break;
			
		case R.id.sendBtns:
			//发表回复
			if (accessToken == null) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
				return;
			}
			String str = add_messages.getText().toString();
			if (TextUtils.isEmpty(str)) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			startTask(FEEDBACK);
			Tools.hideSoftKeybord(FeedMyNewsActivity.this);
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
		// Incremented before starting the task, so LOADING_MORE asks for the next page.
		currentPage++;
		startTask(LOADING_MORE);
	}
	
}
