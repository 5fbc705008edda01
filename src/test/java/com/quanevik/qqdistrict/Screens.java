/*
 * Test helpers that drive Robolectric's paused main looper. await and settled run posted work
 * until results from background threads land, and show walks the view tree to print its visible
 * text. fresh, installed, login and hangzhou put the server and the app's stored state into known
 * starting points. fresh comes first, since it clears what the others store.
 */
package com.quanevik.qqdistrict;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * 测试助手：等后台线程把结果送回主线程，并把界面上看得见的文字打印出来（README 的启动命令靠它显示屏幕）。
 */
public final class Screens {

	private Screens() {
	}

	/** 服务器回到种子数据，应用的内存缓存（Dto 的静态副本）清空 */
	public static void fresh() throws Exception {
		TestServer.reset();
		// Every static field declared in Dto is set to null, whatever its type.
		for (java.lang.reflect.Field f : com.quanevik.qqdistrict.dto.Dto.class.getDeclaredFields()) {
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	/** 首次启动的引导页在后台建好分类和城市数据（以后的启动都有它们） */
	public static void installed(final android.content.Context c) throws Exception {
		org.robolectric.Robolectric.buildActivity(com.quanevik.qqdistrict.activity.WelcomeActivity.class).setup();
		await(() -> com.quanevik.qqdistrict.dto.Dto.getCategoryAll(c) != null && com.quanevik.qqdistrict.dto.Dto.getCitySort(c) != null);
	}

	/** 经应用自己的服务登录，像 LoginAccountActivity 那样存下令牌和账号；返回令牌 */
	public static String login(android.content.Context c, String mobile) throws Exception {
		// The obj of the service reply is parsed as the token bundle. The password is sent as an
		// MD5 digest.
		com.quanevik.qqdistrict.json.model.AccessTokens tokens = com.quanevik.qqdistrict.json.ParseJson.parseObject(
				new com.quanevik.qqdistrict.service.impl.UserServiceImpl().login(c, mobile,
						com.quanevik.qqdistrict.utils.MD5code.compute("123456")).getObj(),
				com.quanevik.qqdistrict.json.model.AccessTokens.class);
		com.quanevik.qqdistrict.dto.Dto.setTokens(c, tokens);
		com.quanevik.qqdistrict.entity.User user = com.quanevik.qqdistrict.dto.Dto.getUser(c);
		// Dto.getUser may give null here, in which case only the tokens are stored.
		if (user != null) {
			user.setName(mobile);
			com.quanevik.qqdistrict.dto.Dto.setUser(c, user);
		}
		return tokens.getAccessToken();
	}

	/** 已选好杭州西湖区黄龙商圈的用户 */
	public static com.quanevik.qqdistrict.entity.User hangzhou(android.content.Context c) {
		com.quanevik.qqdistrict.entity.User user = new com.quanevik.qqdistrict.entity.User();
		user.setCityId("330100");
		user.setCityName("杭州市");
		user.setDistrictId("330106");
		user.setDistrictName("西湖区");
		user.setBusinessId("1");
		user.setBusinessName("黄龙");
		com.quanevik.qqdistrict.dto.Dto.setUser(c, user);
		return user;
	}

	/** 反复让主线程跑完已到的消息，直到条件成立（最多 15 秒） */
	public static void await(Callable<Boolean> done) throws Exception {
		// 300 rounds with 50 ms sleeps make up the 15 seconds. Each round first runs whatever the
		// main looper has due, then checks the condition.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** 点下去，等它起的后台线程（支付、请求）都做完，结果都送回主线程 */
	public static void settled(Runnable click) throws Exception {
		// Threads that were alive before the click are never waited on.
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		click.run();
		// Two rounds, so a thread started by a result delivered in the first round is still joined
		// in the second.
		for (int round = 0; round < 2; round++) {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// 循环线程和图片线程池不会自己结束，不等它们
				if (!before.contains(t) && !(t instanceof com.quanevik.qqdistrict.utils.ControllableThread)
						&& !t.getName().startsWith("pool-")) {
					// Each new thread is given at most 5 seconds.
					t.join(5000);
				}
			}
			Screens.later(10);
		}
	}

	/** 打开 intent 指向的界面（先确认它指向 c） */
	public static <T extends Activity> T open(Class<T> c, android.content.Intent intent) {
		// Fails the test if the intent targets another activity, before anything is built.
		org.junit.Assert.assertEquals(c.getName(), intent.getComponent().getClassName());
		return org.robolectric.Robolectric.buildActivity(c, intent).setup().get();
	}

	/** 等这一页打开下一页 */
	public static android.content.Intent started(final Activity a) throws Exception {
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Pops the intent, so a later call sees the one after it.
		return shadowOf(a).getNextStartedActivity();
	}

	/** 主线程时钟前进 */
	public static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** 打印界面上看得见的文字，并返回它们 */
	public static String show(Activity activity) {
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		System.out.println("[" + activity.getClass().getSimpleName() + "] " + sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// The whole subtree under an INVISIBLE or GONE view is skipped.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}
}
