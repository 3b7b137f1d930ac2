/*
 * Runs one workflow push as a background worker: doWork reads the request parameters, the push
 * executor and the caller's callback from the work input, then starts the executor with an
 * internal callback. On success that callback clears the restart flag and either restarts the
 * push, if the stored replication asks for a restart, or shows a toast and reports success. An
 * unauthorized error first refreshes the access token, and TokenRefreshCallback restarts the push
 * if permissions are still stored. Other errors also restart when a restart is pending; otherwise
 * the replication is marked FAILED, a toast is shown and the error is passed on. The fields set in
 * doWork are shared by both callbacks, so doWork must run before either can fire.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.workflow

import android.content.Context
import android.widget.Toast
import androidx.work.WorkerParameters
import app.workflow.model.WorkflowRequestParams
import com.google.inject.Inject
import java.net.HttpURLConnection
import app.state.ReplicationState
import callbacks.WorkFlowPushRequestCallback
import net.quaritor.snap.R
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper
import net.quaritor.snap.database.WorkflowReplicationsDaoHelper
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.idplogin.AccessTokenUpdater
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.module.tokenmanager.TokenCallback
import net.quaritor.snap.module.workflow.requests.WorkFlowPushRequestExecutor
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.UiHelper

/**
 * WorkFlow push tasks executor class.
 */
