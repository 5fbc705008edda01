/*
 * Requests a single network location fix for the given listener, lazily creating one static
 * location manager with GPS disabled on the first call and reusing it for every later request.
 */
package com.quanevik.qqdistrict.utils.location;

import android.content.Context;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class LocationUtil {

	private static LocationManagerProxy mLocationManagerProxy;
	
	public static void requestLocationData(Context context, AMapLocationListener listener) {
		if(mLocationManagerProxy == null){
			mLocationManagerProxy = LocationManagerProxy.getInstance(context);
			mLocationManagerProxy.setGpsEnable(false);
		}
		// 网络定位，只定位一次
		mLocationManagerProxy.requestLocationData("lbs",-1, 15,listener);
	}
	
	
}
