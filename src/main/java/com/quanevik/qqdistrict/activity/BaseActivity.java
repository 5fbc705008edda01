/*
 * Base activity for the app's screens. Each instance registers itself with QianqianApplication
 * when created. Starting another activity plays a slide-to-the-left animation, and finish plays a
 * slide-to-the-right one. It also runs numbered background tasks: startTask runs runTask on a new
 * thread, and the handler passes the result to notifyTaskCompleted on the UI thread.
 */
package com.quanevik.qqdistrict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.quanevik.qqdistrict.QianqianApplication;
import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.widget.TitleActionBar;

public class BaseActivity extends FragmentActivity
{
	private TitleActionBar titleActionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		QianqianApplication.addActivity(this);
	}
	
	/**
	 * @return 返回标题栏且用单例模式初始化，推荐使用这种方法
	 */
	public TitleActionBar getTitleActionBar()
	{
		// The bar is built from the window on the first call and reused after that, so callers
		// should get it through this method.
		if (titleActionBar == null)
		{
			titleActionBar = new TitleActionBar(getWindow());
		}
		return titleActionBar;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.activity_to_right_1,
				R.anim.activity_to_right_2);
	}
	
	/**
	 * Calls super.finish directly, so the activity ends without the slide-to-the-right animation
	 * that the overridden finish adds.
	 */
	public void close() {
		super.finish();
	}

	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.activity_to_left_1,
				R.anim.activity_to_left_2);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_to_left_1,
				R.anim.activity_to_left_2);
	}
	
	class BaseThread extends Thread {

		public Object[] obj;

		@Override
		public void run() {
			// startTask names the thread before start(), and this is how the id reaches run. For
			// example, startTask(0) names the thread "0", which parses back to 0.
			int taskId = Integer.parseInt(getName());
			Message msg = new Message();
			msg.what = taskId;
			// startTask(int) passes a one-element array holding null, so obj[0] is null and the
			// single-argument runTask is chosen.
			msg.obj = obj[0] == null ? runTask(taskId) : runTask(taskId, obj);
			handler.sendMessage(msg);
		}

	}
	
	protected void startTask(int taskId) {
		startTask(taskId, new Object[1]);
	}

	protected void startTask(int taskId, Object... obj) {
		BaseThread thread = new BaseThread();
		thread.setName(taskId + "");
		thread.obj = obj;
		thread.start();
	}

	protected Object runTask(int taskId) {
		return null;
	}

	protected Object runTask(int taskId, Object... obj) {
		return null;
	}

	/**
	 * A Handler created with no arguments binds to the Looper of the thread that creates it, which
	 * here is the UI thread, so notifyTaskCompleted runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int taskId = msg.what;
			Object obj = msg.obj;
			notifyTaskCompleted(taskId, obj);
		}

	};

	protected void notifyTaskCompleted(int taskId, Object obj) {
	}
}