class WorkFlowPushWorkRequest(context: Context, workerParameters: WorkerParameters) :
        LegacyBaseWorkRequest(context, workerParameters) {

    /**
     * These stay null until doWork reads them from the input; onStopped and the callbacks use them
     * null-safely.
     */
    private var requestExecutor: WorkFlowPushRequestExecutor? = null
    private var internalCallback: WorkFlowPushRequestCallback? = null
    private var completionCallback: WorkFlowPushRequestCallback? = null

    private var workFlowRequestsParams: WorkflowRequestParams? = null

    /**
     * The injected fields are filled by the init block, so each is usable from construction on.
     */
    @Inject
    private lateinit var updateAccessTokenHelper: AccessTokenUpdater
    @Inject
    private lateinit var workFlowReplicationsDaoHelper: WorkflowReplicationsDaoHelper
    @Inject
    private lateinit var workflowPermissionsInfoDaoHelper: WorkflowPermissionsInfoDaoHelper

    @Inject
    private lateinit var context: Context

    @Inject
    private lateinit var uiHelper: UiHelper

    /**
     * Set only by handleError, so it is true once any error has been reported to the completion
     * callback.
     */
    var errored = false

    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    override fun onStopped() {
        super.onStopped()
        // Cancels the running push; does nothing if doWork has not yet set the executor.
        requestExecutor?.cancel()
    }

    fun clearRestartRequired() {
        // Does nothing when there are no request parameters.
        workFlowRequestsParams?.let {
            workFlowReplicationsDaoHelper.updateRestartRequired(
                    it.deviceId,
                    it.appId.toString(),
                    it.environmentId,
                    false
            )
        }
    }

    fun getRequestParams(): WorkflowRequestParams? {
        return workFlowRequestsParams
    }

    fun isErrored() = errored

    fun isReplicationPending(): Boolean {
        // Looks up the stored replication for this device, app, environment and form; with no
        // parameters or no stored entity the result is false.
        workFlowRequestsParams?.apply {
            val pushReplicationsModel = workFlowReplicationsDaoHelper.getReplicationEntity(
                    deviceId,
                    appId.toString(),
                    environmentId,
                    formId
            )
            // The return inside this inline lambda returns from isReplicationPending itself.
            run {
                if (pushReplicationsModel != null) {
                    return pushReplicationsModel.isRestartRequested
                }
            }
        }

        return false
    }

    override fun doWork(): Result {
        Logger.logDebug("[WorkFlowPushWorkRequest][doWork] workflow started")

        // A missing input value leaves the field null, and a null executor later means no push is
        // started.
        this.workFlowRequestsParams = getInputValue(Keys.workFlowRequestsParams) as WorkflowRequestParams?
        this.requestExecutor = getInputValue(Keys.workFlowPushRequestExecutor) as WorkFlowPushRequestExecutor?
        this.completionCallback = getInputValue(Keys.callback) as WorkFlowPushRequestCallback?

        if (isStopped) {
            // A stopped worker skips starting the executor.
            return super.doWork()
        }

        // Kept in a field so resumeWithExecutor and TokenRefreshCallback can restart the push with
        // the same callback.
        internalCallback = object : WorkFlowPushRequestCallback {
            override fun onError(errorCode: Int, message: String) {
                Logger.logDebug("[WorkFlowPushWorkRequest][doInBackground] workflow replication state to failed $workFlowRequestsParams, errorCode $errorCode")

                // With parameters present, this path returns before markFailed;
                // TokenRefreshCallback then decides between restarting and failing.
                if (HttpURLConnection.HTTP_UNAUTHORIZED == errorCode) {
                    workFlowRequestsParams?.apply {
                        updateAccessTokenHelper.updateAccessToken(
                                this@apply.deviceId,
                                appId,
                                environmentId,
                                TokenRefreshCallback(this@WorkFlowPushWorkRequest, this))
                        return
                    }
                } else {
                    // Before failing, a pending restart request turns the error into a fresh push
                    // attempt.
                    requestExecutor?.apply {
                        if (resumeWithExecutor(this))
                            return
                    }
                }

                // The status is set to FAILED before the error is passed on.
                markFailed()
                handleError(errorCode, message)
            }

            override fun onSuccess(nothingToSync: Boolean) {
                // Unless there was nothing to sync, the restart-required flag is cleared before checking
                // whether another push is pending.
                if (!nothingToSync) {
                    clearRestartRequired()
                }

                // If a restart is pending, the push runs again and this success is neither toasted
                // nor reported.
                requestExecutor?.apply {
                    if (resumeWithExecutor(this)) {
                        return
                    }
                }

                Logger.logDebug("[WorkFlowPushWorkRequest][doInBackground] workflow replication state to complete $workFlowRequestsParams")
                if (!nothingToSync) {
                    showSyncResult(true)
                }

                // Reached only when no restart is pending.
                completionCallback?.onSuccess(nothingToSync)
            }
        }

        requestExecutor?.start(workFlowRequestsParams, internalCallback)

        return super.doWork()
    }

    /**
     * Returns true when it has restarted the push, telling the caller to stop handling the current
     * result.
     */
    private fun resumeWithExecutor(requestExecutor: WorkFlowPushRequestExecutor): Boolean {
        if (isReplicationPending()) {
            // The flag is cleared before the restart, so the next result checks freshly stored
            // state.
            clearRestartRequired()
            requestExecutor.start(workFlowRequestsParams, internalCallback)
            return true
        }
        return false
    }

    /**
     * Marks the request as errored, shows the failure message unless the error code is 898
     * and passes the error on to the completion callback.
     */
    private fun handleError(errorCode: Int, message: String) {
        errored = true
        if (898 != errorCode) {
            showSyncResult(false)
        }

        completionCallback?.onError(errorCode, message)
    }

    private fun markStopped() {
        workFlowRequestsParams?.apply {
            workFlowReplicationsDaoHelper.updateReplicationStatus(this.deviceId, this.appId, this.environmentId, ReplicationState.STOPPED)
        }
    }

    private fun markFailed() {
        workFlowRequestsParams?.apply {
            workFlowReplicationsDaoHelper.updateReplicationStatus(this.deviceId, this.appId, this.environmentId, ReplicationState.FAILED)
        }
    }

    private fun showSyncResult(success: Boolean) {
        val successMessage = context.getString(R.string.data_sync_success_message)
        var syncResult = successMessage

        if (!success) {
            syncResult = context.getString(R.string.data_sync_failure_message)

        }
        // Replaces every occurrence of the placeholder; without parameters the inserted name is
        // the text "null".
        syncResult = syncResult.replace(APP_NAME_PLACEHOLDER, workFlowRequestsParams?.appName.toString())
        uiHelper.showToast(syncResult, Toast.LENGTH_LONG)
    }

    /**
     * Resumes the push once the access token is refreshed, if the app still has permissions.
     */
    private class TokenRefreshCallback(private val request: WorkFlowPushWorkRequest, private val params: WorkflowRequestParams) : TokenCallback {
        override fun onSuccess(accessToken: String, refreshToken: String) {
            // With no stored permissions the push is reported as forbidden, without setting the
            // replication status to FAILED.
            val permissionsInfoForApp = request.workflowPermissionsInfoDaoHelper.getPermissionsInfoForApp(params.deviceId, params.appId, params.environmentId.toInt())
            if (permissionsInfoForApp == null) {
                request.handleError(HttpURLConnection.HTTP_FORBIDDEN, "")
                return
            }
            // Restarts with the outer request's own parameters and internal callback, not with
            // params.
            request.requestExecutor?.start(request.workFlowRequestsParams, request.internalCallback)
        }

        override fun onError(errorCode: Int) {
            // A failed token refresh marks the replication FAILED and reports code 1010 in place
            // of the original unauthorized code.
            request.markFailed()
            request.handleError(1010, "")
        }
    }

    companion object {
        /**
         * Matched literally, including the typographic quotes, so a message string holds the app
         * name only if it contains this exact text.
         */
        const val APP_NAME_PLACEHOLDER = "’App name’"
    }
}
