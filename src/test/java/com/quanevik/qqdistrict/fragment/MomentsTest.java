/*
 * Robolectric tests for the circle tab, fragment 2 of MainActivity, and the screens it opens:
 * browsing and paging moments, logging in through the login screen, liking in the list and in the
 * detail, replying, the user's own moments and the replies to them, and paging that survives a
 * pause and resume. openTab selects the third radio button and waits for a given number of data
 * rows; login fills the login screen, then pauses and resumes main so the tab goes through its
 * resume path with the new user. Server data is edited through table() lists before gestures, and
 * praises() counts like rows in the replies table to check what reached the server.
 */
package com.quanevik.qqdistrict.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.Screens;
import com.quanevik.qqdistrict.TestServer;
import com.quanevik.qqdistrict.activity.MainActivity;
import com.quanevik.qqdistrict.activity.business.GoodsDetailActivity;
import com.quanevik.qqdistrict.activity.friends.FeedMyNewsActivity;
import com.quanevik.qqdistrict.activity.friends.FeedbackMomentsActivity;
import com.quanevik.qqdistrict.activity.friends.ReleaseMomentsActivity;
import com.quanevik.qqdistrict.activity.mine.LoginAccountActivity;
import com.quanevik.qqdistrict.activity.mine.PersonalCenterActivity;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshListView;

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
import org.robolectric.shadows.ShadowToast;

