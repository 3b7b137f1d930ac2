/*
 * Queues workflow replication pushes for a device, app and environment, either directly or by
 * handing the request to ReplicationService through a message. The direct entry points
 * (initiateSync, syncPendingItems, syncSpecificApp) build or receive WorkflowRequestParams and
 * pass them to syncItem. syncItem checks the device sync setting and whether a user sys id is
 * required, then adds a WorkFlowPushRequestTask to a per-device task group. Two pieces of state
 * are shared across calls: pendingRequestKeys stops initiateSync from queueing the same
 * device/app/environment twice, and requestCount tracks tasks that have not yet reported back,
 * which hasPendingRequests reads. The cancel methods find tasks through the same device-suffixed
 * group ids that syncItem uses.
 */
package net.quaritor.snap.module.workflow.requests;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.room.entity.UserInfoEntity;
import app.room.entity.WorkFlowReplicationsEntity;
import app.room.entity.WorkflowPermissionsInfoEntity;
import app.workflow.model.WorkflowRequestParams;
import access.AccessType;
import sqlite.SqLiteContractManager;
import app.state.ReplicationState;
import preferences.AppSharedPreferences;
import messaging.MessengerUtils;
import callbacks.WorkFlowPushRequestCallback;
import room.entities.AppElementAccess;
import net.quaritor.snap.database.AppElementsAccessTypeDaoHelper;
import net.quaritor.snap.database.UserInfoDaoHelper;
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper;
import net.quaritor.snap.database.WorkflowReplicationsDaoHelper;
import net.quaritor.snap.module.appdatamigration.formdetails.FormDetailHelper;
import net.quaritor.snap.module.idplogin.AccessTokenUpdater;
import net.quaritor.snap.module.idplogin.IdpLoginHelper;
import net.quaritor.snap.module.idplogin.IdpLogoutTask;
import net.quaritor.snap.module.services.ReplicationService;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.settings.NetworkAccessPolicy;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup;
import net.quaritor.snap.module.taskmanager.taskgroup.SingleTaskGroup;
import net.quaritor.snap.module.taskmanager.taskgroup.TaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;
import net.quaritor.snap.module.taskmanager.tasks.WorkFlowPushRequestTask;
import net.quaritor.snap.module.workflow.parsers.WorkFlowCreateRequestParser;
import net.quaritor.snap.module.workflow.requests.s3.WorkFlowS3UploadManager;
import net.quaritor.snap.module.workflow.utils.WorkflowNetworkUtils;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.AppTypeUtils;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.SnapUtils;
import net.quaritor.snap.utils.UiHelper;

public class WorkFlowSyncHandler {
    private final TaskPoolManager taskPoolManager;
    private final GsonHelper gsonHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final NetworkHelper networkHelper;
    private final WorkFlowCreateRequestParser workFlowRequestParser;
    private final SqLiteContractManager sqLiteContractManager;
    private final WorkflowNetworkUtils workflowNetworkUtils;
    private final WorkFlowS3UploadManager workFlowS3UploadManager;
    private final AccessTokenUpdater updateAccessTokenHelper;
    private final WorkflowReplicationsDaoHelper workFlowReplicationsDaoHelper;
    private final NetworkAccessPolicy networkSettingHelper;
    private final UserInfoDaoHelper userInfoDaoHelper;
    private final WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper;
    private final GlobalSettingsManager globalSettingsManager;
    private final Context context;
    private final UiHelper uiHelper;
    private final AppElementsAccessTypeDaoHelper appElementsAccessTypeDaoHelper;
    private final FormDetailHelper formDetailHelper;
    private final IdpLoginHelper idpLoginHelper;
    private final AppTypeUtils appTypeUtils;
    private final SnapUtils serviceUtils;
    private final MessengerUtils messengerUtils;
    /**
     * Goes up by one when syncItem adds a task without an exception, and down by one when that
     * task's wrapped callback fires. No other code changes it.
     */
    private int requestCount = 0;
    /**
     * Holds keys built as deviceId + "_" + appId + "_" + environmentId, for example "dev1_42_7".
     * Only initiateSync adds a key. syncItem removes it on an early exit, and its wrapped callback
     * removes it when the task finishes.
     */
    private final List<String> pendingRequestKeys;

