package com.quanevik.qqdistrict.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.Screens;
import com.quanevik.qqdistrict.TestServer;
import com.quanevik.qqdistrict.activity.MainActivity;
import com.quanevik.qqdistrict.activity.business.BusinessDetailActivity;
import com.quanevik.qqdistrict.activity.business.PayOrder;
import com.quanevik.qqdistrict.activity.business.PaySuccess;
import com.quanevik.qqdistrict.activity.business.TuWenActivity;
import com.quanevik.qqdistrict.activity.mine.AddressManagementActivity;
import com.quanevik.qqdistrict.activity.mine.MyOrderList;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.fragment.HomeFragment;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.Order;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.service.impl.OrderServiceImpl;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshListView;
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
import org.robolectric.shadows.ShadowToast;

/**
 * 扫码下单：相机扫出商品码、按规格下单、从订单列表接着付未付的扫码单。
 */
@RunWith(RobolectricTestRunner.class)
public class ScanOrderTest extends TestServer {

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

	/**
	 * Text of a TextView found by id on the given screen.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The newest row in the orders table, the one just created or updated.
	 */
	private static Map<String, Object> lastOrder() {
		return table("orders").get(table("orders").size() - 1);
	}

	/** 规格列表第 row 行的加（true）或减按钮点 times 次 */
	private static void tap(Activity a, int row, boolean plus, int times) {
		ListView specs = (ListView) a.findViewById(R.id.capture_order_listview);
		for (int i = 0; i < times; i++) {
			// Each click uses a row view built fresh by the adapter, so the clicks go through the
			// listeners the adapter binds to that row without the list being laid out.
			View item = specs.getAdapter().getView(row, null, specs);
			item.findViewById(plus ? R.id.order_add_btn : R.id.order_deduce_btn).performClick();
		}
	}

