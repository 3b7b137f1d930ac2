/*
 * Relays WorkManager state changes for one request to a WorkRequestStatusCallback: RUNNING becomes
 * onStarted, and each terminal state (SUCCEEDED, FAILED, CANCELLED) becomes onCompleted with the
 * matching WorkRequestStatus. The observer holds the LiveData it is attached to so it can detach
 * itself on the first terminal state; ENQUEUED and every other state are only logged.
 */
package net.quaritor.snap.module.newtaskmanager.legacy

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import net.quaritor.snap.module.newtaskmanager.WorkRequestStatus
import net.quaritor.snap.module.newtaskmanager.WorkRequestStatusCallback
import net.quaritor.snap.utils.Logger

class WorkRequestStateObserver constructor(
    val workRequestStatusCallback: WorkRequestStatusCallback,
    val workInfoLiveData: LiveData<WorkInfo>,
) : Observer<WorkInfo> {
    override fun onChanged(workInfo: WorkInfo) {

        when (val state = workInfo.state) {
            WorkInfo.State.ENQUEUED -> {
                Logger.logError("[LegacyWorkPoolManager][addTaskGroupCallback] workInfo task:" + workInfo.id + " state: " + state + " tag: :" + workInfo.tags)
            }

            WorkInfo.State.RUNNING -> {
                // Called on every RUNNING emission, so a callback may see onStarted more than once
                // for the same id.
                workRequestStatusCallback.onStarted(workInfo.id)
            }

            WorkInfo.State.SUCCEEDED -> {
                // Detaching before the callback means no later emission reaches this observer, so
                // onCompleted runs once per request; without it the forever-observer would stay
                // registered.
                this.let {
                    workInfoLiveData.removeObserver(it)
                }

                workRequestStatusCallback.onCompleted(WorkRequestStatus.SUCCESS, workInfo.id)
            }

            WorkInfo.State.FAILED -> {
                this.let {
                    workInfoLiveData.removeObserver(it)
                }

                workRequestStatusCallback.onCompleted(WorkRequestStatus.FAILED, workInfo.id)
            }

            WorkInfo.State.CANCELLED -> {
                this.let {
                    workInfoLiveData.removeObserver(it)
                }
                workRequestStatusCallback.onCompleted(WorkRequestStatus.CANCELLED, workInfo.id)
            }

            else -> {
                Logger.logError("[LegacyWorkPoolManager][addTaskGroupCallback] workInfo task:" + workInfo.id + " state: " + state + " tag: :" + workInfo.tags)
            }
        }
    }
}
