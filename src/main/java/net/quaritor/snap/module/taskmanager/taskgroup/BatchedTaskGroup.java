/*
 * Runs at most batchSize tasks at once. enqueue appends each task and starts it only while fewer
 * than batchSize are running. Each completion frees a slot, drops cancelled tasks and starts the
 * earliest queued task not yet running; with batchSize 2 and A, B, C enqueued, C starts when A or
 * B finishes.
 */
package net.quaritor.snap.module.taskmanager.taskgroup;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.module.taskmanager.ExecutionMode;
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;

public class BatchedTaskGroup extends TaskGroup {

	private final List<BackgroundTask> runningTasks = new ArrayList<>();

	private final int batchSize;

	public BatchedTaskGroup(final int size) {
		super(ExecutionMode.BATCHED);
		batchSize = size;
	}

	// find next pending task from list of tasks
	private BackgroundTask findNextPendingTask() {
		// The first task in insertion order that is not running wins; null when every listed task
		// is running.
		final BackgroundTask[] tasksArray = tasks.toArray(new BackgroundTask[tasks.size()]);
		for (final BackgroundTask task : tasksArray) {
			if (!runningTasks.contains(task)) {
				return task;
			}
		}
		return null;
	}

	@Override
	public synchronized void onTaskCompleted(final BackgroundTask task) {
		super.onTaskCompleted(task);
		runningTasks.remove(task);
		// While paused, a completion frees its slot but starts nothing.
		if (!isPaused()) {
			if (getTasks().size() == 0) {
				return;
			}
			final BackgroundTask[] tasksArray = tasks.toArray(new BackgroundTask[tasks.size()]);
			// Cancelled tasks are removed
			for (final BackgroundTask task1 : tasksArray) {
				if (task1.isCancelled()) {
					tasks.remove(task1);
				}
			}
			final BackgroundTask nextTask = findNextPendingTask();
			if (nextTask != null) {
				runningTasks.add(nextTask);
				startTask(nextTask);
			}
		}
	}

	@Override
	public synchronized void enqueue(final BackgroundTask baseTask) {
		addTask(baseTask);
		if (runningTasks.size() < batchSize) {
			runningTasks.add(baseTask);
			startTask(baseTask);
		}
	}
}
