/*
 * Pushes locally stored workflow records for one device, app, environment and form to the server.
 * start() records these ids and, unless cancelled, createNetworkRequest reads pending record JSON
 * from the device database and builds one create request from all of them. It passes that request,
 * with the prepared POST, to the S3 upload manager. When the upload manager calls
 * onAssetUploadResult, the POST is queued as a task in a per-device task group, and
 * WorkFlowPushResponseListener handles its reply. A successful, retryable reply deletes the pushed
 * records and calls executeRequest, which may start another push. The executor's cancelled flag
 * and each listener's own flag turn later results into error 898.
 */
package net.quaritor.snap.module.workflow.requests;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.inject.Inject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import callbacks.WorkFlowAssetUploadCallback;
import callbacks.WorkFlowPushRequestCallback;

import net.quaritor.snap.database.AppElementsAccessTypeDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;
import net.quaritor.snap.module.taskmanager.taskgroup.SequentialTaskGroup;
import net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequest;
import net.quaritor.snap.module.workflow.parsers.WorkFlowCreateRequestParser;
import net.quaritor.snap.module.workflow.requests.s3.WorkFlowS3UploadManager;
import net.quaritor.snap.module.workflow.requests.s3.WorkFlowS3UploadRequest;
import net.quaritor.snap.module.workflow.utils.WorkflowNetworkUtils;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkHelper;

import app.network.AuthType;
import app.network.EnvironmentConfig;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import app.workflow.model.WorkflowRequestParams;

import access.AccessType;

import responses.PushResponse;
import sqlite.SqLiteContractManager;
import records.AppRecordData;
import preferences.AppSharedPreferences;
import room.entities.AppElementAccess;
import app.records.AppDataContract;
import app.records.AppStore;
import app.records.RecordContract;
import app.records.RecordDeleteHelper;

import org.jetbrains.annotations.NotNull;

public class WorkFlowPushRequestExecutor implements WorkFlowAssetUploadCallback {

    private final GsonHelper gsonHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final NetworkHelper networkHelper;
    private final WorkFlowCreateRequestParser workFlowRequestParser;
    private final SqLiteContractManager sqLiteContractManager;
    private final WorkFlowS3UploadManager workFlowS3UploadManager;
    private final WorkflowNetworkUtils workflowNetworkUtils;

    /**
     * Set only by cancel() and never cleared, so a cancelled executor skips all later pushes.
     * start(), executeRequest and onAssetUploadResult each check it.
     */
    private boolean cancelled;
    private WorkFlowPushRequestCallback callback;
    private WorkflowRequestParams workFlowRequestsParams;
    /**
     * These default to "" and 0 until start() fills them. cancel(), the log lines, the DAO lookups
     * and the task group name all read them.
     */
    private String deviceId = "";
    private int appId;
    private String environmentId = "";
    /**
     * Passed to getRecordJsonList together with the device, app, environment, user and form
     * filters.
     */
    private static final int MAX_RETRY_COUNT = 5;

    private final TaskPoolManager taskPoolManager;
    private final AppElementsAccessTypeDaoHelper appElementsAccessTypeDaoHelper;

    public WorkFlowPushRequestExecutor(GsonHelper gsonHelper,
                                       AppSharedPreferences appSharedPreferences,
                                       NetworkHelper networkHelper,
                                       WorkFlowCreateRequestParser workFlowRequestParser,
                                       SqLiteContractManager sqLiteContractManager,
                                       WorkFlowS3UploadManager workFlowS3UploadManager,
                                       WorkflowNetworkUtils workflowNetworkUtils,
                                       TaskPoolManager taskPoolManager,
                                       AppElementsAccessTypeDaoHelper appElementsAccessTypeDaoHelper) {
        this.gsonHelper = gsonHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.networkHelper = networkHelper;
        this.workFlowRequestParser = workFlowRequestParser;
        this.sqLiteContractManager = sqLiteContractManager;
        this.workFlowS3UploadManager = workFlowS3UploadManager;
        this.workflowNetworkUtils = workflowNetworkUtils;
        this.taskPoolManager = taskPoolManager;
        this.appElementsAccessTypeDaoHelper = appElementsAccessTypeDaoHelper;

    }

