/*
 * Fetches one image on a new background thread and hands the result to a listener on the main
 * thread. download reads the whole response body. ImageUtil.decode then scales it so its longer
 * side is at most MAX_SIDE. Any exception is printed and turns into a null bitmap, so success is
 * called exactly once, with a bitmap or with null.
 */
package com.quanevik.qqdistrict.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台下载一张图片，在主线程回调（失败时回调 null）。
 */
public class ImageLoad {

	public interface ILoad {
		public void success(Bitmap image);
	}

	/**
	 * Upper bound for the decoded image's longer side, in pixels; decode reaches it by
	 * power-of-two downsampling.
	 */
	private static final int MAX_SIDE = 1024;

	public void load(final String url, final ILoad load) {
		// Bound to the main looper whatever thread calls load, so the listener always runs on the
		// UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				Bitmap image = null;
				try {
					// decode itself returns null for data it cannot decode, without throwing.
					image = ImageUtil.decode(download(url), MAX_SIDE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local, because the posted Runnable can capture only final
				// variables.
				final Bitmap result = image;
				handler.post(new Runnable() {
					@Override
					public void run() {
						load.success(result);
					}
				});
			}
		}.start();
	}

	/** 下载 url 的全部内容 */
	static byte[] download(String url) throws IOException {
		// Shared with LoadingImages. It blocks, so it must run off the main thread.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Gives up after 15 s on connect and 30 s between reads, instead of hanging forever.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			return ImageUtil.read(conn.getInputStream());
		} finally {
			// Runs whether reading succeeded or threw.
			conn.disconnect();
		}
	}
}
