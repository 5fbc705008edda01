/*
 * Declares the data calls behind shop, goods and news screens: classify lists, shop and goods
 * comments, detail views, goods lists, collect state toggles, praise and news detail. Each call
 * takes an Android Context. Calls returning ExtJsonForm declare throws Exception, while calls
 * returning a typed JSONResult declare none, so callers have to handle the two styles differently.
 */
package com.quanevik.qqdistrict.service;

import android.content.Context;

import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.DateilObjView;
import com.quanevik.qqdistrict.json.model.GoodsDetailView;
import com.quanevik.qqdistrict.json.model.GoodsView;
import com.quanevik.qqdistrict.json.model.NewsDetails;
import com.quanevik.qqdistrict.json.model.NewsView;
import com.quanevik.qqdistrict.json.model.ShopView;
import com.quanevik.qqdistrict.json.model.XB_Detail;

import org.json.JSONObject;

public interface AllDataService {

	ExtJsonForm getAllClassify(Context context) throws Exception;

	ExtJsonForm getAllShopDetailComment(Context context, JSONObject params)
			throws Exception;

	ExtJsonForm getGoodsComment(Context context, JSONObject params) throws Exception;

	JSONResult<ShopView> getAllShopAndGoodsView(Context context, JSONObject params);

	/**
	 * The shop id comes with an x, y pair as doubles. getGoodsDetail takes the same pair after
	 * goodsId and shopId.
	 */
	JSONResult<DateilObjView> getAllShopDetailView(Context context, int shopId, double x, double y);

	ExtJsonForm getGoodsListByTag(Context context, JSONObject params)
			throws Exception;

	JSONResult<GoodsView> getLikeGoods(Context context, JSONObject params);

	JSONResult<GoodsView> getHotSale(Context context, JSONObject params);

	ExtJsonForm getCollectState(Context context, String token, int shopId) throws Exception;

	ExtJsonForm getGoodsCollectState(Context context, String token, int goodsId) throws Exception;

	ExtJsonForm setShopState(Context context, String token, int shopId) throws Exception;

	/**
	 * Takes a goodsType int as well as goodsId, which getGoodsCollectState does not take.
	 */
	ExtJsonForm setGoodsState(Context context, String token, int goodsId, int goodsType) throws Exception;

	JSONResult<GoodsDetailView> getGoodsDetail(Context context, int goodsId, int shopId, double x, double y);

	/**
	 * The _no variant takes no token, unlike getXBTJ just below; getDetailXb_no and getDetailXb
	 * split the same way.
	 */
	JSONResult<NewsView> getXBTJ_no(Context context, JSONObject params);

	JSONResult<NewsView> getXBTJ(Context context, String token, JSONObject params);

	JSONResult<NewsView> getQQTT(Context context, JSONObject params);

	JSONResult<NewsView> getXCGS(Context context, JSONObject params);

	ExtJsonForm setParise(Context context, String token, String infoId) throws Exception;

	/**
	 * Takes the id as Object, so the compiler does not check its type, unlike setParise, which
	 * takes a String infoId.
	 */
	ExtJsonForm setParise_XB(Context context, String token, Object newsInfoGoodsId) throws Exception;

	JSONResult<XB_Detail> getDetailXb_no(Context context, int id);

	JSONResult<XB_Detail> getDetailXb(Context context, String token, int id);

	ExtJsonForm getImageTextContent(Context context, int goodsId) throws Exception;

	 JSONResult<NewsDetails> getNewsImgList(Context context, int newsId);

}
