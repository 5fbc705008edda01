/*
 * Lists GoodsView items, inflating a new row each time and filling in its image, name, price and
 * title. A null name or title shows as empty text.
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
import com.quanevik.qqdistrict.utils.OrderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 小编推荐详情中的商品列表: 图片、名称、价格、简介。
 */
public class XbIntroduceAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsView> datas = new ArrayList<GoodsView>();

	public XbIntroduceAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Kept by reference; replacing the list does not refresh the view on its own.
	 */
	public void setDatas(List<GoodsView> datas) {
		this.datas = datas;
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
		View view = LayoutInflater.from(context).inflate(R.layout.xb_introduce_adapter, parent, false);
		GoodsView goods = datas.get(position);
		// The image URL is ConfigInfo.SERVER, then "/imgProject/", then the item's main image
		// path, loaded with LoadingImages.initOptions().
		LoadingImages.loadingImages(ConfigInfo.SERVER + "/imgProject/" + goods.getMainImgUrl(),
				(ImageView) view.findViewById(R.id.xb_list_iv), LoadingImages.initOptions());
		((TextView) view.findViewById(R.id.goods_name_xb)).setText(goods.getName() == null ? "" : goods.getName());
		((TextView) view.findViewById(R.id.price_xb)).setText("￥" + OrderUtils.showAmount(goods.getCurrentPrice()));
		((TextView) view.findViewById(R.id.goods_content_xb)).setText(goods.getTitle() == null ? "" : goods.getTitle());
		return view;
	}
}
