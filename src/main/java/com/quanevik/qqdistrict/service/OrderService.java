package com.quanevik.qqdistrict.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.Order;

import org.json.JSONObject;

/**
 * All methods throw Exception except getOrderList, which returns a JSONResult. getOrderInfo takes
 * the order id and an x, y pair as doubles.
 */
public interface OrderService {

	ExtJsonForm getAllBulkOrder(Context ctx) throws Exception;

	ExtJsonForm getOrderInfo(Context mcontext, String token,int orderId,double x,double y) throws Exception;
	
	ExtJsonForm submintOrder(Context ctx, String token, JSONObject data) throws Exception;

	ExtJsonForm commentImg(Context ctx, Bitmap bitmap, String token)throws Exception;

	JSONResult<Order> getOrderList(Context ctx, String token, JSONObject data) ;

	ExtJsonForm confirmOrder(Context ctx, String token, int id) throws Exception;

	ExtJsonForm payOrder(Context ctx, String token, JSONObject data) throws Exception;

	ExtJsonForm commentOrder(Context ctx, String token, JSONObject data) throws Exception;

}
