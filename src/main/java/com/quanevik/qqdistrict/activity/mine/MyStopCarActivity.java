/*
 * Shows the user's parking records. onCreate reads the access token, starts a task that requests
 * the list through MineService, and StopCarAdapter displays the reply. Only page 1 with a page
 * size of 12 is ever requested here. Reply code 1 fills the list, 0 shows the no-data view and -1
 * the no-network view.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.StopCarAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.StopCarView;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;

import java.util.List;

import org.json.JSONObject;

public class MyStopCarActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView lv;
	private List<StopCarView> datas;
	private StopCarAdapter adapter;
	private MineService mineService = new MineServiceImpl();
	/**
	 * Stays null when no tokens are stored, and the request is still sent with it.
	 */
	private String accessToken;
	private final static int STOP_CAR = 1;
	private JSONObject object;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_stop_car);
		adapter = new StopCarAdapter(this);
		AccessTokens token = Dto.getTokens(this);
		if (token != null) {
			accessToken = token.getAccessToken();
		}
		// init looks up lv, which setAdapter below needs, so it must come first.
		init();
		startTask(STOP_CAR);
		lv.setAdapter(adapter);
	}

	private void init() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle("停车记录");
		lv = (ListView) findViewById(R.id.stop_car_lv);
	}

	@Override
	protected Object runTask(int taskId) {
		switch (taskId) {
		case STOP_CAR:
			try {
				// A fresh request body is built on each run and kept in this field.
				object = new JSONObject();
				object.put("currentPage", 1);
				object.put("pageSize", 12);
				return mineService.getParkInfoList(this, accessToken, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return super.runTask(taskId);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		super.notifyTaskCompleted(taskId, result);
		// The loading view is removed entirely (GONE) before the outcome is shown.
		findViewById(R.id.loading_ll).setVisibility(View.GONE);
		switch (taskId) {
		case STOP_CAR:
			JSONResult<StopCarView> results = (JSONResult<StopCarView>) result;
			if (results.getCode() == 1) {
				datas = results.getList();
				adapter.setDatas(datas);
				adapter.notifyDataSetChanged();
			} else if (results.getCode() == 0){
				findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			}else if(results.getCode() == -1){
				findViewById(R.id.no_network).setVisibility(View.VISIBLE);
			}
			break;
		}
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
