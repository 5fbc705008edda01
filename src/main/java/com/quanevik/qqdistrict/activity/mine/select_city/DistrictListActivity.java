/*
 * Last step of the province, city, district picker. It lists the districts of the City passed as
 * the "city" extra, with one inflated row per district. A tap returns RESULT_OK with the incoming
 * "province" and "city" plus the chosen District. The back button in the title bar goes through
 * onClick and finishes without setting a result.
 */
package com.quanevik.qqdistrict.activity.mine.select_city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.ListViewAdapter;
import com.quanevik.qqdistrict.entity.City;
import com.quanevik.qqdistrict.entity.District;
import com.quanevik.qqdistrict.entity.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择区县界面：列出 extra "city" 的区县，选中后把 "province"、"city"、"district" 一起返回
 */
public class DistrictListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private Province province;
	private City city;
	/** 区县 */
	private List<District> districts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_province_list);

		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle("选择区域");

		province = (Province) getIntent().getSerializableExtra("province");
		city = (City) getIntent().getSerializableExtra("city");
		// The "city" extra must be present and carry a non-null district list, or this line
		// throws.
		districts = city.getDistricts();

		LayoutInflater lf = LayoutInflater.from(this);
		List<View> data = new ArrayList<View>();
		for (int i = 0; i < districts.size(); i++) {
			View view = lf.inflate(R.layout.list_view_item, null);
			((TextView) view.findViewById(R.id.list_view_item_tv)).setText(districts.get(i).getName());
			data.add(view);
		}

		ListView listView = (ListView) findViewById(R.id.select_province_listView);
		listView.setAdapter(new ListViewAdapter(data));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.putExtra("province", province);
		intent.putExtra("city", city);
		// Position indexes districts directly because the rows were built in the same order, one
		// view per district.
		intent.putExtra("district", districts.get(position));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
