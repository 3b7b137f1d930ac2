package net.quaritor.snap.module.newtaskmanager.legacy.tasks

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.Worker
import androidx.work.WorkerParameters
import net.quaritor.snap.module.newtaskmanager.WorkDataStore

/**
 * A blocking worker whose input is the [net.quaritor.snap.module.newtaskmanager.WorkRequestData]
 * that [net.quaritor.snap.module.newtaskmanager.legacy.LegacyWorkPoolManager] stored for it.
 */
abstract class LegacyBaseWorkRequest(context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {

    private val dataId: String? = workerParameters.inputData.getString("dataId")

    fun getInputValue(key: String): Any? = WorkDataStore.getWorkData(dataId)?.get(key)

    private val cleanups = mutableListOf<() -> Unit>()

    /** Registers an action that runs when the request ends (in this base's [doWork]). */
    fun addCleanup(action: () -> Unit) {
        cleanups.add(action)
    }

    fun runOnUiThread(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    /** Ends the request: its stored input is dropped. */
    override fun doWork(): Result {
        WorkDataStore.removeWorkData(dataId)
        cleanups.forEach { it() }
        cleanups.clear()
        return Result.success()
    }
}