    /**
     * Guice supplies every collaborator. The constructor only stores them and starts with an empty
     * pending-key list, so it does no work and makes no network or database calls.
     */
    @Inject
    public WorkFlowSyncHandler(TaskPoolManager taskPoolManager, GsonHelper gsonHelper,
                               AppSharedPreferences appSharedPreferences, NetworkHelper networkHelper,
                               WorkFlowCreateRequestParser workFlowRequestParser,
                               SqLiteContractManager sqLiteContractManager,
                               WorkflowNetworkUtils workflowNetworkUtils,
                               WorkFlowS3UploadManager workFlowS3UploadManager,
                               AccessTokenUpdater updateAccessTokenHelper,
                               WorkflowReplicationsDaoHelper workFlowReplicationsDaoHelper,
                               NetworkAccessPolicy networkSettingHelper, UserInfoDaoHelper userInfoDaoHelper,
                               WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper,
                               GlobalSettingsManager globalSettingsManager, Context context, UiHelper uiHelper,
                               AppElementsAccessTypeDaoHelper appElementsAccessTypeDaoHelper,
                               FormDetailHelper formDetailHelper, IdpLoginHelper idpLoginHelper,
                               AppTypeUtils appTypeUtils, SnapUtils utils,
                               MessengerUtils messengerUtils) {
        this.taskPoolManager = taskPoolManager;
        this.gsonHelper = gsonHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.networkHelper = networkHelper;
        this.workFlowRequestParser = workFlowRequestParser;
        this.sqLiteContractManager = sqLiteContractManager;
        this.workflowNetworkUtils = workflowNetworkUtils;
        this.workFlowS3UploadManager = workFlowS3UploadManager;
        this.updateAccessTokenHelper = updateAccessTokenHelper;
        this.workFlowReplicationsDaoHelper = workFlowReplicationsDaoHelper;
        this.networkSettingHelper = networkSettingHelper;
        this.userInfoDaoHelper = userInfoDaoHelper;
        this.workflowPermissionsInfoDaoHelper = workflowPermissionsInfoDaoHelper;
        this.globalSettingsManager = globalSettingsManager;
        this.context = context;
        this.uiHelper = uiHelper;
        this.appElementsAccessTypeDaoHelper = appElementsAccessTypeDaoHelper;
        this.formDetailHelper = formDetailHelper;
        this.idpLoginHelper = idpLoginHelper;
        this.appTypeUtils = appTypeUtils;
        this.serviceUtils = utils;
        this.messengerUtils = messengerUtils;
        this.pendingRequestKeys = new ArrayList<>();
    }

    /**
     * The form detail lookup comes first. Its result is used unless it is null or empty, in which
     * case the item type id comes from the app's permissions record. If neither source has a
     * value, the method returns null or the empty string, and the caller passes that value on
     * unchanged.
     */
    private String resolveFormId(int appId, String environmentId, String deviceId, String formId) {
        String resolvedFormId = formDetailHelper.getWorkflowItemTypeId(appId, environmentId, deviceId, formId);
        if (resolvedFormId == null || resolvedFormId.isEmpty()) {
            // Only this fallback branch parses environmentId. A non-numeric environment id throws
            // NumberFormatException here, but only when the first lookup came back empty.
            WorkflowPermissionsInfoEntity workflowPermissionsInfoEntity = workflowPermissionsInfoDaoHelper.getPermissionsInfoForApp(deviceId, appId, Integer.parseInt(environmentId));
            if (workflowPermissionsInfoEntity != null) {
                resolvedFormId = workflowPermissionsInfoEntity.getItemTypeId();
            }
        }
        return resolvedFormId;
    }

