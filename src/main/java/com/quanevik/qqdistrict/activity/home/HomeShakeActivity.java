/*
 * Runs a shake-to-discover screen: the accelerometer detects a shake, which starts a Bluetooth LE
 * scan and a two-part split animation. While the animation plays, onLeScan collects beacons with
 * one fixed proximity UUID into a map sorted by signal strength. When the animation ends and a
 * short delay passes, the strongest beacon's major and minor values are sent to the server as a
 * background task. The response is shown as a tappable result card. The isShaking flag blocks new
 * shakes until showResult clears it. Bluetooth enable requests use request codes 1 and 2, and
 * onActivityResult continues the scan or closes the screen depending on the answer.
 */
package com.quanevik.qqdistrict.activity.home;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.activity.WebViewActivity;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.ShakeResult;
import com.quanevik.qqdistrict.service.BusinessService;
import com.quanevik.qqdistrict.service.impl.BusinessServiceImpl;
import com.quanevik.qqdistrict.utils.IBeaconClass;
import com.quanevik.qqdistrict.utils.IBeaconClass.IBeacon;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.util.Collections;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 摇一摇
 * 
 */
public class HomeShakeActivity extends BaseActivity implements
		SensorEventListener, LeScanCallback {

	/**
	 * Task id shared by runTask and notifyTaskCompleted for the beacon lookup request.
	 */
	private final int SHAKE_ID = 0;
	/**
	 * Per-axis threshold in m/s²; it sits above gravity (about 9.8), so a phone lying still never
	 * triggers, and any single axis over 15 counts as a shake.
	 */
	private final int ROCKPOWER = 15;

	private SensorManager mSensorManager;

	private ImageView mImgUp;
	private ImageView mImgDn;
	private BluetoothAdapter mBluetoothAdapter;
	private Vibrator mVibrator;

	/**
	 * Keyed by RSSI and sorted high to low, so the first key is the strongest beacon, for example
	 * -55 before -70; two beacons with equal RSSI share a key, and the later put replaces the
	 * earlier one.
	 */
	private TreeMap<Number, IBeacon> iBeacons;

	private SoundPool pool;
	private int resultSound;
	private int shakeSound;
	private int heaven;

	private RelativeLayout resultLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_shake);

		mImgUp = (ImageView) this.findViewById(R.id.shake_img_up);
		mImgDn = (ImageView) this.findViewById(R.id.shake_img_down);

		iBeacons = new TreeMap<Number, IBeacon>(Collections.reverseOrder());

		resultLayout = (RelativeLayout) findViewById(R.id.shake_result);

		// Up to 10 streams play at once on the system stream; the three sound ids below are used
		// by later play calls.
		pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		resultSound = pool.load(this, R.raw.pixiedust, 0);
		shakeSound = pool.load(this, R.raw.pizzicato, 0);
		heaven = pool.load(this, R.raw.heaven, 0);

		// 注册我们的感应器管理器
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// 注册震动器
		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

		mBluetoothAdapter = bluetoothManager.getAdapter();

		// 蓝牙未开启时请求开启
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			// Request code 2 is the startup prompt; onActivityResult closes the screen if it is
			// cancelled, and takes no action if it is accepted.
			Intent enableBluetooth = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBluetooth, 2);
		}

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * True from the start of the animation until showResult, so repeated sensor events during a
	 * shake are ignored.
	 */
	private boolean isShaking;

	private BusinessService businessService = new BusinessServiceImpl();

	@Override
	public void onSensorChanged(SensorEvent event) {

		int sensorType = event.sensor.getType();
		float[] values = event.values;

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// A shake while Bluetooth is off asks to enable it with request code 1; only the
			// enabled branch scans and animates.
			if ((Math.abs(values[0]) > ROCKPOWER)
					|| (Math.abs(values[1]) > ROCKPOWER)
					|| (Math.abs(values[2]) > ROCKPOWER)) {

				if (!isShaking) {
					pool.play(shakeSound, 1, 1, 0, 0, 1);

					resultLayout.setVisibility(View.INVISIBLE);

					if (mBluetoothAdapter == null
							|| !mBluetoothAdapter.isEnabled()) {
						Intent enableBluetooth = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBluetooth, 1);

					} else {
						// Beacons from any earlier shake are cleared so that only those heard
						// during this scan are considered.
						iBeacons.clear();
						scanLeDevice(true);
						startShakeAnimation();
					}

				}

			}
		}
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		IBeacon ibeacon = IBeaconClass.fromScanData(device, rssi, scanRecord);

		// Only beacons with this proximity UUID are kept; the rest are ignored.
		if (ibeacon != null
				&& ibeacon.proximityUuid
						.equals("dd6ff787-8f19-4a7c-8e88-a835312524ef")) {

			// A device already stored under any RSSI is skipped, so its first reading is kept and
			// later ones never re-rank it.
			for (Number number : iBeacons.keySet()) {
				IBeacon iBeacon = iBeacons.get(number);
				if (iBeacon.bluetoothAddress.equals(ibeacon.bluetoothAddress)) {
					return;
				}
			}

			iBeacons.put(ibeacon.rssi, ibeacon);

		}
	}

	@Override
	protected Object runTask(int taskId, Object... obj) {
		// obj[0] is the IBeacon passed to startTask; it is cast before the task id is checked.
		IBeacon ibeacon = (IBeacon) obj[0];
		if (taskId == SHAKE_ID) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject();
				// The server looks the beacon up by its major and minor values only.
				jsonObj.put("major", ibeacon.major);
				jsonObj.put("minor", ibeacon.minor);
				return businessService.getYaoInfo(this, jsonObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.runTask(taskId, obj);
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		// Every failure path (null result, non-200 code, parse error) calls showResult(null),
		// which stops the scan and re-enables shaking.
		if (taskId == SHAKE_ID) {
			if (result != null) {
				ExtJsonForm ejf = (ExtJsonForm) result;
				if (ejf.getCode() == 200) {
					try {
						ShakeResult shakeResult = ParseJson.parseObject(
								ejf.getObj(), ShakeResult.class);
						showResult(shakeResult);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "未摇到信息", Toast.LENGTH_SHORT)
								.show();
						showResult(null);
					}
				} else {
					Toast.makeText(this, ejf.getMsg(), Toast.LENGTH_SHORT)
							.show();
					showResult(null);
				}
			} else {
				Toast.makeText(this, "未摇到信息", Toast.LENGTH_SHORT).show();
				showResult(null);
			}
		}
	}

	/**
	 * 启动一个摇动者的动画
	 *
	 */
	public void startShakeAnimation() {

		isShaking = true;

		// The two images move apart by 30% of their own height over 500 ms, hold, then move back
		// from 800 ms to 1300 ms; the translations compose, so both images end where they started.
		AnimationSet animup = new AnimationSet(true);
		animup.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// 上下两张图变成关闭
				mImgUp.setBackgroundResource(R.drawable.shake_img_up2);
				mImgDn.setBackgroundResource(R.drawable.shake_img_down2);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 上下两张图变成打开
				mImgUp.setBackgroundResource(R.drawable.shake_img_up);
				mImgDn.setBackgroundResource(R.drawable.shake_img_down);

				// shake_result_ProgressBar
				findViewById(R.id.shake_result_ProgressBar).setVisibility(
						View.VISIBLE);

				// After a further 300 ms the scan has run roughly 1.6 s since the shake, and the
				// lookup uses whatever beacons were found by then.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// The first key of the reverse-ordered map is the highest RSSI, so the
						// nearest-sounding beacon is the one queried.
						if (iBeacons.keySet().iterator().hasNext()) {
							IBeacon iBeacon = iBeacons.get(iBeacons.keySet()
									.iterator().next());
							startTask(SHAKE_ID, iBeacon);
						} else {
							// 提示 附近没有 设备
							Toast.makeText(HomeShakeActivity.this, "附近没有商家IBeacon",
									Toast.LENGTH_SHORT).show();
							showResult(null);

						}
					}
				}, 300);

			}
		});

		Animation mup0 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -.3f);
		mup0.setDuration(500);
		Animation mup1 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, .3f);
		mup1.setDuration(500);
		mup1.setStartOffset(800);
		animup.addAnimation(mup0);
		animup.addAnimation(mup1);

		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		// Mirrors the top image's motion in the opposite direction, so the two halves open and
		// close together.
		Animation mdn0 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, .3f);
		mdn0.setDuration(500);
		Animation mdn1 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -.3f);
		mdn1.setDuration(500);
		mdn1.setStartOffset(800);
		animdn.addAnimation(mdn0);
		animdn.addAnimation(mdn1);

		mImgDn.startAnimation(animdn);
	}

	private final int SHAKE_DURATION = 300;

	/**
	 * Ends a shake cycle: hides the progress bar, stops the LE scan and clears isShaking; a null
	 * result only plays the fail sound.
	 */
	private void showResult(final ShakeResult shake) {
		findViewById(R.id.shake_result_ProgressBar)
				.setVisibility(View.INVISIBLE);
		mBluetoothAdapter.stopLeScan(this);
		isShaking = false;
		if (null == shake) {
			pool.play(heaven, 1, 1, 0, 0, 1);
		} else {

			// Slides the result card down from one full height above its position into place over
			// 200 ms.
			Animation mShowAction = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, -1,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			mShowAction.setDuration(200);

			// 振动
			mVibrator.vibrate(500);

			pool.play(resultSound, 1, 1, 0, 0, 1);

			resultLayout.setVisibility(View.VISIBLE);
			resultLayout.startAnimation(mShowAction);

			((TextView) findViewById(R.id.shake_result_title)).setText(shake
					.getMaintitle());
			((TextView) findViewById(R.id.shake_result_msg)).setText(shake
					.getSubtitle());
			LoadingImages.loadingImages(shake.getIconUrl(),
					(ImageView) findViewById(R.id.shake_result_logo),
					LoadingImages.initOptions());

			resultLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type 4 results open their URL in a web view; any other type opens the detail
					// screen with request code 0.
					if (shake.getType() == 4) {
						Intent intent = new Intent(HomeShakeActivity.this,
								WebViewActivity.class);
						intent.putExtra("url", shake.getUrl());
						startActivity(intent);
					} else {
						Intent intent = new Intent(HomeShakeActivity.this,
								ShakeResultActivity.class);
						intent.putExtra("shake", shake);
						startActivityForResult(intent, 0);
					}

				}
			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the detail screen with a data intent hides the result card.
		if (data != null) {
			if (requestCode == 0) {
				resultLayout.setVisibility(RelativeLayout.INVISIBLE);
			}
		}

		// A RESULT_OK for request 1 starts the scan and animation that the earlier shake could not
		// start; a cancel for either request closes the screen.
		if (requestCode == 1 || requestCode == 2) {
			if (resultCode == Activity.RESULT_OK && requestCode == 1) {
				iBeacons.clear();
				scanLeDevice(true);
				startShakeAnimation();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
		}
	}

	private void scanLeDevice(final boolean enable) {
		if (enable) {
			mBluetoothAdapter.startLeScan(this);
		} else {
			mBluetoothAdapter.stopLeScan(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shakes are detected only while the screen is in the foreground, between onResume and
		// onPause.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),

				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 离开时还在扫的摇一摇在这里停下
		if (mBluetoothAdapter != null) {
			// Stops a scan still running if the screen is left in the middle of a shake.
			scanLeDevice(false);
		}
		pool.release();
		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
