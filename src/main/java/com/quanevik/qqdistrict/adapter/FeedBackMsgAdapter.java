/*
 * Shows feedback messages, each with a rounded avatar, a name, a time and the content. Rows reuse
 * their ViewHolder through the view tag. Depending on isHideName, the name is shown as is or
 * masked. It extends BaseMyAdapter but starts none of its tasks.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.json.model.PublicMsgfeedView;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.util.ArrayList;
import java.util.List;

public class FeedBackMsgAdapter extends BaseMyAdapter{
	private Context context;
	private List<PublicMsgfeedView> datas;
	
	public FeedBackMsgAdapter(Context context) {
		this.context = context;
		datas = new ArrayList<PublicMsgfeedView>();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int positon) {
		return datas.get(positon);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflates with a null parent and keeps the holder in the view tag, so a recycled view
			// skips the findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.feedbackmsgadapter, null);
			holder.user_iv = (ImageView)convertView.findViewById(R.id.user_iv);
			holder.user_name = (TextView)convertView.findViewById(R.id.user_name);
			holder.user_add_time = (TextView)convertView.findViewById(R.id.user_add_time);
			holder.user_content = (TextView)convertView.findViewById(R.id.user_content);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The rounding argument is half of moments_images_width in pixels; for example, 80 px
		// gives 40. The avatar URL is the server address, then "/api", then the head image path
		// exactly as stored.
		LoadingImages.loadingImages(ConfigInfo.SERVER + "/api" + datas.get(position).getHeadImg(), holder.user_iv, LoadingImages.initRoundedOptionshead(context.getResources().getDimensionPixelSize(R.dimen.moments_images_width)/2));
		
		// Because views are recycled, a value other than 0 or 1, or a masked null name, leaves the
		// name from whatever row this view last showed.
		if (datas.get(position).getIsHideName() == 0) {
			holder.user_name.setText((datas.get(position).getUsername() == null) ? "" : datas.get(position).getUsername());
		}else if (datas.get(position).getIsHideName() == 1) {
			String phone = datas.get(position).getUsername();
			// An 11-character name keeps its first three and last three characters, so
			// "12345678901" shows as "123***901". Any other non-null name keeps only its first
			// character, so an empty one shows as "***".
			if(phone != null && phone.length() == 11){
				String head = phone.substring(0, 3);
				String tail = phone.substring(8, 11);
				holder.user_name.setText(head + "***" + tail);
			}else if(phone != null){
				String head = phone.substring(0, Math.min(1, phone.length()));
				holder.user_name.setText(head + "***");
			}
		}
		// A null time or content is shown as empty text so that recycled rows don't keep old
		// values.
		holder.user_add_time.setText((datas.get(position).getAddTime() == null) ? "" : datas.get(position).getAddTime());
		holder.user_content.setText((datas.get(position).getContent() == null) ? "" : datas.get(position).getContent());
		return convertView;
	}

	public List<PublicMsgfeedView> getDatas() {
		return datas;
	}

	public void setDatas(List<PublicMsgfeedView> datas) {
		this.datas = datas;
	}
	
	/**
	 * Caches the four child views of one row so that rebinding skips the lookups.
	 */
	private class ViewHolder{
		private ImageView user_iv;
		private TextView user_name;
		private TextView user_add_time;
		private TextView user_content;
	}

}