	/** 640x480 的预览帧（YUV420SP），亮度平面上画着 text 的二维码；text 为 null 时是一片灰 */
	private static byte[] frame(String text) throws Exception {
		// An NV21-style frame: a 640×480 luma plane of 307,200 bytes followed by half as many
		// chroma bytes, 460,800 in all.
		int w = 640, h = 480;
		byte[] yuv = new byte[w * h * 3 / 2];
		// Every byte starts at 0x80, which is mid grey in luma and neutral in chroma; a null text
		// leaves the frame like that.
		java.util.Arrays.fill(yuv, (byte) 0x80);
		if (text != null) {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// The 300×300 code is centred: (640 - 300) / 2 = 170 across and (480 - 300) /
					// 2 = 90 down.
					int qx = x - 170, qy = y - 90;
					boolean black = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && qr.get(qx, qy);
					// Only the luma plane is written: dark modules become 0 and all other pixels,
					// inside the code or not, become 255.
					yuv[y * w + x] = (byte) (black ? 0 : 255);
				}
			}
		}
		return yuv;
	}

	@Test
	public void aCodeSeenByTheCameraOpensTheScannedGoods() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final HomeFragment home = (HomeFragment) main.fragments.get(0);
		Screens.await(() -> home.getView() != null);
		home.getView().findViewById(R.id.home_scan_btn).performClick();
		HomeCaptureActivity capture = Screens.open(HomeCaptureActivity.class, Screens.started(main));

		// 宿主建好预览的 Surface，相机的影子送来帧
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		// The screen keeps its camera in a private field, which is read by reflection so that
		// frames can be fed to the camera's shadow.
		java.lang.reflect.Field f = HomeCaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		assertTrue(shadowOf(camera).isPreviewing());
		// A grey frame holds no code, so nothing is started; the frame with the code then opens
		// the ordering screen for that code, and the capture screen finishes.
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertNull(shadowOf(capture).getNextStartedActivity());
		shadowOf(camera).invokePreviewCallback(frame("QQ0002"));
		Intent order = shadowOf(capture).getNextStartedActivity();
		assertEquals(CaptureOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("QQ0002", order.getStringExtra("code"));
		assertTrue(capture.isFinishing());
	}

	@Test
	public void scannedGoodsOrderedBySpecificationToTheDefaultAddress() throws Exception {
		Screens.login(app, "13800000000");
		org.robolectric.android.controller.ActivityController<CaptureOrderActivity> screen = Robolectric
				.buildActivity(CaptureOrderActivity.class, new Intent(app, CaptureOrderActivity.class).putExtra("code", "QQ0002")).setup();
		final CaptureOrderActivity order = screen.get();
		Screens.await(() -> text(order, R.id.goods_name).equals("定胜糕"));
		// 收货地址：到地址管理里把服务器上的地址设为默认，回来就显示
		order.findViewById(R.id.address_management_btn).performClick();
		// The order screen is paused and stopped while address management is in front, then
		// restarted and resumed so that its resume step picks up the new default address.
		screen.pause().stop();
		final AddressManagementActivity addresses = Screens.open(AddressManagementActivity.class, Screens.started(order));
		final ListView list = (ListView) addresses.findViewById(R.id.listView);
		Screens.await(() -> list.getAdapter().getCount() == 1);
		// Selecting the single server address makes it the default.
		list.getAdapter().getView(0, null, list).findViewById(R.id.selectBtn).performClick();
		screen.restart().start().resume();
		assertTrue(text(order, R.id.address_management_name).contains("文三路88号"));

		// The mixed spec has only 3 in stock, so four taps on plus give 3. One plus and two
		// minuses on row 0 bring it back to nothing, so the total is 3 items for 66, that is 22
		// each.
		tap(order, 2, true, 4);// 混合12个 库存 3
		tap(order, 0, true, 1);
		tap(order, 0, false, 2);
		assertEquals("(共3个)", text(order, R.id.order_size));
		assertEquals("66元", text(order, R.id.amount));
		order.findViewById(R.id.submit_order_btn).performClick();
		Intent pay = Screens.started(order);
		assertEquals(PayOrder.class.getName(), pay.getComponent().getClassName());
		assertEquals(66f, ((Order) pay.getSerializableExtra("order")).getTotalPrice(), 0.001);
		// The spec code is spec id, underscore and count; here spec 23 with 3 items.
		assertEquals("23_3", lastOrder().get("specCode"));
		assertEquals(2, ((Number) lastOrder().get("orderState")).intValue());
		assertEquals(1, ((Number) lastOrder().get("takeAddressId")).intValue());

		order.findViewById(R.id.look_shop_btn).performClick();
		// The buttons that open the shop and the goods detail pages pass shop 9 and a goods id of
		// 38 in the detail URL.
		assertEquals(9, Screens.started(order).getIntExtra("shopId", 0));
		order.findViewById(R.id.look_goods_btn).performClick();
		TuWenActivity page = Screens.open(TuWenActivity.class, Screens.started(order));
		assertTrue(page.getIntent().getStringExtra("url").endsWith("getImageTextContent.json?goodsId=38"));
	}

	@Test
	public void orderingIsRefusedLoggedOutWithNoSpecChosenOrWithoutAnAddress() throws Exception {
		Intent intent = new Intent(app, CaptureOrderActivity.class).putExtra("code", "QQ0002");
		CaptureOrderActivity order = Screens.open(CaptureOrderActivity.class, intent);
		Screens.await(() -> text(order, R.id.goods_name).equals("定胜糕"));
		// The hidden spinner shows that no favourite lookup was started while logged out.
		assertEquals(View.INVISIBLE, order.findViewById(R.id.loading_ll).getVisibility());// 没登录不查收藏
		order.findViewById(R.id.submit_order_btn).performClick();
		assertEquals("你还没登录，赶快去登录吧", ShadowToast.getTextOfLatestToast());

		Screens.login(app, "13800000000");
		// A fresh screen is opened after logging in so it loads in the logged-in state.
		final CaptureOrderActivity again = Screens.open(CaptureOrderActivity.class, intent);
		Screens.await(() -> text(again, R.id.goods_name).equals("定胜糕"));
		again.findViewById(R.id.submit_order_btn).performClick();
		assertEquals("请购买商品", ShadowToast.getTextOfLatestToast());
		// One item is chosen, but the screen still has no address, so submit is refused and no
		// screen is started.
		tap(again, 0, true, 1);
		again.findViewById(R.id.submit_order_btn).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void anUnpaidScanOrderIsResumedFromTheOrderListAndPaid() throws Exception {
		Order unpaid = unpaidOrder();

		MyOrderList orders = Robolectric.buildActivity(MyOrderList.class).setup().get();
		// Switches to the tab whose page is a scan-order list.
		orders.findViewById(R.id.mycollect_group2).performClick();
		ViewPager pager = (ViewPager) orders.findViewById(R.id.mine_orders_viewPager);
		ListView scans = null;
		// Finds, among the pager's pages, the list whose item-click listener is the scan-order
		// one.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView lv = ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.refresh_listview)).getRefreshableView();
			if (lv.getOnItemClickListener() instanceof com.quanevik.qqdistrict.viewpager.mineorders.ScanOrder) {
				scans = lv;
			}
		}
		final ListView list = scans;
		// Waits until the list has at least one row beyond its header and footer views.
		Screens.await(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		shadowOf(list).performItemClick(0);
		final OrderInfoForScanActivity resume = Screens.open(OrderInfoForScanActivity.class, Screens.started(orders));
		Screens.await(() -> text(resume, R.id.goods_name).equals("定胜糕"));
		// The resumed order shows its 2 items of spec 21 for 24, that is 12 each.
		assertEquals("(共2个)", text(resume, R.id.order_size));
		assertEquals("24元", text(resume, R.id.amount));
		// Adding one of the row-1 spec makes the codes "21_2,22_1" and the total 24 + 12 = 36.
		tap(resume, 1, true, 1);
		resume.findViewById(R.id.submit_order_btn).performClick();
		Intent next = Screens.started(resume);
		// Submitting updates the same order, keeping its id, instead of creating a new one.
		assertEquals(unpaid.getTid(), ((Order) next.getSerializableExtra("order")).getTid());
		assertEquals("21_2,22_1", lastOrder().get("specCode"));
		assertEquals(36.0, ((Number) lastOrder().get("totalPrice")).doubleValue(), 0.001);

		// 付款（测试让支付替身答已付），扫码单没有千千券，“完成”回到扫一扫
		PayStandIn.setPaidForTest(true);
		PayOrder pay = Screens.open(PayOrder.class, next);
		pay.findViewById(R.id.submit_pay).performClick();
		PaySuccess success = Screens.open(PaySuccess.class, Screens.started(pay));
		assertEquals(4, ((Number) lastOrder().get("orderState")).intValue());
		assertEquals(View.INVISIBLE, success.findViewById(R.id.tickets_ll).getVisibility());
		success.findViewById(R.id.go_order_details).performClick();
		assertEquals(HomeCaptureActivity.class.getName(), Screens.started(success).getComponent().getClassName());
	}

	@Test
	public void goodsOrAnOrderThatDidNotLoadLeaveNoSpinnerAndOpenNothing() throws Exception {
		// Goods code QQ9999 and order 999 have no data on the server; both screens show the
		// no-data view.
		final CaptureOrderActivity order = Screens.open(CaptureOrderActivity.class, new Intent(app, CaptureOrderActivity.class).putExtra("code", "QQ9999"));
		Screens.await(() -> order.findViewById(R.id.not_data).getVisibility() == View.VISIBLE);
		Screens.login(app, "13800000000");
		final OrderInfoForScanActivity resume = Screens.open(OrderInfoForScanActivity.class, new Intent(app, OrderInfoForScanActivity.class).putExtra("orderId", 999));
		Screens.await(() -> resume.findViewById(R.id.not_data).getVisibility() == View.VISIBLE);
		// On both screens the spinner is hidden, and the shop and goods buttons start nothing
		// while no data is loaded.
		for (Activity a : new Activity[] { order, resume }) {
			assertEquals(View.INVISIBLE, a.findViewById(R.id.loading_ll).getVisibility());
			a.findViewById(R.id.look_shop_btn).performClick();
			a.findViewById(R.id.look_goods_btn).performClick();
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void anUnpaidScanOrderWhoseSpecIsGoneIsNotSubmitted() throws Exception {
		Order unpaid = unpaidOrder();
		((java.util.List<?>) row("goods", 38).get("specs")).remove(0);// 店家下架了规格 21
		final OrderInfoForScanActivity resume = Screens.open(OrderInfoForScanActivity.class, new Intent(app, OrderInfoForScanActivity.class).putExtra("orderId", unpaid.getTid()));
		Screens.await(() -> text(resume, R.id.goods_name).equals("定胜糕"));
		// The order still shows its 2 items, yet submitting is refused as if nothing had been
		// chosen.
		assertEquals("(共2个)", text(resume, R.id.order_size));
		resume.findViewById(R.id.submit_order_btn).performClick();
		assertEquals("请购买商品", ShadowToast.getTextOfLatestToast());
	}

	/** 登录后下一张定胜糕 21 规格 2 个的扫码单（未付），默认地址如同在地址管理里选过 */
	private Order unpaidOrder() throws Exception {
		String token = Screens.login(app, "13800000000");
		// Submits an order of type 2 for goods 38, spec 21 with 2 items, to address 1.
		JSONObject submit = new JSONObject().put("goodsId", 38).put("orderType", 2).put("takeAddressId", 1).put("goodsSpecCountCode", "21_2");
		Order unpaid = ParseJson.parseObject(new OrderServiceImpl().submintOrder(app, token, submit).getObj(), Order.class);
		User user = Dto.getUser(app);
		// Stores the first server address as the user's take address, so the resume screen has an
		// address and can submit.
		user.setTakeAddress(new MineServiceImpl().getListTakeAddress(app, token).getList().get(0));
		Dto.setUser(app, user);
		return unpaid;
	}
}
