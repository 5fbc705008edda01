/*
 * Robolectric tests for the home tab, fragment 0 of MainActivity, and the screens it opens:
 * recommended and hot goods, rotating headlines and their web page, editor picks with voting and a
 * detail screen, the auto-turning stories pager and its picture screen. They also cover the
 * new-customer deals screen, which is built by class because the home tab does not open it, and
 * the story thread ending when the main screen is destroyed. home() builds MainActivity and
 * returns the HomeFragment view once it exists, started() takes the next started intent and checks
 * its target, and count() reads adapter sizes. Vote tests compare the app's cache with the
 * server's news rows read through votes().
 */
package com.quanevik.qqdistrict.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.Screens;
import com.quanevik.qqdistrict.TestServer;
import com.quanevik.qqdistrict.activity.MainActivity;
import com.quanevik.qqdistrict.activity.business.GoodsDetailActivity;
import com.quanevik.qqdistrict.activity.business.TuWenActivity;
import com.quanevik.qqdistrict.activity.home.HomeNewPreferentialActivity;
import com.quanevik.qqdistrict.activity.home.XbIntroduceActivity;
import com.quanevik.qqdistrict.activity.home.XiaoChengDetail;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.model.NewsView;
import com.quanevik.qqdistrict.widget.AutoTextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 首页标签的各项：推荐商品、千千头条、小编推荐（投票、详情）、小城故事；没有入口的新人特惠。
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends TestServer {

	/**
	 * Robolectric's application, used for login, shadows and the cached home data.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by home(); started() reads the intents this activity started.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Screens.fresh();
		Screens.installed(app);
		Screens.hangzhou(app);
	}

	/** 打开主界面，等首页的视图建好 */
	private View home() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 0 of main.fragments is the home tab shown at start.
		final HomeFragment home = (HomeFragment) main.fragments.get(0);
		Screens.await(() -> home.getView() != null);
		return home.getView();
	}

	private Intent started(Class<?> screen) {
		// Each call takes one intent off the queue, so calls must follow the order in which the
		// screens were opened.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static int count(final ListView list) {
		// A null adapter counts as 0, so the count can be polled before any data arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void recommendedGoodsListedAndOpened() throws Exception {
		View v = home();
		final ListView like = (ListView) v.findViewById(R.id.like_list);
		final ListView hot = (ListView) v.findViewById(R.id.hote_sale_list);
		// Both lists must be filled: 2 goods in the like list and 3 in the hot list.
		Screens.await(() -> count(like) == 2 && count(hot) == 3);
		Screens.show(main);
		assertEquals(View.VISIBLE, v.findViewById(R.id.like).getVisibility());
		// Position 1 of the like list is goods 5, and position 1 of the hot list is goods 2.
		like.performItemClick(null, 1, 1);
		assertEquals(5, started(GoodsDetailActivity.class).getIntExtra("goodsId", 0));
		hot.performItemClick(null, 1, 1);
		assertEquals(2, started(GoodsDetailActivity.class).getIntExtra("goodsId", 0));
	}

	@Test
	public void headlinesRotateAndOpenTheServersPage() throws Exception {
		View v = home();
		final AutoTextView tt = (AutoTextView) v.findViewById(R.id.qqtt_content_name);
		// Waits for the first headline before the timing checks begin.
		Screens.await(() -> "运河夜游新线路开通".equals(((TextView) tt.getCurrentView()).getText().toString()));
		Screens.later(3000);
		// After 3 seconds the view has moved to item 1, the second headline.
		assertEquals(1, tt.getCurrentItem());
		assertEquals("西溪湿地花朝节门票优惠", ((TextView) tt.getCurrentView()).getText().toString());
		// Clicking the headline bar opens the headline currently shown, so the page must carry
		// newInfoId 2.
		v.findViewById(R.id.qqtt_ll).performClick();
		Intent intent = started(TuWenActivity.class);
		TuWenActivity page = Robolectric.buildActivity(TuWenActivity.class, intent).setup().get();
		assertTrue(Screens.show(page).contains("千千头条"));
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("newInfoId=2"));
		// Fetches the same URL as a stream and reads it whole, because the \A delimiter makes the
		// entire content one token; the page must contain the headline's title.
		try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
			assertTrue(in.useDelimiter("\\A").next().contains("西溪湿地花朝节门票优惠"));
		}
		Screens.later(3000);
		// Another 3 seconds moves on to the third headline.
		assertEquals("黄龙美食节本周末开幕", ((TextView) tt.getCurrentView()).getText().toString());
	}

	private ListView picks(View v) throws Exception {
		final ListView xb = (ListView) v.findViewById(R.id.xiaobian_list);
		Screens.await(() -> count(xb) == 3);
		return xb;
	}

	private static int votes(int newsId) {
		// Reads the server's vote count from the news row with that id.
		return (Integer) row("news", newsId).get("recommendCount");
	}

	@Test
	public void voteCountedOnceOnTheTappedPick() throws Exception {
		// Voting needs a logged-in user.
		Screens.login(app, "13800000000");
		ListView xb = picks(home());
		View first = xb.getAdapter().getView(0, null, xb);
		View second = xb.getAdapter().getView(1, null, xb);
		first.findViewById(R.id.home_praise_btn).performClick();
		second.findViewById(R.id.home_praise_btn).performClick();// 前一票还在路上
		// The first pick shows 6 right away, one above the server's 5 seen in
		// voteRefusedWhenLoggedOut.
		assertEquals("6", ((TextView) first.findViewById(R.id.home_praise_count)).getText().toString());
		Screens.await(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		List<NewsView> cached = Dto.getMainDataCache(app).getDatasXB();
		// In the cache only the first pick is marked voted at 6; the second stays unvoted at 8, so
		// the tap made while the first vote was pending was dropped.
		assertEquals(1, cached.get(0).getIsVote());
		assertEquals(6, cached.get(0).getRecommendCount());
		assertEquals(0, cached.get(1).getIsVote());
		assertEquals(8, cached.get(1).getRecommendCount());
		// A second tap on a pick already voted must not reach the server: news 6 stays at 6 and
		// news 5 at 8.
		first.findViewById(R.id.home_praise_btn).performClick();
		Screens.later(500);
		assertEquals(6, votes(6));
		assertEquals(8, votes(5));
	}

	@Test
	public void voteRefusedWhenLoggedOut() throws Exception {
		ListView xb = picks(home());
		xb.getAdapter().getView(0, null, xb).findViewById(R.id.home_praise_btn).performClick();
		// Logged out, the tap only shows a toast and the server count stays at 5.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Screens.later(500);
		assertEquals(5, votes(6));
	}

	@Test
	public void editorsPickOpensWithItsGoods() throws Exception {
		ListView xb = picks(home());
		// Position 2 of the picks is pick 4.
		xb.performItemClick(null, 2, 2);
		Intent intent = started(XbIntroduceActivity.class);
		assertEquals(4, intent.getIntExtra("xb_id", 0));
		final XbIntroduceActivity pick = Robolectric.buildActivity(XbIntroduceActivity.class, intent).setup().get();
		final ListView goods = (ListView) pick.findViewById(R.id.xb_list);
		final ImageView picture = (ImageView) pick.findViewById(R.id.iv_top);
		// The screen is ready once its 2 goods are listed and the header picture has loaded as a
		// bitmap.
		Screens.await(() -> count(goods) == 2 && picture.getDrawable() instanceof BitmapDrawable);
		String screen = Screens.show(pick);
		assertTrue(screen.contains("冬日火锅推荐 | 小编走访了三家口碑火锅店"));
		assertTrue(((TextView) goods.getAdapter().getView(1, null, goods).findViewById(R.id.goods_name_xb)).getText().toString().contains("牛油火锅"));
	}

	@Test
	public void storiesTurnByThemselvesAndOpenTheirPictures() throws Exception {
		View v = home();
		final ViewPager pager = (ViewPager) v.findViewById(R.id.xiaocheng_viewpager);
		TextView title = (TextView) v.findViewById(R.id.xiaocheng_title);
		// Three stories; the title follows the current page and uses a non-default typeface.
		Screens.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		assertEquals("西溪的秋天", title.getText().toString());
		assertNotEquals(Typeface.DEFAULT, title.getTypeface());
		Screens.await(() -> pager.getCurrentItem() == 1);// 约 4 秒后自己翻页
		assertEquals("运河边的早晨", title.getText().toString());
		pager.getChildAt(1).performClick();// 页面按顺序加入
		Intent intent = started(XiaoChengDetail.class);
		// Page 1 is the second story, id 8.
		assertEquals(8, intent.getIntExtra("newsInfoId", 0));
		XiaoChengDetail story = Robolectric.buildActivity(XiaoChengDetail.class, intent).setup().get();
		final ViewPager pictures = (ViewPager) story.findViewById(R.id.xiaocheng_viewPager);
		// Waits until the second picture page has its bitmap, showing that all pages were loaded.
		Screens.await(() -> pictures.getAdapter() != null && ((ImageView) pictures.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
		// Each page shows its title, its 1-based index, the total as /2 and its caption; turning
		// to page 1 changes the index to 2.
		assertTrue(Screens.show(story).contains("运河边的早晨 | 1 | /2 | 清晨的运河边，有晨练的老人和早点摊。"));
		pictures.setCurrentItem(1);
		assertTrue(Screens.show(story).contains("拱宸桥 | 2 | /2 | 拱宸桥下的船缓缓驶过。"));
	}

	@Test
	public void newCustomerDealsOpenByTheirIntent() throws Exception {
		// Built by class, because nothing on the home tab starts it.
		HomeNewPreferentialActivity deals = Robolectric.buildActivity(HomeNewPreferentialActivity.class).setup().get();
		ViewPager pager = (ViewPager) deals.findViewById(R.id.my_collect_viewPager);
		// Both pager pages use the same list id, so each list is looked up inside its own page.
		final ListView oneYuan = (ListView) pager.getChildAt(0).findViewById(R.id.onemoney_list);
		final ListView fullCut = (ListView) pager.getChildAt(1).findViewById(R.id.onemoney_list);
		Screens.await(() -> count(oneYuan) == 1 && count(fullCut) == 1);// 黄龙商圈里各一件
		// The second group button turns the pager to page 1.
		deals.findViewById(R.id.mycollect_group2).performClick();
		assertEquals(1, pager.getCurrentItem());
		fullCut.performItemClick(null, 0, 0);
		// The only full-cut item is goods 6.
		assertEquals(6, shadowOf(deals).getNextStartedActivity().getIntExtra("goodsId", 0));
		Screens.show(deals);
	}

	@Test
	public void storiesStopTurningWhenTheMainScreenCloses() throws Exception {
		// The controller is kept so the lifecycle can be driven to destroy.
		org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Screens.await(() -> c.get().fragments.get(0).getView() != null);
		final ViewPager pager = (ViewPager) c.get().fragments.get(0).getView().findViewById(R.id.xiaocheng_viewpager);
		Screens.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		c.pause().stop().destroy();
		// Passes once no live thread is a ControllableThread, meaning the story timer stopped with
		// the screen.
		Screens.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof com.quanevik.qqdistrict.utils.ControllableThread));
	}
}
