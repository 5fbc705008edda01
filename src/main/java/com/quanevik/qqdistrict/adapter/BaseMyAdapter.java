/*
 * Runs adapter work off the UI thread. startTask starts a new thread named after the task id; that
 * thread calls runTask and posts the result through a Handler, which calls notifyTaskCompleted
 * with the same id. Subclasses override runTask for the work and notifyTaskCompleted for the
 * result.
 */
package com.quanevik.qqdistrict.adapter;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

public abstract class BaseMyAdapter extends BaseAdapter {

	/**
	 * 处理线程中传递过来的handler
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			notifyTaskCompleted(msg.what, msg.obj);
		};
	};
	
	/**
	 * 任务结束通知
	 * @param taskId 标记线程的id
	 * @param result 传递的参数
	 */
	protected void notifyTaskCompleted(int taskId, Object result) {
	}
	
	/**
	 * 在线程中运行的方法体
	 * 本方法不可以调用界面
	 * @param taskId 标记线程的id
	 * @return 处理结果
	 */
	protected Object runTask(int taskId){
		return null;
	}
	
	protected Object runTask(int taskId,Object ... obj){
		return null;
	}
	
	protected void startTask(int taskId){
		// The one-element array holds a null, so BaseThread picks the no-argument runTask.
		startTask(taskId, new Object[1]);
	}
	
	protected void startTask(int taskId, Object ... obj){
		BaseThread thread = new BaseThread();
		thread.setName( taskId + "");
		thread.obj = obj;
		thread.start();
	}
	
	class BaseThread extends Thread{
		public Object[] obj;
		@Override
		public void run() {
			// The task id round-trips through the thread name, which startTask set to its decimal
			// form.
			int taskId = Integer.parseInt(getName());
			Message msg = new Message();
			msg.what = taskId;
			// Whenever the first argument is null, the no-argument runTask is used and the
			// remaining arguments are ignored.
			msg.obj = (obj[0] == null) ? BaseMyAdapter.this.runTask(taskId) : BaseMyAdapter.this.runTask(taskId, obj);
			handler.sendMessage(msg);
		}
	}
}
