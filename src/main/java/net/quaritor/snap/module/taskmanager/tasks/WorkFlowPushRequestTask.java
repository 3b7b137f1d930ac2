/*
 * Runs one workflow push for a device, app and environment. It turns the executor's outcomes into
 * replication-status updates, toasts and calls on the caller's callback. doInBackground builds
 * pushRequestCallback and starts the executor with it, and every restart reuses that same
 * callback. The flow therefore loops until it ends in a success or an error report. A 401 triggers
 * an access-token refresh, while any other error, or a success, first checks whether the
 * replication record asks for a restart. Cancelling the task also cancels the executor.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import android.content.Context;
import android.widget.Toast;

import app.room.entity.WorkFlowReplicationsEntity;
import app.workflow.model.WorkflowRequestParams;
import app.state.ReplicationState;
import callbacks.WorkFlowPushRequestCallback;
import net.quaritor.snap.R;
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper;
import net.quaritor.snap.database.WorkflowReplicationsDaoHelper;
import net.quaritor.snap.module.idplogin.AccessTokenUpdater;
import net.quaritor.snap.module.tokenmanager.TokenCallback;
import net.quaritor.snap.module.workflow.requests.WorkFlowPushRequestExecutor;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;

public class WorkFlowPushRequestTask extends BackgroundTask<Void> {

    /**
     * The text inside the sync message strings that showSyncMessage replaces with the access type
     * of the request.
     */
    private static final String APP_NAME_PLACEHOLDER = "\u2019App name\u2019";
    private final WorkflowRequestParams workFlowRequestsParams;
    private final String deviceId;
    /**
     * The replication DAO calls take the app id as this text form, while markFailed and
     * markStopped pass the integer from the params instead.
     */
    private final String appIdText;
    private final String environmentId;
    private final String formId;
    private final WorkFlowPushRequestCallback workFlowPushRequestCallback;
    private boolean failed;
    private final AccessTokenUpdater updateAccessTokenHelper;
    private final WorkflowReplicationsDaoHelper workFlowReplicationsDaoHelper;
    private final WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper;
    private final WorkFlowPushRequestExecutor workFlowPushRequestExecutor;
    private final Context context;
    private final UiHelper uiHelper;
    /**
     * Assigned in doInBackground and reused for every restart. It is null until then, so
     * retryIfReplicationPending must not run before doInBackground.
     */
    private WorkFlowPushRequestCallback pushRequestCallback;

    public WorkFlowPushRequestTask(
            WorkflowRequestParams workFlowRequestsParams,
            WorkFlowPushRequestCallback workFlowPushRequestCallback,
            AccessTokenUpdater updateAccessTokenHelper,
            WorkflowReplicationsDaoHelper workFlowReplicationsDaoHelper,
            WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper,
            WorkFlowPushRequestExecutor workFlowPushRequestExecutor,
            Context context,
            UiHelper uiHelper) {

        this.workFlowRequestsParams = workFlowRequestsParams;
        deviceId = workFlowRequestsParams.getDeviceId();
        appIdText = Integer.toString(workFlowRequestsParams.getAppId());
        environmentId = workFlowRequestsParams.getEnvironmentId();
        formId = workFlowRequestsParams.getFormId();
        this.workFlowPushRequestCallback = workFlowPushRequestCallback;
        this.updateAccessTokenHelper = updateAccessTokenHelper;
        this.workFlowReplicationsDaoHelper = workFlowReplicationsDaoHelper;
        this.workflowPermissionsInfoDaoHelper = workflowPermissionsInfoDaoHelper;
        this.workFlowPushRequestExecutor = workFlowPushRequestExecutor;
        this.context = context;
        this.uiHelper = uiHelper;
    }

    private void showSyncMessage(boolean syncSuccess) {
        final String successMessage = context.getString(R.string.data_sync_success_message);
        String message = syncSuccess ? successMessage : context.getString(R.string.data_sync_failure_message);
        // Every occurrence of the placeholder is replaced; a message without it is shown
        // unchanged.
        message = message.replace(APP_NAME_PLACEHOLDER, String.valueOf(workFlowRequestsParams.getAccessType()));

        uiHelper.showToast(message, Toast.LENGTH_LONG);
    }

    /**
     * When a restart is requested, this clears the restart flag through saveReplicationState and
     * then starts the executor again with the shared callback. The return value says whether that
     * happened.
     */
    private boolean retryIfReplicationPending(WorkFlowPushRequestExecutor workFlowPushRequestExecutor) {
        boolean replicationPending = isReplicationPending();

        if (replicationPending) {
            saveReplicationState();
            workFlowPushRequestExecutor.start(workFlowRequestsParams, pushRequestCallback);
        }

        return replicationPending;
    }

    private void handleError(int errorCode, String response) {
        failed = true;
        // Error code 898 reaches the caller without a failure toast. Every other code, including
        // the 1010 and 403 raised in this class, shows one.
        if (898 != errorCode) {
            showSyncMessage(false);
        }
        workFlowPushRequestCallback.onError(errorCode, response);
    }

    /**
     * Sets the record for this device, app and environment to STOPPED, using the integer app id.
     */
    private void markStopped() {
        workFlowReplicationsDaoHelper.updateReplicationStatus(workFlowRequestsParams.getDeviceId(),
                workFlowRequestsParams.getAppId(),
                workFlowRequestsParams.getEnvironmentId(),
                ReplicationState.STOPPED);
    }

    private void markFailed() {
        workFlowReplicationsDaoHelper.updateReplicationStatus(workFlowRequestsParams.getDeviceId(),
                workFlowRequestsParams.getAppId(),
                workFlowRequestsParams.getEnvironmentId(),
                ReplicationState.FAILED);
    }

    /*
     * Clears the restart-required flag of this replication.
     */
    public void saveReplicationState() {
        // Keyed by deviceId, appIdText and environmentId only, while isReplicationPending also matches
        // formId.
        workFlowReplicationsDaoHelper.updateRestartRequired(deviceId, appIdText, environmentId, false);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancels the executor too, because doInBackground checks for cancellation only once,
        // before it starts the executor.
        workFlowPushRequestExecutor.cancel();
    }

    @Override
    protected Void doInBackground() {
        Logger.logDebug("[WorkFlowPushRequestTask][doInBackground] workflow started");
        // A task cancelled before this point never starts the executor and leaves
        // pushRequestCallback null.
        if (isCancelled()) {
            return null;
        }

        pushRequestCallback = new WorkFlowPushRequestCallback() {
            @Override
            public void onError(final int errorCode, final String response) {
                    Logger.logDebug("[WorkFlowPushRequesttask][doInBackground] workflow replication state to failed "
                            + workFlowRequestsParams + ", errorCode " + errorCode);
                    if (401 == errorCode) {
                        // appIdText comes from Integer.toString, so parsing it back cannot fail.
                        // environmentId must be numeric or parseInt throws here
                        // and at the permissions lookup.
                        updateAccessTokenHelper.updateAccessToken(deviceId, Integer.parseInt(appIdText), environmentId,new TokenCallback(){
                            @Override
                            public void onError(int errorCode) {
                                // A failed refresh marks the replication FAILED and reports error
                                // code 1010 with an empty response.
                                markFailed();
                                handleError(1010, "");
                            }

                            @Override
                            public void onSuccess(String accessToken, String refreshToken) {
                                // After a refresh, the push restarts only if permissions info
                                // exists for this app and environment. Otherwise 403 is reported
                                // and the record is not marked FAILED.
                                if(null == workflowPermissionsInfoDaoHelper.getPermissionsInfoForApp(deviceId, workFlowRequestsParams.getAppId(), Integer.parseInt(environmentId))) {
                                    handleError(403, "");
                                } else {
                                    workFlowPushRequestExecutor.start(workFlowRequestsParams, pushRequestCallback);
                                }
                            }
                        });
                    } else {

                        /*
                         * Restarts the push when the replication asks for a restart.
                         */
                        if(retryIfReplicationPending(workFlowPushRequestExecutor)) {
                            return;
                        }

                        // Reached only when no restart was requested: the record is marked FAILED
                        // before the error toast and before the caller's onError.
                        markFailed();
                        handleError(errorCode, response);
                    }
            }

            @Override
            public void onSuccess(final boolean nothingToSync) {
                // When nothingToSync is true, the restart flag is left as it is and no success
                // toast is shown.
                if(!nothingToSync) {
                    saveReplicationState();
                }

                /*
                 * Restarts the push when the replication asks for a restart.
                 */
                if(retryIfReplicationPending(workFlowPushRequestExecutor)) {
                    return;
                }

                Logger.logDebug("[WorkFlowPushRequesttask][doInBackground] workflow replication state to complete "
                        + workFlowRequestsParams);

                if(!nothingToSync) {
                    showSyncMessage(true);
                }

                // The caller hears of success only when no restart was requested. A restart defers
                // this call until a later run of the push ends.
                workFlowPushRequestCallback.onSuccess(nothingToSync);
            }
        };
        workFlowPushRequestExecutor.start(workFlowRequestsParams, pushRequestCallback);
        return null;
    }

    public WorkflowRequestParams getWorkFlowRequestsParams() {
        return workFlowRequestsParams;
    }

    public boolean isReplicationPending() {
        final WorkFlowReplicationsEntity replicationEntity = workFlowReplicationsDaoHelper.getReplicationEntity(deviceId, appIdText, environmentId, formId);
        // True only when a record for this device, app, environment and form exists and requests a
        // restart. A missing record counts as not pending.
        return null != replicationEntity && replicationEntity.isRestartRequested();
    }

    public boolean isFailed() {
        // Set by handleError and never reset by this class.
        return failed;
    }

}
