/*
 * Feeds a list view with goods rows, each showing a main image, a name, a star rating and a review
 * count. Callers fill or replace the GoodsView list through the accessors, and the view then asks
 * getCount and getView for rows. getView reuses rows through a ViewHolder kept in the view tag, so
 * findViewById runs only when a row is first inflated.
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
import com.quanevik.qqdistrict.json.model.GoodsView;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：商品Adapter
 */
public class GoodsAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Starts empty and is replaced wholesale by setListDatas; getListDatas hands out this same
	 * list, so callers can edit it in place before refreshing the view.
	 */
	private List<GoodsView> listDatas;
	
	public GoodsAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		listDatas = new ArrayList<GoodsView>();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated without a parent, so the root layout params from the XML are not applied to
			// the row.
			convertView = inflater.inflate(R.layout.home_beauty_adapter, null);
			holder.icon_iv =(ImageView) convertView.findViewById(R.id.icon_ivs);
			holder.store_name =(TextView) convertView.findViewById(R.id.store_name);
			holder.scoreBar =(RatingBar) convertView.findViewById(R.id.scoreBar);
			holder.reviewsCount_tv =(TextView) convertView.findViewById(R.id.review);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Runs for fresh and recycled rows alike, so a reused ImageView is pointed at this
		// position's image: server base, then /imgProject/, then the model's path.
		final String mainImg_url = ConfigInfo.SERVER + "/imgProject/"+listDatas.get(position).getMainImgUrl();
		LoadingImages.loadingImages(mainImg_url, holder.icon_iv,LoadingImages.initOptions());
		
		// The goods name wins; the plain name is used only when the goods name is null.
		if(listDatas.get(position).getGoodsName()!= null){
			holder.store_name.setText(listDatas.get(position).getGoodsName() == null ? "" : listDatas.get(position).getGoodsName());
		}else if(listDatas.get(position).getName()!=null){
		    holder.store_name.setText(listDatas.get(position).getName() == null ? "" : listDatas.get(position).getName());
		}
		holder.reviewsCount_tv.setText(context.getResources().getString(R.string.home_beauty_reviews_count, listDatas.get(position).getCommentCount()));
		holder.scoreBar.setRating(listDatas.get(position).getTotalScore());
		
		return convertView;
	}

	public List<GoodsView> getListDatas() {
		return listDatas;
	}

	/**
	 * Only swaps the list reference; nothing here calls notifyDataSetChanged, so the caller must.
	 */
	public void setListDatas(List<GoodsView> listDatas) {
		this.listDatas = listDatas;
	}
	
	private class ViewHolder{
		private ImageView icon_iv;
		private TextView store_name;
		private RatingBar scoreBar;
		private TextView reviewsCount_tv;
	}
}
