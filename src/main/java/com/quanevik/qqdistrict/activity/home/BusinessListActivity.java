/*
 * Lets the user pick a business district within the district passed in the intent. initView shows
 * a loading view and starts one background task that asks BusinessService for that district's
 * circle list. notifyTaskCompleted parses the reply into BusinessDistrict entries and shows one
 * text row per entry, or shows the no-data view instead. Tapping a row returns the chosen entry
 * together with the incoming city and district and closes the screen.
 */
package com.quanevik.qqdistrict.activity.home;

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
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.BusinessDistrict;
import com.quanevik.qqdistrict.service.BusinessService;
import com.quanevik.qqdistrict.service.impl.BusinessServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class BusinessListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private BusinessService businessMenuService = new BusinessServiceImpl();
	private LayoutInflater lf;
	private ListView listView;
	/**
	 * Parsed entries. Row positions in the list view match the indices here, which onItemClick
	 * relies on.
	 */
	private List<BusinessDistrict> businesss;
	//所选城市
	private City city;
	/** 所选地区 */
	private District district;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_list);
		initView();
	}

	private void initView() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle("选择商圈");
		lf = LayoutInflater.from(this);
		city = (City) this.getIntent().getSerializableExtra("city");
		district = (District) this.getIntent().getSerializableExtra("district");
		listView = (ListView) findViewById(R.id.select_province_listView);
		listView.setOnItemClickListener(this);
		// The loading view stays visible, and the no-data view and list stay hidden, until the
		// task completes.
		findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.not_data).setVisibility(View.INVISIBLE);
		listView.setVisibility(View.INVISIBLE);
		// Task ID 0; runTask does not look at the ID.
		this.startTask(0);
	}

	@Override
	protected Object runTask(int taskID) {
		try {
			// A null district makes getId throw; that exception is caught below like any other
			// request failure.
			return businessMenuService.getCircleListByDistrict(this, district.getId());
		} catch (Exception e) {
			e.printStackTrace();
			return super.runTask(taskID);
		}
	}

	@Override
	protected void notifyTaskCompleted(int taskID, Object result) {
		// The loading view is hidden on every outcome.
		findViewById(R.id.loading_ll).setVisibility(View.INVISIBLE);
		if (result != null) {
			ExtJsonForm ejf = (ExtJsonForm) result;
		
			// The no-data view is shown for a null result, a non-200 code or a parse failure, and
			// the list then stays hidden.
			if (ejf.getCode() == 200) {
				try {
					businesss = ParseJson.parseArray(ejf.getObj(),
							BusinessDistrict.class);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(new ListViewAdapter(getData()));
				} catch (Exception e) {
					e.printStackTrace();
					findViewById(R.id.not_data).setVisibility(View.VISIBLE);
				}
			}else{
				findViewById(R.id.not_data).setVisibility(View.VISIBLE);
			}
		}else{
			findViewById(R.id.not_data).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获得数据
	 */
	private List<View> getData() {
		List<View> data = new ArrayList<View>();
		for (int i = 0; i < businesss.size(); i++) {
			// Each row is inflated without a parent, and its single TextView gets the entry's
			// name.
			View view = lf.inflate(R.layout.list_view_item, null);
			TextView tv = (TextView) view.findViewById(R.id.list_view_item_tv);
			tv.setText(businesss.get(i).getName());
			data.add(view);
		}
		return data;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BusinessDistrict business = businesss.get(position);
		Intent intent = new Intent();
		// city and district are passed back unchanged, so the caller receives the full selection
		// chain along with the chosen entry.
		intent.putExtra("city", city);
		intent.putExtra("district", district);
		intent.putExtra("business", business);
		// The selection travels only in the intent extras.
		setResult(RESULT_CANCELED, intent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}

}
