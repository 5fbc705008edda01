/*
 * Serves the app's /api actions from in-memory state loaded from seed.json. call dispatches on the
 * action path and reads request values through Params. It then either returns the obj for the
 * reply, setting msg as a side effect, or throws Fail with a code, a message and an optional obj.
 * Tables are lists of maps in db, found by tid through get, where and first, and add gives each
 * new row the largest tid plus one. A member is identified by an accessToken that login or
 * register puts in tokens against that member's tid. The view helpers shape rows into reply
 * objects and read host when they build absolute image and shake URLs. collectImages records every
 * .png path in the seed, png draws a solid-colour image for a path, and goodsPage and newsPage
 * build small HTML pages.
 */
package com.quanevik.qqdistrict.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Stands in for the app's backend (the server behind /api/... and /imgProject/...): the state and
 * the rules of every action the app calls. One instance is one fresh state read from seed.json.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
class Actions {

	static final ObjectMapper JSON = new ObjectMapper();
	static final String FMT = "yyyy-MM-dd HH:mm:ss";

	final Map<String, Object> db;
	final Map<String, Integer> tokens = new HashMap<String, Integer>();
	final Set<String> sessions = new HashSet<String>();
	/** 上传的图片：URL 路径 → 字节 */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** 种子数据里引用的图片的 URL 路径（纯色占位 PNG） */
	final Set<String> images = new HashSet<String>();
	final Random random = new Random();
	/** 本次请求的 http://host:port，用于拼绝对地址 */
	String host;
	/** 本次成功回复的 msg */
	String msg;

	Actions() throws IOException {
		db = JSON.readValue(Actions.class.getResourceAsStream("seed.json"), Map.class);
		collectImages(db);
	}

	static class Fail extends RuntimeException {
		final int code;
		final Object obj;

		Fail(int code, String msg) {
			this(code, msg, null);
		}

		Fail(int code, String msg, Object obj) {
			super(msg);
			this.code = code;
			this.obj = obj;
		}
	}

	/** 查询串与 urlencoded 正文里的参数，jsonStr 的键并入其中；""、"null" 视为无值 */
	static class Params {
		final Map<String, Object> map = new HashMap<String, Object>();

		Params(String query, String body) throws IOException {
			parse(query);
			parse(body);
			String js = s("jsonStr");
			if (js != null && js.trim().startsWith("{")) {
				map.putAll(JSON.readValue(js, Map.class));
			}
		}

		private void parse(String text) throws IOException {
			if (text == null) {
				return;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}

		Object get(String key) {
			Object v = map.get(key);
			return v == null || "".equals(v) || "null".equals(v) ? null : v;
		}

		String s(String key) {
			Object v = get(key);
			return v == null ? null : String.valueOf(v);
		}

		int i(String key) {
			return Actions.i(get(key));
		}

		double d(String key) {
			return Actions.d(get(key));
		}
	}

	// ---------------------------------------------------------------- helpers

	static int i(Object v) {
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return (int) Double.parseDouble(String.valueOf(v).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static double d(Object v) {
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(v).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static double round(double v, int scale) {
		double f = Math.pow(10, scale);
		return Math.round(v * f) / f;
	}

	static String money(Object v) {
		return new java.math.BigDecimal(String.valueOf(round(d(v), 2))).stripTrailingZeros().toPlainString();
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2) {
			map.put((String) kv[k], kv[k + 1]);
		}
		return map;
	}

	static Map<String, Object> pick(Map<String, Object> src, String... keys) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (String k : keys) {
			map.put(k, src.get(k));
		}
		return map;
	}

	static String fmt(long ms) {
		return new SimpleDateFormat(FMT).format(new Date(ms));
	}

	static long ms(Object time) {
		try {
			return new SimpleDateFormat(FMT).parse(String.valueOf(time)).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	static String now() {
		return fmt(System.currentTimeMillis());
	}

	List<Map<String, Object>> t(String table) {
		return (List<Map<String, Object>>) db.get(table);
	}

	Map<String, Object> get(String table, Object id) {
		return first(t(table), r -> i(r.get("tid")) == i(id));
	}

	static Map<String, Object> first(List<Map<String, Object>> rows, Predicate<Map<String, Object>> p) {
		for (Map<String, Object> r : rows) {
			if (p.test(r)) {
				return r;
			}
		}
		return null;
	}

	List<Map<String, Object>> where(String table, String key, Object value) {
		return filter(t(table), r -> i(r.get(key)) == i(value));
	}

	static List<Map<String, Object>> filter(List<Map<String, Object>> rows, Predicate<Map<String, Object>> p) {
		return rows.stream().filter(p).collect(Collectors.toList());
	}

	static <T> List<T> newest(List<T> rows) {
		List<T> copy = new ArrayList<T>(rows);
		Collections.reverse(copy);
		return copy;
	}

	/** 所填的 code 是最近发到该手机的验证码时用掉它，否则拒绝 */
	void smsCode(Params p) {
		Map<String, Object> sms = first(t("smsCodes"), r -> r.get("mobile").equals(p.s("mobile")));
		if (sms == null || !sms.get("code").equals(p.s("code"))) {
			throw new Fail(400, "验证码不正确");
		}
		t("smsCodes").remove(sms);
	}

	Map<String, Object> add(String table, Map<String, Object> row) {
		int max = 0;
		for (Map<String, Object> r : t(table)) {
			max = Math.max(max, i(r.get("tid")));
		}
		row.put("tid", max + 1);
		t(table).add(row);
		return row;
	}

	static <T> List<T> page(List<T> rows, Params p) {
		int size = p.i("pageSize");
		if (size <= 0) {
			return rows;
		}
		int from = Math.max(0, p.i("currentPage") - 1) * size;
		return from >= rows.size() ? new ArrayList<T>() : new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	static <T> List<T> nonEmpty(List<T> rows, String msg) {
		if (rows.isEmpty()) {
			throw new Fail(401, msg);
		}
		return rows;
	}

	Map<String, Object> me(Params p) {
		Map<String, Object> me = meOrNull(p);
		if (me == null) {
			throw new Fail(402, "请先登录");
		}
		return me;
	}

	Map<String, Object> meOrNull(Params p) {
		Integer id = tokens.get(p.s("accessToken"));
		return id == null ? null : get("members", id);
	}

	Map<String, Object> mine(String table, Map<String, Object> me, int id) {
		Map<String, Object> row = get(table, id);
		if (row == null || i(row.get("memberId")) != i(me.get("tid"))) {
			throw new Fail(401, "记录不存在");
		}
		return row;
	}

	String token(Map<String, Object> member) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, i(member.get("tid")));
		return token;
	}

	/** 名字就是手机号时打码 */
	static int hide(Map<String, Object> member) {
		return String.valueOf(member.get("username")).equals(member.get("mobile")) ? 1 : 0;
	}

	String abs(Object img) {
		return img == null ? null : host + "/imgProject/" + img;
	}

	static Object img(Map<String, Object> row) {
		return row == null ? null : ((List) row.get("imgs")).get(0);
	}

	static List<Map<String, Object>> urls(Object imgs, String key) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object u : (List) imgs) {
			list.add(m(key, u));
		}
		return list;
	}

