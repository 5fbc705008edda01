package com.quanevik.qqdistrict.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.quanevik.qqdistrict.utils.IBeaconClass.IBeacon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IBeaconClassTest {

	private static final String ADDRESS = "00:11:22:AA:BB:CC";

	/** 扫描记录：flags 段，然后 iBeacon 厂商数据段 */
	private static byte[] record(int major, int minor, int txPower) {
		byte[] uuid = { (byte) 0xdd, 0x6f, (byte) 0xf7, (byte) 0x87, (byte) 0x8f, 0x19, 0x4a, 0x7c,
				(byte) 0x8e, (byte) 0x88, (byte) 0xa8, 0x35, 0x31, 0x25, 0x24, (byte) 0xef };
		byte[] r = new byte[62];
		byte[] head = { 0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15 };
		System.arraycopy(head, 0, r, 0, head.length);
		System.arraycopy(uuid, 0, r, 9, 16);
		r[25] = (byte) (major >> 8);
		r[26] = (byte) major;
		r[27] = (byte) (minor >> 8);
		r[28] = (byte) minor;
		r[29] = (byte) txPower;
		return r;
	}

	private static BluetoothDevice device() {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
	}

	@Test
	public void parsesIBeaconRecord() {
		IBeacon beacon = IBeaconClass.fromScanData(device(), -67, record(0x1234, 65535, -59));
		assertEquals("dd6ff787-8f19-4a7c-8e88-a835312524ef", beacon.proximityUuid);
		assertEquals(0x1234, beacon.major);
		assertEquals(65535, beacon.minor);
		assertEquals(-59, beacon.txPower);
		assertEquals(-67, beacon.rssi);
		assertEquals(ADDRESS, beacon.bluetoothAddress);
	}

	@Test
	public void otherAdvertisementIsNotABeacon() {
		// flags 段和一个完整名称段 "Tag"，没有苹果厂商数据
		byte[] r = { 0x02, 0x01, 0x06, 0x04, 0x09, 'T', 'a', 'g', 0, 0, 0, 0 };
		assertNull(IBeaconClass.fromScanData(device(), -80, r));
		// 厂商不是苹果（4C 00）的同样长度数据
		byte[] other = record(1, 2, -59);
		other[5] = 0x59;
		assertNull(IBeaconClass.fromScanData(device(), -80, other));
	}
}