    /**
     * Adds an IdpLogoutTask to a parallel task group named deviceId + "_IDP_LOGOUT_TASK_GROUP".
     * Only a successful remote logout leads to the local logout; a failure is just logged.
     */
    private void runIdpLogout(String deviceId) {
        IdpLogoutTask idpLogoutTask = new IdpLogoutTask(deviceId, new IdpLogoutTask.IdpLogoutCallback() {
            @Override
            public void onFailed(int errorCode, String errorDescription) {
                Logger.logDebug("[WorkFlowSyncHandlerV1][idpLogout] idp logout failed : errorCode:" + errorCode + " message: " + errorDescription);
            }

            @Override
            public void onSuccess(String deviceId1) {
                Logger.logDebug("[WorkFlowSyncHandlerV1][idpLogout] idp logout success");
                // Uses the device id passed back by the task callback, which is not necessarily
                // the captured parameter.
                idpLoginHelper.performLogout(context, deviceId1, true);
            }
        });
        try {
            // addTask can throw reflection exceptions while creating the group instance. Here they
            // are logged and the logout is dropped.
            taskPoolManager.addTask(deviceId + "_IDP_LOGOUT_TASK_GROUP", idpLogoutTask, ParallelTaskGroup.class);
        } catch (IllegalAccessException | InstantiationException e) {
            Logger.logException("[WorkFlowSyncHandlerV1][idpLogout] error occurred", e);
        }
    }

    private void syncItem(WorkflowRequestParams workFlowRequestsParams, WorkFlowPushRequestCallback workFlowPushRequestCallback) {
        // When sync is turned off for the device, the key is released and the caller gets error
        // 1009 with an empty description. No task is queued and requestCount does not change.
        if (!globalSettingsManager.getDeviceRecord(workFlowRequestsParams.getDeviceId()).isSyncEnabled()) {
            pendingRequestKeys.remove(workFlowRequestsParams.getDeviceId() + "_" + workFlowRequestsParams.getAppId() + "_" + workFlowRequestsParams.getEnvironmentId());
            workFlowPushRequestCallback.onError(1009, "");
            return;
        }

        // A user sys id is required for every WORKFLOW_APP, and for a BUSINESS_APP only when the
        // element's access type is Private. Public, a missing access record, or any other app type
        // leaves it false.
        boolean isExternalUserIdUsed = false;

        AppType appType = appTypeUtils.getAppType(workFlowRequestsParams.getDeviceId(), workFlowRequestsParams.getAppId(), workFlowRequestsParams.getEnvironmentId());
        if (appType == AppType.WORKFLOW_APP) {
            isExternalUserIdUsed = true;
        } else if (appType == AppType.BUSINESS_APP) {
            AppElementAccess appElementsAccess = appElementsAccessTypeDaoHelper.getAppElementAccess(workFlowRequestsParams.getDeviceId(), workFlowRequestsParams.getAppId(), workFlowRequestsParams.getFormId());
            // A missing access record is logged but does not stop the sync. It continues as if no
            // user sys id were needed.
            if (appElementsAccess == null) {
                Logger.logError("[WorkFlowSyncHandlerV1][syncItem] appElementAccessTypeEntityV1 is null workFlowRequestsParams:" + workFlowRequestsParams);
            } else {
                AccessType accessType = AccessType.Companion.fromValue(appElementsAccess.getAccessType());
                if (accessType != AccessType.Public) {
                    isExternalUserIdUsed = (accessType == AccessType.Private);
                }
            }
        }

        // Example: a BUSINESS_APP whose access type is Private, with userSysId "" or null, gets
        // error 0 and a message naming the app, environment and form. The key is released and no
        // task is created.
        if ((workFlowRequestsParams.getUserSysId() == null || workFlowRequestsParams.getUserSysId().isEmpty()) && isExternalUserIdUsed) {
            pendingRequestKeys.remove(workFlowRequestsParams.getDeviceId() + "_" + workFlowRequestsParams.getAppId() + "_" + workFlowRequestsParams.getEnvironmentId());
            workFlowPushRequestCallback.onError(0, "required userSysid is null or empty in workflow replication appid:" + workFlowRequestsParams.getAppId() + " envId:" + workFlowRequestsParams.getEnvironmentId() + " formId:" + workFlowRequestsParams.getFormId());
            return;
        }

        // The format must match the key built in initiateSync, or the wrapper would never release
        // the key that initiateSync added.
        String key = workFlowRequestsParams.getDeviceId() + "_" + workFlowRequestsParams.getAppId() + "_" + workFlowRequestsParams.getEnvironmentId();

        // The wrapper removes the key before forwarding the result, so the caller's callback can
        // start initiateSync again for the same app and it will not be skipped as a duplicate.
        // requestCount is lowered only after forwarding, so hasPendingRequests still counts this
        // task while the caller's callback runs.
        WorkFlowPushRequestCallback keyReleasingCallback = new WorkFlowPushRequestCallback() {
            @Override
            public void onError(int errorCode, String errorDescription) {
                pendingRequestKeys.remove(key);
                workFlowPushRequestCallback.onError(errorCode, errorDescription);
                requestCount--;
            }

            @Override
            public void onSuccess(boolean isNotPendingRequest) {
                pendingRequestKeys.remove(key);
                workFlowPushRequestCallback.onSuccess(isNotPendingRequest);
                requestCount--;
            }
        };

        // A new executor is built for each request and handed only to this task, so executors are
        // never shared between queued pushes.
        WorkFlowPushRequestExecutor workFlowPushRequestExecutor = new WorkFlowPushRequestExecutor(gsonHelper,
                appSharedPreferences, networkHelper,
                workFlowRequestParser,
                sqLiteContractManager,
                workFlowS3UploadManager,
                workflowNetworkUtils,
                taskPoolManager,
                appElementsAccessTypeDaoHelper);

        // The task receives the key-releasing wrapper rather than the caller's callback. Without
        // the wrapper, the key and counter would never be cleared.
        WorkFlowPushRequestTask workFlowPushRequestTask = new WorkFlowPushRequestTask(workFlowRequestsParams,
                keyReleasingCallback,
                updateAccessTokenHelper,
                workFlowReplicationsDaoHelper,
                workflowPermissionsInfoDaoHelper,
                workFlowPushRequestExecutor,
                context,
                uiHelper);

        try {
            // The group id "WORKFLOW_PUSH_REQUEST_TASK_GROUP_" + deviceId must match the id used
            // by cancelTaskGroups and cancelPushRequests, or those methods will not find these
            // tasks.
            taskPoolManager.addTask("WORKFLOW_PUSH_REQUEST_TASK_GROUP_" + workFlowRequestsParams.getDeviceId(), workFlowPushRequestTask, SingleTaskGroup.class);
            // The counter goes up only after addTask returns normally. On the reflection
            // exceptions nothing is counted and the error is only logged.
            requestCount++;
        } catch (IllegalAccessException | InstantiationException e) {
            Logger.logError("[WorkFlowSyncHandlerV1][syncItem] exception:" + e);
        }
    }

