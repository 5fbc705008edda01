/*
 * Builds rows for a goods list showing image, name, title, price, distance and sales count. Every
 * getView inflates a new row and fills it straight from the GoodsView at that position. The list
 * is supplied through setDatas or filled in place through getDatas.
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

public class HoteSaleAdapter extends BaseMyAdapter{
	
	private Context context;
	private List<GoodsView> datas;
	
	public HoteSaleAdapter(Context context){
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
		View view = LayoutInflater.from(context).inflate(R.layout.hote_sale_adapter, null);
		ImageView iv = (ImageView) view.findViewById(R.id.hote_iv);
		TextView name_tv = (TextView) view.findViewById(R.id.home_rmtm_title);
		TextView hote_content = (TextView) view.findViewById(R.id.hote_content);
		TextView hote_price = (TextView) view.findViewById(R.id.hote_price);
		TextView hote_distence = (TextView) view.findViewById(R.id.hote_distence);
		TextView sale_count = (TextView) view.findViewById(R.id.sale_count);
		
		final String mainImg_url = ConfigInfo.SERVER + "/imgProject/"+datas.get(arg0).getMainImgUrl();
		LoadingImages.loadingImages(mainImg_url, iv, LoadingImages.initOptions());
		// A null name or title becomes empty text.
		name_tv.setText(datas.get(arg0).getName() == null ? "" : datas.get(arg0).getName());
		hote_content.setText(datas.get(arg0).getTitle() == null ? "" : datas.get(arg0).getTitle());
		
		
		// Whole prices drop the decimal part, so 25.0 shows as 25, while 25.5 keeps its full
		// double text, 25.5.
		if(datas.get(arg0).getCurrentPrice()%1.0 == 0){
			hote_price.setText((int) datas.get(arg0).getCurrentPrice()+"");
		}else{
			hote_price.setText(datas.get(arg0).getCurrentPrice()+"");
		}
		
		// Distances of 10000 or more show a fixed over-10km label instead of the formatted
		// business_distance string.
		if(datas.get(arg0).getDistince() >= 10000){
			hote_distence.setText("大于10km");
		}else{
			hote_distence.setText(context.getResources().getString(R.string.business_distance, datas.get(arg0).getDistince()));
		}
		sale_count.setText(context.getResources().getString(R.string.busi_child_num, datas.get(arg0).getSalesCount()));
		
		return view;
	}
	

	public List<GoodsView> getDatas() {
		return datas;
	}

	/**
	 * Replaces the list reference without notifying; the caller must refresh the view.
	 */
	public void setDatas(List<GoodsView> datas) {
		this.datas = datas;
	}

}
