package net.quaritor.snap.module.newtaskmanager.tasks

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.await
import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.quaritor.snap.module.newtaskmanager.WorkDataStore

/**
 * A coroutine worker whose input is the [net.quaritor.snap.module.newtaskmanager.WorkRequestData]
 * that its task group stored for it. Unlike CoroutineWorker, [onStopped] stays open to the
 * requests that tell their executor of a stop; a stop cancels the running [doWork].
 */
abstract class BaseWorkRequest(context: Context, workerParameters: WorkerParameters) :
    ListenableWorker(context, workerParameters) {

    private val dataId: String? = workerParameters.inputData.getString("dataId")

    private val job = Job()

    fun unwrap(key: String): Any? = WorkDataStore.getWorkData(dataId)?.get(key)

    /** Ends the request: its stored input is dropped. */
    open suspend fun doWork(): Result {
        WorkDataStore.removeWorkData(dataId)
        return Result.success()
    }

    /** The notification of a request that runs as a foreground service. */
    open suspend fun getForegroundInfo(): ForegroundInfo =
        throw IllegalStateException("Not implemented")

    suspend fun setForeground(foregroundInfo: ForegroundInfo) {
        setForegroundAsync(foregroundInfo).await()
    }

    /** Runs [action] on the main thread. */
    fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    override fun startWork(): ListenableFuture<Result> = launchFuture { doWork() }

    override fun getForegroundInfoAsync(): ListenableFuture<ForegroundInfo> =
        launchFuture { getForegroundInfo() }

    override fun onStopped() {
        super.onStopped()
        job.cancel()
    }

    private fun <T> launchFuture(block: suspend () -> T): ListenableFuture<T> {
        val future = SettableFuture.create<T>()
        CoroutineScope(Dispatchers.Default + job).launch {
            try {
                future.set(block())
            } catch (e: kotlinx.coroutines.CancellationException) {
                future.cancel(true)
            } catch (t: Throwable) {
                future.setException(t)
            }
        }
        return future
    }
}
