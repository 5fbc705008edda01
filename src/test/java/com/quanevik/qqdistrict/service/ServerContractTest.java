package com.quanevik.qqdistrict.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quanevik.qqdistrict.TestServer;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.CurrentParkInfo;
import com.quanevik.qqdistrict.json.model.MyCouponView;
import com.quanevik.qqdistrict.json.model.MyParkView;
import com.quanevik.qqdistrict.json.model.MyPublicMsgCount;
import com.quanevik.qqdistrict.json.model.Order;
import com.quanevik.qqdistrict.json.model.PublicNewsView;
import com.quanevik.qqdistrict.json.model.QQTickets;
import com.quanevik.qqdistrict.json.model.StatuView;
import com.quanevik.qqdistrict.json.model.StopCarView;
import com.quanevik.qqdistrict.json.model.UserInfoView;
import com.quanevik.qqdistrict.service.impl.AllDataServiceImpl;
import com.quanevik.qqdistrict.service.impl.BusinessServiceImpl;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.service.impl.OrderServiceImpl;
import com.quanevik.qqdistrict.service.impl.UserServiceImpl;
import com.quanevik.qqdistrict.utils.MD5code;
import com.quanevik.qqdistrict.utils.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 应用自己的服务类对后端替身的约定：登录、下单付款、停车计费、收藏、朋友圈回复、Cookie。
 */
@RunWith(RobolectricTestRunner.class)
public class ServerContractTest extends TestServer {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final MineServiceImpl mine = new MineServiceImpl();
	private final BusinessServiceImpl business = new BusinessServiceImpl();

	@Before
	public void fresh() {
		reset();
	}

	private String login(String mobile) throws Exception {
		ExtJsonForm form = new UserServiceImpl().login(ctx, mobile, MD5code.compute("123456"));
		assertEquals(200, form.getCode());
		return ParseJson.parseObject(form.getObj(), AccessTokens.class).getAccessToken();
	}

	@Test
	public void loginRefusedThenAcceptedAndTokenUsed() throws Exception {
		assertEquals(403, new UserServiceImpl().login(ctx, "13800000000", MD5code.compute("654321")).getCode());
		assertEquals(0, mine.getUserInfo(ctx, "no-such-token").getCode());

		JSONResult<UserInfoView> info = mine.getUserInfo(ctx, login("13800000000"));
		assertEquals(1, info.getCode());
		assertEquals("13800000000", info.getObj().getMobile());
		assertEquals("千千用户", info.getObj().getUsername());
	}

	@Test
	public void orderSubmittedPaidWithCouponAndListedWithTickets() throws Exception {
		String token = login("13800000000");
		OrderServiceImpl orders = new OrderServiceImpl();
		JSONObject submit = new JSONObject("{\"orderName\":\"双人火锅套餐\",\"shopId\":1,\"goodsId\":1,\"orderType\":1,\"sendType\":3,\"takeAddressId\":0,"
				+ "\"totalPrice\":\"196.0\",\"sendPrice\":0,\"preferentialPrice\":\"0\",\"payPrice\":\"196.0\",\"goodsCount\":2,\"currentPrice\":\"98.0\"}");
		ExtJsonForm form = orders.submintOrder(ctx, token, submit);
		assertEquals(200, form.getCode());
		Order order = ParseJson.parseObject(form.getObj(), Order.class);
		assertEquals(2, order.getOrderState());
		assertEquals(196f, order.getTotalPrice(), 0.001);

		MyCouponView redPacket = business.getMyCouponListByShopId(ctx, token, 1).getList().get(0);
		assertEquals(0, redPacket.getType());
		JSONObject pay = new JSONObject().put("payType", 1).put("couponcodeId", redPacket.getCouponCodeId()).put("orderId", order.getTid()).put("goodsCount", 2);
		form = orders.payOrder(ctx, token, pay);
		assertEquals(200, form.getCode());
		List<QQTickets> tickets = ParseJson.parseArray(form.getObj(), QQTickets.class);
		assertEquals(2, tickets.size());
		assertNotEquals(200, orders.payOrder(ctx, token, pay).getCode());

		JSONObject query = new JSONObject().put("orderState", 2).put("orderType", 1).put("currentPage", 1).put("pageSize", 10);
		Order listed = orders.getOrderList(ctx, token, query).getList().get(0);
		assertEquals(order.getTid(), listed.getTid());
		assertEquals(3, listed.getOrderState());
		assertEquals(186f, listed.getPayPrice(), 0.001);
		assertEquals(tickets.get(1).getCode(), listed.getQqList().get(1).getCode());
	}

	@Test
	public void parkingStartedPricedAndPaid() throws Exception {
		String token = login("13800000000");
		assertEquals(200, business.isCarInfo(ctx, token).getCode());
		assertEquals(403, business.startPark(ctx, token, "2001", "99").getCode());
		assertEquals(200, business.startPark(ctx, token, "2001", "1").getCode());
		assertEquals(0f, current(token).getTotalPrice(), 0.001);

		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Map<String, Object> park : table("parks")) {
			if (Integer.valueOf(0).equals(park.get("state"))) {// 提前 70 分钟开始
				park.put("startTime", f.format(new Date(f.parse((String) park.get("startTime")).getTime() - 70 * 60000L)));
			}
		}
		CurrentParkInfo info = current(token);
		assertEquals(10f, info.getTotalPrice(), 0.001);
		assertNotEquals(200, business.endPark(ctx, token).getCode());

