/*
 * Binds a list of ShakeResult records to rows of the near_list_item layout, showing only the time
 * of day for each record. A bind loads the icon from the record's URL through LoadingImages, fills
 * the title and subtitle, formats the record's time, and makes the row button open
 * BusinessDetailActivity with that record's shopId. Recycled rows reuse the ViewHolder kept in the
 * view's tag, and each bind rewrites every field and the click listener.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.business.BusinessDetailActivity;
import com.quanevik.qqdistrict.json.model.ShakeResult;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 *  描述：	附近的人ADAPTER
 */
public class NearListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	/**
	 * Starts empty, so the list shows no rows until setDatas is called; getView reads this list by
	 * position.
	 */
	private List<ShakeResult> datas=new ArrayList<ShakeResult>();
	/**
	 * A single shared formatter; it prints only 24-hour hours, minutes and seconds, with no date
	 * part.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	private Context context;
	
	public NearListAdapter(Context context) {
		this.inflater=LayoutInflater.from(context);
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Final so the click listener keeps this row's record even after the view is recycled for
		// another position.
		final ShakeResult data=datas.get(position);
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.near_list_item, null);
			holder.icon=(ImageView) convertView.findViewById(R.id.near_item_img);
			holder.name=(TextView) convertView.findViewById(R.id.near_item_name);
			holder.depict=(TextView) convertView.findViewById(R.id.near_item_depict);
			holder.time=(TextView) convertView.findViewById(R.id.near_item_time);
			holder.btn=(TextView) convertView.findViewById(R.id.near_item_btn);
			// Storing the holder in the tag lets the else branch reuse the looked-up children.
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}

		//加载网络图片
		String imgUrl=data.getIconUrl();
		LoadingImages.loadingImages(imgUrl, holder.icon, LoadingImages.initOptions());
		
		holder.name.setText(data.getMaintitle()==null?"":data.getMaintitle());
		holder.depict.setText(data.getSubtitle()==null?"":data.getSubtitle());
		
		//截取时间
		Date curDate = new Date(data.getCurDate());
		holder.time.setText(formatter.format(curDate));
		
		// A new listener is attached on every bind, replacing the one left by the row this view
		// showed before.
		holder.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,BusinessDetailActivity.class);
				intent.putExtra("shopId", data.getShopId());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	public List<ShakeResult> getDatas() {
		return datas;
	}

	/**
	 * Swaps in the caller's list reference; nothing here refreshes the view.
	 */
	public void setDatas(List<ShakeResult> datas) {
		this.datas = datas;
	}

	private final class ViewHolder{
		private ImageView icon;//图片
		private TextView name;//名称
		private TextView depict;//描述
		private TextView time;//时间
		private TextView btn;//按钮
	}
	

}
