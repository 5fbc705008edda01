/*
 * Backs an expandable list with letter groups and city children from a CityLetterSort, whose
 * letter list is taken at construction. A null letters list gives zero groups, and a null city
 * list gives a group with no children. getChild and getChildView read the list without a null
 * check, and they are reached only for children that getChildrenCount has counted.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.entity.City;
import com.quanevik.qqdistrict.entity.CityLetterSort;
import com.quanevik.qqdistrict.entity.Letters;

import java.util.List;

/**
 * 按拼音首字母分组的城市列表: 组为CityLetterSort.getLetters()(顺序不变), 子项为该字母下的城市。
 */
public class PinyinAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<Letters> letters;

	public PinyinAdapter(Context context, CityLetterSort sort) {
		this.context = context;
		this.letters = sort.getLetters();
	}

	@Override
	public int getGroupCount() {
		return letters == null ? 0 : letters.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<City> city = letters.get(groupPosition).getCity();
		return city == null ? 0 : city.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return letters.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return letters.get(groupPosition).getCity().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in every group; with hasStableIds false, the list view does not
		// rely on them being unique.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.pinyin_adapter_group_item, parent, false);
		((TextView) view.findViewById(R.id.pinyin_adapter_group_item_text)).setText(letters.get(groupPosition).getName());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Both row kinds reuse convertView and set only the text, so their layouts must contain
		// the TextView looked up here.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.pinyin_adapter_child_item, parent, false);
		City city = letters.get(groupPosition).getCity().get(childPosition);
		((TextView) view.findViewById(R.id.pinyin_adapter_child_item_text)).setText(city.getName());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every city row is selectable, so a child-click listener can pick the city.
		return true;
	}
}
