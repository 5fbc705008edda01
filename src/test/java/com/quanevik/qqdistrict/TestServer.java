/*
 * Test base class whose static initializer starts one backend stub per JVM and points the server
 * system property at it. It then checks that ConfigInfo picked that value up. The static helpers
 * reach the stub only through reflection by method name, and an @After hook stops looping threads
 * between tests.
 */
package com.quanevik.qqdistrict;

import com.quanevik.qqdistrict.config.ConfigInfo;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;

/**
 * 测试基类：在空闲端口上启动一次后端替身（stubs/server 的 QqServer），并在 ConfigInfo 读取之前把
 * 系统属性 qqdistrict.server 指向它（Robolectric 的沙箱在测试类之间复用，故每个 JVM 一个）。替身由
 * 系统类加载器加载，不进沙箱（沙箱会把 System.currentTimeMillis 换成模拟时钟），所以经反射调用。
 * 用到网络或 ConfigInfo 的测试都继承本类。
 */
public abstract class TestServer {

	private static final Object SERVER = start();

	private static Object start() {
		Object server;
		try {
			Class<?> c = ClassLoader.getSystemClassLoader().loadClass("com.quanevik.qqdistrict.server.QqServer");
			server = c.getMethod("start", int.class).invoke(null, 0);
			// The stub reports its own URL, and that URL becomes the property ConfigInfo.SERVER is
			// compared against next.
			System.setProperty("qqdistrict.server", (String) call(server, "url"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Reading ConfigInfo.SERVER here loads ConfigInfo if it is not loaded yet. A mismatch
		// means ConfigInfo was read before the property was set.
		if (!ConfigInfo.SERVER.equals(System.getProperty("qqdistrict.server"))) {
			throw new IllegalStateException("ConfigInfo 在测试服务器启动前已加载");
		}
		return server;
	}

	/** 让子类在 Robolectric 建立应用之前完成静态初始化 */
	@BeforeClass
	public static void startServer() {
	}

	/** 停下上一个测试留下的循环线程（首页小城故事的翻页、停车计时），免得它们往下一个测试的主线程里发消息 */
	@org.junit.After
	public void stopLoops() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof com.quanevik.qqdistrict.utils.ControllableThread) {
				((com.quanevik.qqdistrict.utils.ControllableThread) t).stopThread();
			}
		}
	}

	/** 服务器回到种子数据 */
	public static void reset() {
		call(SERVER, "reset");
	}

	/** 关掉时后端对每个请求都不作答就断开，像没有网络 */
	public static void online(boolean on) {
		call(SERVER, "online", on);
	}

	/** 服务器当前状态里的一张表（活的，可改） */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> table(String name) {
		return (List<Map<String, Object>>) call(SERVER, "table", name);
	}

	/** 表里 tid 为 tid 的一行（活的，可改）；没有时为 null */
	public static Map<String, Object> row(String table, int tid) {
		for (Map<String, Object> r : table(table)) {
			if (((Number) r.get("tid")).intValue() == tid) {
				return r;
			}
		}
		return null;
	}

	private static Object call(Object target, String method, Object... args) {
		try {
			for (java.lang.reflect.Method m : target.getClass().getMethods()) {
				// Takes the first public method with that name and argument count. Argument types
				// are not compared, and primitive parameters accept boxed values.
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					return m.invoke(target, args);
				}
			}
			throw new NoSuchMethodException(method);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
