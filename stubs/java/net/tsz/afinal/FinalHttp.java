/*
 * Replacement for afinal's net.tsz.afinal.FinalHttp (its download only): a real HTTP download of
 * a URL to a file on a worker thread; the AjaxCallBack is called on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing here, whereas afinal's download returns an HttpHandler that can stop the
	 * transfer, so a download started through this stub cannot be cancelled by the caller.
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread() {
			public void run() {
				int status = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					status = conn.getResponseCode();
					if (status / 100 != 2) {
						throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
					}
					final long total = conn.getContentLength();
					final File file = new File(target);
					file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					long current = 0, last = 0;
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						current += n;
						// 进度最多每秒报一次
						if (System.currentTimeMillis() - last >= 1000) {
							last = System.currentTimeMillis();
							loading(callBack, total, current);
						}
					}
					out.close();
					in.close();
					loading(callBack, total, current);
					handler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final IOException e) {
					final int errorNo = status;
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private void loading(final AjaxCallBack<File> callBack, final long total, final long current) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onLoading(total, current);
			}
		});
	}
}
