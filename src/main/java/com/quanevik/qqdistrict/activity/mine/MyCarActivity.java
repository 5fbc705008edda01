/*
 * Shows the signed-in user's cars in a list and lets the user delete one with a long press. The
 * CAR_LIST task reloads the list in onResume, and onCreate also starts it when stored tokens
 * exist. A confirmed delete starts the DELETE task with the car's tid and removes the row at once.
 * The two runTask overloads serve the two tasks: the one without params handles the list, the one
 * with params handles the delete. notifyTaskCompleted switches between list, empty and no-network
 * views by the result code.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.activity.home.CarInformationActivity;
import com.quanevik.qqdistrict.adapter.MyCarAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.MyCarView;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.utils.ConfirmDialogCallback;
import com.quanevik.qqdistrict.utils.Tools;

import java.util.List;

/**
 * 
 * 功能说明或内容摘要：我的车辆列表页面
 * 
 */
public class MyCarActivity extends BaseActivity implements View.OnClickListener {

	private static final int CAR_LIST = 1;
	private static final int DELETE = 2;
	// 适配器
	private MyCarAdapter adapter;
	/**
	 * Read once in onCreate; it stays null when no tokens are stored, and both tasks still send
	 * it.
	 */
	private String accessToken;

	private ListView car_lv;
	private MineService service = new MineServiceImpl();

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so a car added in CarInformationActivity shows
		// up. On first launch this runs after onCreate, so CAR_LIST can start twice.
		startTask(CAR_LIST);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car);
		adapter = new MyCarAdapter(MyCarActivity.this);
		init();
		AccessTokens tokens = Dto.getTokens(MyCarActivity.this);
		if (tokens != null) {
			accessToken = tokens.getAccessToken();
			startTask(CAR_LIST);
		}
	}

	/**
	 * 
	 * 方法的功能描述：初始化控件
	 * 
	 */
	private void init() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle("我的车辆");
		car_lv = (ListView) findViewById(R.id.my_car_list);
		car_lv.setAdapter(adapter);
		findViewById(R.id.add_car_lls).setOnClickListener(this);
		car_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View vi,
					final int position, long id) {
				Tools.showConfirmDialog(MyCarActivity.this, "确认要删除吗？", "取消",
						"确定", true, new ConfirmDialogCallback() {
							@Override
							public void onLeftCallback() {
							}

							@Override
							public void onRightCallback() {
								// The size check avoids indexing an empty list; the tid is read
								// before the row is removed, because position then points to the
								// next item.
								if (adapter.getDatas().size() > 0) {
									startTask(DELETE, adapter.getDatas().get(position).getTid());
									// The row is removed before the server replies, and it is not
									// put back if the delete fails.
									adapter.getDatas().remove(position);
								}
								adapter.notifyDataSetChanged();
							}
						});
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}

	@Override
	protected Object runTask(int id) {
		switch (id) {
		case CAR_LIST:
			try {
				return service.getCarList(MyCarActivity.this, accessToken);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// When the service throws, control leaves the switch and the base class result is returned
		// instead.
		return super.runTask(id);
	}

	@Override
	protected Object runTask(int id, Object... params) {
		switch (id) {
		case DELETE:
			try {
				return service.deleteCar(MyCarActivity.this, accessToken,
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.runTask(id, params);
	}

	@Override
	protected void notifyTaskCompleted(int id, Object obj) {
		super.notifyTaskCompleted(id, obj);
		// The loading panel is hidden after either task.
		findViewById(R.id.loading_ll).setVisibility(View.GONE);
		switch (id) {
		case CAR_LIST:
			JSONResult<MyCarView> jsonResult = (JSONResult<MyCarView>) obj;
			// Result codes: 1 means data, 0 means an empty list, -1 means no network. Any code but
			// -1 clears the no-network view and shows the add button.
			if (jsonResult.getCode() != -1) {
				findViewById(R.id.no_network).setVisibility(View.GONE);
				findViewById(R.id.add_car_lls).setVisibility(View.VISIBLE);
			}
			if (jsonResult.getCode() == 1) {
				List<MyCarView> mViews = jsonResult.getList();
				adapter.setDatas(mViews);
				adapter.notifyDataSetChanged();
				findViewById(R.id.no_data).setVisibility(View.GONE);
			} else if (jsonResult.getCode() == 0) {
				findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			} else if (jsonResult.getCode() == -1) {
				findViewById(R.id.no_network).setVisibility(View.VISIBLE);
				findViewById(R.id.add_car_lls).setVisibility(View.GONE);
			}
			break;
		case DELETE:
			if (obj != null) {
				ExtJsonForm form = (ExtJsonForm) obj;
				if (form.getCode() == 200) {
					// After a successful delete, the empty view appears only when the locally
					// trimmed list has no rows left.
					if (adapter.getDatas().size() == 0) {
						findViewById(R.id.no_data).setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_car_lls:
			startActivity(new Intent(MyCarActivity.this, CarInformationActivity.class));
			break;
		}
	}
}
