package net.quaritor.snap.module.newtaskmanager.taskgroup

import java.util.UUID
import net.quaritor.snap.module.newtaskmanager.TaskGroupCallback
import net.quaritor.snap.module.newtaskmanager.WorkRequestData
import net.quaritor.snap.module.newtaskmanager.WorkRequestModel
import net.quaritor.snap.module.newtaskmanager.WorkRequestStatus
import net.quaritor.snap.module.newtaskmanager.WorkRequestStatusCallback
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.WorkRequestGroup
import net.quaritor.snap.utils.Logger

/**
 * BatchWorkRequestGroup limits number of tasks running in parallel
 * if tasks running are more than max allowed tasks, remaining tasks are stored in pending list
 * and executed later when any of the running task is completed
 */
open class LegacyBatchWorkRequestGroup(val maxConcurrent: Int = 5) : WorkRequestGroup(){

    /**
     * Ids scheduled by this group. enqueue adds to it only while its size is below maxConcurrent.
     */
    private val runningIds = mutableListOf<UUID>()
    private val pendingRequests = mutableListOf<WorkRequestModel<out LegacyBaseWorkRequest>>()
    private var cancellationCallback: TaskGroupCallback? = null

    init {
        callback = object : WorkRequestStatusCallback {
            override fun onCompleted(workRequestStatus: WorkRequestStatus, id: UUID) {
                Logger.logError("[BatchWorkRequestGroup][setWorkRequestStateCallback][onCompleted] taskId: $id status: $workRequestStatus")
                // A completion frees one slot. The oldest pending request is scheduled next, first
                // in, first out.
                runningIds.remove(id)
                notifyIfCancelled()
                if (pendingRequests.size > 0) {
                    val pendingRequest = pendingRequests[0]
                    pendingRequests.remove(pendingRequest)
                    // Only one pending request is started for each completion, so the number
                    // running stays at its level.
                    val uuid = scheduleWork(pendingRequest.requestClass, pendingRequest.requestData)
                    runningIds.add(uuid)
                }
            }

            override fun onStarted(id: UUID) {
                Logger.logError("[BatchWorkRequestGroup][setWorkRequestStateCallback][onStarted] taskId: $id")
            }
        }
    }

    /**
     * if fewer tasks than maxConcurrent are running, schedules given worker with work manager
     * otherwise adds them in pending list
     * so that pending tasks could be scheduled later.
     *
     * @param workRequestClass extending BaseWorkRequest [Worker] implemented workerClass
     * @param data [WorkRequestData] contains work request data to be stored as work request inputData
     */
    override fun <T : LegacyBaseWorkRequest> enqueue(workRequestClass: Class<T>, data: WorkRequestData) {
        // With maxConcurrent 5, the sixth call is stored in pendingRequests until a task
        // completes. With 0, enqueue schedules nothing.
        if(runningIds.size < maxConcurrent){
            val uuid = scheduleWork(workRequestClass, data)
            runningIds.add(uuid)
        }else {
            val requestModel = WorkRequestModel(workRequestClass, data)
            // Pending requests keep their class and data so they can be scheduled later unchanged.
            pendingRequests.add(requestModel)
        }
    }

    override fun cancel(cancellationCallback: TaskGroupCallback) {
        pendingRequests.clear()
        this.cancellationCallback = cancellationCallback
        cancelTasks()
        notifyIfCancelled()
    }

    /**
     * After cancel(), reports the group cancelled once no scheduled request is left, and only once.
     */
    private fun notifyIfCancelled() {
        if (runningIds.isEmpty()) {
            cancellationCallback?.onGroupCancelled(groupId)
            cancellationCallback = null
        }
    }
}
