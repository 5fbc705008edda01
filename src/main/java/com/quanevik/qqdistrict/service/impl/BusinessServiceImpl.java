/*
 * Collects endpoints for business circles, categories, yao info, parking, coupons and scanned
 * goods or orders. Each method packs its arguments into a string map, sends it through HttpHelper,
 * and parses the reply with ParseJson.parseExtJson. All methods but one return that envelope
 * without a status check and pass exceptions up; getMyCouponListByShopId instead maps code 200 to
 * result code 1 and any exception to -1. Some calls pass a fourth text argument to HttpHelper,
 * while the rest use the three-argument form. The class keeps no fields, so calls share no state.
 */
package com.quanevik.qqdistrict.service.impl;

import android.content.Context;

import com.quanevik.qqdistrict.http.HttpHelper;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.MyCouponView;
import com.quanevik.qqdistrict.service.BusinessService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BusinessServiceImpl implements BusinessService {

	@Override
	public ExtJsonForm getCircleListByDistrict(Context context, String districtId)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// districtId is put in unchanged, so a null id is stored as a null value; this is the only
		// GET call in this class, and it uses the four-argument form.
		params.put("districtId", districtId);
		String data_business_list = HttpHelper.sendGet(context,
				"circle/getCircleByDistrictId.json", params, "商圈列表：");
		return ParseJson.parseExtJson(data_business_list);
	}

	@Override
	public ExtJsonForm getGoodsTypeList(Context context) throws Exception {
		// Same category path as AllDataServiceImpl.getAllClassify, but sent as a POST with a null
		// map.
		String data_goodstype_list = HttpHelper.sendPost(context,
				"category/getCategoryList.json", null);

		return ParseJson.parseExtJson(data_goodstype_list);
	}

	@Override
	public ExtJsonForm getCircleListByCity(Context context, String cityId)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cityId", cityId);

		// The path asks for districts together with their circles by city id, so the reply holds
		// more than a flat circle list.
		String data_circle_list = HttpHelper.sendPost(context,
				"district/getDistrictAndCircleByCityId.json", params);
		return ParseJson.parseExtJson(data_circle_list);
	}

	@Override
	public ExtJsonForm getYaoInfo(Context context, JSONObject obj)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("jsonStr", obj.toString());
		String data_yao_info = HttpHelper.sendPost(context,
				"yaoInfo/getYaoInfo.json", params);
		return ParseJson.parseExtJson(data_yao_info);
	}

	@Override
	public ExtJsonForm getCurrentParkInfo(Context context, String accessToken)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		String data_park_info = HttpHelper.sendPost(context,
				"park/getCurrentParkInfo.json", params);

		return ParseJson.parseExtJson(data_park_info);
	}

	@Override
	public ExtJsonForm isCarInfo(Context context, String accessToken)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		String data_is_car_info = HttpHelper.sendPost(context,
				"park/isCarInfo.json", params);
		return ParseJson.parseExtJson(data_is_car_info);
	}

	@Override
	public ExtJsonForm startPark(Context context, String accessToken,
			String major, String minor) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// major and minor are Strings here but ints in getYaoInfoByShopId; either way they reach
		// the map as text, so 10001 is "10001".
		params.put("accessToken", accessToken);
		params.put("major", major);
		params.put("minor", minor);

		String data_start_park = HttpHelper.sendPost(context,
				"park/startPark.json", params, "开始停车");

		return ParseJson.parseExtJson(data_start_park);
	}

	@Override
	public ExtJsonForm addCarInfo(Context context, String accessToken,
			JSONObject obj) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("jsonStr", obj.toString());
		String data_add_car_info = HttpHelper.sendPost(context,
				"park/addCarInfo.json", params);

		return ParseJson.parseExtJson(data_add_car_info);
	}

	@Override
	public ExtJsonForm endPark(Context context, String accessToken)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Only the token is sent, so which parking session ends is not chosen on this side;
		// endPark carries no identifiers from startPark.
		params.put("accessToken", accessToken);
		String data_end_park = HttpHelper.sendPost(context,
				"park/endPark.json", params);

		return ParseJson.parseExtJson(data_end_park);
	}

	@Override
	public ExtJsonForm payParkCost(Context context, String accessToken,
			JSONObject obj) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		// The payment details travel inside jsonStr next to the token, and the call passes a
		// fourth text argument to sendPost.
		params.put("jsonStr", obj.toString());
		String data_pay_park_cost = HttpHelper.sendPost(context,
				"park/payParkCost.json", params, "支付结束停车");
		return ParseJson.parseExtJson(data_pay_park_cost);
	}

	@Override
	public ExtJsonForm getCouponCode(Context context, String accessToken,
			int couponId) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		// couponId + "" yields the same text as String.valueOf, so 35 becomes "35";
		// getReceiveState sends the same pair of keys to another path.
		params.put("couponId", couponId + "");
		String data_get_coupon_code = HttpHelper.sendPost(context,
				"yaoInfo/getCouponCode.json", params);

		return ParseJson.parseExtJson(data_get_coupon_code);
	}

	@Override
	public ExtJsonForm getGoodsByGoodsCode(Context context, String code,
			int goodsType) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("goodsCode", code);
		// The goodsType argument is sent under the key "type", not "goodsType" as in
		// AllDataServiceImpl.setGoodsState.
		params.put("type", goodsType + "");
		String data_goos_code_detail = HttpHelper.sendPost(context,
				"goods/getGoodsByGoodsCode.json", params, "根据商品编号获得实物商品详情:");
		return ParseJson.parseExtJson(data_goos_code_detail);
	}

	/**
	 * 扫码订单详情
	 */
	@Override
	public ExtJsonForm getOrderInfoForScan(Context context, String accessToken,
			JSONObject obj) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("jsonStr", obj.toString());
		String data_order_info_for_scan = HttpHelper.sendPost(context,
				"order/getOrderInfoForScan.json", params, "获取扫码订单相关信息用于回显");
		return ParseJson.parseExtJson(data_order_info_for_scan);
	}

	@Override
	public ExtJsonForm getCarAbout(Context context) throws Exception {
		// No parameters are sent; the map argument is null.
		String car_about = HttpHelper.sendPost(context,
				"park/getCarAbout.json", null);

		return ParseJson.parseExtJson(car_about);
	}

	/**
	 * 根据商家ID获取优惠券列表
	 */
	@Override
	public JSONResult<MyCouponView> getMyCouponListByShopId(Context context,
			String accessToken, int shopId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("shopId", shopId + "");

		JSONResult<MyCouponView> jsonResult = new JSONResult<MyCouponView>();

		try {
			String data = HttpHelper.sendPost(context,
					"yaoInfo/getMyCouponListByShopId.json", params,
					"根据商家ID获取优惠券列表");
			ExtJsonForm ejf = ParseJson.parseExtJson(data);
			// Only 200 counts as success. If parseArray throws after setCode(1), the catch resets
			// the code to -1; any other server code leaves code and list as the constructor set
			// them.
			if (ejf.getCode() == 200) {
				jsonResult.setCode(1);
				List<MyCouponView> lists = ParseJson.parseArray(ejf.getObj(),
						MyCouponView.class);
				jsonResult.setList(lists);
			}
		} catch (Exception e) {
			jsonResult.setCode(-1);
			e.printStackTrace();
		}

		return jsonResult;
	}

	/**
	 * 根据 major/minor 获取商家的摇一摇信息（yaoInfo/getYaoInfoListByShopId.json）
	 */
	@Override
	public ExtJsonForm getYaoInfoByShopId(Context context, int major, int minor)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// The ints are joined to text by concatenation, so major 3 is sent as "3"; no access token
		// is sent.
		params.put("major", major + "");
		params.put("minor", minor + "");

		String data_yao_info_shop = HttpHelper.sendPost(context,
				"yaoInfo/getYaoInfoListByShopId.json", params);

		return ParseJson.parseExtJson(data_yao_info_shop);
	}

	/**
	 * 获取优惠券当天领取状态
	 */
	@Override
	public ExtJsonForm getReceiveState(Context context, String accessToken,
			int couponId) throws Exception {

		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		// Same keys as getCouponCode, with couponId converted by String.valueOf instead of
		// concatenation; both give identical text.
		params.put("couponId", String.valueOf(couponId));
		String data_get_receive_state = HttpHelper.sendPost(context,
				"yaoInfo/getReceiveState.json", params, "获取优惠券当天领取状态");
		return ParseJson.parseExtJson(data_get_receive_state);
	}

}
