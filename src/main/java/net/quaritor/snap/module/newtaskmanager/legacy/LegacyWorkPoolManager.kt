/*
 * Enqueues one-off WorkManager requests for LegacyBaseWorkRequest subclasses and reports each
 * request's lifecycle to a caller-supplied callback. The request data goes into WorkDataStore, and
 * only its key travels in the WorkManager input data. A WorkRequestStateObserver is then attached
 * on the main thread and relays state changes until a terminal state. The tag given to each
 * request lets cancelWorkByTag cancel them together, after which their observers report CANCELLED.
 */
package net.quaritor.snap.module.newtaskmanager.legacy

import android.content.Context
import android.os.Build
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.google.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.quaritor.snap.module.newtaskmanager.WorkDataStore
import net.quaritor.snap.module.newtaskmanager.WorkRequestData
import net.quaritor.snap.module.newtaskmanager.WorkRequestStatusCallback
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.GsonHelper
import java.util.UUID

class LegacyWorkPoolManager @Inject constructor(
    context: Context,
    val gsonHelper: GsonHelper,
) {
    /**
     * Obtained once from the given context and reused for enqueueing, cancelling and observing.
     */
    private var workManager = WorkManager.getInstance(context)

    fun cancelWorkByTag(tag: String) {
        workManager.cancelAllWorkByTag(tag)
    }

    fun <T : LegacyBaseWorkRequest> enqueueWork(
        kClass: Class<T>,
        tag: String,
        data: WorkRequestData,
        workRequestStateCallback: WorkRequestStatusCallback,
    ): UUID {
        // The data object never goes into WorkManager; the worker only receives the key stored
        // under "dataId" below.
        val dataId = WorkDataStore.saveWorkData(data)
        val inputData: Data.Builder = Data.Builder()
        inputData.putString("dataId", dataId)

        val oneTimeWorkBuilder = OneTimeWorkRequest.Builder(kClass)
        // Expedited work needs API 31; with this policy a request runs as ordinary work when the
        // expedited quota is used up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            oneTimeWorkBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        }
        val workRequest = oneTimeWorkBuilder
            .addTag(tag)
            .setInputData(inputData.build())
            .build()

        workManager.enqueue(workRequest)

        // observeForever must be called on the main thread, hence Dispatchers.Main; launch returns
        // at once, so the id is returned before the observer is attached.
        GlobalScope.launch(Dispatchers.Main) { // launch a new coroutine and continue
            // forwards [WorkInfo] changes of the request to the callback
            val workInfoLiveData = workManager.getWorkInfoByIdLiveData(workRequest.id)
            val observer = WorkRequestStateObserver(workRequestStateCallback, workInfoLiveData)
            workInfoLiveData
                .observeForever(
                    observer
                )
        }

        return workRequest.id
    }
}
