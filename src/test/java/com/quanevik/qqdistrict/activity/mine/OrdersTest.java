/*
 * Drives the "mine" order list, order detail, review, bulk order, coupon and collection screens
 * under Robolectric against TestServer's tables. Setup places the user next to a seeded shop
 * before logging in. The ViewPager pages are read from the adapter's private views list by
 * reflection. Their lists are read through the header-wrapping adapter, so counts cover data rows
 * only. pullUp imitates scrolling to the end to load the next page, which the counts show holds 10
 * rows. Review tests hand a generated JPEG back as a gallery or camera result and wait on the
 * activity's uploadingCount field. After each action the tests check both the shown texts and the
 * server rows or service replies.
 */
package com.quanevik.qqdistrict.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.Screens;
import com.quanevik.qqdistrict.TestServer;
import com.quanevik.qqdistrict.activity.business.BusinessDetailActivity;
import com.quanevik.qqdistrict.activity.business.GoodsDetailActivity;
import com.quanevik.qqdistrict.activity.business.SubmitOrders;
import com.quanevik.qqdistrict.activity.home.CaptureOrderActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.entity.UserLocation;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.Order;
import com.quanevik.qqdistrict.json.model.PublicNewsView;
import com.quanevik.qqdistrict.service.impl.AllDataServiceImpl;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.service.impl.OrderServiceImpl;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的订单（团购、扫码两个标签）、订单详情、带图评价、确认收货、团购订单页、我的商家优惠券、我的收藏。
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends TestServer {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The login reply, kept for the direct service calls that seed or read data outside the
	 * screens.
	 */
	private String token;

	@Before
	public void setUp() throws Exception {
		Screens.fresh();
		Screens.installed(app);
		User user = Screens.hangzhou(app);
		UserLocation here = new UserLocation();
		// This position yields the 111m distance shown for the seeded shop in the order detail.
		here.setLongitude(120.1441);// 老灶火锅旁边
		here.setLatitude(30.2758);
		user.setLocation(here);
		// The user is stored again after its location is set, so the screens read the new
		// position.
		Dto.setUser(app, user);
		token = Screens.login(app, "13800000000");
	}

	@Test
	public void myOrdersListEveryStateWithPagingAndEachButtonDoesItsState() throws Exception {
		// Rows come newest first: row i is tid 12 - i for the first ten. For example, row 7 is tid
		// 5 with state 3, shown as "待消费". Row 8 is tid 4 with state 2, shown as "待付款". Row 9 is
		// tid 3 with state 0, shown as "已取消". The eleventh row, seed order 1, arrives on page 2.
		int[] states = { 0, 2, 3, 1, 1, 1, 1, 1, 1, 1 };// 团购订单 3..12，加上种子里已完成待评价的 1
		for (int i = 0; i < states.length; i++) {
			Map<String, Object> o = new HashMap<String, Object>(row("orders", 1));
			o.put("tid", 3 + i);
			o.put("orderState", states[i]);
			o.put("commentState", 1);
			table("orders").add(o);
		}
		MyOrderList screen = Robolectric.buildActivity(MyOrderList.class).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.mine_orders_viewPager);
		final ListView group = list(page(pager, 0));
		Screens.await(() -> rows(group).getCount() == 10);
		assertRow(group, 7, "待消费", "去消费");
		assertRow(group, 8, "待付款", "付款");
		assertRow(group, 9, "已取消", null);
		// The first page holds 10 of the 11 orders; pulling up must append only seed order 1.
		pullUp(group);
		Screens.await(() -> rows(group).getCount() == 11);
		assertRow(group, 10, "已完成", "评价");

		// Each button opens a different screen: review gets the Order object for tid 1, payment
		// gets tid 4, and "去消费" passes only orderId 5.
		button(group, 10).performClick();
		Intent review = shadowOf(screen).getNextStartedActivity();
		assertEquals(CommentOrderActivity.class.getName(), review.getComponent().getClassName());
		assertEquals(1, ((Order) review.getSerializableExtra("order")).getTid());
		button(group, 8).performClick();
		Intent pay = shadowOf(screen).getNextStartedActivity();
		assertEquals(SubmitOrders.class.getName(), pay.getComponent().getClassName());
		assertEquals(4, ((Order) pay.getSerializableExtra("order")).getTid());
		button(group, 7).performClick();
		assertEquals(5, shadowOf(screen).getNextStartedActivity().getIntExtra("orderId", 0));
		// Tapping the row itself, not its button, opens the detail screen for that row's order id.
		group.performItemClick(null, 9, 9);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyOrderDetails.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("orderId", 0));
	}

	@Test
	public void orderDetailShowsTicketsFieldsShopAndDeliveryAddress() throws Exception {
		MyOrderDetails group = Robolectric.buildActivity(MyOrderDetails.class, new Intent().putExtra("orderId", 1)).setup().get();
		// Order 1 is a group-buy order: tickets, goods and shop are shown, and the delivery
		// address row is hidden.
		Screens.await(() -> text(group, R.id.order_number).equals("20240501120000001"));
		// The ticket line is searched for in the text that Screens.show returns.
		String tickets = Screens.show(group);
		assertTrue(tickets, tickets.contains("千千券1:   8000  1234  5678   (验码完成)"));
		assertEquals("100元代金券", text(group, R.id.goods_detail_name));
		assertEquals("老灶火锅(黄龙店)", text(group, R.id.circleName));
		assertEquals("111m", text(group, R.id.goods_distance));
		assertEquals(View.GONE, group.findViewById(R.id.address_details_TableRow).getVisibility());
		group.findViewById(R.id.go_to_shop_details).performClick();
		assertEquals(BusinessDetailActivity.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());

		// Order 2 is a scan order: it shows contact, phone and the full region address on one
		// line, and hides the ticket block.
		MyOrderDetails scan = Robolectric.buildActivity(MyOrderDetails.class, new Intent().putExtra("orderId", 2)).setup().get();
		Screens.await(() -> text(scan, R.id.address_details).length() > 0);
		assertEquals("千千  13800000000  浙江省杭州市西湖区文三路88号", text(scan, R.id.address_details));
		assertEquals(View.GONE, scan.findViewById(R.id.order_details_tickets_ll).getVisibility());
	}

	@Test
	public void reviewWithPhotosFromGalleryAndCameraIsStoredAsCommentAndMoment() throws Exception {
		CommentOrderActivity review = openReview(1);
		// Source 0 is the gallery and 1 is the camera; each upload must end before the next photo
		// is added.
		for (int source = 0; source < 2; source++) {// 相册，相机；等每张传完
			addPhoto(review, source);
			Screens.await(() -> uploaded(review));
		}
		// The grid holds the two photos plus the cell at position 0 that addPhoto clicks to add a
		// photo.
		assertEquals(2, ((android.widget.GridView) review.findViewById(R.id.gridview_iv)).getAdapter().getCount() - 1);
		((RatingBar) review.findViewById(R.id.comment_order_rating)).setRating(4);
		((TextView) review.findViewById(R.id.comment_order_text)).setText("锅底很香");
		review.findViewById(R.id.submit_comment_btn).performClick();
		Screens.await(() -> review.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

		Map<String, Object> comment = last("comments");
		assertEquals("锅底很香", comment.get("content"));
		assertEquals(4.0, ((Number) comment.get("commentScore")).doubleValue(), 0.001);
		assertEquals(2, ((List<?>) comment.get("imgs")).size());
		// A saved review also appears as the first moment of circle 1, with the same text and both
		// images.
		org.json.JSONObject circle = new org.json.JSONObject().put("circleId", "1").put("currentPage", 1).put("pageSize", 8);
		PublicNewsView moment = new MineServiceImpl().getFriendsNews(app, token, circle).getList().get(0);
		assertEquals("锅底很香", moment.getContent());
		assertEquals(2, moment.getGoodsCommentImgList().size());
		assertEquals(1, row("orders", 1).get("commentState"));
	}

	@Test
	public void reviewWithoutRatingIsRefusedAndAFailedUploadDoesNotBlockIt() throws Exception {
		CommentOrderActivity review = openReview(1);
		View submit = review.findViewById(R.id.submit_comment_btn);
		((TextView) review.findViewById(R.id.comment_order_text)).setText("还行");
		submit.performClick();
		assertEquals("亲,请评分哦", ShadowToast.getTextOfLatestToast());

		// A stale token makes the upload fail. The real tokens are restored before submit, and the
		// failed photo does not stop the rated review from saving.
		AccessTokens tokens = Dto.getTokens(app);
		AccessTokens stale = new AccessTokens();
		stale.setAccessToken("stale");
		Dto.setTokens(app, stale);
		addPhoto(review, 0);
		Screens.await(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		Dto.setTokens(app, tokens);
		((RatingBar) review.findViewById(R.id.comment_order_rating)).setRating(3);
		submit.performClick();
		Screens.await(() -> review.isFinishing());
		assertEquals(1, row("orders", 1).get("commentState"));
	}

	@Test
	public void confirmingReceiptOnTheScanTabMovesTheOrderToDoneAndReviewable() throws Exception {
		MyOrderList screen = Robolectric.buildActivity(MyOrderList.class).setup().get();
		// The second group button switches to the scan tab, which is page 1 of the pager.
		screen.findViewById(R.id.mycollect_group2).performClick();
		final ListView scan = list(page((ViewPager) screen.findViewById(R.id.mine_orders_viewPager), 1));
		Screens.await(() -> rows(scan).getCount() == 1);
		assertRow(scan, 0, "待收货", "确认收货");
		button(scan, 0).performClick();
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否确认收货", ((TextView) confirm.findViewById(R.id.confirmDialogText)).getText().toString());
		// On this dialog the left button confirms. After it, the server order moves to state 1 and
		// the row shows "已完成" with "评价".
		confirm.findViewById(R.id.confirmDialogLeftButton).performClick();
		Screens.await(() -> row("orders", 2).get("orderState").equals(1));
		assertRow(scan, 0, "已完成", "评价");

		button(scan, 0).performClick();
		CommentOrderActivity review = Robolectric.buildActivity(CommentOrderActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		((RatingBar) review.findViewById(R.id.comment_order_rating)).setRating(5);
		((TextView) review.findViewById(R.id.comment_order_text)).setText("茶很好");
		review.findViewById(R.id.submit_comment_btn).performClick();
		Screens.await(() -> review.isFinishing());
		assertEquals(1, row("orders", 2).get("commentState"));
	}

	@Test
	public void bulkOrdersOpenWithTheirTabsAndEditMode() throws Exception {
		ActivityController<BulkOrderActivity> c = Robolectric.buildActivity(BulkOrderActivity.class).setup();
		BulkOrderActivity bulk = c.get();
		// The tab strip's first child holds the five tab views.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) bulk.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(5, tabs.getChildCount());
		assertEquals(View.GONE, firstRowCheckbox(bulk, 0));
		// tvRight toggles edit mode, which shows the row checkboxes.
		bulk.findViewById(R.id.tvRight).performClick();
		assertEquals(View.VISIBLE, firstRowCheckbox(bulk, 0));

		// Switching to tab 2 shows its checkboxes still hidden. Edit then applies to both tab 2
		// and tab 0.
		tabs.getChildAt(2).performClick();
		assertEquals(2, ((ViewPager) bulk.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(View.GONE, firstRowCheckbox(bulk, 2));
		// FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
		// which is how a tab's fragment is found.
		android.support.v4.app.Fragment use = bulk.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		assertEquals(7, ((ListView) use.getView().findViewById(R.id.listView)).getAdapter().getCount());// 20 单里待消费的 7 单
		bulk.findViewById(R.id.tvRight).performClick();
		assertEquals(View.VISIBLE, firstRowCheckbox(bulk, 2));
		assertEquals(View.VISIBLE, firstRowCheckbox(bulk, 0));

		// 转屏重建后，“编辑”作用于页面上恢复出来的片段
		bulk = c.recreate().get();
		tabs = (ViewGroup) ((ViewGroup) bulk.findViewById(R.id.tabs)).getChildAt(0);
		tabs.getChildAt(0).performClick();
		assertEquals(View.GONE, firstRowCheckbox(bulk, 0));
		bulk.findViewById(R.id.tvRight).performClick();
		assertEquals(View.VISIBLE, firstRowCheckbox(bulk, 0));
	}

	/** 团购订单第 tab 页（FragmentPagerAdapter 的片段）列表第一行的勾选框 */
	private static int firstRowCheckbox(BulkOrderActivity bulk, int tab) throws Exception {
		android.support.v4.app.Fragment f = bulk.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		final ListView list = (ListView) f.getView().findViewById(R.id.listView);
		Screens.await(() -> list.getAdapter().getCount() > 0);
		return list.getAdapter().getView(0, null, list).findViewById(R.id.selectBtn).getVisibility();
	}

	@Test
	public void myShopCouponsOpenTheDetailOfEachType() throws Exception {
		// Adds codes for coupons 2 and 4, tids 12 and 14, copied from the first seeded code, so
		// four codes are listed.
		for (int couponId : new int[] { 2, 4 }) {
			Map<String, Object> code = new HashMap<String, Object>(table("couponCodes").get(0));
			code.put("tid", couponId + 10);
			code.put("couponId", couponId);
			table("couponCodes").add(code);
		}
		MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
		coupons.findViewById(R.id.shop_Coupons).performClick();
		MyShopCouponsActivity shop = Robolectric.buildActivity(MyShopCouponsActivity.class, shadowOf(coupons).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) shop.findViewById(R.id.shop_list);
		Screens.await(() -> list.getAdapter().getCount() == 4);
		String[] names = { "兑换券", "满减券", "折扣券", "红包" };// 新领的在前
		// For row i, blocks holds the section that the detail must show and fields holds the view
		// whose text must contain shown[i].
		int[] blocks = { R.id.coupon_type3, R.id.coupon_type1, R.id.coupon_type2, R.id.coupon_type0 };
		String[] shown = { "免费果盘一份", "100.0", "8.8", "10.0" };
		int[] fields = { R.id.coupon_type3, R.id.hight_tv, R.id.discount, R.id.availAmount };
		for (int i = 0; i < 4; i++) {
			list.performItemClick(null, i, i);
			CouponsDetailActivity detail = Robolectric.buildActivity(CouponsDetailActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
			Screens.await(() -> text(detail, R.id.coupons_type_name).length() > 0);
			assertEquals(names[i], text(detail, R.id.coupons_type_name));
			assertEquals(View.VISIBLE, detail.findViewById(blocks[i]).getVisibility());
			assertTrue(text(detail, fields[i]), text(detail, fields[i]).contains(shown[i]));
			assertEquals("2030-12-31 23:59:59", text(detail, R.id.endTime));
		}
	}

	@Test
	public void myCollectionsListShopsGoodsAndScannedGoodsWithPagingAndTaps() throws Exception {
		AllDataServiceImpl data = new AllDataServiceImpl();
		// Collects shops 1 to 11, one more than a page, so a pull-up is needed to reach the
		// eleventh.
		for (int shop = 1; shop <= 11; shop++) {
			data.setShopState(app, token, shop);
		}
		// The two goods calls differ in their last argument; the test then expects one row on the
		// goods tab for goods 2 and one row on the scanned tab.
		data.setGoodsState(app, token, 2, 0);
		data.setGoodsState(app, token, 37, 1);
		MyCollectActivity screen = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.my_collect_viewPager);
		final ListView shops = list(page(pager, 0));
		Screens.await(() -> rows(shops).getCount() == 10);
		pullUp(shops);
		Screens.await(() -> rows(shops).getCount() == 11);
		shops.performItemClick(null, 10, 10);
		// This tap's intent is read from the application, not from the screen.
		Intent shop = shadowOf(app).getNextStartedActivity();
		assertEquals(BusinessDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("老灶火锅(黄龙店)", ((com.quanevik.qqdistrict.json.model.ShopView) shop.getSerializableExtra("shop")).getShopName());

		screen.findViewById(R.id.mycollect_group2).performClick();
		final ListView goods = list(page(pager, 1));
		Screens.await(() -> rows(goods).getCount() == 1);
		goods.performItemClick(null, 0, 0);
		Intent g = shadowOf(screen).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), g.getComponent().getClassName());
		assertEquals(2, g.getIntExtra("goodsId", 0));

		screen.findViewById(R.id.mycollect_group3).performClick();
		final ListView scanned = list(page(pager, 2));
		Screens.await(() -> rows(scanned).getCount() == 1);
		scanned.performItemClick(null, 0, 0);
		Intent s = shadowOf(screen).getNextStartedActivity();
		assertEquals(CaptureOrderActivity.class.getName(), s.getComponent().getClassName());
		assertEquals("QQ0001", s.getStringExtra("code"));
	}

	// ------------------------------------------------------------ 助手

	/** 团购标签上的一行订单交给评价页，如同“评价”按钮所做 */
	private CommentOrderActivity openReview(int orderId) throws Exception {
		// Fetches page 1 of the orders through the service with this query and builds the review
		// screen with the matching Order; it fails if the id is absent.
		org.json.JSONObject query = new org.json.JSONObject().put("orderState", 2).put("orderType", 1).put("currentPage", 1).put("pageSize", 10);
		for (Order o : new OrderServiceImpl().getOrderList(app, token, query).getList()) {
			if (o.getTid() == orderId) {
				return Robolectric.buildActivity(CommentOrderActivity.class, new Intent().putExtra("order", o)).setup().get();
			}
		}
		throw new AssertionError("order " + orderId);
	}

	/** 网格第一格 → “上传图片” → 选择本地图片 (0) 或 拍照 (1)，相册或相机交回一张 JPEG */
	private void addPhoto(CommentOrderActivity review, int button) throws Exception {
		android.widget.GridView grid = (android.widget.GridView) review.findViewById(R.id.gridview_iv);
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(button == 0 ? R.id.actionButton1 : R.id.actionButton2).performClick();
		Intent asked = shadowOf(review).getNextStartedActivity();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Intent back = new Intent();
		if (button == 0) {
			assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
			// The gallery path registers the bytes under a content URI so the app can read them
			// through the content resolver.
			Uri uri = Uri.parse("content://media/external/images/1");
			shadowOf(app.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
			back.setData(uri);
		} else {
			assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
			// The camera path writes the JPEG to photoImage.jpg in external storage and returns a
			// result with no data.
			try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "photoImage.jpg"))) {
				out.write(jpeg.toByteArray());
			}
		}
		// The result is delivered with the intent that asked for it, as the request it answers.
		shadowOf(review).receiveResult(asked, Activity.RESULT_OK, back);
	}

	/** 评价页的“正在上传”标记已落下 */
	private static boolean uploaded(CommentOrderActivity review) throws Exception {
		java.lang.reflect.Field f = CommentOrderActivity.class.getDeclaredField("uploadingCount");
		f.setAccessible(true);
		return f.getInt(review) == 0;
	}

	/** 视图页的第 i 页（ViewPagerAdapter 事先建好的视图） */
	private static View page(ViewPager pager, int i) throws Exception {
		java.lang.reflect.Field f = pager.getAdapter().getClass().getDeclaredField("views");
		f.setAccessible(true);
		return ((List<View>) f.get(pager.getAdapter())).get(i);
	}

	private static ListView list(View page) {
		return ((PullToRefreshListView) page.findViewById(R.id.refresh_listview)).getRefreshableView();
	}

	private static ListAdapter rows(ListView list) {
		// Unwraps the header wrapper so counts and row views cover data rows only; this cast fails
		// if the list has no wrapper.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** 滚到底，列表停下时上拉加载下一页 */
	private static void pullUp(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 2);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		((PullToRefreshListView) list.getParent()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static View button(ListView list, int i) {
		return rows(list).getView(i, null, list).findViewById(R.id.order_status_btn);
	}

	/**
	 * Pass null as button when the status button must be hidden.
	 */
	private static void assertRow(ListView list, int i, String state, String button) {
		View row = rows(list).getView(i, null, list);
		assertEquals(state, ((TextView) row.findViewById(R.id.order_status)).getText().toString());
		TextView b = (TextView) row.findViewById(R.id.order_status_btn);
		assertEquals(button, b.getVisibility() == View.VISIBLE ? b.getText().toString() : null);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}


	/**
	 * The row added most recently to the table.
	 */
	private static Map<String, Object> last(String table) {
		List<Map<String, Object>> rows = table(table);
		return rows.get(rows.size() - 1);
	}

	@Test
	public void aGroupBuyPageThatFailedComesWithTheNextPullUp() throws Exception {
		// Eleven group-buy orders in all, so page 2 holds one row.
		for (int tid = 3; tid <= 12; tid++) {
			Map<String, Object> o = new HashMap<String, Object>(row("orders", 1));
			o.put("tid", tid);
			table("orders").add(o);
		}
		MyOrderList screen = Robolectric.buildActivity(MyOrderList.class).setup().get();
		final ListView group = list(page((ViewPager) screen.findViewById(R.id.mine_orders_viewPager), 0));
		Screens.await(() -> rows(group).getCount() == 10);
		// Offline, the pull-up adds nothing. Back online, the next pull-up still fetches page 2,
		// giving 11 rows.
		TestServer.online(false);// 没有网络：第 2 页没取到
		Screens.settled(() -> pullUp(group));
		assertEquals(10, rows(group).getCount());
		TestServer.online(true);
		pullUp(group);
		Screens.await(() -> rows(group).getCount() == 11);
	}

	@Test
	public void aRefusedReceiptShowsTheOrdersStateAgain() throws Exception {
		MyOrderList screen = Robolectric.buildActivity(MyOrderList.class).setup().get();
		screen.findViewById(R.id.mycollect_group2).performClick();
		final ListView scan = list(page((ViewPager) screen.findViewById(R.id.mine_orders_viewPager), 1));
		Screens.await(() -> rows(scan).getCount() == 1);
		// The server order is cancelled before the receipt is confirmed; after the refusal, the
		// row shows the server's state "已取消".
		row("orders", 2).put("orderState", 0);// 这期间订单在别处取消了
		button(scan, 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmDialogLeftButton).performClick();
		Screens.await(() -> "已取消".equals(((TextView) rows(scan).getView(0, null, scan).findViewById(R.id.order_status)).getText().toString()));
	}

	@Test
	public void collectedShopsPageAgainAfterAResumeReloadsPageOne() throws Exception {
		org.robolectric.android.controller.ActivityController<MyCollectActivity> c = Robolectric.buildActivity(MyCollectActivity.class).setup();
		final View page = page((ViewPager) c.get().findViewById(R.id.my_collect_viewPager), 0);
		final ListView shops = list(page);
		// No shop is collected yet, so the no-data view must appear first.
		Screens.await(() -> page.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		for (int shop = 1; shop <= 18; shop++) {
			new AllDataServiceImpl().setShopState(app, token, shop);
		}
		// Each resume reloads page 1, so the count returns to 10 instead of growing. Each pull-up
		// then fetches page 2, reaching 18.
		for (int i = 0; i < 2; i++) {// 回到页面时重取第 1 页，上拉再从第 2 页取
			c.pause().resume();
			Screens.await(() -> rows(shops).getCount() == 10);
			pullUp(shops);
			Screens.await(() -> rows(shops).getCount() == 18);
		}
		assertEquals(View.GONE, page.findViewById(R.id.no_data).getVisibility());
		// The list formats distance as 111.0m, while the order detail shows 111m.
		assertEquals("111.0m", ((TextView) rows(shops).getView(17, null, shops).findViewById(R.id.distance)).getText().toString());
		for (int shop = 1; shop <= 18; shop++) {
			new AllDataServiceImpl().setShopState(app, token, shop);// 又都取消收藏
		}
		// With every shop uncollected, a resume leaves the list empty.
		c.pause().resume();
		Screens.await(() -> rows(shops).getCount() == 0);
	}
}
