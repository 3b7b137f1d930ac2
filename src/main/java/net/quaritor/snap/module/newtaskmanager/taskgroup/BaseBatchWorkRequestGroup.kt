/*
 * Schedules requests in batches and tracks them until all have ended. enqueue adds a request to
 * pendingRequests and calls startIfMemoryAvailable, which here schedules every pending request in
 * FIFO order and records each UUID in runningIds. The status callback removes finished ids. When
 * none are left, it tells the registered TaskGroupCallback, drops it, and runs
 * startIfMemoryAvailable again. Subclasses can override that open method to hold requests back.
 */
package net.quaritor.snap.module.newtaskmanager.taskgroup

import net.quaritor.snap.module.newtaskmanager.TaskGroupCallback
import net.quaritor.snap.module.newtaskmanager.WorkRequestData
import net.quaritor.snap.module.newtaskmanager.WorkRequestModel
import net.quaritor.snap.module.newtaskmanager.WorkRequestStatus
import net.quaritor.snap.module.newtaskmanager.WorkRequestStatusCallback
import net.quaritor.snap.module.newtaskmanager.tasks.BaseWorkRequest
import java.util.UUID

/**
 * Collects requests as pending and schedules them all when [startIfMemoryAvailable] lets them run.
 */
abstract class BaseBatchWorkRequestGroup : TaskGroup() {

    protected val pendingRequests = mutableListOf<WorkRequestModel<out BaseWorkRequest>>()
    private val runningIds = mutableListOf<UUID>()

    init {
        // This is set in init because scheduleWork requires callback to be non-null. TaskGroup's
        // init runs first, then this one, so it is ready before any enqueue.
        callback = object : WorkRequestStatusCallback {
            override fun onStarted(id: UUID) {}

            override fun onCompleted(workRequestStatus: WorkRequestStatus, id: UUID) {
                runningIds.remove(id)
                // Example: with A and B running, A finishing leaves [B] and nothing fires. B
                // finishing empties the list, so onGroupCancelled fires once, whether or not
                // cancel was called.
                if (runningIds.isEmpty()) {
                    registeredCallback?.onGroupCancelled(groupId)
                    registeredCallback = null
                    // This picks up anything a subclass's override left pending.
                    startIfMemoryAvailable()
                }
            }
        }
    }

    override fun <T : BaseWorkRequest> enqueue(workRequestClass: Class<T>, data: WorkRequestData) {
        pendingRequests.add(WorkRequestModel(workRequestClass, data))
        startIfMemoryAvailable()
    }

    open fun startIfMemoryAvailable() {
        while (pendingRequests.isNotEmpty()) {
            val request = pendingRequests.removeAt(0)
            runningIds.add(scheduleWork(request.requestClass, request.requestData))
        }
    }

    override fun cancel(cancellationCallback: TaskGroupCallback) {
        // Pending requests are cleared first, so the completion callback's startIfMemoryAvailable
        // finds nothing new to schedule.
        pendingRequests.clear()
        // The callback is registered before the cancel, so the completions of the cancelled
        // requests reach it.
        registeredCallback = cancellationCallback
        cancelTasks()
    }
}
