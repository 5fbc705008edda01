/*
 * Shows shop coupons as rows with a title and a validity range, read from a MyCouponView list. It
 * reuses the coupon row layout but hides its price view.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.json.model.MyCouponView;

import java.util.ArrayList;
import java.util.List;

public class MyShopCouponsAdapter extends BaseMyAdapter {

	private Context context ;
	private List<MyCouponView> datas ;
	
	public MyShopCouponsAdapter(Context context){
		this.context = context ;
		this.datas = new ArrayList<MyCouponView>();
		
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int id, View arg1, ViewGroup arg2) {
		View view ;
		view = LayoutInflater.from(context).inflate(R.layout.my_shop_coupons_adapter, null);
		TextView tv = (TextView) view.findViewById(R.id.coupons_name);
		TextView time_tv = (TextView) view.findViewById(R.id.coupons_time);
		// The shared layout's price line applies only to parking coupons, so it is removed from
		// this row.
		view.findViewById(R.id.coupons_price).setVisibility(View.GONE);
		// A null title shows as an empty line.
		tv.setText(datas.get(id).getTitle()==null?"":datas.get(id).getTitle());
			// As with parking coupons, only the part before the first space is kept, so "D1 T1"
			// and "D2 T2" show as "D1/D2". Null times cannot be split.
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
	 * Returns the live list backing the rows.
	 */
	public List<MyCouponView> getDatas() {
		return datas;
	}

	/**
	 * The list reference is replaced without a redraw, so the caller must notify.
	 */
	public void setDatas(List<MyCouponView> datas) {
		this.datas = datas;
	}

}
