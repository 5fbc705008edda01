/*
 * Shows network images in ImageViews. A call first records the wanted key for the view, then shows
 * a cached bitmap or the placeholder. On a miss it downloads and decodes on a shared pool of three
 * threads, rounds the corners when asked, and posts back to the main thread. There the bitmap is
 * cached and set only if the view still wants that key. The pending map and the view updates are
 * touched only on the main thread, so callers must call loadingImages from there.
 */
package com.quanevik.qqdistrict.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.quanevik.qqdistrict.R;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片显示：先显示占位图，在后台线程下载解码，回到主线程放进 ImageView。
 * 解码后的图片留在内存缓存里；列表中复用的 ImageView 只显示最后一次要求的地址。
 */
public class LoadingImages {

	/** 显示方式：占位图和圆角半径 */
	public static class Options {
		/**
		 * Drawable resource id shown while loading, and left in place when the load fails.
		 */
		final int placeholder;
		/**
		 * 0 means no rounding; a value above 0 makes the loader round the corners after decoding.
		 */
		final int cornerRadius;

		Options(int placeholder, int cornerRadius) {
			this.placeholder = placeholder;
			this.cornerRadius = cornerRadius;
		}
	}

	private static final int MAX_SIDE = 1024;
	/**
	 * At most three downloads run at once, and further requests wait in the pool's queue.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 当前要显示的地址（只在主线程读写） */
	private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	/**
	 * The budget is one eighth of the heap limit in bytes, capped at Integer.MAX_VALUE, because
	 * LruCache takes an int size.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Measures each entry in bytes, so the cache budget counts bytes, not entries.
			return value.getRowBytes() * value.getHeight();
		}
	};

	/** 普通图片 */
	public static Options initOptions() {
		// All three plain presets give the same placeholder and no rounding.
		return new Options(R.drawable.default_img, 0);
	}

	/** 详情页大图 */
	public static Options initOptionsDetail() {
		return new Options(R.drawable.default_img, 0);
	}

	/** 首页“猜你喜欢”缩略图 */
	public static Options initOptionslike() {
		return new Options(R.drawable.default_img, 0);
	}

	/** 圆角头像，cornerRadius 为圆角半径（边长一半即圆形） */
	public static Options initRoundedOptionshead(int cornerRadius) {
		return new Options(R.drawable.def_headimg, cornerRadius);
	}

	public static void loadingImages(String url, ImageView iv, Options options) {
		loadingImages(url, iv, options, true);
	}

	/** fadeIn：从网络取到的图片是否淡入显示 */
	public static void loadingImages(final String url, final ImageView iv, final Options options, final boolean fadeIn) {
		// The radius is part of the key, so a rounded and a plain copy of one url are cached
		// apart; radius 8 gives "8:" followed by the url.
		final String key = options.cornerRadius + ":" + url;
		// Recorded before anything else, so an older load still running for this reused view finds
		// its key stale and does not overwrite.
		pending.put(iv, key);
		// An empty or null url never reads the cache; it just shows the placeholder.
		Bitmap cached = TextUtils.isEmpty(url) ? null : cache.get(key);
		if (cached != null) {
			iv.setImageBitmap(cached);
			return;
		}
		iv.setImageResource(options.placeholder);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = ImageUtil.decode(ImageLoad.download(url), MAX_SIDE);
					// Rounding happens on the pool thread, so the cached copy is already rounded.
					if (bitmap != null && options.cornerRadius > 0) {
						bitmap = ImageUtil.toRoundCorner(bitmap, options.cornerRadius);
					}
				} catch (Exception e) {
					// The failure is only logged; result stays null.
					LogUtils.i("image " + url + " : " + e);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// On failure the view keeps its placeholder and nothing is cached, so a
						// later call tries again.
						if (result == null) {
							return;
						}
						// Cached even when the view has moved on, so the next request for this key
						// is a hit.
						cache.put(key, result);
						if (key.equals(pending.get(iv))) {
							iv.setImageBitmap(result);
							// Only network results fade in; a cache hit was set right away above,
							// without animation.
							if (fadeIn) {
								AlphaAnimation animation = new AlphaAnimation(0f, 1f);
								animation.setDuration(300);
								iv.startAnimation(animation);
							}
						}
					}
				});
			}
		});
	}
}