    /**
     * The ids are stored before the cancelled check, so a cancelled start still logs the right
     * device and app.
     */
    public void start(WorkflowRequestParams workFlowRequestsParams, WorkFlowPushRequestCallback callback) {
        this.workFlowRequestsParams = workFlowRequestsParams;
        deviceId = workFlowRequestsParams.getDeviceId();
        appId = workFlowRequestsParams.getAppId();
        environmentId = workFlowRequestsParams.getEnvironmentId();
        this.callback = callback;
        if (cancelled) {
            logCancelled();
        } else {
            createNetworkRequest(workFlowRequestsParams);
        }


    }

    /**
     * Prepares the POST for the pending records, then loads, parses and bundles them and hands
     * everything to the upload manager. It is reached from start() and again from
     * executeRequest().
     */
    private void createNetworkRequest(WorkflowRequestParams workFlowRequestsParams) {
        NetworkRequest networkRequest = new NetworkRequest();

        String deviceId = workFlowRequestsParams.getDeviceId();

        String entityId = workFlowRequestsParams.getEntityId();
        // With no entity id there is no access lookup or EnvironmentConfig. The POST uses user
        // auth and the unprefixed path, for example server +
        // "device/workFlowItemTypes/12/items?appVersionId=3".
        if (entityId == null) {
            networkRequest.setAuthType(AuthType.User);
            networkRequest.setHttpMethod(HttpMethod.POST);
            workflowNetworkUtils.addHeaders(networkRequest, deviceId);
            networkRequest.setUrl(appSharedPreferences.getServerUrl(deviceId) + "device/workFlowItemTypes/" + workFlowRequestsParams.getWorkFlowItemTypeId() + "/items" + "?appVersionId=" + workFlowRequestsParams.getAppVersion());
        } else {
            // The lookup uses the deviceId and appId fields from start(). They match the params as
            // long as the same params object is used throughout.
            AppElementAccess appElementAccess = appElementsAccessTypeDaoHelper.getAppElementAccess(this.deviceId, appId, entityId);
            workFlowRequestsParams.setAccessType(appElementAccess.getAccessType());

            EnvironmentConfig environmentConfig = new EnvironmentConfig(
                    workFlowRequestsParams.getAppId(),
                    workFlowRequestsParams.getEnvironmentId(),
                    workFlowRequestsParams.getFormId(),
                    entityId,
                    AccessType.Companion.fromValue(workFlowRequestsParams.getAccessType()));

            networkRequest.setEnvironmentConfig(environmentConfig);
            networkRequest.setAuthType(AuthType.User);

            String baseUrl = "v3/device/workFlowItemTypes/";
            // Public access switches to device auth and the public path. Any other type keeps user
            // auth and the "v3/" path.
            if (environmentConfig.getAccessType() == AccessType.Public) {
                networkRequest.setAuthType(AuthType.Device);
                baseUrl = "public/device/workFlowItemTypes/";
            }

            networkRequest.setHttpMethod(HttpMethod.POST);

            workflowNetworkUtils.addHeaders(networkRequest, deviceId);
            networkRequest.setUrl(appSharedPreferences.getServerUrl(deviceId) + baseUrl + workFlowRequestsParams.getWorkFlowItemTypeId() + "/items" + "?appVersionId=" + workFlowRequestsParams.getAppVersion());
        }

        // Any exception from loading, parsing or serializing the records becomes onError(899,
        // message) instead of leaving the method.
        try {
            String userSysId = null;
            // Only Private access passes the user's sys id to the record query. No entity id,
            // Public access or any other type passes null.
            if (entityId != null) {
                AppElementAccess appElementAccess = appElementsAccessTypeDaoHelper.getAppElementAccess(this.deviceId, appId, entityId);
                AccessType accessType = AccessType.Companion.fromValue(appElementAccess.getAccessType());
                if (accessType == AccessType.Public) {

                } else if (accessType == AccessType.Private) {
                    userSysId = workFlowRequestsParams.getUserSysId();
                }
            }
            List<String> appRecordDataJsonList = ((AppDataContract) getWorkFlowItemDao(this.deviceId)).getRecordJsonList(
                    deviceId,
                    workFlowRequestsParams.getAppId(),
                    workFlowRequestsParams.getEnvironmentId(),
                    userSysId,
                    MAX_RETRY_COUNT,
                    workFlowRequestsParams.getFormId()
            );
            if (appRecordDataJsonList.isEmpty()) {
                // No pending records left to push.
                callback.onSuccess(true);
                return;
            }

            ArrayList<AppRecordData> appRecordDataList = new ArrayList<>();
            // Each stored JSON string becomes one AppRecordData, in the order the query returned
            // them. This list is later the source of the asset ids deleted after a push.
            for (String appRecordDataJson : appRecordDataJsonList) {
                appRecordDataList.add(gsonHelper.fromJson(appRecordDataJson, AppRecordData.class));
            }

            // All records go into one create request, so one POST carries the whole batch.
            WorkFlowCreateRequest createRequest = workFlowRequestParser.buildCreateRequests(appRecordDataList);
            String requestBody = gsonHelper.toJson(createRequest);

            networkRequest.setBody(requestBody);
            networkRequest.setTimeout(300000);
            // The upload request bundles the params, this executor as callback, the records and
            // the prepared POST. The upload manager gives it back through onAssetUploadResult.
            WorkFlowS3UploadRequest wfs3UploadRequest = new WorkFlowS3UploadRequest(workFlowRequestsParams, this, appRecordDataList, networkRequest);
            workFlowS3UploadManager.submitRequest(createRequest, wfs3UploadRequest);

        } catch (Exception e) {
            Logger.logException("[WorkFlowPushRequestExecutor][createNetworkRequest]", e);
            callback.onError(899, e.getMessage());
        }
    }

