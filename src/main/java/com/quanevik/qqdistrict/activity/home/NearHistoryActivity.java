/*
 * Shows the stored beacon discovery history after dropping entries older than a fixed window. init
 * loads NearHistory through Dto and hides the list when it is missing or empty. It keeps only
 * results stamped within two days before today's midnight, saves the trimmed history back, and
 * binds it to the list. Tapping an item opens a web view for type 4 and ShakeResultActivity
 * otherwise.
 */
package com.quanevik.qqdistrict.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.activity.WebViewActivity;
import com.quanevik.qqdistrict.adapter.NearHistoryListAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.NearHistory;
import com.quanevik.qqdistrict.json.model.ShakeResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 发现历史记录<br/>
 */
public class NearHistoryActivity extends BaseActivity implements
		OnClickListener {

	private ListView listView;

	private NearHistory nearHistory;
	/**
	 * Two days in milliseconds: 1000 × 60 × 60 × 24 × 2 = 172,800,000.
	 */
	private final long DAYTIME = 1000l * 60l * 60l * 24l * 2l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_near_history);

		getTitleActionBar().setTitle("历史记录");
		getTitleActionBar().setBack(this);

		init();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.near_history_listView);
		nearHistory = Dto.getNearHistory(this);
		if (nearHistory == null || nearHistory.getResults() == null
				|| nearHistory.getResults().size() == 0) {
			listView.setVisibility(View.GONE);
			return;
		}
		long timesmorning = getTimesmorning();
		List<ShakeResult> results = new ArrayList<ShakeResult>();
		for (int i = 0; i < nearHistory.getResults().size(); i++) {
			ShakeResult sr = nearHistory.getResults().get(i);
			// Take midnight as M. An entry stamped M − 1 day gives 86,400,000 < 172,800,000 and is
			// kept. One stamped exactly M − 2 days gives equality and is dropped. Anything stamped
			// after M gives a negative difference and is kept.
			if ((timesmorning - sr.getCurDate()) < DAYTIME) {
				results.add(sr);
			}
		}
		nearHistory.setResults(results);
		// Writing back makes the expiry permanent, so dropped entries leave storage and not only
		// this screen.
		Dto.setNearHistory(this, nearHistory);
		final NearHistoryListAdapter adapter = new NearHistoryListAdapter(this);
		adapter.setDatas(nearHistory.getResults());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShakeResult shake = adapter.getDatas().get(position);
				if (shake.getType() == 4) {
					Intent intent = new Intent(NearHistoryActivity.this,
							WebViewActivity.class);
					intent.putExtra("url", shake.getUrl());
					startActivity(intent);
				} else {
					Intent intent = new Intent(NearHistoryActivity.this,
							ShakeResultActivity.class);
					intent.putExtra("shake", shake);
					startActivityForResult(intent, 0);
				}
			}

		});
	}

	/**
	 * Gives today's local midnight in epoch milliseconds by zeroing the hour, minute, second and
	 * millisecond of the current Calendar.
	 */
	public static long getTimesmorning() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

}
