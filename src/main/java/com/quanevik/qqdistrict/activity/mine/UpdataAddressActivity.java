/*
 * Edits an existing TakeAddress record passed in through the intent and sends the change to the
 * server through MineService. onCreate fills the form and builds object from the record's id and
 * region, while picking a new region through ProvinceListActivity updates the record and builds
 * newObject in onActivityResult. On confirm, onClick validates the form, adds the contact fields
 * to newObject if a region was picked (otherwise to object), and starts the UPDATA task. runTask
 * calls the service with that JSON, and notifyTaskCompleted handles the reply and closes the
 * screen.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.activity.mine.select_city.ProvinceListActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.City;
import com.quanevik.qqdistrict.entity.District;
import com.quanevik.qqdistrict.entity.Province;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.TakeAddress;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.utils.CheckDataUtils;
import com.quanevik.qqdistrict.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataAddressActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Task id shared by startTask, runTask and notifyTaskCompleted to mark the address update.
	 */
	private final static int UPDATA = 1;
	private EditText update_address_name, update_address_tel, update_address_address;
	private TextView regionText;
	private Button confirmUpdate;
	/**
	 * object holds the region the record arrived with, and newObject holds a region picked on this
	 * screen; both carry the record id, and newObject wins when both exist.
	 */
	private JSONObject object, newObject;
	private TakeAddress address;
	/**
	 * Stays null when no tokens are stored, and is then sent as null to the service.
	 */
	private String accessToken;

	private MineService service = new MineServiceImpl();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_updata_address);
		// Null when the extra is absent; the form then stays empty and object stays null, so
		// confirm sends nothing unless a region is picked.
		address = (TakeAddress) this.getIntent().getSerializableExtra("TakeAddress");

		AccessTokens token = Dto.getTokens(this);
		if (token != null) {
			accessToken = token.getAccessToken();
		}
		init();
		if (address != null) {
			update_address_name.setText(address.getLinkMan());
			update_address_tel.setText(address.getLinkTel());
			// Shows the region as "province - city - district", the same format onActivityResult
			// writes after a new pick.
			regionText.setText(address.getProvinceName() + " - " + address.getCityName() + " - "
					+ address.getDistrictName());
			update_address_address.setText(address.getAddress());
		try {
			// Only the id and region go in here; linkMan, linkTel and address are added from the
			// form at confirm time, so later edits are picked up.
			object = new JSONObject();
			object.put("id", address.getTid());
			object.put("provinceId", address.getProvinceId());
			object.put("provinceName", address.getProvinceName());
			object.put("cityId", address.getCityId());
			object.put("cityName", address.getCityName());
			object.put("districtId", address.getDistrictId());
			object.put("districtName", address.getDistrictName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
	}

	private void init() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.updata_address_title_name);
		update_address_name = (EditText) findViewById(R.id.update_address_name);
		update_address_tel = (EditText) findViewById(R.id.update_address_tel);
		// The region text is found under the id currentPassword; tapping it opens the province
		// picker (see that case in onClick).
		regionText = (TextView) findViewById(R.id.currentPassword);
		regionText.setOnClickListener(this);
		update_address_address = (EditText) findViewById(R.id.update_address_address);
		confirmUpdate = (Button) findViewById(R.id.confirmUpdate);
		confirmUpdate.setOnClickListener(this);
		// Tapping this container only hides the soft keyboard.
		findViewById(R.id.ll_edit_hide2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.confirmUpdate:
			String name = update_address_name.getText().toString().trim();
			String tel = update_address_tel.getText().toString().trim();
			String detailAddress = update_address_address.getText().toString().trim();
			String pcd = regionText.getText().toString().trim();
			// Checks run in a fixed order (name, phone, detail, region), and the first failure
			// shows one toast and stops.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// checkTel shows its own toast on failure, so a false result just falls through to the
			// break with nothing more shown.
			if (checkTel(tel)) {
				if (TextUtils.isEmpty(detailAddress)) {
					Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if (TextUtils.isEmpty(pcd)) {
					Toast.makeText(this, "地区不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				// A newly selected region takes precedence over the original one
				if (newObject != null) {
					try {
						// This repeats the checks with an exact length of 11 for the phone, so a
						// number that checkMyPhone accepts but that is not 11 characters long gets
						// the phone-error toast here.
						if (name.length() > 0 && tel.length() == 11 && detailAddress.length() > 0 && pcd.length() > 0) {
							newObject.put("linkMan", name);
							newObject.put("linkTel", tel);
							newObject.put("address", detailAddress);
							startTask(UPDATA, newObject);
						} else {
							Toast.makeText(this, "手机号输入错误", Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Leaving the case here keeps object from being sent as well when a new region
					// was picked.
					break;
				}
				if (object != null) {
					try {
						if (name.length() > 0 && tel.length() == 11 && detailAddress.length() > 0 && pcd.length() > 0) {
							object.put("linkMan", name);
							object.put("linkTel", tel);
							object.put("address", detailAddress);
							startTask(UPDATA, object);
						} else {
							Toast.makeText(this, "手机号输入错误", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			break;
		case R.id.ll_edit_hide2:
			Tools.hideSoftKeybord(this);
			break;
		case R.id.currentPassword:
			Intent provinceIntent = new Intent(this, ProvinceListActivity.class);
			// Request code 0; onActivityResult checks neither the request code nor the result
			// code, only whether data came back.
			this.startActivityForResult(provinceIntent, 0);
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Province p = (Province) data.getSerializableExtra("province");
			City c = (City) data.getSerializableExtra("city");
			District d = (District) data.getSerializableExtra("district");
			// The picker's ids are strings parsed to int, so a non-numeric id throws
			// NumberFormatException here.
			address.setProvinceId(Integer.parseInt(p.getId()));
			address.setProvinceName(p.getName());
			address.setCityId(Integer.parseInt(c.getId()));
			address.setCityName(c.getName());
			address.setDistrictId(Integer.parseInt(d.getId()));
			address.setDistrictName(d.getName());
		}
		try {
			// Rebuilt on every return from the picker, even with no data, in which case it repeats
			// the record's current region and confirm then takes the newObject path.
			newObject = new JSONObject();
			newObject.put("id", address.getTid());
			newObject.put("provinceId", address.getProvinceId());
			newObject.put("provinceName", address.getProvinceName());
			newObject.put("cityId", address.getCityId());
			newObject.put("cityName", address.getCityName());
			newObject.put("districtId", address.getDistrictId());
			newObject.put("districtName", address.getDistrictName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 城市选择完成
		regionText.setText(address.getProvinceName() + " - " + address.getCityName() + " - "
				+ address.getDistrictName());

	}

	@Override
	protected Object runTask(int taskId, Object... obj) {
		if (taskId == UPDATA) {
			try {
				// If the service call throws, control falls through to the base class's runTask,
				// and its result is what notifyTaskCompleted receives.
				return service.updateTakeAddress(this, accessToken, (JSONObject) obj[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.runTask(taskId, obj);
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		// A null result shows a failure toast and leaves the screen open so the user can retry.
		if (taskId == UPDATA && result != null) {
			ExtJsonForm extJsonForm = (ExtJsonForm) result;
			if (extJsonForm.getCode() == 200) {
				// Only a default address (isDefault 1) is mirrored into the cached User, and the
				// region is already in address from onActivityResult, so the cached copy matches
				// what was sent.
				if (address != null && address.getIsDefault() == 1) {
					String name = update_address_name.getText().toString().trim();
					String tel = update_address_tel.getText().toString().trim();
					String detailAddress = update_address_address.getText().toString().trim();
					address.setLinkMan(name);
					address.setLinkTel(tel);
					address.setAddress(detailAddress);
					User user = Dto.getUser(this);
					user.setTakeAddress(address);
					Dto.setUser(this, user);
				}
				this.finish();
			} else {
				Toast.makeText(this, extJsonForm.getMsg(), Toast.LENGTH_SHORT).show();
				this.finish();
			}
		} else {
			Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true only for a non-empty number that CheckDataUtils.checkMyPhone accepts, and each
	 * rejection shows its own toast.
	 */
	private boolean checkTel(String tel) {
		boolean flag = false;
		if (TextUtils.isEmpty(tel)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (!CheckDataUtils.checkMyPhone(tel)) {
				Toast.makeText(this, "手机号不符合", Toast.LENGTH_SHORT).show();
			} else {
				flag = true;
			}
		}

		return flag;
	}
}