		MyParkView coupon = ParseJson.parseObject(mine.getDefaultParkCost(ctx, token, info.getCarParkId()).getObj(), MyParkView.class);
		assertEquals(10f, coupon.getPrice(), 0.001);
		JSONObject pay = new JSONObject().put("totalPrice", info.getTotalPrice()).put("parkInfoId", info.getParkInfoId()).put("payPrice", info.getTotalPrice()).put("payType", 3);
		assertNotEquals(200, business.payParkCost(ctx, token, pay).getCode());
		pay.put("parkCouponPrice", coupon.getPrice()).put("parkCouponCode", coupon.getCode());
		assertEquals(200, business.payParkCost(ctx, token, pay).getCode());

		assertEquals(401, business.getCurrentParkInfo(ctx, token).getCode());
		StopCarView record = mine.getParkInfoList(ctx, token, new JSONObject().put("currentPage", 1).put("pageSize", 12)).getList().get(0);
		assertEquals("10", record.getTotalPrice());
		assertEquals("10", record.getParkCouponPrice());
		assertEquals(70, record.getParkTime());
	}

	private CurrentParkInfo current(String token) throws Exception {
		ExtJsonForm form = business.getCurrentParkInfo(ctx, token);
		assertEquals(200, form.getCode());
		return ParseJson.parseObject(form.getObj(), CurrentParkInfo.class);
	}

	@Test
	public void collectToggledTwice() throws Exception {
		String token = login("13800000000");
		AllDataServiceImpl data = new AllDataServiceImpl();
		JSONObject page = new JSONObject().put("currentPage", 1).put("pageSize", 10).put("mapX", 0).put("mapY", 0);
		assertEquals(401, data.getCollectState(ctx, token, 3).getCode());

		assertEquals(200, data.setShopState(ctx, token, 3).getCode());
		assertEquals(200, data.getCollectState(ctx, token, 3).getCode());
		assertEquals(3, mine.getMyCollectBusiness(ctx, token, page).getList().get(0).getTid());

		assertEquals(200, data.setShopState(ctx, token, 3).getCode());
		assertEquals(401, data.getCollectState(ctx, token, 3).getCode());
		assertEquals(0, mine.getMyCollectBusiness(ctx, token, page).getCode());
	}

	@Test
	public void momentRepliedToAndCounted() throws Exception {
		String token = login("13800000000");
		PublicNewsView moment = moment(token, 1);
		assertEquals(1, moment.getReplyCount());
		assertEquals(0, moment.getIsAgree());

		JSONObject reply = new JSONObject().put("publicMsgMemberId", moment.getMemberId()).put("publicMsgId", 1).put("content", "下次一起").put("replyType", 2);
		assertEquals(200, mine.addMsg(ctx, token, reply).getCode());
		JSONObject praise = new JSONObject().put("publicMsgMemberId", moment.getMemberId()).put("publicMsgId", 1).put("replyType", 1);
		StatuView statu = ParseJson.parseObject(mine.addMsg(ctx, token, praise).getObj(), StatuView.class);
		assertEquals(1, statu.getStatu());
		assertEquals(moment.getAgreeCount() + 1, statu.getPublicMsg().getAgreeCount());
		assertEquals(403, mine.addMsg(ctx, token, praise).getCode());

		assertEquals(2, moment(token, 1).getReplyCount());
		String author = login("13900000001");
		MyPublicMsgCount count = ParseJson.parseObject(mine.getMsgCount(ctx, author).getObj(), MyPublicMsgCount.class);
		assertEquals(4, count.getMyReplyCount());
	}

	private PublicNewsView moment(String token, int tid) throws Exception {
		JSONObject query = new JSONObject().put("circleId", "1").put("currentPage", 1).put("pageSize", 8);
		for (PublicNewsView v : mine.getFriendsNews(ctx, token, query).getList()) {
			if (v.getTid() == tid) {
				return v;
			}
		}
		throw new AssertionError("moment " + tid);
	}

	@Test
	public void cookieFromReplySavedAndSentAgain() throws Exception {
		UserServiceImpl users = new UserServiceImpl();
		assertEquals(200, users.getSysVersion(ctx).getCode());
		String cookie = PreferencesUtils.getStringValues(ctx, "Cookie");
		assertTrue(cookie, cookie.startsWith("JSESSIONID="));

		assertEquals(200, users.getSysVersion(ctx).getCode());
		assertEquals(cookie, PreferencesUtils.getStringValues(ctx, "Cookie"));
		assertEquals(Integer.valueOf(2), sessions().get(cookie.substring("JSESSIONID=".length())));
	}
}
