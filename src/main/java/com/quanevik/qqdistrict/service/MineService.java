/*
 * Declares the calls behind the user's own pages: messages and replies, friends' news, parking
 * coupons and records, cars, coupons, collected shops and goods, pickup addresses, profile image,
 * password and name changes, and feedback. Each call takes an Android Context, and all but
 * getPublicMsgReplyList, getFeedback and sendFeedback also take a token. Methods returning
 * ExtJsonForm declare throws Exception; those returning JSONResult do not, except
 * getListTakeAddress, which does.
 */
package com.quanevik.qqdistrict.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.GoodsView;
import com.quanevik.qqdistrict.json.model.MyCarView;
import com.quanevik.qqdistrict.json.model.MyCouponView;
import com.quanevik.qqdistrict.json.model.MyParkView;
import com.quanevik.qqdistrict.json.model.PublicNewsView;
import com.quanevik.qqdistrict.json.model.ShopView;
import com.quanevik.qqdistrict.json.model.StopCarView;
import com.quanevik.qqdistrict.json.model.TakeAddress;
import com.quanevik.qqdistrict.json.model.UserInfoView;

import java.util.Map;

import org.json.JSONObject;

public interface MineService {

	ExtJsonForm getPublicMsgReplyList(Context ctx, JSONObject params) throws Exception;

	ExtJsonForm getMyReply(Context ctx, String token, JSONObject data) throws Exception;

	ExtJsonForm getMyMsgInfo(Context ctx, String token, JSONObject data) throws Exception;

	ExtJsonForm addMsg(Context ctx, String token, JSONObject data) throws Exception;

	ExtJsonForm getMsgCount(Context ctx, String token) throws Exception;

	JSONResult<PublicNewsView> getFriendsNews(Context ctx, String token, JSONObject data);

	JSONResult<MyParkView> getMyAllParkCouponList(Context ctx, String token);

	JSONResult<MyCarView> getCarList(Context ctx, String token);

	/**
	 * Takes the car park id as an int, the same type CurrentParkInfo uses for its carParkId;
	 * getDefaultParkCost does the same.
	 */
	ExtJsonForm getMyParkCouponList(Context ctx, String token, int carParkId) throws Exception;

	JSONResult<StopCarView> getParkInfoList(Context ctx, String token, JSONObject data);

	ExtJsonForm getDefaultParkCost(Context ctx, String token, int carParkId) throws Exception;

	JSONResult<UserInfoView> getUserInfo(Context ctx, String token);

	/**
	 * setDefaultCarInfo, deleteCar, setDefTakeAddress and deleteTakeAddress take the id as Object,
	 * so the compiler does not check what is passed.
	 */
	ExtJsonForm setDefaultCarInfo(Context ctx, String token, Object carId) throws Exception;

	ExtJsonForm deleteCar(Context ctx, String token, Object carId) throws Exception;

	JSONResult<MyCouponView> getMyCouponList(Context ctx, String token);

	/**
	 * The coupon is passed as a String, not as an int id.
	 */
	ExtJsonForm getCouponInfo(Context ctx, String token, String coupon) throws Exception;

	JSONResult<ShopView> getMyCollectBusiness(Context ctx, String token, JSONObject data);

	JSONResult<GoodsView> getMyCollectGoods(Context ctx, String token, JSONObject data);

	JSONResult<TakeAddress> getListTakeAddress(Context ctx, String token) throws Exception;

	ExtJsonForm setDefTakeAddress(Context ctx, String token, Object id) throws Exception;

	ExtJsonForm deleteTakeAddress(Context ctx, String token, Object id) throws Exception;

	/**
	 * Unlike setDefTakeAddress and deleteTakeAddress, which take only an id, the update carries
	 * the address fields in a JSONObject.
	 */
	ExtJsonForm updateTakeAddress(Context ctx, String token, JSONObject data) throws Exception;

	ExtJsonForm getDefTakeAddress(Context ctx, String token) throws Exception;

	ExtJsonForm addTakeAddress(Context ctx, String token, JSONObject data) throws Exception;

	/**
	 * Unlike every other method here that takes a token, token comes last, after the image path
	 * and the Bitmap.
	 */
	ExtJsonForm setHeadImage(Context ctx, String userInfoPath, Bitmap image, String token) throws Exception;

	/**
	 * updatePassword and updateUsername each take two String values after token. Their order
	 * matters, and because both share one type, the compiler cannot catch a swap.
	 */
	ExtJsonForm updatePassword(Context ctx, String token, String currentPassword, String newPassword) throws Exception;

	ExtJsonForm updateUsername(Context ctx, String token, String field, String value) throws Exception;

	ExtJsonForm getFeedback(Context ctx, JSONObject params) throws Exception;

	/**
	 * Its data goes in a Map of String to String, where getFeedback takes a JSONObject.
	 */
	ExtJsonForm sendFeedback(Context ctx, Map<String, String> data) throws Exception;

}
