/*
 * Bitmap helpers used by the image loaders and the photo picker. decode reads only the image
 * bounds first, then decodes at a power-of-two sample size so large images never load at full
 * size. read gathers a whole stream into a byte array. toRoundCorner draws a bitmap through a
 * rounded-rectangle mask onto a new ARGB_8888 bitmap.
 */
package com.quanevik.qqdistrict.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理。
 */
public class ImageUtil {

	/** 圆角图片，pixels 为圆角半径（不小于边长一半时为圆形）；bitmap 为 null 时返回 null */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 keeps an alpha channel, so the clipped corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Paints the opaque rounded shape that acts as the mask.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps source pixels only where the mask is already opaque, so the image shows
		// through the rounded shape alone.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 解码图片数据，长边缩小到不超过 maxSide；无法解码时返回 null */
	static Bitmap decode(byte[] data, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// Integer division. For 3000x2000 with maxSide 1024: 3000 > 1024, so sample is 2; 1500 >
		// 1024, so 4; 750 fits, so sample stays 4. When bounds cannot be read, outWidth is -1 and
		// sample stays 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// Returns null if the data is not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** 读完并关闭 in */
	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Copies in 8 KB chunks until read returns -1 at end of stream.
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
