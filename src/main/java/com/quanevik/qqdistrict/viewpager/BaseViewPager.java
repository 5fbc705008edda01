package com.quanevik.qqdistrict.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * ViewPager 页面基类
 * 
 */
public abstract class BaseViewPager {
	
	/**
	 * 生成ViewPager布局
	 * @param context 上下文
	 * @return
	 */
	public abstract View onCreatView(Context context);
	
	/***页面恢复时调用的方法*/
	public void onResume() {}
	
	/***当 viewPager 被选中时调用的方法*/
	public void onPageSelected() {}
	
	/***Activity Result*/
	public void onActivityResult() {}
	
	
	/**
	 * 开启工作线程(默认传入param为new Object[1])
	 * @param taskId 任务Id
	 */
	@SuppressWarnings("rawtypes")
	protected void startTask(int taskId) {
		// The task id travels as the thread name and is parsed back into an int in run.
		BaseThread thread = new BaseThread();
		thread.setName(taskId + "");
		// A one-slot array holding null makes run choose the runTask overload without arguments.
		Object param[] = new Object[1];
		thread.obj = param;
		thread.start();
	}
	
	/**
	 * 开启工作线程
	 * @param taskId 任务Id
	 * @param obj 参数
	 */
	@SuppressWarnings("rawtypes")
	protected void startTask(int taskId, Object... obj) {
		BaseThread thread = new BaseThread();
		thread.setName(taskId + "");
		thread.obj = obj;
		thread.start();
	}
	
	/**
	 * 执行任务-工作线程
	 * @param taskId 任务Id
	 * @return 任务结果
	 */
	protected Object runTask(int taskId) {
		
		return null;
	}
	
	/**
	 * 执行任务-工作线程
	 * @param taskId 任务Id
	 * @param obj 参数
	 * @return 任务结果
	 */
	protected Object runTask(int taskId, Object... obj) {
		return null;
	}
	
	/**
	 * 执行任务完成
	 * @param taskId 任务Id
	 * @param result 任务结果
	 */
	protected void notifyTaskCompleted(int taskId, Object result) {
		
	}
	
	/**
	 * Bound to the looper of the thread that builds the page, so notifyTaskCompleted runs there
	 * and not on the worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyTaskCompleted(msg.what, msg.obj);
		}
	};
	
	class BaseThread extends Thread {
		
		@SuppressWarnings("rawtypes")
		public Object[] obj;
		public void run() {
			int taskId = Integer.parseInt(this.getName());
			Message msg = new Message();
			msg.what = taskId;
			// A null first argument picks the no-argument runTask, even when it was passed
			// explicitly.
			if(obj[0] == null) {
				msg.obj = BaseViewPager.this.runTask(taskId);
			}else {
				msg.obj = BaseViewPager.this.runTask(taskId, obj);
			}
			handler.sendMessage(msg);
		}
		
	}
	
}
