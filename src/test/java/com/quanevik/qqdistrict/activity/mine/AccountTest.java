/*
 * Walks the account flows through the real screens against TestServer: login with its field
 * checks, registration with the SMS code the server stored, password reset, the mine tab's profile
 * and avatar, changes of nickname and password, logout, feedback and the about screen. setUp
 * builds one MainActivity controller per test. The helpers switch tabs, start whatever a screen
 * launched, type into fields, and click while waiting for a given toast or dialog text. Activities
 * are built one at a time, so results are handed back by hand with receiveResult. After a login or
 * logout, main is paused and resumed, and the tabs are then expected to show the new state.
 * Effects on the server side are checked through table(...) rows.
 */
package com.quanevik.qqdistrict.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.Screens;
import com.quanevik.qqdistrict.TestServer;
import com.quanevik.qqdistrict.activity.MainActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.dto.UpdateMode;
import com.quanevik.qqdistrict.json.model.PublicNewsView;
import com.quanevik.qqdistrict.widget.SendCodeButton;
import com.quanevik.qqdistrict.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 账号：登录、注册、找回密码、我的页资料与头像、个人中心改昵称和密码、退出、意见反馈、关于。
 * 种子会员 13800000000（千千用户）、13900000001（吃货小王）、13900000002，密码都是 123456。
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestServer {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The controller is kept, not just the activity, so tests can pause and resume it.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		Screens.fresh();
		Screens.installed(app);
		Screens.hangzhou(app);
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** 切到第 i 个标签，返回它的视图 */
	private View tab(final int i) throws Exception {
		((RadioGroup) main.get().findViewById(R.id.main_RadioGroup)).getChildAt(i).performClick();
		// Clicking radio child i selects fragment i; these tests use 2 for the friends tab and 3
		// for the mine tab.
		Screens.await(() -> main.get().fragments.get(i).getView() != null);
		return main.get().fragments.get(i).getView();
	}

	/** 打开 from 启动的下一个界面 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Each call takes one started intent off the queue, so successive calls read successive
		// launches.
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 点 id，等提示 expected */
	private static void click(Activity a, int id, final String expected) throws Exception {
		// Clearing the toast record first keeps an earlier toast with the same text from
		// satisfying the wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		Screens.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 最近一个对话框里 id 的文字 */
	private static String dialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives null when there is no dialog or the latest one is no longer showing, so await
		// keeps polling until a showing dialog has the text.
		return d == null || !d.isShowing() ? null : text(d.getWindow().getDecorView(), id);
	}

	/** 在登录页用账号和密码登录成功，回到主界面 */
	private void logIn(LoginAccountActivity login, String mobile, String password) throws Exception {
		type(login, R.id.userAccount_et, mobile);
		type(login, R.id.userPassword_et, password);
		click(login, R.id.login_btn, "登录成功");
		assertTrue(login.isFinishing());
		// Pausing and resuming main is the point after which its tabs are expected to show the
		// logged-in member.
		Screens.settled(() -> main.pause().resume());
	}

	/** 从我的页的登录按钮登录，等昵称 */
	private View logInFromMine(String mobile, final String name) throws Exception {
		final View mine = tab(3);
		mine.findViewById(R.id.user_login).performClick();
		logIn(next(main.get(), LoginAccountActivity.class), mobile, "123456");
		Screens.await(() -> name.equals(text(mine, R.id.nickName_tv)));
		return mine;
	}

	private static Map<String, Object> member(int tid) {
		// tids start at 1 and the rows are expected in tid order, so tid 1 is row 0.
		return table("members").get(tid - 1);
	}

	private static boolean face(View v, int id, int width) {
		ImageView iv = (ImageView) v.findViewById(id);
		// The shown picture is identified by bitmap width: 64 for the avatar served for this
		// member, 48 for the picked photo.
		return iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == width;
	}

	@Test
	public void logInFromTheFriendsTabChecksRefusesThenTheScreensFollow() throws Exception {
		final View friends = tab(2);
		final ListView list = ((PullToRefreshListView) friends.findViewById(R.id.listView)).getRefreshableView();
		// Three public posts plus the list's header and footer rows.
		Screens.await(() -> list.getCount() == 3 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		friends.findViewById(R.id.login).performClick();
		LoginAccountActivity login = next(main.get(), LoginAccountActivity.class);
		// The checks come in this order: empty account, empty password, password under 6
		// characters, then the server's rejection; no tokens exist until a login succeeds.
		click(login, R.id.login_btn, "账号不能为空");
		type(login, R.id.userAccount_et, "13900000002");
		click(login, R.id.login_btn, "密码不能为空");
		type(login, R.id.userPassword_et, "12345");
		click(login, R.id.login_btn, "密码不足6位,请重设");
		type(login, R.id.userPassword_et, "654321");
		click(login, R.id.login_btn, "账号或密码错误");
		assertNull(Dto.getTokens(app));
		logIn(login, "13900000002", "123456");
		assertNotNull(Dto.getTokens(app).getAccessToken());
		// 圈子页：头部是会员，列表换成会员看到的（它赞过动态 1）
		Screens.await(() -> "13900000002".equals(text(friends, R.id.username_account))
				&& ((PublicNewsView) list.getAdapter().getItem(list.getHeaderViewsCount() + 2)).getIsAgree() == 1
				&& "2".equals(text(friends, R.id.release_quantity)));
	}

	@Test
	public void registerWithTheServersCodeThenLoggedIn() throws Exception {
		tab(3).findViewById(R.id.user_login).performClick();
		LoginAccountActivity login = next(main.get(), LoginAccountActivity.class);
		login.findViewById(R.id.register).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		// Send-code checks: an empty number, a malformed number, then a sent code; the button then
		// counts down, reading 59 after the first tick.
		click(reg, R.id.register_send_code, "手机号不能为空");
		type(reg, R.id.register_tel, "12345");
		click(reg, R.id.register_send_code, "手机号不符合");
		type(reg, R.id.register_tel, "13700000000");
		click(reg, R.id.register_send_code, "验证码已经发送到您的手机");
		final SendCodeButton send = (SendCodeButton) reg.findViewById(R.id.register_send_code);
		Screens.await(() -> send.getText().toString().equals("倒计时  59  秒"));
		assertNull(send.getCode());// 验证码只在短信里，由服务器核对
		// The code is read from the server's smsCodes table, since the button does not hold it.
		type(reg, R.id.register_code, sms("13700000000"));
		((CheckBox) reg.findViewById(R.id.register_agree)).setChecked(false);
		click(reg, R.id.next, "请同意《千千商圈用户协议》");
		reg.findViewById(R.id.xieyi).performClick();
		next(reg, UserAgreementActivity.class);
		((CheckBox) reg.findViewById(R.id.register_agree)).setChecked(true);
		reg.findViewById(R.id.next).performClick();
		// peek leaves the intent queued so next() can still take it; step.intent is needed later
		// to deliver the result.
		ShadowActivity.IntentForResult step = shadowOf(reg).peekNextStartedActivityForResult();
		NextRegisterActivity pwd = next(reg, NextRegisterActivity.class);
		type(pwd, R.id.register_pwd, "123456");
		type(pwd, R.id.register_pwd1, "123457");
		click(pwd, R.id.register_btn, "确认密码不符");
		type(pwd, R.id.register_pwd1, "123456");
		click(pwd, R.id.register_btn, "注册成功");
		assertTrue(pwd.isFinishing());
		// Handing the password screen's result back makes the register screen finish too.
		shadowOf(reg).receiveResult(step.intent, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());
		assertTrue(reg.isFinishing());
		Screens.settled(() -> main.pause().resume());
		Screens.await(() -> "13700000000".equals(text(main.get().fragments.get(3).getView(), R.id.nickName_tv)));

		// 同一个手机号再注册一次：服务器拒绝
		NextRegisterActivity again = Robolectric.buildActivity(NextRegisterActivity.class,
				new Intent(app, NextRegisterActivity.class).putExtra("tel", "13700000000")).setup().get();
		type(again, R.id.register_pwd, "123456");
		type(again, R.id.register_pwd1, "123456");
		click(again, R.id.register_btn, "该手机号已注册");
		// 另一个号码带着不对的验证码：服务器拒绝
		NextRegisterActivity wrong = Robolectric.buildActivity(NextRegisterActivity.class,
				new Intent(app, NextRegisterActivity.class).putExtra("tel", "13700000001").putExtra("code", "abc")).setup().get();
		type(wrong, R.id.register_pwd, "123456");
		type(wrong, R.id.register_pwd1, "123456");
		click(wrong, R.id.register_btn, "验证码不正确");
		assertEquals(4, table("members").size());
	}

	@Test
	public void resetAForgottenPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		tab(3).findViewById(R.id.user_login).performClick();
		LoginAccountActivity login = next(main.get(), LoginAccountActivity.class);
		login.findViewById(R.id.forget_password_tv).performClick();
		ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
		// Checks come in order: phone, code, new password, confirmation, mismatch; the code "abc"
		// is then rejected by the server.
		click(reset, R.id.reset_submit, "手机号不能为空");
		type(reset, R.id.reset_tel_et, "13800000000");
		click(reset, R.id.reset_send_code, "验证码已经发送到您的手机");
		click(reset, R.id.reset_submit, "验证码不能为空");
		type(reset, R.id.reset_code_et, "abc");
		click(reset, R.id.reset_submit, "密码不能为空");
		type(reset, R.id.reset_new_pwd_et, "654321");
		click(reset, R.id.reset_submit, "确认密码不能为空");
		type(reset, R.id.reset_confirmed_pwd_et, "654320");
		click(reset, R.id.reset_submit, "两次密码不一致");
		type(reset, R.id.reset_confirmed_pwd_et, "654321");
		click(reset, R.id.reset_submit, "验证码不正确");// 服务器核对
		org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		click(reset, R.id.reset_send_code, "验证码已经发送到您的手机");
		// A fresh code is requested, and the one stored for this number is typed in.
		type(reset, R.id.reset_code_et, sms("13800000000"));
		click(reset, R.id.reset_submit, "修改成功");
		assertTrue(reset.isFinishing());

		type(login, R.id.userAccount_et, "13800000000");
		type(login, R.id.userPassword_et, "123456");
		// After the reset, the old password fails and only 654321 logs in.
		click(login, R.id.login_btn, "账号或密码错误");
		logIn(login, "13800000000", "654321");
	}

	@Test
	public void profileOnTheMineTab() throws Exception {
		View mine = tab(3);
		// Logged out, the logged-out cover is visible and the collect entry sends the user to
		// login.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.loginAfter_cover).getVisibility());
		mine.findViewById(R.id.lineCollect).performClick();
		assertEquals(LoginAccountActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		final View me = logInFromMine("13900000001", "吃货小王");
		assertEquals(View.VISIBLE, me.findViewById(R.id.loginLater_cover).getVisibility());
		// 头像是服务器上的那张（64 像素），不是默认头像
		Screens.await(() -> face(me, R.id.userImages1, 64));
		Screens.show(main.get());
	}

	@Test
	public void changeTheAvatarFromTheGalleryShownAndServedBack() throws Exception {
		final View mine = logInFromMine("13900000001", "吃货小王");
		final View friends = tab(2);
		Screens.await(() -> face(friends, R.id.userimages, 64));
		tab(3);
		mine.findViewById(R.id.userImages1).performClick();
		// The avatar opens a dialog whose picture option starts an ACTION_GET_CONTENT request for
		// a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.selectimg_picture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File photo = File.createTempFile("photo", ".png");
		// The app's default head image is copied to a temp file so the returned Uri points at a
		// real file; the 48-pixel picture shows at once.
		Files.copy(Paths.get("src/main/res/drawable/def_headimg.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(main.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(face(mine, R.id.userImages1, 48));
		// 上传成为会员的头像；圈子页随之从服务器取回它
		Screens.await(() -> String.valueOf(member(2).get("headImg")).endsWith(".jpg") && UpdateMode.getFriends_face() == UpdateMode.State.UPDATE);
		tab(2);
		Screens.await(() -> face(friends, R.id.userimages, 48));
	}

	@Test
	public void nicknameChecksTakenNameThenChanged() throws Exception {
		final View mine = logInFromMine("13800000000", "千千用户");
		mine.findViewById(R.id.rl_Enter_myCenter).performClick();
		PersonalCenterActivity center = next(main.get(), PersonalCenterActivity.class);
		// 13800000000 is masked as its first three digits, three asterisks and its last three
		// digits.
		assertEquals("138***000", text(center.getWindow().getDecorView(), R.id.bindingPhone));
		center.findViewById(R.id.accountUpdate).performClick();
		ShadowActivity.IntentForResult request = shadowOf(center).peekNextStartedActivityForResult();
		UpdateUserNameActivity name = next(center, UpdateUserNameActivity.class);
		name.findViewById(R.id.updata_nickName_btn).performClick();
		// An unchanged name gets a dialog. Then the checks are: under 2 characters, over 8 (nine
		// 千), a leading digit, and a name the server reports as taken.
		assertEquals("用户名未修改,请另取一个用户名吧", dialog(R.id.tipDialogText));
		type(name, R.id.updata_nickName_et, "千");
		click(name, R.id.updata_nickName_btn, "用户名太短,不能少于2位字符");
		type(name, R.id.updata_nickName_et, "千千千千千千千千千");
		click(name, R.id.updata_nickName_btn, "用户名太长,不能超过8位字符");
		type(name, R.id.updata_nickName_et, "1号用户");
		click(name, R.id.updata_nickName_btn, "开头不能为数字");
		type(name, R.id.updata_nickName_et, "吃货小王");
		name.findViewById(R.id.updata_nickName_btn).performClick();
		Screens.await(() -> "用户名已被占用,请另取一个用户名吧".equals(dialog(R.id.tipDialogText)));
		type(name, R.id.updata_nickName_et, "小千");
		name.findViewById(R.id.updata_nickName_btn).performClick();
		Screens.await(() -> name.isFinishing());
		// The result is handed back by hand; the centre shows the new name, and member 1's row
		// holds it.
		shadowOf(center).receiveResult(request.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		assertEquals("小千", text(center.getWindow().getDecorView(), R.id.username));
		assertEquals("小千", member(1).get("username"));
		Screens.settled(() -> main.pause().resume());
		Screens.await(() -> "小千".equals(text(mine, R.id.nickName_tv)));
	}

	@Test
	public void passwordChecksThenTheNewOneLogsIn() throws Exception {
		logInFromMine("13800000000", "千千用户").findViewById(R.id.rl_Enter_myCenter).performClick();
		PersonalCenterActivity center = next(main.get(), PersonalCenterActivity.class);
		center.findViewById(R.id.updateLoginPassword).performClick();
		UpdatePasswordActivity pwd = next(center, UpdatePasswordActivity.class);
		// Checks come in order: empty current, empty new, new under 6, empty confirmation,
		// mismatch.
		click(pwd, R.id.confirmUpdate, "当前密码不能为空");
		type(pwd, R.id.currentPassword, "111111");
		click(pwd, R.id.confirmUpdate, "新密码不能为空");
		type(pwd, R.id.newPassword, "65432");
		click(pwd, R.id.confirmUpdate, "新密码不能小于6位数");
		type(pwd, R.id.newPassword, "111111");
		click(pwd, R.id.confirmUpdate, "确认新密码不能为空");
		type(pwd, R.id.confirmNewPassword, "654321");
		click(pwd, R.id.confirmUpdate, "新密码与确认新密码不符");
		type(pwd, R.id.confirmNewPassword, "111111");
		// New 111111 equals the current field, so it is refused as unchanged; with 654321 the
		// server then rejects the current 111111 as wrong.
		click(pwd, R.id.confirmUpdate, "密码未作修改");
		type(pwd, R.id.newPassword, "654321");
		type(pwd, R.id.confirmNewPassword, "654321");
		click(pwd, R.id.confirmUpdate, "原密码错误");
		type(pwd, R.id.currentPassword, "123456");
		click(pwd, R.id.confirmUpdate, "修改成功");
		assertTrue(pwd.isFinishing());
		// A fresh login screen proves the new password works.
		logIn(Robolectric.buildActivity(LoginAccountActivity.class).setup().get(), "13800000000", "654321");
	}

	@Test
	public void logOutClearsTheMemberAndTheTabsShowLoggedOut() throws Exception {
		View mine = logInFromMine("13800000000", "千千用户");
		View friends = tab(2);
		assertEquals(View.VISIBLE, friends.findViewById(R.id.title_user).getVisibility());
		tab(3);
		mine.findViewById(R.id.rl_Enter_myCenter).performClick();
		PersonalCenterActivity center = next(main.get(), PersonalCenterActivity.class);
		// Logging out starts the login screen, finishes the centre and clears the stored tokens
		// and user info.
		center.findViewById(R.id.logoutBtn).performClick();
		next(center, LoginAccountActivity.class);
		assertTrue(center.isFinishing());
		assertNull(Dto.getTokens(app));
		assertNull(Dto.getUser(app).getUserInfo());
		Screens.settled(() -> main.pause().resume());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.loginAfter_cover).getVisibility());
		tab(2);
		assertEquals(View.VISIBLE, friends.findViewById(R.id.title_login).getVisibility());
	}

	@Test
	public void feedbackChecksThenStored() throws Exception {
		tab(3).findViewById(R.id.feedback).performClick();
		FeedbackActivity feedback = next(main.get(), FeedbackActivity.class);
		// An empty content gives the feedback_null string; a 7-digit phone is refused; the sent
		// feedback is the last row of the feedbacks table.
		click(feedback, R.id.sendBtn, app.getString(R.string.feedback_null));
		type(feedback, R.id.comment_content, "希望多些停车位");
		type(feedback, R.id.comment_phone, "1380000");
		click(feedback, R.id.sendBtn, "手机号不符合");
		type(feedback, R.id.comment_phone, "13800000000");
		click(feedback, R.id.sendBtn, "感谢你的意见,我们将做的更好");
		assertTrue(feedback.isFinishing());
		Map<String, Object> stored = table("feedbacks").get(table("feedbacks").size() - 1);
		assertEquals("希望多些停车位", stored.get("content"));
		assertEquals("13800000000", stored.get("mobile"));
	}

	@Test
	public void aboutShowsTheVersionTheAgreementAndChecksForAnUpdate() throws Exception {
		tab(3).findViewById(R.id.about).performClick();
		AboutActivity about = next(main.get(), AboutActivity.class);
		assertEquals("版本 1.0", text(about.getWindow().getDecorView(), R.id.versionName));
		about.findViewById(R.id.userAgreement).performClick();
		Screens.show(next(about, UserAgreementActivity.class));
		about.findViewById(R.id.checkVersion).performClick();
		Screens.await(() -> "当前已是最新版本".equals(dialog(R.id.tipDialogText)));
		ShadowDialog.getLatestDialog().dismiss();
		// 装的是旧版本：提示更新
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		about.findViewById(R.id.checkVersion).performClick();
		Screens.await(() -> "检查到新版本，是否更新？".equals(dialog(R.id.confirmDialogText)));
	}

	@Test
	public void aCodeAskedForAgainAfterChangingTheNumberCountsDownOnce() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		final SendCodeButton send = (SendCodeButton) reg.findViewById(R.id.register_send_code);
		type(reg, R.id.register_tel, "13700000000");
		click(reg, R.id.register_send_code, "验证码已经发送到您的手机");
		Screens.await(() -> send.getText().toString().equals("倒计时  59  秒"));
		// Focusing the phone field while a code is still valid asks for confirmation before the
		// number is changed.
		reg.findViewById(R.id.register_tel).requestFocus();// 验证码有效期内改手机号：先确认更换
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmDialogRightButton).performClick();
		type(reg, R.id.register_tel, "13700000001");
		Screens.later(5000);
		click(reg, R.id.register_send_code, "验证码已经发送到您的手机");
		Screens.await(() -> !send.getText().toString().equals("倒计时  60  秒"));
		// After a real 1.5 s sleep and Screens.later(0), a single countdown started at 60 must
		// read 58.
		Thread.sleep(1500);
		Screens.later(0);
		assertEquals("倒计时  58  秒", send.getText().toString());
	}

	@Test
	public void aFailedProfileFetchWithNoStoredAvatarShowsTheDefault() throws Exception {
		Screens.login(app, "13800000000");
		// A stored login with the network off: the mine tab must still show a bitmap for the
		// avatar.
		TestServer.online(false);// 没有网络，取不到资料
		Screens.settled(() -> ((RadioGroup) main.get().findViewById(R.id.main_RadioGroup)).getChildAt(3).performClick());
		assertNotNull(((BitmapDrawable) ((ImageView) main.get().fragments.get(3).getView().findViewById(R.id.userImages1)).getDrawable()).getBitmap());
	}

	/** 服务器发到该手机的短信验证码 */
	private static String sms(String mobile) {
		// Returns the first code stored for mobile, or null if none was sent.
		for (Map<String, Object> r : table("smsCodes")) {
			if (mobile.equals(r.get("mobile"))) {
				return (String) r.get("code");
			}
		}
		return null;
	}
}
