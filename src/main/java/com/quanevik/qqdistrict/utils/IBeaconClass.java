/*
 * Scans a Bluetooth LE advertisement for one iBeacon segment and returns its fields, or null if
 * there is none. The loop walks the segments by their length bytes. At the first manufacturer
 * segment carrying the iBeacon prefix it formats the UUID and reads major and minor, then takes
 * rssi and the address from the arguments.
 */
package com.quanevik.qqdistrict.utils;

import android.bluetooth.BluetoothDevice;

/**
 * iBeacon 广播解析：在蓝牙 LE 扫描记录中找苹果厂商数据（4C 00 02 15），
 * 读出 UUID（16 字节）、major 和 minor（各 2 字节，高位在前）。
 */
public class IBeaconClass {

	public static class IBeacon {
		public String proximityUuid;// 小写 8-4-4-4-12 格式
		public int major;
		public int minor;
		public int rssi;
		public String bluetoothAddress;
	}

	/** 不是 iBeacon 的广播返回 null */
	public static IBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanData) {
		// i always points at a segment's length byte.
		int i = 0;
		// 扫描记录由若干段组成：长度（类型加数据）、类型、数据
		while (i + 1 < scanData.length && scanData[i] != 0) {
			int length = scanData[i] & 0xff;
			// Requiring length of at least 26 and i + length inside the array keeps every later
			// read inside the buffer: the last byte read is p + 19, which is i + 25.
			if (length >= 26 && i + length < scanData.length && (scanData[i + 1] & 0xff) == 0xff
					&& scanData[i + 2] == 0x4c && scanData[i + 3] == 0x00
					&& scanData[i + 4] == 0x02 && scanData[i + 5] == 0x15) {
				int p = i + 6;
				StringBuilder uuid = new StringBuilder();
				for (int k = 0; k < 16; k++) {
					// Dashes go before bytes 4, 6, 8 and 10, which gives the 8-4-4-4-12 hex
					// grouping.
					if (k == 4 || k == 6 || k == 8 || k == 10) {
						uuid.append('-');
					}
					uuid.append(String.format("%02x", scanData[p + k] & 0xff));
				}
				IBeacon beacon = new IBeacon();
				beacon.proximityUuid = uuid.toString();
				// Big-endian read: the bytes 0x01 and 0x02 give 1 << 8 | 2 = 258. The & 0xff mask
				// stops negative Java bytes from setting high bits.
				beacon.major = (scanData[p + 16] & 0xff) << 8 | (scanData[p + 17] & 0xff);
				beacon.minor = (scanData[p + 18] & 0xff) << 8 | (scanData[p + 19] & 0xff);
				beacon.rssi = rssi;
				beacon.bluetoothAddress = device.getAddress();
				return beacon;
			}
			// Moves past the length byte and the length bytes it counts, to the next segment's
			// length byte.
			i += length + 1;
		}
		return null;
	}
}
