/*
 * Drives the delivery-address screens under Robolectric against the TestServer tables. Each test
 * starts from the same order of setup steps: fresh, installed, Hangzhou location, then login.
 * Every test reaches the address list through the personal centre. From there it ticks a default
 * and deletes with a confirmation, adds an address through each validation message in turn, or
 * edits the seeded default. Region picking opens the province, city and district lists one after
 * another and passes each screen's result back up explicitly. Assertions check the UI, the
 * server's "addresses" rows and the user's delivery address kept in Dto.
 */
package com.quanevik.qqdistrict.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.Screens;
import com.quanevik.qqdistrict.TestServer;
import com.quanevik.qqdistrict.activity.mine.select_city.CityListActivity;
import com.quanevik.qqdistrict.activity.mine.select_city.DistrictListActivity;
import com.quanevik.qqdistrict.activity.mine.select_city.ProvinceListActivity;
import com.quanevik.qqdistrict.dto.Dto;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 收货地址：从个人中心进地址管理（列表、默认、删除），添加地址和修改地址（省 → 市 → 区 三级选择）。
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends TestServer {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The four setup calls run in this order before every test, so each test begins logged in as
	 * the seeded phone number with one seeded address row.
	 */
	@Before
	public void setUp() throws Exception {
		Screens.fresh();
		Screens.installed(app);
		Screens.hangzhou(app);
		Screens.login(app, "13800000000");
	}

	@Test
	public void manageTicksTheDefaultAndDeletesAfterConfirming() throws Exception {
		// Adds a second, non-default address with tid 2, copied from the seeded row, so the list
		// must show two rows.
		table("addresses").add(address(2, "千千二", "13800000002"));
		AddressManagementActivity manage = openManagement();
		final ListView list = (ListView) manage.findViewById(R.id.listView);
		// The list fills asynchronously, so the test waits on the adapter count before touching
		// rows.
		Screens.await(() -> list.getAdapter().getCount() == 2);
		Screens.show(manage);
		// 回到页面时没有网络，再回来时又有了：无网络提示收起，添加按钮回来
		TestServer.online(false);
		// The pause/resume goes through the controller kept by openManagement; settled lets the
		// offline reload finish before the visibility checks.
		Screens.settled(() -> management.pause().resume());
		Screens.await(() -> manage.findViewById(R.id.no_network).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, manage.findViewById(R.id.add_address).getVisibility());
		TestServer.online(true);
		Screens.settled(() -> management.pause().resume());
		Screens.await(() -> manage.findViewById(R.id.no_network).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, manage.findViewById(R.id.add_address).getVisibility());

		// Row 1 is the added address: after the tick, tid 2 becomes the default, tid 1 drops to 0
		// and the user's delivery address follows tid 2.
		row(list, 1).findViewById(R.id.selectBtn).performClick();
		Screens.await(() -> row("addresses", 2).get("isDefault").equals(1));
		assertEquals(0, row("addresses", 1).get("isDefault"));
		assertEquals(2, Dto.getUser(app).getTakeAddress().getTid());

		// Deletes the address that is now the default; after the confirm button, the row leaves
		// the server, the list shrinks to 1 and the user's delivery address becomes null.
		row(list, 1).findViewById(R.id.address_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认要删除吗？", ((TextView) confirm.findViewById(R.id.confirmDialogText)).getText().toString());
		confirm.findViewById(R.id.confirmDialogRightButton).performClick();
		Screens.await(() -> row("addresses", 2) == null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(null, Dto.getUser(app).getTakeAddress());
	}

	@Test
	public void addedAddressIsStoredAndListed() throws Exception {
		AddressManagementActivity manage = openManagement();
		manage.findViewById(R.id.add_address).performClick();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		TextView name = (TextView) add.findViewById(R.id.username);
		TextView phone = (TextView) add.findViewById(R.id.phone);
		View confirm = add.findViewById(R.id.confirmUpdate);

		// Each click shows the first failing check, in order: name, empty phone, phone format,
		// region, then detail address.
		confirm.performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("小千");
		confirm.performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// A 10-digit number is rejected as malformed.
		phone.setText("1391111222");
		confirm.performClick();
		assertEquals("手机号不符合", ShadowToast.getTextOfLatestToast());
		// The leading space is accepted, and the stored linkTel is the trimmed 13911112222.
		phone.setText(" 13911112222");
		confirm.performClick();
		assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());

		// Picks province 0, city 0, district 4, which the later asserts show as 浙江省, 杭州市 and 西湖区,
		// district 330106.
		pickRegion(add, 0, 0, 4);
		assertEquals("杭州市 - 西湖区", ((TextView) add.findViewById(R.id.location)).getText().toString());
		confirm.performClick();
		assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.address)).setText("天目山路1号");
		confirm.performClick();
		Screens.await(() -> add.isFinishing());

		// The seed holds tid 1, so the new address is looked up as tid 2.
		Map<String, Object> a = row("addresses", 2);
		assertEquals("小千", a.get("linkMan"));
		assertEquals("13911112222", a.get("linkTel"));
		assertEquals(330106, a.get("districtId"));
		assertEquals("浙江省", a.get("provinceName"));
		final ListView list = (ListView) manage.findViewById(R.id.listView);
		// Resuming the management screen reloads the list, which must now hold both addresses.
		management.pause().resume();
		Screens.await(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void editingTheDefaultStoresItAndUpdatesTheDeliveryAddress() throws Exception {
		AddressManagementActivity manage = openManagement();
		ListView list = (ListView) manage.findViewById(R.id.listView);
		Screens.await(() -> list.getAdapter().getCount() == 1);
		row(list, 0).findViewById(R.id.address_update).performClick();
		// The edit screen receives the seeded default, so its fields start with that row's name,
		// phone and full region.
		UpdataAddressActivity edit = Robolectric.buildActivity(UpdataAddressActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		TextView name = (TextView) edit.findViewById(R.id.update_address_name);
		assertEquals("千千", name.getText().toString());
		assertEquals("13800000000", ((TextView) edit.findViewById(R.id.update_address_tel)).getText().toString());
		assertEquals("浙江省 - 杭州市 - 西湖区", ((TextView) edit.findViewById(R.id.currentPassword)).getText().toString());

		// After a rejected save, the 100 ms wait gives any stray request time to arrive; the
		// server row must still hold the old name.
		name.setText("");
		edit.findViewById(R.id.confirmUpdate).performClick();
		assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
		Screens.later(100);
		assertEquals("千千", row("addresses", 1).get("linkMan"));

		name.setText("大千");
		TextView tel = (TextView) edit.findViewById(R.id.update_address_tel);
		tel.setText("1391111222");
		edit.findViewById(R.id.confirmUpdate).performClick();
		assertEquals("手机号不符合", ShadowToast.getTextOfLatestToast());
		Screens.later(100);
		assertEquals("13800000000", row("addresses", 1).get("linkTel"));

		tel.setText("13800000000");
		// Province 0, city 1, district 0 resolves to 宁波市 海曙区, district 330203.
		pickRegion(edit, 0, 1, 0);
		assertEquals("浙江省 - 宁波市 - 海曙区", ((TextView) edit.findViewById(R.id.currentPassword)).getText().toString());
		// Because the edited address is the default, a successful save also updates the user's
		// delivery address in Dto.
		edit.findViewById(R.id.confirmUpdate).performClick();
		Screens.await(() -> edit.isFinishing());
		assertEquals("大千", row("addresses", 1).get("linkMan"));
		assertEquals(330203, row("addresses", 1).get("districtId"));
		assertEquals("宁波市", Dto.getUser(app).getTakeAddress().getCityName());
		assertEquals("大千", Dto.getUser(app).getTakeAddress().getLinkMan());
	}

	/**
	 * Set by openManagement so that tests can pause and resume the same management activity.
	 */
	private ActivityController<AddressManagementActivity> management;

	/**
	 * Opens the personal centre with a nickname and mobile, then clicks its address entry and
	 * builds the activity it started, keeping the controller in management.
	 */
	private AddressManagementActivity openManagement() {
		Intent intent = new Intent(app, PersonalCenterActivity.class).putExtra("nickName", "千千用户").putExtra("mobile", "13800000000");
		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
		center.findViewById(R.id.updateAdd).performClick();
		management = Robolectric.buildActivity(AddressManagementActivity.class, shadowOf(center).getNextStartedActivity()).setup();
		return management.get();
	}

	/** 从 from 打开省份列表，依次点省、市、区，把选择一层层交回 */
	private static void pickRegion(Activity from, int p, int c, int d) {
		// The region field that opens the picker has a different id on each screen: location on
		// the add screen, currentPassword on the edit screen.
		from.findViewById(from instanceof AddAddressActivity ? R.id.location : R.id.currentPassword).performClick();
		Intent toProvince = shadowOf(from).getNextStartedActivity();
		ProvinceListActivity province = Robolectric.buildActivity(ProvinceListActivity.class, toProvince).setup().get();
		click(province, p);
		Intent toCity = shadowOf(province).getNextStartedActivity();
		CityListActivity city = Robolectric.buildActivity(CityListActivity.class, toCity).setup().get();
		click(city, c);
		Intent toDistrict = shadowOf(city).getNextStartedActivity();
		DistrictListActivity district = Robolectric.buildActivity(DistrictListActivity.class, toDistrict).setup().get();
		click(district, d);
		// Each list finishes after its click, so results are handed back from the bottom up:
		// district to city, city to province, province to the starting screen. Each result is
		// paired with the intent that started that level.
		assertTrue(district.isFinishing());
		shadowOf(city).receiveResult(toDistrict, shadowOf(district).getResultCode(), shadowOf(district).getResultIntent());
		assertTrue(city.isFinishing());
		shadowOf(province).receiveResult(toCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertTrue(province.isFinishing());
		shadowOf(from).receiveResult(toProvince, shadowOf(province).getResultCode(), shadowOf(province).getResultIntent());
	}

	/**
	 * All three picker screens use the same list id; the row view is built fresh from the adapter
	 * and passed with its position as the id.
	 */
	private static void click(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.select_province_listView);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Builds a new row view from the adapter instead of reading an on-screen child, so it works
	 * without a layout pass.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}


	/**
	 * Copies every column of seeded row 1, so region fields match, then overrides id and contact
	 * and marks the copy non-default.
	 */
	private static Map<String, Object> address(int tid, String linkMan, String linkTel) {
		Map<String, Object> a = new HashMap<String, Object>(row("addresses", 1));
		a.put("tid", tid);
		a.put("linkMan", linkMan);
		a.put("linkTel", linkTel);
		a.put("isDefault", 0);
		return a;
	}
}
