/*
 * Collects a contact name, phone number, region and street address, then submits them as one JSON
 * object through MineService. The region comes back from ProvinceListActivity in onActivityResult,
 * where its ids and names seed addressJsonObj. On confirm, addAddress validates the fields in a
 * fixed order and adds the address, linkMan and linkTel keys to that same object. It then starts
 * the ADD_ADDRESS task, which sends the object with the stored access token. The screen closes
 * only when the server answers with code 200.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.utils.CheckDataUtils;
import com.quanevik.qqdistrict.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加地址
 */
public class AddAddressActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Task id that runTask and notifyTaskCompleted both match for the submit request.
     */
    private static final int ADD_ADDRESS = 0x01;

    private MineService mineService = new MineServiceImpl();

    private EditText username, phone, address;
    private TextView location_tv;

    /**
     * Stays null until a region is picked; addAddress refuses to submit while it is null, and each
     * new pick replaces it.
     */
    private JSONObject addressJsonObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_add_address);
        initView();
    }

    private void initView() {
        getTitleActionBar().setBack(this);
        getTitleActionBar().setTitle(R.string.add_address);

        username = (EditText) findViewById(R.id.username);
        location_tv = (TextView) findViewById(R.id.location);
        location_tv.setOnClickListener(this);
        phone = (EditText) findViewById(R.id.phone);
        address = (EditText) findViewById(R.id.address);

        findViewById(R.id.confirmUpdate).setOnClickListener(this);
        // Tapping this area hides the soft keyboard.
        findViewById(R.id.ll_edit_hide1).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.confirmUpdate:
                addAddress();
                break;
            case R.id.location:
                // Request code 0 is used, but onActivityResult checks neither it nor the result
                // code, only whether data is present.
                startActivityForResult(new Intent(AddAddressActivity.this,
                        ProvinceListActivity.class), 0);
                break;
            case R.id.ll_edit_hide1:
                Tools.hideSoftKeybord(AddAddressActivity.this);
                break;
        }
    }

    @Override
    protected Object runTask(int taskId) {
        Object o = null;
        if (taskId == ADD_ADDRESS) {
            try {
                // Any failure here, including one in the token lookup, is printed, and o is
                // returned as null.
                AccessTokens accessTokens = Dto.getTokens(AddAddressActivity.this);
                o = mineService.addTakeAddress(AddAddressActivity.this,accessTokens.getAccessToken(),
                        addressJsonObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            o = super.runTask(taskId);
        }
        return o;
    }

    @Override
    protected void notifyTaskCompleted(int taskId, Object result) {
        // Only code 200 closes the screen; a null result or any other code leaves the form filled
        // in so the user can retry.
        if (taskId == ADD_ADDRESS && result != null) {
            ExtJsonForm addAddressJsonForm = (ExtJsonForm) result;
            if (addAddressJsonForm.getCode() == 200) {
                finish();
            }
        }
    }

    private void addAddress() {
        // Checks run as name, phone, region, street address, then phone length, and the first
        // failure shows a toast and stops.
        if (TextUtils.isEmpty(username.getText().toString())) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (checkTel(phone.getText().toString().trim())) {
            if (addressJsonObj == null) {
                Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(address.getText().toString())) {
                Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    String tel = phone.getText().toString().trim();
                    // This is on top of checkTel, so only a trimmed number of exactly 11
                    // characters, such as "13800000000", is sent.
                    if (tel.length() == 11) {
                        // These keys are added to the region object, so a repeated submit
                        // overwrites them and keeps the same region fields.
                        addressJsonObj.put("address", address.getText()
                                .toString());
                        addressJsonObj.put("linkMan", username.getText()
                                .toString());
                        addressJsonObj.put("linkTel", tel);
                        startTask(ADD_ADDRESS);
                    } else {
                        Toast.makeText(this, "手机号不符合", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When no data comes back, for example after backing out of the picker, the earlier
        // selection and label are kept.
        if (data != null) {
            Province province = (Province) data
                    .getSerializableExtra("province");
            City city = (City) data.getSerializableExtra("city");
            District district = (District) data
                    .getSerializableExtra("district");

            // A fresh object per pick drops any address, linkMan or linkTel keys left from an
            // earlier submit attempt.
            addressJsonObj = new JSONObject();

            try {
                addressJsonObj.put("provinceId", province.getId());
                addressJsonObj.put("provinceName", province.getName());
                addressJsonObj.put("cityId", city.getId());
                addressJsonObj.put("cityName", city.getName());
                addressJsonObj.put("districtId", district.getId());
                addressJsonObj.put("districtName", district.getName());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The label shows only the city and district; the province is stored in the JSON but
            // not displayed.
            location_tv.setText(city.getName() + " - " + district.getName());
        }
    }

    /**
     * Returns true only for a non-empty number that CheckDataUtils.checkMyPhone accepts; each
     * rejection shows its own toast.
     */
    private boolean checkTel(String mobile) {
        boolean flag = false;
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!CheckDataUtils.checkMyPhone(mobile)) {
            Toast.makeText(this, "手机号不符合", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }
}
