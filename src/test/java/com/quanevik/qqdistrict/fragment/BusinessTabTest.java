/*
 * Robolectric tests for the business tab, the second radio button of MainActivity, against the
 * server data set up by TestServer. open() builds MainActivity, selects the tab and waits until
 * the shop list has groups; each group is a ShopView and its children are that shop's goods.
 * Filters are chosen through pick, which clicks one row of a list inside one of the three
 * expand-tab menus, and results are checked by comparing shop names in order through await.
 * Gestures go to the PullToRefreshExpandableListView through drag, and back presses go to the
 * activity through back.
 */
package com.quanevik.qqdistrict.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.Screens;
import com.quanevik.qqdistrict.TestServer;
import com.quanevik.qqdistrict.activity.MainActivity;
import com.quanevik.qqdistrict.activity.business.BusinessDetailActivity;
import com.quanevik.qqdistrict.activity.business.GoodsDetailActivity;
import com.quanevik.qqdistrict.activity.home.HomeSelectCityActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.City;
import com.quanevik.qqdistrict.entity.District;
import com.quanevik.qqdistrict.json.model.BusinessDistrict;
import com.quanevik.qqdistrict.json.model.ShopView;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 商家标签：所选商圈的商家及其商品，三个筛选，下拉刷新，上拉分页（每页 15 家），返回键先收起筛选。
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessTabTest extends TestServer {

	/**
	 * Robolectric's application, used for shadows, string resources and reading the stored user
	 * through Dto.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by open(); shops, list and drag read the tab view, so open must run before them.
	 */
	private MainActivity main;
	private BusinessFragment tab;

	@Before
	public void setUp() throws Exception {
		Screens.fresh();
		Screens.installed(app);
		Screens.hangzhou(app);
	}

	@Test
	public void shopsOfMyCircleWithTheirGoods() throws Exception {
		open();
		assertEquals(names("老灶火锅(黄龙店)", "欢唱KTV(黄龙店)"), shops());
		ExpandableListView list = list();
		assertTrue(list.isGroupExpanded(0));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

		// getPackedPositionForChild(0, 1) packs group 0, child 1, and getFlatListPosition turns it
		// into a row index that counts expanded children; clicking it must open that goods item
		// and carry its shop's id 1.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		Intent goods = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(2, goods.getIntExtra("goodsId", 0));
		assertEquals(1, goods.getIntExtra("shopId", 0));

		// Group 1 comes after group 0 and its two expanded child rows, so its flat position is
		// found the same way; a group click opens the shop detail with the whole ShopView as an
		// extra.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(BusinessDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(3, ((ShopView) shop.getSerializableExtra("shop")).getTid());
	}

	@Test
	public void theThreeFilters() throws Exception {
		// The circle chosen on the city screen has to be stored before the tab opens, or the
		// circle menu has no districts to offer.
		chooseHuanglong();
		open();
		// 类别：休闲娱乐 → KTV
		pick(tab.getExpandTabView().getViewLeft(), R.id.listView, 2);
		pick(tab.getExpandTabView().getViewLeft(), R.id.listView2, 1);
		await(names("欢唱KTV(黄龙店)"));
		// 商圈：附近 → 1千米（没有定位时从城市的定点算），类别回到全部
		pick(tab.getExpandTabView().getViewLeft(), R.id.listView, 0);
		await(names("老灶火锅(黄龙店)", "欢唱KTV(黄龙店)"));
		pick(tab.getExpandTabView().getViewMiddle(), R.id.listView, 0);
		pick(tab.getExpandTabView().getViewMiddle(), R.id.listView2, 1);
		// The result is a single shop that was in neither earlier result, so the distance choice
		// replaced the circle filter rather than narrowing it.
		await(names("长河自助烤肉"));
		// 排序：评分最高，附近 → 全部
		pick(tab.getExpandTabView().getViewRight(), R.id.listView, 2);
		pick(tab.getExpandTabView().getViewMiddle(), R.id.listView, 0);
		pick(tab.getExpandTabView().getViewMiddle(), R.id.listView2, 0);
		// 15 is one full first page.
		Screens.await(() -> shops().size() == 15);
		assertEquals("西溪悦居酒店", shops().get(0));
	}

	@Test
	public void pullToRefreshAndPagesOfFifteen() throws Exception {
		chooseHuanglong();
		open();
		pick(tab.getExpandTabView().getViewMiddle(), R.id.listView, 0);
		pick(tab.getExpandTabView().getViewMiddle(), R.id.listView2, 0);
		Screens.await(() -> shops().size() == 15);

		// 滑到底再上推：第二页的 3 家接在后面，之后没有更多
		ExpandableListView list = list();
		// Selecting the last row puts the list at its bottom, so the upward drag that follows
		// counts as a pull-up rather than a scroll.
		list.setSelection(list.getCount() - 1);
		Screens.later(100);
		// A negative dy moves the finger upward, which asks for the next page.
		drag(-200);
		// 18 = the 15 of page one plus the 3 of page two.
		Screens.await(() -> shops().size() == 18);
		list.setSelection(list.getCount() - 1);
		Screens.later(100);
		// After the last page the footer stays visible and shows the no-more-data string instead
		// of a load hint.
		android.widget.TextView footer = (android.widget.TextView) tab.getView().findViewById(R.id.pull_to_load_footer_hint_textview);
		assertTrue(footer.isShown());
		assertEquals(app.getString(R.string.pull_to_refresh_no_more_data), footer.getText().toString());

		// 回到顶再下拉：第一页重新取回
		table("shops").remove(0);
		list.setSelection(0);
		Screens.later(100);
		drag(600);
		// Back to 15 rather than 18, and without the removed shop, so the pull-down replaced the
		// list with a freshly fetched first page.
		Screens.await(() -> shops().size() == 15 && !shops().contains("老灶火锅(黄龙店)"));
	}

	@Test
	public void backClosesAnOpenFilterFirst() throws Exception {
		open();
		// The left tab button opens its menu in a popup window.
		main.findViewById(R.id.expand_tab_left).performClick();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		// The first back only closes the popup; no exit toast appears.
		back();
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// With nothing open, one back shows the exit prompt and a second back within the prompt's
		// window finishes the activity.
		back();
		assertEquals("再按一次退出！", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private void open() throws Exception {
		// setup() takes the activity through create, start and resume.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.main_RadioGroup)).getChildAt(1).performClick();
		tab = (BusinessFragment) main.fragments.get(1);
		// Waits for data as well as the view, because shops() reads the adapter of the view.
		Screens.await(() -> tab.getView() != null && !shops().isEmpty());
	}

	/** 选城市页上选了杭州市西湖区黄龙：商圈菜单的数据由此而来 */
	private void chooseHuanglong() throws Exception {
		// Drives the real city screen so that the circle data the tab's menu needs comes from the
		// app's own result handling.
		HomeSelectCityActivity select = Robolectric.buildActivity(HomeSelectCityActivity.class).setup().get();
		AdapterView<?> hot = (AdapterView<?>) select.findViewById(R.id.home_select_city_location_GridView);
		// Each grid cell is built from the adapter to read the text of its first child; every cell
		// reading 杭州市 is clicked.
		for (int i = 0; i < hot.getCount(); i++) {
			android.view.ViewGroup cell = (android.view.ViewGroup) hot.getAdapter().getView(i, null, hot);
			if ("杭州市".equals(((android.widget.TextView) cell.getChildAt(0)).getText().toString())) {
				hot.performItemClick(cell, i, i);
			}
		}
		// The click starts the district screen for a result; its intent carries the chosen City.
		Intent districts = shadowOf(select).getNextStartedActivityForResult().intent;
		City city = (City) districts.getSerializableExtra("city");
		District district = null;
		for (District d : city.getDistricts()) {
			// Looks up the district by id; district stays null if the city has none with that id.
			if (d.getId().equals("330106")) {
				district = d;
			}
		}
		// The circle is built by hand instead of picked on the district screen.
		BusinessDistrict circle = new BusinessDistrict();
		circle.setTid("1");
		circle.setName("黄龙");
		// Delivers the city, district and circle back to the city screen as if the district screen
		// had returned them.
		shadowOf(select).receiveResult(districts, 0, new Intent().putExtra("city", city).putExtra("district", district).putExtra("business", circle));
		// Done once the user saved by Dto has its district list filled.
		Screens.await(() -> Dto.getUser(app).getDistrictAll() != null);
	}

	/** 展开的筛选菜单里点一行 */
	private static void pick(View menu, int listId, int position) throws Exception {
		// Builds the row view from the adapter and clicks it, so the row's own click listener
		// runs, not the list's item-click listener.
		final ListView list = (ListView) menu.findViewById(listId);
		Screens.settled(() -> list.getAdapter().getView(position, null, list).performClick());
	}

	/** 手指在列表上竖直拖动 dy 像素后抬起 */
	private void drag(int dy) {
		// Presses at the centre, moves in four equal steps 10 ms apart, and lifts at 50 ms; for dy
		// = -200 the moves reach y - 50, y - 100, y - 150 and y - 200.
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) tab.getView().findViewById(R.id.business_elv);
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private void back() {
		// Sends both a key-down and a key-up so the activity sees a complete back press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private ExpandableListView list() {
		// The pull-to-refresh widget wraps the real ExpandableListView; all checks go to the
		// wrapped list.
		return ((PullToRefreshExpandableListView) tab.getView().findViewById(R.id.business_elv)).getRefreshableView();
	}

	private List<String> shops() {
		List<String> names = new ArrayList<String>();
		ExpandableListView list = list();
		// Reads group names in adapter order, so a change in sort or filter shows up as a
		// different list.
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			names.add(((ShopView) list.getExpandableListAdapter().getGroup(i)).getShopName());
		}
		return names;
	}

	private void await(final List<String> names) throws Exception {
		// List equality, so both the order and the number of shops must match.
		Screens.await(() -> shops().equals(names));
	}

	private static List<String> names(String... names) {
		// Arrays.asList gives a fixed-size list that equals an ArrayList with the same elements.
		return java.util.Arrays.asList(names);
	}
}
