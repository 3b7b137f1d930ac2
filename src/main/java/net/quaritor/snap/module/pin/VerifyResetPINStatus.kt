/*
 * Asks the server whether a device's PIN was reset by fetching "DeviceSettings/resetPinStatus"
 * under the device's base URL. When the parsed ResetPinResponse reports a reset, it sends the
 * message "RESET_PIN_VIA_SERVER" with the device id through MessengerUtils. checkPinResetStatus
 * queues a VerifyStatusTask in a SequentialTaskGroup on the TaskPoolManager, and
 * ResetPINStatusWorkRequest runs the same fetch from doWork, taking the device id from its work
 * input. Both routes ignore failures and neither returns the status to its caller, so the message
 * is the only output.
 */
package net.quaritor.snap.module.pin

import messaging.MessengerUtils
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
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper
import preferences.AppSharedPreferences

class VerifyResetPINStatus @Inject constructor(
    val networkHelper: NetworkHelper,
    val appSharedPreferences: AppSharedPreferences,
    val messengerUtils: MessengerUtils,
    val gsonHelper: GsonHelper,
    val taskPoolManager: TaskPoolManager) {

    /**
     * The dependencies come from checkPinResetStatus through the constructor, and the returned 0
     * is fixed and carries no status.
     */
    class VerifyStatusTask(val deviceId: String,
                           val networkHelper: NetworkHelper,
                           val appSharedPreferences: AppSharedPreferences,
                           val messengerUtils: MessengerUtils,
                           val gsonHelper: GsonHelper) : BackgroundTask<Int>() {

        override fun doInBackground(): Int {

            val baseUrl = appSharedPreferences.getBaseUrl(deviceId)
            val mURL = baseUrl + "DeviceSettings/resetPinStatus"

            val request = NetworkRequest()
            request.setUrl(mURL)
            request.setDeviceId(deviceId)

            networkHelper.fetch(request,object : NetworkCallback {
                // A failed fetch is dropped here: no message is sent and nothing is retried.
                override fun onFailure(response: NetworkResponse?) {
                }

                override fun onSuccess(response: NetworkResponse?) {
                    // The response body goes through GsonHelper into ResetPinResponse; if the
                    // response is null, the safe call passes a null body on.
                    val resetPINStatus = gsonHelper.fromJson(response?.getBody(), ResetPinResponse::class.java)
                    // A message goes out only when a reset is reported; a status of not reset ends
                    // the callback with no effect.
                    if(resetPINStatus.isPinReset()) {
                        messengerUtils.sendMessage("RESET_PIN_VIA_SERVER", deviceId)
                    }
                }
            })

            return 0
        }
    }

    class ResetPINStatusWorkRequest(context: Context, workerParameters: WorkerParameters) : LegacyBaseWorkRequest(context, workerParameters) {

        @Inject
        private lateinit var networkHelper: NetworkHelper

        @Inject
        private lateinit var appSharedPreferences: AppSharedPreferences

        @Inject
        private lateinit var messengerUtils: MessengerUtils

        @Inject
        private lateinit var gsonHelper: GsonHelper

        /**
         * Injection runs in init, so all four lateinit fields are set before doWork uses them.
         */
        init {
            ServiceLocator.getInstance().injector.injectMembers(this)
        }

        override fun doWork(): Result {
            // Only the device id is read from the input; this work request takes no listener,
            // unlike the acknowledgement one.
            val deviceId: String = getInputValue(Keys.deviceId) as String

            val baseUrl = appSharedPreferences.getBaseUrl(deviceId)
            val mURL = baseUrl + "DeviceSettings/resetPinStatus"

            val request = NetworkRequest()
            request.setUrl(mURL)
            request.setDeviceId(deviceId)

            networkHelper.fetch(request,object : NetworkCallback {
                // As in VerifyStatusTask, a failure sends nothing.
                override fun onFailure(response: NetworkResponse?) {

                }

                override fun onSuccess(response: NetworkResponse?) {
                    val resetPINStatus = gsonHelper.fromJson(response?.getBody(), ResetPinResponse::class.java)
                    if(resetPINStatus.isPinReset()) {
                        messengerUtils.sendMessage("RESET_PIN_VIA_SERVER", deviceId)
                    }
                }
            })
        
            // The result comes from LegacyBaseWorkRequest and does not depend on what the fetch
            // returned.
            return super.doWork()
        }
    }



    /**
     * The key joins the device id with a fixed suffix; for device "dev42" it is
     * "dev42_CHECK_PIN_STATUS", which is separate from that device's acknowledgement key.
     */
    fun checkPinResetStatus(deviceId: String) {
        taskPoolManager.addTask("${deviceId}_CHECK_PIN_STATUS", VerifyStatusTask(deviceId, networkHelper, appSharedPreferences, messengerUtils, gsonHelper), SequentialTaskGroup::class.java)
    }
}
