/*
 * Lists parking coupons for picking one, and marks with a checked box the row whose tid matches
 * the id given at construction. Each row is inflated anew and shows the coupon's price and car
 * park, plus its start and end dates.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.json.model.MyParkView;

import java.util.ArrayList;
import java.util.List;

public class UseCarCouponAdapter extends BaseMyAdapter{
	/**
	 * Id of the coupon to show as chosen; it is compared with each coupon's getTid.
	 */
	private int tid;
	private Context context;
	/** 
	 * 存放优惠券数据
	 */ 
	private List<MyParkView> datas;
	public UseCarCouponAdapter(Context context, int tid) {
		this.tid = tid;
		this.context = context;
		this.datas=new ArrayList<MyParkView>();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyParkView park=datas.get(position);
		View view=LayoutInflater.from(context).inflate(R.layout.use_shop_coupons_adapter, null);
		TextView tv=(TextView)view.findViewById(R.id.coupons_name);
		TextView time_tv=(TextView)view.findViewById(R.id.coupons_time);
		if(datas.size()>position){
			// Only the matching row changes its image; the others keep the layout's default box.
			if(tid==park.getTid()){
				ImageView iv=(ImageView)view.findViewById(R.id.use_checkBox);
				iv.setImageResource(R.drawable.checkbox_on);
			}
		}
		// A price of 5 and a park name of A give "5元停车券 (A)".
		tv.setText(park.getPrice()+"元停车券 "+"("+park.getCarParkName()+")");
		String start_str= park.getStartTime();
		String end_str= park.getEndTime();
		String startTime=null;
		String endTime=null;
		// keep only the date part of "date time"
		String[] s =start_str.split(" ");
		for(int i=0;i<s.length;i++){
			  startTime=s[0];
			   }
		String[] end_s =end_str.split(" ");
		for(int i=0;i<end_s.length;i++){
			endTime=end_s[0];
			   }
		time_tv.setText(startTime+"/"+endTime);
		return view;
	}

	public List<MyParkView> getDatas() {
		return datas;
	}
	public void setDatas(List<MyParkView> datas) {
		this.datas = datas;
	}
}
