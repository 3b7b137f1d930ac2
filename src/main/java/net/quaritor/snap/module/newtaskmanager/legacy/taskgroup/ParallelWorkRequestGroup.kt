/*
 * Schedules every request of the group immediately, with no limit, and tracks only those that have
 * started running. After cancel(), the group reports itself cancelled once no started request is
 * still running: either at once, or from the completion of the last one.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.taskgroup

import net.quaritor.snap.module.newtaskmanager.TaskGroupCallback
import net.quaritor.snap.module.newtaskmanager.WorkRequestData
import net.quaritor.snap.module.newtaskmanager.WorkRequestStatus
import net.quaritor.snap.module.newtaskmanager.WorkRequestStatusCallback
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.Logger
import java.util.UUID

class ParallelWorkRequestGroup : WorkRequestGroup() {

    private val runningTaskIds = mutableListOf<UUID>()
    private var completionCallback: TaskGroupCallback? = null

    override fun <T : LegacyBaseWorkRequest> enqueue(workRequestClass: Class<T>, data: WorkRequestData) {
        // The returned id is not stored; an id enters runningTaskIds only when onStarted fires for
        // it.
        scheduleWork(
            workRequestClass = workRequestClass,
            data = data
        )
    }

    override fun cancel(cancellationCallback: TaskGroupCallback) {
        completionCallback = cancellationCallback
        cancelTasks()
        // Requests cancelled before they started were never added, so they do not delay this
        // report.
        if (completionCallback != null && runningTaskIds.size == 0) {
            completionCallback?.onGroupCancelled(groupId)
            completionCallback = null
        }
    }

    /**
     * Declared before init, so it is already set when init registers it; moving init above this
     * property would pass an uninitialized value.
     */
    val statusCallback = object : WorkRequestStatusCallback {
        override fun onCompleted(workRequestStatus: WorkRequestStatus, id: UUID) {
            Logger.logError("[ParallelWorkRequestGroup][workRequestStateCallback][onCompleted] task started $id")

            runningTaskIds.remove(id)

            // Group completion is reported only after cancel(), once no running request
            // remains, and only once.
            if (completionCallback != null && runningTaskIds.size == 0) {
                completionCallback?.onGroupCancelled(groupId)
                completionCallback = null
            }
        }

        override fun onStarted(id: UUID) {
            Logger.logError("[ParallelWorkRequestGroup][workRequestStateCallback][onStarted] task started $id")
            runningTaskIds.add(id)
        }
    }

    init {
        setWorkRequestStateCallback(statusCallback)
    }
}
