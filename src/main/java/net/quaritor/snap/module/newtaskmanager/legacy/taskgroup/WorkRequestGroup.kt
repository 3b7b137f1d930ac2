/*
 * Base for task groups. On construction it receives a LegacyWorkPoolManager by member injection,
 * and it schedules and cancels work through that manager using groupId as the WorkManager tag.
 * Subclasses install a status callback in their own init, which runs after this class's init.
 * scheduleWork passes that callback along with every request it enqueues.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.taskgroup

import com.google.inject.Inject
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.newtaskmanager.TaskGroupCallback
import net.quaritor.snap.module.newtaskmanager.WorkRequestData
import net.quaritor.snap.module.newtaskmanager.WorkRequestStatusCallback
import net.quaritor.snap.module.newtaskmanager.legacy.LegacyWorkPoolManager
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import java.util.UUID

abstract class WorkRequestGroup {

    /**
     *The id of the work group
     */
    var groupId: String = ""

    @Inject
    private lateinit var workPoolManager: LegacyWorkPoolManager
    /**
     * This single instance receives the state changes of every request this group schedules.
     */
    protected var callback: WorkRequestStatusCallback? = null

    fun setWorkRequestStateCallback(workRequestStatusCallback: WorkRequestStatusCallback) {
        callback = workRequestStatusCallback
    }

    abstract fun <T : LegacyBaseWorkRequest> enqueue(workRequestClass: Class<T>, data: WorkRequestData)

    /**
     * @param cancellationCallback  will be called after all the work request were canceled successfully
     */
    abstract fun cancel(cancellationCallback: TaskGroupCallback)

    /**
     * Cancel all work request in the list
     */
    fun cancelTasks() {
        // Cancels all work carrying the group tag; the resulting CANCELLED states come back
        // through the callback.
        workPoolManager.cancelWorkByTag(groupId)
    }

    fun <T : LegacyBaseWorkRequest> scheduleWork(
        workRequestClass: Class<T>,
        data: WorkRequestData,
    ): UUID {
        // callback!! throws a NullPointerException if no callback was set before the first
        // schedule.
        return workPoolManager.enqueueWork(
            kClass = workRequestClass,
            tag = groupId,
            data = data,
            workRequestStateCallback = callback!!
        )
    }

    init {
        // Runs before subclass property initializers and init blocks, so workPoolManager is
        // injected by the time they run.
        ServiceLocator.getInstance().injector.injectMembers(this)
    }
}
