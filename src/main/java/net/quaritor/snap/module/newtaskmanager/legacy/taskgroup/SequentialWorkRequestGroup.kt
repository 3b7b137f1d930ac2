/*
 * Runs group requests one at a time, in the order they were enqueued. currentTaskId is non-null
 * while a request is scheduled, so enqueue only queues while one is in progress; each completion
 * clears it and starts the next queued request. cancel() empties the queue and then either reports
 * the group cancelled at once when idle, or leaves the callback for the in-progress request's
 * completion to fire.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.taskgroup

import net.quaritor.snap.module.newtaskmanager.TaskGroupCallback
import net.quaritor.snap.module.newtaskmanager.WorkRequestData
import net.quaritor.snap.module.newtaskmanager.WorkRequestModel
import net.quaritor.snap.module.newtaskmanager.WorkRequestStatus
import net.quaritor.snap.module.newtaskmanager.WorkRequestStatusCallback
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.Logger
import java.util.UUID

open class SequentialWorkRequestGroup : WorkRequestGroup() {

    /**
     * Null means idle; enqueue uses it to decide whether to start work now.
     */
    private var currentTaskId: UUID? = null
    private var completionCallback: TaskGroupCallback? = null
    /**
     * Public and mutable, so code outside the class can read or change the queue.
     */
    val pendingRequests = mutableListOf<WorkRequestModel<out LegacyBaseWorkRequest>>()


    private val statusCallback = object : WorkRequestStatusCallback {
        override fun onCompleted(workRequestStatus: WorkRequestStatus, id: UUID) {
            Logger.logError("[SequentialWorkRequestGroup][statusCallback][onCompleted] task: $id  status : ${workRequestStatus.name}")

            currentTaskId = null
            // After cancel(), this completion reports the group done instead of starting the next
            // request; cancel() has already dropped the pending requests.
            if (completionCallback != null) {
                completionCallback?.onGroupCancelled(groupId)
                completionCallback = null
            } else {
                startNextRequest()
            }
        }

        override fun onStarted(id: UUID) {
            Logger.logError("[SequentialWorkRequestGroup][statusCallback][onStarted] task started: $id")
        }
    }

    init {
        setWorkRequestStateCallback(statusCallback)
    }

    /**
     * The request is removed only after it is scheduled; with an empty queue this does nothing and
     * the group stays idle, so the next enqueue starts work.
     */
    open fun startNextRequest() {
        if (pendingRequests.size > 0) {
            val pendingRequest = pendingRequests[0]
            currentTaskId = scheduleWork(
                workRequestClass = pendingRequest.requestClass,
                data = pendingRequest.requestData,
            )

            pendingRequests.remove(pendingRequest)
        }
    }

    override fun <T : LegacyBaseWorkRequest> enqueue(workRequestClass: Class<T>, data: WorkRequestData) {
        pendingRequests.add(WorkRequestModel(workRequestClass, data))

        if (currentTaskId == null) startNextRequest()
    }

    override fun cancel(cancellationCallback: TaskGroupCallback) {
        pendingRequests.clear()
        // When idle, the callback fires before cancelTasks; otherwise the completion of the
        // current request, cancelled or not, fires it.
        if (currentTaskId == null) {
            cancellationCallback.onGroupCancelled(groupId)
        } else {
            completionCallback = cancellationCallback
        }
        cancelTasks()
    }
}
