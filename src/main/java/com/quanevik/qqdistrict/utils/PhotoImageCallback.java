/*
 * Receives the bitmap chosen in the photo picker.
 */
package com.quanevik.qqdistrict.utils;

import android.graphics.Bitmap;

/**
 * PhotoImageUtil 的回调：选中或拍下的图片。
 */
public interface PhotoImageCallback {

	public void onCallback(Bitmap photo);

}
