/*
 * First step of the province, city, district picker. It lists the provinces from Dto.getCountry
 * and starts CityListActivity for the tapped province. When that activity returns any intent, this
 * one passes it on as its own RESULT_OK result and closes. That is how the final "province",
 * "city" and "district" extras reach whoever started this activity.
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
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择省份界面：省份 → CityListActivity → DistrictListActivity，把 "province"、"city"、"district" 一起返回
 */
public class ProvinceListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/** 省份 */
	private List<Province> provinces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_province_list);

		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle("选择省份");

		provinces = Dto.getCountry(this).getProvinces();

		LayoutInflater lf = LayoutInflater.from(this);
		List<View> data = new ArrayList<View>();
		for (int i = 0; i < provinces.size(); i++) {
			View view = lf.inflate(R.layout.list_view_item, null);
			((TextView) view.findViewById(R.id.list_view_item_tv)).setText(provinces.get(i).getName());
			data.add(view);
		}

		ListView listView = (ListView) findViewById(R.id.select_province_listView);
		listView.setAdapter(new ListViewAdapter(data));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, CityListActivity.class);
		intent.putExtra("province", provinces.get(position));
		// Request code 0 is not checked in onActivityResult, so every returned result is handled
		// the same way.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * The selection relayed from CityListActivity is passed on to the caller.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Data is null when the city step ends without a result, and this screen then stays open
		// so another province can be picked. resultCode is not checked, only whether an intent
		// came back.
		if (data != null) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
}
