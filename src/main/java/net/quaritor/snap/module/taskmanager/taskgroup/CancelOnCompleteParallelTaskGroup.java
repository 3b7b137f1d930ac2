package net.quaritor.snap.module.taskmanager.taskgroup;

import java.util.Iterator;

import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;
import net.quaritor.snap.module.taskmanager.tasks.CustomReplicationPullTask;
import net.quaritor.snap.module.taskmanager.tasks.CustomReplicationPushTask;

/**
 * Parallel task group that, whenever a task completes, removes the tasks that
 * were cancelled and interrupts CustomReplicationPull and CustomReplicationPush
 * tasks among them with a "User cancelled" exception.
 */
public class CancelOnCompleteParallelTaskGroup extends ParallelTaskGroup  {
 
	public CancelOnCompleteParallelTaskGroup() {
		super();
	}
	
	/**
	 * Only pull and push replication tasks get the "User cancelled" interrupt; other cancelled
	 * tasks are just removed.
	 */
	private void cancelWithException(final BackgroundTask task) {
		final Exception ex = new Exception("User cancelled");
		if (task instanceof CustomReplicationPullTask) {
			final CustomReplicationPullTask thisTask = (CustomReplicationPullTask) task;
			// pull task has been cancelled, calling handleInterrupt with exception for handling any additional functionality after cancel
			thisTask.handleInterrupt(ex);
		} else if (task instanceof CustomReplicationPushTask) {
			final CustomReplicationPushTask thisTask = (CustomReplicationPushTask) task;
			// push task has been cancelled, calling handleInterrupt with exception for handling any additional functionality after cancel
			thisTask.handleInterrupt(ex);
		}
	}
	
	@Override
	public void onTaskCompleted(final BackgroundTask task) {
		super.onTaskCompleted(task);
		// Holding the tasks lock keeps addTask, which locks the same list, from changing it while
		// the iterator removes entries.
		synchronized (tasks) {	
			Iterator<BackgroundTask> iterator = getTasks().iterator();
			while (iterator.hasNext()) {
				final BackgroundTask task1 = iterator.next();
				if (task1.isCancelled()) {
					cancelWithException(task1);
					iterator.remove();
				}
			}
		}
	}
	
	
	@Override
	public void pause() {
		// Pause only sets the flag; ParallelTaskGroup.resume later submits every task still
		// listed, including cancelled ones not yet removed.
		super.pause();
		// canceling all tasks too when paused
		for (final BackgroundTask task : getTasks()) {
			task.cancel();
		}
	}
	
	@Override
	public void enqueue(final BackgroundTask baseTask) {
		super.enqueue(baseTask);
	}
	
}