	/** 米；0,0（或其附近）表示位置未知，从城市的固定点算起 */
	long dist(Map<String, Object> shop, Params p) {
		double x = p.d("mapX") != 0 ? p.d("mapX") : p.d("mapx");
		double y = p.d("mapY") != 0 ? p.d("mapY") : p.d("mapy");
		if (Math.abs(x) < 1 && Math.abs(y) < 1) {
			Map<String, Object> city = (Map) db.get("city");
			x = d(city.get("mapX"));
			y = d(city.get("mapY"));
		}
		double la1 = Math.toRadians(y), la2 = Math.toRadians(d(shop.get("mapY")));
		double dla = la2 - la1, dlo = Math.toRadians(d(shop.get("mapX")) - x);
		double a = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	static void setDefault(List<Map<String, Object>> rows, Map<String, Object> row) {
		for (Map<String, Object> r : rows) {
			r.put("isDefault", r == row ? 1 : 0);
		}
	}

	static void remove(List<Map<String, Object>> table, List<Map<String, Object>> mine, Map<String, Object> row) {
		table.remove(row);
		mine.remove(row);
		if (i(row.get("isDefault")) == 1 && !mine.isEmpty()) {
			setDefault(mine, mine.get(0));
		}
	}

	// ---------------------------------------------------------------- views

	Map<String, Object> shopView(Map<String, Object> s, Params p) {
		Map<String, Object> v = pick(s, "tid", "shopName", "address", "telephone", "content", "shopScore", "commentCount", "mapX", "mapY");
		v.put("bigImgUrl", img(s));
		v.put("shopMainImgUrl", img(s));
		v.put("imgList", urls(s.get("imgs"), "imgUrl"));
		v.put("circleName", get("circles", s.get("circleId")).get("name"));
		v.put("twoCategoryName", get("categories", s.get("twoCategoryId")).get("name"));
		v.put("distance", dist(s, p));
		v.put("type", 0);
		List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : where("goods", "shopId", s.get("tid"))) {
			if (i(g.get("type")) == 0) {
				goods.add(goodsView(g, p));
			}
		}
		v.put("goodsList", goods);
		return v;
	}

	Map<String, Object> goodsView(Map<String, Object> g, Params p) {
		Map<String, Object> shop = get("shops", g.get("shopId"));
		Map<String, Object> v = pick(g, "tid", "shopId", "name", "title", "goodsCode", "type", "currentPrice", "originalPrice", "salesCount", "commentCount", "totalScore", "content");
		v.put("goodsName", g.get("name"));
		v.put("mainImgUrl", img(g));
		v.put("bigImgUrl", img(g));
		v.put("circleName", get("circles", shop.get("circleId")).get("name"));
		v.put("distince", dist(shop, p));
		v.put("buyMustKnow", db.get("buyMustKnow"));
		return v;
	}

	Map<String, Object> goodsByCode(Map<String, Object> g, Map<Integer, Integer> counts) {
		Map<String, Object> v = pick(g, "tid", "shopId", "name", "goodsCode", "currentPrice", "originalPrice");
		v.put("mainImgUrl", img(g));
		v.put("bigImgUrl", img(g));
		List<Map<String, Object>> specs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> sp : (List<Map<String, Object>>) g.get("specs")) {
			Map<String, Object> x = new LinkedHashMap<String, Object>(sp);
			Integer n = counts.get(i(sp.get("productSpecTid")));
			x.put("orderProductCount", n == null ? 0 : n);
			specs.add(x);
		}
		v.put("prList", specs);
		return v;
	}

	/** "11_2,12_1" → {11:2, 12:1} */
	static Map<Integer, Integer> specCounts(String code) {
		Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
		for (String part : code == null ? new String[0] : code.split(",")) {
			String[] kv = part.trim().split("_");
			if (kv.length == 2 && i(kv[1]) > 0) {
				counts.put(i(kv[0]), i(kv[1]));
			}
		}
		return counts;
	}

	static Map<String, Object> spec(Map<String, Object> g, int specTid) {
		List<Map<String, Object>> specs = (List<Map<String, Object>>) g.get("specs");
		return specs == null ? null : first(specs, sp -> i(sp.get("productSpecTid")) == specTid);
	}

	Map<String, Object> orderView(Map<String, Object> o) {
		Map<String, Object> v = pick(o, "tid", "orderNum", "orderName", "title", "shopId", "goodsId", "goodsCount", "currentPrice", "totalPrice", "payPrice", "preferentialPrice",
				"payType", "orderTime", "orderState", "commentState", "shareState", "goodsMainImgUrl", "orderType");
		v.put("qqList", tickets(o));
		return v;
	}

