/*
 * Exercises the shop-and-goods listings reached from the home tab against the TestServer tables:
 * category buttons, the all-categories grid, the three ExpandTabView filters, paging with the
 * network switched off and back on, search, and the map screen. home() keeps the MainActivity in
 * main so that started() can read what it launched. pick() and tap() click filter rows by building
 * row views from their adapters. awaitShops() waits for a group count with the loading view
 * hidden. Tests that need a business circle run chooseHuanglong before home().
 */
package com.quanevik.qqdistrict.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.Screens;
import com.quanevik.qqdistrict.TestServer;
import com.quanevik.qqdistrict.activity.MainActivity;
import com.quanevik.qqdistrict.activity.business.BusinessDetailActivity;
import com.quanevik.qqdistrict.activity.business.GoodsDetailActivity;
import com.quanevik.qqdistrict.adapter.ShopAndGoodAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.model.Category;
import com.quanevik.qqdistrict.json.model.ShopView;
import com.quanevik.qqdistrict.widget.expandtabview.ExpandTabView;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.quanevik.stub.map.MapView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * 首页打开的商家商品列表：分类按钮与全部分类、三个筛选、刷新与分页、搜索、地图。
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAndGoodTest extends TestServer {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by home(); started(main, …) reads the intents this activity launched, so home() must run
	 * first.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Screens.fresh();
	}

	/** 首次启动定位之后，在选城市页按"定位"按钮，选西湖区的黄龙商圈（商圈筛选的数据随之取来） */
	private void chooseHuanglong() throws Exception {
		// The locate button starts the circle list for a result. The test builds that list from
		// the request intent, taps row 0 and delivers the list's result intent back by hand,
		// because Robolectric does not route results between separately built activities.
		Screens.installed(app);
		HomeSelectCityActivity cities = Robolectric.buildActivity(HomeSelectCityActivity.class).setup().get();
		cities.findViewById(R.id.home_select_city_location_btn).performClick();
		ShadowActivity.IntentForResult request = shadowOf(cities).getNextStartedActivityForResult();
		final BusinessListActivity circles = Robolectric.buildActivity(BusinessListActivity.class, request.intent).setup().get();
		final ListView list = (ListView) circles.findViewById(R.id.select_province_listView);
		Screens.await(() -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		shadowOf(cities).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(circles).getResultIntent());
		// Waits until the user stored by Dto carries the district list fetched after the choice.
		Screens.await(() -> Dto.getUser(app).getDistrictAll() != null);
		assertEquals("黄龙", Dto.getUser(app).getBusinessName());
	}

	private View home() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home tab's view may not exist right after setup, hence the wait.
		Screens.await(() -> main.fragments.get(0).getView() != null);
		return main.fragments.get(0).getView();
	}

	private static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** 筛选栏：点开一个筛选，在左列点第 group 行；child >= 0 时再在右列点第 child 行 */
	private static void pick(ExpandTabView tabs, int tab, int group, int child) {
		tabs.findViewById(tab).performClick();
		// Any tab id other than the left or middle one gets the right-hand menu.
		View menu = tab == R.id.expand_tab_left ? tabs.getViewLeft() : tab == R.id.expand_tab_middle ? tabs.getViewMiddle() : tabs.getViewRight();
		tap((ListView) menu.findViewById(R.id.listView), group);
		if (child >= 0) {
			tap((ListView) menu.findViewById(R.id.listView2), child);
		}
	}

	private static void tap(ListView list, int row) {
		// Clicks a row view newly built by the adapter, so this relies on the adapter putting
		// click listeners on its row views rather than on the ListView's item click.
		list.getAdapter().getView(row, null, list).performClick();
	}

	private static ExpandableListView list(Activity a) {
		// Rows live in the inner ExpandableListView of the pull-to-refresh wrapper.
		return ((PullToRefreshExpandableListView) a.findViewById(R.id.home_shop_goods_elist)).getRefreshableView();
	}

	private static List<ShopView> awaitShops(final Activity a, final int n) throws Exception {
		// Waiting on the loading view as well keeps a count reached mid-load from passing early.
		// The returned list is the adapter's own, and the search test relies on it growing as
		// later pages load.
		Screens.await(() -> list(a).getExpandableListAdapter().getGroupCount() == n && a.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
		return ((ShopAndGoodAdapter) list(a).getExpandableListAdapter()).getAlldatas();
	}

	@Test
	public void categoryButtonsOpenTheirShopsAndGoods() throws Exception {
		Screens.installed(app);
		Screens.hangzhou(app);
		View v = home();
		// Buttons and names pair up by index; each click must start ShopAndGoodActivity with a
		// "category" extra of that name.
		int[] buttons = { R.id.home_food_btn, R.id.home_hotel_btn, R.id.home_ktv_btn, R.id.home_knead_btn, R.id.home_tourism_btn, R.id.home_beauty_btn, R.id.home_new_single };
		String[] names = { "美食", "酒店", "KTV", "足疗按摩", "旅游", "丽人", "亲子" };
		for (int i = 0; i < buttons.length; i++) {
			v.findViewById(buttons[i]).performClick();
			assertEquals(names[i], ((Category) started(main, ShopAndGoodActivity.class).getSerializableExtra("category")).getName());
		}
		v.findViewById(R.id.home_ktv_btn).performClick();
		ShopAndGoodActivity ktv = Robolectric.buildActivity(ShopAndGoodActivity.class, started(main, ShopAndGoodActivity.class)).setup().get();
		List<ShopView> shops = awaitShops(ktv, 1);
		assertTrue(Screens.show(ktv).contains("欢唱KTV(黄龙店)"));
		list(ktv).performItemClick(null, 0, 0);
		assertEquals(shops.get(0).getTid(), ((ShopView) started(ktv, BusinessDetailActivity.class).getSerializableExtra("shop")).getTid());
		// Flat position 0 is the shop header and opens the shop; position 2 is a child row that
		// opens goods 6 of shop 3.
		list(ktv).performItemClick(null, 2, 0);
		Intent goods = started(ktv, GoodsDetailActivity.class);
		assertEquals(3, goods.getIntExtra("shopId", 0));
		assertEquals(6, goods.getIntExtra("goodsId", 0));
	}

	@Test
	public void allCategoriesThenFiltersRefreshAndPaging() throws Exception {
		chooseHuanglong();
		home().findViewById(R.id.home_all_classify).performClick();
		HomeAllClassifyActivity all = Robolectric.buildActivity(HomeAllClassifyActivity.class, started(main, HomeAllClassifyActivity.class)).setup().get();
		GridView food = (GridView) ((LinearLayout) all.findViewById(R.id.allclassify_ll)).getChildAt(1);
		food.performItemClick(null, 1, 1);// 美食 / 火锅
		ShopAndGoodActivity shop = Robolectric.buildActivity(ShopAndGoodActivity.class, started(all, ShopAndGoodActivity.class)).setup().get();
		assertEquals("老灶火锅(黄龙店)", awaitShops(shop, 1).get(0).getShopName());
		ExpandTabView tabs = (ExpandTabView) shop.findViewById(R.id.shop_goods_expandtab_view);
		// Each pick reloads the list from the first page; the counts expected here come from the
		// seeded tables.
		pick(tabs, R.id.expand_tab_left, 0, -1);// 全部分类
		awaitShops(shop, 2);
		pick(tabs, R.id.expand_tab_middle, 0, 2);// 附近 3千米
		// Pages hold 8 shops: 18 results load as 8, then 16, then 18.
		awaitShops(shop, 8);
		pick(tabs, R.id.expand_tab_middle, 0, 0);// 附近 全部
		awaitShops(shop, 8);
		// The failed page must add no rows; the next pull-up still loads the second page, giving
		// 16.
		TestServer.online(false);// 没有网络：这次翻页失败
		shop.onPullUpToRefresh(null);
		Screens.await(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
		TestServer.online(true);
		shop.onPullUpToRefresh(null);
		awaitShops(shop, 16);
		shop.onPullUpToRefresh(null);
		awaitShops(shop, 18);
		// Changing the sort starts again from the first page of 8; a pull-down refresh reloads
		// those same 8.
		pick(tabs, R.id.expand_tab_right, 2, -1);// 评分最高
		assertEquals("西溪悦居酒店", awaitShops(shop, 8).get(0).getShopName());
		shop.onPullDownToRefresh(null);
		awaitShops(shop, 8);
		Screens.show(shop);
	}

	@Test
	public void searchRefusesAnEmptyFieldThenListsMatchingShops() throws Exception {
		chooseHuanglong();
		home().findViewById(R.id.home_searchBtn).performClick();
		HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class, started(main, HomeSearchActivity.class)).setup().get();
		ExpandTabView tabs = (ExpandTabView) search.findViewById(R.id.shop_expandtab_view);
		search.findViewById(R.id.home_search_btn).performClick();
		assertEquals("请填写搜索内容", ShadowToast.getTextOfLatestToast());
		// After the empty-field toast the filter tabs must still be hidden once 500 ms have
		// passed.
		Screens.later(500);
		assertEquals(View.INVISIBLE, tabs.getVisibility());

		// Search pages hold 10 here, so the 11 matches load as 10 and then 1.
		row("shops", 7).put("shopName", "转塘艺术小镇店");// 名字带“店”的共 11 家，第 2 页 1 家
		row("shops", 10).put("shopName", "运河亲子乐园店");
		((EditText) search.findViewById(R.id.home_search_et)).setText("店");
		search.findViewById(R.id.home_search_btn).performClick();
		// The first search shows 2 shops; choosing "全部" under the nearby filter widens it to a
		// full page of 10.
		awaitShops(search, 2);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		pick(tabs, R.id.expand_tab_middle, 0, 0);// 附近 全部
		List<ShopView> shops = awaitShops(search, 10);
		TestServer.online(false);// 没有网络：这次翻页失败
		// The pull-up runs with the network off; the failed page must leave the 10 rows as they
		// are.
		Screens.settled(() -> search.onPullUpToRefresh(null));
		TestServer.online(true);
		search.onPullUpToRefresh(null);
		final TextView footer = (TextView) search.findViewById(R.id.pull_to_load_footer_hint_textview);
		// The footer turns visible only after the last 1-shop page, when there is no more data.
		Screens.await(() -> ((View) footer.getParent()).getVisibility() == View.VISIBLE);// 没有更多数据
		assertEquals(11, shops.size());
		list(search).performItemClick(null, 1, 0);
		Intent goods = started(search, GoodsDetailActivity.class);
		// Flat position 1 is the first child of group 0, so it opens that shop's first goods item.
		assertEquals(shops.get(0).getTid(), goods.getIntExtra("shopId", 0));
		assertEquals(shops.get(0).getGoodsList().get(0).getTid(), goods.getIntExtra("goodsId", 0));
	}

	@Test
	public void mapShowsTheUserThenAShopsAddress() throws Exception {
		chooseHuanglong();
		View v = home();
		v.findViewById(R.id.home_show_map).performClick();
		HomeMapActivity map = Robolectric.buildActivity(HomeMapActivity.class, started(main, HomeMapActivity.class)).setup().get();
		MapView here = (MapView) map.findViewById(R.id.home_mapView);
		// The map first centres on the user's coordinates, within 1e-6 degrees.
		assertEquals(30.274085, here.getCenterLatitude(), 1e-6);
		assertEquals(120.155070, here.getCenterLongitude(), 1e-6);

		v.findViewById(R.id.home_food_btn).performClick();
		ShopAndGoodActivity food = Robolectric.buildActivity(ShopAndGoodActivity.class, started(main, ShopAndGoodActivity.class)).setup().get();
		awaitShops(food, 1);
		list(food).performItemClick(null, 0, 0);
		final BusinessDetailActivity shop = Robolectric.buildActivity(BusinessDetailActivity.class, started(food, BusinessDetailActivity.class)).setup().get();
		final TextView address = (TextView) shop.findViewById(R.id.shop_detail_address);
		// The address is filled in asynchronously by the shop detail request.
		Screens.await(() -> address.getText().toString().contains("黄龙路5号"));
		address.performClick();
		// Tapping the address reopens the map centred on the shop, with one marker.
		map = Robolectric.buildActivity(HomeMapActivity.class, started(shop, HomeMapActivity.class)).setup().get();
		MapView there = (MapView) map.findViewById(R.id.home_mapView);
		assertEquals(30.2748, there.getCenterLatitude(), 1e-6);
		assertEquals(120.1441, there.getCenterLongitude(), 1e-6);
		assertEquals(1, there.getMarkers().size());
	}

	@Test
	public void aShopOfThreeGoodsShowsAllThreeAndItsKilometresUnderACommaLocale() throws Exception {
		// The copy of goods row 6 keeps the seeded row unchanged; under tid 99 it gives the same
		// shop a third goods item.
		java.util.Map<String, Object> third = new java.util.HashMap<String, Object>(row("goods", 6));
		third.put("tid", 99);
		third.put("name", "大包欢唱5小时");
		table("goods").add(third);
		Screens.installed(app);
		com.quanevik.qqdistrict.entity.User user = Screens.hangzhou(app);
		user.setLocation(new com.quanevik.qqdistrict.entity.UserLocation());
		user.getLocation().setLatitude(30.274085);// 离欢唱KTV 1.2 千米
		user.getLocation().setLongitude(120.155070);
		// Storing the user with a location is what lets the list work out the shop's distance.
		Dto.setUser(app, user);
		home().findViewById(R.id.home_ktv_btn).performClick();
		// The locale is changed only while the screen is built and is restored in finally, so
		// other tests keep the default.
		java.util.Locale before = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.GERMANY);// 小数点是逗号
		try {
			ShopAndGoodActivity ktv = Robolectric.buildActivity(ShopAndGoodActivity.class, started(main, ShopAndGoodActivity.class)).setup().get();
			awaitShops(ktv, 1);
			String shown = Screens.show(ktv);
			// Under GERMANY, a locale-dependent format of 1.2 would print "1,2", so the required
			// "1.2km" means the distance text must not follow the default locale.
			assertTrue(shown, shown.contains("1.2km") && shown.contains("大包欢唱5小时"));
		} finally {
			java.util.Locale.setDefault(before);
		}
	}
}
