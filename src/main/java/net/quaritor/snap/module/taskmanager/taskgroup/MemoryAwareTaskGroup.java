/*
 * Sequential group that, on every completion, logs available memory and reports a low-memory event
 * for a finished AppSyncTask when hasFreeSpace(200) fails. It then purges cancelled tasks,
 * clearing the sync state of AppSyncTask ones, before handing control to the sequential base.
 * Pausing also cancels every listed task, so any later completion purges them.
 */
package net.quaritor.snap.module.taskmanager.taskgroup;

import java.util.Iterator;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.taskmanager.tasks.AppSyncTask;
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;
import net.quaritor.snap.utils.LowMemoryUtils;
import messaging.MessengerUtils;

public class MemoryAwareTaskGroup extends SequentialTaskGroup {

    /**
     * Both services are looked up from ServiceLocator once per group instance, at construction.
     */
    private final LowMemoryUtils memoryMonitor = (LowMemoryUtils) ServiceLocator.getService(LowMemoryUtils.class);

    private final MessengerUtils eventTracker = (MessengerUtils) ServiceLocator.getService(MessengerUtils.class);


    public MemoryAwareTaskGroup() {
        super();
    }

    private void cleanupTask(final BackgroundTask task) {
        if (task instanceof AppSyncTask) {
            final AppSyncTask thisTask = (AppSyncTask) task;
            thisTask.clearSyncState();
        }
    }

    @Override
    public void onTaskCompleted(final BackgroundTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
        memoryMonitor.logMemoryAvailable();

        // Only an AppSyncTask carries a device id to report.
        if (!memoryMonitor.hasFreeSpace(200) && task instanceof AppSyncTask) {
            final AppSyncTask appSyncTask = (AppSyncTask)task;
            eventTracker.sendEvent("LOW_MEMORY_DURING_APP_DOWNLOAD", appSyncTask.getDeviceId());
        }

        // Removing through the iterator while holding the list lock keeps addTask, which locks the
        // same list, from changing it mid-walk.
        synchronized (tasks) {
            final Iterator<BackgroundTask> i = getTasks().iterator();
            while (i.hasNext()) {
                final BackgroundTask task1 = i.next();
                if (task1.isCancelled()) {
                    cleanupTask(task1);
                    i.remove();
                }
            }
        }
        super.onTaskCompleted(task);
    }


    @Override
    public void pause() {
        super.pause();
        // Tasks are only flagged here; they stay in the list until a later completion removes
        // them.
        for (final BackgroundTask task : getTasks()) {
            task.cancel();
        }
    }


    @Override
    public void enqueue(final BackgroundTask baseTask) {
        super.enqueue(baseTask);
    }
}
