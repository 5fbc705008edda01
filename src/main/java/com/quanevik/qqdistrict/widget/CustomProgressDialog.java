/*
 * Shows a progress dialog whose layout holds a looping frame animation and a message line; the
 * message given to the constructor is applied in onCreate, and setContent can replace it later.
 */
package com.quanevik.qqdistrict.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;

/**
 * 个性化进度条
 * 
 */
public class CustomProgressDialog extends ProgressDialog {

	private AnimationDrawable animationDrawable;

	private ImageView loadingImages;
	private TextView loadingMessage;
	private String message;

	public CustomProgressDialog(Context context, String message) {
		super(context);
		this.message = message;
		/* 默认共用进度条，触屏可以关闭 */
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_custom_progressdialog);
		loadingImages = (ImageView) findViewById(R.id.loadingImages);
		loadingMessage = (TextView) findViewById(R.id.loadingMessage);
		// The ImageView's background is cast to AnimationDrawable, so the layout must give it an
		// animation-list background. Starting it inside post waits until the view is attached.
		animationDrawable = (AnimationDrawable) loadingImages.getBackground();
		loadingImages.post(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		});
		loadingMessage.setText(message);
	}

	/**
	 * Only works after onCreate has run, because loadingMessage stays null until the dialog is
	 * first shown.
	 */
	public void setContent(String str) {
		loadingMessage.setText(str);
	}
}
