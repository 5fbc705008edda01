/*
 * Runs a parking session screen. Shaking the phone scans for nearby iBeacons and, depending on
 * login and parking state, asks the server to start or end parking, while a counter shows elapsed
 * time and price. Server calls run in runTask by flag, and notifyTaskCompleted reads each result
 * under the same flag, either updating the screen or chaining the next task. parkingState, time
 * and resultMap are shared by the sensor callback, the scan callback, the timer thread and the
 * task callbacks. onResume resets the screen and re-fetches the session, and onPause stops
 * scanning, sensing and the timer.
 */
package com.quanevik.qqdistrict.activity.home;

import android.bluetooth.BluetoothAdapter;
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
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.CurrentParkInfo;
import com.quanevik.qqdistrict.service.BusinessService;
import com.quanevik.qqdistrict.service.impl.BusinessServiceImpl;
import com.quanevik.qqdistrict.utils.ConfirmDialogCallback;
import com.quanevik.qqdistrict.utils.ControllableThread;
import com.quanevik.qqdistrict.utils.IBeaconClass;
import com.quanevik.qqdistrict.utils.Tools;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * 核心页面
 */
public class HomeParkingActivity extends BaseActivity implements SensorEventListener,View.OnClickListener,BluetoothAdapter.LeScanCallback {
    private TextView parking_day_tv,parking_hours_tv,parking_minutes_tv,parking_seconds_tv;

