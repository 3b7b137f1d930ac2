/*
 * Removes an installed app and its stored data from a device. execute deletes by numeric app and
 * environment IDs when both are non-zero. Otherwise, and only for tenants that
 * appSharedPreferences reports as MC managed, it resolves those IDs from the app and environment
 * GUIDs, sends a not-exists failure callback and then deletes. Every deletion goes through
 * deleteApp: it looks up the app type, removes the app from the multi-app manager (lockdown apps
 * excepted) and then lets deleteAppRecords clear type-specific data. After that come the shared
 * topic, app-detail and helper deletions, a success event log and a CATALOG_UPDATE message.
 * deleteAppsForDevice runs deleteApp for each app that getAppDetailsWithoutLockdown returns.
 */
package app.handlers;

import com.google.inject.Inject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import appmodel.AppDetailInfo;
import apps.AppInfo;
import contract.AppConfigProvider;
import messaging.MessengerUtils;
import preferences.AppSharedPreferences;
import userlist.UserListManager;
import net.quaritor.snap.database.AppAccessTypeTimeStampDaoHelper;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.database.RoomDatabaseProvider;
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper;
import net.quaritor.snap.database.WorkflowReplicationsDaoHelper;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.appdatamanager.AppDeleteHelper;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.datasyncengine.db.CustomReplicationDao;
import net.quaritor.snap.module.lockdown.utils.MCCallbacksHandler;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.taskmanager.InterruptionChecker;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.AppTypeUtils;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;
import exceptions.DatabaseException;
import contract.ContractManager;

public class DeleteAppHandler implements CommandHandler {
    private final WorkFlowSyncHandler workFlowSyncHandlerV1;
    private final AppConfigDao appConfigDao;
    private final ReplicationManager replicationManager;
    private final UiHelper uiHelper;
    /**
     * Interruption is checked only between the steps of deleteApp, never inside deleteAppRecords,
     * so record deletion, once started, runs to its end or its first DatabaseException.
     */
    private final InterruptionChecker taskUtils;
    private final MultiAppsManager multiAppsManager;
    private final CustomReplicationDao customReplicationDao;
    private final AppDeleteHelper appDeleteHelper;
    private final MessengerUtils messengerUtils;
    private final ContractManager contractManager;
    private final EventLogsDaoHelper eventLogsDaoHelper;
    private final WorkflowReplicationsDaoHelper workFlowReplicationsDaoHelper;
    private final WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper;
    private final UserListManager userListManager;
    private final AppAccessTypeTimeStampDaoHelper appAccessTypeTimeStampDaoHelper;
    private final AppTypeUtils appTypeUtils;

    private final AppSharedPreferences appSharedPreferences;

    private final MCCallbacksHandler mcCallbacksHandler;

    /**
     * Supplies the global database whose topic DAO is cleared by tenant, app and environment
     * during deletion.
     */
    private final RoomDatabaseProvider roomDatabaseHelper;

