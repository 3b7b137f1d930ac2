/*
 * Removes an app from a device after a group change. execute checks for interruption, drops the
 * app from the multi-app manager, checks again and then calls handleGroupRemoval. That method
 * reads the app's detail and last version through the app contract and picks one of two paths.
 * Active workflow apps have push requests cancelled and their records and workflow data deleted at
 * once. Any other app has replication cancelled; if a parent record is still pending, it skips the
 * custom replication and helper deletions and starts a GROUP_CHANGE replication instead. Both
 * paths end with an event log and a CATALOG_UPDATE message with status APP_REMOVED_FROM_GROUP.
 */
package app.handlers;

import com.google.inject.Inject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import appmodel.AppDetailInfo;
import apps.AppInfo;
import messaging.MessengerUtils;
import contract.AppConfigProvider;
import syncrequest.ReplicationRequest;
import syncstatus.ReplicationStatus;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.AppMasterConfigurationsDaoHelper;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper;
import net.quaritor.snap.database.WorkflowReplicationsDaoHelper;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.appdatamanager.AppDeleteHelper;
import net.quaritor.snap.module.appdatamigration.formdetails.FormDetailHelper;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.datasyncengine.db.CustomReplicationDao;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.taskmanager.InterruptionChecker;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;
import contract.ContractManager;

public class GroupChangeHandler implements CommandHandler {
    private final WorkFlowSyncHandler workFlowSyncHandlerV1;
    private final AppConfigDao appConfigDao;
    private final ReplicationManager replicationManager;
    private final UiHelper uiHelper;
    private final InterruptionChecker taskUtils;
    private final MultiAppsManager multiAppsManager;
    private final CustomReplicationDao customReplicationDao;
    private final AppDeleteHelper appDeleteHelper;
    private final MessengerUtils messengerUtils;
    private final ContractManager contractManager;
    private final EventLogsDaoHelper eventLogsDaoHelper;
    private final WorkflowReplicationsDaoHelper workFlowReplicationsDaoHelper;
    private final WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper;
    private final AppMasterConfigurationsDaoHelper appMasterConfigDaoHelper;
    /**
     * Supplies the form IDs that are collected before the detail row is deleted and later sent
     * with the GROUP_CHANGE replication.
     */
    private final FormDetailHelper formDetailHelper;

    @Inject
    public GroupChangeHandler(AppConfigDao appConfigDao,
                              ReplicationManager replicationManager,
                              ContractManager contractManager,
                              UiHelper uiHelper,
                              InterruptionChecker taskUtils,
                              MultiAppsManager multiAppsManager,
                              CustomReplicationDao customReplicationDao,
                              AppDeleteHelper appDeleteHelper,
                              AppMasterConfigurationsDaoHelper appMasterConfigDaoHelper,
                              FormDetailHelper formDetailHelper,
                              MessengerUtils messengerUtils,
                              EventLogsDaoHelper eventLogsDaoHelper,
                              WorkflowReplicationsDaoHelper workFlowReplicationsDaoHelper,
                              WorkFlowSyncHandler workFlowSyncHandlerV1,
                              WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper) {

        this.appConfigDao = appConfigDao;
        this.replicationManager = replicationManager;
        this.contractManager = contractManager;
        this.uiHelper = uiHelper;
        this.taskUtils = taskUtils;
        this.multiAppsManager = multiAppsManager;
        this.customReplicationDao = customReplicationDao;
        this.appDeleteHelper = appDeleteHelper;
        this.appMasterConfigDaoHelper = appMasterConfigDaoHelper;
        this.formDetailHelper = formDetailHelper;
        this.messengerUtils = messengerUtils;
        this.eventLogsDaoHelper = eventLogsDaoHelper;
        this.workFlowReplicationsDaoHelper = workFlowReplicationsDaoHelper;
        this.workFlowSyncHandlerV1 = workFlowSyncHandlerV1;
        this.workflowPermissionsInfoDaoHelper = workflowPermissionsInfoDaoHelper;
    }

