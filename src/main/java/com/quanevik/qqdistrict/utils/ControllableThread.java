/*
 * Runs a thread that repeats one unit of work until it is told to stop. run checks the volatile
 * stopped flag before each pass and calls runPersonelLogic. That method runs the runnable given to
 * the constructor, or whatever a subclass puts in its place. stopThread sets the flag and
 * interrupts the thread, so the current pass ends before the loop exits.
 */
package com.quanevik.qqdistrict.utils;

/**
 * 可停止的循环线程：反复执行 runPersonelLogic()，直到 stopThread()。
 * 每次执行的工作由构造时给出的 ControllableRunnable 完成，或由子类覆盖 runPersonelLogic()。
 */
public class ControllableThread extends Thread {

	/** 循环中的一次工作 */
	public interface ControllableRunnable {
		public void run();
	}

	/**
	 * Volatile, so a stopThread call on another thread is seen by the loop on its next check.
	 */
	private volatile boolean stopped;
	private ControllableRunnable runnable;

	public ControllableThread() {
	}

	public ControllableThread(ControllableRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void run() {
		while (!stopped) {
			runPersonelLogic();
		}
	}

	/**
	 * Without a runnable and without an override, each pass does nothing and the loop spins until
	 * it is stopped.
	 */
	protected void runPersonelLogic() {
		if (runnable != null) {
			runnable.run();
		}
	}

	/** 停止循环，并打断正在进行的等待 */
	public void stopThread() {
		stopped = true;
		// Wakes a pass that is blocked in sleep or wait, so the loop can see the flag at once.
		interrupt();
	}
}
