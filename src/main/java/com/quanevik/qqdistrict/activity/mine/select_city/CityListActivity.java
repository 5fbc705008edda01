/*
 * Shows the cities of the province passed in the launching intent as a tappable list. Tapping a
 * city opens DistrictListActivity with both the province and that city. When that screen returns
 * data, this screen hands the same data back as its own OK result and closes, so the choice
 * reaches whoever opened this screen.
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
import com.quanevik.qqdistrict.entity.Province;

import java.util.ArrayList;
import java.util.List;

/** 选择城市界面 */
public class CityListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/** 用于加载listView的布局文件 */
	private LayoutInflater lf;
	/** 城市 */
	private List<City> citys;
	/** 省份 */
	private Province province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_province_list);

		initView();
	}

	private void initView() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle("选择城市");

		lf = LayoutInflater.from(this);
		// The launching intent must carry a "province" extra, because getCitys is called on it
		// without a null check.
		province = (Province) getIntent().getSerializableExtra("province");
		citys = province.getCitys();

		ListView listView = (ListView) findViewById(R.id.select_province_listView);
		listView.setAdapter(new ListViewAdapter(getData()));
		listView.setOnItemClickListener(this);
	}

	/**
	 * Builds one inflated row per city in the order of citys, so a list position equals the city's
	 * index, which onItemClick relies on.
	 */
	private List<View> getData() {

		List<View> data = new ArrayList<View>();

		for (int i = 0; i < citys.size(); i++) {
			View view = lf.inflate(R.layout.list_view_item, null);
			TextView tv = (TextView) view
					.findViewById(R.id.list_view_item_tv);
			tv.setText(citys.get(i).getName());

			data.add(view);
		}

		return data;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(this, DistrictListActivity.class);
		intent.putExtra("province", province);
		intent.putExtra("city", citys.get(position));
		// Request code 0 is never checked in onActivityResult, so any returned data is forwarded.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Only the back view is handled, and it closes the screen without setting a result.
		case R.id.back:
			finish();
			break;

		}
	}

	/**
	 * Only non-null data ends this screen; if the district screen returns no data, this list stays
	 * open for another choice.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
}
