/*
 * Serves views built up front by the caller. It returns the view at each position and ignores
 * convertView, so each row keeps its own view.
 */
package com.quanevik.qqdistrict.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表/网格适配器: 每行是事先创建好的View。保留调用方的List(不复制), 改动后notifyDataSetChanged即可。
 */
public class ListViewAdapter extends BaseAdapter {
	private List<View> views;

	public ListViewAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return views.get(position);
	}
}
