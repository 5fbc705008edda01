/*
 * Shows one text cell per GetName item. Each cell's text comes from get() and its view from
 * ListProvinceAdapter.textCell, so both grids share the layout and the view reuse.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quanevik.qqdistrict.json.model.GetName;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字网格(车辆品牌、颜色), 每格显示GetName.get()。
 */
public class ListObjectAdapter extends BaseAdapter {
	private Context context;
	private List<GetName> datas = new ArrayList<GetName>();

	public ListObjectAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is kept by reference; the adapter does not call notifyDataSetChanged itself.
	 */
	public void setDatas(List<GetName> datas) {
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
		return ListProvinceAdapter.textCell(context, convertView, parent, datas.get(position).get());
	}
}
