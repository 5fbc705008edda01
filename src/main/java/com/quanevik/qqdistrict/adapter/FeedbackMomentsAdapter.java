/*
 * Lists replies to the user's posts (MyReplyView). Each row shows the replier's rounded avatar, a
 * name shown or masked by isSee, the reply time, and the image of the goods replied to. Reply type
 * 1 shows a praise icon in place of text, and type 2 shows the reply text. Tapping the goods image
 * opens GoodsDetailActivity for that goods id. Rows reuse their ViewHolder through the view tag.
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
import com.quanevik.qqdistrict.activity.business.GoodsDetailActivity;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.json.model.MyReplyView;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.util.ArrayList;
import java.util.List;

public class FeedbackMomentsAdapter extends BaseAdapter{
	private Context context;
	private List<MyReplyView> datas;
	
	public FeedbackMomentsAdapter(Context context) {
		this.context = context;
		datas = new ArrayList<MyReplyView>();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.feedback_comments_adapter, null);
			holder.reply_user_iv = (ImageView)convertView.findViewById(R.id.reply_user_iv);
			holder.reply_user_name = (TextView)convertView.findViewById(R.id.reply_user_name);
			holder.reply_user_content = (TextView)convertView.findViewById(R.id.reply_user_content);
			holder.reply_user_time = (TextView)convertView.findViewById(R.id.reply_user_time);
			holder.release_goods_iv = (ImageView)convertView.findViewById(R.id.release_goods_iv);
			holder.praise_iv = (ImageView)convertView.findViewById(R.id.praise_iv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The avatar radius is half of moments_images_width in pixels, and its URL is the server
		// address, then "/api", then the stored head image path.
		LoadingImages.loadingImages(ConfigInfo.SERVER + "/api" + datas.get(position).getHeadImg(), holder.reply_user_iv, LoadingImages.initRoundedOptionshead(context.getResources().getDimensionPixelSize(R.dimen.moments_images_width)/2));
		// Here 1 shows the name and 0 masks it, the reverse of the isHideName check in
		// FeedBackMsgAdapter. Any other value, or a masked null name, leaves the recycled row's
		// previous name.
		if (datas.get(position).getIsSee() == 1) {
			holder.reply_user_name.setText((datas.get(position).getUsername() == null) ? "" : datas.get(position).getUsername());
		}else if (datas.get(position).getIsSee() == 0) {
			String phone = datas.get(position).getUsername();
			// An 11-character name keeps its first three and last four characters, so
			// "12345678901" shows as "123***8901". Any other non-null name keeps only its first
			// character, so an empty one shows as "***".
			if(phone != null && phone.length() == 11){
				String head = phone.substring(0, 3);
				String tail = phone.substring(7, 11);
				holder.reply_user_name.setText(head + "***" + tail);
			}else if(phone != null){
				String head = phone.substring(0, Math.min(1, phone.length()));
				holder.reply_user_name.setText(head + "***");
			}
		}
		// Types other than 1 and 2 keep whatever visibility the recycled view had.
		if (datas.get(position).getReplyType() == 1) {
			holder.praise_iv.setVisibility(View.VISIBLE);
			holder.reply_user_content.setVisibility(View.GONE);
		}else if (datas.get(position).getReplyType() == 2) {
			holder.praise_iv.setVisibility(View.GONE);
			holder.reply_user_content.setVisibility(View.VISIBLE);
		}
		// Null content and a null time fall back to fixed placeholder text rather than empty text.
		holder.reply_user_content.setText((datas.get(position).getContent() == null) ? "没内容" : datas.get(position).getContent());
		holder.reply_user_time.setText((datas.get(position).getAddTime() == null) ? "2015-7-17" : datas.get(position).getAddTime());
		// The goods image URL is the server's /imgProject/ path plus the goods main image URL.
		LoadingImages.loadingImages(ConfigInfo.SERVER + "/imgProject/" + datas.get(position).getGoodsMainImgUrl(), holder.release_goods_iv, LoadingImages.initOptions());
		// The listener is set again on each bind so that a recycled view opens the goods of its
		// current row. The listener reads datas at click time, so after setDatas it uses the new
		// list at the same position.
		holder.release_goods_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				// The goods id is the only extra passed; GoodsDetailActivity receives it under the
				// key "goodsId".
				intent.putExtra("goodsId", datas.get(position).getGoodsId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public List<MyReplyView> getDatas() {
		return datas;
	}

	/**
	 * Replaces the list outright; rows bound earlier keep their text until they are bound again.
	 */
	public void setDatas(List<MyReplyView> datas) {
		this.datas = datas;
	}
	
	/**
	 * Caches the six child views of one row so that rebinding skips the lookups.
	 */
	private class ViewHolder{
		private ImageView reply_user_iv;
		private TextView reply_user_name;
		private TextView reply_user_content;
		private TextView reply_user_time;
		private ImageView release_goods_iv;
		private ImageView praise_iv;
	}

}
