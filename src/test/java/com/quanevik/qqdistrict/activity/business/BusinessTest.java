/*
 * Robolectric tests of the shop and goods screens, driven by clicks against the in-process test
 * server whose tables are reached through row() and table(). Each test starts activities from
 * intents or from the main screen's tabs, waits for their asynchronous loads, then checks visible
 * text, started intents or the server tables. Several tests change a server row first, such as
 * coordinates, a telephone number or comment images, so that one branch of the screen is taken.
 * The private helpers open and await screens, follow the next started intent, build list rows
 * through their adapters and wait for a given toast after a click.
 */
package com.quanevik.qqdistrict.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.Screens;
import com.quanevik.qqdistrict.TestServer;
import com.quanevik.qqdistrict.activity.MainActivity;
import com.quanevik.qqdistrict.activity.friends.FriendsImgListActivity;
import com.quanevik.qqdistrict.activity.home.CaptureOrderActivity;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.fragment.BusinessFragment;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshExpandableListView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 商家详情、收藏、打电话、大图、全部评论、商品详情及其图文页，经真实的屏幕对着进程内的后端替身。
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest extends TestServer {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Screens.fresh();
		Screens.installed(app);
		Screens.hangzhou(app);
	}

	@Test
	public void shopDetailFromItsRowAndById() throws Exception {
		// 城市定点正北 1000 米（用户没有定位时，服务器从城市的定点算距离）
		row("shops", 1).put("mapX", 120.182787);
		row("shops", 1).put("mapY", 30.1981272);
		BusinessDetailActivity detail = shopFromTab();
		assertEquals("老灶火锅(黄龙店)", text(detail, R.id.shop_detail_name));
		assertEquals("西湖区黄龙路5号", text(detail, R.id.shop_detail_address));
		assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.shop_detail_bar)).getRating(), 0.01);
		// The shop is set 1000 m north of the city point, and with no user location the distance
		// comes out as 1000 m, shown as 1.0km with one decimal.
		assertEquals("1.0km", text(detail, R.id.detail_distance));
		// Both counts come from the fixture data: shop 1 has 2 goods and 3 comments, written after
		// a full-width space.
		assertEquals("团购　(2)", text(detail, R.id.goods_num));
		assertEquals("评论　(3)", text(detail, R.id.comment_num));
		assertEquals(3, ((ListView) detail.findViewById(R.id.shop_comment_lv)).getAdapter().getCount());
		Screens.show(detail);

		ListView goods = (ListView) detail.findViewById(R.id.shop_detail_lv);
		// Position 1 is the second goods row; the intent it starts must carry goodsId 2 together
		// with the shop id 1.
		goods.performItemClick(null, 1, 0);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("goodsId", 0));
		assertEquals(1, next.getIntExtra("shopId", 0));

		// Opening by shopId alone skips the tab; shop 3 has no goods, so its goods section is
		// hidden rather than shown empty.
		BusinessDetailActivity byId = open(new Intent(app, BusinessDetailActivity.class).putExtra("shopId", 3));
		assertEquals("欢唱KTV(黄龙店)", text(byId, R.id.shop_detail_name));
		assertEquals(View.GONE, byId.findViewById(R.id.goods_list_ll).getVisibility());
	}

	@Test
	public void collectingAShopNeedsLoginAndFollowsTheServer() throws Exception {
		BusinessDetailActivity detail = open(new Intent(app, BusinessDetailActivity.class).putExtra("shopId", 3));
		// Without a login the collect button only shows a toast, and the collects table must stay
		// empty.
		detail.findViewById(R.id.btnRight2).performClick();
		assertEquals("请先登录用户", ShadowToast.getTextOfLatestToast());
		assertTrue(collects().isEmpty());

		Screens.login(app, "13800000000");
		detail = open(new Intent(app, BusinessDetailActivity.class).putExtra("shopId", 3));
		// The star icon is checked by the resource it was made from, so it shows the collected
		// state before and after each toggle.
		assertEquals(R.drawable.icon_staroff, star(detail));
		click(detail, R.id.btnRight2, "该商家收藏成功");
		assertEquals(R.drawable.icon_staron, star(detail));
		assertEquals(1, collects().size());

		final BusinessDetailActivity again = open(new Intent(app, BusinessDetailActivity.class).putExtra("shopId", 3));
		// A new screen learns the collected state from the server after loading, so the test waits
		// for the star instead of asserting at once.
		Screens.await(() -> star(again) == R.drawable.icon_staron);
		click(again, R.id.btnRight2, "取消收藏成功");
		assertEquals(R.drawable.icon_staroff, star(again));
		assertTrue(collects().isEmpty());
	}

	@Test
	public void callingAShopDialsItsNumber() throws Exception {
		BusinessDetailActivity detail = open(new Intent(app, BusinessDetailActivity.class).putExtra("shopId", 3));
		detail.findViewById(R.id.shop_detail_phone).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// ACTION_CALL with a tel: URI dials directly; the number comes from shop 3's telephone
		// field on the server.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-88000003", call.getDataString());

		// Removing the telephone field makes the goods screen show a toast and start no call
		// intent.
		row("shops", 3).remove("telephone");
		GoodsDetailActivity goods = goods(new Intent(app, GoodsDetailActivity.class).putExtra("goodsId", 5).putExtra("shopId", 3));
		goods.findViewById(R.id.call_phone).performClick();
		assertEquals("商家号码为空", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(goods).getNextStartedActivity());
	}

	@Test
	public void picturesOpenFullScreenAtTheTappedOne() throws Exception {
		BusinessDetailActivity detail = open(new Intent(app, BusinessDetailActivity.class).putExtra("shopId", 1));
		detail.findViewById(R.id.shop_detail_iv).performClick();
		ShopsImgActivity shopImgs = follow(detail, ShopsImgActivity.class);
		// Shop 1's two pictures give the full-screen pager two pages.
		assertEquals(2, pager(shopImgs).getAdapter().getCount());
		shopImgs.findViewById(R.id.image_back).performClick();
		assertTrue(shopImgs.isFinishing());

		GoodsDetailActivity goods = goods(new Intent(app, GoodsDetailActivity.class).putExtra("goodsId", 1).putExtra("shopId", 1));
		goods.findViewById(R.id.goods_detail_cover_iv).performClick();
		assertEquals(2, pager(follow(goods, GoodsImgActivity.class)).getAdapter().getCount());

		// 评论的第二张图
		table("comments").get(0).put("imgs", Arrays.asList("/file/comment/c1.png", "/file/comment/c1b.png"));
		goods = goods(new Intent(app, GoodsDetailActivity.class).putExtra("goodsId", 1).putExtra("shopId", 1));
		// The row is built through the adapter, and clicking grid item 1 must open the comment
		// image viewer on page 1, the tapped picture.
		AdapterView<?> grid = (AdapterView<?>) row(goods, R.id.goods_comment_lv, 1).findViewById(R.id.imageList);
		grid.performItemClick(null, 1, 1);
		assertEquals(1, pager(follow(goods, ImgCommentListActivity.class)).getCurrentItem());

		// 圈子标签里一条动态的图
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.main_RadioGroup)).getChildAt(2).performClick();
		// The circle tab's fragment gets its view only after the tab is selected, so the list is
		// looked up after this wait.
		Screens.await(() -> main.fragments.get(2).getView() != null);
		final ListView moments = ((com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshListView) main.fragments.get(2).getView()
				.findViewById(R.id.listView)).getRefreshableView();
		// Wait for at least one data row besides header and footer views, meaning the moments have
		// loaded.
		Screens.await(() -> moments.getCount() > moments.getHeaderViewsCount() + moments.getFooterViewsCount());
		// The first data row sits right after the header views, so its index is the header count.
		View first = moments.getAdapter().getView(moments.getHeaderViewsCount(), null, moments);
		((AdapterView<?>) first.findViewById(R.id.imageList)).performItemClick(null, 0, 0);
		FriendsImgListActivity momentImgs = follow(main, FriendsImgListActivity.class);
		assertEquals(0, pager(momentImgs).getCurrentItem());
		assertEquals(1, pager(momentImgs).getAdapter().getCount());
	}

	@Test
	public void allCommentsWithMaskedNamesAndTheScore() throws Exception {
		BusinessDetailActivity detail = open(new Intent(app, BusinessDetailActivity.class).putExtra("shopId", 1));
		// Position 2 of the three-row comment list holds the "see all" link and its total count.
		View all = row(detail, R.id.shop_comment_lv, 2);
		assertEquals("查看全部3条评论", text(all, R.id.detail_num_comments));
		all.performClick();
		ShopCommentActivity comments = follow(detail, ShopCommentActivity.class);
		assertEquals("4.5分", text(comments, R.id.common_score));
		assertEquals(4.5f, ((RatingBar) comments.findViewById(R.id.shop_comment_bar)).getRating(), 0.01);
		assertEquals(3, ((ListView) comments.findViewById(R.id.comment_detail_lv)).getAdapter().getCount());
		assertEquals("吃货小王", text(row(comments, R.id.comment_detail_lv, 0), R.id.comment_people_name));
		// A commenter without a nickname is shown by phone number with the middle four digits
		// masked.
		assertEquals("139****0002", text(row(comments, R.id.comment_detail_lv, 1), R.id.comment_people_name));
		assertEquals("分量足，周末要排队。", text(row(comments, R.id.comment_detail_lv, 1), R.id.detail_comment_content));
	}

	@Test
	public void goodsDetailAndItsPictureAndTextPage() throws Exception {
		GoodsDetailActivity goods = goods(new Intent(app, GoodsDetailActivity.class).putExtra("goodsId", 1).putExtra("shopId", 1));
		Screens.show(goods);
		assertEquals("双人火锅套餐", text(goods, R.id.goods_detail_name));
		// contains is used because the price text carries formatting around the numbers 98 and
		// 168.
		assertTrue(text(goods, R.id.goods_current_price).contains("98"));
		assertTrue(text(goods, R.id.goods_originalPrice).contains("168"));
		assertEquals("黄龙", text(goods, R.id.circleName));
		assertEquals("西湖区黄龙路5号", text(goods, R.id.goods_address));
		assertTrue(text(goods, R.id.goods_distance).endsWith("km"));
		assertTrue(text(goods, R.id.goods_content).startsWith("鸳鸯锅底1份"));
		assertEquals("商品评价  (2)", text(goods, R.id.goods_comments_num));

		goods.findViewById(R.id.iv_detail).performClick();
		TuWenActivity page = follow(goods, TuWenActivity.class);
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// The picture-and-text page loads a URL built from the server address and the goodsId.
		assertEquals(ConfigInfo.SERVER + "/api/goods/getImageTextContent.json?goodsId=1", url);
		// Fetching the same URL directly checks that the server really serves the package content
		// the web view was pointed at.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("鸳鸯锅底+精选荤素8份"));
		}
		Screens.show(page);
	}

	@Test
	public void collectingGoodsFromTheDetailAndTheScanScreen() throws Exception {
		GoodsDetailActivity goods = goods(new Intent(app, GoodsDetailActivity.class).putExtra("goodsId", 1).putExtra("shopId", 1));
		goods.findViewById(R.id.btnRight2).performClick();
		assertEquals("请先登录用户", ShadowToast.getTextOfLatestToast());

		Screens.login(app, "13800000000");
		goods = goods(new Intent(app, GoodsDetailActivity.class).putExtra("goodsId", 1).putExtra("shopId", 1));
		// Two clicks on the same screen collect and then uncollect, and each result is checked in
		// the collects table.
		click(goods, R.id.btnRight2, "商品收藏成功");
		assertEquals(1, collects().size());
		click(goods, R.id.btnRight2, "取消收藏成功");
		assertTrue(collects().isEmpty());

		final CaptureOrderActivity scan = Robolectric.buildActivity(CaptureOrderActivity.class,
				new Intent(app, CaptureOrderActivity.class).putExtra("code", "QQ0001")).setup().get();
		// The scan screen looks the code up on the server; the button reads "add to favourites"
		// only once that reply is shown.
		Screens.await(() -> "加入收藏".equals(text(scan, R.id.collection_btn)));
		click(scan, R.id.collection_btn, "收藏成功");
		assertEquals("取消收藏", text(scan, R.id.collection_btn));
		// The collect made from the scan screen is stored with targetId 37, the goods behind code
		// QQ0001.
		assertEquals(37, ((Number) collects().get(0).get("targetId")).intValue());
	}

	// ---------------------------------------------------------------- helpers

	/** 商家标签第一行 → 详情 */
	private BusinessDetailActivity shopFromTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.main_RadioGroup)).getChildAt(1).performClick();
		final BusinessFragment tab = (BusinessFragment) main.fragments.get(1);
		// Both conditions are needed: the fragment view appears first and its groups arrive only
		// after the server replies.
		Screens.await(() -> tab.getView() != null && list(tab).getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListView list = list(tab);
		// The flat position of group 0 is clicked, so the first shop header opens its detail
		// screen.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		return open(next);
	}

	private static ExpandableListView list(BusinessFragment tab) {
		return ((PullToRefreshExpandableListView) tab.getView().findViewById(R.id.business_elv)).getRefreshableView();
	}

	private BusinessDetailActivity open(Intent intent) throws Exception {
		// A detail screen counts as ready once the comment count text is filled and the loading
		// view is hidden, since the two loads can finish at different times.
		final BusinessDetailActivity a = Robolectric.buildActivity(BusinessDetailActivity.class, intent).setup().get();
		Screens.await(() -> ((TextView) a.findViewById(R.id.comment_num)).getText().length() > 0);
		Screens.await(() -> a.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
		return a;
	}

	private GoodsDetailActivity goods(Intent intent) throws Exception {
		// The goods screen has no comment-count signal, so only the loading view is awaited.
		final GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		Screens.await(() -> a.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
		return a;
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T follow(Activity from, Class<T> type) {
		// The next started intent is checked against the expected class before that activity is
		// built from it.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return (T) Robolectric.buildActivity(type, next).setup().get();
	}

	private static ViewPager pager(Activity a) {
		return (ViewPager) a.findViewById(R.id.my_viewPager);
	}

	private static View row(Activity a, int listId, int position) {
		// Rows are made straight from the adapter, so they exist even though the list is never
		// laid out.
		ListView list = (ListView) a.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(Activity a, int id, String toast) throws Exception {
		// Resetting first keeps an older toast with the same text from ending the wait before this
		// click's reply.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		Screens.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int star(Activity a) {
		// The resource id reveals which star drawable the button currently shows.
		return shadowOf(((ImageView) a.findViewById(R.id.btnRight2)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}


	private static java.util.List<Map<String, Object>> collects() {
		return table("collects");
	}

	@Test
	public void kilometresOnADeviceWithADecimalComma() throws Exception {
		row("shops", 1).put("mapX", 120.182787);// 城市定点正北 1000 米
		row("shops", 1).put("mapY", 30.1981272);
		// The German locale writes decimals with a comma; both screens must still show 1.0km with
		// a period.
		java.util.Locale before = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			assertEquals("1.0km", text(open(new Intent(app, BusinessDetailActivity.class).putExtra("shopId", 1)), R.id.detail_distance));
			assertEquals("1.0km", text(goods(new Intent(app, GoodsDetailActivity.class).putExtra("goodsId", 1).putExtra("shopId", 1)), R.id.goods_distance));
		} finally {
			// The default locale is restored in finally so a failing assert does not leave it set
			// for other tests.
			java.util.Locale.setDefault(before);
		}
	}

	@Test
	public void tapsOnAShopOrGoodsThatDidNotLoadOpenNothing() throws Exception {
		// Shop 99 has no row on the server, so the screen ends on its no-data view.
		final BusinessDetailActivity gone = Robolectric.buildActivity(BusinessDetailActivity.class,
				new Intent(app, BusinessDetailActivity.class).putExtra("shopId", 99)).setup().get();
		Screens.await(() -> gone.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		gone.findViewById(R.id.shop_detail_address).performClick();
		gone.findViewById(R.id.shop_detail_phone).performClick();
		gone.findViewById(R.id.shop_detail_iv).performClick();
		assertEquals(null, shadowOf(gone).getNextStartedActivity());
		GoodsDetailActivity none = goods(new Intent(app, GoodsDetailActivity.class).putExtra("goodsId", 99).putExtra("shopId", 1));
		// Each tap on a goods screen that never loaded must start nothing; one null check after
		// the loop covers them all.
		for (int id : new int[] { R.id.goods_detail_cover_iv, R.id.qianggou, R.id.goto_shop_detail, R.id.call_phone, R.id.iv_detail }) {
			none.findViewById(id).performClick();
		}
		assertEquals(null, shadowOf(none).getNextStartedActivity());
	}
}
