/*
 * Builds the home screen: the district name, category shortcut buttons, and five server-fed
 * sections (food picks, hot sales, rotating headlines, editor picks with votes, and a city-story
 * picture carousel). onViewCreated restores the five lists from the MainDataCache held by Dto and
 * renders them through initData, then starts one task per section when a circle id exists. runTask
 * builds each section's JSON request, and notifyTaskCompleted applies the result code to the views
 * and writes the list back to the cache. onResume reruns only the sections whose UpdateMode state
 * is UPDATE. A separate PARISE task sends editor-pick votes, guarded by voteIdle and index.
 */
package com.quanevik.qqdistrict.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.business.GoodsDetailActivity;
import com.quanevik.qqdistrict.activity.business.TuWenActivity;
import com.quanevik.qqdistrict.activity.home.HomeAllClassifyActivity;
import com.quanevik.qqdistrict.activity.home.HomeCaptureActivity;
import com.quanevik.qqdistrict.activity.home.HomeMapActivity;
import com.quanevik.qqdistrict.activity.home.HomeParkingActivity;
import com.quanevik.qqdistrict.activity.home.HomeSearchActivity;
import com.quanevik.qqdistrict.activity.home.HomeShakeActivity;
import com.quanevik.qqdistrict.activity.home.NearActivity;
import com.quanevik.qqdistrict.activity.home.ShopAndGoodActivity;
import com.quanevik.qqdistrict.activity.home.XbIntroduceActivity;
import com.quanevik.qqdistrict.activity.home.XiaoChengDetail;
import com.quanevik.qqdistrict.adapter.HoteSaleAdapter;
import com.quanevik.qqdistrict.adapter.LikeHomeAdapter;
import com.quanevik.qqdistrict.adapter.ListViewAdapter;
import com.quanevik.qqdistrict.adapter.ViewPagerAdapter;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.dto.UpdateMode;
import com.quanevik.qqdistrict.dto.UpdateMode.State;
import com.quanevik.qqdistrict.entity.MainDataCache;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.entity.UserLocation;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.Category;
import com.quanevik.qqdistrict.json.model.GoodsView;
import com.quanevik.qqdistrict.json.model.NewsView;
import com.quanevik.qqdistrict.json.model.RecommendCount;
import com.quanevik.qqdistrict.service.AllDataService;
import com.quanevik.qqdistrict.service.impl.AllDataServiceImpl;
import com.quanevik.qqdistrict.utils.ControllableThread;
import com.quanevik.qqdistrict.utils.LoadingImages;
import com.quanevik.qqdistrict.widget.AutoTextView;
import com.quanevik.qqdistrict.widget.HomeDistrictPopupWindow;
import com.quanevik.qqdistrict.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick serves every shortcut button and the headline
 * bar; the same instance is also handed to the district popup.
 */
public class HomeFragment extends BaseFragment implements OnClickListener {

	// 吃货推荐
	private final int LIKE = 1;
	//热门促销
	private final int HOTESALE=2;
	//千千头条
	private final int QQTT=3;
	//小编推荐
	private final int XB=4;
	//小城故事
	private final int XC=5;
	//点赞
	private final int PARISE=6;
	
	/**
	 * Root view from onViewCreated; notifyTaskCompleted and the init methods look up section
	 * widgets through it.
	 */
	private View view;
	private MyListView like_list;//吃货推荐的列表
	private LikeHomeAdapter adapter;
	
	private HoteSaleAdapter adapter_sale;
	private MyListView hote_sale_list;//热门促销的列表
	
	/**
	 * None of the five lists is null after onViewCreated. A code 1 result replaces a list with the
	 * server's list, and that same list object is stored in mainDataCache.
	 */
	private List<GoodsView> datas_like;
	private List<GoodsView> datas_hote;
	private List<NewsView> datas_qqtt;//千千头条
	private List<NewsView> datas_XB;
	private List<NewsView> datas_XC;
	
	private AllDataService likeService=new AllDataServiceImpl();
	
	/**
	 * Stay 0 when the user has no stored location; runTask then sends 0 for both map coordinates.
	 */
	private double latitude;
	private double longitude;
	private TextView like;//吃货收藏标题
	private TextView reimen;//热卖促销标题
	
	/**
	 * The one cache object for this screen; after each change it is handed back to
	 * Dto.setMainDataCache.
	 */
	private MainDataCache mainDataCache;
	
	/**
	 * Static, so it keeps pointing at the district label of whichever instance ran onViewCreated
	 * last; initCity writes to it.
	 */
	private static TextView districtTv;
	
	/**
	 * Business id of the user's district. initData starts no requests while it is null or empty.
	 */
	private String circleId;
	
	/**
	 * Cycles through the headline titles; its getCurrentItem chooses which headline a tap on
	 * qqtt_ll opens.
	 */
	private AutoTextView  qqtt_content_name;
    