    private void removeFromMultiApp(AppCommand appCommand) {
        multiAppsManager.removeApp(appCommand.getDeviceId(), appCommand.getAppInfo().getAppId(),
                appCommand.getAppInfo().getEnvironmentId());
    }

    /**
     * Any exception, checked or unchecked, is logged and swallowed. A failure part-way leaves the
     * steps already done in place, sends no message and lets execute return normally.
     */
    private void handleGroupRemoval(AppCommand appCommand) {

        AppInfo appInfo = appCommand.getAppInfo();
        int appId = appInfo.getAppId();
        String environmentId = appInfo.getEnvironmentId();
        String deviceId = appCommand.getDeviceId();
        String appVersion = appInfo.getAppVersion();

        try {
            Logger.logDebug("[GroupChangeHandler][handleDeleteApp] Begins for appId: " + appId + ", environmentId: " + environmentId + " and appVersion: " + appVersion);

            AppConfigProvider appConfigProvider = contractManager.getAppContract(deviceId, appId, environmentId);
            // Last version is fetched first because cancelReplication, deleteCustomReplications
            // and the replication request all key on it; the command's appVersion appears only in
            // log lines.
            String appLastVersion = appConfigProvider.getAppLastVersion(deviceId, appId, environmentId);

            AppDetailInfo appDetailInfo = appConfigProvider.getAppDetailInfo(deviceId, appId, environmentId);

            // This branch needs both an active detail and a type ID equal to WORKFLOW_APP's ID.
            // Example: an inactive workflow app takes the else path, so its custom replications
            // can be kept for a GROUP_CHANGE sync.
            if (appDetailInfo.isActive() && AppType.WORKFLOW_APP.getId() == appDetailInfo.getAppTypeId()) {
                workFlowSyncHandlerV1.cancelPushRequests(deviceId, appId, environmentId);
                uiHelper.removeShortcut(deviceId, appId, environmentId);
                appConfigDao.deleteAppDetailById(appId, deviceId, environmentId);
                appDeleteHelper.deleteApp(appId, environmentId, deviceId, "GroupChange");
                workFlowReplicationsDaoHelper.deleteReplicationForApp(deviceId, appId, environmentId);
                workflowPermissionsInfoDaoHelper.deletePermissionsInfoForApp(deviceId, appId, environmentId);
            } else {
                replicationManager.cancelReplication(deviceId, appLastVersion, "");

                // Form IDs and the pending flag are read while the app's records still exist,
                // before the detail row is deleted below.
                List<String> formIdList = formDetailHelper.getFormIds(appId, environmentId, deviceId);
                boolean isPendingRecord = customReplicationDao.isParentRecordPending(String.valueOf(appId), environmentId, deviceId);
                Logger.logDebug("[GroupChangeHandler][handleDeleteApp] isParentRecordPending: " + isPendingRecord);
                // When a parent record is pending, the GROUP_CHANGE status key is saved through
                // saveAppSyncPendingAndStatus before anything is removed.
                if (isPendingRecord) {
                    appMasterConfigDaoHelper.saveAppSyncPendingAndStatus(deviceId, String.valueOf(appId),
                            environmentId, ReplicationStatus.GROUP_CHANGE.getKey());
                }
                uiHelper.removeShortcut(deviceId, appId, environmentId);
                appConfigDao.deleteAppDetailById(appId, deviceId, environmentId);

                // Pending: custom replications and app data stay for the replication started here.
                // Not pending: custom replications for the last version and the app data are
                // deleted now, with reason "GroupChange".
                if (isPendingRecord) {
                    sendGroupChangeRecord(deviceId, appId, environmentId, appLastVersion, formIdList, appDetailInfo);
                } else {
                    customReplicationDao.deleteCustomReplications(deviceId, appLastVersion);
                    appDeleteHelper.deleteApp(appId, environmentId, deviceId, "GroupChange");
                }
            }

            // Attribute order for the removal log is app GUID, environment GUID, then app version
            // GUID. All three come from the detail read at the start, since the records may
            // already be gone.
            String[] attributes = new String[3];
            String appGuid = appDetailInfo.getAppGuid();
            String envGuid = appDetailInfo.getEnvironmentGuid();
            String appVersionGuid = appDetailInfo.getAppVersionGuid();
            String appVersionName = appDetailInfo.getAppVersion();

            EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
            eventLogBuilder.setAppId(Integer.toString(appId));
            eventLogBuilder.setAppGuid(appGuid);
            eventLogBuilder.setAppVersion(appVersionName);
            eventLogBuilder.setSourceClass("GroupChangeHandler");
            eventLogBuilder.setMethodName("handleDeleteApp");
            eventLogBuilder.setEnvironmentId(environmentId);
            eventLogBuilder.setEnvironmentGuid(envGuid);
            eventLogBuilder.setThreadId(Thread.currentThread().getId());
            eventLogBuilder.setLevel(LogLevel.INFO);
            eventLogBuilder.setCategory(LogCategory.TENANT);
            eventLogBuilder.setMessage("appVersion :" + appVersionName);

            attributes[0] = appGuid;
            attributes[1] = envGuid;
            attributes[2] = appVersionGuid;

            Logger.logWithName(String.format("App deleted; App=%s; Version=%s",
                    appGuid, appVersion), "AppDeleted");

            eventLogsDaoHelper.saveLog(
                    EventLog.create(
                            "el_app_removed_v1",
                            deviceId,
                            eventLogBuilder,
                            attributes));

            final Map<String, Object> messagePayload = new ConcurrentHashMap<>();
            messagePayload.put("appId", appId);
            messagePayload.put("environmentId", environmentId);
            messagePayload.put("deviceId", deviceId);
            messagePayload.put("status", "APP_REMOVED_FROM_GROUP");
            messengerUtils.sendMessage("CATALOG_UPDATE", messagePayload);

            Logger.logDebug("[GroupChangeHandler][handleDeleteApp] End for appId: " + appId + ", environmentId: " + environmentId + " and appVersion: " + appVersion);

        } catch (Exception e) {
            Logger.logException("[GroupChangeHandler][handleDeleteApp] Exception while deleting an app with appId: " + appId + ", environmentId: " + environmentId + " and appVersion: " + appVersion, e);
        }

    }

