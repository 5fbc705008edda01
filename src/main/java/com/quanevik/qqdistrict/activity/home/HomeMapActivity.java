/*
 * Centres the map and puts one marker at a point. The point comes from the "mapX"/"mapY" extras,
 * or from the user's stored location when "mapX" is absent.
 */
package com.quanevik.qqdistrict.activity.home;

import android.os.Bundle;
import android.view.View;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.UserLocation;
import com.quanevik.stub.map.MapView;

/**
 * 地图：以 extra "mapX"（经度）/"mapY"（纬度）为中心并标出该点；没有这两个 extra 时用用户的位置
 */
public class HomeMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_map);
		getTitleActionBar().setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleActionBar().setTitle("地图");

		double mapX = getIntent().getDoubleExtra("mapX", 0);
		double mapY = getIntent().getDoubleExtra("mapY", 0);
		// Only "mapX" is checked: if it is present but "mapY" is not, the latitude stays 0.
		if (!getIntent().hasExtra("mapX")) {
			// Without a stored location the map centres on 0,0.
			UserLocation location = Dto.getUser(this).getLocation();
			if (location != null) {
				mapX = location.getLongitude();
				mapY = location.getLatitude();
			}
		}
		MapView mapView = (MapView) findViewById(R.id.home_mapView);
		// Arguments go as (mapY, mapX), that is latitude then longitude by the meanings of the
		// extras.
		mapView.setCenter(mapY, mapX);
		mapView.addMarker(mapY, mapX);
	}
}
