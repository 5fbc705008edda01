/*
 * Plain stand-in for a map renderer's view (the AMap MapView that HomeMapActivity shows): it keeps
 * the centre and the markers it is given and draws only a dot for each marker, placed relative to
 * the centre. No tiles, no gestures.
 */
package com.quanevik.stub.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	/** 每度经纬度画多少像素 */
	private static final float PIXELS_PER_DEGREE = 20000;

	private double centerLat, centerLng;
	private final List<double[]> markers = new ArrayList<double[]>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	public void setCenter(double latitude, double longitude) {
		centerLat = latitude;
		centerLng = longitude;
		invalidate();
	}

	public double getCenterLatitude() {
		return centerLat;
	}

	public double getCenterLongitude() {
		return centerLng;
	}

	public void addMarker(double latitude, double longitude) {
		markers.add(new double[] { latitude, longitude });
		invalidate();
	}

	/** 每个标记为 {纬度, 经度} */
	public List<double[]> getMarkers() {
		return markers;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (double[] m : markers) {
			float x = getWidth() / 2f + (float) (m[1] - centerLng) * PIXELS_PER_DEGREE;
			float y = getHeight() / 2f - (float) (m[0] - centerLat) * PIXELS_PER_DEGREE;
			canvas.drawCircle(x, y, 12, paint);
		}
	}
}
