/*
 * Robolectric scenarios for choosing an area. Each one starts from reset server data with
 * categories and cities installed. Screens are built one at a time, and results are handed between
 * them by hand with receiveResult, since each activity is created separately. The private helpers
 * find list rows by their visible text, building each adapter row afresh. Assertions check both
 * what the screens show and what Dto stores in the user.
 */
package com.quanevik.qqdistrict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.Screens;
import com.quanevik.qqdistrict.TestServer;
import com.quanevik.qqdistrict.activity.home.BusinessListActivity;
import com.quanevik.qqdistrict.activity.home.DistrictListActivity;
import com.quanevik.qqdistrict.activity.home.HomeSelectCityActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.District;
import com.quanevik.qqdistrict.entity.Letters;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * 定位、选城市→区→商圈、首页标题切换商圈、主界面的标签与连按两次返回退出。
 */
@RunWith(RobolectricTestRunner.class)
public class LocationCityTest extends TestServer {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Screens.fresh();
		Screens.installed(app);
	}

	@Test
	public void theFixIsStoredInTheUserAndOfferedOnTheCityScreen() throws Exception {
		User user = Dto.getUser(app);
		// Clearing the stored location lets the wait below notice the new fix written during the
		// welcome screen.
		user.setLocation(null);
		Dto.setUser(app, user);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Screens.await(() -> Dto.getUser(app).getLocation() != null);
		assertEquals("330106", Dto.getUser(app).getLocation().getAdCode());
		assertEquals(30.274085, Dto.getUser(app).getLocation().getLatitude(), 1e-6);

		HomeSelectCityActivity select = Robolectric.buildActivity(HomeSelectCityActivity.class).setup().get();
		TextView here = (TextView) select.findViewById(R.id.home_select_city_location_btn);
		assertEquals("杭州市-西湖区", here.getText().toString());
		// Tapping the located area goes straight to the business circles of that district, passing
		// the district as an extra instead of opening the district list.
		here.performClick();
		Intent circles = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(BusinessListActivity.class.getName(), circles.getComponent().getClassName());
		assertEquals("西湖区", ((District) circles.getSerializableExtra("district")).getName());
	}

	@Test
	public void cityDistrictAndCircleChosenSavedAndFollowedByHome() throws Exception {
		// 还没选过城市：主界面把选城市（first）开在自己上面
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent toCity = shadowOf(main.get()).getNextStartedActivity();
		assertTrue(toCity.getBooleanExtra("first", false));
		// Pausing and stopping main puts it in the background under the picker, so restart and
		// resume can be driven later.
		main.pause().stop();
		HomeSelectCityActivity select = Robolectric.buildActivity(HomeSelectCityActivity.class, toCity).setup().get();
		ExpandableListView cities = (ExpandableListView) select.findViewById(R.id.home_select_city_elist);
		// 右侧字母栏按在 H 上，列表跳到 H 组
		View index = select.findViewById(R.id.activity_home_QuickLocationRight);
		Screens.await(() -> index.getHeight() > 0);
		// 8.5 slots down is the middle of slot 8. QuickLocationRight computes y / height * count =
		// 8.5 and truncates it to 8.
		float y = index.getHeight() * 8.5f / select.getResources().getStringArray(R.array.alphabet).length;
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
		// A condition that is already true just runs the main looper once, so the list's jump is
		// processed.
		Screens.await(() -> true);
		// The group of the first visible flat position is the group the list jumped to.
		int group = ExpandableListView.getPackedPositionGroup(cities.getExpandableListPosition(cities.getFirstVisiblePosition()));
		Letters h = Dto.getCitySort(app).getLetters().get(group);
		assertEquals("H", h.getName().toUpperCase());
		int hangzhou = 0;
		while (!h.getCity().get(hangzhou).getName().equals("杭州市")) {
			hangzhou++;
		}
		// Clicking at the flat position of the packed (group, child) pair acts like a tap on the
		// 杭州市 row.
		cities.performItemClick(null, cities.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, hangzhou)), 0);

		IntentForResult toDistricts = shadowOf(select).getNextStartedActivityForResult();
		DistrictListActivity districts = Robolectric.buildActivity(DistrictListActivity.class, toDistricts.intent).setup().get();
		tap((ListView) districts.findViewById(R.id.select_province_listView), "西湖区");
		IntentForResult toCircles = shadowOf(districts).getNextStartedActivityForResult();
		BusinessListActivity circles = Robolectric.buildActivity(BusinessListActivity.class, toCircles.intent).setup().get();
		final ListView circleList = (ListView) circles.findViewById(R.id.select_province_listView);
		Screens.await(() -> circleList.getAdapter() != null);
		tap(circleList, "文三路");
		// Results are passed back by hand. The circle list's result goes to the district list,
		// which must then finish, and the district list's result goes to the city picker.
		shadowOf(districts).receiveResult(toCircles.intent, shadowOf(circles).getResultCode(), shadowOf(circles).getResultIntent());
		assertTrue(districts.isFinishing());
		shadowOf(select).receiveResult(toDistricts.intent, shadowOf(districts).getResultCode(), shadowOf(districts).getResultIntent());
		Screens.await(() -> select.isFinishing());
		// 离开选城市时，这座城市的区与商圈表已经存好
		User user = Dto.getUser(app);
		// The stored district list must start with 附近.
		assertEquals("附近", user.getDistrictAll().get(0).getName());
		assertEquals("330100", user.getCityId());
		assertEquals("西湖区", user.getDistrictName());
		// 2 is the business id stored for the 文三路 row tapped above.
		assertEquals("2", user.getBusinessId());

		// Returning to main must show the new circle in the home title and reload the hot-sale
		// list for it.
		main.restart().resume();
		final HomeFragment home = (HomeFragment) main.get().fragments.get(0);
		assertEquals("文三路", ((TextView) home.getView().findViewById(R.id.home_switch_district_tv)).getText().toString());
		Screens.await(() -> rows((ListView) home.getView().findViewById(R.id.hote_sale_list)).contains("杭帮菜四人餐"));
		// 商家页的“商圈”菜单读的就是存好的表
		((RadioGroup) main.get().findViewById(R.id.main_RadioGroup)).getChildAt(1).performClick();
		Screens.await(() -> main.get().fragments.get(1).isVisible());
	}

	@Test
	public void unopenedCityRefusedAndTheFirstChoiceCannotBeLeft() throws Exception {
		HomeSelectCityActivity select = Robolectric.buildActivity(HomeSelectCityActivity.class,
				new Intent(app, HomeSelectCityActivity.class).putExtra("first", true)).setup().get();
		// 北京 in the picker's grid is not open, so the tap must only toast and start nothing.
		tap((AdapterView<?>) select.findViewById(R.id.home_select_city_location_GridView), "北京");
		assertEquals("该城市未开通", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(select).getNextStartedActivityForResult());
		// With first set, neither the back key nor the back button may close the picker.
		back(select);
		select.findViewById(R.id.back).performClick();
		assertFalse(select.isFinishing());
	}

	@Test
	public void circleSwitchedFromTheHomeTitleReloadsHome() throws Exception {
		Screens.hangzhou(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final HomeFragment home = (HomeFragment) main.fragments.get(0);
		final ListView hot = (ListView) home.getView().findViewById(R.id.hote_sale_list);
		Screens.await(() -> rows(hot).contains("双人火锅套餐"));
		// Tapping the home title opens a popup whose grid lists the current district's circles in
		// order.
		home.getView().findViewById(R.id.home_switch_district).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		final AdapterView<?> grid = (AdapterView<?>) popup.getContentView().findViewById(R.id.home_district_dialog_gridview);
		Screens.await(() -> grid.getAdapter() != null);
		assertTrue(texts(popup.getContentView()).contains("当前城市：杭州市-西湖区"));
		assertEquals("黄龙 | 文三路 | 西溪 | 转塘 | ", rows(grid));
		tap(grid, "西溪");
		// Choosing a circle must close the popup, store id 3 for 西溪 and rename the title. The
		// hot-sale list must then reload until the old rows are gone.
		assertFalse(popup.isShowing());
		assertEquals("3", Dto.getUser(app).getBusinessId());
		assertEquals("西溪", ((TextView) home.getView().findViewById(R.id.home_switch_district_tv)).getText().toString());
		Screens.await(() -> rows(hot).contains("足疗60分钟") && !rows(hot).contains("双人火锅套餐"));
	}

	@Test
	public void tabsSwitchAndBackTwiceWithinASecondLeaves() throws Exception {
		Screens.hangzhou(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.main_RadioGroup)).getChildAt(2).performClick();
		Screens.await(() -> main.fragments.get(2).isVisible() && main.fragments.get(0).isHidden());
		// The first back press only warns with a toast.
		back(main);
		assertEquals("再按一次退出！", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1100);// 按键时间取自系统时钟
		ShadowToast.reset();
		// This press comes more than a second after the first, so it counts as a first press again
		// and warns again. The toast record was reset just before, so this check sees a new toast.
		back(main);
		assertEquals("再按一次退出！", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A third press right after the second closes the activity.
		back(main);
		assertTrue(main.isFinishing());
	}

	/**
	 * Sends a full down-and-up pair, as a real key press would.
	 */
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** 列表各行的文字 */
	private static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		// A null adapter gives an empty string. Each row is built fresh with getView(i, null,
		// list).
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** 列表里显示 text 的那一行，点它 */
	private static void tap(AdapterView<?> list, String text) {
		// Clicks the first row whose visible text contains the given text, using i as both
		// position and id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError(text + " 不在列表里");
	}

	/** 看得见的文字，以 " | " 隔开 */
	private static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// The same walk as in Screens: a non-VISIBLE view drops its whole subtree, and empty texts
		// are skipped.
		String s = v instanceof TextView && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + " | " : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	@Test
	public void circlesThatFailToLoadShowTheErrorInThePopup() throws Exception {
		Screens.hangzhou(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView hot = (ListView) main.fragments.get(0).getView().findViewById(R.id.hote_sale_list);
		Screens.await(() -> rows(hot).contains("双人火锅套餐"));
		// With the stub offline, fetching the circles fails. The popup's spinner must hide and the
		// failure text must appear.
		TestServer.online(false);// 没有网络
		main.fragments.get(0).getView().findViewById(R.id.home_switch_district).performClick();
		final View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		Screens.await(() -> popup.findViewById(R.id.home_district_dialog_ProgressBar).getVisibility() != View.VISIBLE);
		assertTrue(texts(popup).contains("获取商圈失败"));
	}
}
