/*
 * Robolectric tests for the startup version check, run against the test server that TestServer
 * provides. setUp marks the app as not on first launch and sets the installed versionCode to 0, so
 * the server's version reply counts as newer. offered() is called first by three of the four
 * tests: it builds WelcomeActivity, waits for the update prompt and presses one of its buttons.
 * Those tests then check what follows: a download, a blocked download or going straight to
 * MainActivity. The last test drives UserServiceImpl directly to check how the session cookie is
 * stored.
 */
package com.quanevik.qqdistrict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.Screens;
import com.quanevik.qqdistrict.TestServer;
import com.quanevik.qqdistrict.service.impl.UserServiceImpl;
import com.quanevik.qqdistrict.utils.PreferencesUtils;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动时的版本检查：服务器的版本号与已装的不同时提示升级，经 afinal 下载服务器的安装包。
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends TestServer {

	/**
	 * One application instance serves the preferences, the package-manager shadow and the service
	 * calls below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The download target; the upgrade test opens it as a zip, and the failure test blocks it with
	 * a directory of the same name.
	 */
	private final File apk = new File(Environment.getExternalStorageDirectory(), "hnsaft.apk");

	@Before
	public void setUp() throws Exception {
		Screens.fresh();
		PreferencesUtils.saveBooleanValues(app, "first", false);// 不是第一次启动
		// 已装的是旧版（0），服务器上是 1
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
	}

	/** 启动后等到升级提示出现，按下它的左（升级）或右（下次再说）按钮 */
	private WelcomeActivity offered(int button) throws Exception {
		// setup() only runs the activity lifecycle; the version request is answered later, which
		// is why the next line polls for the dialog.
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Screens.await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The text check confirms the dialog found is the update prompt and not some other dialog.
		assertEquals("检查到新版本，是否更新？", ((TextView) dialog.findViewById(R.id.confirmDialogText)).getText().toString());
		// The caller passes the left or right button id, so one helper covers both accepting and
		// postponing.
		dialog.findViewById(button).performClick();
		return welcome;
	}

	@Test
	public void upgradeDownloadsTheServersFileThenChecksIt() throws Exception {
		final WelcomeActivity welcome = offered(R.id.confirmDialogLeftButton);
		// Accepting the update finishes the welcome screen, but the download keeps running after
		// that, so the checks below come after this wait.
		Screens.await(() -> welcome.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		// The latest dialog is now the download progress dialog, not the prompt, so this cast
		// holds only after the upgrade button was pressed.
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(pd).getMessage().toString().startsWith("已经下载："));
		// 存下的是服务器的版本文件
		try (ZipFile zip = new ZipFile(apk)) {
			// Reading version.txt out of the saved file shows the stored bytes are the server's
			// zip and not an empty or partial file.
			String content = new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), "UTF-8");
			assertTrue(content, content.contains("\"url\":\"download/qqdistrict.apk\""));
		}
		// 服务器的文件不是本应用签名的安装包：不交给安装程序
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
		assertEquals("更新失败，请直接去下载安装", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadSaysSoAndOpensTheMainScreen() throws Exception {
		// Deleting first removes a file left by another test; otherwise mkdirs could not create
		// the blocking directory and the assert would fail.
		apk.delete();
		assertTrue(new File(apk, "x").mkdirs());// 存储上同名的目录挡住了下载
		final WelcomeActivity welcome = offered(R.id.confirmDialogLeftButton);
		Screens.await(() -> welcome.isFinishing());
		// Even on a failed download the user gets the toast and still lands on MainActivity.
		assertEquals("更新失败，请直接去下载安装", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterGoesOnToTheMainScreen() throws Exception {
		WelcomeActivity welcome = offered(R.id.confirmDialogRightButton);
		// No wait is needed here: choosing "later" starts MainActivity and finishes the welcome
		// screen within the click.
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	/** HttpHelper 存下回复里的会话 Cookie，下一次请求带上它，服务器便不换新的 */
	@Test
	public void cookieFromReplySavedAndSentAgain() throws Exception {
		UserServiceImpl users = new UserServiceImpl();
		// The first call has no stored cookie, so the reply's cookie must be the one that gets
		// saved under "Cookie".
		assertEquals(200, users.getSysVersion(app).getCode());
		String cookie = PreferencesUtils.getStringValues(app, "Cookie");
		assertTrue(cookie, cookie.startsWith("JSESSIONID="));
		assertEquals(200, users.getSysVersion(app).getCode());
		// An unchanged value after the second call shows the saved cookie was sent back and the
		// server kept the same session.
		assertEquals(cookie, PreferencesUtils.getStringValues(app, "Cookie"));
	}
}