    /**
     * Builds a GROUP_CHANGE replication request with syncInProgress false. It carries the last
     * version, the form IDs gathered before deletion, and the version GUID, environment GUID and
     * restart flag from the earlier detail, then hands it to the replication manager.
     */
    private void sendGroupChangeRecord(String deviceId, int appId, String envId, String appLastVersion,
                                       List<String> formIdList, AppDetailInfo appDetailInfo) {
        ReplicationRequest replicationRequest = new ReplicationRequest();
        replicationRequest.setDeviceId(deviceId);
        replicationRequest.setAppId(String.valueOf(appId));
        replicationRequest.setEnvironmentId(envId);
        replicationRequest.setAppGuid("");
        replicationRequest.setStatus(ReplicationStatus.GROUP_CHANGE);
        replicationRequest.setAppVersion(appLastVersion);
        replicationRequest.setSyncInProgress(false);
        replicationRequest.setFormIds(formIdList);
        replicationRequest.setAppVersionGuid(appDetailInfo.getAppVersionGuid());
        replicationRequest.setEnvironmentGuid(appDetailInfo.getEnvironmentGuid());
        replicationRequest.setRestartRequired(appDetailInfo.getRestartRequired());
        replicationManager.startReplication(replicationRequest);
    }

    /**
     * Multi-app removal runs outside handleGroupRemoval's exception handler, so its exceptions
     * reach the caller. An interrupt between the two steps leaves the app out of multi-apps with
     * its data still present.
     */
    @Override
    public void execute(AppCommand appCommand, boolean isAppOnlySync) throws InterruptedException {
        taskUtils.checkNotInterrupted();
        removeFromMultiApp(appCommand);
        taskUtils.checkNotInterrupted();
        handleGroupRemoval(appCommand);
    }
}
