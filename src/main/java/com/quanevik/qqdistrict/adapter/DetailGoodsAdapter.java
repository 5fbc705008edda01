/*
 * Lists goods as rows with an image, a name, a price and a sales count. Each row is inflated fresh
 * on every call without reusing convertView. The image is loaded from the server's /imgProject/
 * path plus the item's big-image URL, and the price and sales text come from string resources.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.json.model.GoodsView;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.util.ArrayList;
import java.util.List;

public class DetailGoodsAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private List<GoodsView> datas;
	private Context context;
	
	public DetailGoodsAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		datas = new ArrayList<GoodsView>();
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
	public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.home_ktv_childadapter, null);
			ImageView iv = (ImageView)view.findViewById(R.id.homt_ktv_child_iv);
			TextView introduce_tv = (TextView)view.findViewById(R.id.homt_ktv_child_introduce_tv);
			TextView price_tv = (TextView)view.findViewById(R.id.homt_ktv_child_price_tv);
			TextView sale_num_tv = (TextView)view.findViewById(R.id.homt_ktv_child_num_tv);
			LoadingImages.loadingImages(ConfigInfo.SERVER + "/imgProject/" + datas.get(position).getBigImgUrl(), iv, LoadingImages.initOptions());
			introduce_tv.setText(datas.get(position).getName());
			// A price with no fractional part, such as 12.0, is passed to the format as the int
			// 12. A price like 12.5 is passed unchanged. The same string resource receives both.
			if (datas.get(position).getCurrentPrice() % 1 == 0) {
				price_tv.setText(context.getResources().getString(R.string.food_child_price, (int)datas.get(position).getCurrentPrice()));
			}else {
				price_tv.setText(context.getResources().getString(R.string.food_child_price, datas.get(position).getCurrentPrice()));
			}
			// The sales count is formatted through its own string resource, food_child_num.
			sale_num_tv.setText(context.getResources().getString(R.string.food_child_num, datas.get(position).getSalesCount()));
		return view;
	}

	public List<GoodsView> getDatas() {
		return datas;
	}

	/**
	 * Replaces the list outright, so later getView calls read the new list by position.
	 */
	public void setDatas(List<GoodsView> datas) {
		this.datas = datas;
	}
	
	

}