	/**
	 * Position in datas_XB of the item whose vote request is pending. The PARISE completion reads
	 * it, so it must not change while voteIdle is false.
	 */
	private int index=0;
	
	/**
	 * False from the moment a vote task starts until the PARISE completion runs, so only one vote
	 * is in flight at a time.
	 */
	private boolean voteIdle=true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the layout's root layout_ attributes are not applied
		// against the container.
		return inflater.inflate(R.layout.fragment_home, null);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs before the refresh checks, so any task started below already uses a circle id
		// changed through the district popup.
		initCity();
		if(UpdateMode.getHome_hotesale_state()==State.UPDATE){
			// Each flag is reset to NONE before its task starts, so one UPDATE request causes
			// exactly one reload on the next resume.
			UpdateMode.setHome_hotesale_state(State.NONE);
			startTask(HOTESALE);
		}
		if(UpdateMode.getHome_like_state()==State.UPDATE){
			UpdateMode.setHome_like_state(State.NONE);
			startTask(LIKE);
		}
		if(UpdateMode.getHome_qqtt_state()==State.UPDATE){
			UpdateMode.setHome_qqtt_state(State.NONE);
			startTask(QQTT);
		}
		if(UpdateMode.getHome_xc_state()==State.UPDATE){
			UpdateMode.setHome_xc_state(State.NONE);
			startTask(XC);
		}
		if(UpdateMode.getHome_xb_state()==State.UPDATE){
			UpdateMode.setHome_xb_state(State.NONE);
			startTask(XB);
		}
	}

	@Override
	public void onDestroyView() {
		// 视图没了，小城故事的自动轮播线程也停下
		if(xcThread!=null){
			// Stops the carousel loop so it no longer posts page changes for a ViewPager whose
			// view is gone.
			xcThread.stopThread();
		}
		super.onDestroyView();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.view = view;
		// Restores the lists from the previous session so the screen can render before any request
		// returns.
		mainDataCache=Dto.getMainDataCache(getActivity());
		if(mainDataCache!=null){
			datas_like=mainDataCache.getDatasLike();
			datas_hote=mainDataCache.getDatasHote();
			datas_qqtt=mainDataCache.getDatasQQTT();
			datas_XB=mainDataCache.getDatasXB();
			datas_XC=mainDataCache.getDatasXC();
		}else{
			// A fresh cache is registered at once, so the later setMainDataCache calls all store
			// this same object.
			mainDataCache=new MainDataCache();
			Dto.setMainDataCache(getActivity(), mainDataCache);
		}
		// Replaces missing lists with empty ones, because later code calls size() and get() on
		// them without null checks.
		if(datas_like==null){
			datas_like=new ArrayList<GoodsView>();
		}
		if(datas_hote==null){
			datas_hote=new ArrayList<GoodsView>();
		}
		if(datas_qqtt==null){
			datas_qqtt=new ArrayList<NewsView>();
		}
		if(datas_XB==null){
			datas_XB=new ArrayList<NewsView>();
		}
		if(datas_XC==null){
			datas_XC=new ArrayList<NewsView>();
		}
		districtTv = (TextView) view.findViewById(R.id.home_switch_district_tv);

		view.findViewById(R.id.home_searchBtn).setOnClickListener(this);
		view.findViewById(R.id.home_show_map).setOnClickListener(this);
		view.findViewById(R.id.home_switch_district).setOnClickListener(this);
		view.findViewById(R.id.home_food_btn).setOnClickListener(this);
		view.findViewById(R.id.home_hotel_btn).setOnClickListener(this);
		view.findViewById(R.id.home_ktv_btn).setOnClickListener(this);
		view.findViewById(R.id.home_knead_btn).setOnClickListener(this);
		view.findViewById(R.id.home_tourism_btn).setOnClickListener(this);
		view.findViewById(R.id.home_beauty_btn).setOnClickListener(this);
		view.findViewById(R.id.home_scan_btn).setOnClickListener(this);
		view.findViewById(R.id.home_shake_btn).setOnClickListener(this);
		view.findViewById(R.id.home_parking_btn).setOnClickListener(this);
		view.findViewById(R.id.home_limit_spike_btn).setOnClickListener(this);
		view.findViewById(R.id.home_new_single).setOnClickListener(this);
		view.findViewById(R.id.home_all_classify).setOnClickListener(this);//全部分类
		like = (TextView) view.findViewById(R.id.like);
		reimen = (TextView) view.findViewById(R.id.reimen);
		qqtt_content_name = (AutoTextView) view.findViewById(R.id.qqtt_content_name);
		like_list = (MyListView) view.findViewById(R.id.like_list);
		hote_sale_list = (MyListView) view.findViewById(R.id.hote_sale_list);
		// The tap position indexes datas_like. Positions match the rows because every setDatas
		// call passes either datas_like itself or an empty list.
		like_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				intent.putExtra("goodsId", datas_like.get(arg2).getTid());
				startActivity(intent);
			}
		});
		hote_sale_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				intent.putExtra("goodsId", datas_hote.get(arg2).getTid());
				startActivity(intent);
			}
		});
		// Runs only after districtTv is assigned above, because initCity writes the district name
		// into it.
		initCity();
		
		view.findViewById(R.id.home_switch_district).setFocusable(true);
		view.findViewById(R.id.home_switch_district).setFocusableInTouchMode(true);
		view.findViewById(R.id.home_switch_district).requestFocus();

		// Both section titles start hidden; initData or a code 1 result shows them once their list
		// has rows.
		like.setVisibility(View.GONE);
		reimen.setVisibility(View.GONE);

		User user = Dto.getUser(getActivity());
		if(user.getBusinessName()!=null){
			districtTv.setText(user.getBusinessName());
		}
		UserLocation location=user.getLocation();
		if(location!=null){
			longitude=location.getLongitude();
			latitude=location.getLatitude();
		}
		// Set unconditionally here, whereas initCity changes circleId only when a city id is
		// stored.
		circleId = user.getBusinessId();
		adapter = new LikeHomeAdapter(getActivity());
		adapter_sale = new HoteSaleAdapter(getActivity());
		if(like_list.getAdapter()==null){
			like_list.setAdapter(adapter);	
		}
		if(hote_sale_list.getAdapter()==null){
			hote_sale_list.setAdapter(adapter_sale);
		}
		// Must come after the adapters are attached, since initData fills them and can start the
		// requests.
		initData();
	}

	/**
	 * Draws whatever the lists already hold, so cached content appears immediately, then asks the
	 * server for all five sections. TextUtils.isEmpty treats both null and "" as no district, in
	 * which case no request is sent.
	 */
	public void initData(){
		if(datas_qqtt!=null&&datas_qqtt.size()>0){
			initQQTT();
		}
		if(datas_like!=null&&datas_like.size()>0){
			adapter.setDatas(datas_like);
			adapter.notifyDataSetChanged();
			like.setVisibility(View.VISIBLE);
		}
		if(datas_hote!=null&&datas_hote.size()>0){
			adapter_sale.setDatas(datas_hote);
			adapter_sale.notifyDataSetChanged();
			reimen.setVisibility(View.VISIBLE);
		}
		if(datas_XC!=null&&datas_XC.size()>0){
			initXCGS();
		}
		if(datas_XB!=null&&datas_XB.size()>0){
			initXB();
		}
		if(!TextUtils.isEmpty(circleId)){
			startTask(QQTT);
			startTask(LIKE);
			startTask(HOTESALE);
			startTask(XC);
			startTask(XB);
		}
	}
	/**
	 * Builds the request for one section and returns the service's result for notifyTaskCompleted.
	 * If building or sending throws, the stack trace is printed and control falls through to
	 * super.runTask. LIKE asks for page 1 with 2 items (tags 11), and HOTESALE asks for page 1
	 * with 5 items (tags 3).
	 */
	protected Object runTask(int taskId) {
		JSONObject object = new JSONObject();
		switch (taskId) {
		case LIKE://吃货收藏
			try {
				object.put("circleId", circleId);
				object.put("tags", 11);
				object.put("currentPage", 1);
				object.put("pageSize", 2);
				// Coordinates are sent only when both are non-zero. For example, longitude 0 with
				// latitude 30 sends mapX 0 and mapY 0.
				if(longitude!=0&&latitude!=0){
					object.put("mapX", longitude);
					object.put("mapY", latitude);
				}else{
					object.put("mapX", 0);
					object.put("mapY", 0);
				}
				return likeService.getLikeGoods(getActivity(), object);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case HOTESALE://热卖促销
			try {
				JSONObject object2 = new JSONObject();
				object2.put("circleId", circleId);
				object2.put("tags", 3);
				object2.put("currentPage", 1);
				object2.put("pageSize", 5);
				if(longitude!=0&&latitude!=0){
					object2.put("mapX", longitude);
					object2.put("mapY", latitude);
				}else{
					object2.put("mapX", 0);
					object2.put("mapY", 0);
				}
				return likeService.getHotSale(getActivity(), object2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case QQTT://千千头条
			try {
				JSONObject object2 = new JSONObject();
				object2.put("circleId", circleId);
				object2.put("typeId", 1);
				// Asks for up to 100 headlines; the editor picks and city stories below ask for 3
				// each.
				object2.put("count", 100);
				return likeService.getQQTT(getActivity(), object2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case XB://小编推荐
			try {
				JSONObject object2 = new JSONObject();
				object2.put("circleId", circleId);
				object2.put("typeId", 2);
				object2.put("count", 3);
				// Uses the token-taking call when a token is stored, and getXBTJ_no otherwise.
				AccessTokens token=Dto.getTokens(getActivity());
				if(token!=null){
					return likeService.getXBTJ(getActivity(),token.getAccessToken(),object2);
				}else{
					return likeService.getXBTJ_no(getActivity(),object2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case XC://小城故事
			try {
				JSONObject object2 = new JSONObject();
				object2.put("circleId", circleId);
				object2.put("typeId", 3);
				object2.put("count", 3);
				return likeService.getXCGS(getActivity(), object2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;	
		}
		return super.runTask(taskId);
	}
	
	/**
	 * Handles only PARISE. obj[0] is the pick's tid as a String, passed by the praise button in
	 * initXB. accessToken stays null when no token is stored.
	 */
	protected Object runTask(int taskId, Object... obj) {
		if(taskId==PARISE){
			AccessTokens token=Dto.getTokens(getActivity());
			String accessToken=null;
			if(token!=null){
				accessToken=token.getAccessToken();
			}
			try {
				return  likeService.setParise(getActivity(), accessToken,(String)obj[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.runTask(taskId, obj);
	}
	
	/**
	 * Applies one task's result to the screen. For the list sections, code -1 leaves already-shown
	 * data alone and only clears an empty section. Code 0 clears the section and removes it from
	 * the cache. Code 1 replaces the data and saves it. Any other code is ignored. The casts
	 * assume runTask returned the matching JSONResult type.
	 */
	protected void notifyTaskCompleted(int taskId, Object result) {
		switch (taskId) {
		case LIKE://吃货收藏(精选)
			JSONResult<GoodsView> resultLike=(JSONResult<GoodsView>)result;
			switch (resultLike.getCode()) {
			// Only clears the section when nothing is shown, so existing cached rows survive this
			// result.
			case -1:
				if(datas_like==null||datas_like.size()==0){
					adapter.setDatas(new ArrayList<GoodsView>());
					adapter.notifyDataSetChanged();
					like.setVisibility(View.GONE);
				} 
				break;
			case 0:
				like.setVisibility(View.GONE);
				adapter.setDatas(new ArrayList<GoodsView>());
				adapter.notifyDataSetChanged();
				// Stored as null; the next onViewCreated turns a null list back into an empty one.
				mainDataCache.setDatasLike(null);
				Dto.setMainDataCache(getActivity(), mainDataCache);
				break;
			case 1:
				like.setVisibility(View.VISIBLE);
				// Replaced before the adapter update, so the item click listener reads the same
				// list the rows were drawn from.
				datas_like = resultLike.getList();
				adapter.setDatas(datas_like);
				adapter.notifyDataSetChanged();
				mainDataCache.setDatasLike(datas_like);
				Dto.setMainDataCache(getActivity(), mainDataCache);
				break;
			default:
				break;
			}
			break ;
		case HOTESALE://热门促销
			JSONResult<GoodsView> resultHote=(JSONResult<GoodsView>)result;
			switch (resultHote.getCode()) {
			case -1:
				if(datas_hote==null||datas_hote.size()==0){
					reimen.setVisibility(View.GONE);
					adapter_sale.setDatas(new ArrayList<GoodsView>());
					adapter_sale.notifyDataSetChanged();
				}
				break;
			case 0:
				reimen.setVisibility(View.GONE);
				adapter_sale.setDatas(new ArrayList<GoodsView>());
				adapter_sale.notifyDataSetChanged();
				mainDataCache.setDatasHote(null);
				Dto.setMainDataCache(getActivity(), mainDataCache);
				break;
			case 1:
				datas_hote = resultHote.getList();
				reimen.setVisibility(View.VISIBLE);
				adapter_sale.setDatas(datas_hote);
				adapter_sale.notifyDataSetChanged();
				mainDataCache.setDatasHote(datas_hote);
				Dto.setMainDataCache(getActivity(), mainDataCache);
				break;
			default:
				break;
			}
			break;
		case QQTT://千千头条
			JSONResult<NewsView> resultQQTT=(JSONResult<NewsView>)result;
			switch (resultQQTT.getCode()) {
			case -1:
				if(datas_qqtt==null||datas_qqtt.size()==0){
					// Shows the placeholder, stops the title cycling and drops the bar's click
					// listener; initQQTT attaches the listener again when headlines arrive.
					qqtt_content_name.setText("该商圈暂时没有推荐新闻");
					mainDataCache.setDatasQQTT(null);
					qqtt_content_name.stop();
					view.findViewById(R.id.qqtt_ll).setOnClickListener(null);
					Dto.setMainDataCache(getActivity(), mainDataCache);
				}
				break;
			case 0:
				qqtt_content_name.setText("该商圈暂时没有推荐新闻");
				mainDataCache.setDatasQQTT(null);
				qqtt_content_name.stop();
				view.findViewById(R.id.qqtt_ll).setOnClickListener(null);
				Dto.setMainDataCache(getActivity(), mainDataCache);
				break;
			case 1:
				// A code 1 result with an empty or null list changes neither the list, the view
				// nor the cache.
				if(resultQQTT.getList()!=null&&resultQQTT.getList().size()>0){
					datas_qqtt = resultQQTT.getList();
					initQQTT();
					mainDataCache.setDatasQQTT(datas_qqtt);
					Dto.setMainDataCache(getActivity(), mainDataCache);
				}
				break;
			default:
				break;
			}
			break;
		case XB://小编推荐
			JSONResult<NewsView> resultXB=(JSONResult<NewsView>)result;
			switch (resultXB.getCode()) {
			case -1:
				if(datas_XB==null||datas_XB.size()==0){
					// The xiaobian view is shown when there are no picks and hidden again on a
					// successful load; the list gets an empty adapter so old rows disappear.
					view.findViewById(R.id.xiaobian).setVisibility(View.VISIBLE);
					MyListView list=(MyListView) view.findViewById(R.id.xiaobian_list);
					list.setAdapter(new ListViewAdapter(new ArrayList<View>()));
				}
				break;
			case 0:
				view.findViewById(R.id.xiaobian).setVisibility(View.VISIBLE);
				MyListView list=(MyListView) view.findViewById(R.id.xiaobian_list);
				list.setAdapter(new ListViewAdapter(new ArrayList<View>()));
				mainDataCache.setDatasXB(null);
				Dto.setMainDataCache(getActivity(), mainDataCache);
				break;
			case 1:
				// A code 1 result with an empty or null list changes neither the list, the view
				// nor the cache.
				if(resultXB.getList()!=null&&resultXB.getList().size()>0){
					datas_XB = resultXB.getList();
					initXB();
					mainDataCache.setDatasXB(datas_XB);
					Dto.setMainDataCache(getActivity(), mainDataCache);	
					view.findViewById(R.id.xiaobian).setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			break;
		case XC://小城故事
			JSONResult<NewsView> resultXC=(JSONResult<NewsView>)result;
			switch (resultXC.getCode()) {
			case -1:
				if(datas_XC==null||datas_XC.size()==0){
					view.findViewById(R.id.xiaocheng_not_data).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.xiaocheng_title)).setText("暂无小城故事");
					// Stops the auto-advance loop, since the pager is about to be given no pages.
					if(xcThread!=null&&xcThread.isAlive()){
						xcThread.stopThread();
					}
					ViewPager viewPager2=(ViewPager) view.findViewById(R.id.xiaocheng_viewpager);
					viewPager2.setAdapter(new ViewPagerAdapter(new ArrayList<View>()));
				}
				break;
			case 0:
				view.findViewById(R.id.xiaocheng_not_data).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.xiaocheng_title)).setText("暂无小城故事");
				mainDataCache.setDatasXC(null);
				Dto.setMainDataCache(getActivity(), mainDataCache);
				if(xcThread!=null&&xcThread.isAlive()){
					xcThread.stopThread();
				}
				ViewPager viewPager=(ViewPager) view.findViewById(R.id.xiaocheng_viewpager);
				viewPager.setAdapter(new ViewPagerAdapter(new ArrayList<View>()));
				break;
			case 1:
				// Like the headlines, an empty or null list keeps the pages and their list.
				if(resultXC.getList()!=null&&resultXC.getList().size()>0){
					datas_XC = resultXC.getList();
					initXCGS();
					mainDataCache.setDatasXC(datas_XC);
					Dto.setMainDataCache(getActivity(), mainDataCache);
				}
				break;
			default:
				break;
			}
			break;
			// Finishes the vote started from initXB, using the item at index, which stays fixed
			// while voteIdle is false. On code 200 the item is marked as voted and its count is
			// taken from the server's obj. Any other code only resets voteIdle, and a null result
			// shows the server-error toast.
			case PARISE://首页小编推荐点赞
				if(result!=null){
					ExtJsonForm extJsonForm=(ExtJsonForm)result;
					if(extJsonForm.getCode()==200){
						Toast.makeText(getActivity(), "投票成功", Toast.LENGTH_LONG).show();
						try {
							datas_XB.get(index).setIsVote(1);
							// If parsing throws, the item already has isVote 1 but its count and
							// the cache are not updated.
							RecommendCount count=ParseJson.parseObject(extJsonForm.getObj(), RecommendCount.class);
							datas_XB.get(index).setRecommendCount(count.getRecommendCount());
							mainDataCache.setDatasXB(datas_XB);
							Dto.setMainDataCache(getActivity(), mainDataCache);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_LONG).show();
				}
				// Reached on every path of this case, so a later vote is never blocked for good.
				voteIdle=true;
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each category shortcut looks up its Category by name with getCategory and passes it
		// along with the name shown as the title; getCategory may return null.
		Category c_food, c_hotel, c_KTV, c_knead, c_torism, c_beauty, c_new_single;
		Intent intent_food, intent_hotel, intent_KTV, intent_knead, intent_torism, intent_beauty, intent_new_single;
		switch (v.getId()) {
			case R.id.home_switch_district:
				HomeDistrictPopupWindow homeDistrictPopupWindow = new HomeDistrictPopupWindow(getActivity(), this);
				homeDistrictPopupWindow.show(v);
				break;
			case R.id.home_searchBtn:
				startActivity(new Intent(getActivity(), HomeSearchActivity.class));
				break;
			case R.id.home_show_map:
				startActivity(new Intent(getActivity(), HomeMapActivity.class));
				break;
			case R.id.home_food_btn:
				c_food = getCategory("美食");
				intent_food = new Intent(getActivity(), ShopAndGoodActivity.class);
				intent_food.putExtra("category", c_food);
				intent_food.putExtra("name", "美食");
				startActivity(intent_food);
				break;
			case R.id.home_hotel_btn:
				c_hotel = getCategory("酒店");
				intent_hotel = new Intent(getActivity(), ShopAndGoodActivity.class);
				intent_hotel.putExtra("category", c_hotel);
				intent_hotel.putExtra("name","酒店");
				startActivity(intent_hotel);
				break;
			case R.id.home_ktv_btn:
				c_KTV = getCategory("KTV");
				intent_KTV = new Intent(getActivity(), ShopAndGoodActivity.class);
				intent_KTV.putExtra("category", c_KTV);
				intent_KTV.putExtra("name","KTV");
				startActivity(intent_KTV);
				break;
			case R.id.home_knead_btn:
				c_knead = getCategory("足疗按摩");
				intent_knead = new Intent(getActivity(), ShopAndGoodActivity.class);
				intent_knead.putExtra("category", c_knead);
				intent_knead.putExtra("name","足疗按摩");
				startActivity(intent_knead);
				break;
			case R.id.home_tourism_btn:
				c_torism = getCategory("旅游");
				intent_torism = new Intent(getActivity(), ShopAndGoodActivity.class);
				intent_torism.putExtra("category", c_torism);
				intent_torism.putExtra("name","旅游");
				startActivity(intent_torism);
				break;
			case R.id.home_beauty_btn:
				c_beauty = getCategory("丽人");
				intent_beauty = new Intent(getActivity(), ShopAndGoodActivity.class);
				intent_beauty.putExtra("category", c_beauty);
				intent_beauty.putExtra("name","美容");
				startActivity(intent_beauty);
				break;
			case R.id.home_new_single:
				c_new_single = getCategory("亲子");
				intent_new_single = new Intent(getActivity(), ShopAndGoodActivity.class);
				intent_new_single.putExtra("category", c_new_single);
				intent_new_single.putExtra("name","亲子");
				startActivity(intent_new_single);
				break;
			case R.id.home_all_classify://全部分类
				startActivity(new Intent(getActivity(), HomeAllClassifyActivity.class));
				break;
			case R.id.qqtt_ll:
				Intent intent=new Intent(getActivity(), TuWenActivity.class);
				if(datas_qqtt.size()>0){
					// The headline opened is the one the title view currently shows. For example,
					// if getCurrentItem returns 2, the URL uses the tid of datas_qqtt.get(2). The
					// size check keeps get() off an empty list.
					intent.putExtra("url", ConfigInfo.SERVER + "/api/yaoInfo/getNewInfo.json?newInfoId="+datas_qqtt.get(qqtt_content_name.getCurrentItem()).getTid());
					intent.putExtra("goodsName", "千千头条");
					startActivity(intent);
				}
				break;
			case R.id.home_scan_btn:
				startActivity(new Intent(getActivity(), HomeCaptureActivity.class));
				break;
			case R.id.home_shake_btn:
				// Build.VERSION.SDK holds the API level as a string. Shake, parking and the
				// discovery screen open only on API level 18 (JELLY_BEAN_MR2) or higher; older
				// devices get a toast.
				int version=Integer.valueOf(android.os.Build.VERSION.SDK);
				if(version>=Build.VERSION_CODES.JELLY_BEAN_MR2){
					startActivity(new Intent(getActivity(), HomeShakeActivity.class));
				}else{
					Toast.makeText(getActivity(), "您的手机需要4.3.1以上版本才支持摇一摇功能", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.home_parking_btn:
				int version2=Integer.valueOf(android.os.Build.VERSION.SDK);
				if(version2>=Build.VERSION_CODES.JELLY_BEAN_MR2){
					startActivity(new Intent(getActivity(), HomeParkingActivity.class));//免费停车
				}else{
					Toast.makeText(getActivity(), "您的手机需要4.3.1以上版本才支持免费停车功能", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.home_limit_spike_btn:
				int version3=Integer.valueOf(android.os.Build.VERSION.SDK);
				if(version3>=Build.VERSION_CODES.JELLY_BEAN_MR2){
					startActivity(new Intent(getActivity(), NearActivity.class));
				}else{
					Toast.makeText(getActivity(), "您的手机需要4.3.1以上版本才支持智慧发现功能", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * Walks each group in order and checks the group first, then its children, and returns the
	 * first match. A matching group gets groupIndex i and childIndex 0; a matching child gets i
	 * and its position j. For example, the second child of the fourth group gets 3 and 1. The
	 * indexes are set on the shared cached objects themselves. The method returns null with a
	 * toast when no category list is stored, and null silently when no name matches. Each group's
	 * getChilds must be non-null.
	 */
	private Category getCategory(String name) {
		
		if (Dto.getCategoryAll(getActivity()) != null) {
			List<Category> list = Dto.getCategoryAll(getActivity()).getCategorys();
			Category group;
			Category child;	
			for (int i = 0; i < list.size(); i++) {
				group = list.get(i);
				if (name.equals(group.getName())) {
					group.setGroupIndex(i);
					group.setChildIndex(0);
					return group;
				}
				for (int j = 0; j < group.getChilds().size(); j++) {	
					child = group.getChilds().get(j);
					
					if (name.equals(child.getName())) {
						
						child.setGroupIndex(i);
						child.setChildIndex(j);
						return child;
					}
				}
			}
			return null;
		}  else {
			Toast.makeText(getActivity(), "商圈信息获取失败，请从新获取", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * Re-reads the stored user. The name is shown only when present, and circleId changes only
	 * when a city id is set.
	 */
	private void initCity() {
		User user = Dto.getUser(getActivity());

		if(user.getBusinessName()!=null){
			districtTv.setText(user.getBusinessName());
		}

		if(user.getCityId()!=null){
			circleId = user.getBusinessId();
		}
	}
	
	/**
	 * Callers must ensure datas_qqtt is non-empty, because get(0) is read at once. The first title
	 * is shown immediately, then the full title array is handed to the view with 3000 as the
	 * interval argument.
	 */
	private void initQQTT() {
		view.findViewById(R.id.qqtt_ll).setOnClickListener(this);
		qqtt_content_name.setText(datas_qqtt.get(0).getTitle());
	    String[] title=new String[datas_qqtt.size()];
	    for(int i=0;i<datas_qqtt.size();i++){
	    	title[i]=datas_qqtt.get(i).getTitle();
	    }
	    qqtt_content_name.startNextAnimation(3000, title);
	}
	
	/**
	 * At most one carousel loop is kept here; initXCGS stops the previous loop before creating a
	 * new one.
	 */
	private ControllableThread xcThread;
	/**
	 * Time the last page was selected, whether by a swipe or by auto-advance. The loop advances
	 * only when 4000 ms have passed since then, so a manual swipe postpones the next automatic
	 * move.
	 */
	private long pageTime;

	/**
	 * Rebuilds the carousel with one image page and one indicator dot per story, syncs the title
	 * and dots on page change, and starts a loop that moves to the next page. The caller must
	 * ensure datas_XC is non-empty.
	 */
	private void initXCGS() {
		// 停止上一次的自动轮播线程
		if(xcThread!=null&&xcThread.isAlive()){
			xcThread.stopThread();
		}
		LinearLayout xiaocheng_dian=(LinearLayout) view.findViewById(R.id.xiaocheng_dian);
		view.findViewById(R.id.xiaocheng_not_data).setVisibility(View.GONE);
		// Clears the dots from the previous build so they do not pile up on each refresh.
		xiaocheng_dian.removeAllViews();
		final TextView title=(TextView) view.findViewById(R.id.xiaocheng_title);
		title.setText(datas_XC.get(0).getTitle());
		Typeface tf_title=Typeface.createFromAsset(getActivity().getAssets(), "fonts/MINI.TTF");
		title.setTypeface(tf_title);
		final ViewPager viewPager=(ViewPager) view.findViewById(R.id.xiaocheng_viewpager);
		final List<View> pagers=new ArrayList<View>();
		final List<ImageView> dians=new ArrayList<ImageView>();
		final String[] url=new String[datas_XC.size()];
		final String[] text=new String[datas_XC.size()];//新闻标题
		for(int i=0;i<datas_XC.size();i++){
			final NewsView news=datas_XC.get(i);
			url[i]=news.getImgUrl();
			text[i]=news.getTitle();
			ImageView pager=new ImageView(getActivity());
			pager.setScaleType(ScaleType.CENTER_CROP);
			LoadingImages.loadingImages(news.getImgUrl(), pager,LoadingImages.initOptions());
			pager.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), XiaoChengDetail.class);
					intent.putExtra("newsInfoId", news.getTid());
					startActivity(intent);
				}
			});
			pagers.add(pager);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ImageView dian=new ImageView(getActivity());
			lp.setMargins(10, 0, 10, 5);
	        // The first dot starts selected, matching page 0, which the pager shows after
	        // setAdapter.
	        if(i==0){//初始小点
	        	dian.setImageResource(R.drawable.home_index1);
	        }else{
	        	dian.setImageResource(R.drawable.home_index2);
	        }
	        dian.setLayoutParams(lp);
	        dians.add(dian);
	        xiaocheng_dian.addView(dian);
		}
		
		viewPager.setAdapter(new ViewPagerAdapter(pagers));
		
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Also runs when the loop advances the page, which restarts the 4000 ms wait.
				pageTime=System.currentTimeMillis();
				title.setText(datas_XC.get(arg0).getTitle());
				for(int i=0;i<dians.size();i++){
					dians.get(i).setImageResource(R.drawable.home_index2);
				}
				dians.get(arg0).setImageResource(R.drawable.home_index1);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {	
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Created on the thread that runs initXCGS, which also touches views, so the page change
		// happens there and not in the loop thread. The last page wraps to the first: with 3
		// pages, item 2 goes back to 0.
		final Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				int current = viewPager.getCurrentItem();
				if (current >=pagers.size() - 1) {
					viewPager.setCurrentItem(0);
				} else {
					viewPager.setCurrentItem(current + 1);
				}
			};
		};
		xcThread = new ControllableThread() {
			// Each call sleeps 4000 ms and then posts only if no page was selected meanwhile. If a
			// page was selected at t=0 and the user swipes at t=3000, the wake at t=4000 sees 1000
			// ms elapsed and posts nothing.
			protected void runPersonelLogic() {
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				long currentTime=System.currentTimeMillis();
				if(currentTime-pageTime>=4000){
					handler.sendEmptyMessage(1);
				}
			}
		};
		xcThread.start();
	}
	
	/**
	 * Inflates one row per editor pick into a fixed view list for ListViewAdapter and wires each
	 * row's praise button to the vote flow. Inside the loop, view is the row being built, not the
	 * fragment's root field.
	 */
	private void initXB(){
		MyListView list=(MyListView) view.findViewById(R.id.xiaobian_list);
		List<View> views=new ArrayList<View>();
		final ListViewAdapter adapter = new ListViewAdapter(views);
		for(int i=0;i<datas_XB.size();i++){
			// Copies the loop position so each button's listener knows its own row.
			final int indexs=i;
			final View view =LayoutInflater.from(getActivity()).inflate(R.layout.xiaobian_item, null);
			ImageView iv=(ImageView) view.findViewById(R.id.xiaobian_img);
			TextView title=(TextView) view.findViewById(R.id.xiaobian_title);
			TextView subhead=(TextView) view.findViewById(R.id.xiaobian_subhead);
			final TextView praise_count=(TextView) view.findViewById(R.id.home_praise_count);
			LoadingImages.loadingImages(datas_XB.get(i).getImgUrl(), iv,LoadingImages.initOptions()); 
			title.setText(datas_XB.get(i).getTitle());
			subhead.setText(datas_XB.get(i).getSubhead());
			praise_count.setText(datas_XB.get(i).getRecommendCount()+"");
			view.findViewById(R.id.home_praise_btn).setOnClickListener(new OnClickListener() {
                //点赞
				@Override
				public void onClick(View v) {
					// A vote needs a stored token with a non-null access token. With no token the
					// user is asked to log in; with a token but a null access token nothing is
					// sent.
					AccessTokens token=Dto.getTokens(getActivity());
					if(token!=null){
						String accessToken=token.getAccessToken();
						if(accessToken!=null){
							// Not moved while a vote is in flight: its completion reads index.
							if(voteIdle) index=indexs;
							// Items already marked as voted ignore further taps.
							if(datas_XB.get(index).getIsVote()==1){
								return;
							}
							if(datas_XB.get(index).getIsVote()==0){
								// Shows the count plus one right away. The PARISE completion then
								// stores the server's count on the item, not on this TextView.
								if(voteIdle){
									voteIdle=false;
									praise_count.setText((datas_XB.get(index).getRecommendCount()+1)+"");
									startTask(PARISE,String.valueOf(datas_XB.get(index).getTid()));
								}
							}
						}
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(getActivity(), "请先登录" , Toast.LENGTH_LONG).show();
					}
				}
			});
			views.add(view);
		}
		list.setAdapter(adapter);
		// Opens the introduction screen for the tapped pick, using position directly as its index
		// in datas_XB.
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {			
				Intent xbIntent=new Intent(getActivity(),XbIntroduceActivity.class);
				xbIntent.putExtra("goodsName", datas_XB.get(position).getTitle());
				xbIntent.putExtra("xb_id", datas_XB.get(position).getTid());
				startActivity(xbIntent);
			}
		});
	}
}
