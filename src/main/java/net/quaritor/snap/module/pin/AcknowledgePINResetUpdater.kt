/*
 * Sends a PIN-reset acknowledgement for a device to "resetPin/acknowledge" under the device's
 * stored base URL, then calls the caller's CompletionCallback once the request ends, whether it
 * failed or succeeded. There are two routes to the same request. acknowledgePinReset queues a
 * ResetAckTask on the TaskPoolManager inside a SequentialTaskGroup. AcknowledgePINResetWorkRequest
 * instead reads the device id and the listener from its work input and sends the request from
 * doWork. The task gets its NetworkHelper and AppSharedPreferences through its constructor, while
 * the work request gets them by field injection.
 */
package net.quaritor.snap.module.pin

import android.content.Context
import androidx.work.WorkerParameters
import app.network.NetworkRequest
import app.network.NetworkResponse
import com.google.inject.Inject
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.module.taskmanager.TaskPoolManager
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask
import net.quaritor.snap.module.taskmanager.taskgroup.SequentialTaskGroup
import callbacks.CompletionCallback
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper
import preferences.AppSharedPreferences

class AcknowledgePINResetUpdater @Inject constructor(
    val networkHelper: NetworkHelper,
    val appSharedPreferences: AppSharedPreferences,
    val taskPoolManager: TaskPoolManager) {

    /**
     * The task's Int result is always 0 and says nothing about the request; the outcome reaches
     * the caller only as a call to resetAckListener.
     */
    class ResetAckTask(val deviceId: String,
                       val networkHelper: NetworkHelper,
                       val appSharedPreferences: AppSharedPreferences,
                       val resetAckListener: CompletionCallback) : BackgroundTask<Int>() {

        override fun doInBackground(): Int {

            val baseUrl = appSharedPreferences.getBaseUrl(deviceId)
            val mURL = baseUrl + "resetPin/acknowledge"

            val request = NetworkRequest()
            request.setUrl(mURL)
            request.setDeviceId(deviceId)

            // Both callbacks call the same listener, so callers learn only that the attempt ended,
            // not whether it succeeded.
            networkHelper.sendRequest(request,object : NetworkCallback {
                override fun onFailure(response: NetworkResponse?) {
                    resetAckListener.onComplete()
                }

                override fun onSuccess(response: NetworkResponse?) {
                    resetAckListener.onComplete()
                }
            })

            // This is returned as soon as sendRequest returns, whatever the callback later
            // reports.
            return 0
        }
    }

    class AcknowledgePINResetWorkRequest(context: Context, workerParameters: WorkerParameters) : LegacyBaseWorkRequest(context, workerParameters) {

        @Inject
        private lateinit var networkHelper: NetworkHelper

        @Inject
        private lateinit var appSharedPreferences: AppSharedPreferences

        /**
         * Members are injected from the ServiceLocator during construction, so both lateinit
         * fields are set before doWork reads them.
         */
        init {
            ServiceLocator.getInstance().injector.injectMembers(this)
        }

        override fun doWork(): Result {
            // Each cast throws if the value under its key is not a String or a CompletionCallback.
            val deviceId: String = getInputValue(Keys.deviceId) as String
            val resetAckListener: CompletionCallback = getInputValue(Keys.resetAckListener) as CompletionCallback

            val baseUrl = appSharedPreferences.getBaseUrl(deviceId)
            val mURL = baseUrl + "resetPin/acknowledge"

            val request = NetworkRequest()
            request.setUrl(mURL)
            request.setDeviceId(deviceId)

            networkHelper.sendRequest(request,object : NetworkCallback {
                override fun onFailure(response: NetworkResponse?) {
                    resetAckListener.onComplete()
                }

                override fun onSuccess(response: NetworkResponse?) {
                    resetAckListener.onComplete()
                }
            })

            // The result comes from LegacyBaseWorkRequest and does not reflect the outcome of the
            // request.
            return super.doWork()
        }
    }



    /**
     * The key joins the device id with a fixed suffix; for device "dev42" it is
     * "dev42_ACK_PIN_RESET_COMPLETE", so each device has its own key.
     */
    fun acknowledgePinReset(deviceId: String, resetAckListener: CompletionCallback) {
        taskPoolManager.addTask("${deviceId}_ACK_PIN_RESET_COMPLETE", ResetAckTask(deviceId, networkHelper, appSharedPreferences, resetAckListener), SequentialTaskGroup::class.java)
    }
}
