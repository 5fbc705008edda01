/*
 * Shows parking coupons as rows holding a price label and a validity range, read from a MyParkView
 * list. Each call inflates a new row from the coupon layout.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.json.model.MyParkView;

import java.util.ArrayList;
import java.util.List;

public class MyParkCouponsAdapter extends BaseMyAdapter {

	private Context context ;
	private List<MyParkView> datas ;
	
	public MyParkCouponsAdapter(Context context){
		this.context = context ;
		this.datas = new ArrayList<MyParkView>();
		
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int id) {
		return datas.get(id);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int id, View view, ViewGroup viewGroup) {
		view = LayoutInflater.from(context).inflate(R.layout.my_shop_coupons_adapter, null);
		TextView time_tv = (TextView) view.findViewById(R.id.coupons_time);
		TextView coupons_price = (TextView) view.findViewById(R.id.coupons_price);
		// Type 0 is labelled general-purpose ("通用"), and type 1 names its car park. A price of 5
		// with car park "North" reads "5元停车券 (North)". Other types set no price text.
		if(datas.get(id).getType() == 0){
			coupons_price.setText(datas.get(id).getPrice()+"元停车券 "+"( "+"通用"+" )");  // 停车券
		}else if(datas.get(id).getType() == 1){
			coupons_price.setText(datas.get(id).getPrice()+"元停车券 "+"("+datas.get(id).getCarParkName()+")");  // 停车券
		}
			// Each time keeps only the text before its first space, so "D1 T1" and "D2 T2" display
			// as "D1/D2". Both times must be non-null because split is called on them.
			String start_str = datas.get(id).getStartTime();
			String end_str = datas.get(id).getEndTime();
			String start_time = null ;
			String end_time = null ;
			String[] s = start_str.split(" ");
			for (int i = 0; i < s.length; i++) {
				start_time = s[0];
			}
			
			String[] end_s = end_str.split(" ");
			for (int j = 0; j < end_s.length; j++) {
				end_time = end_s[0];
			}
			time_tv.setText(start_time+"/"+end_time);
		return view ;
	}

	/**
	 * Returns the live list, so changes made by callers show up in the rows.
	 */
	public List<MyParkView> getDatas() {
		return datas;
	}

	/**
	 * The list reference is replaced without a redraw, so the caller must notify.
	 */
	public void setDatas(List<MyParkView> datas) {
		this.datas = datas;
	}

}
