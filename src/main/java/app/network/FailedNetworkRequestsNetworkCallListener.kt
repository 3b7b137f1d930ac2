package app.network

import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger

import net.quaritor.snap.database.room.dao.failednetworkrequests.FailedNetworkRequestsDaoManager
import net.quaritor.snap.module.cordova.CordovaUtils
import net.quaritor.snap.module.settings.NetworkSettingHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkCallback

import org.apache.cordova.CallbackContext

/**
 * A NetworkCallback implementation for FailedNetworkRequests.
 * Intended to delete resolved requests and update pending table refreshes
 *
 * @param networkSettingHelperAndroidM is used for checking the state of the network connection
 * @param failedNetworkRequestsDaoManager is used for deleting resolved failed network requests
 * @param failedNetworkRequest is the failed network request this listener corresponds to
 * @param totalCount is the number of failed network response total
 * @param processedCount is the number of failed network requests processed
 */
class FailedNetworkRequestsNetworkCallListener(
    private val networkSettingHelperAndroidM: NetworkSettingHelper,
    private val failedNetworkRequestsDaoManager: FailedNetworkRequestsDaoManager,
    private val failedNetworkRequest: FailedNetworkRequest,
    private val totalCount: Int,
    private val processedCount: AtomicInteger,
    private val callbackContext: CallbackContext?
) : NetworkCallback {

    private fun checkCompletion() {
        // Remember the widget of this request so its table gets refreshed
        val pendingTableRefreshes = NetworkSettingHelper.pendingTableRefreshes
        val callbackContextMapKey = CordovaUtils.getCallbackContextMapKey(
            failedNetworkRequest.environmentId,
            failedNetworkRequest.appId.toString()
        )
        // Each widget id is stored once per key, however many of its requests were retried.
        pendingTableRefreshes.computeIfAbsent(callbackContextMapKey) { CopyOnWriteArraySet() }
            .add(failedNetworkRequest.widgetId)

        // Only the call whose increment makes the count equal totalCount finishes the batch; with
        // totalCount zero this never happens.
        if (processedCount.incrementAndGet() == totalCount) {
            Logger.logInfo("[FailedNetworkRequestsNetworkCallListener][checkCompletion] $totalCount cached failed requests retying completed")

            callbackContext?.let {
                Logger.logDebug("[FailedNetworkRequestsNetworkCallListener][checkCompletion] replying with success to callbackContext")
                // Sends the number of map keys awaiting refresh, not the number of requests.
                callbackContext.success(NetworkSettingHelper.pendingTableRefreshes.size)
            }

            NetworkSettingHelper.requestPendingTableRefreshes()

            // Reset before unlocking so a batch started after the lock is released counts from
            // zero.
            processedCount.set(0)
            NetworkSettingHelper.retryLock.unlock()
        }
    }

    override fun onFailure(response: NetworkResponse) {
        // A zero status code or an unvalidated network keeps the stored request for a later retry.
        if (response.statusCode != 0 && networkSettingHelperAndroidM.hasValidatedNetwork()) {
            failedNetworkRequestsDaoManager.delete(failedNetworkRequest)
        }

        // Counted whether or not the request was deleted, so the batch can still complete.
        checkCompletion()
    }

    override fun onSuccess(response: NetworkResponse) {
        failedNetworkRequestsDaoManager.delete(failedNetworkRequest)
        checkCompletion()
    }
}
