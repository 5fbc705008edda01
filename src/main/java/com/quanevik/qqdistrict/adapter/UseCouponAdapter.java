/*
 * Lists shop coupons for picking one, and checks the row whose coupon code id equals the one given
 * at construction. Each row is inflated anew and shows the coupon note and its start and end
 * dates, with the price view hidden.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.json.model.MyCouponView;

import java.util.ArrayList;
import java.util.List;

public class UseCouponAdapter extends BaseMyAdapter{
	/**
	 * The chosen code id; when it is null no row is checked, because the null test guards the
	 * equals call.
	 */
	private String couponCodeId;
	private Context context;
	/** 
	 * 存放优惠券数据
	 */ 
	private List<MyCouponView> datas;
	public UseCouponAdapter(Context context,String couponCodeId) {
		this.couponCodeId=couponCodeId;
		this.context=context;
		datas=new ArrayList<MyCouponView>();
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
		View view=LayoutInflater.from(context).inflate(R.layout.use_shop_coupons_adapter, null);
		TextView tv=(TextView)view.findViewById(R.id.coupons_name);
		TextView time_tv=(TextView)view.findViewById(R.id.coupons_time);
		TextView coupons_price=(TextView)view.findViewById(R.id.coupons_price);
		if(datas.size()>position){
			// This is string equality, so the code id must match exactly.
			if(couponCodeId!=null&&couponCodeId.equals(datas.get(position).getCouponCodeId())){
				ImageView iv=(ImageView)view.findViewById(R.id.use_checkBox);
				iv.setImageResource(R.drawable.checkbox_on);
			}
		}
		// The shared layout has a price field that this list does not fill, so the field is
		// removed from the layout.
		coupons_price.setVisibility(View.GONE);
		// A null note is shown as empty.
		tv.setText(datas.get(position).getNote()==null?"":datas.get(position).getNote());
		String start_str= datas.get(position).getStartTime();
		String end_str= datas.get(position).getEndTime();
		String startTime=null;
		String endTime=null;
		// keep only the date part of "date time"
		String[] s =start_str.split(" ");
		 // As in the car coupon list, startTime ends as the text up to the first space, and
		 // endTime is set the same way below.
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

	public List<MyCouponView> getDatas() {
		return datas;
	}
	public void setDatas(List<MyCouponView> datas) {
		this.datas = datas;
	}
}
