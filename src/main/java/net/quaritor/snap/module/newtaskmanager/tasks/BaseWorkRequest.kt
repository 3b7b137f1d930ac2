package net.quaritor.snap.module.newtaskmanager.tasks

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import net.quaritor.snap.module.newtaskmanager.WorkDataStore

/**
 * A coroutine worker whose input is the [net.quaritor.snap.module.newtaskmanager.WorkRequestData]
 * that its task group stored for it.
 */
abstract class BaseWorkRequest(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    private val dataId: String? = workerParameters.inputData.getString("dataId")

    fun unwrap(key: String): Any? = WorkDataStore.getWorkData(dataId)?.get(key)

    /** Ends the request: its stored input is dropped. */
    override suspend fun doWork(): Result {
        WorkDataStore.removeWorkData(dataId)
        return Result.success()
    }
}