    /**
     * If the executor is cancelled, nothing is reported at all. A failed upload passes its own
     * code and message to the callback.
     */
    @Override
    public void onAssetUploadResult(boolean isSuccess, int errorCode, String message, String assetId, WorkFlowS3UploadRequest wfs3UploadRequest) {

        if (!cancelled) {
            if (isSuccess) {

                // The task and its listener both report to the executor's current callback. The
                // listener receives the upload request so it can find the records to delete.
                NetworkRequestTask networkRequestTask = new NetworkRequestTask(
                        networkHelper,
                        wfs3UploadRequest.getNetworkRequest(),
                        new WorkFlowPushResponseListener(gsonHelper, wfs3UploadRequest), callback
                );
                try {
                    // The group key ends with the device id, for example
                    // "WF_PUSH_REQUEST_TASK_GROUP_d1", so all pushes for one device share one
                    // group. If addTask throws, the error is only logged and the callback hears
                    // nothing.
                    taskPoolManager.addTask("WF_PUSH_REQUEST_TASK_GROUP_" + deviceId, networkRequestTask, SequentialTaskGroup.class);
                } catch (IllegalAccessException | InstantiationException e) {
                    Logger.logException("[WorkFlowPushRequestExecutor][onS3OperationComplete] error occurred", e);
                }

            } else {
                callback.onError(errorCode, message);
            }
        }
    }

    /**
     * Task that sends one prepared push POST. If the task is cancelled before it runs, it reports
     * 898 without sending. If it is cancelled later, it sets the listener's flag so the reply is
     * reported as 898.
     */
    static class NetworkRequestTask extends BackgroundTask {

        private final WorkFlowPushRequestCallback callback;
        private final WorkFlowPushResponseListener listener;
        private final NetworkHelper networkHelper;
        private final NetworkRequest networkRequest;