    @Inject
    public DeleteAppHandler(AppConfigDao appConfigDao,
                            ReplicationManager replicationManager,
                            UiHelper uiHelper,
                            InterruptionChecker taskUtils,
                            MultiAppsManager multiAppsManager,
                            CustomReplicationDao customReplicationDao,
                            AppDeleteHelper appDeleteHelper,
                            MessengerUtils messengerUtils,
                            ContractManager contractManager, EventLogsDaoHelper eventLogsDaoHelper,
                            WorkflowReplicationsDaoHelper workFlowReplicationsDaoHelper,
                            WorkFlowSyncHandler workFlowSyncHandlerV1,
                            WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper,
                            UserListManager userListManager, AppAccessTypeTimeStampDaoHelper appAccessTypeTimeStampDaoHelper,
                            AppTypeUtils appTypeUtils, AppSharedPreferences appSharedPreferences, MCCallbacksHandler mcCallbacksHandler,
                            RoomDatabaseProvider roomDatabaseHelper) {

        this.appConfigDao = appConfigDao;
        this.replicationManager = replicationManager;
        this.uiHelper = uiHelper;
        this.taskUtils = taskUtils;
        this.multiAppsManager = multiAppsManager;
        this.customReplicationDao = customReplicationDao;
        this.appDeleteHelper = appDeleteHelper;
        this.messengerUtils = messengerUtils;
        this.contractManager = contractManager;
        this.eventLogsDaoHelper = eventLogsDaoHelper;
        this.workFlowReplicationsDaoHelper = workFlowReplicationsDaoHelper;
        this.workFlowSyncHandlerV1 = workFlowSyncHandlerV1;
        this.workflowPermissionsInfoDaoHelper = workflowPermissionsInfoDaoHelper;
        this.userListManager = userListManager;
        this.appAccessTypeTimeStampDaoHelper = appAccessTypeTimeStampDaoHelper;
        this.appTypeUtils = appTypeUtils;
        this.appSharedPreferences = appSharedPreferences;
        this.mcCallbacksHandler = mcCallbacksHandler;
        this.roomDatabaseHelper = roomDatabaseHelper;
    }

    private void removeFromMultiApps(String deviceId, int appId, String environmentId) {
        multiAppsManager.removeApp(deviceId, appId, environmentId);
    }

    /**
     * Only shortcut removal happens here. It is called for workflow, business and standard apps,
     * but not for other types.
     */
    private void clearUiState(String deviceId, int appId, String environmentId) {
        uiHelper.removeShortcut(deviceId, appId, environmentId);
    }

    /**
     * Fallback used when the command's appId or environmentId is zero. Only MC managed tenants can
     * proceed. Both GUIDs must be non-null and non-empty, and the stored record found by them must
     * have an app ID, environment ID and version; otherwise an error is logged and nothing is
     * deleted.
     */
    private void handleDeletionWhenIdsZero(String deviceId, AppInfo appInfo) throws InterruptedException {
        if (appSharedPreferences.isMcManagedTenant(deviceId)) {
            String appGuid = appInfo.getAppGuid();
            String environmentGuid = appInfo.getEnvironmentGuid();

            if (appGuid == null || environmentGuid == null || appGuid.isEmpty() || environmentGuid.isEmpty()) {
                Logger.logError("[DeleteHandler][handleAppDeletionWhenAppAndEnvIdIsZero] App cannot be deleted, appGuid or envGuid is null or empty");
                return; // gracefully exit if any guid is invalid.
            }

            AppConfigInfo appConfigInfo = appConfigDao.getAppDetailByGuidAndEnvGuid(deviceId, appGuid, environmentGuid);

            // deleteApp needs all three fields, so a partial record is logged and skipped. The
            // stored app ID string goes through Integer.parseInt, so a non-numeric value throws
            // NumberFormatException.
            if (appConfigInfo != null && appConfigInfo.getAppId() != null && appConfigInfo.getEnvironmentId() != null && appConfigInfo.getAppVersion() != null) {
                Map<String, Object> messagePayload = new ConcurrentHashMap<>();
                messagePayload.put("appGuid", appInfo.getAppGuid());
                messagePayload.put("environmentGuid", appInfo.getEnvironmentGuid());
                messagePayload.put("deviceId", deviceId);
                // The callback, keyed by the command's GUIDs, is sent before the local deletion
                // begins, so it goes out even if deleteApp later throws.
                mcCallbacksHandler.sendAppNotExistsFailureCallback(messagePayload);

                deleteApp(Integer.parseInt(appConfigInfo.getAppId()), appConfigInfo.getEnvironmentId(),
                        appConfigInfo.getAppVersion(), deviceId);
            } else {
                Logger.logError("[DeleteHandler][handleAppDeletionWhenAppAndEnvIdIsZero] App cannot be deleted, appConfigInfo or other details is null");
            }
        } else {
            Logger.logError("[DeleteHandler][handleAppDeletionWhenAppAndEnvIdIsZero] App cannot be deleted, appId or envId is zero for Non-MC managed tenant");
        }
    }

