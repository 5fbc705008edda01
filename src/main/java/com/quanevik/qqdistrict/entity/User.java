/*
 * A bean of getters and setters whose only logic is the avatar. setImage turns a Bitmap into PNG
 * bytes held in image, and getImage decodes them back. Every other field is stored and returned as
 * given.
 */
package com.quanevik.qqdistrict.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quanevik.qqdistrict.json.model.DistrictAll;
import com.quanevik.qqdistrict.json.model.TakeAddress;
import com.quanevik.qqdistrict.json.model.UserInfoView;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * 本地保存的用户状态（整个对象序列化存入 SharedPreferences）：
 * 登录账号、所选城市/区县/商圈、定位、商圈筛选数据、默认收货地址、个人资料和头像。
 * Bitmap 不能序列化，头像以 PNG 字节保存。
 */
public class User implements Serializable {

	private String name;
	private String cityId;
	private String cityName;
	private String districtId;
	private String districtName;
	private String businessId;
	private String businessName;
	/**
	 * HomeMapActivity reads this as the fallback map centre, and it may be null.
	 */
	private UserLocation location;
	private List<DistrictAll> districtAll;
	private TakeAddress takeAddress;
	private UserInfoView userInfo;
	/**
	 * Null means no avatar; otherwise it holds the PNG bytes written by setImage.
	 */
	private byte[] image;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public UserLocation getLocation() {
		return location;
	}

	public void setLocation(UserLocation location) {
		this.location = location;
	}

	public List<DistrictAll> getDistrictAll() {
		return districtAll;
	}

	public void setDistrictAll(List<DistrictAll> districtAll) {
		this.districtAll = districtAll;
	}

	public TakeAddress getTakeAddress() {
		return takeAddress;
	}

	public void setTakeAddress(TakeAddress takeAddress) {
		this.takeAddress = takeAddress;
	}

	public UserInfoView getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoView userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * 头像；没有头像时返回 null。
	 */
	public Bitmap getImage() {
		// Decoding runs on every call and yields a new Bitmap each time, so a caller that needs
		// the avatar often can keep the result.
		return image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	public void setImage(Bitmap bitmap) {
		// A null bitmap clears the avatar, so getImage then returns null.
		if (bitmap == null) {
			image = null;
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 does not change the bytes, and a round trip
		// keeps the pixels.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		image = out.toByteArray();
	}
}
