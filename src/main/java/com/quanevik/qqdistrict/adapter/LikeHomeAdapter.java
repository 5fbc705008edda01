/*
 * Fills rows of a goods list with name, title, price and main image, inflating a fresh row on each
 * getView from the GoodsView at that position. Data arrives through setDatas or through in-place
 * edits to the list returned by getDatas.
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
import com.quanevik.qqdistrict.json.model.GoodsView;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.util.ArrayList;
import java.util.List;

public class LikeHomeAdapter extends BaseMyAdapter {
	private List<GoodsView> datas;
	private Context context;

	public LikeHomeAdapter(Context context) {
		this.context = context;
		datas = new ArrayList<GoodsView>();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.like_home_adapter, null);

		TextView like_goods_name = (TextView) view
				.findViewById(R.id.like_goods_name);
		TextView like_goods_content = (TextView) view
				.findViewById(R.id.like_goods_content);
		TextView like_goods_price = (TextView) view
				.findViewById(R.id.like_goods_price);
		ImageView iv = (ImageView) view.findViewById(R.id.like_goods_iv);

		// A null name or title is shown as empty text.
		like_goods_name.setText(datas.get(arg0).getName() == null ? "" : datas.get(arg0).getName());
		like_goods_content.setText(datas.get(arg0).getTitle()==null ? "" : datas.get(arg0).getTitle());
		// Prices with no fractional part print as integers, so 9.0 becomes 9 and 9.9 stays 9.9.
		if(datas.get(arg0).getCurrentPrice()%1.0 == 0){
			like_goods_price.setText((int) datas.get(arg0).getCurrentPrice()+"");
		}else{
			like_goods_price.setText(datas.get(arg0).getCurrentPrice()+"");
		}
		final String mainImg_url = ConfigInfo.SERVER + "/imgProject/"+datas.get(arg0).getMainImgUrl();
		// Uses the initOptionslike display options instead of the initOptions used by the other
		// goods adapters.
		LoadingImages.loadingImages(mainImg_url, iv, LoadingImages.initOptionslike());
		return view;
	}

	public List<GoodsView> getDatas() {
		return datas;
	}

	/**
	 * Only swaps the reference; callers must call notifyDataSetChanged to redraw.
	 */
	public void setDatas(List<GoodsView> datas) {
		this.datas = datas;
	}

}
