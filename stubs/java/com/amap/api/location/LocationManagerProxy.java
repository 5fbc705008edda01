/*
 * Stand-in for the AMap (高德) Location SDK 1.x class com.amap.api.location.LocationManagerProxy:
 * a plain location service that reports one fixed location taken from settings (system properties
 * qqdistrict.lat, qqdistrict.lng, qqdistrict.adcode, qqdistrict.province, qqdistrict.city,
 * qqdistrict.district; default 杭州市西湖区), delivered to the listener on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** 设定项里的位置不分 GPS 与网络，开关不起作用 */
	public void setGpsEnable(boolean enable) {
	}

	/** 在主线程上把设定的位置报给 listener 一次 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		final AMapLocation location = new AMapLocation(provider);
		location.setLatitude(Double.parseDouble(System.getProperty("qqdistrict.lat", "30.274085")));
		location.setLongitude(Double.parseDouble(System.getProperty("qqdistrict.lng", "120.155070")));
		location.setAdCode(System.getProperty("qqdistrict.adcode", "330106"));
		location.setCountry("中国");
		location.setProvince(System.getProperty("qqdistrict.province", "浙江省"));
		location.setCity(System.getProperty("qqdistrict.city", "杭州市"));
		location.setDistrict(System.getProperty("qqdistrict.district", "西湖区"));
		location.setAddress(location.getProvince() + location.getCity() + location.getDistrict());
		handler.post(new Runnable() {
			public void run() {
				listener.onLocationChanged(location);
			}
		});
	}
}
