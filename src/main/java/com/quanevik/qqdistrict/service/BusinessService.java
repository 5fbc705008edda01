package com.quanevik.qqdistrict.service;

import android.content.Context;

import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.MyCouponView;

import org.json.JSONObject;

/**
 * Every call takes a Context first. Only getMyCouponListByShopId returns a JSONResult and declares
 * no checked exception. All others return ExtJsonForm and throw Exception.
 */
public interface BusinessService {

	JSONResult<MyCouponView> getMyCouponListByShopId(Context ctx, String token, int page);

	ExtJsonForm getCircleListByDistrict(Context ctx, String params) throws Exception;

	ExtJsonForm getCircleListByCity(Context ctx, String params) throws Exception;

	ExtJsonForm getGoodsTypeList(Context ctx) throws Exception;

	ExtJsonForm getReceiveState(Context ctx, String params, int id) throws Exception;

	ExtJsonForm getCouponCode(Context ctx, String token, int couponId) throws Exception;

	ExtJsonForm getYaoInfo(Context ctx, JSONObject params) throws Exception;

	ExtJsonForm getYaoInfoByShopId(Context ctx, int shopId, int state) throws Exception;

	ExtJsonForm getGoodsByGoodsCode(Context ctx, String text, int id) throws Exception;

	ExtJsonForm getOrderInfoForScan(Context ctx, String token, JSONObject params) throws Exception;

	ExtJsonForm getCarAbout(Context ctx) throws Exception;

	ExtJsonForm addCarInfo(Context ctx, String token, JSONObject params) throws Exception;

	ExtJsonForm isCarInfo(Context ctx, String plateNumber) throws Exception;

	ExtJsonForm getCurrentParkInfo(Context ctx, String token) throws Exception;

	/**
	 * carId and userTicketId are Strings here, while MyCarView.tid is an int, so convert before
	 * calling.
	 */
	ExtJsonForm startPark(Context ctx, String token, String carId, String userTicketId) throws Exception;

	ExtJsonForm endPark(Context ctx, String token) throws Exception;

	ExtJsonForm payParkCost(Context ctx, String token, JSONObject params) throws Exception;
}
