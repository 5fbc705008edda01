/*
 * Binds a flat list of shops to rows that show the shop image, name, second-level category,
 * comment count and score. Rows are recycled through ViewHolder, so every field is set on each
 * call to overwrite the previous shop's values.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.json.model.ShopView;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.util.ArrayList;
import java.util.List;

public class ShopViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Read by position in each callback; setListDatas swaps the reference without notifying the
	 * view.
	 */
	private List<ShopView> listDatas;
	public ShopViewAdapter(Context context){
		this.context = context;
		inflater=LayoutInflater.from(context);
		this.listDatas = new ArrayList<ShopView>();
	}
	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// The holder is created once for each inflated row and stored as its tag, so later reuse
		// skips the findViewById calls.
		if(convertView==null){
			holder = new ViewHolder();
			convertView=inflater.inflate(R.layout.home_beauty_adapter, null);
			holder.icon_iv=(ImageView)convertView.findViewById(R.id.icon_ivs);
			holder.storeName_tv=(TextView)convertView.findViewById(R.id.store_name);
			holder.business_goods=(TextView)convertView.findViewById(R.id.business_goods);
			holder.scoreBar=(RatingBar)convertView.findViewById(R.id.scoreBar);
			holder.reviewsCount_tv=(TextView)convertView.findViewById(R.id.review);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The image address is the server base, then the fixed /imgProject/ folder, then the
		// shop's image path.
		String url = ConfigInfo.SERVER + "/imgProject/" + listDatas.get(position).getShopMainImgUrl();
		LoadingImages.loadingImages(url, holder.icon_iv, LoadingImages.initOptions());
		// A null name or category becomes an empty string, so a recycled row does not keep the old
		// shop's text.
		holder.storeName_tv.setText(listDatas.get(position).getShopName()==null?"":listDatas.get(position).getShopName());
		holder.business_goods.setText(listDatas.get(position).getTwoCategoryName()==null?"":listDatas.get(position).getTwoCategoryName());
		// The comment count goes through a format resource, while the score goes straight to the
		// rating bar.
		holder.reviewsCount_tv.setText(context.getResources().getString(R.string.home_beauty_reviews_count, listDatas.get(position).getCommentCount()));
		holder.scoreBar.setRating(listDatas.get(position).getShopScore());
		return convertView;
	}
	private class ViewHolder{
		private ImageView icon_iv;
		private TextView storeName_tv;
		private TextView business_goods;
		private TextView reviewsCount_tv;
		private RatingBar scoreBar;
	}
	public List<ShopView> getListDatas() {
		return listDatas;
	}
	public void setListDatas(List<ShopView> listDatas) {
		this.listDatas = listDatas;
	}

}
