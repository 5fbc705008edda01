/*
 * Wraps each server endpoint the client uses in one method: the method turns its arguments into a
 * string-keyed parameter map, sends it through HttpHelper to an endpoint path, and parses the
 * reply with ParseJson.parseExtJson. Methods declared to throw Exception hand back the raw
 * ExtJsonForm and leave the status check and any failure to the caller. Methods that return
 * JSONResult check the reply themselves: an envelope code of 200 becomes result code 1 with the
 * parsed payload, and any exception inside their try block becomes code -1. The class keeps no
 * fields, so calls share no state and need no particular order.
 */
package com.quanevik.qqdistrict.service.impl;

import android.content.Context;

import com.quanevik.qqdistrict.http.HttpHelper;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.DateilObjView;
import com.quanevik.qqdistrict.json.model.GoodsDetailView;
import com.quanevik.qqdistrict.json.model.GoodsView;
import com.quanevik.qqdistrict.json.model.NewsDetails;
import com.quanevik.qqdistrict.json.model.NewsView;
import com.quanevik.qqdistrict.json.model.ShopView;
import com.quanevik.qqdistrict.json.model.XB_Detail;
import com.quanevik.qqdistrict.service.AllDataService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AllDataServiceImpl implements AllDataService {

	/**
	 * Uses sendGet with a null parameter map, where most calls in this class use sendPost; the
	 * envelope is returned without a status check, so a non-200 code reaches the caller as is.
	 */
	@Override
	public ExtJsonForm getAllClassify(Context context) throws Exception {
		String data_category_list = HttpHelper.sendGet(context,
				"category/getCategoryList.json", null);

		return ParseJson.parseExtJson(data_category_list);
	}

	@Override
	public JSONResult<ShopView> getAllShopAndGoodsView(Context context,
			JSONObject obj) {
		// obj.toString() runs before the try, so a null obj throws NullPointerException to the
		// caller instead of being turned into code -1.
		Map<String, String> params = new HashMap<String, String>();
		params.put("jsonStr", obj.toString());

		JSONResult<ShopView> jsonResult = new JSONResult<ShopView>();
		try {
			String data = HttpHelper.sendPost(context,
					"shop/getShopGoodsList.json", params);

			ExtJsonForm ejf = ParseJson.parseExtJson(data);

			// Only 200 counts as success; any other server code skips this block and leaves code
			// and list as the constructor set them, which keeps a server-side refusal apart from a
			// transport or parse failure (-1).
			if (ejf.getCode() == 200) {
				// The code is set to 1 before parsing; if parseArray then throws, the catch
				// overwrites it with -1 and no list is stored. For example, envelope code 200 with
				// a malformed obj ends as -1.
				jsonResult.setCode(1);
				List<ShopView> lists = ParseJson.parseArray(ejf.getObj(),
						ShopView.class);
				jsonResult.setList(lists);
			}
		} catch (Exception e) {
			// Any exception from sending, envelope parsing or payload parsing ends here; it is
			// printed and swallowed, and the caller sees only code -1.
			jsonResult.setCode(-1);
			e.printStackTrace();
		}

		return jsonResult;
	}

	@Override
	public JSONResult<DateilObjView> getAllShopDetailView(Context context,
			int shopid, double mapX, double mapY) {
		Map<String, String> params = new HashMap<String, String>();
		// Numbers travel as decimal text: shopid 12 becomes "12" and mapX 121.47 becomes "121.47".
		params.put("shopId", String.valueOf(shopid));
		params.put("mapX", String.valueOf(mapX));
		params.put("mapY", String.valueOf(mapY));

		JSONResult<DateilObjView> jsonResult = new JSONResult<DateilObjView>();
		try {
			String data = HttpHelper.sendPost(context,
					"shop/getShopInfo.json", params);
			ExtJsonForm ejf = ParseJson.parseExtJson(data);

			// Follows the same 200-to-1 rule as getAllShopAndGoodsView, but the payload is one
			// object read with parseObject and stored with setObj rather than a list.
			if (ejf.getCode() == 200) {
				jsonResult.setCode(1);
				DateilObjView dov = ParseJson.parseObject(ejf.getObj(),
						DateilObjView.class);
				jsonResult.setObj(dov);
			}
		} catch (Exception e) {
			jsonResult.setCode(-1);
			e.printStackTrace();
		}

		return jsonResult;
	}

	/**
	 * Posts to the same comment endpoint as getGoodsComment, so only the fields inside obj decide
	 * which comments come back.
	 */
	@Override
	public ExtJsonForm getAllShopDetailComment(Context context, JSONObject obj)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("jsonStr", obj.toString());

		String data_shop_detail_comment = HttpHelper.sendPost(context,
				"comment/getGoodsComment.json", params);

		return ParseJson.parseExtJson(data_shop_detail_comment);
	}

	/**
	 * Reads a shop's collect state; setShopState below posts the same two parameters to the change
	 * endpoint, so the two calls differ only in path.
	 */
	@Override
	public ExtJsonForm getCollectState(Context context, String accessToken,
			int shopId) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("shopId", String.valueOf(shopId));

		String data_shop_detail_state = HttpHelper.sendPost(context,
				"shop/getCollectShopState.json", params);

		return ParseJson.parseExtJson(data_shop_detail_state);
	}

	/**
	 * No target state is sent, only the token and the shop id, so the new state is decided by the
	 * change endpoint; two calls send two identical requests.
	 */
	@Override
	public ExtJsonForm setShopState(Context context, String accessToken,
			int shopId) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("shopId", String.valueOf(shopId));

		String data_shop_detail_states = HttpHelper.sendPost(context,
				"shop/changeCollectShopState.json", params);

		return ParseJson.parseExtJson(data_shop_detail_states);
	}

	@Override
	public JSONResult<GoodsDetailView> getGoodsDetail(Context context,
			int goodsId, int shopId, double mapX, double mapY) {
		JSONResult<GoodsDetailView> jsonResult = new JSONResult<GoodsDetailView>();
		Map<String, String> params = new HashMap<String, String>();
		// Sends both goodsId and shopId, plus coordinates formatted as in getAllShopDetailView.
		params.put("goodsId", String.valueOf(goodsId));
		params.put("shopId", String.valueOf(shopId));
		params.put("mapX", String.valueOf(mapX));
		params.put("mapY", String.valueOf(mapY));

		try {
			String data = HttpHelper.sendPost(context,
					"goods/getGoodsInfo.json", params);
			ExtJsonForm ejf = ParseJson.parseExtJson(data);

			// If parseObject throws after setCode(1), the catch resets the code to -1, so code 1
			// survives only when parsing returned normally.
			if (ejf.getCode() == 200) {
				jsonResult.setCode(1);
				jsonResult.setObj(ParseJson.parseObject(ejf.getObj(),
						GoodsDetailView.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonResult.setCode(-1);
		}

		return jsonResult;
	}

	@Override
	public ExtJsonForm getGoodsComment(Context context, JSONObject obj)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("jsonStr", obj.toString());

		String data_goods_detail_comment = HttpHelper.sendPost(context,
				"comment/getGoodsComment.json", params);

		return ParseJson.parseExtJson(data_goods_detail_comment);
	}

	/**
	 * Goods counterpart of getCollectState; setGoodsState below also sends goodsType, which this
	 * read call does not.
	 */
	@Override
	public ExtJsonForm getGoodsCollectState(Context context,
			String accessToken, int goodsId) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("goodsId", String.valueOf(goodsId));

		String data_goods_detail_states = HttpHelper.sendPost(context,
				"goods/getCollectGoodsState.json", params);
		return ParseJson.parseExtJson(data_goods_detail_states);
	}

	@Override
	public ExtJsonForm setGoodsState(Context context, String accessToken,
			int goodsId, int goodsType) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("goodsId", String.valueOf(goodsId));
		// goodsType goes as decimal text, so 2 becomes "2"; its meaning is left to the server.
		params.put("goodsType", String.valueOf(goodsType));

		String data_goods_detail_states = HttpHelper.sendPost(context,
				"goods/changeCollectGoodsState.json", params);

		return ParseJson.parseExtJson(data_goods_detail_states);
	}

	/**
	 * getLikeGoods and getHotSale have identical bodies and the same endpoint, so the tag or
	 * filter the caller puts in obj is the only thing that tells the two lists apart.
	 */
	@Override
	public JSONResult<GoodsView> getLikeGoods(Context context, JSONObject obj) {
		JSONResult<GoodsView> jsonResult = new JSONResult<GoodsView>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("jsonStr", obj.toString());
		try {
			String data = HttpHelper.sendPost(context,
					"goods/getGoodsListByTag.json", params);

			ExtJsonForm ejf = ParseJson.parseExtJson(data);
			if (ejf.getCode() == 200) {
				jsonResult.setCode(1);
				jsonResult.setList(ParseJson.parseArray(ejf.getObj(),
						GoodsView.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonResult.setCode(-1);
		}

		return jsonResult;
	}

	@Override
	public JSONResult<GoodsView> getHotSale(Context context, JSONObject obj) {
		JSONResult<GoodsView> jsonResult = new JSONResult<GoodsView>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("jsonStr", obj.toString());
		try {
			String data = HttpHelper.sendPost(context,
					"goods/getGoodsListByTag.json", params);

			ExtJsonForm ejf = ParseJson.parseExtJson(data);
			if (ejf.getCode() == 200) {
				jsonResult.setCode(1);
				jsonResult.setList(ParseJson.parseArray(ejf.getObj(),
						GoodsView.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonResult.setCode(-1);
		}

		return jsonResult;
	}

	/**
	 * getQQTT, getXBTJ, getXBTJ_no and getXCGS all post to the same recommend endpoint and parse
	 * NewsView lists; they differ only in the JSON the caller supplies and in whether an access
	 * token is sent.
	 */
	@Override
	public JSONResult<NewsView> getQQTT(Context context, JSONObject obj) {
		JSONResult<NewsView> jsonResult = new JSONResult<NewsView>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("jsonStr", obj.toString());

		try {
			String data = HttpHelper.sendPost(context,
					"yaoInfo/getRecommendNewsInfo.json", params);
			ExtJsonForm ejf = ParseJson.parseExtJson(data);
			if (ejf.getCode() == 200) {
				jsonResult.setCode(1);
				jsonResult.setList(ParseJson.parseArray(ejf.getObj(),
						NewsView.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonResult.setCode(-1);
		}

		return jsonResult;
	}

	@Override
	public JSONResult<NewsView> getXBTJ(Context context, String accessToken,
			JSONObject obj) {
		JSONResult<NewsView> jsonResult = new JSONResult<NewsView>();
		Map<String, String> params = new HashMap<String, String>();
		// The token and jsonStr travel as separate parameters; getXBTJ_no makes the same call
		// without accessToken.
		params.put("accessToken", accessToken);
		params.put("jsonStr", obj.toString());

		try {
			String data = HttpHelper.sendPost(context,
					"yaoInfo/getRecommendNewsInfo.json", params);
			ExtJsonForm ejf = ParseJson.parseExtJson(data);
			if (ejf.getCode() == 200) {
				jsonResult.setCode(1);
				jsonResult.setList(ParseJson.parseArray(ejf.getObj(),
						NewsView.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonResult.setCode(-1);
		}

		return jsonResult;
	}

	@Override
	public JSONResult<NewsView> getXBTJ_no(Context context, JSONObject obj) {
		JSONResult<NewsView> jsonResult = new JSONResult<NewsView>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("jsonStr", obj.toString());

		try {
			String data = HttpHelper.sendPost(context,
					"yaoInfo/getRecommendNewsInfo.json", params);
			ExtJsonForm ejf = ParseJson.parseExtJson(data);
			if (ejf.getCode() == 200) {
				jsonResult.setCode(1);
				jsonResult.setList(ParseJson.parseArray(ejf.getObj(),
						NewsView.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonResult.setCode(-1);
		}

		return jsonResult;
	}

	@Override
	public JSONResult<NewsView> getXCGS(Context context, JSONObject obj) {
		JSONResult<NewsView> jsonResult = new JSONResult<NewsView>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("jsonStr", obj.toString());

		try {
			String data = HttpHelper.sendPost(context,
					"yaoInfo/getRecommendNewsInfo.json", params);

			ExtJsonForm ejf = ParseJson.parseExtJson(data);
			if (ejf.getCode() == 200) {
				jsonResult.setCode(1);
				jsonResult.setList(ParseJson.parseArray(ejf.getObj(),
						NewsView.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonResult.setCode(-1);
		}

		return jsonResult;
	}

	/**
	 * Raw-envelope form of the tag query that getLikeGoods and getHotSale run, leaving the 200
	 * check to the caller.
	 */
	@Override
	public ExtJsonForm getGoodsListByTag(Context context, JSONObject obj)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("jsonStr", obj.toString());

		String data_goods_list = HttpHelper.sendPost(context,
				"goods/getGoodsListByTag.json", params);

		return ParseJson.parseExtJson(data_goods_list);
	}

	@Override
	public ExtJsonForm getImageTextContent(Context context, int goodsId)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("goodsId", String.valueOf(goodsId));

		String data_goods_image_text_content = HttpHelper.sendPost(context,
				"goods/getImageTextContent.json", params);

		return ParseJson.parseExtJson(data_goods_image_text_content);
	}

	@Override
	public JSONResult<NewsDetails> getNewsImgList(Context context, int infoId) {
		JSONResult<NewsDetails> jsonResult = new JSONResult<NewsDetails>();
		Map<String, String> params = new HashMap<String, String>();
		// The id is sent under the key newsInfoId, the same key that setParise and getDetailXb
		// use.
		params.put("newsInfoId", String.valueOf(infoId));

		try {
			String data = HttpHelper.sendPost(context,
					"yaoInfo/getNewsImgList.json", params);

			ExtJsonForm ejf = ParseJson.parseExtJson(data);

			if (ejf.getCode() == 200) {
				jsonResult.setCode(1);
				jsonResult.setList(ParseJson.parseArray(ejf.getObj(),
						NewsDetails.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonResult.setCode(-1);
		}

		return jsonResult;
	}

	@Override
	public ExtJsonForm setParise(Context context, String accessToken,
			String infoId) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		// infoId is already a String and goes into the map unchanged, so a null is stored as a
		// null value rather than as the text "null".
		params.put("newsInfoId", infoId);

		String data = HttpHelper.sendPost(context,
				"yaoInfo/voteXbtj.json", params);

		return ParseJson.parseExtJson(data);
	}

	@Override
	public JSONResult<XB_Detail> getDetailXb(Context context,
			String accessToken, int id) {
		JSONResult<XB_Detail> jsonResult = new JSONResult<XB_Detail>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		// getDetailXb and getDetailXb_no post to the same endpoint and parse one XB_Detail object;
		// the only difference is whether accessToken is sent.
		params.put("newsInfoId", String.valueOf(id));
		try {
			String data = HttpHelper.sendPost(context,
					"yaoInfo/getXbtjGoodsList.json", params);
			ExtJsonForm ejf = ParseJson.parseExtJson(data);
			if (ejf.getCode() == 200) {
				jsonResult.setCode(1);
				XB_Detail xb = ParseJson.parseObject(ejf.getObj(),
						XB_Detail.class);
				jsonResult.setObj(xb);

			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonResult.setCode(-1);
		}
		return jsonResult;
	}

	@Override
	public JSONResult<XB_Detail> getDetailXb_no(Context context, int id) {
		JSONResult<XB_Detail> jsonResult = new JSONResult<XB_Detail>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("newsInfoId", String.valueOf(id));
		try {
			String data = HttpHelper.sendPost(context,
					"yaoInfo/getXbtjGoodsList.json", params);
			ExtJsonForm ejf = ParseJson.parseExtJson(data);
			if (ejf.getCode() == 200) {
				jsonResult.setCode(1);
				XB_Detail xb = ParseJson.parseObject(ejf.getObj(),
						XB_Detail.class);
				jsonResult.setObj(xb);
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonResult.setCode(-1);
		}
		return jsonResult;
	}

	@Override
	public ExtJsonForm setParise_XB(Context context, String accessToken,
			Object newsInfoGoodsId) throws Exception {

		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		// String.valueOf(Object) accepts any id type: an Integer 7 becomes "7", and a null
		// reference becomes the text "null" rather than throwing.
		params.put("newsInfoGoodsId", String.valueOf(newsInfoGoodsId));

		String data = HttpHelper.sendPost(context,
				"yaoInfo/voteXbtjGoods.json", params);

		return ParseJson.parseExtJson(data);

	}
}