    /**
     * Does the actual removal for one app whose type deleteApp already resolved. Workflow and
     * business apps cancel push requests and drop workflow replications, permissions, the shortcut
     * and app users. Standard apps cancel replication for the app version and drop custom
     * replications and the shortcut. Any other type, lockdown included, goes straight to the
     * shared steps. A DatabaseException is logged and swallowed: the remaining steps, event log
     * and message are skipped, and the caller is not told.
     */
    private void deleteAppRecords(int appId, String environmentId, String appVersion, String deviceId, AppType appType) {

        try {
            Logger.logDebug("[DeleteHandler][handleDeleteApp] Start deleting app with appId: " + appId + ", environmentId: " + environmentId + " and appVersion: " + appVersion);

            // App detail is read through the app contract before anything is deleted, because its
            // GUIDs and version name are needed for the event log after the records are gone.
            AppConfigProvider appConfigProvider = contractManager.getAppContract(deviceId, appId, environmentId);
            AppDetailInfo appDetailInfo = appConfigProvider.getAppDetailInfo(deviceId, appId, environmentId);

            if (AppType.WORKFLOW_APP == appType || AppType.BUSINESS_APP == appType) {
                workFlowSyncHandlerV1.cancelPushRequests(deviceId, appId, environmentId);
                workFlowReplicationsDaoHelper.deleteReplicationForApp(deviceId, appId, environmentId);
                workflowPermissionsInfoDaoHelper.deletePermissionsInfoForApp(deviceId, appId, environmentId);
                clearUiState(deviceId, appId, environmentId);
                userListManager.removeUsersForApp(String.valueOf(appId), environmentId, deviceId);
            } else if (AppType.STANDARD_APP == appType) {
                replicationManager.cancelReplication(deviceId, appVersion, "");
                customReplicationDao.deleteCustomReplicationsByApp(deviceId, String.valueOf(appId), environmentId);
                clearUiState(deviceId, appId, environmentId);
            }

            String appGuid = appDetailInfo.getAppGuid();
            String envGuid = appDetailInfo.getEnvironmentGuid();
            String appVersionGuid = appDetailInfo.getAppVersionGuid();
            String appVersionName = appDetailInfo.getAppVersion();

            // Delete topics in topic table related to this tenant-app-env
            if (roomDatabaseHelper.getGlobalDatabase().getTopicDao() != null) {
                // Runs only when the global database has a topic DAO. environmentId is parsed to
                // int here, so a non-numeric string throws NumberFormatException, which the
                // DatabaseException handler does not catch.
                roomDatabaseHelper.getGlobalDatabase().getTopicDao().deleteByTenantAppEnv(appSharedPreferences.getTenantId(deviceId),
                        appId, Integer.parseInt(environmentId));
            }

            // The detail row and the helper's data are removed only after the type-specific
            // cleanup succeeded; the helper is given the reason "Delete".
            appConfigDao.deleteAppDetailById(appId, deviceId, environmentId);
            appDeleteHelper.deleteApp(appId, environmentId, deviceId, "Delete");

            // Only business apps get this extra delete of access-type timestamps.
            if (AppType.BUSINESS_APP == appType) {
                appAccessTypeTimeStampDaoHelper.deleteAppAccessTypeTimeStamp(deviceId, appId);
            }

            EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
            eventLogBuilder.setAppId(Integer.toString(appId));
            eventLogBuilder.setAppGuid(appGuid);
            eventLogBuilder.setAppVersion(appVersionName);
            eventLogBuilder.setSourceClass("DeleteHandler");
            eventLogBuilder.setMethodName("handleDeleteApp");
            eventLogBuilder.setEnvironmentId(environmentId);
            eventLogBuilder.setEnvironmentGuid(envGuid);
            eventLogBuilder.setThreadId(Thread.currentThread().getId());
            eventLogBuilder.setLevel(LogLevel.INFO);
            eventLogBuilder.setCategory(LogCategory.TENANT);
            eventLogBuilder.setMessage("appVersion :" + appVersionName);

            Logger.logWithName(String.format("App deleted; App=%s; Version=%s",
                    appGuid, appVersion), "AppDeleted");

            // Success log key el_app_delete_success_v1, with GUIDs captured before deletion as
            // trailing arguments.
            eventLogsDaoHelper.saveLog(EventLog.create(
                    "el_app_delete_success_v1",
                    deviceId,
                    eventLogBuilder,
                    appGuid,
                    envGuid,
                    appVersionGuid));

            // Success goes out on CATALOG_UPDATE with status APP_DELETE_SUCCESS; the
            // DatabaseException path sends no message.
            final Map<String, Object> messagePayload = new ConcurrentHashMap<>();
            messagePayload.put("appId", appId);
            messagePayload.put("environmentId", environmentId);
            messagePayload.put("deviceId", deviceId);
            messagePayload.put("status", "APP_DELETE_SUCCESS");
            messengerUtils.sendMessage("CATALOG_UPDATE", messagePayload);

            Logger.logDebug("App with appId: " + appId + ", environmentId: " + environmentId + " and appVersion: " + appVersion + " deleted successfully");

        } catch (DatabaseException e) {
            Logger.logException("[DeleteHandler][handleDeleteApp] Exception while deleting an app " + appId, e);
        }

    }

