package net.quaritor.snap.module.taskmanager.taskgroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;
import net.quaritor.snap.module.taskmanager.tasks.CustomReplicationPullTask;
import net.quaritor.snap.module.taskmanager.tasks.CustomReplicationPushTask;

/**
 * Sequential task group that, whenever a task completes, removes the tasks that
 * were cancelled and interrupts CustomReplicationPull and CustomReplicationPush
 * tasks among them with a "User cancelled" exception.
 */
public class CancelOnCompleteSequentialTaskGroup extends SequentialTaskGroup {
    /**
     * Public Constructor
     */
    public CancelOnCompleteSequentialTaskGroup() {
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
            // pull task has been cancelled, calling handleInterrupt with exception for handling any additional functionality after cancelled
            thisTask.handleInterrupt(ex);
        } else if (task instanceof CustomReplicationPushTask) {
            final CustomReplicationPushTask thisTask = (CustomReplicationPushTask) task;
            // push task has been cancelled, calling handleInterrupt with exception for handling any additional functionality after cancelled
            thisTask.handleInterrupt(ex);
        }
    }

    @Override
    public void onTaskCompleted(final BackgroundTask task) {
        synchronized (tasks) {
            // Removing the completed task first leaves only queued tasks for the loop; the base
            // removal then finds nothing.
            tasks.remove(task);
        }

        // Cancelled tasks must go before super.onTaskCompleted, which starts whatever is at index
        // 0.
        final List<BackgroundTask> cancelled = new ArrayList<>();
        synchronized (tasks) {
            Iterator<BackgroundTask> iterator = getTasks().iterator();
            while (iterator.hasNext()) {
                final BackgroundTask task1 = iterator.next();
                if (task1.isCancelled()) {
                    cancelled.add(task1);
                    iterator.remove();
                }
            }
        }
        for (final BackgroundTask task1 : cancelled) {
            cancelWithException(task1);
        }
        super.onTaskCompleted(task);
    }

    @Override
    public void pause() {
        // Cancelled tasks stay listed until the next completion removes them; resume starts the
        // head of the list.
        super.pause();
        // cancelling tasks also when paused
        for (final BackgroundTask task : getTasks()) {
            task.cancel();
        }
    }

    @Override
    public void enqueue(final BackgroundTask baseTask) {
        super.enqueue(baseTask);
    }
}
