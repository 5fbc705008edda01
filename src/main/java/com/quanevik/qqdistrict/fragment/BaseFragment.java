/*
 * Runs numbered tasks on worker threads and hands each result back through a Handler; it also
 * applies the activity_to_left animation pair whenever an activity is started. startTask names a
 * new thread after the task id, and that thread calls runTask. The result is posted to
 * notifyTaskCompleted, with the id as what and the result as obj. Subclasses override runTask and
 * notifyTaskCompleted; the defaults return null and do nothing.
 */
package com.quanevik.qqdistrict.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.quanevik.qqdistrict.R;

public class BaseFragment  extends Fragment {

	/**
	 * The no-argument constructor binds this Handler to the Looper of the thread that constructs
	 * the fragment, so notifyTaskCompleted runs there and not on the worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			notifyTaskCompleted(msg.what, msg.obj);
		};	
	};
	
	/**
	 * Activity左移动
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		
		getActivity().overridePendingTransition(R.anim.activity_to_left_1, R.anim.activity_to_left_2);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.activity_to_left_1, R.anim.activity_to_left_2);
	}
	
	protected void startTask(int taskId) {
		startTask(taskId, new Object[1]);
	}
	
	protected void startTask(int taskId, Object ... obj) {
		BaseThread thread = new BaseThread();
		// The task id travels as the thread name and is parsed back with Integer.parseInt in run.
		thread.setName(taskId+"");
		thread.obj = obj;
		thread.start();
	}
	
	protected Object runTask(int taskId) {
		return null;
	}
	
	protected Object runTask(int taskId, Object ... obj) {
		return null;
	}
	
	protected void notifyTaskCompleted(int taskId, Object result) {
		
	}
	
	class BaseThread extends Thread {
		public Object[] obj;
		
		@Override
		public void run() {
			int taskId = Integer.parseInt(getName());
			Message msg = new Message();
			msg.what = taskId;
			// startTask(taskId) passes a one-element array holding null, so it reaches
			// runTask(taskId); a call whose first extra argument is null takes the same branch.
			if(obj[0]==null)
				msg.obj = runTask(taskId);
			else
				msg.obj = runTask(taskId, obj);
			handler.sendMessage(msg);
		}
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	public void onTabClick() { }
	
}
