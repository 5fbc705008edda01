/*
 * Declares the calls for coupons, business circles, goods types, beacon lookups, scanned goods and
 * orders, and the car and parking flow. Only getMyCouponListByShopId returns a typed JSONResult
 * with no declared exception. Every other call returns ExtJsonForm and declares throws Exception.
 */
package com.quanevik.qqdistrict.service;

import android.content.Context;

import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.MyCouponView;

import org.json.JSONObject;

public interface BusinessService {

	JSONResult<MyCouponView> getMyCouponListByShopId(Context ctx, String token, int shopId);

	/**
	 * Both circle lookups take their id as a String, not an int.
	 */
	ExtJsonForm getCircleListByDistrict(Context ctx, String districtId) throws Exception;

	ExtJsonForm getCircleListByCity(Context ctx, String cityId) throws Exception;

	ExtJsonForm getGoodsTypeList(Context ctx) throws Exception;

	ExtJsonForm getReceiveState(Context ctx, String token, int couponId) throws Exception;

	ExtJsonForm getCouponCode(Context ctx, String token, int couponId) throws Exception;

	ExtJsonForm getYaoInfo(Context ctx, JSONObject params) throws Exception;

	ExtJsonForm getYaoInfoByShopId(Context ctx, int major, int minor) throws Exception;

	/**
	 * Looks goods up by a String code plus an int goodsType rather than by a numeric id.
	 */
	ExtJsonForm getGoodsByGoodsCode(Context ctx, String code, int goodsType) throws Exception;

	ExtJsonForm getOrderInfoForScan(Context ctx, String token, JSONObject params) throws Exception;

	ExtJsonForm getCarAbout(Context ctx) throws Exception;

	ExtJsonForm addCarInfo(Context ctx, String token, JSONObject params) throws Exception;

	/**
	 * Takes only the token, with no car id.
	 */
	ExtJsonForm isCarInfo(Context ctx, String token) throws Exception;

	ExtJsonForm getCurrentParkInfo(Context ctx, String token) throws Exception;

	/**
	 * major and minor are Strings here, while a beacon's are ints, so convert before
	 * calling.
	 */
	ExtJsonForm startPark(Context ctx, String token, String major, String minor) throws Exception;

	ExtJsonForm endPark(Context ctx, String token) throws Exception;

	ExtJsonForm payParkCost(Context ctx, String token, JSONObject params) throws Exception;
}
