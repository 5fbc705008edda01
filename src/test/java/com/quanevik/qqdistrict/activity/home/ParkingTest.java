/*
 * Robolectric tests that drive the parking and car screens against the in-memory test server and
 * check both what the screens show and the rows written to its tables. Each test starts from a
 * fresh, installed app located in Hangzhou, with a Bluetooth adapter switched on and an
 * accelerometer present, so a simulated shake and injected LE scan results can reach the parking
 * screen. Helpers open screens either through the main tab bar or from an explicit intent. Each
 * controller they build is kept so tearDown can close it. Parking state is seeded through the
 * business service, and the start time is then moved back in the parks table so that elapsed time
 * and fees can be set without waiting.
 */
package com.quanevik.qqdistrict.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.Screens;
import com.quanevik.qqdistrict.TestServer;
import com.quanevik.qqdistrict.activity.MainActivity;
import com.quanevik.qqdistrict.activity.business.UseCarCoupon;
import com.quanevik.qqdistrict.activity.mine.MyCarActivity;
import com.quanevik.qqdistrict.activity.mine.MyCouponsActivity;
import com.quanevik.qqdistrict.activity.mine.MyStopCarActivity;
import com.quanevik.qqdistrict.activity.mine.PersonalCenterActivity;
import com.quanevik.qqdistrict.activity.mine.StopCarCouponsActivity;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.CurrentParkInfo;
import com.quanevik.qqdistrict.service.impl.BusinessServiceImpl;
import com.quanevik.stub.pay.PayStandIn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * 停车和车辆：摇一摇开始、结束停车（蓝牙 LE 扫描里是测试造的停车场信标），付停车费、选停车券，登记和管理车辆，停车记录和停车券。
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest extends TestServer {

	/**
	 * Service UUID advertised by the car-park beacons; only beacons carrying it count toward
	 * starting a park.
	 */
	private static final String PARKS = "ccbe2756-47c7-4245-81e1-eb01d118045e";
	/**
	 * Service UUID for a shop beacon, sent in the shake test to show that a stronger non-park
	 * beacon is ignored.
	 */
	private static final String SHOPS = "dd6ff787-8f19-4a7c-8e88-a835312524ef";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Adapter taken from the Bluetooth service in setUp; advertise reads the LE scan callbacks
	 * registered on its shadow.
	 */
	private BluetoothAdapter bluetooth;
	/**
	 * Every controller created through build, in creation order, so tearDown can close it and a
	 * test can pause or resume the screen it opened first with get(0).
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Resets the screen helpers' state, marks the app as installed and places the user in
		// Hangzhou before any screen is built.
		Screens.fresh();
		Screens.installed(app);
		Screens.hangzhou(app);
		bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Without an enabled adapter the parking screen would have no scan to receive beacons
		// from.
		shadowOf(bluetooth).setEnabled(true);
		// Registers an accelerometer so getDefaultSensor in shake returns a sensor and the
		// screen's shake listener has something to attach to.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** 停车页的计时线程随暂停停下 */
	@After
	public void tearDown() {
		PayStandIn.setPaidForTest(false);
		for (ActivityController<?> c : opened) {
			// Some screens may already be destroyed, for example by finishing, so only live ones
			// are taken through pause, stop and destroy.
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
	}

	/**
	 * Checks that the intent really targets the expected screen before setting the activity up, so
	 * a wrong navigation fails here rather than as a later cast or missing view.
	 */
	private <T extends Activity> T build(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** 主界面第 tab 个标签页上的按钮打开的界面 */
	private <T extends Activity> T open(int tab, int button, Class<T> screen) throws Exception {
		// This main screen is not added to opened, so tearDown never closes it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((android.widget.RadioGroup) main.findViewById(R.id.main_RadioGroup)).getChildAt(tab).performClick();
		// The tab's fragment creates its view after the click, so the button lookup waits until
		// getView is non-null.
		Screens.await(() -> main.fragments.get(tab).getView() != null);
		main.fragments.get(tab).getView().findViewById(button).performClick();
		return build(screen, shadowOf(main).getNextStartedActivity());
	}

	/** 会员 1 在停车场 minor 已停了 minutes 分钟 */
	private void parked(int minor, int minutes) throws Exception {
		// Starts a park for member 13800000000 against beacon major 2001 and the given minor, and
		// requires a 200 reply from the server.
		assertEquals(200, new BusinessServiceImpl().startPark(app, Screens.login(app, "13800000000"), "2001", "" + minor).getCode());
		// Minutes are turned into seconds; for example parked(3, 70) moves the start back by 4200
		// s.
		earlier(minutes * 60);
	}

	/** 进行中的停车提前 seconds 秒开始 */
	private static void earlier(int seconds) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Map<String, Object> park : table("parks")) {
			// Only rows with state 0, the parks still running, are shifted; ended parks (state 1)
			// keep their times.
			if (Integer.valueOf(0).equals(park.get("state"))) {
				// Parses the stored start time, subtracts the offset in milliseconds and writes it
				// back in the same format. The 1000L keeps the product in long arithmetic, so
				// large offsets do not overflow int.
				park.put("startTime", f.format(new Date(f.parse((String) park.get("startTime")).getTime() - seconds * 1000L)));
			}
		}
	}

	/**
	 * The most recently added park, which is the one a test has just started or ended.
	 */
	private static Map<String, Object> lastPark() {
		List<Map<String, Object>> parks = table("parks");
		return parks.get(parks.size() - 1);
	}

	private void shake() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Sends one accelerometer reading to every registered listener. The x value of 16 with z
		// at 9.8 gives far more than gravity alone, which the screen takes as a shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 16f, 3f, 9.8f }).build());
	}

	private void advertise(String address, int rssi, byte[] record) {
		// Walks over a copy of the callback list, so a callback that stops the scan during the
		// loop does not change the list being iterated.
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(bluetooth).getLeScanCallbacks())) {
			callback.onLeScan(bluetooth.getRemoteDevice(address), rssi, record);
		}
	}

	/** 等到确认框出现，按左（确定）或右键 */
	private static void confirm(String message, int button) throws Exception {
		// The dialog may appear after a background call, so this waits until the latest dialog
		// exists and is showing before reading its text.
		Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(message, text(dialog.findViewById(R.id.confirmDialogText)));
		dialog.findViewById(button).performClick();
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * A shake with three beacons in range starts a park at car park 1. The strongest beacon at -50
	 * belongs to a shop and is skipped, and of the two park beacons the one at -60 is stronger
	 * than the one at -70.
	 */
	@Test
	public void shakeStartsParkingAtTheCarParkAndTheFeeIsRefreshed() throws Exception {
		Screens.login(app, "13800000000");
		HomeParkingActivity parking = open(0, R.id.home_parking_btn, HomeParkingActivity.class);
		shake();
		advertise("00:11:22:33:55:01", -70, ShakeTest.beacon(PARKS, 2001, 2));
		advertise("00:11:22:33:55:02", -50, ShakeTest.beacon(SHOPS, 1001, 1));// 商家的信标不算
		advertise("00:11:22:33:55:03", -60, ShakeTest.beacon(PARKS, 2001, 1));
		confirm("确定要开始停车吗", R.id.confirmDialogLeftButton);
		Screens.await(() -> "摇一摇停止计费，打开道闸！".equals(text(parking.findViewById(R.id.parking_state))));
		assertEquals(1, ((Number) lastPark().get("carParkId")).intValue());
		// A park that has just started shows a fee of 0.0.
		assertEquals("0.0", text(parking.findViewById(R.id.parking_prick)));

		// 回到页面时重新取：已停了近 30 分钟；此后每满 30 分钟重新取一次费用
		earlier(30 * 60 - 3);
		// The parking screen was the first screen built, so pausing and resuming it makes it fetch
		// the park again.
		opened.get(0).pause().resume();
		Screens.await(() -> "29".equals(text(parking.findViewById(R.id.parking_mnutes))));
		assertEquals("5.0", text(parking.findViewById(R.id.parking_prick)));
		// Moves the start back a further hour, to 5397 s in total; the screen's timer then picks
		// up the new fee and shows the hour count as 01.
		earlier(3600);
		Screens.await(() -> "10.0".equals(text(parking.findViewById(R.id.parking_prick))));
		assertEquals("01", text(parking.findViewById(R.id.parking_hours)));
	}

	@Test
	public void shakeWantsALoginThenACar() throws Exception {
		// The first shake happens while logged out and only produces the login toast; the screen
		// is paused before a fresh one is built for the next member.
		open(0, R.id.home_parking_btn, HomeParkingActivity.class);
		shake();
		assertEquals("你还没登录，赶快去登录吧", ShadowToast.getTextOfLatestToast());
		opened.get(0).pause();

		Screens.login(app, "13900000001");// 没有车
		HomeParkingActivity p = build(HomeParkingActivity.class, new Intent(app, HomeParkingActivity.class));
		shake();
		Screens.await(() -> shadowOf(p).peekNextStartedActivity() != null);
		assertEquals(CarInformationActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertEquals("你还没有车主信息", ShadowToast.getTextOfLatestToast());
		// The table still holds only the one row it started with, which shows that no park was
		// created for a member without a car.
		assertEquals(1, table("parks").size());
	}

	@Test
	public void endingWithAFeeDueGoesThroughThePayment() throws Exception {
		// Seventy minutes at car park minor 3 gives a fee of 20.0, and the 5-yuan general coupon
		// is the only one that applies.
		parked(3, 70);// 湖滨停车场每小时 10 元：20 元，只有 5 元通用券可用
		HomeParkingActivity parking = open(0, R.id.home_parking_btn, HomeParkingActivity.class);
		Screens.await(() -> "20.0".equals(text(parking.findViewById(R.id.parking_prick))));
		shake();
		confirm("确定要结束停车吗", R.id.confirmDialogLeftButton);
		Screens.await(() -> shadowOf(parking).peekNextStartedActivity() != null);
		// The ending screen launches payment for a result; the intent is kept so the payment
		// result can be sent back to the parking screen later.
		Intent payIntent = shadowOf(parking).getNextStartedActivityForResult().intent;
		PayParkCost pay = build(PayParkCost.class, payIntent);
		assertEquals("1小时10分钟", text(pay.findViewById(R.id.pay_parkcost_time)));
		// The coupon field is filled in after a background load, so the test waits until it shows
		// the 5-yuan coupon.
		Screens.await(() -> text(pay.findViewById(R.id.pay_parkcost_quan)).startsWith("5"));
		Screens.show(pay);

		pay.findViewById(R.id.submit_pay).performClick();// 支付替身答复未支付：什么都不发生
		Thread.sleep(500);
		Screens.later(1000);
		assertEquals(0, ((Number) lastPark().get("state")).intValue());
		assertFalse(pay.isFinishing());

		PayStandIn.setPaidForTest(true);
		pay.findViewById(R.id.submit_pay).performClick();
		Screens.await(() -> pay.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> park = lastPark();
		assertEquals(1, ((Number) park.get("state")).intValue());
		// The amount paid is the fee minus the coupon: 20 - 5 = 15.
		assertEquals(15.0, ((Number) park.get("payPrice")).doubleValue(), 0.001);
		assertEquals(1, ((Number) table("parkCoupons").get(0).get("used")).intValue());
		// Sends the payment screen's result code and data back to the parking screen, which then
		// finishes.
		shadowOf(parking).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertTrue(parking.isFinishing());
	}

	@Test
	public void endingWithinTheFreeMinutesJustEnds() throws Exception {
		// Five minutes into a park at car park 1 is inside the free period, so ending it only asks
		// for confirmation and closes the park with no payment step.
		parked(1, 5);
		HomeParkingActivity parking = open(0, R.id.home_parking_btn, HomeParkingActivity.class);
		Screens.await(() -> "摇一摇停止计费，打开道闸！".equals(text(parking.findViewById(R.id.parking_state))));
		shake();
		confirm("确定要结束停车吗", R.id.confirmDialogLeftButton);
		Screens.await(() -> parking.isFinishing());
		assertEquals("已结束停车", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((Number) lastPark().get("state")).intValue());
	}

	@Test
	public void parkingCouponChosenOrNoneAndACoveringCouponEndsTheParking() throws Exception {
		// Seventy minutes at car park 1 costs 10, and the 10-yuan coupon for this car park covers
		// it, so 0 is due.
		parked(1, 70);// 10 元，黄龙体育中心停车场的 10 元券正好抵掉
		// Builds the payment screen directly, with the current park parsed from the server's
		// reply, instead of going through a shake.
		Intent intent = new Intent(app, PayParkCost.class).putExtra("currentParkInfo",
				ParseJson.parseObject(new BusinessServiceImpl().getCurrentParkInfo(app, Screens.login(app, "13800000000")).getObj(), CurrentParkInfo.class));
		PayParkCost pay = build(PayParkCost.class, intent);
		Screens.await(() -> "0元".equals(text(pay.findViewById(R.id.pay_parkcost_need_price))));

		// 不用券
		UseCarCoupon choose = chooser(pay);
		// Choosing "no coupon" shows a 0 coupon and leaves the full 10 due.
		choose.findViewById(R.id.not_coupon_btn).performClick();
		back(pay, choose);
		assertEquals("0元停车券", text(pay.findViewById(R.id.pay_parkcost_quan)));
		assertEquals("10元", text(pay.findViewById(R.id.pay_parkcost_need_price)));
		// 选回 10 元的那张
		choose = chooser(pay);
		ListView list = (ListView) choose.findViewById(R.id.shop_list);
		assertTrue(Screens.show(choose).contains("5.0元停车券 (通用) | 2024-01-01/2030-12-31 | 10.0元停车券 (黄龙体育中心停车场)"));
		// Clicks position 1, the second row, which is the 10-yuan car-park coupon in the list
		// shown just above.
		list.performItemClick(null, 1, 0);
		back(pay, choose);
		assertEquals("0元", text(pay.findViewById(R.id.pay_parkcost_need_price)));

		pay.findViewById(R.id.submit_pay).performClick();
		// With nothing due, submitting asks whether to end the park and ends it without calling
		// payment.
		confirm("是否结束停车", R.id.confirmDialogLeftButton);
		Screens.await(() -> pay.isFinishing());
		assertEquals(1, ((Number) lastPark().get("state")).intValue());
		// Coupon row 1, the 10-yuan one, is marked used; row 0 stays unused.
		assertEquals(1, ((Number) table("parkCoupons").get(1).get("used")).intValue());
	}

	/**
	 * Opens the coupon chooser from the payment screen. It only peeks at the pending for-result
	 * intent, so back can take it from the queue later.
	 */
	private UseCarCoupon chooser(PayParkCost pay) throws Exception {
		pay.findViewById(R.id.park_quan).performClick();
		Intent intent = shadowOf(pay).peekNextStartedActivityForResult().intent;
		// The chooser must be told which car park it is for, here car park 1.
		assertEquals(1, intent.getIntExtra("carParkId", 0));
		UseCarCoupon choose = build(UseCarCoupon.class, intent);
		// The chooser loads its coupons in the background, so the test waits for both rows.
		Screens.await(() -> ((ListView) choose.findViewById(R.id.shop_list)).getCount() == 2);
		return choose;
	}

	/**
	 * The chooser has to have finished itself; its result is then sent back to the caller under
	 * the intent it was started with.
	 */
	private static void back(Activity caller, Activity called) {
		assertTrue(called.isFinishing());
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, shadowOf(called).getResultCode(),
				shadowOf(called).getResultIntent());
	}

	/** 个人中心 → 我的车辆 */
	private MyCarActivity myCars() throws Exception {
		Screens.login(app, "13800000000");
		// Personal centre is built with a nickname and mobile extra, as the main screen would pass
		// them.
		PersonalCenterActivity center = build(PersonalCenterActivity.class, new Intent(app, PersonalCenterActivity.class)
				.putExtra("nickName", "千千用户").putExtra("mobile", "13800000000"));
		center.findViewById(R.id.my_car_rl).performClick();
		MyCarActivity cars = build(MyCarActivity.class, shadowOf(center).getNextStartedActivity());
		// Waits for at least one car, since the member starts with one registered car.
		Screens.await(() -> ((ListView) cars.findViewById(R.id.my_car_list)).getCount() > 0);
		return cars;
	}

	/** 登记车辆页：我的车辆 → 添加，填好姓名、浙、B、牌号、丰田、黑色 */
	private CarInformationActivity carForm(String name, String code) throws Exception {
		MyCarActivity cars = myCars();
		cars.findViewById(R.id.add_car_lls).performClick();
		CarInformationActivity form = build(CarInformationActivity.class, shadowOf(cars).getNextStartedActivity());
		((EditText) form.findViewById(R.id.car_name)).setText(name);
		pick(form, R.id.province_name, "浙-浙江");
		pick(form, R.id.Char_name, "B");
		((EditText) form.findViewById(R.id.car_code)).setText(code);
		// The brand picker opens only once its data is ready, so each check clicks again until a
		// dialog shows. That dialog is then dismissed, leaving the brand empty for the validation
		// steps.
		Screens.await(() -> {
			form.findViewById(R.id.select_pp_ll).performClick();
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		ShadowDialog.getLatestDialog().dismiss();
		return form;
	}

	/** 点开选择网格，选文字是 cell 的一格 */
	private static void pick(Activity form, int opener, String cell) {
		form.findViewById(opener).performClick();
		// The picker dialog holds a grid whose cells carry their label in a text view.
		AdapterView<?> grid = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A fresh cell view is built from the adapter, so matching does not depend on the grid
			// having been laid out.
			android.view.View v = grid.getAdapter().getView(i, null, (android.view.ViewGroup) grid);
			if (cell.equals(text(v.findViewById(R.id.texts)))) {
				grid.performItemClick(v, i, i);
				return;
			}
		}
		// Fails with the missing label when no cell matches.
		throw new AssertionError(cell);
	}

	@Test
	public void carRegisteredWithPlateBrandAndColour() throws Exception {
		// Submits repeatedly and fixes one field at a time, which pins down the order of the
		// checks: name, a five-digit number, brand, colour.
		CarInformationActivity form = carForm("", "8888");
		form.findViewById(R.id.car_submit).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.car_name)).setText("王五");
		form.findViewById(R.id.car_submit).performClick();
		assertEquals("请输入5位数牌号", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.car_code)).setText("88888");
		form.findViewById(R.id.car_submit).performClick();
		assertEquals("车品牌不能为空", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.select_pp_ll, "丰田");
		form.findViewById(R.id.car_submit).performClick();
		assertEquals("车颜色不能为空", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.color_name, "黑色");
		Screens.show(form);
		form.findViewById(R.id.car_submit).performClick();
		Screens.await(() -> form.isFinishing());
		// Row 1 is the new car, added after the member's existing one.
		Map<String, Object> car = table("cars").get(1);
		// The plate number is the province character, the letter and the five digits joined
		// together.
		assertEquals("浙B88888", car.get("plateNumber"));
		assertEquals("王五", car.get("fullName"));
		assertEquals(2, ((Number) car.get("brandId")).intValue());
		assertEquals(2, ((Number) car.get("colorId")).intValue());
	}

	@Test
	public void myCarsListedMadeDefaultAndDeleted() throws Exception {
		String token = Screens.login(app, "13800000000");
		// Adds a second car through the service so the list has two rows, with brand 3 and colour
		// 4.
		assertEquals(200, new BusinessServiceImpl().addCarInfo(app, token, new org.json.JSONObject()
				.put("fullName", "千千").put("plateNumber", "浙A54321").put("brandId", 3).put("colorId", 4)).getCode());
		MyCarActivity cars = myCars();
		ListView list = (ListView) cars.findViewById(R.id.my_car_list);
		Screens.await(() -> list.getCount() == 2);
		android.view.View second = list.getAdapter().getView(1, null, list);
		assertEquals("浙A54321", text(second.findViewById(R.id.car_num)));
		// A car is shown as its colour name, then a dot, then its brand name.
		assertEquals("红色 · 本田", text(second.findViewById(R.id.car_name)));

		// Tapping the state icon on the second row makes that car the default, and the first car's
		// flag is cleared to 0.
		second.findViewById(R.id.state_iv).performClick();
		Screens.await(() -> ((Number) table("cars").get(1).get("isDefault")).intValue() == 1);
		assertEquals(0, ((Number) table("cars").get(0).get("isDefault")).intValue());

		// A long press on row 0 asks for confirmation, and the right-hand button confirms the
		// delete; only the second car is left.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm("确认要删除吗？", R.id.confirmDialogRightButton);
		Screens.await(() -> table("cars").size() == 1);
		assertEquals("浙A54321", table("cars").get(0).get("plateNumber"));
		assertEquals(1, list.getCount());

		// 回到页面时没有网络，再回来时又有了：无网络提示收起，添加按钮回来
		ActivityController<?> c = opened.get(opened.size() - 1);
		TestServer.online(false);
		Screens.settled(() -> c.pause().resume());
		Screens.await(() -> cars.findViewById(R.id.no_network).getVisibility() == android.view.View.VISIBLE);
		TestServer.online(true);
		Screens.settled(() -> c.pause().resume());
		Screens.await(() -> cars.findViewById(R.id.no_network).getVisibility() == android.view.View.GONE);
		assertEquals(android.view.View.VISIBLE, cars.findViewById(R.id.add_car_lls).getVisibility());
	}

	@Test
	public void parkingRecordsListed() throws Exception {
		Screens.login(app, "13800000000");
		MyStopCarActivity records = open(3, R.id.my_stop_car, MyStopCarActivity.class);
		ListView list = (ListView) records.findViewById(R.id.stop_car_lv);
		Screens.await(() -> list.getCount() == 1);
		String row = Screens.show(records);
		// The single record shows its car park, start and end times, a duration of 2 h 10 min, the
		// 15 yuan paid and a 5-yuan coupon deduction.
		assertTrue(row, row.contains("黄龙体育中心停车场 | 2024-05-03 09:00:00——2024-05-03 11:10:00 | 2小时10分 | 15元 | 停车券抵扣5元"));
	}

	@Test
	public void parkingCouponsListedFromMyCoupons() throws Exception {
		Screens.login(app, "13800000000");
		MyCouponsActivity coupons = open(3, R.id.myCoupons, MyCouponsActivity.class);
		coupons.findViewById(R.id.stop_car_Coupons).performClick();
		StopCarCouponsActivity park = build(StopCarCouponsActivity.class, shadowOf(coupons).getNextStartedActivity());
		Screens.await(() -> ((ListView) park.findViewById(R.id.shop_list)).getCount() == 2);
		String rows = Screens.show(park);
		assertTrue(rows, rows.contains("5.0元停车券 ( 通用 )"));
		assertTrue(rows, rows.contains("10.0元停车券 (黄龙体育中心停车场)"));
	}
}