	List<Map<String, Object>> tickets(Map<String, Object> o) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : where("tickets", "orderId", o.get("tid"))) {
			list.add(pick(t, "code", "state"));
		}
		return list;
	}

	Map<String, Object> momentView(Map<String, Object> msg, Map<String, Object> me) {
		Map<String, Object> a = get("members", msg.get("memberId"));
		Map<String, Object> g = get("goods", msg.get("goodsId"));
		List<Map<String, Object>> replies = where("replies", "publicMsgId", msg.get("tid"));
		Map<String, Object> v = pick(msg, "tid", "memberId", "content", "goodsId");
		v.putAll(pick(a, "username", "headImg"));
		v.put("isHideName", hide(a));
		v.put("goodsCommentImgList", urls(msg.get("imgs"), "url"));
		v.put("goodsMainImgUrl", img(g));
		v.put("goodsName", g == null ? null : g.get("name"));
		v.put("goodsType", g == null ? 0 : g.get("type"));
		v.put("goodsCode", g == null ? null : g.get("goodsCode"));
		v.put("addTime", msg.get("addTime"));
		v.put("replyCount", filter(replies, r -> i(r.get("replyType")) == 2).size());
		v.put("agreeCount", filter(replies, r -> i(r.get("replyType")) == 1).size());
		v.put("isAgree", me != null && praise(msg, me) != null ? 1 : 0);
		return v;
	}

	Map<String, Object> praise(Map<String, Object> msg, Map<String, Object> me) {
		return first(where("replies", "publicMsgId", msg.get("tid")), r -> i(r.get("replyType")) == 1 && i(r.get("memberId")) == i(me.get("tid")));
	}

	Map<String, Object> newsView(Map<String, Object> n, Map<String, Object> me) {
		Map<String, Object> v = pick(n, "tid", "title", "subhead", "content", "recommendCount");
		v.put("imgUrl", abs(n.get("img")));
		v.put("isVote", voted(me, "news", n.get("tid")) ? 1 : 0);
		return v;
	}

	boolean voted(Map<String, Object> me, String kind, Object id) {
		return me != null && first(t("votes"), r -> kind.equals(r.get("kind")) && i(r.get("targetId")) == i(id) && i(r.get("memberId")) == i(me.get("tid"))) != null;
	}

	Map<String, Object> shakeView(Map<String, Object> sh) {
		Map<String, Object> c = sh.get("couponId") == null ? null : get("coupons", sh.get("couponId"));
		Map<String, Object> v = pick(sh, "maintitle", "subtitle", "shopId");
		v.put("type", c == null ? sh.get("type") : c.get("type"));
		v.put("couponId", i(sh.get("couponId")));
		v.put("subhead", c == null ? sh.get("subtitle") : c.get("subhead"));
		v.put("iconUrl", abs(sh.get("icon")));
		v.put("url", sh.get("url") == null ? null : host + "/api/" + sh.get("url"));
		return v;
	}

	boolean expired(Map<String, Object> row) {
		String now = now();
		return now.compareTo(String.valueOf(row.get("startTime"))) < 0 || now.compareTo(String.valueOf(row.get("endTime"))) > 0;
	}

	Map<String, Object> couponView(Map<String, Object> code) {
		Map<String, Object> c = get("coupons", code.get("couponId"));
		Map<String, Object> v = pick(c, "shopId", "type", "title", "subhead", "note", "fullPrice", "subtractPrice", "rebate", "startTime", "endTime");
		v.put("couponCodeId", String.valueOf(code.get("tid")));
		return v;
	}

	boolean receivedToday(Map<String, Object> me, int couponId) {
		String today = now().substring(0, 10);
		return first(where("couponCodes", "memberId", me.get("tid")), r -> i(r.get("couponId")) == couponId && String.valueOf(r.get("addTime")).startsWith(today)) != null;
	}

	Map<String, Object> parkCouponView(Map<String, Object> pc) {
		Map<String, Object> v = pick(pc, "tid", "code", "price", "type", "startTime", "endTime");
		v.put("carParkName", i(pc.get("type")) == 0 ? "通用" : get("carParks", pc.get("carParkId")).get("name"));
		return v;
	}

	List<Map<String, Object>> parkCoupons(Map<String, Object> me, int carParkId) {
		return filter(where("parkCoupons", "memberId", me.get("tid")), pc -> i(pc.get("used")) == 0 && !expired(pc)
				&& (carParkId < 0 || i(pc.get("type")) == 0 || i(pc.get("carParkId")) == carParkId));
	}

	Map<String, Object> running(Map<String, Object> me) {
		return first(where("parks", "memberId", me.get("tid")), r -> i(r.get("state")) == 0);
	}

	/** 前 freeMinutes 分钟免费，之后按开始的每小时 hourPrice 计 */
	double fee(Map<String, Object> park, long now) {
		Map<String, Object> cp = get("carParks", park.get("carParkId"));
		long used = now - ms(park.get("startTime"));
		if (used < i(cp.get("freeMinutes")) * 60000L) {
			return 0;
		}
		return ((used + 3599999) / 3600000) * d(cp.get("hourPrice"));
	}

	void endPark(Map<String, Object> park, long now, double fee, double off, int payType) {
		park.putAll(m("state", 1, "endTime", fmt(now), "totalPrice", fee, "parkCouponPrice", off, "payPrice", round(fee - off, 2), "payType", payType));
	}

	List<Map<String, Object>> myReplies(Map<String, Object> me) {
		Set<Integer> msgs = new HashSet<Integer>();
		for (Map<String, Object> msg : where("publicMsgs", "memberId", me.get("tid"))) {
			msgs.add(i(msg.get("tid")));
		}
		return newest(filter(t("replies"), r -> msgs.contains(i(r.get("publicMsgId"))) && i(r.get("memberId")) != i(me.get("tid"))));
	}

	// ---------------------------------------------------------------- actions

	Object call(String action, Params p) throws Exception {
		msg = "操作成功";
		switch (action) {
		case "memberApi/login.json": {
			String mobile = p.s("mobile");
			Map<String, Object> me = first(t("members"), r -> r.get("mobile").equals(mobile));
			if (me == null || p.s("password") == null || !p.s("password").equalsIgnoreCase((String) me.get("password"))) {
				throw new Fail(403, "账号或密码错误");
			}
			return m("accessToken", token(me));
		}
		case "memberApi/register.json": {
			String mobile = p.s("mobile");
			if (mobile == null || p.s("password") == null) {
				throw new Fail(400, "请输入手机号和密码");
			}
			if (first(t("members"), r -> r.get("mobile").equals(mobile)) != null) {
				throw new Fail(406, "该手机号已注册");
			}
			smsCode(p);
			Map<String, Object> me = add("members", m("mobile", mobile, "password", p.s("password").toLowerCase(), "username", mobile, "headImg", null));
			for (Map<String, Object> g : t("parkCouponGrants")) {
				add("parkCoupons", m("memberId", me.get("tid"), "code", "P" + (100000 + t("parkCoupons").size() + 1), "price", g.get("price"), "type", g.get("type"),
						"carParkId", g.get("carParkId"), "startTime", now(), "endTime", fmt(System.currentTimeMillis() + i(g.get("days")) * 86400000L), "used", 0));
			}
			return m("accessToken", token(me));
		}
		case "memberApi/sendCode.json":
			if (p.s("mobile") == null) {
				throw new Fail(400, "请输入手机号");
			}
			t("smsCodes").removeIf(r -> r.get("mobile").equals(p.s("mobile")));
			Map<String, Object> sms = add("smsCodes", m("mobile", p.s("mobile"), "code", String.format("%06d", random.nextInt(1000000))));
			System.out.println("SMS to " + p.s("mobile") + ": " + sms.get("code"));// 替身没有短信网关：验证码打印在控制台，不在应答里
			return null;
		case "memberApi/resetPwd.json": {
			String pwd = p.s("password");
			Map<String, Object> me = first(t("members"), r -> r.get("mobile").equals(p.s("mobile")));
			if (me == null || pwd == null) {
				throw new Fail(401, "该手机号未注册");
			}
			smsCode(p);
			me.put("password", pwd.toLowerCase());
			return null;
		}
		case "sys/getSysVersion.json":
			return db.get("version");
		case "memberApi/getMemberInfo.json":
			return pick(me(p), "tid", "username", "headImg", "mobile");
		case "memberApi/updateMemberInfo.json": {
			Map<String, Object> me = me(p);
			String name = p.s("value");
			if (!"username".equals(p.s("field")) || name == null) {
				throw new Fail(400, "参数错误");
			}
			if (first(t("members"), r -> r != me && name.equals(r.get("username"))) != null) {
				throw new Fail(406, "用户名已被占用");
			}
			me.put("username", name);
			return null;
		}
		case "memberApi/updatePwd.json": {
			Map<String, Object> me = me(p);
			if (p.s("oldPwd") == null || !p.s("oldPwd").equalsIgnoreCase((String) me.get("password"))) {
				throw new Fail(403, "原密码错误");
			}
			if (p.s("newPwd") == null) {
				throw new Fail(400, "请输入新密码");
			}
			me.put("password", p.s("newPwd").toLowerCase());
			return null;
		}
		case "memberApi/feedback.json":
			if (p.s("content") == null) {
				throw new Fail(400, "请填写反馈内容");
			}
			add("feedbacks", m("content", p.s("content"), "appKey", p.s("appKey"), "mobile", p.s("mobile"), "addTime", now()));
			return null;
		case "file/UpImageForByte.json":
		case "file/UpGoodsCommentImg.json": {
			Map<String, Object> me = me(p);
			if (p.s("imageFile") == null) {
				throw new Fail(400, "没有图片");
			}
			boolean head = action.startsWith("file/UpImage");
			String path = "/file/" + (head ? "head/" : "comment/") + UUID.randomUUID() + ".jpg";
			uploads.put("/api" + path, Base64.getMimeDecoder().decode(p.s("imageFile")));
			if (head) {
				me.put("headImg", path);
			}
			return path;
		}

		// ------------------------------------------------------------ 城市、商圈、分类
		case "district/getDistrictAndCircleByCityId.json": {
			Map<String, Object> city = (Map) db.get("city");
			if (i(city.get("tid")) != p.i("cityId")) {
				throw new Fail(401, "该城市暂未开通");
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : t("districts")) {
				List<Map<String, Object>> circles = new ArrayList<Map<String, Object>>();
				int shops = 0;
				for (Map<String, Object> c : where("circles", "districtId", d.get("tid"))) {
					circles.add(m("circleId", String.valueOf(c.get("tid")), "circleName", c.get("name")));
					shops += where("shops", "circleId", c.get("tid")).size();
				}
				list.add(m("tid", d.get("tid"), "name", d.get("name"), "cityId", city.get("tid"), "shopSize", shops, "circleList", circles));
			}
			return list;
		}
		case "circle/getCircleByDistrictId.json": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : where("circles", "districtId", p.get("districtId"))) {
				String id = String.valueOf(c.get("tid"));
				list.add(m("tid", id, "name", c.get("name"), "circleId", id, "circleName", c.get("name")));
			}
			return nonEmpty(list, "该区暂无商圈");
		}
		case "category/getCategoryList.json":
			return t("categories");

		// ------------------------------------------------------------ 商家、商品、评论、收藏
		case "shop/getShopGoodsList.json":
			return shopList(p);
		case "shop/getShopInfo.json": {
			Map<String, Object> s = get("shops", p.i("shopId"));
			if (s == null) {
				throw new Fail(401, "商家不存在");
			}
			return m("shop", shopView(s, p), "distince", dist(s, p));
		}
		case "comment/getGoodsComment.json": {
			int goodsId = p.i("goodsId");
			List<Map<String, Object>> rows = goodsId > 0 ? where("comments", "goodsId", goodsId) : where("comments", "shopId", p.i("shopId"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : page(newest(rows), p)) {
				Map<String, Object> a = get("members", c.get("memberId"));
				Map<String, Object> v = pick(c, "addTime", "content", "commentScore");
				v.put("memberUserName", a.get("username"));
				v.put("isHide", hide(a));
				v.put("goodsCommentImgList", urls(c.get("imgs"), "url"));
				list.add(v);
			}
			return list;
		}
		case "goods/getGoodsInfo.json": {
			Map<String, Object> g = get("goods", p.i("goodsId"));
			if (g == null) {
				throw new Fail(401, "商品不存在");
			}
			Map<String, Object> shop = get("shops", g.get("shopId"));
			Map<String, Object> gv = goodsView(g, p);
			return m("goods", gv, "shop", shopView(shop, p), "goodsImgList", urls(g.get("imgs"), "imgUrl"), "distince", gv.get("distince"),
					"circleName", gv.get("circleName"), "goodsCommentTotal", g.get("commentCount"));
		}
		case "goods/getImageTextContent.json":
			return goodsPage(p);
		case "goods/getGoodsListByTag.json": {
			int tag = p.i("tags"), circle = p.i("circleId");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : t("goods")) {
				boolean tagged = ((List<Object>) g.get("tags")).stream().anyMatch(x -> i(x) == tag);
				if (tagged && i(g.get("type")) == 0 && (circle <= 0 || i(get("shops", g.get("shopId")).get("circleId")) == circle)) {
					list.add(goodsView(g, p));
				}
			}
			return nonEmpty(page(list, p), "暂无相关商品");
		}
		case "shop/getCollectShopState.json":
		case "goods/getCollectGoodsState.json": {
			if (collect(me(p), action, p) == null) {
				throw new Fail(401, "未收藏");
			}
			msg = "已收藏";
			return null;
		}
		case "shop/changeCollectShopState.json":
		case "goods/changeCollectGoodsState.json": {
			Map<String, Object> me = me(p);
			Map<String, Object> c = collect(me, action, p);
			if (c != null) {
				t("collects").remove(c);
				msg = "已取消收藏";
			} else {
				boolean shop = action.startsWith("shop/");
				if (shop ? get("shops", p.i("shopId")) == null : get("goods", p.i("goodsId")) == null) {
					throw new Fail(401, "收藏的内容不存在");
				}
				add("collects", m("memberId", me.get("tid"), "kind", shop ? "shop" : "goods", "targetId", p.i(shop ? "shopId" : "goodsId"),
						"goodsType", p.i("goodsType"), "addTime", now()));
				msg = "收藏成功";
			}
			return null;
		}
		case "shop/getCollectShopList.json": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : page(newest(filter(where("collects", "memberId", me(p).get("tid")), r -> "shop".equals(r.get("kind")))), p)) {
				list.add(shopView(get("shops", c.get("targetId")), p));
			}
			return nonEmpty(list, "暂无收藏的商家");
		}
		case "goods/getCollectGoodsList.json": {
			int type = p.i("goodsType");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : page(newest(filter(where("collects", "memberId", me(p).get("tid")),
					r -> "goods".equals(r.get("kind")) && i(r.get("goodsType")) == type)), p)) {
				list.add(goodsView(get("goods", c.get("targetId")), p));
			}
			return nonEmpty(list, "暂无收藏的商品");
		}
		case "goods/getGoodsByGoodsCode.json": {
			Map<String, Object> g = first(t("goods"), r -> r.get("goodsCode") != null && r.get("goodsCode").equals(p.s("goodsCode")));
			if (g == null) {
				throw new Fail(401, "没有找到该商品");
			}
			return goodsByCode(g, new HashMap<Integer, Integer>());
		}

		// ------------------------------------------------------------ 首页推荐
		case "yaoInfo/getRecommendNewsInfo.json": {
			int type = p.i("typeId"), circle = p.i("circleId"), count = p.i("count");
			Map<String, Object> me = meOrNull(p);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : newest(where("news", "typeId", type))) {
				if ((i(n.get("circleId")) == 0 || i(n.get("circleId")) == circle) && (count <= 0 || list.size() < count)) {
					list.add(newsView(n, me));
				}
			}
			return nonEmpty(list, type == 3 ? "暂无小城故事" : "该商圈暂时没有推荐新闻");
		}
		case "yaoInfo/voteXbtj.json":
			return vote(p, "news", "news", "newsInfoId");
		case "yaoInfo/voteXbtjGoods.json":
			return vote(p, "newsGoods", "newsGoods", "newsInfoGoodsId");
		case "yaoInfo/getXbtjGoodsList.json": {
			Map<String, Object> n = get("news", p.i("newsInfoId"));
			if (n == null) {
				throw new Fail(401, "推荐不存在");
			}
			Map<String, Object> me = meOrNull(p);
			List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> ng : where("newsGoods", "newsId", n.get("tid"))) {
				Map<String, Object> v = goodsView(get("goods", ng.get("goodsId")), p);
				v.put("newsInfoGoodsId", ng.get("tid"));
				v.put("recommendCount", ng.get("recommendCount"));
				v.put("isVote", voted(me, "newsGoods", ng.get("tid")) ? 1 : 0);
				goods.add(v);
			}
			return m("newsInfo", newsView(n, me), "goodsList", goods);
		}
		case "yaoInfo/getNewsImgList.json": {
			Map<String, Object> n = get("news", p.i("newsInfoId"));
			if (n == null || n.get("imgs") == null) {
				throw new Fail(401, "暂无内容");
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> x : (List<Map<String, Object>>) n.get("imgs")) {
				list.add(m("title", x.get("title"), "note", x.get("note"), "imgUrl", abs(x.get("img"))));
			}
			return nonEmpty(list, "暂无内容");
		}

		// ------------------------------------------------------------ 摇一摇、商家优惠券
		case "yaoInfo/getYaoInfo.json": {
			List<Map<String, Object>> items = shakes(p);
			return shakeView(items.get(random.nextInt(items.size())));
		}
		case "yaoInfo/getYaoInfoListByShopId.json": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> sh : shakes(p)) {
				list.add(shakeView(sh));
			}
			return list;
		}
		case "yaoInfo/getReceiveState.json":
			return m("receiveState", receivedToday(me(p), p.i("couponId")) ? 1 : 0);
		case "yaoInfo/getCouponCode.json": {
			Map<String, Object> me = me(p);
			Map<String, Object> c = get("coupons", p.i("couponId"));
			if (c == null) {
				throw new Fail(401, "优惠券不存在");
			}
			if (expired(c)) {
				throw new Fail(403, "优惠券不在有效期内");
			}
			if (receivedToday(me, p.i("couponId"))) {
				throw new Fail(403, "今天已经领取过了");
			}
			Map<String, Object> code = add("couponCodes", m("memberId", me.get("tid"), "couponId", c.get("tid"), "addTime", now(), "used", 0));
			Map<String, Object> v = couponView(code);
			v.put("couponId", c.get("tid"));
			v.put("maintitle", c.get("title"));
			return v;
		}
		case "yaoInfo/getMyCouponList.json":
		case "yaoInfo/getMyCouponListByShopId.json": {
			boolean byShop = action.endsWith("ByShopId.json");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> code : newest(where("couponCodes", "memberId", me(p).get("tid")))) {
				Map<String, Object> c = get("coupons", code.get("couponId"));
				if (i(code.get("used")) == 0 && (!byShop || (i(c.get("shopId")) == p.i("shopId") && i(c.get("type")) != 3 && !expired(c)))) {
					list.add(couponView(code));
				}
			}
			return nonEmpty(list, "暂无优惠券");
		}
		case "yaoInfo/getCouponInfo.json":
			return couponView(mine("couponCodes", me(p), p.i("couponCodeId")));

		// ------------------------------------------------------------ 订单
		case "order/submitOrder.json":
			return submitOrder(p);
		case "order/payOrder.json":
			return payOrder(p);
		case "order/getOrderList.json": {
			int type = p.i("orderType");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : page(newest(filter(where("orders", "memberId", me(p).get("tid")), r -> type <= 0 || i(r.get("orderType")) == type)), p)) {
				list.add(orderView(o));
			}
			return nonEmpty(list, "暂无订单");
		}
		case "order/getOrderInfo.json": {
			Map<String, Object> o = mine("orders", me(p), p.i("orderId"));
			Map<String, Object> a = i(o.get("takeAddressId")) > 0 ? get("addresses", o.get("takeAddressId")) : null;
			return m("orderInfo", orderView(o), "shopInfo", shopView(get("shops", o.get("shopId")), p), "takeAddress", a, "qqCouponList", tickets(o));
		}
		case "order/getOrderInfoForScan.json": {
			Map<String, Object> o = mine("orders", me(p), p.i("orderId"));
			Map<String, Object> v = pick(o, "tid", "orderName", "shopId", "goodsCount");
			v.put("payPrice", o.get("totalPrice"));
			v.put("goods", goodsByCode(get("goods", o.get("goodsId")), specCounts((String) o.get("specCode"))));
			return v;
		}
		case "order/confirmOrder.json": {
			Map<String, Object> o = mine("orders", me(p), p.i("orderId"));
			if (i(o.get("orderState")) != 4) {
				throw new Fail(403, "该订单不是待收货状态");
			}
			o.put("orderState", 1);
			o.put("commentState", 0);
			return null;
		}
		case "order/commentOrder.json":
			commentOrder(p);
			msg = "评价成功";
			return null;

		// ------------------------------------------------------------ 收货地址
		case "takeAddress/getTakeAddressList.json":
			return nonEmpty(where("addresses", "memberId", me(p).get("tid")), "暂无收货地址");
		case "takeAddress/saveAddress.json": {
			Map<String, Object> me = me(p);
			Map<String, Object> a = fillAddress(m("memberId", me.get("tid")), p);
			a.put("isDefault", where("addresses", "memberId", me.get("tid")).isEmpty() ? 1 : 0);
			add("addresses", a);
			return null;
		}
		case "takeAddress/updTakeAddress.json":
			fillAddress(mine("addresses", me(p), p.i("id")), p);
			return null;
		case "takeAddress/setDefaulAddress.json": {
			Map<String, Object> me = me(p);
			setDefault(where("addresses", "memberId", me.get("tid")), mine("addresses", me, p.i("id")));
			return null;
		}
		case "takeAddress/deleteAddress.json":
			t("addresses").remove(mine("addresses", me(p), p.i("id")));
			return null;
		case "takeAddress/getDefTakeAddress.json": {
			Map<String, Object> a = first(where("addresses", "memberId", me(p).get("tid")), r -> i(r.get("isDefault")) == 1);
			if (a == null) {
				throw new Fail(401, "暂无默认地址");
			}
			return a;
		}

		// ------------------------------------------------------------ 朋友圈
		case "memberApi/getCirclePublicMsgList.json": {
			Map<String, Object> me = meOrNull(p);
			int circle = p.i("circleId");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> msg : page(newest(filter(t("publicMsgs"), r -> circle <= 0 || i(r.get("circleId")) == circle)), p)) {
				list.add(momentView(msg, me));
			}
			return nonEmpty(list, "暂无动态");
		}
		case "memberApi/addPublicMsgReply.json":
			return addReply(p);
		case "memberApi/getPublicMsgReplyList.json": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : page(newest(filter(where("replies", "publicMsgId", p.i("publicMsgId")), r -> i(r.get("replyType")) == 2)), p)) {
				Map<String, Object> a = get("members", r.get("memberId"));
				Map<String, Object> v = pick(r, "content", "addTime");
				v.putAll(pick(a, "username", "headImg"));
				v.put("isHideName", hide(a));
				list.add(v);
			}
			return list;
		}
		case "memberApi/getMyPublicMsgList.json": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> msg : page(newest(where("publicMsgs", "memberId", me(p).get("tid"))), p)) {
				Map<String, Object> g = get("goods", msg.get("goodsId"));
				Map<String, Object> v = pick(msg, "tid", "content", "addTime", "goodsId");
				v.put("goodsCommentImgList", urls(msg.get("imgs"), "url"));
				v.put("goodsMainImgUrl", img(g));
				v.put("goodsName", g == null ? null : g.get("name"));
				list.add(v);
			}
			return list;
		}
		case "memberApi/getMyPublicMsgReplyList.json": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : page(myReplies(me(p)), p)) {
				Map<String, Object> a = get("members", r.get("memberId"));
				Map<String, Object> msg = get("publicMsgs", r.get("publicMsgId"));
				Map<String, Object> v = pick(r, "replyType", "content", "addTime");
				v.putAll(pick(a, "username", "headImg"));
				v.put("isSee", 1 - hide(a));
				v.put("goodsId", msg.get("goodsId"));
				v.put("goodsMainImgUrl", img(get("goods", msg.get("goodsId"))));
				list.add(v);
			}
			return nonEmpty(list, "暂无回复");
		}
		case "memberApi/getMyPublicMsgCount.json": {
			Map<String, Object> me = me(p);
			return m("myPublicCount", where("publicMsgs", "memberId", me.get("tid")).size(), "myReplyCount", myReplies(me).size());
		}

		// ------------------------------------------------------------ 车辆与停车
		case "park/getCarAbout.json": {
			List<Map<String, Object>> brands = new ArrayList<Map<String, Object>>(), colors = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> b : t("brands")) {
				brands.add(m("tid", b.get("tid"), "name", b.get("name"), "brandName", b.get("name")));
			}
			for (Map<String, Object> c : t("colors")) {
				colors.add(m("tid", c.get("tid"), "name", c.get("name"), "colourName", c.get("name")));
			}
			return m("brandList", brands, "colorList", colors);
		}
		case "park/addCarInfo.json": {
			Map<String, Object> me = me(p);
			String plate = p.s("plateNumber");
			if (plate == null || get("brands", p.i("brandId")) == null || get("colors", p.i("colorId")) == null) {
				throw new Fail(400, "请填写完整的车辆信息");
			}
			List<Map<String, Object>> cars = where("cars", "memberId", me.get("tid"));
			if (first(cars, r -> plate.equalsIgnoreCase((String) r.get("plateNumber"))) != null) {
				throw new Fail(406, "该车牌已添加");
			}
			add("cars", m("memberId", me.get("tid"), "fullName", p.s("fullName"), "plateNumber", plate.toUpperCase(), "brandId", p.i("brandId"),
					"colorId", p.i("colorId"), "isDefault", cars.isEmpty() ? 1 : 0));
			return null;
		}
		case "park/getCarInfoList.json": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : where("cars", "memberId", me(p).get("tid"))) {
				Map<String, Object> v = pick(c, "tid", "plateNumber", "isDefault", "fullName");
				v.put("carBrandName", get("brands", c.get("brandId")).get("name"));
				v.put("colourName", get("colors", c.get("colorId")).get("name"));
				list.add(v);
			}
			return nonEmpty(list, "暂无车辆");
		}
		case "park/setDefaultCarInfo.json": {
			Map<String, Object> me = me(p);
			setDefault(where("cars", "memberId", me.get("tid")), mine("cars", me, p.i("carId")));
			return null;
		}
		case "park/deleteCarInfoByCarId.json": {
			Map<String, Object> me = me(p);
			Map<String, Object> car = mine("cars", me, p.i("carId"));
			if (first(where("parks", "carId", car.get("tid")), r -> i(r.get("state")) == 0) != null) {
				throw new Fail(403, "该车辆正在停车中");
			}
			remove(t("cars"), where("cars", "memberId", me.get("tid")), car);
			return null;
		}
		case "park/isCarInfo.json":
			if (where("cars", "memberId", me(p).get("tid")).isEmpty()) {
				throw new Fail(401, "请先添加车辆");
			}
			return null;
		case "park/startPark.json": {
			Map<String, Object> me = me(p);
			Map<String, Object> cp = first(t("carParks"), r -> i(r.get("major")) == p.i("major") && i(r.get("minor")) == p.i("minor"));
			if (cp == null) {
				throw new Fail(403, "搜索不到附近设备");
			}
			if (running(me) != null) {
				throw new Fail(403, "您已在停车中");
			}
			Map<String, Object> car = first(where("cars", "memberId", me.get("tid")), r -> i(r.get("isDefault")) == 1);
			if (car == null) {
				throw new Fail(401, "请先添加车辆");
			}
			add("parks", m("memberId", me.get("tid"), "carId", car.get("tid"), "carParkId", cp.get("tid"), "startTime", now(), "state", 0));
			msg = "开始计费";
			return null;
		}
		case "park/getCurrentParkInfo.json": {
			Map<String, Object> park = running(me(p));
			if (park == null) {
				throw new Fail(401, "当前没有停车");
			}
			long now = System.currentTimeMillis();
			return m("ss", (now - ms(park.get("startTime"))) / 1000, "totalPrice", fee(park, now), "parkInfoId", park.get("tid"), "carParkId", park.get("carParkId"),
					"carParkName", get("carParks", park.get("carParkId")).get("name"));
		}
		case "park/endPark.json": {
			Map<String, Object> park = running(me(p));
			if (park == null) {
				throw new Fail(401, "当前没有停车");
			}
			long now = System.currentTimeMillis();
			if (fee(park, now) > 0) {
				throw new Fail(403, "请先支付停车费用");
			}
			endPark(park, now, 0, 0, 0);
			return null;
		}
		case "park/getDefaultParkCost.json": {
			List<Map<String, Object>> list = parkCoupons(me(p), p.i("carParkId"));
			if (list.isEmpty()) {
				throw new Fail(401, "暂无可用停车券");
			}
			return parkCouponView(Collections.max(list, Comparator.comparingDouble(pc -> d(pc.get("price")))));
		}
		case "park/getMyParkCouponList.json":
		case "park/getMyAllParkCouponList.json": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> pc : parkCoupons(me(p), action.contains("All") ? -1 : p.i("carParkId"))) {
				list.add(parkCouponView(pc));
			}
			return nonEmpty(list, "暂无停车券");
		}
		case "park/payParkCost.json":
			payParkCost(p);
			msg = "支付成功";
			return null;
		case "park/getParkInfoList.json": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> park : page(newest(filter(where("parks", "memberId", me(p).get("tid")), r -> i(r.get("state")) == 1)), p)) {
				Map<String, Object> v = pick(park, "startTime", "endTime");
				v.put("name", get("carParks", park.get("carParkId")).get("name"));
				v.put("parkTime", (ms(park.get("endTime")) - ms(park.get("startTime"))) / 60000);
				v.put("totalPrice", money(park.get("totalPrice")));
				v.put("parkCouponPrice", money(park.get("parkCouponPrice")));
				list.add(v);
			}
			return nonEmpty(list, "暂无停车记录");
		}
		default:
			throw new Fail(404, "接口不存在");
		}
	}

	List<Map<String, Object>> shopList(Params p) {
		int circle = p.i("circleId"), range = p.i("range"), one = p.i("oneCategoryID"), two = p.i("twoCategoryID");
		String key = p.s("keyword") != null ? p.s("keyword") : p.s("shopName");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : t("shops")) {
			if ((circle > 0 && i(s.get("circleId")) != circle) || (one > 0 && i(s.get("oneCategoryId")) != one) || (two > 0 && i(s.get("twoCategoryId")) != two)
					|| (range > 0 && dist(s, p) > range)) {
				continue;
			}
			Map<String, Object> v = shopView(s, p);
			List<Map<String, Object>> goods = (List<Map<String, Object>>) v.get("goodsList");
			if (key == null || ((String) s.get("shopName")).contains(key) || goods.stream().anyMatch(g -> ((String) g.get("name")).contains(key))) {
				v.put("sales", goods.stream().mapToInt(g -> i(g.get("salesCount"))).sum());
				list.add(v);
			}
		}
		String sort = new String[] {"", "commentCount", "sales", "shopScore", "distance"}[Math.max(0, Math.min(4, p.i("sortType")))];
		if (!sort.isEmpty()) {
			Comparator<Map<String, Object>> c = Comparator.comparingDouble(v -> d(v.get(sort)));
			list.sort(sort.equals("distance") ? c : c.reversed());
		}
		return nonEmpty(page(list, p), "没有找到相关商家");
	}

	Map<String, Object> collect(Map<String, Object> me, String action, Params p) {
		boolean shop = action.startsWith("shop/");
		int id = p.i(shop ? "shopId" : "goodsId");
		return first(where("collects", "memberId", me.get("tid")), r -> r.get("kind").equals(shop ? "shop" : "goods") && i(r.get("targetId")) == id);
	}

	Map<String, Object> vote(Params p, String kind, String table, String key) {
		Map<String, Object> me = me(p);
		Map<String, Object> row = get(table, p.i(key));
		if (row == null) {
			throw new Fail(401, "推荐不存在");
		}
		if (voted(me, kind, row.get("tid"))) {
			throw new Fail(403, "您已经投过票了");
		}
		add("votes", m("memberId", me.get("tid"), "kind", kind, "targetId", row.get("tid")));
		row.put("recommendCount", i(row.get("recommendCount")) + 1);
		return m("recommendCount", row.get("recommendCount"));
	}

	List<Map<String, Object>> shakes(Params p) {
		Map<String, Object> shop = first(t("shops"), r -> i(r.get("major")) == p.i("major") && i(r.get("minor")) == p.i("minor"));
		if (shop == null) {
			throw new Fail(401, "附近没有参与活动的商家");
		}
		return nonEmpty(where("shakes", "shopId", shop.get("tid")), "该商家暂无摇一摇活动");
	}

	Map<String, Object> submitOrder(Params p) {
		Map<String, Object> me = me(p);
		Map<String, Object> o = null, g;
		if (p.i("orderId") > 0) {
			o = mine("orders", me, p.i("orderId"));
			if (i(o.get("orderState")) != 2) {
				throw new Fail(403, "该订单不是待付款状态");
			}
			g = get("goods", o.get("goodsId"));
			if (p.s("goodsId") != null && p.i("goodsId") != i(g.get("tid"))) {
				throw new Fail(400, "商品与订单不符");
			}
		} else {
			g = get("goods", p.i("goodsId"));
			if (g == null) {
				throw new Fail(401, "商品不存在");
			}
		}
		int type = o != null ? i(o.get("orderType")) : p.i("orderType") == 2 ? 2 : 1;
		String code = p.s("goodsSpecCountCode") != null || o == null ? p.s("goodsSpecCountCode") : (String) o.get("specCode");
		int count = 0;
		double total = 0;
		if (type == 2) {
			for (Map.Entry<Integer, Integer> e : specCounts(code).entrySet()) {
				Map<String, Object> sp = spec(g, e.getKey());
				if (sp == null) {
					throw new Fail(400, "商品规格不存在");
				}
				if (e.getValue() > i(sp.get("restCount"))) {
					throw new Fail(403, sp.get("productSpecName") + "库存不足");
				}
				count += e.getValue();
				total += e.getValue() * d(sp.get("productSpecPrice"));
			}
		} else {
			count = p.i("goodsCount");
			total = count * d(g.get("currentPrice"));
		}
		if (count <= 0) {
			throw new Fail(400, type == 2 ? "请选择商品规格" : "购买数量有误");
		}
		if (o == null) {
			o = add("orders", m("memberId", me.get("tid"), "orderType", type, "goodsId", g.get("tid"), "shopId", g.get("shopId"), "orderTime", now(), "orderState", 2,
					"commentState", 0, "shareState", 0, "payType", 0, "sendType", 3, "preferentialPrice", 0));
			o.put("orderNum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", i(o.get("tid")) % 1000));
		}
		o.putAll(m("orderName", g.get("name"), "title", g.get("title"), "goodsCount", count, "currentPrice", g.get("currentPrice"), "totalPrice", round(total, 2),
				"payPrice", round(total, 2), "goodsMainImgUrl", img(g), "takeAddressId", p.i("takeAddressId"), "specCode", code, "goodsSpecCount", p.s("goodsSpecCount")));
		msg = "下单成功";
		return orderView(o);
	}

	List<Map<String, Object>> payOrder(Params p) {
		Map<String, Object> me = me(p);
		Map<String, Object> o = mine("orders", me, p.i("orderId"));
		if (i(o.get("orderState")) != 2) {
			throw new Fail(403, "该订单不是待付款状态");
		}
		double total = d(o.get("totalPrice")), off = 0;
		String cc = p.s("couponcodeId");
		Map<String, Object> code = cc == null ? null : get("couponCodes", cc);
		if (cc != null) {
			Map<String, Object> c = code == null ? null : get("coupons", code.get("couponId"));
			if (c == null || i(code.get("memberId")) != i(me.get("tid")) || i(code.get("used")) != 0 || i(c.get("shopId")) != i(o.get("shopId"))
					|| i(c.get("type")) == 3 || expired(c)) {
				throw new Fail(403, "该优惠券不可用");
			}
			if (i(c.get("type")) == 1 && total < d(c.get("fullPrice"))) {
				throw new Fail(403, "未达到满减金额");
			}
			off = i(c.get("type")) == 2 ? total - total * d(c.get("rebate")) / 10 : d(c.get("subtractPrice"));
			off = round(Math.min(off, total), 2);
		}
		Map<String, Object> g = get("goods", o.get("goodsId"));
		Map<Integer, Integer> counts = specCounts((String) o.get("specCode"));
		for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
			if (e.getValue() > i(spec(g, e.getKey()).get("restCount"))) {
				throw new Fail(403, spec(g, e.getKey()).get("productSpecName") + "库存不足");
			}
		}
		for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
			Map<String, Object> sp = spec(g, e.getKey());
			sp.put("restCount", i(sp.get("restCount")) - e.getValue());
			sp.put("sellCount", i(sp.get("sellCount")) + e.getValue());
		}
		if (code != null) {
			code.put("used", 1);
			code.put("orderId", o.get("tid"));
		}
		g.put("salesCount", i(g.get("salesCount")) + i(o.get("goodsCount")));
		o.putAll(m("preferentialPrice", off, "payPrice", round(Math.max(0, total - off), 2), "payType", p.i("payType")));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (i(o.get("orderType")) == 1) {
			for (int n = 0; n < i(o.get("goodsCount")); n++) {
				String ticket = ticketCode();
				list.add(pick(add("tickets", m("orderId", o.get("tid"), "code", ticket, "state", 0)), "code", "state"));
			}
		}
		o.put("orderState", i(o.get("orderType")) == 1 ? 3 : 4);
		msg = "支付成功";
		return list;
	}

	/** 千千券码：12 位数字，不重复 */
	String ticketCode() {
		while (true) {
			String code = "8" + String.format("%011d", (long) (random.nextDouble() * 1e11));
			if (first(t("tickets"), r -> r.get("code").equals(code)) == null) {
				return code;
			}
		}
	}

	void commentOrder(Params p) {
		Map<String, Object> me = me(p);
		Map<String, Object> o = mine("orders", me, p.i("orderId"));
		if (i(o.get("orderState")) != 1 || i(o.get("commentState")) != 0) {
			throw new Fail(403, "该订单不能评价");
		}
		double score = Math.max(0.5, Math.min(5, p.d("commentScore")));
		List<String> imgs = new ArrayList<String>();
		for (String u : p.s("goodsCommentImg") == null ? new String[0] : p.s("goodsCommentImg").split(",")) {
			if (!u.trim().isEmpty()) {
				imgs.add(u.trim());
			}
		}
		if (p.s("content") == null && imgs.isEmpty()) {
			throw new Fail(400, "请填写评价内容");
		}
		Map<String, Object> g = get("goods", o.get("goodsId")), s = get("shops", o.get("shopId"));
		add("comments", m("memberId", me.get("tid"), "goodsId", g.get("tid"), "shopId", s.get("tid"), "orderId", o.get("tid"), "commentScore", score,
				"content", p.s("content"), "imgs", imgs, "addTime", now()));
		o.put("commentState", 1);
		score(g, "totalScore", score);
		score(s, "shopScore", score);
		add("publicMsgs", m("memberId", me.get("tid"), "circleId", s.get("circleId"), "goodsId", g.get("tid"), "content", p.s("content"), "imgs", imgs, "addTime", now()));
	}

	static void score(Map<String, Object> row, String key, double score) {
		int n = i(row.get("commentCount"));
		row.put(key, round((d(row.get(key)) * n + score) / (n + 1), 1));
		row.put("commentCount", n + 1);
	}

	Map<String, Object> fillAddress(Map<String, Object> a, Params p) {
		for (String k : new String[] {"provinceId", "cityId", "districtId"}) {
			a.put(k, p.i(k));
		}
		for (String k : new String[] {"provinceName", "cityName", "districtName", "address", "linkMan", "linkTel"}) {
			a.put(k, p.s(k));
		}
		return a;
	}

	Map<String, Object> addReply(Params p) {
		Map<String, Object> me = me(p);
		Map<String, Object> msg = get("publicMsgs", p.i("publicMsgId"));
		if (msg == null) {
			throw new Fail(401, "该动态不存在");
		}
		int type = p.i("replyType");
		if (type == 2) {
			if (p.s("content") == null) {
				throw new Fail(400, "请输入回复内容");
			}
			add("replies", m("publicMsgId", msg.get("tid"), "memberId", me.get("tid"), "replyType", 2, "content", p.s("content"), "addTime", now()));
		} else {
			Map<String, Object> mine = praise(msg, me);
			if ((type == 1) == (mine != null)) {
				throw new Fail(403, type == 1 ? "已经赞过了" : "还没有赞过", statu(msg, me));
			}
			if (type == 1) {
				add("replies", m("publicMsgId", msg.get("tid"), "memberId", me.get("tid"), "replyType", 1, "content", "", "addTime", now()));
			} else {
				t("replies").remove(mine);
			}
		}
		return statu(msg, me);
	}

	Map<String, Object> statu(Map<String, Object> msg, Map<String, Object> me) {
		Map<String, Object> v = momentView(msg, me);
		return m("statu", v.get("isAgree"), "publicMsg", v);
	}

	void payParkCost(Params p) {
		Map<String, Object> me = me(p);
		Map<String, Object> park = running(me);
		if (park == null || i(park.get("tid")) != p.i("parkInfoId")) {
			throw new Fail(401, "没有进行中的停车");
		}
		long now = System.currentTimeMillis();
		double fee = fee(park, now), off = 0;
		Map<String, Object> pc = null;
		if (p.s("parkCouponCode") != null) {
			pc = first(parkCoupons(me, i(park.get("carParkId"))), r -> r.get("code").equals(p.s("parkCouponCode")));
			if (pc == null) {
				throw new Fail(403, "该停车券不可用");
			}
			off = Math.min(fee, d(pc.get("price")));
		}
		if (fee - off > 0 && p.i("payType") != 1) {
			throw new Fail(403, "还需支付" + money(fee - off) + "元");
		}
		if (p.i("payType") == 1 && Math.abs(p.d("payPrice") - (fee - off)) > 0.005) {// 支付宝付的钱须是应付的钱
			throw new Fail(403, "支付金额与应付金额不符");
		}
		if (pc != null) {
			pc.put("used", 1);
		}
		endPark(park, now, fee, off, p.i("payType"));
	}

	// ---------------------------------------------------------------- pages and images

	String goodsPage(Params p) {
		Map<String, Object> g = get("goods", p.i("goodsId"));
		if (g == null) {
			return null;
		}
		StringBuilder body = new StringBuilder("<h3>" + g.get("name") + "</h3><p>" + g.get("title") + "</p>");
		for (Object u : (List) g.get("imgs")) {
			body.append("<img style=\"width:100%\" src=\"/imgProject/").append(u).append("\"/>");
		}
		return html(g.get("name"), body + String.valueOf(g.get("content")) + "<h4>购买须知</h4>" + db.get("buyMustKnow"));
	}

	String newsPage(Params p) {
		Map<String, Object> n = get("news", p.i("newInfoId"));
		return n == null ? null : html(n.get("title"), "<h3>" + n.get("title") + "</h3>" + (n.get("img") == null ? "" : "<img style=\"width:100%\" src=\"/imgProject/"
				+ n.get("img") + "\"/>") + n.get("content"));
	}

	static String html(Object title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>";
	}

	void collectImages(Object v) {
		if (v instanceof Map) {
			for (Object x : ((Map) v).values()) {
				collectImages(x);
			}
		} else if (v instanceof List) {
			for (Object x : (List) v) {
				collectImages(x);
			}
		} else if (v instanceof String && ((String) v).endsWith(".png")) {
			String s = (String) v;
			images.add(s.startsWith("/") ? "/api" + s : "/imgProject/" + s);
		}
	}

	/** 64×64 的纯色 PNG，颜色由路径决定 */
	static byte[] png(String path) throws IOException {
		int w = 64, rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int y = 0; y < w; y++) {
			for (int x = 0; x < w; x++) {
				int o = y * (1 + w * 3) + 1 + x * 3;
				raw[o] = (byte) (rgb >> 16);
				raw[o + 1] = (byte) (rgb >> 8);
				raw[o + 2] = (byte) rgb;
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(z)) {
			out.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
