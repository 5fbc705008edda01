/*
 * Three Robolectric scenarios against the stub server. The first is a first launch through the
 * guide pager. The second is a later launch that goes straight to the main screen. The third walks
 * through the four bottom tabs. Each test starts from Screens.fresh. The later-launch tests add
 * installed and hangzhou, so category, city and chosen-area data already exist. Screens.show
 * prints the visible text of each screen along the way.
 */
package com.quanevik.qqdistrict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.Screens;
import com.quanevik.qqdistrict.TestServer;
import com.quanevik.qqdistrict.activity.home.HomeSelectCityActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.fragment.BusinessFragment;
import com.quanevik.qqdistrict.fragment.FriendsFragment;
import com.quanevik.qqdistrict.fragment.HomeFragment;
import com.quanevik.qqdistrict.fragment.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 应用的启动：首次经引导页进主界面，以后经版本检查进主界面；主界面四个标签各自打开并从服务器取数据。
 * README 的启动命令运行本类，屏幕上的文字随之打印出来。
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends TestServer {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Screens.fresh();
	}

	@Test
	public void firstLaunchGoesThroughTheGuideToTheMainTabs() throws Exception {
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertNotNull(welcome.findViewById(R.id.guide_viewPager));
		Screens.show(welcome);
		((android.support.v4.view.ViewPager) welcome.findViewById(R.id.guide_viewPager)).setCurrentItem(2);
		// After the pager is moved to index 2, the main clock is advanced by a second before the
		// button is tried.
		Screens.later(1000);
		// 引导页最后一页的按钮：后台建好分类和城市之后才放行
		Screens.await(() -> {
			// The button is clicked again on every poll until a click actually starts an activity,
			// for up to 15 seconds.
			welcome.findViewById(R.id.goto_main_btn).performClick();
			return shadowOf(welcome).peekNextStartedActivity() != null;
		});
		assertTrue(Dto.getCategoryAll(app).getCategorys().size() > 1);
		assertNotNull(Dto.getCitySort(app));
		// 主界面在下，选城市在上
		Intent city = shadowOf(welcome).getNextStartedActivity();
		Intent main = shadowOf(welcome).getNextStartedActivity();
		// The two intents are popped in turn: the first must be the city picker and the second the
		// main screen.
		assertEquals(HomeSelectCityActivity.class.getName(), city.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Screens.show(Robolectric.buildActivity(MainActivity.class, main).setup().get());
		Screens.show(Robolectric.buildActivity(HomeSelectCityActivity.class, city).setup().get());
	}

	@Test
	public void laterLaunchChecksTheVersionThenOpensTheMainTabs() throws Exception {
		Screens.installed(app);
		Screens.hangzhou(app);
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Screens.show(welcome);
		Screens.await(() -> {
			// Each poll advances the main clock by 1.5 s, so any delayed message on the welcome
			// screen can run.
			Screens.later(1500);
			return shadowOf(welcome).peekNextStartedActivity() != null;
		});
		Intent main = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The welcome screen must finish itself after handing over.
		assertTrue(welcome.isFinishing());
		Screens.show(Robolectric.buildActivity(MainActivity.class, main).setup().get());
	}

	@Test
	public void eachOfTheFourTabsOpensAndLoads() throws Exception {
		Screens.installed(app);
		Screens.hangzhou(app);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With an area already stored, the main screen must not open the city picker.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_RadioGroup);
		Class<?>[] shown = { HomeFragment.class, BusinessFragment.class, FriendsFragment.class, MineFragment.class };
		// Tabs are clicked in order. The fragment at the same index in main.fragments must be of
		// the matching class and must become visible.
		for (int i = 0; i < 4; i++) {
			tabs.getChildAt(i).performClick();
			final Fragment f = main.fragments.get(i);
			assertTrue(shown[i].isInstance(f));
			Screens.await(() -> f.isVisible());
			Screens.later(1000);
			Screens.show(main);
		}
		// 首页的推荐商品来自服务器
		final HomeFragment home = (HomeFragment) main.fragments.get(0);
		// Back on the first tab, the test waits until the hot-sale list has an adapter with at
		// least one row.
		tabs.getChildAt(0).performClick();
		Screens.await(() -> ((android.widget.ListView) home.getView().findViewById(R.id.hote_sale_list)).getAdapter() != null
				&& ((android.widget.ListView) home.getView().findViewById(R.id.hote_sale_list)).getAdapter().getCount() > 0);
		Screens.show(main);
	}
}
