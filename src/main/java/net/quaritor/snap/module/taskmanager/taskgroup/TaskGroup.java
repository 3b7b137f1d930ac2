/*
 * Base for task groups: holds the list of queued tasks, a pause flag and a thread pool executor
 * from AppThreadPoolExecutor.getInstance(). Subclasses add tasks through addTask, decide when to
 * call startTask, and call onTaskCompleted to drop finished work; the list is guarded by locking
 * on the list itself.
 */
package net.quaritor.snap.module.taskmanager.taskgroup;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.taskmanager.AppThreadPoolExecutor;
import net.quaritor.snap.module.taskmanager.ExecutionMode;
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;
import net.quaritor.snap.module.taskmanager.tasks.WorkerRunnable;
import net.quaritor.snap.utils.Logger;

/**
 * TaskGroup is a collection of tasks that follows one type of execution -
 * parallel / sequential / batched
 * 
 */
public abstract class TaskGroup {
	/**
	 * Null until the first addTask; volatile so the double-checked creation there publishes the
	 * list to other threads.
	 */
	protected volatile List<BackgroundTask> tasks;
	protected ExecutionMode type;
	private boolean paused;
	private final AppThreadPoolExecutor executor;

	public TaskGroup(final ExecutionMode taskType) {
		super();
		type = taskType;
		executor = AppThreadPoolExecutor.getInstance();
		ServiceLocator.getInstance().getInjector().injectMembers(this);
	}

	private void setPaused(final boolean isPaused) {
		paused = isPaused;
	}

	private void shutdownExecutor() {
		executor.shutdown();
	}

	protected void addTask(final BackgroundTask baseTask) {
		if (tasks == null) {
			synchronized (this) {
				if (tasks == null) {
					tasks = new ArrayList<BackgroundTask>();
				}
			}
		}
		synchronized (tasks) {
			tasks.add(baseTask);
		}
	}

	public void cancelAll() {
		Logger.logDebug("[TaskGroup][cancelAll]");
		synchronized (tasks) {
			for (final BackgroundTask baseTask : tasks) {
				baseTask.cancel();
			}
		}
		// After the executor is shut down, later startTask calls run nothing, unlike after
		// cancelTasks.
		shutdownExecutor();
	}

	/**
	 * Cancel all tasks without removing them from the tasks list
	 */
	public void cancelTasks() {
		Logger.logDebug("[TaskGroup][cancelTasks]");
		synchronized (tasks) {
			for (final BackgroundTask baseTask : tasks) {
				baseTask.cancel();
			}
		}
	}

	public abstract void enqueue(final BackgroundTask baseTask);

	/**
	 * Returns the live list, not a copy, and null before any task is added; callers that iterate
	 * it should hold its lock.
	 */
	public List<BackgroundTask> getTasks() {
		return tasks;
	}

	public ExecutionMode getType() {
		return type;
	}

	protected boolean isPaused() {
		return paused;
	}

	public void onTaskCompleted(final BackgroundTask task) {
		Logger.logDebug("[TaskGroup][onTaskCompleted] task completed " + task);
		synchronized (tasks) {
			tasks.remove(task);
		}
	}

	public void pause() {
		setPaused(true);
	}

	public void resume() {
		setPaused(false);
	}

	protected final void startTask(final BackgroundTask newTask) {
		final WorkerRunnable workerRunnable = new WorkerRunnable(newTask);
		// A task handed in after shutdown is skipped without notice and stays in the list.
		if (executor != null && !executor.isShutdown()) {
			Logger.logDebug("[TaskGroup][startTask] Starting task execution of: " + newTask);
			executor.execute(workerRunnable);
		}
	}
}
