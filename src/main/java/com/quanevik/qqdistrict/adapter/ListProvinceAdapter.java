/*
 * Shows a grid of strings, one per cell, through textCell, which ListObjectAdapter uses as well.
 * setDatas swaps the list but leaves refreshing to the caller.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字网格(车牌省份简称、字母), 每格的文字在R.id.texts中。
 */
public class ListProvinceAdapter extends BaseAdapter {
	private Context context;
	private List<String> datas = new ArrayList<String>();

	public ListProvinceAdapter(Context context) {
		this.context = context;
	}

	public void setDatas(List<String> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// The count follows the current list, so an empty list gives an empty grid.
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
		return textCell(context, convertView, parent, datas.get(position));
	}

	/**
	 * 网格的一格(list_text_car), ListObjectAdapter共用。
	 */
	static View textCell(Context context, View convertView, ViewGroup parent, String text) {
		// A recycled view is reused as it is, so only the text is reset. convertView must come
		// from this same layout, or the R.id.texts lookup fails.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.list_text_car, parent, false);
		((TextView) view.findViewById(R.id.texts)).setText(text);
		return view;
	}
}
