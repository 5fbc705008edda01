package com.quanevik.qqdistrict.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.Screens;
import com.quanevik.qqdistrict.TestServer;
import com.quanevik.qqdistrict.activity.MainActivity;
import com.quanevik.qqdistrict.activity.mine.PayHelpActivity;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.MyCouponView;
import com.quanevik.qqdistrict.json.model.Order;
import com.quanevik.qqdistrict.service.impl.BusinessServiceImpl;
import com.quanevik.qqdistrict.service.impl.OrderServiceImpl;
import com.quanevik.stub.pay.PayStandIn;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 团购下单与付款：确认订单、付款（优惠券抵扣 / 支付替身）、选券、支付结果、支付帮助。
 */
@RunWith(RobolectricTestRunner.class)
public class BuyAndPayTest extends TestServer {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Screens.fresh();
		Screens.installed(app);
		Screens.hangzhou(app);
	}

	@After
	public void unpaid() {
		PayStandIn.setPaidForTest(false);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 经应用的服务下一张待付款的团购单 */
	private Order submitted(String token, int goodsId, int count) throws Exception {
		// orderType 1 marks a group-buy order; the service returns the saved order as JSON, parsed
		// into an Order.
		JSONObject o = new JSONObject().put("goodsId", goodsId).put("orderType", 1).put("goodsCount", count);
		return ParseJson.parseObject(new OrderServiceImpl().submintOrder(app, token, o).getObj(), Order.class);
	}

	@Test
	public void goodsBoughtFromTheDetailPageOrAnUnpaidOrderIsStoredUnpaid() throws Exception {
		Intent detailIntent = new Intent(app, GoodsDetailActivity.class).putExtra("goodsId", 1).putExtra("shopId", 1);
		final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, detailIntent).setup().get();
		Screens.await(() -> text(detail, R.id.goods_detail_name).equals("双人火锅套餐"));
		detail.findViewById(R.id.qianggou).performClick();
		Intent buy = Screens.started(detail);

		SubmitOrders confirm = Screens.open(SubmitOrders.class, buy);
		confirm.findViewById(R.id.submit_order).performClick();
		// Without a login, submitting shows a toast and opens nothing; the confirm screen is
		// opened again after logging in.
		assertEquals("你还没登录，赶快去登录吧", ShadowToast.getTextOfLatestToast());

		String token = Screens.login(app, "13800000000");
		confirm = Screens.open(SubmitOrders.class, buy);
		Screens.show(confirm);
		confirm.findViewById(R.id.order_deduce_btn).performClick();
		// Decreasing at one leaves one, so the count cannot go below 1.
		assertEquals("1", text(confirm, R.id.order_number_tv));
		for (int i = 0; i < 3; i++) {
			confirm.findViewById(R.id.order_add_btn).performClick();
		}
		confirm.findViewById(R.id.order_deduce_btn).performClick();
		// 1 + 3 − 1 = 3 items, and 3 × 98 gives the total of 294.0元.
		assertEquals("3", text(confirm, R.id.order_number_tv));
		assertEquals("294.0元", text(confirm, R.id.order_total));
		confirm.findViewById(R.id.submit_order).performClick();
		PayOrder pay = Screens.open(PayOrder.class, Screens.started(confirm));
		// The pay screen shows the same 294 without the decimal.
		assertEquals("294元", text(pay, R.id.pay_order_need_amount));
		// The newest order is the last row; orderState 2 means unpaid, and this map is the live
		// row, so later changes show up in it.
		Map<String, Object> stored = table("orders").get(table("orders").size() - 1);
		assertEquals(2, ((Number) stored.get("orderState")).intValue());
		assertEquals(3, ((Number) stored.get("goodsCount")).intValue());

		// 订单列表里的待付款单再次确认：同一张单，改成两份
		JSONObject query = new JSONObject().put("orderState", 2).put("orderType", 1).put("currentPage", 1).put("pageSize", 10);
		Order unpaid = new OrderServiceImpl().getOrderList(app, token, query).getList().get(0);
		confirm = Screens.open(SubmitOrders.class, new Intent(app, SubmitOrders.class).putExtra("order", unpaid));
		assertEquals("(共3个)", text(confirm, R.id.order_total_number));
		confirm.findViewById(R.id.order_deduce_btn).performClick();
		// One fewer item gives 2 × 98 = 196.0元.
		assertEquals("196.0元", text(confirm, R.id.order_subtotal));
		confirm.findViewById(R.id.submit_order).performClick();
		// Confirming again passes on the same order tid and rewrites the stored row, rather than
		// adding a new order.
		assertEquals(unpaid.getTid(), ((Order) Screens.started(confirm).getSerializableExtra("order")).getTid());
		assertEquals(2, ((Number) stored.get("goodsCount")).intValue());
		assertEquals(2, ((Number) stored.get("orderState")).intValue());
	}

	@Test
	public void couponCoveringThePaymentIsConfirmedAndTheTicketsShown() throws Exception {
		String token = Screens.login(app, "13800000000");
		// A 200 reduction is larger than the order's 2 × 98 = 196, so the amount due drops to 0元.
		row("coupons", 1).put("subtractPrice", 200);// 红包盖住整单
		Order order = submitted(token, 1, 2);
		PayOrder pay = Screens.open(PayOrder.class, new Intent(app, PayOrder.class).putExtra("order", order));
		pay.findViewById(R.id.use_coupon).performClick();
		Intent choose = Screens.started(pay);
		final UseCoupon use = Screens.open(UseCoupon.class, choose);
		final ListView list = (ListView) use.findViewById(R.id.shop_list);
		Screens.await(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		// UseCoupon's result is handed back to PayOrder by hand, which is how the chosen coupon
		// reaches the pay screen.
		shadowOf(pay).receiveResult(choose, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());
		assertEquals("0元", text(pay, R.id.pay_order_need_amount));

		pay.findViewById(R.id.submit_pay).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要购买吗？", ((TextView) dialog.findViewById(R.id.confirmDialogText)).getText().toString());
		dialog.findViewById(R.id.confirmDialogLeftButton).performClick();
		Intent result = Screens.started(pay);
		assertEquals(3, ((Number) row("orders", order.getTid()).get("orderState")).intValue());
		// The order becomes paid (state 3) and the coupon code is marked used.
		assertEquals(1, ((Number) row("couponCodes", 1).get("used")).intValue());

		// 支付结果：订单名、张数、两张千千券
		PaySuccess success = Screens.open(PaySuccess.class, result);
		String shown = Screens.show(success);
		assertEquals("（共2张）", text(success, R.id.tickets_count));
		for (Map<String, Object> t : table("tickets")) {
			if (((Number) t.get("orderId")).intValue() == order.getTid()) {
				String code = (String) t.get("code");
				// Each ticket code of this order appears with its first eight characters split in
				// two groups of four, joined by two spaces.
				assertTrue(shown, shown.contains(code.substring(0, 4) + "  " + code.substring(4, 8)));
			}
		}
		success.findViewById(R.id.go_order_list).performClick();
		assertEquals(order.getTid(), Screens.started(success).getIntExtra("orderId", 0));
		success.findViewById(R.id.go_order_details).performClick();
		// This button only finishes the result page; the pay screen finishes when it receives the
		// result page's result.
		assertTrue(success.isFinishing());
		assertNull(shadowOf(success).getNextStartedActivity());
		shadowOf(pay).receiveResult(result, shadowOf(success).getResultCode(), shadowOf(success).getResultIntent());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void dueAmountGoesToThePaymentStandInWhichAnswersUnpaid() throws Exception {
		String token = Screens.login(app, "13800000000");
		Order order = submitted(token, 1, 1);
		final PayOrder pay = Screens.open(PayOrder.class, new Intent(app, PayOrder.class).putExtra("order", order));
		pay.findViewById(R.id.weixin_pay_ll).performClick();
		Screens.settled(() -> pay.findViewById(R.id.submit_pay).performClick());
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertFalse(pay.isFinishing());
		assertEquals(2, ((Number) row("orders", order.getTid()).get("orderState")).intValue());

		PayStandIn.setPaidForTest(true);
		pay.findViewById(R.id.submit_pay).performClick();
		assertEquals(PaySuccess.class.getName(), Screens.started(pay).getComponent().getClassName());
		assertEquals(3, ((Number) row("orders", order.getTid()).get("orderState")).intValue());
		assertEquals(2, ((Number) row("orders", order.getTid()).get("payType")).intValue());
	}

	@Test
	public void eachCouponTypeChangesTheAmountDueAndAFullReductionNeedsItsMinimum() throws Exception {
		String token = Screens.login(app, "13800000000");
		row("coupons", 3).put("shopId", 1);// 折扣券也给这家店
		// Moving coupon 3 to shop 1 and claiming coupon 2 gives the user three usable coupons, one
		// of each type.
		assertEquals(200, new BusinessServiceImpl().getCouponCode(app, token, 2).getCode());
		Order order = submitted(token, 1, 1);
		PayOrder pay = Screens.open(PayOrder.class, new Intent(app, PayOrder.class).putExtra("order", order));
		String[] due = new String[3];
		for (int type = 0; type < 3; type++) {
			pay.findViewById(R.id.use_coupon).performClick();
			Intent choose = Screens.started(pay);
			final UseCoupon use = Screens.open(UseCoupon.class, choose);
			final ListView list = (ListView) use.findViewById(R.id.shop_list);
			Screens.await(() -> list.getAdapter().getCount() == 3);
			for (int i = 0; i < 3; i++) {
				// The item of the wanted type is found by position, since the list order is not
				// assumed.
				if (((MyCouponView) list.getAdapter().getItem(i)).getType() == type) {
					shadowOf(list).performItemClick(i);
				}
			}
			// A full-reduction coupon needs at least 100; a 98 order is refused and the screen
			// stays open until "no coupon" is chosen.
			if (type == 1) {// 满100减20，订单 98 元
				assertEquals("必须要满100元才能使用该券", ShadowToast.getTextOfLatestToast());
				assertFalse(use.isFinishing());
				use.findViewById(R.id.not_coupon_btn).performClick();
			}
			shadowOf(pay).receiveResult(choose, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());
			due[type] = text(pay, R.id.pay_order_need_amount);
		}
		// Derived from the 98 order: type 0 takes 10 off (88), type 1 ends with no coupon (98),
		// type 2 charges 0.88 of the price (86.24).
		assertEquals("88元", due[0]);
		assertEquals("98元", due[1]);
		assertEquals("86.24元", due[2]);
	}

	@Test
	public void payHelpOpensFromTheMineTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.main_RadioGroup)).getChildAt(3).performClick();
		Screens.await(() -> main.findViewById(R.id.payHelp) != null);
		main.findViewById(R.id.payHelp).performClick();
		Activity help = Screens.open(PayHelpActivity.class, Screens.started(main));
		// The help page's shown text begins with its title.
		assertTrue(Screens.show(help).startsWith("支付帮助"));
		help.findViewById(R.id.back).performClick();
		assertTrue(help.isFinishing());
	}
}