    /**
     * These are task flags passed to startTask, and runTask and notifyTaskCompleted branch on the
     * same values. END_IS_PRICE fetches the same data as GET_CURRENT_PARKINFO, but its result
     * leads to payment or ending instead of to the timer view.
     */
    private final int GET_CURRENT_PARKINFO=0;
    private final int IS_CAR_INFO=1;
    private final int START_PARK=2;
    private final int END_PARK=3;
    private final int END_IS_PRICE=4;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * This is the per-axis acceleration threshold in m/s². Resting gravity is about 9.8, so only a
     * motion that pushes one axis past 15 counts as a shake.
     */
    private final int ROCKPOWER=15;
    private BusinessService businessService = new BusinessServiceImpl();
    /**
     * 0 means there is no active session, so a shake starts one. 1 means the server reported a
     * session, so a shake ends it. initTime draws nothing while this is 0.
     */
    private int parkingState = 0;
    // update ui时间
    private final int UPDATE_UI = 60 * 30;
    // 摇一摇间隔时间
    private final int SHAKE_TIME = 1000 * 2;
    // 一天的秒数
    private final int DAY_TIME = 60 * 60 * 24;
    // 关于摇晃手机的一些配置
    private SensorManager mSensorManager;
    /**
     * Holds the beacons found in the current scan, keyed by rssi in reverse order. rssi is
     * negative, so the strongest signal comes first (-50 before -80), and START_PARK uses that
     * first key.
     */
    private TreeMap<Number,IBeaconClass.IBeacon> resultMap;
    private AccessTokens tokens;
    private SoundPool pool;
    private int shakeSound;
    /**
     * Blocks a new shake until the two-second scan window opened in shake() has closed.
     */
    private boolean isShake = true;
    /**
     * Holds the elapsed parking seconds. It is set from the server in GET_CURRENT_PARKINFO,
     * incremented by the timer and zeroed in initUi.
     */
    private int time;
    private ControllableThread threadTime;
    private ControllableThread.ControllableRunnable runnable = new ControllableThread.ControllableRunnable() {
        @Override
        public void run() {
            // Each run waits about a second before counting, so time grows by one per second of
            // ticking.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            time ++;
            // Every UPDATE_UI (1800) ticks, roughly half an hour, the session is fetched again so
            // the time and price resync with the server.
            if (time % UPDATE_UI == 0) {
                startTask(GET_CURRENT_PARKINFO);
            }
            // The redraw is posted to the handler because this code runs off the main thread, and
            // Android views may only be changed on the main thread.
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * The handler is created on the main thread, so handleMessage runs there. Every message
     * redraws the counter from time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initTime();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_parking);
        findViewById(R.id.back).setOnClickListener(this);
        parking_day_tv=(TextView)findViewById(R.id.parking_day);
        parking_hours_tv=(TextView)findViewById(R.id.parking_hours);
        parking_minutes_tv=(TextView)findViewById(R.id.parking_mnutes);
        parking_seconds_tv=(TextView)findViewById(R.id.parking_seconds);
        resultMap =new TreeMap<>(Collections.reverseOrder());
        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Ensures Bluetooth is available on the device and it is enabled. If not,
        // displays a dialog requesting user permission to enable Bluetooth.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            // A missing or disabled adapter only triggers the system request to enable Bluetooth.
            // scanLeDevice does nothing while the adapter is null.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 2);
        }
        // The tokens may be null when the user is not logged in. shake() and two runTask branches
        // check for this before using the access token.
        tokens = Dto.getTokens(this);
        mSensorManager=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // The pool allows up to 10 streams on the system audio stream. The sound id from load is
        // played again on every accepted shake.
        pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        shakeSound = pool.load(this,R.raw.shake2,0);
    }

    @Override
    protected Object runTask(int flag) {
        // With no tokens, or when the call throws, this branch returns nothing and control falls
        // through to the later checks and finally to super.runTask.
        if (flag == GET_CURRENT_PARKINFO) {
            if (tokens != null){
                try {
                    return businessService.getCurrentParkInfo(this, tokens.getAccessToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (flag == IS_CAR_INFO) {
            try {
                return businessService.isCarInfo(this,tokens.getAccessToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (flag == START_PARK) {
            try {
                // The first key of the reverse-ordered map is the strongest beacon, and its major
                // and minor are sent as strings to startPark. With an empty map nothing is
                // returned here.
                Iterator<Number> it = resultMap.keySet().iterator();
                if (it.hasNext()) {
                    IBeaconClass.IBeacon iBeacon = resultMap.get(it.next());
                    return businessService.startPark(this,tokens.getAccessToken(), iBeacon.major + "",iBeacon.minor+"");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (flag == END_PARK) {
            try {
                return businessService.endPark(this, tokens.getAccessToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (flag == END_IS_PRICE) {
            if (tokens != null)
                try {
                    return businessService.getCurrentParkInfo(this,tokens.getAccessToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        // This is reached by flags not handled above and by any branch above that returned
        // nothing.
        return super.runTask(flag);
    }

    @Override
    protected void notifyTaskCompleted(int taskId, Object result) {
        if (taskId == GET_CURRENT_PARKINFO) {
            if (result != null) {
                ExtJsonForm ejf = (ExtJsonForm)result;
                if (ejf.getCode() == 200) {
                    try {
                        CurrentParkInfo currentParkInfo = ParseJson.parseObject(ejf.getObj(), CurrentParkInfo.class);
                        // A 200 response means a session exists. The screen switches to the
                        // running-timer view, and the next shake will end parking.
                        parkingState = 1;
                        findViewById(R.id.logo_shakecar).setVisibility(View.INVISIBLE);
                        findViewById(R.id.parking_time_and_prick).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.parking_state)).setText("摇一摇停止计费，打开道闸！");
                        ((TextView)findViewById(R.id.parking_prick)).setText(currentParkInfo.getTotalPrice() + "");
                        // Seeds the counter with the server's elapsed seconds from getSs, so the
                        // display continues from the server's value instead of zero.
                        time = currentParkInfo.getSs();
                        initTime();
                        // Any earlier timer is stopped before a new one starts, so only one thread
                        // increments time. Without this, each periodic refresh would add another
                        // counter.
                        if (threadTime != null && threadTime.isAlive())
                            threadTime.stopThread();
                        threadTime = new ControllableThread(runnable);
                        threadTime.start();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (taskId == IS_CAR_INFO) {
            if (result != null) {
                ExtJsonForm ejf = (ExtJsonForm)result;
                if (ejf.getCode() == 200) {
                    // Only a 200 from isCarInfo offers to start parking. START_PARK runs from the
                    // left callback, after the user answers, by which point the scan started in
                    // shake() may already have found beacons.
                    Tools.showConfirmDialog(this,"确定要开始停车吗","确定","取消",true,new ConfirmDialogCallback() {
                        @Override
                        public void onRightCallback() {

                        }

                        @Override
                        public void onLeftCallback() {
                            startTask(START_PARK);
                        }
                    });
                }else{
                    // Any other code means vehicle info is missing, so the user is sent to enter
                    // it.
                    Intent intent = new Intent(this,CarInformationActivity.class);
                    startActivity(intent);
                    Toast.makeText(this,"你还没有车主信息",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this,"获取车主信息失败",Toast.LENGTH_SHORT).show();
            }
        }
        if (taskId == START_PARK) {
            if (result != null) {
                ExtJsonForm ejf = (ExtJsonForm)result;
                if (ejf.getCode() == 200) {
                    // On success the session is fetched again, so the timer view appears. A 403
                    // and a null result both show the no-device message.
                    startTask(GET_CURRENT_PARKINFO);
                }else if (ejf.getCode() == 403) {
                    Toast.makeText(this, "搜索不到附近设备", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(this,"搜索不到附近设备",Toast.LENGTH_SHORT).show();
            }
        }
        if (taskId == END_PARK) {
            if (result != null) {
                ExtJsonForm ejf = (ExtJsonForm)result;
                if (ejf.getCode() == 200) {
                    Toast.makeText(this,"已结束停车",Toast.LENGTH_SHORT).show();
                    // Ending succeeded, so the screen closes. Any other code shows the server's
                    // message.
                    finish();
                }else{
                    Toast.makeText(this,ejf.getMsg(),Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this,"结束失败",Toast.LENGTH_SHORT).show();
            }
        }
        if (taskId == END_IS_PRICE) {
            if (result != null) {
                ExtJsonForm ejf = (ExtJsonForm)result;
                if (ejf.getCode() == 200) {
                    try {
                        CurrentParkInfo currentParkInfo = ParseJson.parseObject(ejf.getObj(), CurrentParkInfo.class);
                        // A positive price opens PayParkCost for a result (request code 1) with
                        // the session attached. A price of zero or less ends parking directly
                        // through END_PARK.
                        if (currentParkInfo.getTotalPrice() > 0) {
                            Intent intent = new Intent(this, PayParkCost.class);
                            intent.putExtra("currentParkInfo", currentParkInfo);
                            startActivityForResult(intent, 1);
                        }else {
                            startTask(END_PARK);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Splits time into days, hours, minutes and seconds, padding each value below 10 with a
     * leading zero. For 90061 seconds, day = 1 and the remainder 3661 gives 01 h, 01 m, 01 s, with
     * the day label showing 1天.
     */
    private void initTime() {
        if (parkingState == 0) return;

        int hours = time;
        int day = 0;
        // The check is strictly greater than, so at exactly 86400 seconds the day label stays
        // hidden and the hour field shows 24.
        if (hours > DAY_TIME) {
            day = hours / DAY_TIME;
            hours -= DAY_TIME * day;
            if (parking_day_tv.getVisibility() != View.VISIBLE)
                parking_day_tv.setVisibility(View.VISIBLE);
            parking_day_tv.setText(day+"天");
        }else if (parking_day_tv.getVisibility() == View.VISIBLE)
            parking_day_tv.setVisibility(View.INVISIBLE);
        int h = hours/3600;
        int m = (hours-h*3600)/60;
        int s = (hours-h*3600)%60;
        parking_hours_tv.setText((h<10)?("0"+h):(h+""));
        parking_minutes_tv.setText((m<10)?("0"+m):(m+""));
        parking_seconds_tv.setText((s<10)?("0"+s):(s+""));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // One axis past ROCKPOWER is enough to trigger. shake() itself drops repeats that
            // arrive within its window.
            if (Math.abs(values[0]) >ROCKPOWER || Math.abs(values[1]) > ROCKPOWER
                    || Math.abs(values[2]) > ROCKPOWER) {
                shake();
            }
        }
    }

    /**
     * Handles an accepted shake. It clears the previous results and scans for SHAKE_TIME (2000
     * ms), then chooses the action from login and parkingState.
     */
    private void shake() {
        if (!isShake)
            return;
        resultMap.clear();
        scanLeDevice(true);
        isShake = false;
        // The delayed runnable stops the scan and reopens the gate, so resultMap holds only
        // beacons seen in this two-second window.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scanLeDevice(false);
                isShake = true;
            }
        }, SHAKE_TIME);
        pool.play(shakeSound, 1, 1, 0, 0, 1);
        // If not logged in, it only shows a prompt. If not parking, it checks vehicle info first.
        // If parking, it asks for confirmation and then checks the price.
        if (tokens == null)
            Toast.makeText(this,"你还没登录，赶快去登录吧",Toast.LENGTH_SHORT).show();
        else if (parkingState == 0)
            startTask(IS_CAR_INFO);
        else{
            Tools.showConfirmDialog(this,"确定要结束停车吗","确定","取消",true,new ConfirmDialogCallback() {
                @Override
                public void onRightCallback() {

                }

                @Override
                public void onLeftCallback() {
                    startTask(END_IS_PRICE);
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:{
                finish();
            }break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts in the not-parking state. The GET_CURRENT_PARKINFO call below
        // switches back to the timer if the server still has a session.
        initUi();
        mSensorManager.registerListener(this,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        startTask(GET_CURRENT_PARKINFO);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops scanning, shake detection and the counter while the screen is hidden. The timer
        // restarts only after onResume's fetch succeeds.
        scanLeDevice(false);
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        if (threadTime != null)
            threadTime.stopThread();

    }

    @Override
    protected void onDestroy() {
        pool.release();
        super.onDestroy();
    }

    /**
     * time and parkingState are zeroed before initTime runs, so initTime returns early and the
     * counter fields keep their old text behind the hidden panel.
     */
    private void initUi() {
        time = 0;
        parkingState = 0;
        findViewById(R.id.parking_time_and_prick).setVisibility(View.INVISIBLE);
        initTime();
        ((TextView)findViewById(R.id.parking_prick)).setText("0.0");
        ((TextView)findViewById(R.id.parking_state)).setText("摇一摇开始计费，打开道闸！");
        findViewById(R.id.logo_shakecar).setVisibility(View.VISIBLE);

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Scan records that do not parse as an iBeacon give null and are ignored. Only beacons
        // with the proximity UUID below are kept.
        IBeaconClass.IBeacon iBeacon = IBeaconClass.fromScanData(device,rssi,scanRecord);
        if (iBeacon != null) {
            if (iBeacon.proximityUuid.equals("ccbe2756-47c7-4245-81e1-eb01d118045e")) {
                // 同一设备只记录一次，按信号强度排序
                Iterator<Number> it = resultMap.keySet().iterator();
                // A device already in the map is skipped, so its first rssi reading is kept. Two
                // different beacons with the same rssi share one key, and the later one replaces
                // the earlier.
                while (it.hasNext()) {
                    String btAddress = resultMap.get(it.next()).bluetoothAddress;
                    if (btAddress.equals(iBeacon.bluetoothAddress))
                        return;
                }
                resultMap.put(iBeacon.rssi, iBeacon);
            }
        }
    }

    /**
     * Does nothing when the device has no Bluetooth adapter. The activity is the scan callback, so
     * results arrive in onLeScan.
     */
    private void scanLeDevice(boolean enable) {
        if (enable && mBluetoothAdapter != null) {
            mBluetoothAdapter.startLeScan(this);
        } else if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned data closes the screen, whatever the request code; the Bluetooth request
        // uses 2 and the payment screen uses 1.
        if (data != null) {
            finish();
        }
    }
}
