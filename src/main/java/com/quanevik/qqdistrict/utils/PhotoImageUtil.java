/*
 * Lets the user pick one image from the gallery or the camera and hands the decoded bitmap to a
 * callback. showSelectImgDialog starts the chosen activity through the fragment when one is given,
 * otherwise through the activity. The host must forward its own onActivityResult here with the
 * same fragment and activity. The request code tells the two sources apart. Gallery content and
 * the camera's file are read whole and decoded so the longer side is at most 800 pixels.
 */
package com.quanevik.qqdistrict.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quanevik.qqdistrict.R;

import java.io.File;
import java.io.FileInputStream;

/**
 * 选图：从相册选一张或拍一张照片，结果交给 PhotoImageCallback。
 * 请求码 0 = 相册，1 = 相机；相机照片写到 存储卡/photoImage.jpg（CommentOrderActivity 用同样的约定）。
 */
public class PhotoImageUtil {

	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final String IMAGE_FILE_NAME = "photoImage.jpg";
	/**
	 * Longer side limit in pixels for decoded pictures.
	 */
	private static final int MAX_SIDE = 800;

	/** 选择“拍照”或“相册”的对话框；fragment 不为 null 时经它启动，结果回到它的 onActivityResult */
	public static void showSelectImgDialog(final Fragment fragment, final Activity activity, String title) {
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle(title);
		dialog.setContentView(R.layout.activity_mine_selectimg);
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.selectimg_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The output file is set only when storage is mounted; otherwise the camera
				// returns just a small bitmap in the result extras.
				if (Tools.hasSdcard()) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile()));
				}
				// The request code chosen here is what onActivityResult later checks to decide how
				// to read the result.
				start(fragment, activity, intent, CAMERA_REQUEST_CODE);
			}
		});
		dialog.findViewById(R.id.selectimg_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				// CATEGORY_OPENABLE limits the choice to content that can be opened as a stream,
				// as the result handling needs.
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				start(fragment, activity, intent, IMAGE_REQUEST_CODE);
			}
		});
		dialog.show();
	}

	/** 把相册或相机的结果解码成图片交给 callback；取消、其他请求码或无法解码时不回调 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data, Fragment fragment,
			Activity activity, PhotoImageCallback callback) {
		// Cancelled or failed results end here, without calling the callback.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Bitmap photo = null;
		try {
			if (requestCode == IMAGE_REQUEST_CODE && data != null && data.getData() != null) {
				// activity must be non-null here, even when the request went through a fragment,
				// because its content resolver opens the stream.
				photo = ImageUtil.decode(ImageUtil.read(activity.getContentResolver().openInputStream(data.getData())), MAX_SIDE);
			} else if (requestCode == CAMERA_REQUEST_CODE) {
				// A file at the fixed path is preferred over the extras.
				if (cameraFile().exists()) {
					photo = ImageUtil.decode(ImageUtil.read(new FileInputStream(cameraFile())), MAX_SIDE);
				} else if (data != null && data.getExtras() != null) {
					// 没有存储卡时相机只返回缩略图
					photo = (Bitmap) data.getExtras().get("data");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The callback runs only with a bitmap in hand; errors above are printed and swallowed.
		if (photo != null) {
			callback.onCallback(photo);
		}
	}

	/**
	 * One fixed path, so the file written by the camera is the one read back later.
	 */
	private static File cameraFile() {
		return new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
	}

	/**
	 * The result goes to whichever component started the request, so the host must forward from
	 * that one.
	 */
	private static void start(Fragment fragment, Activity activity, Intent intent, int requestCode) {
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
