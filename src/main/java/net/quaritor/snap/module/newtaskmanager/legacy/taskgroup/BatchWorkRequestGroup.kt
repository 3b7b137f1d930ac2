/*
 * Runs group requests with at most batchSize of them scheduled at once and keeps the rest in a
 * first-in, first-out queue. Scheduled ids live in activeTaskIds. Each completion, reported
 * through the callback registered in init, removes one id and schedules the oldest queued request,
 * so the active count stays at batchSize until the queue drains. cancel() empties the queue, then
 * waits for activeTaskIds to empty before reporting the group cancelled.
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

/**
 * This will execute the work in batches
 */
open class BatchWorkRequestGroup(val batchSize: Int = 5) : WorkRequestGroup() {

    private val pendingRequests = mutableListOf<WorkRequestModel<out LegacyBaseWorkRequest>>()
    private val activeTaskIds = mutableListOf<UUID>()
    private var cancellationCallback: TaskGroupCallback? = null

    override fun <T : LegacyBaseWorkRequest> enqueue(workRequestClass: Class<T>, data: WorkRequestData) {

        // Example with batchSize 5: seven enqueues schedule the first five and queue the last two.
        if (activeTaskIds.size < batchSize) {
            val taskId = scheduleWork(
                workRequestClass = workRequestClass,
                data = data
            )

            activeTaskIds.add(taskId)
        } else {
            pendingRequests.add(WorkRequestModel(workRequestClass, data))
        }
    }

    override fun cancel(cancellationCallback: TaskGroupCallback) {
        // Clearing the queue first stops the completions that cancellation triggers from
        // scheduling queued work.
        pendingRequests.clear()
        this.cancellationCallback = cancellationCallback
        cancelTasks()
        // Reports at once when nothing is scheduled; otherwise the last completion reports it.
        notifyIfCancelled()
    }

    /**
     * After cancel(), reports the group cancelled once no scheduled request is left, and only once.
     */
    private fun notifyIfCancelled() {
        if (activeTaskIds.isEmpty()) {
            cancellationCallback?.onGroupCancelled(groupId)
            cancellationCallback = null
        }
    }

    init {
        // Registered in init, after the lists above exist, since Kotlin runs initializers in
        // declaration order.
        setWorkRequestStateCallback(object : WorkRequestStatusCallback {
            override fun onCompleted(workRequestStatus: WorkRequestStatus, id: UUID) {
                Logger.logError("[BatchWorkRequestGroup][setWorkRequestStateCallback][onCompleted] taskId: $id status: $workRequestStatus")

                // An id that is not in the list is ignored by remove.
                activeTaskIds.remove(id)
                notifyIfCancelled()

                // Without a cancel, notifyIfCancelled does nothing and the freed slot goes to the
                // oldest queued request.
                if (pendingRequests.size > 0) {
                    val pendingRequest = pendingRequests[0]
                    pendingRequests.remove(pendingRequest)

                    val taskId = scheduleWork(
                        workRequestClass = pendingRequest.requestClass,
                        data = pendingRequest.requestData
                    )

                    activeTaskIds.add(taskId)
                }
            }

            override fun onStarted(id: UUID) {
                Logger.logError("[BatchWorkRequestGroup][setWorkRequestStateCallback][onStarted] taskId: $id")
            }
        })
    }
}
