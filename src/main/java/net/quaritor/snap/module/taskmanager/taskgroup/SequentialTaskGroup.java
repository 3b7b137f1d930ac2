/*
 * Runs one task at a time in list order: the head of the task list is started when the group is
 * idle, after each completion and on resume. A null currentTask marks the group as idle, so
 * enqueue starts the new head.
 */
package net.quaritor.snap.module.taskmanager.taskgroup;

import net.quaritor.snap.module.taskmanager.ExecutionMode;
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;

public class SequentialTaskGroup extends TaskGroup {
	BackgroundTask currentTask;

	public SequentialTaskGroup() {
		super(ExecutionMode.SEQUENTIAL);
	}

	@Override
	public void onTaskCompleted(final BackgroundTask task) {
		super.onTaskCompleted(task);
		if (getTasks().size() > 0) {
			// The base call has already removed the finished task, so index 0 is the next task in
			// arrival order.
			currentTask = getTasks().get(0);
			startTask(currentTask);
		} else {
			currentTask = null;
		}
	}

	@Override
	public void resume() {
		super.resume();
		if (getTasks().size() > 0) {
			currentTask = getTasks().get(0);
			startTask(currentTask);
		} else {
			currentTask = null;
		}
	}

	@Override
	public void enqueue(final BackgroundTask baseTask) {
		addTask(baseTask);
		if (currentTask == null) {
			currentTask = getTasks().get(0);
			startTask(currentTask);
		}
	}

	public BackgroundTask getCurrentTask() { return currentTask; }

	public void setCurrentTask(BackgroundTask currentTask) { this.currentTask = currentTask; }
}
