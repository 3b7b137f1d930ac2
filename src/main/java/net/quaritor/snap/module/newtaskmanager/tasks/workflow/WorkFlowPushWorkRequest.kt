/*
 * A WorkManager coroutine worker that runs one workflow push replication as a foreground data-sync
 * job and relays its outcome. doWork reads the request params, the executor and an outer callback
 * from the work input, promotes itself to the foreground, then starts the executor with an
 * internal callback wrapping the outer one. That internal callback reads replication rows through
 * the DAO helpers: a pending restart request starts the executor again instead of reporting, and a
 * 401 refreshes the access token before retrying. Other outcomes update the stored status, show a
 * toast and reach the outer callback; onStopped cancels the executor set in doWork.
 */
package net.quaritor.snap.module.newtaskmanager.tasks.workflow

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.widget.Toast
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.google.inject.Inject
import java.net.HttpURLConnection
import app.state.ReplicationState
import app.workflow.model.WorkflowRequestParams
import callbacks.WorkFlowPushRequestCallback
import net.quaritor.snap.R
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper
import net.quaritor.snap.database.WorkflowReplicationsDaoHelper
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.idplogin.AccessTokenUpdater
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.tasks.BaseWorkRequest
import net.quaritor.snap.module.tokenmanager.TokenCallback
import net.quaritor.snap.module.workflow.requests.WorkFlowPushRequestExecutor
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NotificationUtils
import net.quaritor.snap.utils.UiHelper

