package net.quaritor.snap.module.newtaskmanager.taskgroup

import java.util.UUID
import net.quaritor.snap.module.newtaskmanager.TaskGroupCallback
import net.quaritor.snap.module.newtaskmanager.WorkRequestData
import net.quaritor.snap.module.newtaskmanager.WorkRequestStatus
import net.quaritor.snap.module.newtaskmanager.WorkRequestStatusCallback
import net.quaritor.snap.module.newtaskmanager.tasks.BaseWorkRequest
import net.quaritor.snap.utils.Logger

/**
 * ParallelWorkRequestGroup schedules all tasks with the given callback
 * and task result should be notified using callback, once task is completed,
 * same callback could be used to stop or cancelling the task from outside
 */

class ParallelWorkRequestGroup : TaskGroup() {

    /**
     * Ids are added on onStarted, not when scheduled, so only tasks that have reported a start
     * hold back group completion.
     */
    private val startedIds: MutableList<UUID> = mutableListOf()
    private var taskGroupCallback: TaskGroupCallback? = null

    val stateCallback = object : WorkRequestStatusCallback {
        override fun onCompleted(workRequestStatus: WorkRequestStatus, id: UUID) {
            Logger.logError("[ParallelWorkRequestGroup][workRequestStateCallback][onCompleted] task started $id")
            startedIds.remove(id)
            // Completion is reported only after cancel has set a callback and every started task
            // has finished. Clearing the callback makes the report happen once.
            if(taskGroupCallback != null && startedIds.size == 0){
                taskGroupCallback?.onGroupCancelled(this@ParallelWorkRequestGroup.groupId)
                taskGroupCallback = null
            }
        }

        override fun onStarted(id: UUID) {
            Logger.logError("[ParallelWorkRequestGroup][workRequestStateCallback][onStarted] task started $id")
            startedIds.add(id)
        }
    }

    init {
        callback = stateCallback
    }

    /**
     * schedules given worker with work manager
     *
     * @param workRequestClass extending BaseWorkRequest [Worker] implemented workerClass
     * @param data [WorkRequestData] contains work request data to be stored as work request inputData
     */
    override fun <T : BaseWorkRequest> enqueue(workRequestClass: Class<T>, data: WorkRequestData) {
        // The returned id is not kept; tracking starts only when the task reports onStarted.
        scheduleWork(workRequestClass, data)
    }

    override fun cancel(cancellationCallback: TaskGroupCallback) {
        // Set before cancelTasks so completions caused by the cancel reach it. If no started task
        // remains after cancelTasks, the group is reported cancelled here.
        this.taskGroupCallback = cancellationCallback
        cancelTasks()
        if(taskGroupCallback != null && startedIds.size == 0){
            taskGroupCallback?.onGroupCancelled(groupId)
            taskGroupCallback = null
        }
    }
}