/**
 * 圈子标签上的动态：浏览、点赞、回复、我的发布、回复我的（种子：商圈 1 有吃货小王的动态 1、4 和 13900000002 的动态 2）。
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest extends TestServer {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The controller is kept so tests and login can pause and resume the main screen.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * Set by openTab; login and most checks read this fragment's view.
	 */
	private FriendsFragment friends;

	@Before
	public void setUp() throws Exception {
		Screens.fresh();
		Screens.installed(app);
		Screens.hangzhou(app);
	}

	/** 主界面切到圈子标签，等第一页的 rows 条动态 */
	private ListView openTab(int rows) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		((RadioGroup) main.get().findViewById(R.id.main_RadioGroup)).getChildAt(2).performClick();
		friends = (FriendsFragment) main.get().fragments.get(2);
		Screens.await(() -> friends.getView() != null);
		// The tab list is the list wrapped by the pull-to-refresh widget.
		ListView list = pull(friends.getView(), R.id.listView).getRefreshableView();
		await(list, rows);
		return list;
	}

	/** 点登录按钮进登录页，用手机号和 123456 登录，回到主界面 */
	private void login(String mobile) throws Exception {
		friends.getView().findViewById(R.id.login).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LoginAccountActivity.class.getName(), intent.getComponent().getClassName());
		final Activity login = Robolectric.buildActivity(LoginAccountActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.userAccount_et)).setText(mobile);
		((EditText) login.findViewById(R.id.userPassword_et)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// The login screen finishes itself once the server accepts the login.
		Screens.await(() -> login.isFinishing());
		// Pausing then resuming main makes the tab go through resume again after the login.
		Screens.settled(() -> main.pause().resume());
	}

	/** 打开 from 启动的下一个界面 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the next started intent, checks its target and builds that screen from it, so each
		// call uses up one intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	private static PullToRefreshListView pull(View root, int id) {
		return (PullToRefreshListView) root.findViewById(id);
	}

	private static void await(final ListView list, final int rows) throws Exception {
		// Counts only data rows: with one header and one footer, 5 adapter items mean 3 rows.
		Screens.await(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
	}

	/** 列表第 i 行（不算头） */
	private static View row(ListView list, int i) {
		// Adds the header count so i = 0 is the first data row; i must stay below the number of
		// data rows.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 手指在 v 上从 y0 竖直拖到 y1 */
	private static void drag(View v, float y0, float y1) {
		// Every event carries the same time t; the four moves split the distance evenly, so 10 to
		// 800 passes 207.5, 405, 602.5 and 800.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y0 + (y1 - y0) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y1, 0));
	}

	/** 上拉：滚到底（最后一行数据；页脚不可选）再往上拖 */
	private static void pullUp(PullToRefreshListView p) {
		p.getRefreshableView().setSelection(p.getRefreshableView().getCount() - 2);
		Screens.later(100);
		// Dragging from 300 up to 100 is a pull-up at the bottom, which loads the next page.
		drag(p, 300, 100);
	}

	/**
	 * Builds a server moment in circle 1 linked to goods 1 with no images; tid % 9 + 1 keeps the
	 * day a single digit, so tid 9 gives 1 and tid 10 gives 2.
	 */
	private static Map<String, Object> moment(int tid, int memberId, String content) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("tid", tid);
		m.put("memberId", memberId);
		m.put("circleId", 1);
		m.put("goodsId", 1);
		m.put("content", content);
		m.put("imgs", new java.util.ArrayList<Object>());
		m.put("addTime", "2024-06-0" + (tid % 9 + 1) + " 10:00:00");
		return m;
	}

	private static int praises(int msg, int member) {
		int n = 0;
		for (Map<String, Object> r : table("replies")) {
			// replyType 1 marks a like and replyType 2 a text reply; each row counts once when the
			// moment, the member and the type all match.
			n += r.get("publicMsgId").equals(msg) && r.get("memberId").equals(member) && r.get("replyType").equals(1) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void browseTheCircleRefreshPageAndLogIn() throws Exception {
		ListView list = openTab(3);
		PullToRefreshListView p = pull(friends.getView(), R.id.listView);
		// The login title is shown while no one is logged in.
		assertEquals(View.VISIBLE, friends.getView().findViewById(R.id.title_login).getVisibility());
		assertEquals("音响不错，包厢干净。", text(row(list, 0), R.id.content));
		assertEquals("小包欢唱3小时", text(row(list, 0), R.id.goods_name));
		// The second moment's author shows a masked mobile number.
		assertEquals("139****0002", text(row(list, 1), R.id.name));
		// Tapping the goods area of a moment opens goods 1.
		row(list, 1).findViewById(R.id.ll_iv).performClick();
		assertEquals(1, next(main.get(), GoodsDetailActivity.class).getIntent().getIntExtra("goodsId", 0));
		// 新动态：下拉刷新出第一页 8 条，上拉再出 1 条
		List<Map<String, Object>> msgs = table("publicMsgs");
		// Six more moments by member 2 make 9 in the circle.
		for (int i = 5; i <= 10; i++) {
			msgs.add(moment(i, 2, "动态" + i));
		}
		drag(p, 10, 800);
		// The pull-down refetches a first page of 8; the pull-up adds the 1 left, giving 9.
		await(list, 8);
		pullUp(p);
		await(list, 9);
		Screens.show(main.get());

		login("13900000001");
		final View top = friends.getView();
		// The release count is 8: the 2 seeded moments of this user plus the 6 added above, so
		// this login is member 2.
		Screens.await(() -> "吃货小王".equals(text(top, R.id.username_account)) && "8".equals(text(top, R.id.release_quantity)));
		assertEquals("2", text(top, R.id.feedback_quantity));
		assertEquals(View.GONE, top.findViewById(R.id.title_login).getVisibility());
		Screens.show(main.get());
	}

	@Test
	public void likeAndUnlikeInTheListAndTheDetailThenLogOut() throws Exception {
		ListView list = openTab(3);
		login("13800000000");
		Screens.await(() -> "千千用户".equals(text(friends.getView(), R.id.username_account)));
		// 列表里：赞，数字随服务器；再点取消
		final TextView count = (TextView) row(list, 0).findViewById(R.id.praiseNumber);
		((View) count.getParent()).performClick();
		Screens.await(() -> praises(4, 1) == 1);
		// The number shown follows the server, which now has one like.
		assertEquals("1", count.getText().toString());
		// A freshly built row view has the liked state, and its like button now removes the like.
		View second = row(list, 0);
		second.findViewById(R.id.praise).performClick();
		Screens.await(() -> praises(4, 1) == 0);
		assertEquals("0", text(second, R.id.praiseNumber));
		// 详情里：赞，数字随服务器
		row(list, 1).findViewById(R.id.message).performClick();
		FeedMyNewsActivity detail = next(main.get(), FeedMyNewsActivity.class);
		detail.findViewById(R.id.praiseNumbers).performClick();
		Screens.await(() -> praises(2, 1) == 1);
		assertEquals("1", text(detail.getWindow().getDecorView(), R.id.praiseNumbers));

		// 退出登录后，列表不再用旧的凭证点赞
		Intent center = new Intent(app, PersonalCenterActivity.class).putExtra("nickName", "千千用户").putExtra("mobile", "13800000000");
		Robolectric.buildActivity(PersonalCenterActivity.class, center).setup().get().findViewById(R.id.logoutBtn).performClick();
		Screens.settled(() -> main.pause().resume());
		// After logout and resume, the list refuses to like and the server count stays at 0.
		row(list, 0).findViewById(R.id.praise).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Screens.later(500);
		assertEquals(0, praises(4, 1));
	}

	@Test
	public void readTheRepliesAndReply() throws Exception {
		List<Map<String, Object>> replies = table("replies");
		// Ten text replies to moment 1 by member 3.
		for (int i = 0; i < 10; i++) {
			Map<String, Object> r = new HashMap<String, Object>();
			r.put("tid", 100 + i);
			r.put("publicMsgId", 1);
			r.put("memberId", 3);
			r.put("replyType", 2);
			r.put("content", "回复" + i);
			r.put("addTime", "2024-04-0" + (i % 9 + 1) + " 10:00:00");
			replies.add(r);
		}
		ListView list = openTab(3);
		login("13800000000");
		// Row 2 is moment 1.
		row(list, 2).findViewById(R.id.message).performClick();
		FeedMyNewsActivity detail = next(main.get(), FeedMyNewsActivity.class);
		PullToRefreshListView p = pull(detail.getWindow().getDecorView(), R.id.my_list);
		// A first page of 10 replies; the pull-up adds the 1 left, so moment 1 has 11 replies.
		await(p.getRefreshableView(), 10);
		assertEquals("吃货小王", text(detail.getWindow().getDecorView(), R.id.user_name));
		// 头像是作者的（服务器的 64 像素图），不是看的人的默认头像
		final ImageView face = (ImageView) detail.findViewById(R.id.user_image);
		// The author's picture is recognised by its 64-pixel width.
		Screens.await(() -> face.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 64);
		pullUp(p);
		await(p.getRefreshableView(), 11);

		EditText box = (EditText) detail.findViewById(R.id.add_messages);
		// Sending with an empty box is refused with a toast and sends nothing.
		detail.findViewById(R.id.sendBtns).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		box.setText("味道真的好");
		detail.findViewById(R.id.sendBtns).performClick();
		Screens.await(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a reply is sent, the list reloads a first page of 10 with the new reply on top,
		// and the box is cleared.
		await(p.getRefreshableView(), 10);
		assertEquals("味道真的好", text(row(p.getRefreshableView(), 0), R.id.user_content));
		assertEquals("", box.getText().toString());
		pullUp(p);// 重新从第 2 页翻起
		// 12 = the 10 of page one plus the 2 left of the 12 replies, so paging starts again from
		// page 2.
		await(p.getRefreshableView(), 12);
		Screens.show(detail);
	}

	@Test
	public void myPublishedMoments() throws Exception {
		openTab(3);
		login("13900000001");
		// This user has 2 moments, and the list of the user's own moments shows both.
		Screens.await(() -> "2".equals(text(friends.getView(), R.id.release_quantity)));
		friends.getView().findViewById(R.id.release_quantity_rl).performClick();
		ReleaseMomentsActivity mine = next(main.get(), ReleaseMomentsActivity.class);
		ListView list = pull(mine.getWindow().getDecorView(), R.id.release_comments).getRefreshableView();
		await(list, 2);
		assertEquals("锅底很香，服务热情。", text(row(list, 1), R.id.add_content));
		Screens.show(mine);
	}

	@Test
	public void repliesToMe() throws Exception {
		openTab(3);
		friends.getView().findViewById(R.id.feedback_quantity_rl).performClick();
		// While logged out, the tap only shows a toast; no screen is started, so the intent queue
		// stays empty.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		login("13900000001");
		friends.getView().findViewById(R.id.feedback_quantity_rl).performClick();
		FeedbackMomentsActivity replies = next(main.get(), FeedbackMomentsActivity.class);
		ListView list = pull(replies.getWindow().getDecorView(), R.id.feedback_lv).getRefreshableView();
		await(list, 2);
		assertTrue(Screens.show(replies).contains("下次一起去！"));
	}

	@Test
	public void aResumeThatKeepsTheListPagesOn() throws Exception {
		ListView list = openTab(3);
		PullToRefreshListView p = pull(friends.getView(), R.id.listView);
		// 14 more moments make 17 in the circle.
		for (int i = 5; i <= 18; i++) {
			table("publicMsgs").add(moment(i, 2, "动态" + i));
		}
		drag(p, 10, 800);
		await(list, 8);
		pullUp(p);
		// Pages of 8: the refresh gives 8, and a pull-up gives 16.
		await(list, 16);
		Screens.settled(() -> main.pause().resume());// 列表不重取
		pullUp(p);
		// 17 after resume means the next pull-up asked for page 3, so the page number survived the
		// pause and resume.
		await(list, 17);
	}
}