class WorkFlowPushWorkRequest(context: Context, workerParameters: WorkerParameters) : 
    BaseWorkRequest(context, workerParameters) {

    // Injected dependencies
    @Inject private lateinit var updateAccessTokenHelper: AccessTokenUpdater
    @Inject private lateinit var workFlowReplicationsDaoHelper: WorkflowReplicationsDaoHelper
    @Inject private lateinit var workflowPermissionsInfoDaoHelper: WorkflowPermissionsInfoDaoHelper
    @Inject private lateinit var context: Context
    @Inject private lateinit var uiHelper: UiHelper
    @Inject private lateinit var notificationUtils: NotificationUtils

    // Work Manager specific fields
    private lateinit var workFlowRequestsParams: WorkflowRequestParams
    /**
     * Kept as a field so tryResumeReplication and the token-refresh retry restart the executor
     * with this same callback rather than a new one.
     */
    private var internalCallback: WorkFlowPushRequestCallback? = null
    private lateinit var workFlowPushRequestExecutor: WorkFlowPushRequestExecutor
    private lateinit var workFlowPushRequestCallback: WorkFlowPushRequestCallback
    
    // Status tracking
    private var errorReported = false

    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    override suspend fun doWork(): Result {
        Logger.logDebug("[WorkFlowPushWorkRequest][doWork] workflow started")

        // Each value must have been stored under its key with exactly this type, or the cast
        // throws and doWork fails before any foreground work starts.
        workFlowRequestsParams = unwrap(Keys.workFlowRequestsParams) as WorkflowRequestParams
        workFlowPushRequestExecutor = unwrap(Keys.workFlowPushRequestExecutor) as WorkFlowPushRequestExecutor
        workFlowPushRequestCallback = unwrap(Keys.callback) as WorkFlowPushRequestCallback

        // The worker is promoted to the foreground before the stop check, so the sync notification
        // appears even when the job then exits at once.
        val info = getForegroundInfo()
        setForeground(info)
        
        // A worker stopped during setForeground returns without ever starting the executor.
        if (isStopped) {
            return super.doWork()
        }

        internalCallback = object : WorkFlowPushRequestCallback {
            override fun onSuccess(nothingToSync: Boolean) {
                // Unless there was nothing to sync, the restart request is cleared before the resume check
                // below.
                if (!nothingToSync) {
                    resetReplicationState()
                }

                // Before reporting the status to the callback, check if the replication needs restart
                if (tryResumeReplication(workFlowPushRequestExecutor)) {
                    return
                }

                Logger.logDebug(
                    "[WorkFlowPushWorkRequest][doInBackground] workflow replication state to complete "
                            + workFlowRequestsParams
                )

                if (!nothingToSync) {
                    updateSyncNotification(true)
                }

                workFlowPushRequestCallback.onSuccess(nothingToSync)
            }

            // Any 401 is routed to a token refresh; every other code first checks for a restart
            // request before being reported as a failure.
            override fun onError(errorCode: Int, message: String?) {
                Logger.logDebug(
                    "[WorkFlowPushWorkRequest][doInBackground] workflow replication state to failed " + workFlowRequestsParams + ", errorCode " + errorCode
                )

                if (HttpURLConnection.HTTP_UNAUTHORIZED == errorCode) {
                    val requestParams = workFlowRequestsParams
                    updateAccessTokenHelper.updateAccessToken(requestParams.deviceId,
                        requestParams.appId, requestParams.environmentId,
                        object : TokenCallback {
                            // On a successful refresh the same params and internal callback are
                            // reused, so a further 401 triggers another refresh.
                            override fun onSuccess(accessToken: String, refreshToken: String) {
                                // Access token updated, resume only if permissions for the app are stored
                                val workflowPermissionsInfo =
                                    workflowPermissionsInfoDaoHelper.getPermissionsInfoForApp(
                                        requestParams.deviceId, requestParams.appId,
                                        requestParams.environmentId.toInt())
                                // No stored permissions for this device, app and environment is
                                // reported as 403 with an empty message, and the replication
                                // status is left unchanged.
                                if (workflowPermissionsInfo == null) {
                                    onReplicationError(HttpURLConnection.HTTP_FORBIDDEN, "")
                                    return
                                }
                                workFlowPushRequestExecutor.start(workFlowRequestsParams, internalCallback)
                            }

                            override fun onError(errorCode: Int) {
                                setReplicationStatusFailed()
                                // A failed refresh marks the replication FAILED and reports code
                                // 1010 without checking for a restart request, unlike the other
                                // error path.
                                onReplicationError(1010, "")
                            }
                        })
                } else {
                    if (tryResumeReplication(workFlowPushRequestExecutor)) {
                        return
                    }

                    setReplicationStatusFailed()

                    onReplicationError(errorCode, message)
                }
            }
        }

        workFlowPushRequestExecutor.start(workFlowRequestsParams, internalCallback)

        return super.doWork()
    }

    /**
     * Shows a long toast with the success or failure resource string, with the app name
     * substituted for APP_NAME_TOKEN.
     */
    private fun updateSyncNotification(isSucceeded: Boolean) {
        val syncStatus = if (isSucceeded) {
            context.getString(R.string.data_sync_success_message)
        } else {
            context.getString(R.string.data_sync_failure_message)
        }
        
        val appName = workFlowRequestsParams.appName
        // APP_NAME_TOKEN must match the placeholder and its quote marks in the string resources
        // exactly, or the app name is not inserted.
        val logMessage = syncStatus.replace(APP_NAME_TOKEN, appName.toString())
        uiHelper.showToast(logMessage, Toast.LENGTH_LONG)
    }

    /**
     * If a restart of the replication was requested, clear the request
     * and start the executor again
     *
     * @param workFlowPushRequestExecutor
     * @return true if the replication was started again, false otherwise
     */
    private fun tryResumeReplication(workFlowPushRequestExecutor: WorkFlowPushRequestExecutor): Boolean {
        // Clearing the flag before restarting keeps a single request from restarting the
        // replication more than once.
        if (isRestartRequested()) {
            resetReplicationState()
            workFlowPushRequestExecutor.start(workFlowRequestsParams, internalCallback)
            return true
        }

        return false
    }

    private fun onReplicationError(errorCode: Int, message: String?) {
        errorReported = true
        // Every code except 898 also shows the failure toast; the outer callback is told in both
        // cases.
        if (898 != errorCode) {
            updateSyncNotification(false)
        }
        workFlowPushRequestCallback.onError(errorCode, message)
    }

    private fun markReplicationStopped() {
        workFlowReplicationsDaoHelper.updateReplicationStatus(
            workFlowRequestsParams.deviceId, workFlowRequestsParams.appId,
            workFlowRequestsParams.environmentId, ReplicationState.STOPPED)
    }

    private fun setReplicationStatusFailed() {
        workFlowReplicationsDaoHelper.updateReplicationStatus(
            workFlowRequestsParams.deviceId, workFlowRequestsParams.appId,
            workFlowRequestsParams.environmentId, ReplicationState.FAILED)
    }

    /**
     * The channel is created before the notification is built. Notification id 2 is fixed, and
     * from API 29 the data-sync service type is passed as well.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        notificationUtils.createNotificationChannel()
        val syncNotification = notificationUtils.getSyncNotification()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                2, syncNotification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(
                2, syncNotification)
        }
    }

    /**
     * Cancelling the executor stops the push that doWork started, after WorkManager's own stop
     * handling.
     */
    override fun onStopped() {
        super.onStopped()
        workFlowPushRequestExecutor.cancel()
    }

    /**
     * Clears the restart-required flag for this device, app and environment; appId is passed as a
     * string here, as in the lookup below.
     */
    fun resetReplicationState() {
        workFlowReplicationsDaoHelper.updateRestartRequired(workFlowRequestsParams.deviceId, workFlowRequestsParams.appId.toString(),
            workFlowRequestsParams.environmentId, false)
    }

    /**
     * @return true if a restart of the replication was requested
     */
    fun isRestartRequested(): Boolean {
        // The lookup also uses formId, and a missing replication row counts as no restart
        // requested.
        val replicationState = workFlowReplicationsDaoHelper.getReplicationEntity(workFlowRequestsParams.deviceId, workFlowRequestsParams.appId.toString(),
            workFlowRequestsParams.environmentId, workFlowRequestsParams.formId)
        return replicationState?.isRestartRequested ?: false
    }

    /**
     * Returns the same flag as getErrorReported.
     */
    fun isErrorReported(): Boolean {
        return errorReported
    }

    fun setErrorReported(errorReported: Boolean) {
        this.errorReported = errorReported
    }

    fun getRequestParams(): WorkflowRequestParams? {
        return workFlowRequestsParams
    }

    fun getErrorReported(): Boolean {
        return errorReported
    }

    companion object {
        /**
         * The token uses typographic quote marks, so a placeholder written with plain apostrophes
         * will not match.
         */
        const val APP_NAME_TOKEN = "’App name’"
    }
}
