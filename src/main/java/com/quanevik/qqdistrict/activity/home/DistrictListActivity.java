/*
 * Lists the districts of the City passed in the "city" extra and opens BusinessListActivity for
 * the tapped one with both the city and the district. When that child returns data, this screen
 * passes it straight back to its own caller and closes.
 */
package com.quanevik.qqdistrict.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.ListViewAdapter;
import com.quanevik.qqdistrict.entity.City;
import com.quanevik.qqdistrict.entity.District;

import java.util.ArrayList;
import java.util.List;

public class DistrictListActivity extends BaseActivity implements OnItemClickListener,OnClickListener{
	private City city;
	private District district;
	private List<District> districts;
	private LayoutInflater lf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_province_list);
		this.initView();
	}
	private void initView(){
		this.getTitleActionBar().setBack(this);
		this.getTitleActionBar().setTitle("选择区域");
		lf=LayoutInflater.from(this);
		// A missing "city" extra makes city null, and the next line then throws.
		city=(City)this.getIntent().getSerializableExtra("city");
		districts=city.getDistricts();
		ListView listView=(ListView)this.findViewById(R.id.select_province_listView);
		listView.setAdapter(new ListViewAdapter(getData()));
		listView.setOnItemClickListener(this);
	}
	/**
	 * Builds one row view per district up front, so row i lines up with districts.get(i) in
	 * onItemClick.
	 */
	private List<View> getData(){
		List<View> data=new ArrayList<View>();
		for(int i=0;i<districts.size();i++){
			View view=lf.inflate(R.layout.list_view_item,null);
			((TextView)view.findViewById(R.id.list_view_item_tv)).setText(districts.get(i).getName());
			data.add(view);
		}
		return data;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		district=districts.get(position);
		Intent intent=new Intent(this,BusinessListActivity.class);
		intent.putExtra("city", city);
		intent.putExtra("district", district);
		// Request code 0 is not checked in onActivityResult; any returned Intent is relayed no
		// matter which request produced it.
		this.startActivityForResult(intent, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// pass the selection back to the caller
		if(data!=null){
			// RESULT_CANCELED goes back whatever the child returned. A null Intent keeps this
			// list open.
			this.setResult(RESULT_CANCELED,data);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		}
	}
}
