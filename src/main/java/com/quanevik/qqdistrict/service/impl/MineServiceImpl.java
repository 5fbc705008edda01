/*
 * Wraps the member-area server calls (feedback, profile and password changes, delivery addresses,
 * saved goods and shops, circle messages and replies, coupons, parking, cars and avatar upload),
 * one method per call. Most methods put the caller's accessToken and, where needed, a JSONObject
 * serialized under "jsonStr" into a string map, post it to a relative path through
 * HttpHelper.sendPost, and turn the reply text into an ExtJsonForm with ParseJson.parseExtJson.
 * Methods returning ExtJsonForm let any exception reach the caller. Methods returning JSONResult
 * catch failures and report them through a numeric code instead. The class holds no fields, so
 * each call stands alone and calls need no order.
 */
package com.quanevik.qqdistrict.service.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.http.HttpHelper;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.JsonUtils;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.GoodsView;
import com.quanevik.qqdistrict.json.model.MyCarView;
import com.quanevik.qqdistrict.json.model.MyCouponView;
import com.quanevik.qqdistrict.json.model.MyParkView;
import com.quanevik.qqdistrict.json.model.PublicNewsView;
import com.quanevik.qqdistrict.json.model.ShopView;
import com.quanevik.qqdistrict.json.model.StopCarView;
import com.quanevik.qqdistrict.json.model.TakeAddress;
import com.quanevik.qqdistrict.json.model.UserInfoView;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.utils.Base64Coder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MineServiceImpl implements MineService {

    /**
     * Sends only the serialized issue under "jsonStr", with no accessToken; errors from the post
     * or the parse propagate to the caller.
     */
    public ExtJsonForm getFeedback(Context cxt, JSONObject issue)
            throws Exception {

        Map<String, String> paramters = new HashMap<String, String>();
        paramters.put("jsonStr", issue.toString());

        String feed_back = HttpHelper.sendPost(cxt, "memberApi/feedback.json",
                paramters);
        return ParseJson.parseExtJson(feed_back);

    }

    /**
     * Builds its result from the text that JsonUtils.sendFeedback() returns rather than from an
     * HttpHelper post.
     */
    public ExtJsonForm sendFeedback(Context cxt,
	    Map<String, String> parameters) throws Exception {
	String jsonData = JsonUtils.sendFeedback();
	return ParseJson.parseExtJson(jsonData);
    }

    /**
     * One endpoint serves every member field: the caller names the field to change in field, and
     * nameVal is posted as its new "value".
     */
    public ExtJsonForm updateUsername(Context cxt, String accessToken,
	    String field, String nameVal) throws Exception {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", accessToken);
	paramters.put("field", field);
	paramters.put("value", nameVal);

	String user_info = HttpHelper.sendPost(cxt,
		"memberApi/updateMemberInfo.json", paramters);

	return ParseJson.parseExtJson(user_info);
    }

    /**
     * Both passwords go out as plain form values under "oldPwd" and "newPwd"; whether the change
     * succeeded is read from the returned ExtJsonForm, since nothing here checks its code.
     */
    public ExtJsonForm updatePassword(Context cxt, String token,
	    String currentPassword, String newPassword) throws Exception {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", token);
	paramters.put("oldPwd", currentPassword);
	paramters.put("newPwd", newPassword);
	String response = HttpHelper.sendPost(cxt, "memberApi/updatePwd.json",
		paramters);

	return ParseJson.parseExtJson(response);
    }

    /**
     * List pattern shared by the JSONResult methods: post, parse the envelope, then parse its obj
     * payload into TakeAddress items.
     */
    public JSONResult<TakeAddress> getListTakeAddress(Context cxt,
	    String token) {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", token);

	JSONResult<TakeAddress> result = new JSONResult<TakeAddress>();

	try {
	    String jsonData = HttpHelper.sendPost(cxt,
		    "takeAddress/getTakeAddressList.json", paramters);

	    ExtJsonForm extJsonForm = ParseJson.parseExtJson(jsonData);
	    // Only a server code of 200 fills the result, and the server's 200 is translated to 1. Any
	    // other code leaves the code at JSONResult's initial value and the list unset, so callers
	    // should test for 1 rather than for a non-negative value.
	    if (extJsonForm.getCode() == 200) {

		result.setCode(1);
		List<TakeAddress> lists = ParseJson.parseArray(
			extJsonForm.getObj(), TakeAddress.class);
		result.setList(lists);
	    }

	} catch (Exception e) {
	    // A failure in the post or in either parse is printed and reported as -1 instead of being
	    // thrown, which is why this method declares no checked exception.
	    e.printStackTrace();
	    result.setCode(-1);
	}

	return result;
    }

    /**
     * The whole address travels as one JSON string under "jsonStr"; its field names are set by the
     * caller's JSONObject.
     */
    public ExtJsonForm addTakeAddress(Context cxt, String accessToken,
	    JSONObject jsonObject) throws Exception {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", accessToken);
	paramters.put("jsonStr", jsonObject.toString());
	String jsonData = HttpHelper.sendPost(cxt,
		"takeAddress/saveAddress.json", paramters);
	return ParseJson.parseExtJson(jsonData);
    }

    /**
     * Returns the raw envelope, so the caller must read the default address out of its obj itself.
     */
    public ExtJsonForm getDefTakeAddress(Context cxt, String token)
	    throws Exception {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", token);
	String jsonData = HttpHelper.sendPost(cxt,
		"takeAddress/getDefTakeAddress.json", paramters);
	return ParseJson.parseExtJson(jsonData);
    }

    /**
     * Same request shape as addTakeAddress but posted to the update path; the record to change is
     * identified inside the JSON object.
     */
    public ExtJsonForm updateTakeAddress(Context cxt, String token,
	    JSONObject jsonObject) throws Exception {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", token);
	paramters.put("jsonStr", jsonObject.toString());
	String jsonData = HttpHelper.sendPost(cxt,
		"takeAddress/updTakeAddress.json", paramters);
	return ParseJson.parseExtJson(jsonData);
    }

    /**
     * jsonObject.toString() runs before the try block, so a null jsonObject throws
     * NullPointerException out of this method instead of producing a -1 result.
     */
    public JSONResult<GoodsView> getMyCollectGoods(Context cxt, String token,
	    JSONObject jsonObject) {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", token);
	paramters.put("jsonStr", jsonObject.toString());

	JSONResult<GoodsView> result = new JSONResult<GoodsView>();

	try {

	    String jsonData = HttpHelper.sendPost(cxt,
		    "goods/getCollectGoodsList.json", paramters);
	    ExtJsonForm extJsonForm = ParseJson.parseExtJson(jsonData);
	    // Same 200-to-1 translation as getListTakeAddress, with the payload parsed as GoodsView
	    // items.
	    if (extJsonForm.getCode() == 200) {

		result.setCode(1);
		List<GoodsView> lists = ParseJson.parseArray(
			extJsonForm.getObj(), GoodsView.class);
		result.setList(lists);
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	    result.setCode(-1);
	}

	return result;
    }

    /**
     * Identical flow to getMyCollectGoods, posted to the shop path and parsed as ShopView items.
     */
    public JSONResult<ShopView> getMyCollectBusiness(Context cxt,
	    String token, JSONObject jsonObject) {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", token);
	paramters.put("jsonStr", jsonObject.toString());

	JSONResult<ShopView> result = new JSONResult<ShopView>();

	try {
	    String jsonData = HttpHelper.sendPost(cxt,
		    "shop/getCollectShopList.json", paramters);

	    ExtJsonForm extJsonForm = ParseJson.parseExtJson(jsonData);
	    if (extJsonForm.getCode() == 200) {

		result.setCode(1);
		List<ShopView> lists = ParseJson.parseArray(
			extJsonForm.getObj(), ShopView.class);

		result.setList(lists);
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	    result.setCode(-1);
	}

	return result;
    }

    /**
     * Unlike the list methods, this one parses the payload as a single UserInfoView via
     * parseObject and stores it with setObj; the list stays unset.
     */
    public JSONResult<UserInfoView> getUserInfo(Context context,
	    String accessToken) {
	JSONResult<UserInfoView> jsonResult = new JSONResult<UserInfoView>();
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", accessToken);
	try {
	    String data = HttpHelper.sendPost(context,
		    "memberApi/getMemberInfo.json", paramters);
	    ExtJsonForm ejf = ParseJson.parseExtJson(data);
	    if (ejf.getCode() == 200) {
		jsonResult.setCode(1);
		jsonResult.setObj(ParseJson.parseObject(ejf.getObj(),
			UserInfoView.class));
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    jsonResult.setCode(-1);
	}
	return jsonResult;
    }

    /**
     * Uses the four-argument sendPost, passing an extra text label with the request.
     */
    public JSONResult<PublicNewsView> getFriendsNews(Context context,
	    String accessToken, JSONObject jsonObj) {
	JSONResult<PublicNewsView> jsonResult = new JSONResult<PublicNewsView>();
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", accessToken);
	paramters.put("jsonStr", jsonObj.toString());
	try {
	    String data = HttpHelper.sendPost(context,
		    "memberApi/getCirclePublicMsgList.json", paramters, "朋友圈公共消息：");
	    ExtJsonForm ejf = ParseJson.parseExtJson(data);
	    if (ejf.getCode() == 200) {
		jsonResult.setCode(1);
		jsonResult.setList(ParseJson.parseArray(ejf.getObj(),
			PublicNewsView.class));
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    jsonResult.setCode(-1);
	}
	return jsonResult;
    }

    /**
     * Posts a reply to a public message; the target message and reply text are carried inside the
     * JSON object.
     */
    public ExtJsonForm addMsg(Context cxt, String accessToken,
	    JSONObject jsonObject) throws Exception {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", accessToken);
	paramters.put("jsonStr", jsonObject.toString());
	String json_add_msg = HttpHelper.sendPost(cxt,
		"memberApi/addPublicMsgReply.json", paramters);
	return ParseJson.parseExtJson(json_add_msg);
    }

    /**
     * Only the token is sent; the count arrives inside the returned envelope.
     */
    public ExtJsonForm getMsgCount(Context cxt, String accessToken)
	    throws Exception {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", accessToken);
	String msgcount = HttpHelper.sendPost(cxt,
		"memberApi/getMyPublicMsgCount.json", paramters);
	return ParseJson.parseExtJson(msgcount);
    }

    /**
     * Paging or filter values, if any, come from the caller's JSON object; the list is left
     * unparsed inside the envelope.
     */
    public ExtJsonForm getMyMsgInfo(Context cxt, String accessToken,
	    JSONObject jsonObject) throws Exception {

	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", accessToken);
	paramters.put("jsonStr", jsonObject.toString());
	String json_get_mymsg = HttpHelper.sendPost(cxt,
		"memberApi/getMyPublicMsgList.json", paramters);
	return ParseJson.parseExtJson(json_get_mymsg);
    }

    public ExtJsonForm getMyReply(Context cxt, String accessToken,
	    JSONObject jsonObject) throws Exception {

	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", accessToken);
	paramters.put("jsonStr", jsonObject.toString());
	String json_get_myreply = HttpHelper.sendPost(cxt,
		"memberApi/getMyPublicMsgReplyList.json", paramters);
	return ParseJson.parseExtJson(json_get_myreply);
    }

    /**
     * The only method here that sends no accessToken, just the serialized query object.
     */
    public ExtJsonForm getPublicMsgReplyList(Context cxt,
	    JSONObject jsonObject) throws Exception {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("jsonStr", jsonObject.toString());
	String json_get_public_reply = HttpHelper.sendPost(cxt,
		"memberApi/getPublicMsgReplyList.json", paramters);
	return ParseJson.parseExtJson(json_get_public_reply);
    }

    /**
     * Same list pattern, posted under the yaoInfo path and parsed as MyCouponView items.
     */
    public JSONResult<MyCouponView> getMyCouponList(Context cxt, String token) {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", token);
	JSONResult<MyCouponView> result = new JSONResult<MyCouponView>();
	try {

	    String get_my_coupons = HttpHelper.sendPost(cxt,
		    "yaoInfo/getMyCouponList.json", paramters);
	    ExtJsonForm extJsonForm = ParseJson.parseExtJson(get_my_coupons);
	    if (extJsonForm.getCode() == 200) {

		result.setCode(1);
		List<MyCouponView> lits = ParseJson.parseArray(
			extJsonForm.getObj(), MyCouponView.class);

		result.setList(lits);
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	    result.setCode(-1);
	}
	return result;
    }

    /**
     * Same list pattern for parking coupons across all car parks, parsed as MyParkView items.
     */
    public JSONResult<MyParkView> getMyAllParkCouponList(Context cxt,
	    String token) {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", token);

	JSONResult<MyParkView> result = new JSONResult<MyParkView>();
	try {

	    String get_my_park_coupons = HttpHelper.sendPost(cxt,
		    "park/getMyAllParkCouponList.json", paramters);

	    ExtJsonForm extJsonForm = ParseJson
		    .parseExtJson(get_my_park_coupons);
	    if (extJsonForm.getCode() == 200) {

		result.setCode(1);
		List<MyParkView> lists = ParseJson.parseArray(
			extJsonForm.getObj(), MyParkView.class);

		result.setList(lists);
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	    result.setCode(-1);
	}
	return result;
    }

    /**
     * Takes a query object as well as the token; jsonObject is serialized before the try, so null
     * fails outside the -1 handling.
     */
    public JSONResult<StopCarView> getParkInfoList(Context cxt, String token,
	    JSONObject jsonObject) {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", token);
	paramters.put("jsonStr", jsonObject.toString());

	JSONResult<StopCarView> result = new JSONResult<StopCarView>();

	try {
	    String get_my_park = HttpHelper.sendPost(cxt,
		    "park/getParkInfoList.json", paramters);

	    ExtJsonForm extJsonForm = ParseJson.parseExtJson(get_my_park);
	    // On a 200 code the payload becomes StopCarView items; other codes return the result with
	    // no list.
	    if (extJsonForm.getCode() == 200) {

		result.setCode(1);

		List<StopCarView> lists = ParseJson.parseArray(
			extJsonForm.getObj(), StopCarView.class);

		result.setList(lists);
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	    result.setCode(-1);
	}
	return result;
    }

    /**
     * The coupon is identified by the string sent as "couponCodeId"; the detail comes back
     * unparsed in the envelope.
     */
    public ExtJsonForm getCouponInfo(Context cxt, String token, String coupon)
	    throws Exception {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", token);
	paramters.put("couponCodeId", coupon);
	String get_coupon_info = HttpHelper.sendPost(cxt,
		"yaoInfo/getCouponInfo.json", paramters);
	return ParseJson.parseExtJson(get_coupon_info);
    }

    /**
     * Uploads the bitmap itself instead of going through HttpHelper, building its own client and
     * absolute URL.
     */
    public ExtJsonForm setHeadImage(Context cxt, String userInfoPath,
	    Bitmap image, String accessToken) throws Exception {

	ExtJsonForm form = null;
	String result_data = null;
	// ConfigInfo.SERVER is prefixed here because this path is absolute, while the other methods
	// pass relative paths to HttpHelper.
	String imageUrl = ConfigInfo.SERVER + "/api/file/UpImageForByte.json";

	ByteArrayOutputStream baos = new ByteArrayOutputStream();

	// Re-encodes as JPEG at quality 60 (on Android's 0 to 100 scale) to cut the upload size before
	// encoding.
	image.compress(Bitmap.CompressFormat.JPEG, 60, baos);
	byte[] b = baos.toByteArray();

	// Base64 turns the JPEG bytes into text so they can travel as an ordinary form field named
	// "imageFile".
	String encodedData = new String(Base64Coder.encodeLines(b));
	HttpClient httpclient = new DefaultHttpClient();
	List<NameValuePair> formparams = new ArrayList<NameValuePair>();
	formparams.add(new BasicNameValuePair("imageFile", encodedData));
	formparams.add(new BasicNameValuePair("accessToken", accessToken));
	HttpPost httppost = new HttpPost(imageUrl);
	try {
	    // The form is URL-encoded as UTF-8, so the Base64 text and token are escaped for the
	    // request body.
	    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
	    httppost.setEntity(entity);
	    HttpResponse response = httpclient.execute(httppost);
	    // Only an HTTP 200 response is read and parsed; any other status leaves form null.
	    if (200 == response.getStatusLine().getStatusCode()) {
		HttpEntity e = response.getEntity();
		result_data = EntityUtils.toString(e);
		form = ParseJson.parseExtJson(result_data);

	    }
	    httpclient.getConnectionManager().shutdown();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return form;
    }

    /**
     * id is converted with String.valueOf, so a null id is posted as the text "null" instead of
     * failing here.
     */
    public ExtJsonForm setDefTakeAddress(Context cxt, String accessToken,
	    Object id) throws Exception {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", accessToken);
	paramters.put("id", String.valueOf(id));
	String set_def_address = HttpHelper.sendPost(cxt,
		"takeAddress/setDefaulAddress.json", paramters);
	return ParseJson.parseExtJson(set_def_address);
    }

    /**
     * Same id conversion as setDefTakeAddress, posted to the delete path.
     */
    public ExtJsonForm deleteTakeAddress(Context cxt, String accessToken,
	    Object id) throws Exception {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", accessToken);
	paramters.put("id", String.valueOf(id));
	String delete_address = HttpHelper.sendPost(cxt,
		"takeAddress/deleteAddress.json", paramters);

	return ParseJson.parseExtJson(delete_address);
    }

    /**
     * Narrows the coupon list to one car park, whose int id is posted as text; a label is passed
     * as sendPost's fourth argument.
     */
    public ExtJsonForm getMyParkCouponList(Context cxt, String accessToken,
	    int carParkId) throws Exception {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", accessToken);
	paramters.put("carParkId", String.valueOf(carParkId));
	String get_coupon_info = HttpHelper.sendPost(cxt,
		"park/getMyParkCouponList.json", paramters, "获取我的某个停车券列表");
	return ParseJson.parseExtJson(get_coupon_info);
    }

    /**
     * Same parameters as getMyParkCouponList, posted to the default-cost path.
     */
    public ExtJsonForm getDefaultParkCost(Context cxt, String accessToken,
	    int carParkId) throws Exception {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", accessToken);
	paramters.put("carParkId", String.valueOf(carParkId));
	String get_coupon_info = HttpHelper.sendPost(cxt,
		"park/getDefaultParkCost.json", paramters, "获取默认停车券");
	return ParseJson.parseExtJson(get_coupon_info);
    }

    // 获取所有车牌号码
    public JSONResult<MyCarView> getCarList(Context cxt, String accessToken) {
	// Same list pattern, with the payload parsed as MyCarView items.
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", accessToken);
	JSONResult<MyCarView> result = new JSONResult<MyCarView>();
	try {
	    String jsonData = HttpHelper.sendPost(cxt,
		    "park/getCarInfoList.json", paramters);
	    ExtJsonForm extJsonForm = ParseJson.parseExtJson(jsonData);
	    if (extJsonForm.getCode() == 200) {
		result.setCode(1);
		List<MyCarView> lists = ParseJson.parseArray(extJsonForm.getObj(),
			MyCarView.class);
		result.setList(lists);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    result.setCode(-1);
	}
	return result;
    }

    /**
     * carId may be any object; String.valueOf decides the text sent, so a null carId becomes
     * "null".
     */
    public ExtJsonForm deleteCar(Context cxt, String accessToken, Object carId)
	    throws Exception {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", accessToken);
	paramters.put("carId", String.valueOf(carId));
	String jsonData = HttpHelper.sendPost(cxt,
		"park/deleteCarInfoByCarId.json", paramters);
	return ParseJson.parseExtJson(jsonData);
    }

    /**
     * Same request shape as deleteCar, posted to the set-default path.
     */
    public ExtJsonForm setDefaultCarInfo(Context cxt, String accessToken,
	    Object carId) throws Exception {
	Map<String, String> paramters = new HashMap<String, String>();
	paramters.put("accessToken", accessToken);
	paramters.put("carId", String.valueOf(carId));
	String jsonData = HttpHelper.sendPost(cxt,
		"park/setDefaultCarInfo.json", paramters);
	return ParseJson.parseExtJson(jsonData);
    }

}