    /**
     * Cancels all spawned background tasks
     *
     * @param deviceId used for building task group id
     */
    public void cancelTaskGroups(String deviceId) {
        // Cancels whole groups for the device, whatever the app or environment. Use
        // cancelPushRequests to stop a single app/environment.
        taskPoolManager.cancelTaskGroup("WORKFLOW_ASSET_UPLOAD_TASK_GROUP_" + deviceId);
        taskPoolManager.cancelTaskGroup("WORKFLOW_PUSH_REQUEST_TASK_GROUP_" + deviceId);
        taskPoolManager.cancelTaskGroup("WF_PUSH_REQUEST_TASK_GROUP_" + deviceId);
    }

    /**
     * Cancels all push requests tasks for provided app-env-device
     *
     * @param deviceId      device id to match
     * @param appId         app id to match
     * @param environmentId environment id to match
     */
    public void cancelPushRequests(String deviceId, int appId, String environmentId) {
        TaskGroup taskGroup = taskPoolManager.getTaskGroup("WORKFLOW_PUSH_REQUEST_TASK_GROUP_" + deviceId);
        // No group means nothing was ever queued for this device under that id, so there is
        // nothing to cancel.
        if (taskGroup == null) {
            return;
        }

        // The loop walks a copy of the group's task list, so it never iterates the group's own
        // list while tasks are being cancelled.
        List<BackgroundTask> backgroundTasks = new ArrayList<>();
        backgroundTasks.addAll(taskGroup.getTasks());

        for (BackgroundTask backgroundTask : backgroundTasks) {
            // syncItem adds only WorkFlowPushRequestTask instances to this group. Any other task
            // type placed there would make this cast throw ClassCastException.
            WorkFlowPushRequestTask task = (WorkFlowPushRequestTask) backgroundTask;
            WorkflowRequestParams params = task.getWorkFlowRequestsParams();

            // A task is cancelled only when device, app and environment all match. Example:
            // cancelling app 42 in environment "7" leaves app 42 in environment "8" running.
            if (deviceId.equals(params.getDeviceId()) && appId == params.getAppId() && environmentId.equals(params.getEnvironmentId())) {
                task.cancel();
            }
        }
    }

