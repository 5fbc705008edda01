/*
 * Scans for Bluetooth LE beacons, fetches content for each newly seen beacon and lists it. init
 * either starts scanning or first asks the user to enable Bluetooth, and onActivityResult starts
 * the scan once request code 2 comes back OK. onLeScan keeps beacons that match one fixed
 * proximity UUID, skips any major/minor pair already seen, and starts a task with that pair.
 * runTask fetches through BusinessService, and notifyTaskCompleted parses the reply, stamps it
 * with the current time, and prepends it to the stored NearHistory and to the list. onDestroy
 * stops the scan.
 */
package com.quanevik.qqdistrict.activity.home;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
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
import com.quanevik.qqdistrict.adapter.NearListAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.NearHistory;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.ShakeResult;
import com.quanevik.qqdistrict.service.BusinessService;
import com.quanevik.qqdistrict.service.impl.BusinessServiceImpl;
import com.quanevik.qqdistrict.utils.IBeaconClass;
import com.quanevik.qqdistrict.utils.IBeaconClass.IBeacon;

import java.util.ArrayList;
import java.util.List;

/**
 * 智慧发现<br/>
 */
public class NearActivity extends BaseActivity implements OnClickListener,
		BluetoothAdapter.LeScanCallback {

	private ListView listView;
	private NearListAdapter adapter;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Beacons already queried during this activity's life, used only to keep each major/minor pair
	 * from being fetched twice.
	 */
	private List<IBeacon> mLeDevices;

	private BusinessService businessService = new BusinessServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_near);

		getTitleActionBar().setTitle("智慧发现");
		getTitleActionBar().setBack(this);
		getTitleActionBar().setBtnRight1(R.drawable.time_ic, this);

		init();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.near_listView);
		adapter = new NearListAdapter(this);
		listView.setAdapter(adapter);
		mLeDevices = new ArrayList<IBeacon>();

		// BluetoothManager为获取蓝牙适配器的上层类
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// 获取默认的蓝牙适配器
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// 如果蓝牙适配器尚未打开，则请求打开
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			final Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 2 is what onActivityResult checks to either start scanning or close the
			// activity.
			startActivityForResult(enableBtIntent, 2);
		} else {
			scanLeDevice(true);
		}

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Type 4 results carry a URL that opens in a web view, and every other type is
				// passed whole to ShakeResultActivity. Request code 0 matches no case in
				// onActivityResult, so nothing is done with that result.
				ShakeResult shake = adapter.getDatas().get(position);
				if(shake.getType() == 4){
					Intent intent = new Intent(NearActivity.this,WebViewActivity.class);
					intent.putExtra("url", shake.getUrl());
					startActivity(intent);
				}else{
					Intent intent = new Intent(NearActivity.this,ShakeResultActivity.class);
					intent.putExtra("shake", shake);
					startActivityForResult(intent, 0);
				}
			}

		});
	}

	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// 开始扫描BLE设备
			mBluetoothAdapter.startLeScan(this);
		} else {
			// 停止扫描BLE设备
			mBluetoothAdapter.stopLeScan(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btnRight1:
			startActivity(new Intent(NearActivity.this,
					NearHistoryActivity.class));
			break;
		default:
			break;
		}
	}

	// 搜索到的设备会通过这个委托方法让我们处理
	public void onLeScan(final BluetoothDevice device, final int rssi,
			final byte[] scanRecord) {
		final IBeacon ibeacon = IBeaconClass.fromScanData(device, rssi, scanRecord);
		// Scan data that IBeaconClass cannot parse (null) is ignored, as is any beacon whose
		// proximity UUID differs from this fixed value.
		if (ibeacon != null && ibeacon.proximityUuid.equals("dd6ff787-8f19-4a7c-8e88-a835312524ef")) {
			for (int i = 0; i < mLeDevices.size(); i++) {
				// A beacon with the same major and minor counts as already seen.
				if(mLeDevices.get(i).major == ibeacon.major && mLeDevices.get(i).minor == ibeacon.minor){
					return;
				}
			}
			mLeDevices.add(ibeacon);
			// Major and minor are passed in this order because runTask reads them as params[0] and
			// params[1] and casts each to Integer.
			startTask(GET_YAOINFO_BY_SHOP_ID, ibeacon.major, ibeacon.minor);
		}
	}

	/**
	 * Task id shared by startTask, runTask and notifyTaskCompleted to route this one request.
	 */
	private final int GET_YAOINFO_BY_SHOP_ID = 1;

	@Override
	protected Object runTask(int taskId, Object... params) {
		switch (taskId) {
		case GET_YAOINFO_BY_SHOP_ID:// 获取摇一摇信息
			try {
				return businessService.getYaoInfoByShopId(this,
						(Integer) params[0], (Integer) params[1]);
			} catch (Exception e) {
				// A failed fetch falls through to super.runTask, so no content reaches the list.
				// The beacon stays in mLeDevices, so that pair is not queried again while this
				// activity lives.
				e.printStackTrace();
			}
			break;
		}
		return super.runTask(taskId);
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		switch (taskId) {
		case GET_YAOINFO_BY_SHOP_ID:
			if (result != null) {
				ExtJsonForm ejf = (ExtJsonForm) result;
				// Only code 200 is parsed, and any other code leaves both the stored history and
				// the list unchanged.
				if (ejf.getCode() == 200) {
					try {
						List<ShakeResult> results = ParseJson.parseArray(
								ejf.getObj(), ShakeResult.class);
						
						// Every result from one reply gets the same timestamp, which
						// NearHistoryActivity later compares against today's midnight to expire
						// entries.
						long curDate = System.currentTimeMillis();
						for (int i = 0; i < results.size(); i++) {
							results.get(i).setCurDate(curDate);
						}
						
						NearHistory nearHistory = Dto.getNearHistory(this);
						if(nearHistory == null){
							nearHistory = new NearHistory();
							nearHistory.setResults(new ArrayList<ShakeResult>());
						}
						// Inserting at index 0 keeps the newest batch first, both in the stored
						// history and, below, in the on-screen list.
						nearHistory.getResults().addAll(0, results);
						Dto.setNearHistory(this, nearHistory);
						
						adapter.getDatas().addAll(0, results);
						adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:

			// 用户同意打开蓝牙
			if (resultCode == RESULT_OK) {
				scanLeDevice(true);
			} else if (resultCode == RESULT_CANCELED) {// 用户不同意打开蓝牙
				finish();
			}
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Scanning is stopped with the same callback instance that started it, before the activity
		// is torn down. A device without Bluetooth never scanned.
		if (mBluetoothAdapter != null) {
			scanLeDevice(false);
		}

		super.onDestroy();
	}

}
