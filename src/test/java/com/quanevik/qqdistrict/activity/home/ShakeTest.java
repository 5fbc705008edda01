/*
 * Drives the shake screen and the nearby-offers screens under Robolectric. Accelerometer readings
 * go in through the shadow sensor manager. Hand-built beacon advertisements go to every LE scan
 * callback the app has registered on the shadow adapter. setUp calls Screens.fresh, installed and
 * hangzhou before each test and registers an accelerometer. Assertions then read views, started
 * intents, toasts, dialogs, the vibrator shadow and rows in the TestServer tables.
 */
package com.quanevik.qqdistrict.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.Screens;
import com.quanevik.qqdistrict.TestServer;
import com.quanevik.qqdistrict.activity.MainActivity;
import com.quanevik.qqdistrict.activity.WebViewActivity;
import com.quanevik.qqdistrict.activity.business.BusinessDetailActivity;
import com.quanevik.qqdistrict.adapter.NearListAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.ShakeResult;
import com.quanevik.qqdistrict.service.impl.BusinessServiceImpl;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * 摇一摇和智慧发现：加速度传感器、蓝牙 LE 扫描（测试自己造 iBeacon 广播）、振动和声音都经 Robolectric 的影子驱动。
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest extends TestServer {

	/**
	 * UUID strings in the form beacon() parses: the hyphens are dropped and the 32 hex digits left
	 * become 16 bytes. The tests expect beacons under SHOPS to be looked up and beacons under
	 * PARKS to be passed over.
	 */
	private static final String SHOPS = "dd6ff787-8f19-4a7c-8e88-a835312524ef";
	private static final String PARKS = "ccbe2756-47c7-4245-81e1-eb01d118045e";

	private final Application app = RuntimeEnvironment.getApplication();
	private BluetoothAdapter bluetooth;

	@Before
	public void setUp() throws Exception {
		Screens.fresh();
		Screens.installed(app);
		Screens.hangzhou(app);
		// The adapter is fetched once per test; its shadow's enabled flag and its list of
		// registered LE scan callbacks are what the tests switch and inspect.
		bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// shake() asks for the default accelerometer, so this sensor must be registered before any
		// event is sent.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** 首页的一个按钮打开的界面 */
	private <T extends Activity> T open(int button, Class<T> screen) throws Exception {
		// Builds a fresh MainActivity on each call and clicks the button inside the home tab's
		// view. It then starts the target with the very intent that was launched, so its extras
		// reach the screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.fragments.get(0).getView().findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** iBeacon 广播：flags 段，然后苹果厂商数据段（UUID、major、minor、1 米处信号强度） */
	static byte[] beacon(String uuid, int major, int minor) {
		// Bytes 0..8 hold the header, 9..24 the UUID, 25..26 major and 27..28 minor (both
		// big-endian), and 29 the signed byte; bytes 30..61 stay zero.
		byte[] r = new byte[62];
		byte[] head = { 0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15 };
		System.arraycopy(head, 0, r, 0, head.length);
		String hex = uuid.replace("-", "");
		for (int k = 0; k < 16; k++) {
			// Each pair of hex digits parses to 0..255 and the cast keeps the low 8 bits, so "ef"
			// becomes byte -17.
			r[9 + k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
		}
		// For major 1001 = 0x03E9, r[25] = 0x03 and r[26] = (byte) 0xE9 = -23; values above 65535
		// lose their high bits.
		r[25] = (byte) (major >> 8);
		r[26] = (byte) major;
		r[27] = (byte) (minor >> 8);
		r[28] = (byte) minor;
		r[29] = (byte) -59;
		return r;
	}

	private void advertise(String address, int rssi, byte[] record) {
		ShadowBluetoothAdapter shadow = shadowOf(bluetooth);
		// Iterating a copy lets a callback stop the scan from inside onLeScan without changing the
		// collection being looped over.
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadow.getLeScanCallbacks())) {
			callback.onLeScan(bluetooth.getRemoteDevice(address), rssi, record);
		}
	}

	/**
	 * Sends one event of (0.5, y, 9.8); in these tests y = 9 starts no scan while 18 and -20 each
	 * start one.
	 */
	private void shake(float y) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0.5f, y, 9.8f }).build());
	}

	@Test
	public void shakeAsksForBluetoothThenShowsTheStrongestShopsOffer() throws Exception {
		// Bluetooth starts off, so the screen must ask to enable it. The adapter is switched on
		// before RESULT_OK is delivered, as if the user had accepted.
		shadowOf(bluetooth).setEnabled(false);
		HomeShakeActivity shake = open(R.id.home_shake_btn, HomeShakeActivity.class);
		Intent ask = shadowOf(shake).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(bluetooth).setEnabled(true);
		shadowOf(shake).receiveResult(ask, Activity.RESULT_OK, null);

		shake(9f);// 没用力：不扫描
		assertTrue(shadowOf(bluetooth).getLeScanCallbacks().isEmpty());
		shake(18f);
		// The activity itself is the registered LeScanCallback.
		assertTrue(shadowOf(bluetooth).getLeScanCallbacks().contains(shake));
		// RSSI -80, -55 and -40: the -40 beacon is under PARKS and left out, so of the two SHOPS
		// beacons the -55 one (1001/2) wins over -80.
		advertise("00:11:22:33:44:01", -80, beacon(SHOPS, 1001, 1));
		advertise("00:11:22:33:44:02", -55, beacon(SHOPS, 1001, 2));// 最强的商家信标：茶香小馆
		advertise("00:11:22:33:44:03", -40, beacon(PARKS, 2001, 1));// 停车场的信标不算
		final View panel = shake.findViewById(R.id.shake_result);
		// The offer comes back asynchronously, so the panel's visibility is polled rather than
		// asserted once.
		Screens.await(() -> {
			Screens.later(200);
			return panel.getVisibility() == View.VISIBLE;
		});
		assertEquals("茶香小馆折扣", ((TextView) shake.findViewById(R.id.shake_result_title)).getText().toString());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Finding an offer vibrates for 500 ms and unregisters the scan callback.
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		assertTrue(shadowOf(bluetooth).getLeScanCallbacks().isEmpty());

		panel.performClick();
		Intent result = shadowOf(shake).getNextStartedActivity();
		assertEquals(ShakeResultActivity.class.getName(), result.getComponent().getClassName());
		// Coupon 3 belongs to the offer of beacon 1001/2 in the server tables; it reaches
		// ShakeResultActivity inside the serializable "shake" extra.
		assertEquals(3, ((ShakeResult) result.getSerializableExtra("shake")).getCouponId());
	}

	@Test
	public void shakeWithNoShopBeaconNearby() throws Exception {
		shadowOf(bluetooth).setEnabled(true);
		HomeShakeActivity shake = open(R.id.home_shake_btn, HomeShakeActivity.class);
		// With Bluetooth already on, no enable request is started.
		assertNull(shadowOf(shake).getNextStartedActivity());
		shake(-20f);
		// Only a PARKS beacon is heard, so the screen toasts, keeps the panel invisible and does
		// not vibrate.
		advertise("00:11:22:33:44:03", -40, beacon(PARKS, 2001, 1));
		Screens.await(() -> {
			Screens.later(200);
			return "附近没有商家IBeacon".equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals(View.INVISIBLE, shake.findViewById(R.id.shake_result).getVisibility());
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void rewardClaimedOnceAndKeptForTheMember() throws Exception {
		JSONObject beacon = new JSONObject().put("major", 1001).put("minor", 2);
		// Fetches the offer for beacon 1001/2 straight from the service, without the shake screen,
		// and parses it into a ShakeResult for the intent.
		ShakeResult offer = ParseJson.parseObject(new BusinessServiceImpl().getYaoInfo(app, beacon).getObj(), ShakeResult.class);
		Intent intent = new Intent(app, ShakeResultActivity.class).putExtra("shake", offer);
		// 没登录
		ShakeResultActivity screen = Robolectric.buildActivity(ShakeResultActivity.class, intent).setup().get();
		// Without a login, the screen toasts on creation and the claim button only toasts again.
		assertEquals("请先登录后再来领奖", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.shake_result_btn).performClick();
		assertEquals("你还没登录呢，登录后再来领取奖励吧", ShadowToast.getTextOfLatestToast());

		Screens.login(app, "13800000000");
		final ShakeResultActivity claim = Robolectric.buildActivity(ShakeResultActivity.class, intent).setup().get();
		// After Screens.login, a new screen is built from the same intent; its button shows once
		// the claim status has come back.
		Screens.await(() -> claim.findViewById(R.id.shake_result_btn).getVisibility() == View.VISIBLE);
		// The row count taken before the claim is the index of the new coupon code, which is
		// expected to be appended at the end.
		int before = table("couponCodes").size();
		claim.findViewById(R.id.shake_result_btn).performClick();
		Screens.await(() -> ShadowDialog.getLatestDialog() != null);
		android.app.Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("恭喜你成功领取8.8折券", ((TextView) tip.findViewById(R.id.tipDialogText)).getText().toString());
		tip.findViewById(R.id.tipDialogButton).performClick();
		// Closing the success dialog finishes the screen.
		assertTrue(claim.isFinishing());
		Map<String, Object> code = table("couponCodes").get(before);
		// Member 1 is the account logged in above; coupon 3 is the offer's coupon.
		assertEquals(1, ((Number) code.get("memberId")).intValue());
		assertEquals(3, ((Number) code.get("couponId")).intValue());
		// 今天已领过
		final ShakeResultActivity again = Robolectric.buildActivity(ShakeResultActivity.class, intent).setup().get();
		Screens.await(() -> again.findViewById(R.id.shake_result_btn).getVisibility() == View.VISIBLE);
		// A second screen for the same member on the same day shows the second button drawable,
		// and tapping it gets the already-claimed toast.
		assertEquals(R.drawable.shake_result_btn2, shadowOf(again.findViewById(R.id.shake_result_btn).getBackground()).getCreatedFromResId());
		again.findViewById(R.id.shake_result_btn).performClick();
		Screens.await(() -> "今天已经领取过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void nearbyShopsOffersListedAndRemembered() throws Exception {
		shadowOf(bluetooth).setEnabled(true);
		final NearActivity near = open(R.id.home_limit_spike_btn, NearActivity.class);
		final ListView list = (ListView) near.findViewById(R.id.near_listView);
		// 1001/3 adds one row. Then 1001/1 adds three rows, while 1001/3 again, now at a stronger
		// RSSI, adds none, giving 4 rows; all four are also saved in the near history.
		advertise("00:11:22:33:44:03", -60, beacon(SHOPS, 1001, 3));
		Screens.await(() -> list.getCount() == 1);
		advertise("00:11:22:33:44:01", -60, beacon(SHOPS, 1001, 1));
		advertise("00:11:22:33:44:03", -50, beacon(SHOPS, 1001, 3));// 已经查过
		Screens.await(() -> list.getCount() == 4);
		assertEquals(4, Dto.getNearHistory(app).getResults().size());
		Screens.show(near);

		// 新发现的排在前面：老灶火锅的三项，然后欢唱KTV的兑换券
		NearListAdapter adapter = (NearListAdapter) list.getAdapter();
		assertEquals("黄龙美食节", adapter.getDatas().get(2).getMaintitle());
		// Rows 0..2 come from 1001/1 and row 3 from 1001/3. Row 2 is a news item that opens the
		// web view with its newInfoId, and row 3 is a reward that opens ShakeResultActivity.
		list.performItemClick(null, 2, 0);
		Intent web = shadowOf(near).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/api/yaoInfo/getNewInfo.json?newInfoId=1"));
		list.performItemClick(null, 3, 0);
		Intent reward = shadowOf(near).getNextStartedActivity();
		assertEquals("免费果盘一份", ((ShakeResult) reward.getSerializableExtra("shake")).getSubhead());
		adapter.getView(3, null, list).findViewById(R.id.near_item_btn).performClick();
		// The row's button starts the shop screen through the application context, so the intent
		// is read from the application's shadow.
		Intent shop = shadowOf(app).getNextStartedActivity();
		assertEquals(BusinessDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(3, shop.getIntExtra("shopId", 0));

		// 金海岸自助的信标换成 1000/4：和已查过的 1001/3 之和相同，却是另一家
		row("shops", 4).put("major", 1000);
		advertise("00:11:22:33:44:04", -60, beacon(SHOPS, 1000, 4));
		Screens.await(() -> list.getCount() == 5);
	}

	@Test
	public void historyKeepsTheLastTwoDays() throws Exception {
		shadowOf(bluetooth).setEnabled(true);
		NearActivity near = open(R.id.home_limit_spike_btn, NearActivity.class);
		// One SHOPS beacon makes the near history exist before an old entry is added to it.
		advertise("00:11:22:33:44:02", -60, beacon(SHOPS, 1001, 2));
		Screens.await(() -> Dto.getNearHistory(app) != null);
		ShakeResult old = new ShakeResult();
		old.setMaintitle("三天前");
		// 3 * 24 * 3600 * 1000 = 259,200,000 ms back, beyond the last two days; after the history
		// screen opens, both the list and the stored history hold only the one recent result.
		old.setCurDate(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
		Dto.getNearHistory(app).getResults().add(old);

		near.findViewById(R.id.btnRight1).performClick();
		Intent intent = shadowOf(near).getNextStartedActivity();
		NearHistoryActivity history = Robolectric.buildActivity(NearHistoryActivity.class, intent).setup().get();
		ListView list = (ListView) history.findViewById(R.id.near_history_listView);
		assertEquals(1, list.getCount());
		assertEquals(1, Dto.getNearHistory(app).getResults().size());
		list.performItemClick(null, 0, 0);
		assertEquals(ShakeResultActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingDuringAShakeStopsTheScan() throws Exception {
		shadowOf(bluetooth).setEnabled(true);
		// Built directly as a controller, without the home tab, so the test can drive its
		// lifecycle by hand.
		org.robolectric.android.controller.ActivityController<HomeShakeActivity> shake = Robolectric.buildActivity(HomeShakeActivity.class).setup();
		shake(-20f);
		assertEquals(1, shadowOf(bluetooth).getLeScanCallbacks().size());
		// Leaving the screen while a scan runs must unregister its callback.
		shake.pause().stop().destroy();
		assertTrue(shadowOf(bluetooth).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void leavingNearbyOnADeviceWithoutBluetooth() throws Exception {
		// The shadow reports that the device has no Bluetooth; the test passes if the nearby
		// screen goes through its whole lifecycle without throwing.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Robolectric.buildActivity(NearActivity.class).setup().pause().stop().destroy();
	}
}
