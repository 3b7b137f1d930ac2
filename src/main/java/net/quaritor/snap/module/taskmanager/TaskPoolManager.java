/*
 * Groups background tasks by id into TaskGroup objects that feed the shared AppThreadPoolExecutor.
 * The constructor installs this manager as that executor's completion callback, replacing any
 * earlier manager's callback. Each finished task is routed to its group through its task group id.
 * shutdown cancels every group, then fires the shutdown callback at once if nothing runs, or from
 * the completion that brings the count to zero.
 */
package net.quaritor.snap.module.taskmanager;

import com.google.inject.Inject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.module.taskmanager.taskgroup.TaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;
import net.quaritor.snap.module.taskmanager.tasks.WorkerRunnable;
import net.quaritor.snap.utils.Logger;

public class TaskPoolManager
{
	private final AppThreadPoolExecutor executor;
	private final Map<String, TaskGroup> taskGroups;
	private TaskManagerShutdownCallback shutdownCallback;

	private void invokeShutdownCallback()
	{
		shutdownCallback.onShutdown();
	}

	private final AppThreadPoolCallback taskCompletionCallback = new AppThreadPoolCallback()
	{
		@Override
		public void onTaskCompleted(final WorkerRunnable workerRunnable, final int count)
		{
			Logger.logDebug("[TaskPoolManager][onTaskCompleted] taskCompleted :running count :" + count);
			final BackgroundTask task = workerRunnable.getTask();
			// Assumes the group exists; addTask stamps each task with the id of a group it has
			// just stored.
			final TaskGroup taskGroup = taskGroups.get(task.getTaskGroupId());
			taskGroup.onTaskCompleted(task);
			// Before shutdown sets the callback, completions only update their group; afterwards,
			// every completion that leaves zero running fires it.
			if (count == 0 && shutdownCallback != null)
			{
				invokeShutdownCallback();
			}
		}
	};

	@Inject
	public TaskPoolManager()
	{
		executor = AppThreadPoolExecutor.getInstance();
		taskGroups = new ConcurrentHashMap<>();
		executor.setCallback(taskCompletionCallback);
	}

	/**
	 * Creates the group through its no-argument constructor the first time an id is seen.
	 * Reflection failures propagate to the caller, and later calls reuse the stored group
	 * regardless of type.
	 */
	public void addTask(final String taskGroupId, final BackgroundTask backgroundTask, Class<? extends TaskGroup> type) throws IllegalAccessException, InstantiationException
	{
		TaskGroup taskGroup = taskGroups.get(taskGroupId);
		if (taskGroup == null)
		{
			taskGroup = type.newInstance();
			taskGroups.put(taskGroupId, taskGroup);
		}
		backgroundTask.setTaskGroupId(taskGroupId);
		taskGroup.enqueue(backgroundTask);
	}

	public void cancelTaskGroup(final String taskGroupId)
	{
		final TaskGroup taskGroup = taskGroups.get(taskGroupId);
		if (taskGroup != null)
		{
			taskGroup.cancelTasks();
		}
	}

	public Set<String> getTaskGroupIds()
	{
		// Returns the live key view of the concurrent map, so it reflects groups added later.
		return taskGroups.keySet();
	}

	public int getRunningTaskCount()
	{
		return executor.getRunningTaskCount();
	}

	public TaskGroup getTaskGroup(String taskGroupId)
	{
		if (taskGroups.containsKey(taskGroupId))
		{
			return taskGroups.get(taskGroupId);
		}
		return null;
	}

	public void pauseTaskGroup(final String taskGroupId)
	{
		final TaskGroup taskGroup = taskGroups.get(taskGroupId);
		if (taskGroup != null)
		{
			taskGroup.pause();
		}
	}

	public void resumeTaskGroup(final String taskGroupId)
	{
		final TaskGroup taskGroup = taskGroups.get(taskGroupId);
		if (taskGroup != null)
		{
			taskGroup.resume();
		}
	}

	/**
	 * Stores the callback before cancelling, so a task finishing during cancellation can already
	 * trigger it via the completion path.
	 */
	public void shutdown(TaskManagerShutdownCallback taskManagerShutdownCallback)
	{
		shutdownCallback = taskManagerShutdownCallback;
		for (TaskGroup taskGroup : taskGroups.values())
		{
			taskGroup.cancelAll();
		}

		if (executor.getRunningTaskCount() == 0)
		{
			invokeShutdownCallback();
		}
	}
}