    /**
     * Example: appId 12 with environmentId "3" takes the normal path, while appId 0 or
     * environmentId "0" takes the GUID fallback. The environment test is a case-insensitive string
     * comparison with "0", so "00" or a null environmentId counts as non-zero.
     */
    @Override
    public void execute(AppCommand appCommand, boolean isAppOnlySync) throws InterruptedException {
        AppInfo appInfo = appCommand.getAppInfo();
        int appId = appInfo.getAppId();
        String environmentId = appInfo.getEnvironmentId();
        String deviceId = appCommand.getDeviceId();
        String appVersion = appInfo.getAppVersion();

        if (appId != 0 && !"0".equalsIgnoreCase(environmentId)) { // Normal flow for app deletion where appId and envId is valid
            deleteApp(appId, environmentId, appVersion, deviceId);
        } else {
            // When appId or environmentId is 0, the app is looked up by its appGuid and environmentGuid instead.
            Logger.logError("[DeleteHandler][executeCommandWorkFlow] Delete app using appGuid and environmentGuid for MC managed tenant as appId or environmentId is 0");
            handleDeletionWhenIdsZero(deviceId, appInfo);
        }
    }

    /**
     * Deletes each app returned for the device, one at a time, and does nothing for an empty list.
     * An InterruptedException from any deleteApp stops the loop and leaves the remaining apps in
     * place.
     */
    public void deleteAppsForDevice(String deviceId) throws InterruptedException {
        List<AppConfigInfo> allAppConfigInfo = appConfigDao.getAppDetailsWithoutLockdown(deviceId);
        for (AppConfigInfo appConfigInfo : allAppConfigInfo) {
            deleteApp(Integer.parseInt(appConfigInfo.getAppId()), appConfigInfo.getEnvironmentId(),
                    appConfigInfo.getAppVersion(), deviceId);
        }
    }

    /**
     * Shared entry for execute, the GUID fallback and deleteAppsForDevice. The app type is looked
     * up once and passed down so deleteAppRecords can pick its branch. Lockdown apps skip
     * multi-app removal and its interruption check. Every type is checked right before record
     * deletion, the last point where an interrupt can stop it.
     */
    public void deleteApp(int appId, String environmentId, String appVersion, String deviceId) throws InterruptedException {
        AppType appType = appTypeUtils.getAppType(deviceId, appId, environmentId);
        if (AppType.LOCKDOWN_APP != appType) {
            taskUtils.checkNotInterrupted();
            removeFromMultiApps(deviceId, appId, environmentId);
        }
        taskUtils.checkNotInterrupted();
        deleteAppRecords(appId, environmentId, appVersion, deviceId, appType);
    }
}