    /**
     * Returns true if sync handler is processing any workflow requests
     *
     * @return true if there are any pending requests
     */
    public boolean hasPendingRequests() {
        // The count covers only tasks queued through syncItem that have not yet called back. Early
        // exits in syncItem never touch it.
        return requestCount > 0;
    }

    public void initiateSync(WorkflowRequestParams workFlowRequestsParams, WorkFlowPushRequestCallback workFlowPushRequestCallback) {
        Logger.logDebugLong("[WorkFlowSyncHandlerV1][initiateSync] Start");
        // The app id is stored as a string, so it is converted before the lookup. The result is
        // dereferenced on the next line without a null check, so a replication record must already
        // exist for this device, app, environment and form.
        WorkFlowReplicationsEntity workFlowReplicationsEntity = workFlowReplicationsDaoHelper.getReplicationEntity(workFlowRequestsParams.getDeviceId(), Integer.toString(workFlowRequestsParams.getAppId()), workFlowRequestsParams.getEnvironmentId(), workFlowRequestsParams.getFormId());
        workFlowReplicationsEntity.setEntityId(workFlowRequestsParams.getEntityId());

        // Example: a record already in QUEUED with restartRequested false is set to true. A second
        // call leaves it true, and a record in any other state is not touched.
        if (ReplicationState.QUEUED.getId() == workFlowReplicationsEntity.getReplicationState() && !workFlowReplicationsEntity.isRestartRequested()) {
            workFlowReplicationsEntity.setRestartRequested(true);
            Logger.logDebug("[WorkflowSyncHandlerV1][initiateSync] workflow queued request restart request");
        }
        // The record is saved before the duplicate check, so a repeated call still stores the new
        // entity id and restart flag even though it queues nothing.
        workFlowReplicationsDaoHelper.insertOrUpdateReplicationEntity(workFlowReplicationsEntity);
        Logger.logDebug("[WorkflowSyncHandlerV1][initiateSync] workflow request queued " + workFlowRequestsParams);

        String key = workFlowRequestsParams.getDeviceId() + "_" + workFlowRequestsParams.getAppId() + "_" + workFlowRequestsParams.getEnvironmentId();
        // A key already in the list means a task for this app and environment is still running.
        // That task is left to finish and no second one is queued.
        if (pendingRequestKeys.contains(key)) {
            return;
        }

        pendingRequestKeys.add(key);

        // The QUEUED state is written after the restart check above, so the first call on a
        // non-queued record does not also set restartRequested.
        workFlowReplicationsDaoHelper.updateReplicationStatus(workFlowRequestsParams.getDeviceId(), workFlowRequestsParams.getAppId(), workFlowRequestsParams.getEnvironmentId(), ReplicationState.QUEUED);
        syncItem(workFlowRequestsParams, workFlowPushRequestCallback);
    }

