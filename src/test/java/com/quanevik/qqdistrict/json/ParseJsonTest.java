/*
 * Checks that ParseJson.parseExtJson splits a reply into code, msg and obj, keeping obj as raw
 * JSON text, and that ParseJson.parseArray maps that text to ShopView lists.
 */
package com.quanevik.qqdistrict.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quanevik.qqdistrict.json.model.ShopView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 服务器应答的解析：信封 {code, msg, obj} 和模型列表。
 */
@RunWith(RobolectricTestRunner.class)
public class ParseJsonTest {

	@Test
	public void envelopeKeepsObjAsJsonText() throws Exception {
		ExtJsonForm form = ParseJson.parseExtJson("{\"code\":200,\"msg\":\"成功\",\"obj\":{\"versionCode\":1}}");
		assertEquals(200, form.getCode());
		assertEquals("成功", form.getMsg());
		// An object obj comes back as JSON text, so it is parsed again to read a field.
		assertEquals(1, new org.json.JSONObject(form.getObj()).getInt("versionCode"));

		// A string obj is returned as the bare string, without surrounding quotes.
		assertEquals("123456", ParseJson.parseExtJson("{\"code\":200,\"obj\":\"123456\"}").getObj());
	}

	@Test
	public void envelopeWithoutOrWithNullFields() throws Exception {
		// Missing keys give code 0 and null msg and obj.
		ExtJsonForm absent = ParseJson.parseExtJson("{}");
		assertEquals(0, absent.getCode());
		assertNull(absent.getMsg());
		assertNull(absent.getObj());

		ExtJsonForm nulls = ParseJson.parseExtJson("{\"code\":401,\"msg\":null,\"obj\":null}");
		assertEquals(401, nulls.getCode());
		// Explicit JSON nulls also give Java null, not the text null.
		assertNull(nulls.getMsg());
		assertNull(nulls.getObj());
	}

	@Test
	public void modelListIgnoresUnknownProperties() throws Exception {
		// Unknown keys sit on a shop and inside a nested goods item, one of them array-valued, so
		// skipping is tested at both depths.
		String obj = ParseJson.parseExtJson("{\"code\":200,\"obj\":[" 
				+ "{\"tid\":7,\"shopName\":\"店\",\"mapX\":120.15507,\"unknownField\":\"x\","
				+ "\"goodsList\":[{\"tid\":3,\"currentPrice\":12.5,\"extra\":[1,2]}],\"imgList\":[]},"
				+ "{\"tid\":8,\"shopScore\":4.5}]}").getObj();
		List<ShopView> shops = ParseJson.parseArray(obj, ShopView.class);
		assertEquals(2, shops.size());
		assertEquals(7, shops.get(0).getTid());
		assertEquals("店", shops.get(0).getShopName());
		assertEquals(120.15507, shops.get(0).getMapX(), 0);
		assertEquals(12.5f, shops.get(0).getGoodsList().get(0).getCurrentPrice(), 0);
		assertEquals(4.5f, shops.get(1).getShopScore(), 0);
	}
}
