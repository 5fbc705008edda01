/*
 * Loads goods with tag 2 for the signed-in user's business id and shows them in a ListView,
 * opening GoodsDetailActivity when an item is tapped. onCreatView reads the user, starts
 * GOODS_LIST, and inflates the layout. runTask builds the request with fixed map coordinates,
 * asking for page 1 with 12 items. notifyTaskCompleted fills the adapter on code 200 and shows the
 * hint on code 401.
 */
package com.quanevik.qqdistrict.fragment.newPeople;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.business.GoodsDetailActivity;
import com.quanevik.qqdistrict.adapter.GoodsAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.GoodsView;
import com.quanevik.qqdistrict.service.AllDataService;
import com.quanevik.qqdistrict.service.impl.AllDataServiceImpl;
import com.quanevik.qqdistrict.viewpager.BaseViewPager;

import java.util.List;

import org.json.JSONObject;

public class FullAndSubFragment extends BaseViewPager {
	private GoodsAdapter adapter;
	private JSONObject object;
	private Context context;
	private ListView onemoney_list;
	private AllDataService goodsByTag=new AllDataServiceImpl();
	private static final int GOODS_LIST=1;
	private List<GoodsView> datas;
	private TextView hint;
	/**
	 * This stays null without a user. In that case, org.json's put with a null value drops the
	 * circleId key from the request.
	 */
	private String circleId;
	@Override
	public View onCreatView(Context context) {
		this.context=context;
		adapter=new GoodsAdapter(context);
		User user=Dto.getUser(context);
		if(user!=null){
			circleId=user.getBusinessId();
		}
		// circleId is set first because runTask reads it when building the request.
		startTask(GOODS_LIST);
		View view=LayoutInflater.from(context).inflate(R.layout.fragment_one_money, null);
		hint=(TextView) view.findViewById(R.id.hint);
		onemoney_list=(ListView) view.findViewById(R.id.onemoney_list);
		onemoney_list.setAdapter(adapter);
		onemoney_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(context, GoodsDetailActivity.class);
				// The index works because the adapter holds this same list. datas stays null until
				// a code 200 reply has been parsed.
				intent.putExtra("goodsId",datas.get(position).getTid());
				context.startActivity(intent);
			}
		});
		return view;
	}
	@Override
	protected Object runTask(int taskID) {
		switch (taskID) {
		case GOODS_LIST:
			try {
				object=new JSONObject();
				object.put("circleId", circleId);
				// Tag 2 picks this tab's goods; only the first page of 12 items is ever requested.
				object.put("tags", 2);
				object.put("mapX", 120.182787);
				object.put("mapY", 30.189134);
				object.put("currentPage", 1);
				object.put("pageSize", 12);
				return goodsByTag.getGoodsListByTag(context, object);
			} catch (Exception e) {
				// The error is printed and control breaks out to the base class runTask.
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		return super.runTask(taskID);
	}
	@Override
	protected void notifyTaskCompleted(int taskID, Object result) {
		super.notifyTaskCompleted(taskID, result);
		switch (taskID) {
		case GOODS_LIST:
			if(result!=null){
				ExtJsonForm jsonForm =(ExtJsonForm) result;
				// Code 200 hides the hint and 401 shows it; any other code leaves the hint and the
				// list unchanged.
				if(jsonForm.getCode()==200){
					hint.setVisibility(View.GONE);
					try {
						// If parsing throws, both datas and the adapter keep their previous
						// contents.
						datas=ParseJson.parseArray(jsonForm.getObj(), GoodsView.class);
						adapter.setListDatas(datas);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(jsonForm.getCode()==401){
					hint.setVisibility(View.VISIBLE);
				}
			}
			break;

		default:
			break;
		}
	}
	
}