    /**
     * Start syncing items queued up for update from background service
     *
     * @param workFlowRequestsParams         workflow queued request params
     * @param workFlowPushRequestCallback callback from the query actions
     */
    public void initiateSyncWithService(WorkflowRequestParams workFlowRequestsParams, WorkFlowPushRequestCallback workFlowPushRequestCallback) {
        // If ReplicationService is not running it is started first, and the message is posted 2000
        // ms later. If it is already running, the message is sent at once. Both branches send the
        // same payload.
        if (!serviceUtils.isServiceRunning(ReplicationService.class, context)) {
            Intent intent = new Intent(context, ReplicationService.class);
            // From API 26 (Android O) the service is started with startForegroundService; older
            // versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            // The delayed send runs on the main looper after a fixed 2000 ms and does not check
            // whether the service actually came up.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    Logger.logDebug("[WorkflowSyncHandlerV1][initiateSyncWithService] Initiating sync after 2 seconds");
                    Map<String, Object> workFlowQuery = new ConcurrentHashMap<>();
                    // ConcurrentHashMap rejects null values, so a null params object or callback
                    // throws NullPointerException here inside the delayed Runnable.
                    workFlowQuery.put("REPLICATION_WORKFLOW_REQUEST_PARAMS", workFlowRequestsParams);
                    workFlowQuery.put("REPLICATION_WORKFLOW_PUSH_REQUEST_CALLBACK", workFlowPushRequestCallback);
                    messengerUtils.sendMessage("INITIATE_SYNC_WORKFLOW_APP", workFlowQuery);
                }
            }, 2000);
        } else {
            Logger.logDebug("[WorkflowSyncHandlerV1][initiateSyncWithService] Initiating sync immediate");
            Map<String, Object> workFlowQuery = new ConcurrentHashMap<>();
            // Same payload and keys as the delayed branch. A null params object or callback throws
            // NullPointerException from put.
            workFlowQuery.put("REPLICATION_WORKFLOW_REQUEST_PARAMS", workFlowRequestsParams);
            workFlowQuery.put("REPLICATION_WORKFLOW_PUSH_REQUEST_CALLBACK", workFlowPushRequestCallback);
            messengerUtils.sendMessage("INITIATE_SYNC_WORKFLOW_APP", workFlowQuery);
        }
    }

    /**
     * Sync all queued or failed replications of the device
     *
     * @param deviceId deviceId
     */
    public void syncPendingItems(String deviceId) {
        Logger.logDebugLong("[WorkFlowSyncHandlerV1][syncPendingItems] Start");
        // When the device's network policy does not allow a connection, the method returns quietly
        // and no callback is ever invoked.
        if (!networkSettingHelper.checkNetworkAccess(deviceId).isConnectionAllowed()) {
            return;
        }

        // One callback is shared by every item queued in this pass. Each item that fails with HTTP
        // 401 starts its own IDP logout, so several failures can queue several logout tasks.
        WorkFlowPushRequestCallback pendingSyncCallback = new WorkFlowPushRequestCallback() {
            @Override
            public void onError(int errorCode, String errorDescription) {
                Logger.logDebugLong("[WorkFlowSyncHandlerV1][startSyncPendingItems] sync failed : errorCode:" + errorCode + " message: " + errorDescription);
                if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    runIdpLogout(deviceId);
                }
            }

            @Override
            public void onSuccess(boolean isNotPendingRequest) {
                Logger.logDebugLong("[WorkFlowSyncHandlerV1][startSyncPendingItems] sync completed : isNothingToSync:" + isNotPendingRequest);
            }
        };

        List<WorkFlowReplicationsEntity> workFlowReplications = workFlowReplicationsDaoHelper.getReplicationEntities(deviceId);

        for (WorkFlowReplicationsEntity workFlowReplicationsEntity : workFlowReplications) {
            // Only QUEUED and FAILED records are retried; records in any other state are skipped.
            if (ReplicationState.QUEUED.getId() != workFlowReplicationsEntity.getReplicationState() && ReplicationState.FAILED.getId() != workFlowReplicationsEntity.getReplicationState()) {
                continue;
            }
            // The stored app id is parsed here, so a non-numeric value throws
            // NumberFormatException and stops the loop for the rest of the records.
            int appId = Integer.parseInt(workFlowReplicationsEntity.getAppId());
            String envId = workFlowReplicationsEntity.getEnvironmentId();

            String userSysId = null;
            // The user sys id is read again for each record. With no user record it stays null,
            // and syncItem will then reject apps that need it.
            UserInfoEntity userInfoEntity = userInfoDaoHelper.getUserInfo(deviceId);
            if (userInfoEntity != null) {
                userSysId = userInfoEntity.getSysId();
            }

            String itemTypeId = resolveFormId(appId, envId, deviceId, workFlowReplicationsEntity.getFormId());

            WorkflowRequestParams workFlowRequestsParams = new WorkflowRequestParams();
            workFlowRequestsParams.setAppId(appId);
            workFlowRequestsParams.setDeviceId(deviceId);
            workFlowRequestsParams.setAppVersion(workFlowReplicationsEntity.getAppVersion());
            workFlowRequestsParams.setEnvironmentId(envId);
            workFlowRequestsParams.setWorkFlowItemTypeId(itemTypeId);
            workFlowRequestsParams.setUserSysId(userSysId);
            workFlowRequestsParams.setAppName(workFlowReplicationsEntity.getName());
            workFlowRequestsParams.setFormId(workFlowReplicationsEntity.getFormId());
            workFlowRequestsParams.setEntityId(workFlowReplicationsEntity.getEntityId());

            // Unlike initiateSync, this path adds no key to pendingRequestKeys and does not change
            // the stored state. syncItem still removes the key when the task finishes.
            syncItem(workFlowRequestsParams, pendingSyncCallback);
        }
    }

    /**
     * Start syncing all pending items for background service
     *
     * @param deviceId deviceId
     */
    public void syncPendingItemsWithService(String deviceId) {
        // Follows the same start-then-delay pattern as initiateSyncWithService, but the message
        // carries only the device id instead of a map.
        if (!serviceUtils.isServiceRunning(ReplicationService.class, context)) {
            Intent intent = new Intent(context, ReplicationService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    Logger.logDebug("[WorkflowSyncHandlerV1][syncPendingItemsWithService] Initiating sync after 2 seconds");
                    messengerUtils.sendMessage("INITIATE_PENDING_REPLICATION_WORKFLOW_APP", deviceId);
                }
            }, 2000);
        } else {
            Logger.logDebug("[WorkflowSyncHandlerV1][syncPendingItemsWithService] Initiating sync immediate");
            messengerUtils.sendMessage("INITIATE_PENDING_REPLICATION_WORKFLOW_APP", deviceId);
        }
    }

    /**
     * Sync all pending items in a specific app
     *
     * @param deviceId      deviceId
     * @param appId         appId
     * @param environmentId envId
     */
    public void syncSpecificApp(String deviceId, int appId, String environmentId) {
        Logger.logDebugLong("[WorkFlowSyncHandlerV1][syncSpecificApp] Start pending replication of appId: " + appId + ", environmentId: " + environmentId);
        // Returns without any callback when the network policy blocks the device.
        if (!networkSettingHelper.checkNetworkAccess(deviceId).isConnectionAllowed()) {
            return;
        }

        List<WorkFlowReplicationsEntity> workFlowReplications = workFlowReplicationsDaoHelper.getReplicationEntities(deviceId);

        // Filter replications to only include those matching the provided appId and environmentId
        List<WorkFlowReplicationsEntity> filteredReplications = new ArrayList<>();
        for (WorkFlowReplicationsEntity entity : workFlowReplications) {
            // The app id is compared as text, so appId 42 matches a stored "42". A record with a
            // null app id or environment id throws NullPointerException here.
            if (entity.getAppId().equals(Integer.toString(appId)) &&
                    entity.getEnvironmentId().equals(environmentId)
            ) {
                filteredReplications.add(entity);
            }
        }

        // Unlike syncPendingItems, no state filter is applied here. Every record of this app and
        // environment is pushed, whatever its replication state.
        for (WorkFlowReplicationsEntity workFlowReplicationsEntity : filteredReplications) {

            String userSysId = null;
            UserInfoEntity userInfoEntity = userInfoDaoHelper.getUserInfo(deviceId);
            if (userInfoEntity != null) {
                userSysId = userInfoEntity.getSysId();
            }

            // The appId and environmentId arguments are used directly, since every record in the
            // filtered list already matches them.
            String itemTypeId = resolveFormId(appId, environmentId, deviceId, workFlowReplicationsEntity.getFormId());

            WorkflowRequestParams workFlowRequestsParams = new WorkflowRequestParams();
            workFlowRequestsParams.setAppId(appId);
            workFlowRequestsParams.setDeviceId(deviceId);
            workFlowRequestsParams.setAppVersion(workFlowReplicationsEntity.getAppVersion());
            workFlowRequestsParams.setEnvironmentId(environmentId);
            workFlowRequestsParams.setWorkFlowItemTypeId(itemTypeId);
            workFlowRequestsParams.setUserSysId(userSysId);
            workFlowRequestsParams.setAppName(workFlowReplicationsEntity.getName());
            workFlowRequestsParams.setFormId(workFlowReplicationsEntity.getFormId());
            workFlowRequestsParams.setEntityId(workFlowReplicationsEntity.getEntityId());

            // A new callback is made for each record. Its handling matches syncPendingItems: log
            // the result, and on HTTP 401 queue an IDP logout.
            syncItem(workFlowRequestsParams, new WorkFlowPushRequestCallback() {
                @Override
                public void onError(int errorCode, String errorDescription) {
                    Logger.logDebugLong("[WorkFlowSyncHandlerV1][syncSpecificApp] sync failed : errorCode:" + errorCode + " message: " + errorDescription);
                    if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        runIdpLogout(deviceId);
                    }
                }

                @Override
                public void onSuccess(boolean isNotPendingRequest) {
                    Logger.logDebugLong("[WorkFlowSyncHandlerV1][syncSpecificApp] sync completed : isNothingToSync:" + isNotPendingRequest);
                }
            });
        }
    }

    /**
     * Start syncing items in a specific app using the background service
     *
     * @param deviceId      deviceId
     * @param appId         appId
     * @param environmentId environmentId
     */
    public void syncSpecificAppWithService(String deviceId, int appId, String environmentId) {
        // Follows the same start-then-delay pattern as the other service methods. The payload map
        // carries deviceId, the boxed appId and environmentId.
        if (!serviceUtils.isServiceRunning(ReplicationService.class, context)) {
            Intent intent = new Intent(context, ReplicationService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    Logger.logDebug("[WorkflowSyncHandlerV1][syncSpecificAppWithService] Initiating sync after 2 seconds");
                    Map<String, Object> data = new ConcurrentHashMap<>();
                    data.put("deviceId", deviceId);
                    data.put("appId", appId);
                    // A null deviceId or environmentId throws NullPointerException here, because
                    // ConcurrentHashMap does not accept null values.
                    data.put("environmentId", environmentId);
                    messengerUtils.sendMessage("INITIATE_SYNC_SPECIFIC_WORKFLOW_APP", data);
                }
            }, 2000);
        } else {
            Logger.logDebug("[WorkflowSyncHandlerV1][syncSpecificAppWithService] Initiating sync immediate");
            Map<String, Object> data = new ConcurrentHashMap<>();
            data.put("deviceId", deviceId);
            data.put("appId", appId);
            data.put("environmentId", environmentId);
            messengerUtils.sendMessage("INITIATE_SYNC_SPECIFIC_WORKFLOW_APP", data);
        }
    }

    /** The names other callers use for the syncs above. */
    public void syncSpecificWorkflowApp(String deviceId, int appId, String environmentId) {
        // Runs the sync directly on the calling thread, without going through ReplicationService.
        syncSpecificApp(deviceId, appId, environmentId);
    }

    public void initializeSync(String deviceId, int appId, String environmentId) {
        // Goes through ReplicationService. It has the same body as syncAppState below, so both
        // names behave identically.
        syncSpecificAppWithService(deviceId, appId, environmentId);
    }

    public void syncAppState(String deviceId, int appId, String environmentId) {
        syncSpecificAppWithService(deviceId, appId, environmentId);
    }

    public void startPendingSync(String deviceId) {
        // Hands the pending sync to ReplicationService rather than calling syncPendingItems
        // directly.
        syncPendingItemsWithService(deviceId);
    }

    public void cancelPendingRequests(String deviceId) {
        // Cancels every task group for the device, not just the pending requests of one app.
        cancelTaskGroups(deviceId);
    }
}
