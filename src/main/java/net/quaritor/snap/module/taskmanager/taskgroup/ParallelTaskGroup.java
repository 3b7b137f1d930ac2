/*
 * Starts each task as soon as it is enqueued; resume starts every task still listed again, running
 * or not.
 */
package net.quaritor.snap.module.taskmanager.taskgroup;

import net.quaritor.snap.module.taskmanager.ExecutionMode;
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;

public class ParallelTaskGroup extends TaskGroup {

	public ParallelTaskGroup() {
		super(ExecutionMode.PARALLEL);
	}
	
	@Override
	public void resume() {
		super.resume();
		for (final BackgroundTask task : getTasks()) {
			startTask(task);
		}
		
	}
	
	@Override
	public void enqueue(final BackgroundTask baseTask) {
		addTask(baseTask);
		startTask(baseTask);
	}
	
}
