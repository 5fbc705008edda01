/*
 * Wraps the order-related server calls: submit, pay, list, comment, confirm receipt, fetch
 * details, and upload a comment image. Each call posts the caller's accessToken plus a serialized
 * JSONObject or an id through HttpHelper.sendPost and parses the reply with
 * ParseJson.parseExtJson. getOrderList alone catches failures and reports them in a JSONResult
 * code. commentImg builds its own HTTP client and absolute URL. The class has no fields, so calls
 * are independent.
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
import com.quanevik.qqdistrict.json.model.Order;
import com.quanevik.qqdistrict.service.OrderService;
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

public class OrderServiceImpl implements OrderService {

	/**
	 * Builds its result from the text JsonUtils.getAllBulkOrder() returns; cxt is not passed on.
	 */
	public ExtJsonForm getAllBulkOrder(Context cxt) throws Exception {
		String data = JsonUtils.getAllBulkOrder();
		return ParseJson.parseExtJson(data);
	}

	/*
	 * 提交订单接口
	 * 
	 * @see
	 * com.quanevik.qqdistrict.service.OrderService#submintOrder(android
	 * .content.Context, java.lang.String, org.json.JSONObject)
	 */
	@Override
	public ExtJsonForm submintOrder(Context cxt, String accessToken,
			JSONObject jsonObj) throws Exception {
		// The order content travels as one JSON string under "jsonStr", and a label is passed as
		// sendPost's fourth argument.
		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("accessToken", accessToken);
		paramters.put("jsonStr", jsonObj.toString());

		String data = HttpHelper.sendPost(cxt, "order/submitOrder.json",
				paramters, "提交订单接口");
		return ParseJson.parseExtJson(data);
	}

	/*
	 * 支付订单接口
	 * 
	 * @see
	 * com.quanevik.qqdistrict.service.OrderService#payOrder(android.content
	 * .Context, java.lang.String, org.json.JSONObject)
	 */
	public ExtJsonForm payOrder(Context cxt, String accessToken,
			JSONObject jsonObj) throws Exception {
		// Same request shape as submintOrder, posted to the pay path; payment details come from
		// the caller's JSON object.
		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("accessToken", accessToken);
		paramters.put("jsonStr", jsonObj.toString());

		String data = HttpHelper.sendPost(cxt, "order/payOrder.json",
				paramters, "支付订单接口");
		return ParseJson.parseExtJson(data);
	}

	/*
	 * 获取订单列表接口
	 * 
	 * @see
	 * com.quanevik.qqdistrict.service.OrderService#getOrderList(android
	 * .content.Context, java.lang.String, org.json.JSONObject)
	 */
	public JSONResult<Order> getOrderList(Context cxt, String accessToken,
			JSONObject jsonObj) {
		// Returned as is whatever happens: code 1 with the parsed Order list on a server 200, -1
		// on any exception, otherwise unchanged.
		JSONResult<Order> result = new JSONResult<Order>();

		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("accessToken", accessToken);
		paramters.put("jsonStr", jsonObj.toString());
		try {

			String data = HttpHelper.sendPost(cxt, "order/getOrderList.json",
					paramters);
			ExtJsonForm ejf = ParseJson.parseExtJson(data);
			if (ejf.getCode() == 200) {

				result.setCode(1);

				List<Order> datas = ParseJson.parseArray(ejf.getObj(),
						Order.class);

				result.setList(datas);
			}

		} catch (Exception e) {
			// Post and parse failures are printed and turned into -1 rather than thrown.
			e.printStackTrace();
			result.setCode(-1);
		}
		return result;
	}

	/*
	 * 订单评价接口
	 * 
	 * @see
	 * com.quanevik.qqdistrict.service.OrderService#commentOrder(android
	 * .content.Context, java.lang.String, org.json.JSONObject)
	 */
	public ExtJsonForm commentOrder(Context cxt, String accessToken,
			JSONObject jsonObj) throws Exception {
		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("accessToken", accessToken);
		paramters.put("jsonStr", jsonObj.toString());

		String data = HttpHelper.sendPost(cxt, "order/commentOrder.json",
				paramters, "订单评价接口");
		return ParseJson.parseExtJson(data);
	}

	/*
	 * 确认收货接口
	 * 
	 * @see
	 * com.quanevik.qqdistrict.service.OrderService#confirmOrder(android
	 * .content.Context, java.lang.String, int)
	 */
	public ExtJsonForm confirmOrder(Context cxt, String accessToken, int orderId)
			throws Exception {
		// The int order id is posted as its decimal text, e.g. 42 becomes "42".
		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("accessToken", accessToken);
		paramters.put("orderId", String.valueOf(orderId));

		String data = HttpHelper
				.sendPost(cxt, "order/confirmOrder.json", paramters);
		return ParseJson.parseExtJson(data);
	}

	/**
	 * Compresses the photo to JPEG at quality 60, Base64-encodes it and posts it with the token as
	 * a UTF-8 form to ConfigInfo.SERVER plus the comment-image path.
	 */
	@Override
	public ExtJsonForm commentImg(Context cxt, Bitmap photo, String accessToken) throws Exception {
		
		ExtJsonForm form=null;
		String result_data = null;
		String imageUrl = ConfigInfo.SERVER + "/api/file/UpGoodsCommentImg.json";
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		byte[] b = baos.toByteArray();

		String encodedData = new String(Base64Coder.encodeLines(b));
		HttpClient httpclient = new DefaultHttpClient();
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("imageFile", encodedData));
		formparams.add(new BasicNameValuePair("accessToken", accessToken));
		HttpPost httppost = new HttpPost(imageUrl);
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			// Only an HTTP 200 reply is parsed; any other status, or any caught exception, returns
			// null, so callers must check for null.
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

	@Override
	public ExtJsonForm getOrderInfo(Context cxt, String accessToken, int orderId,
			double mapX, double mapY) throws Exception {
		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("accessToken", accessToken);
		paramters.put("orderId", String.valueOf(orderId));
		// Coordinates are sent via String.valueOf(double), e.g. 120.5 becomes "120.5".
		paramters.put("mapX", String.valueOf(mapX));
		paramters.put("mapY", String.valueOf(mapY));

		String data = HttpHelper
				.sendPost(cxt, "order/getOrderInfo.json", paramters,"获取订单详情信息接口");
		return ParseJson.parseExtJson(data);
	}

}
