/*
 * Turns WorkManager state changes for one work request into calls on a WorkRequestStatusCallback:
 * RUNNING reports a start, and each terminal state detaches this observer and then reports
 * completion.
 */
package net.quaritor.snap.module.newtaskmanager

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import net.quaritor.snap.utils.Logger

class WorkInfoObserver(
    val workRequestStatusCallback: WorkRequestStatusCallback, val workInfoLiveData: LiveData<WorkInfo>
) : Observer<WorkInfo> {
    override fun onChanged(workInfo: WorkInfo) {
        when (workInfo.state) {
            // Queued work, like the remaining states in the else branch such as BLOCKED, is only
            // logged and never reaches the callback.
            WorkInfo.State.ENQUEUED ->
                Logger.logError("[WorkPoolManager][addTaskGroupCallback] workInfo task:${workInfo.id} state: ${workInfo.state} " +
                        "tag: :${workInfo.tags}"
                )

            WorkInfo.State.RUNNING -> workRequestStatusCallback.onStarted(workInfo.id)

            WorkInfo.State.SUCCEEDED -> {
                // Detaching before the callback means that no later emission from this LiveData
                // reaches the callback.
                workInfoLiveData.removeObserver(this)
                workRequestStatusCallback.onCompleted(WorkRequestStatus.SUCCESS, workInfo.id)
            }

            WorkInfo.State.FAILED -> {
                workInfoLiveData.removeObserver(this)
                workRequestStatusCallback.onCompleted(WorkRequestStatus.FAILED, workInfo.id)
            }

            WorkInfo.State.CANCELLED -> {
                workInfoLiveData.removeObserver(this)
                workRequestStatusCallback.onCompleted(WorkRequestStatus.CANCELLED, workInfo.id)
            }

            else -> Logger.logError("[WorkPoolManager][addTaskGroupCallback] workInfo task:${workInfo.id} state: ${workInfo.state} tag: :${workInfo.tags}")
        }
    }
}
