/*
 * Provides a process-wide pool of ten threads over an unbounded deque, created lazily with
 * double-checked locking. resetInstance swaps in a new executor and queue. beforeExecute and
 * afterExecute keep a running-task count under the instance lock. After each task, the finished
 * WorkerRunnable and the new count go to the registered callback. shutdown drops queued tasks once
 * before stopping, and close also waits for termination.
 */
package net.quaritor.snap.module.taskmanager;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.quaritor.snap.module.taskmanager.tasks.WorkerRunnable;
import net.quaritor.snap.utils.Logger;

public final class AppThreadPoolExecutor extends ThreadPoolExecutor implements AutoCloseable
{

	/**
	 * Core size equals max size and the queue is unbounded, so the pool never runs more than ten
	 * tasks at once; extra tasks wait in the queue.
	 */
	public static final int CORE_POOL_SIZE = 10;
	public static final int MAX_POOL_SIZE = 10;
	public static final int KEEP_ALIVE_MINUTES = 5;

	/**
	 * Static; holds the queue of the most recently created instance.
	 */
	private static LinkedBlockingDeque<Runnable> taskQueue;

	/**
	 * volatile so the double-checked read in getInstance sees a fully constructed executor.
	 */
	private static volatile AppThreadPoolExecutor instance;
	private int runningTaskCount;
	private AppThreadPoolCallback callback;
	private boolean acceptingTasks = true;

	private AppThreadPoolExecutor(BlockingDeque<Runnable> workQueue)
	{
		super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_MINUTES, TimeUnit.MINUTES, workQueue);
	}

	public static AppThreadPoolExecutor getInstance()
	{
		if (instance == null)
		{
			synchronized (AppThreadPoolExecutor.class)
			{
				if (instance == null)
				{
					taskQueue = new LinkedBlockingDeque<>();
					instance = new AppThreadPoolExecutor(taskQueue);
				}
			}
		}
		return instance;
	}

	/**
	 * Replaces the shared instance with a new executor and a new task queue.
	 */
	public static void resetInstance()
	{
		taskQueue = new LinkedBlockingDeque<>();
		instance = new AppThreadPoolExecutor(taskQueue);
	}

	@Override
	protected void afterExecute(Runnable runnable, Throwable throwable)
	{
		super.afterExecute(runnable, throwable);
		synchronized (this)
		{
			runningTaskCount--;
			// Every runnable run by this pool must be a WorkerRunnable, or these casts throw
			// ClassCastException.
			Logger.logDebug("[AppThreadPoolExecutor][afterExecute]task status:" + ((WorkerRunnable) runnable).getTask().getTaskStatus() + " task count: " + runningTaskCount + " " + runnable.toString());
			if (callback != null)
			{
				callback.onTaskCompleted((WorkerRunnable) runnable, runningTaskCount);
			}
		}
	}

	@Override
	protected void beforeExecute(Thread thread, Runnable runnable)
	{
		super.beforeExecute(thread, runnable);
		synchronized (this)
		{
			runningTaskCount++;
			Logger.logDebug("[AppThreadPoolExecutor][beforeExecute] runningTaskCount raised to: " + runningTaskCount);
		}

	}

	/**
	 * Waits up to a day for running tasks; if interrupted, it forces shutdownNow and restores the
	 * thread's interrupt flag.
	 */
	public void close()
	{
		shutdown();
		try {
			awaitTermination(1L, TimeUnit.DAYS);
		} catch (InterruptedException e) {
			shutdownNow();
			Thread.currentThread().interrupt();
		}
	}

	public int getRunningTaskCount()
	{
		return runningTaskCount;
	}

	public void setCallback(AppThreadPoolCallback appThreadPoolExecutorCallback)
	{
		callback = appThreadPoolExecutorCallback;
	}

	@Override
	public synchronized void shutdown()
	{
		// acceptingTasks makes only the first call act. Queued tasks that have not started are
		// discarded, while running tasks finish.
		if (acceptingTasks)
		{
			Logger.logDebug("[AppThreadPoolExecutor][shutdown] shutting down hashcode:" + this.hashCode());
			getQueue().clear();
			acceptingTasks = false;
			super.shutdown();
		}
	}
}
