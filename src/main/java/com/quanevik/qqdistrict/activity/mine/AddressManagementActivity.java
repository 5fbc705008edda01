/*
 * Lists the user's delivery addresses and lets them add, edit, delete, or pick a default address.
 * The list is fetched in onResume with the access token, so returning from the add or edit screens
 * refreshes it. The adapter's row callbacks first change the adapter's list and the User cached
 * through Dto. They then start a DELETE_ADDRESS or DEFAULT_ADDRESS task with the address tid.
 * notifyTaskCompleted switches between the list, no-data and no-network views by result code.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.AddressManagementAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.TakeAddress;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.utils.ConfirmDialogCallback;
import com.quanevik.qqdistrict.utils.Tools;

import java.io.Serializable;
import java.util.List;

/**
 * 地址管理
 */
public class AddressManagementActivity extends BaseActivity implements
		View.OnClickListener , AddressManagementAdapter.OnChildClickListener{

	private static final int LOAD_ADDRESS = 0X01;
	private static final int DELETE_ADDRESS = 0X02;
	private static final int DEFAULT_ADDRESS = 0X03;

	private MineService mineService = new MineServiceImpl();
	/**
	 * The token is read once in onCreate. When it is null, initView is skipped and onResume starts
	 * no load.
	 */
	private AccessTokens tokens;

	private AddressManagementAdapter addressManagementAdapter;

	private ListView listView;

	/**
	 * Runs after onCreate and on each return from AddAddressActivity or UpdataAddressActivity, so
	 * the list reloads every time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (tokens != null) {
			startTask(LOAD_ADDRESS, tokens.getAccessToken());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_address_management);
		tokens = Dto.getTokens(AddressManagementActivity.this);
		if (tokens != null) {
			initView();
		}
	}

	/**
	 * This second service instance handles delete and default, while mineService handles loading.
	 */
	private MineService service = new MineServiceImpl();

	private void initView() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.address_management);
		listView = (ListView) findViewById(R.id.listView);
		addressManagementAdapter = new AddressManagementAdapter(this);
		findViewById(R.id.add_address).setOnClickListener(this);
		listView.setAdapter(addressManagementAdapter);
		addressManagementAdapter.setOnChildClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_address:
			startActivity(new Intent(this, AddAddressActivity.class));
			break;
		}
	}

	@Override
	protected Object runTask(int taskId, Object... result) {
		switch (taskId) {
		case LOAD_ADDRESS:
			try {
				return mineService.getListTakeAddress(
						AddressManagementActivity.this, (String) result[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case DELETE_ADDRESS:
			try {
				return service.deleteTakeAddress(AddressManagementActivity.this,
						tokens.getAccessToken(), result[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case DEFAULT_ADDRESS:
			try {
				return service.setDefTakeAddress(AddressManagementActivity.this,
						tokens.getAccessToken(), result[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		// After a caught exception or an unknown id, the single-argument base runTask supplies the
		// result.
		return super.runTask(taskId);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		// The loading view is hidden when any task completes, not only the list load.
		findViewById(R.id.loading_ll).setVisibility(View.GONE);
		if (taskId == LOAD_ADDRESS) {
			JSONResult<TakeAddress> results = (JSONResult<TakeAddress>) result;
			// Code 1 carries a list, 0 means no addresses, and -1 means a network failure, which
			// also hides the add button.
			if (results.getCode() != -1) {
				findViewById(R.id.no_network).setVisibility(View.GONE);
				findViewById(R.id.add_address).setVisibility(View.VISIBLE);
			}
			if (results.getCode() == 1) {
				List<TakeAddress> listData = results.getList();
				addressManagementAdapter.setListData(listData);
				addressManagementAdapter.notifyDataSetChanged();
				findViewById(R.id.no_data).setVisibility(View.GONE);
			} else if (results.getCode() == 0) {
				findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			} else if (results.getCode() == -1) {
				findViewById(R.id.no_network).setVisibility(View.VISIBLE);
				findViewById(R.id.add_address).setVisibility(View.GONE);
			}
		}
		if (taskId == DEFAULT_ADDRESS && result != null) {
			ExtJsonForm extJsonForm = (ExtJsonForm) result;
			extJsonForm.getCode();
		}

		if (taskId == DELETE_ADDRESS && result != null) {
			ExtJsonForm extJsonForm = (ExtJsonForm) result;
			int code = extJsonForm.getCode();
			// The row was already removed in onDelete, so the empty view appears only after a
			// successful delete leaves the list empty.
			if (code == 200
					&& addressManagementAdapter.getListData().size() == 0) {
				findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDefaul(int index) {
		List<TakeAddress> datas = addressManagementAdapter.getListData();
		// Exactly one row becomes default. For example, picking index 1 in a three-row list gives
		// flags 0, 1, 0.
		for (int i = 0; i < datas.size(); i++) {
			if (i == index) {
				datas.get(i).setIsDefault(1);
			} else {
				datas.get(i).setIsDefault(0);
			}
		}
		addressManagementAdapter.notifyDataSetChanged();

		TakeAddress def = addressManagementAdapter.getListData().get(index);
		// 设置给内存
		User user = Dto.getUser(AddressManagementActivity.this);
		user.setTakeAddress(def);
		Dto.setUser(this, user);
		startTask(DEFAULT_ADDRESS, def.getTid());
	}

	@Override
	public void onUpdate(int index) {
		Intent intent = new Intent(AddressManagementActivity.this,
				UpdataAddressActivity.class);
		// The row is passed under the key "TakeAddress"; the cast requires TakeAddress to
		// implement Serializable.
		intent.putExtra("TakeAddress",
				(Serializable) addressManagementAdapter.getListData()
						.get(index));
		startActivity(intent);
	}

	@Override
	public void onDelete(final int index) {
		// The left "cancel" button does nothing, and the right "confirm" button performs the
		// deletion.
		Tools.showConfirmDialog(AddressManagementActivity.this,
				"确认要删除吗？", "取消", "确定", true, new ConfirmDialogCallback() {

					@Override
					public void onLeftCallback() {

					}

					@Override
					public void onRightCallback() {
						// The tid is read and the task started while index still points at the
						// row, before the row is removed.
						if (addressManagementAdapter.getListData().size() > 0) {
							List<TakeAddress> datas = addressManagementAdapter
									.getListData();
							// 先请求网络
							startTask(DELETE_ADDRESS, datas.get(index).getTid());

							// Deleting the default address also clears it from the cached User.
							if (datas.get(index).getIsDefault() == 1) {
								// 移除内存
								User user = Dto.getUser(AddressManagementActivity.this);
								user.setTakeAddress(null);
								Dto.setUser(AddressManagementActivity.this, user);
							}
							// 移除这条数据
							datas.remove(index);
						}
						addressManagementAdapter.notifyDataSetChanged();
					}
				});
	}
}
