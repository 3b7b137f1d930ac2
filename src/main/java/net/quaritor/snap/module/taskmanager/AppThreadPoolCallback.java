/*
 * Receives each finished WorkerRunnable along with the count of tasks still running.
 */
package net.quaritor.snap.module.taskmanager;

import net.quaritor.snap.module.taskmanager.tasks.WorkerRunnable;

public interface AppThreadPoolCallback
{
	void onTaskCompleted(WorkerRunnable workerRunnable, int count);
}
