/*
 * Binds parking records to rows that show the car park name, start and end time, duration, total
 * price and coupon discount; each row is inflated anew.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.json.model.StopCarView;

import java.util.ArrayList;
import java.util.List;

public class StopCarAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Read by position; setDatas swaps the list without notifying the view.
	 */
	private List<StopCarView> datas;
	public StopCarAdapter(Context context){
		this.context=context;
		this.datas=new ArrayList<StopCarView>();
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
		View view=LayoutInflater.from(context).inflate(R.layout.stop_car_adapter, null);
		TextView name_tv=(TextView)view.findViewById(R.id.park_name);
		TextView time_tv=(TextView)view.findViewById(R.id.park_time);
		TextView duration_tv=(TextView)view.findViewById(R.id.park_times);
		TextView price_tv=(TextView)view.findViewById(R.id.park_price);
		TextView discount_price_tv=(TextView)view.findViewById(R.id.park_count_price);
		// park time is given in minutes
		int total_mi = datas.get(position).getParkTime(); 
		// Integer division gives whole hours and the remainder gives minutes, so 135 gives 2 hours
		// and 15 minutes, shown as 2小时15分.
		int hours=total_mi/60;  
	    int minutes=total_mi%60;
		name_tv.setText(datas.get(position).getName()==null?"":datas.get(position).getName());
		
		// Start and end are joined as given, with no parsing.
		time_tv.setText(datas.get(position).getStartTime()+"——"+datas.get(position).getEndTime());
		duration_tv.setText(hours+"小时"+minutes+"分");
		// A null total price shows as 0元; otherwise the value is followed by 元.
		price_tv.setText(datas.get(position).getTotalPrice()==null?"0元":datas.get(position).getTotalPrice()+"元");
		// The coupon price goes through a format resource rather than string concatenation.
		discount_price_tv.setText(context.getResources().getString(R.string.count_price, datas.get(position).getParkCouponPrice()));
		return view;
	}
	public List<StopCarView> getDatas() {
		return datas;
	}
	public void setDatas(List<StopCarView> datas) {
		this.datas = datas;
	}

}
