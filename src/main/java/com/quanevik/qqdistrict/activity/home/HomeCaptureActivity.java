/*
 * Scans codes from the camera preview. Once the surface exists, it opens the camera and asks for a
 * single preview frame. onPreviewFrame then tries to decode that frame with ZXing, and a miss
 * re-arms the one-shot callback, so frames are fetched one at a time. A hit plays the loaded beep,
 * starts CaptureOrderActivity with the decoded text as "code" and finishes. The camera field is
 * opened in surfaceCreated and released and nulled in surfaceDestroyed, so it lives only as long
 * as the surface.
 */
package com.quanevik.qqdistrict.activity.home;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;

import java.io.IOException;

/**
 * 扫一扫：相机预览的每一帧交给 ZXing 解码，解出商品码后响一声，打开 CaptureOrderActivity（extra "code"）并关闭本页
 */
public class HomeCaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();
	private SoundPool pool;
	private int beep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_capture);
		// One stream is enough since only the beep is played; the sound id returned by load is
		// kept for play.
		pool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		beep = pool.load(this, R.raw.beep, 0);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A one-shot callback delivers just the next frame, so decoding never queues behind the
		// preview; onPreviewFrame sets it again after each miss.
		camera.setOneShotPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.setOneShotPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera c) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Only the Y plane (the first width*height bytes of a YUV frame) is read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			pool.play(beep, 1, 1, 0, 0, 1);
			startActivity(new Intent(this, CaptureOrderActivity.class).putExtra("code",
					result.getText()));
			finish();
		} catch (ReaderException e) {
			// 没有解出，等下一帧
			camera.setOneShotPreviewCallback(this);
		} finally {
			// Runs after every attempt, hit or miss, so the reader starts each frame from a
			// cleared state.
			reader.reset();
		}
	}
}
