/*
 * Binds a list of ShakeResult records to rows of the near_list_item layout. Each bind loads the
 * record's icon from its URL through LoadingImages, fills the title and subtitle, prints the
 * record's time with a full date-and-time pattern, and wires the row button to open
 * BusinessDetailActivity for the record's shopId. Rows are recycled: the ViewHolder kept in the
 * view's tag saves the child lookups, and every field and the click listener are rewritten on each
 * bind.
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
public class NearHistoryListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	/**
	 * Begins empty, so getCount is 0 until setDatas supplies a list; getView indexes this list
	 * directly, so its size and getCount always agree.
	 */
	private List<ShakeResult> datas=new ArrayList<ShakeResult>();
	/**
	 * One formatter is shared by every row; the pattern prints year, month and day with Chinese
	 * unit characters, then two spaces, then 24-hour time with seconds.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
	private Context context;
	
	public NearHistoryListAdapter(Context context) {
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
		// Declared final so the button listener below captures this row's record, not the one the
		// recycled view showed before.
		final ShakeResult data=datas.get(position);
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.near_list_item, null);
			holder.icon=(ImageView) convertView.findViewById(R.id.near_item_img);
			holder.name=(TextView) convertView.findViewById(R.id.near_item_name);
			holder.depict=(TextView) convertView.findViewById(R.id.near_item_depict);
			holder.time=(TextView) convertView.findViewById(R.id.near_item_time);
			holder.btn=(TextView) convertView.findViewById(R.id.near_item_btn);
			// The holder rides in the tag so a recycled view skips the findViewById calls on later
			// binds.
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
	 * Stores the caller's list reference as given, without copying it and without refreshing the
	 * view; the caller must call notifyDataSetChanged.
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