        NetworkRequestTask(NetworkHelper networkHelper, NetworkRequest networkRequest, WorkFlowPushResponseListener listener, WorkFlowPushRequestCallback callback) {
            this.networkHelper = networkHelper;
            this.networkRequest = networkRequest;
            this.listener = listener;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground() {
            if (isCancelled()) {
                callback.onError(898, "");
            } else {
                networkHelper.sendRequest(networkRequest, listener);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            listener.cancel();
        }
    }

    /**
     * Callers cast the returned store to AppDataContract to read or delete records.
     */
    private AppStore getWorkFlowItemDao(String deviceId) {
        return sqLiteContractManager.getDeviceDatabase(deviceId);
    }

    /**
     * Callers cast the returned contract to RecordDeleteHelper to delete pushed app and asset
     * records.
     */
    private RecordContract getWorkFlowSyncDaoForDevice(String deviceId) {
        return sqLiteContractManager.getWorkFlowSyncDao(deviceId);
    }

    /**
     * Runs after a retryable successful push. It deletes the app records that match the filters,
     * using the user sys id only for Private access, as createNetworkRequest does.
     */
    private void executeRequest() {
        if (cancelled) {
            logCancelled();
        } else {
            String userSysId = null;
            String entityId = workFlowRequestsParams.getEntityId();
            if (entityId != null) {
                AppElementAccess appElementAccess = appElementsAccessTypeDaoHelper.getAppElementAccess(deviceId, appId, entityId);
                AccessType accessType = AccessType.Companion.fromValue(appElementAccess.getAccessType());
                if (accessType == AccessType.Public) {

                } else if (accessType == AccessType.Private) {
                    userSysId = workFlowRequestsParams.getUserSysId();
                }
            }

            int deletedRecords = ((AppDataContract) getWorkFlowItemDao(deviceId)).deleteAppRecords(
                    workFlowRequestsParams.getDeviceId(),
                    workFlowRequestsParams.getAppId(),
                    workFlowRequestsParams.getEnvironmentId(),
                    userSysId, workFlowRequestsParams.getFormId());
            // A count above zero starts a new push cycle through createNetworkRequest. Zero ends
            // it with onSuccess(false).
            if (deletedRecords > 0) {
                createNetworkRequest(workFlowRequestsParams);
            } else {
                callback.onSuccess(false);  // No records were deleted
            }
        }
    }

    /**
     * Sets the flag first so that any later result checks see it, then asks the upload manager to
     * cancel the uploads for this device, app and environment.
     */
    public void cancel() {
        cancelled = true;
        Logger.logDebug("[WorkFlowPushRequestExecutor][cancel] marek cancelling task :" + deviceId + " ;appId: " + appId + " ;environmentId: " + environmentId);
        workFlowS3UploadManager.cancelRequests(deviceId, appId, environmentId);
    }

    /**
     * An inner class, so it uses the executor's callback, deviceId, preferences and
     * executeRequest. A reply that arrives after a new start() reports to the newer callback.
     */
    class WorkFlowPushResponseListener implements NetworkCallback {

        private final GsonHelper gsonHelper;
        private final WorkFlowS3UploadRequest wfs3UploadRequest;
        /**
         * Separate from the executor's flag. It is set through cancel() by NetworkRequestTask or
         * by the worker when it is stopped.
         */
        private boolean cancelled;

        WorkFlowPushResponseListener(GsonHelper gsonHelper, WorkFlowS3UploadRequest wfs3UploadRequest) {
            cancelled = false;
            this.gsonHelper = gsonHelper;
            this.wfs3UploadRequest = wfs3UploadRequest;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void onSuccess(NetworkResponse response) {
            if (cancelled) {
                callback.onError(898, "");   // if cancelled, report an unsuccessful result
            } else {
                WorkflowRequestParams workflowRequestParams = wfs3UploadRequest.getRequestParams();
                PushResponse pushResponse = gsonHelper.fromJson(response.getBody(), PushResponse.class); // check the status code
                // A successful reply is acted on only when it is also retryable. A successful
                // reply that is not retryable reports error 899 with an empty message.
                if (pushResponse.isSuccess()) {
                    if (pushResponse.isRetryable()) {
                        // The records are deleted by the asset ids of the batch that was just
                        // pushed, so only those records are removed before the next cycle.
                        List<String> assestIds = new ArrayList<>(wfs3UploadRequest.getAppRecordDataList().size());
                        for (AppRecordData app : wfs3UploadRequest.getAppRecordDataList()) {
                            assestIds.add(app.getAssetId());
                        }
                        ((RecordDeleteHelper) getWorkFlowSyncDaoForDevice(deviceId)).deleteAppAndAssetRecordsUsingRecordIdList(
                                String.valueOf(workflowRequestParams.getAppId()),
                                workflowRequestParams.getEnvironmentId(),
                                workflowRequestParams.getDeviceId(),
                                assestIds);

                        // Do not call the success callback here; executeRequest() reports the result
                        executeRequest();   // retry the whole operations again as it is retriable.
                    } else {
                        callback.onError(899, "");
                    }


                } else {
                    // For 403, 920 or 500, the pushed records are deleted only when the stored
                    // retry count for the device is exactly 2. The error is then reported whatever
                    // the status.
                    if (HttpURLConnection.HTTP_FORBIDDEN == pushResponse.getStatusCode() || 920 == pushResponse.getStatusCode() || HttpURLConnection.HTTP_INTERNAL_ERROR == pushResponse.getStatusCode()) {
                        if (appSharedPreferences.getRetryCount(deviceId) == 2) {
                            List<String> assestIds = new ArrayList<>(wfs3UploadRequest.getAppRecordDataList().size());
                            for (AppRecordData app : wfs3UploadRequest.getAppRecordDataList()) {
                                assestIds.add(app.getAssetId());
                            }
                            ((RecordDeleteHelper) getWorkFlowSyncDaoForDevice(deviceId)).deleteAppAndAssetRecordsUsingRecordIdList(
                                    String.valueOf(workflowRequestParams.getAppId()),
                                    workflowRequestParams.getEnvironmentId(),
                                    workflowRequestParams.getDeviceId(),
                                    assestIds);
                        }
                    }
                    callback.onError(pushResponse.getStatusCode(), pushResponse.getMessage());
                }
            }
        }

        /**
         * Here the 403, 920 and 500 deletion runs before the cancel check, so a cancelled push can
         * still delete its records.
         */
        @Override
        public void onFailure(NetworkResponse response) {
            // Handling failure with status code 403, 920 and 500
            if ((HttpURLConnection.HTTP_FORBIDDEN == response.getStatusCode() || 920 == response.getStatusCode() || HttpURLConnection.HTTP_INTERNAL_ERROR == response.getStatusCode())) {
                if (appSharedPreferences.getRetryCount(deviceId) == 2) {
                    WorkflowRequestParams workflowRequestParams = wfs3UploadRequest.getRequestParams();
                    List<String> assestIds = new ArrayList<>(wfs3UploadRequest.getAppRecordDataList().size());
                    for (AppRecordData app : wfs3UploadRequest.getAppRecordDataList()) {
                        assestIds.add(app.getAssetId());
                    }
                    ((RecordDeleteHelper) getWorkFlowSyncDaoForDevice(deviceId)).deleteAppAndAssetRecordsUsingRecordIdList(
                            String.valueOf(workflowRequestParams.getAppId()),
                            workflowRequestParams.getEnvironmentId(),
                            workflowRequestParams.getDeviceId(),
                            assestIds);

                }
            }

            if (cancelled) {
                callback.onError(898, "");  // if cancelled, report an unsuccessful result
            } else {
                // The raw response body is passed as the error message.
                callback.onError(response.getStatusCode(), response.getBody());
            }

        }
    }


    private void logCancelled() {
        Logger.logDebug("[WorkFlowPushRequestExecutor][onCancelled] marek " + deviceId + " ;appId: " + appId + " ;environmentId: " + environmentId);
    }


    /**
     * WorkManager worker that sends a prepared push request using a listener taken from its input.
     * The constructor injects members through the ServiceLocator, because the worker is not
     * created by Guice. The listener is stored so that onStopped can cancel it.
     */
    public static class UpdateWFSyncCompleteWorkRequest extends LegacyBaseWorkRequest {
        @Inject
        private NetworkHelper networkHelper;

        private WorkFlowPushResponseListener listener;

        public UpdateWFSyncCompleteWorkRequest(Context context, WorkerParameters workerParams) {
            super(context, workerParams);
            ServiceLocator.getInstance().getInjector().injectMembers(this);
        }

        @Override
        public void onStopped() {
            super.onStopped();

            if (listener != null) {
                listener.cancel();
            }
        }


        @NotNull
        @Override
        public ListenableWorker.Result doWork() {
            // If either input is missing, the worker fails without sending. Otherwise it sends the
            // request and returns whatever the parent class's doWork returns.
            NetworkRequest networkRequest = (NetworkRequest) getInputValue(Keys.Companion.getNetworkRequest());
            listener = (WorkFlowPushResponseListener) getInputValue(Keys.Companion.getImprovedNetworkCallListener());

            if (networkRequest != null && listener != null) {
                networkHelper.sendRequest(networkRequest, listener);
                return super.doWork();
            } else {
                return ListenableWorker.Result.failure();
            }
        }

    }
}
