/*
 * Runs the install or update of one app package for a device as a fixed sequence of steps, and
 * reports how it ended. The entry method stores a per-device InstallationManagerInfo in a map, and
 * each private step looks that record up again by device id. The steps share the record's command,
 * its install model and its update flag. Steps must run in order: startInstallation creates the
 * install model that later steps read. extractApp first saves the install record, later steps
 * update it, and onInstallationComplete deletes it. A DatabaseException leads to a rollback and,
 * for the "Install" action, failure logs and messages; an InterruptedException leads to a rollback
 * and is rethrown.
 */
package net.quaritor.snap.module.appmanager.madpcommandhandlers.workflow;

import android.content.Context;

import appmodel.AppDetailInfo;
import apps.AppInfo;

import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import contract.AppConfigProvider;
import contract.ContractManager;

import dialogs.AppInstallStep;
import dialogs.InstallOperation;
import dialogs.InstallationStatus;

import app.database.entity.AppMasterConfigurationEntity;

import exceptions.DatabaseException;

import app.handlers.UpdationHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import messaging.MessengerUtils;

import app.migration.MigrationConfig;

import net.quaritor.snap.database.AppAccessTypeTimeStampDaoHelper;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.database.InstallWorkFlowDao;
import net.quaritor.snap.database.WorkflowReplicationsDaoHelper;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.model.AppInstallInfo;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.appdatamigration.AppDataMigrationRequest;
import net.quaritor.snap.module.appdatamigration.AppDataMigrationService;
import net.quaritor.snap.module.appdatamigration.formdetails.FormDetailHelper;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps.AppZipHandler;
import net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps.SplashProcessor;
import net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps.SystemDbHandler;
import net.quaritor.snap.module.customfont.FontDownloadCallback;
import net.quaritor.snap.module.customfont.FontDownloadHelper;
import net.quaritor.snap.module.datasyncengine.db.CustomReplicationDao;
import net.quaritor.snap.module.lockdown.utils.MCCallbacksHandler;
import net.quaritor.snap.module.lockdown.utils.MCLockdownHelper;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.logging.LoggingStorageUtils;
import net.quaritor.snap.module.multiapps.MultiAppsFileUtils;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.taskmanager.InterruptionChecker;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.AppTypeUtils;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.StorageHelper;

import preferences.AppSharedPreferences;

import syncstatus.ReplicationStatus;
import app.state.ReplicationState;

import app.room.entity.WorkFlowReplicationsEntity;

import sqlite.SqLiteContractManager;

import app.records.AppDataContract;
import app.records.AppStore;
import app.records.RecordContract;
import app.records.RecordDeleteHelper;

import syncrequest.ReplicationRequest;

/**
 * Ties together the install steps, the app and record stores, replication, migration and messaging
 * for a single command run.
 */
@SuppressWarnings("squid:S00107")
public class InstallationManager {
    private final WorkflowRollbackManager rollbackManager;
    private final InstallWorkFlowDao installWorkFlowDao;
    private final AppZipHandler appZipHandler;
    private final SplashProcessor splashProcessor;
    private final SystemDbHandler systemDbHandler;
    private final AppConfigDao appConfigDao;
    private final UpdationHandler updationHandler;
    private final ContractManager contractManager;
    private final EventLogsDaoHelper eventLogsDaoHelper;
    private final MessengerUtils messengerUtils;
    /**
     * Checked between steps, so an interrupted task stops at the next step boundary and goes to
     * the rollback path.
     */
    private final InterruptionChecker taskUtils;
    private final StorageHelper storageHelper;
    private final GsonHelper gsonHelper;
    private final MultiAppsManager multiAppsManager;
    private final Context context;
    private final WorkflowReplicationsDaoHelper workFlowReplicationsDaoHelper;
    private final WorkFlowSyncHandler workFlowSyncHandlerV1;
    private final AppAccessTypeTimeStampDaoHelper appAccessTypeTimeStampDaoHelper;
    private final AppTypeUtils appTypeUtils;
    /**
     * Holds one entry per device id. A later command for the same device replaces the earlier
     * entry, so each step reads the state of the run most recently started for that device.
     */
    private final Map<String, InstallationManagerInfo> installationInfoByDeviceId;
    private final LoggingStorageUtils loggingStorageUtils;
    private final SqLiteContractManager sqLiteContractManager;
    private final AppDataMigrationService appDataMigrationManager;
    private final CustomReplicationDao customReplicationDao;
    private final ReplicationManager replicationManager;
    private final FormDetailHelper formDetailHelper;
    private final FontDownloadHelper fontDownloadHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final MCCallbacksHandler mcCallbacksHandler;

    /**
     * Receives all collaborators by injection and starts with an empty map, so each instance keeps
     * its own per-device state.
     */
    @Inject
    @SuppressWarnings("squid:S00107")
    public InstallationManager(WorkflowRollbackManager rollbackManager, InstallWorkFlowDao installWorkFlowDao,
                               AppZipHandler appZipHandler,
                               SplashProcessor splashProcessor,
                               SystemDbHandler systemDbHandler, AppConfigDao appConfigDao,
                               UpdationHandler updationHandler,
                               ContractManager contractManager, EventLogsDaoHelper eventLogsDaoHelper,
                               MessengerUtils messengerUtils, InterruptionChecker taskUtils,
                               StorageHelper storageHelper, GsonHelper gsonHelper,
                               MultiAppsManager multiAppsManager, Context context,
                               LoggingStorageUtils loggingStorageUtils, SqLiteContractManager sqLiteContractManager,
                               AppDataMigrationService appDataMigrationManager,
                               CustomReplicationDao customReplicationDao,
                               ReplicationManager replicationManager,
                               FormDetailHelper formDetailHelper, WorkflowReplicationsDaoHelper workFlowReplicationsDaoHelper,
                               WorkFlowSyncHandler workFlowSyncHandlerV1,
                               FontDownloadHelper fontDownloadHelper,
                               AppAccessTypeTimeStampDaoHelper appAccessTypeTimeStampDaoHelper, AppTypeUtils appTypeUtils,
                               AppSharedPreferences appSharedPreferences, MCCallbacksHandler mcCallbacksHandler) {
        this.rollbackManager = rollbackManager;
        this.installWorkFlowDao = installWorkFlowDao;
        this.appZipHandler = appZipHandler;
        this.splashProcessor = splashProcessor;
        this.systemDbHandler = systemDbHandler;
        this.appConfigDao = appConfigDao;
        this.updationHandler = updationHandler;
        this.contractManager = contractManager;
        this.eventLogsDaoHelper = eventLogsDaoHelper;
        this.messengerUtils = messengerUtils;
        this.taskUtils = taskUtils;
        this.storageHelper = storageHelper;
        this.gsonHelper = gsonHelper;
        this.multiAppsManager = multiAppsManager;
        this.context = context;
        this.workFlowReplicationsDaoHelper = workFlowReplicationsDaoHelper;
        this.workFlowSyncHandlerV1 = workFlowSyncHandlerV1;
        this.appAccessTypeTimeStampDaoHelper = appAccessTypeTimeStampDaoHelper;
        this.appTypeUtils = appTypeUtils;
        this.installationInfoByDeviceId = new HashMap<>();
        this.loggingStorageUtils = loggingStorageUtils;
        this.sqLiteContractManager = sqLiteContractManager;
        this.appDataMigrationManager = appDataMigrationManager;
        this.customReplicationDao = customReplicationDao;
        this.replicationManager = replicationManager;
        this.formDetailHelper = formDetailHelper;
        this.fontDownloadHelper = fontDownloadHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.mcCallbacksHandler = mcCallbacksHandler;
    }

    /**
     * Runs every step in order, with interruption checks between most of them. It throws
     * InterruptedException after rolling back. A DatabaseException from any step is caught here
     * and ends the run with a rollback instead of a throw. isAppOnlySync is passed on to the
     * update handler and to the update-success catalog message.
     */
    public void executeInstallationWorkFlow(AppCommand appCommand, boolean isAppOnlySync) throws InterruptedException {
        String deviceId = appCommand.getDeviceId();
        AppInfo appInfo = appCommand.getAppInfo();
        // The record takes its app id and environment id from the command's AppInfo. The install
        // model and the update flag are filled in by later steps.
        InstallationManagerInfo installationManagerInfo = new InstallationManagerInfo(appCommand, appInfo.getAppId(), deviceId, appInfo.getEnvironmentId());
        // A null or empty device id is not stored. Every step that looks the record up then finds
        // nothing and does nothing, while the file and type lookups below still run.
        putInstallationInfo(deviceId, installationManagerInfo);
        try {
            // Lockdown apps skip multi-app handling and the update check. Their command type stays
            // as received and their update flag stays false, so they always follow the
            // fresh-install branches later.
            if (AppType.LOCKDOWN_APP.getId() != appInfo.getAppTypeId()) {
                taskUtils.checkNotInterrupted();
                handleMultiAppsCommand(appCommand);
                taskUtils.checkNotInterrupted();
                // Must come before the later steps: it sets the update flag and rewrites the
                // command type to "Update". updateSystemDb, processAppByType and
                // onInstallationComplete all branch on those values.
                markAppForUpdate(deviceId, isAppOnlySync);
            }
            taskUtils.checkNotInterrupted();
            // Creates the install model that extractApp, processSplash and updateSystemDb
            // dereference, so it has to run before them.
            startInstallation(deviceId, appInfo.getAppTypeId());
            taskUtils.checkNotInterrupted();
            // The app detail JSON is read only after extraction. It supplies the logo name, the
            // migration config, the form data and the names used by the rest of the run.
            extractApp(deviceId);
            String appDetailJson = storageHelper.readAppDetailsFile(deviceId, appInfo.getAppId(), appInfo.getEnvironmentId());
            AppDetailInfo appDetailInfo = gsonHelper.fromJson(appDetailJson, AppDetailInfo.class);

            // The logo is the icon file named in the app details, kept in the app's folder.
            File imageFile = new File(storageHelper
                    .getIconAbsolutePath(deviceId, appInfo.getAppId(), appInfo.getEnvironmentId(), null, appDetailInfo.getLogo()));
            // Picasso's cached image for this file is invalidated, so a logo replaced by the new
            // package is reloaded instead of served from cache.
            if (imageFile.exists()) {
                Picasso.get().invalidate(imageFile);
            }
            // The small rounded logo is deleted. The big rounded logo is then rebuilt from the
            // current logo file, and errors in that rebuild are only logged.
            deleteRoundedLogo(deviceId, appInfo.getAppId(), appInfo.getEnvironmentId());
            refreshBigRoundedLogo(deviceId, appInfo.getAppId(), appInfo.getEnvironmentId(), imageFile);

            taskUtils.checkNotInterrupted();
            processSplash(deviceId);
            taskUtils.checkNotInterrupted();
            updateSystemDb(deviceId);
            taskUtils.checkNotInterrupted();
            // The app type is looked up by app and environment id after the system DB step. It
            // decides the replication, migration, push-queue and business-entry handling below.
            AppType appType = appTypeUtils.getAppType(deviceId, appInfo.getAppId(), appInfo.getEnvironmentId());
            processAppByType(appDetailInfo, deviceId, appInfo, appType);
            taskUtils.checkNotInterrupted();
            // Font download failures are caught and logged inside the call, so they never fail the
            // install.
            downloadAppLevelFonts(deviceId, appInfo.getAppId(), appInfo.getEnvironmentId());
            taskUtils.checkNotInterrupted();
            // Deletes the install record and sends the success catalog message. Its own
            // DatabaseException is caught inside, so a failure there does not roll back the
            // install.
            onInstallationComplete(deviceId, isAppOnlySync);
            taskUtils.checkNotInterrupted();
            updateAppContract(deviceId);
            taskUtils.checkNotInterrupted();
            // Only workflow and business apps get push replication rows and the access timestamp
            // update. Other types pass through both calls unchanged.
            queuePushInstallations(deviceId, appDetailInfo, appType);
            updateBusinessAppEntry(deviceId, appDetailInfo, appType);
            taskUtils.checkNotInterrupted();

            // The backup folder sits next to the extracted folder, whose path ends with a separator
            String extractedFolderDir = storageHelper.getAppEnvironmentDirectory(deviceId, appDetailInfo.getAppId(), appDetailInfo.getEnvironmentId());
            // Drops the trailing separator and appends the suffix. Example: "/apps/12/env1/"
            // becomes "/apps/12/env1_backup". The folder is removed only on the success path,
            // after all earlier steps returned.
            String installationBackUpFolderDir = extractedFolderDir.substring(0, extractedFolderDir.length() - 1) + "_backup";
            File backupFolder = new File(installationBackUpFolderDir);
            if (backupFolder.exists()) {
                storageHelper.deleteDirectory(installationBackUpFolderDir);
            }
            // The post-installation event goes out only after the backup folder is cleared.
            handleInstallSuccess(deviceId, installationManagerInfo);

        } catch (DatabaseException e) {
            Logger.logException("[InstallationManager][executeInstallationWorkFlow] " + e.getMessage(), e);
            // Rollback runs first, before any log or message, for every command action.
            rollbackManager.rollback(appCommand);
            // Failure logs, catalog messages and the post-install event are sent only for the
            // "Install" action; any other action is rolled back with no notification.
            String commandAction = appInfo.getCommand();

            String appName = appInfo.getAppName();
            String environmentName = appInfo.getEnvironmentName();
            String environmentType = appInfo.getEnvironmentType();
            // Read after the rollback. A missing config row is reported as an install failure, and
            // an existing row as an update failure.
            AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appInfo.getAppId(), deviceId, appInfo.getEnvironmentId());
            if ("Install".equals(commandAction)) {
                EventLog.EventLogBuilder builder = new EventLog.EventLogBuilder();
                builder.setAppId(Integer.toString(appInfo.getAppId()));
                builder.setAppCode(appInfo.getAppCode());
                builder.setAppVersion(installationManagerInfo.getCommand().getAppInfo().getAppVersion());
                builder.setClassName("InstallationManager");
                builder.setMethodName("executeInstallationWorkflow");
                builder.setEnvironmentId(appInfo.getEnvironmentId());
                builder.setEnvironmentName(appInfo.getEnvironmentName());
                builder.setThreadId(Thread.currentThread().getId());
                builder.setLogCategory(LogCategory.APP);
                builder.setLogLevel(LogLevel.ERROR);
                builder.setMessage("appVersion :" + installationManagerInfo.getCommand().getAppInfo().getAppVersion() + " ;error :" + e.getMessage());

                // With no config row the log category moves from APP to TENANT, and the failure
                // uses the install-failed event name and catalog status.
                if (appConfigInfo == null) {
                    builder.setLogCategory(LogCategory.TENANT);

                    eventLogsDaoHelper.saveLog(EventLog.createFailureLog("el_app_install_failed_v1", appCommand.getDeviceId(), builder, appName, environmentName, environmentType));

                    ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<>();
                    data.put("appId", appInfo.getAppId());
                    data.put("environmentId", appInfo.getEnvironmentId());
                    data.put("deviceId", deviceId);
                    data.put("appVersion", appInfo.getAppVersion());
                    data.put("appVersionName", appInfo.getAppVersionName());
                    // The GUID fields are added only when GUIDs are enabled for this device. The
                    // same check is made in the update branch and in the post-installation event.
                    if (appSharedPreferences.isGuidEnabled(deviceId)) {
                        data.put("environmentGuid", appInfo.getEnvironmentGuid());
                        data.put("appGuid", appInfo.getAppGuid());
                    }
                    data.put("status", "APP_INSTALL_FAILED");
                    messengerUtils.sendMessage("CATALOG_UPDATE", data);
                } else {
                    eventLogsDaoHelper.saveLog(EventLog.createFailureLog("el_app_update_failed_v1", appCommand.getDeviceId(), builder, appName, environmentName, environmentType));
                    ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<>();
                    data.put("appId", appInfo.getAppId());
                    data.put("environmentId", appInfo.getEnvironmentId());
                    data.put("deviceId", deviceId);
                    data.put("appVersion", appInfo.getAppVersion());
                    data.put("appVersionName", appInfo.getAppVersionName());
                    if (appSharedPreferences.isGuidEnabled(deviceId)) {
                        data.put("environmentGuid", appInfo.getEnvironmentGuid());
                        data.put("appGuid", appInfo.getAppGuid());
                    }
                    data.put("status", "APP_UPDATE_FAILED");
                    messengerUtils.sendMessage("CATALOG_UPDATE", data);
                }
                // Only the "Install" action reaches this call. It sends the failed
                // post-installation event after the catalog message.
                handleInstallFailure(deviceId, installationManagerInfo);
            }

        } catch (InterruptedException ex) {
            Logger.logException("[InstallationManager][executeInstallationWorkFlow] " + ex.getMessage(), ex);
            // Rollback runs before the lockdown version is cleared and before the exception is
            // rethrown.
            rollbackManager.rollback(appCommand);
            // The in-progress lockdown app version is cleared before rethrowing, so the caller's
            // task still ends as interrupted.
            MCLockdownHelper.Companion.setInProgressAppVersion(null);
            throw ex;
        }
    }

    /**
     * Persists the DB_UPDATE step before running the system DB handler. It then registers the app
     * only when the command type is not "Update". A command marked as an update by
     * markAppForUpdate therefore skips registration. The COMPLETED status is set on the model
     * after the handler returns, and this method does not persist it again.
     */
    private void updateSystemDb(String deviceId) throws DatabaseException {
        InstallationManagerInfo installationManagerInfo = getInstallationInfo(deviceId);
        if (installationManagerInfo != null) {
            AppInstallInfo installModel = installationManagerInfo.getInstallModel();
            AppCommand command = installationManagerInfo.getCommand();

            // The step is saved before the handler runs, so a failure inside the handler leaves
            // DB_UPDATE as the last recorded step.
            installModel.setInstallationStep(AppInstallStep.DB_UPDATE);
            installWorkFlowDao.updateAppInstallInfo(installModel, deviceId);
            systemDbHandler.execute(command);
            Logger.logDebug("[InstallationManager][updateSystemDb] completed");
            if (!"Update".equals(command.getCommandType())) {
                ((AppDataContract) getAppDbHelper(deviceId)).registerApp(String.valueOf(installModel.getAppId()), installModel.getEnvironmentId(), deviceId);
            }
            installModel.setInstallationStatus(InstallationStatus.COMPLETED);
        }
    }

    /**
     * Adds one IDLE push replication row per form id for workflow and business apps. An empty form
     * list adds nothing. The row id joins form id, app version and "-PUSH". Example: form "F1" at
     * version 7 gives "F1-7-PUSH". Because it is insert-or-update, installing the same version
     * again reuses the same row id.
     */
    private void queuePushInstallations(String deviceId, AppDetailInfo appDetailInfo, AppType appType) {
        if (AppType.WORKFLOW_APP == appType || AppType.BUSINESS_APP == appType) {
            String appId = Integer.toString(appDetailInfo.getAppId());
            String environmentId = appDetailInfo.getEnvironmentId();
            List<String> formIds = formDetailHelper.getFormIds(appDetailInfo.getAppId(), environmentId, deviceId);
            for (String id : formIds) {
                WorkFlowReplicationsEntity workFlowInfoEntity = new WorkFlowReplicationsEntity();
                workFlowInfoEntity.setAppId(appId);
                workFlowInfoEntity.setAppVersion(appDetailInfo.getAppVersion());
                workFlowInfoEntity.setDeviceId(deviceId);
                workFlowInfoEntity.setEnvironmentId(environmentId);
                workFlowInfoEntity.setEnvironmentName(appDetailInfo.getEnvironmentName());
                workFlowInfoEntity.setEnvironmentType(appDetailInfo.getEnvironmentType());
                // Each row starts with no batch in progress, IDLE state and no restart request.
                workFlowInfoEntity.setBatchIdInProgress("");
                workFlowInfoEntity.setFormId(id);
                workFlowInfoEntity.setName(appDetailInfo.getName());
                workFlowInfoEntity.setVersionName(appDetailInfo.getVersionName());
                workFlowInfoEntity.setReplicationState(ReplicationState.IDLE.getId());
                workFlowInfoEntity.setRestartRequested(false);
                workFlowInfoEntity.setWorkFlowReplicationId(id + "-" + appDetailInfo.getAppVersion() + "-PUSH");
                workFlowReplicationsDaoHelper.insertOrUpdateReplicationEntity(workFlowInfoEntity);
            }
        }
    }

    /**
     * Ignores null or empty device ids and null records, so the map never holds such keys or
     * values.
     */
    private void putInstallationInfo(String deviceId, InstallationManagerInfo installationManagerInfo) {
        if (deviceId != null && !deviceId.isEmpty() && installationManagerInfo != null) {
            installationInfoByDeviceId.put(deviceId, installationManagerInfo);
        }
    }

    /**
     * Refreshes the app's contract through the config provider for this app and environment. The
     * value passed as the name is the command's environment name.
     */
    private void updateAppContract(String deviceId) {
        InstallationManagerInfo installationManagerInfo = getInstallationInfo(deviceId);
        if (installationManagerInfo != null) {
            int appId = installationManagerInfo.getAppId();
            String environmentId = installationManagerInfo.getEnvironmentId();
            String appName = installationManagerInfo.getCommand().getAppInfo().getEnvironmentName();
            contractManager.getAppConfigProvider(deviceId, appId, environmentId).updateContract(deviceId, appId, environmentId, appName);
        }
    }

    /**
     * Forwards device, app and environment ids from the command to the multi-app manager.
     */
    private void handleMultiAppsCommand(AppCommand appCommand) {
        multiAppsManager.handleAppCommand(appCommand.getDeviceId(), appCommand.getAppInfo().getAppId(), appCommand.getAppInfo().getEnvironmentId());
    }

    /**
     * Builds an ACTIVE replication request with an empty batch id and no update request. It adds
     * the form ids, the app package version and the provider's restart and priority flags.
     * lastBatchId is null for a fresh install, and on an update it is the last batch from the
     * master configuration.
     */
    private void replicateAppData(String deviceId, AppInfo appInfo, AppDetailInfo appDetailInfo, String lastBatchId) {
        int applicationId = appInfo.getAppId();
        String environmentId = appInfo.getEnvironmentId();
        ReplicationRequest request = new ReplicationRequest();
        request.setDeviceId(deviceId);
        request.setAppId(String.valueOf(applicationId));
        request.setEnvironmentId(environmentId);
        request.setEnvironmentType(appInfo.getEnvironmentType());
        request.setEnvironmentName(appInfo.getEnvironmentName());
        request.setBatchId("");
        request.setStatus(ReplicationStatus.ACTIVE);
        request.setAppVersion(appInfo.getAppVersion());
        request.setAppVersionName(appInfo.getAppVersionName());
        request.setUpdateRequested(false);

        List<String> formIds = formDetailHelper.getFormIds(applicationId, environmentId, deviceId);
        request.setFormIds(formIds);
        int appPkgVersion = contractManager.getAppPackageVersion(deviceId, applicationId, environmentId);
        AppConfigProvider appConfigProvider = contractManager.getAppConfigProvider(deviceId, applicationId, environmentId);
        boolean isRestartRequested = appConfigProvider.isRestartRequested(deviceId, applicationId, environmentId);
        boolean isPriorityReplication = appConfigProvider.isPriorityReplication(deviceId, applicationId, environmentId);
        replicationManager.createReplicationDetails(request, appPkgVersion,
                isRestartRequested, isPriorityReplication, appDetailInfo.getName(), lastBatchId);
    }

    /**
     * An existing config row for this app and environment on the device marks the run as an
     * update. The flag is set and the shared command's type is rewritten to "Update" before the
     * update handler runs. Later steps and the rollback manager see the changed command. With no
     * row, or no record for the device, nothing changes.
     */
    private void markAppForUpdate(String deviceId, boolean isAppOnlySync) throws InterruptedException {
        InstallationManagerInfo installationManagerInfo = getInstallationInfo(deviceId);
        if (installationManagerInfo != null && appConfigDao.getAppDetailById(installationManagerInfo.getAppId(), deviceId, installationManagerInfo.getEnvironmentId()) != null) {
            installationManagerInfo.setAppUpdate(true);
            installationManagerInfo.getCommand().setCommandType("Update");

            updationHandler.execute(installationManagerInfo.getCommand(), isAppOnlySync);
        }
    }

    /**
     * Removes the records and the custom replications tied to the old version. It is used on a
     * standard-app update when no migration applies and the app data needs no update replication.
     */
    private void updateAppVersion(String deviceId, String appId, String environmentId, String appVersion) {
        ((RecordDeleteHelper) getSyncDbHelper(deviceId)).deleteRecordsByAppVersion(deviceId, appId, environmentId, appVersion);
        customReplicationDao.deleteReplications(deviceId, appVersion);
    }

    /**
     * The cache entry is invalidated before the file is deleted. The delete result only goes into
     * the debug log, so a failed delete does not stop the install.
     */
    private void deleteRoundedLogo(String deviceId, int appId, String environmentId) {
        File imageFile = MultiAppsFileUtils.getRoundedLogoFile(storageHelper, deviceId, appId, environmentId);
        if (imageFile.exists()) {
            Picasso.get().invalidate(imageFile);
            Logger.logDebug("[InstallationManager][deleteRoundedLogo] rounded logo deleted deviceId :" + deviceId + " appId :" + appId + " isSuccess" + imageFile.delete());
        }
    }

    /**
     * The callback only logs the result and HTTP status. Any exception thrown while starting the
     * download is logged and swallowed, so fonts never fail the install.
     */
    private void downloadAppLevelFonts(String deviceId, int applicationId, String environmentId) {
        try {
            fontDownloadHelper.downloadAppLevelFonts(deviceId, applicationId, environmentId, new FontDownloadCallback() {
                @Override
                public void onDownloadComplete(boolean isSuccess, int httpStatusCode) {
                    Logger.logCdr("[InstallationManager][downloadAppLevelFonts] App level font download status: " + isSuccess + " for appId: " + applicationId + ", environmentId: " + environmentId);
                }
            });
        } catch (Exception e) {
            Logger.logException("[InstallationManager][downloadAppLevelFonts] exception while downloading app level fonts ", e);
        }
    }

    /**
     * Sets the EXTRACT step and device id, and saves the install record for the first time. The
     * zip handler runs after that. Later steps update this same record, and onInstallationComplete
     * deletes it.
     */
    private void extractApp(String deviceId) throws DatabaseException {
        InstallationManagerInfo installationManagerInfo = getInstallationInfo(deviceId);
        if (installationManagerInfo != null) {
            installationManagerInfo.getInstallModel().setInstallationStep(AppInstallStep.EXTRACT);
            installationManagerInfo.getInstallModel().setDeviceId(deviceId);
            installWorkFlowDao.saveAppInstallation(installationManagerInfo.getInstallModel(), deviceId);
            appZipHandler.execute(installationManagerInfo.getCommand());
        }
    }

    /**
     * Returns the device's app store. Callers cast it to AppDataContract to register apps, count
     * migratable records and check whether app data needs updating.
     */
    private AppStore getAppDbHelper(String deviceId) {
        return sqLiteContractManager.getAppStore(deviceId);
    }

    /**
     * Returns the command type, which is "Update" after markAppForUpdate found an existing config.
     * It returns null when no record exists for the device.
     */
    private String getCommandAction(String deviceId) {
        InstallationManagerInfo installationManagerInfo = getInstallationInfo(deviceId);
        if (installationManagerInfo != null) {
            return installationManagerInfo.getCommand().getCommandType();
        }
        return null;
    }

    /**
     * Returns the device's record contract. updateAppVersion casts it to RecordDeleteHelper to
     * delete records by app version.
     */
    private RecordContract getSyncDbHelper(String deviceId) {
        return sqLiteContractManager.getRecordContract(deviceId);
    }

    /**
     * Returns null for a null or empty device id, as well as for a device with no stored record.
     */
    private InstallationManagerInfo getInstallationInfo(String deviceId) {
        if (deviceId != null && !deviceId.isEmpty()) {
            return installationInfoByDeviceId.get(deviceId);
        }
        return null;
    }

    /**
     * Chooses the post-install data handling by app type and by update-versus-install. The master
     * configuration is dereferenced with no null check, so a row must exist for this app and
     * environment. The migration count runs for every type, but only workflow, business and
     * standard apps act on it. Any other type does nothing here beyond that count.
     */
    private void processAppByType(AppDetailInfo appDetailInfo, String deviceId, AppInfo appInfo, AppType appType) {
        int applicationId = appInfo.getAppId();
        String environmentId = appInfo.getEnvironmentId();
        String commandAction = getCommandAction(deviceId);
        AppMasterConfigurationEntity masterConfigurationEntity = customReplicationDao.getMasterConfiguration(deviceId, String.valueOf(applicationId), environmentId);
        // True only when the package has a migration mapping and at least one record matches the
        // older versions it lists.
        boolean isMigrated = migrateAppData(deviceId, appDetailInfo, appInfo);
        String lastVersion = masterConfigurationEntity.getAppLastVersion();
        if (AppType.WORKFLOW_APP == appType || AppType.BUSINESS_APP == appType) {
            // Workflow and business apps always start sync first. Migration then runs only when
            // migratable records were counted, after a progress event at a fixed 55.
            workFlowSyncHandlerV1.initializeSync(deviceId, applicationId, environmentId);
            if (isMigrated) {
                sendDownloadProgressEvent(deviceId, appDetailInfo);
                appDataMigrationManager.migrateApps(deviceId, applicationId, environmentId, appInfo.getAppVersion(), appDetailInfo.getMigrationConfig(), true);
            }
        } else if (AppType.STANDARD_APP == appType) {
            // Standard apps fill a missing environment id in the detail from the command, so later
            // messages carry it.
            if (null == appDetailInfo.getEnvironmentId()) {
                appDetailInfo.setEnvironmentId(environmentId);
            }
            // A fresh install replicates with no previous batch. An update resumes from the master
            // configuration's last batch and then handles the old version's data.
            if (!"Update".equals(commandAction)) {
                replicateAppData(deviceId, appInfo, appDetailInfo, null);
            } else {
                replicateAppData(deviceId, appInfo, appDetailInfo, masterConfigurationEntity.getLastBatch());
                // With migration, replication of the last version is cancelled before the data is
                // migrated, and that version's replications are deleted afterwards.
                if (isMigrated) {
                    replicationManager.cancelReplication(deviceId, lastVersion, "");
                    sendDownloadProgressEvent(deviceId, appDetailInfo);
                    appDataMigrationManager.migrateApps(deviceId, applicationId, environmentId, appInfo.getAppVersion(), appDetailInfo.getMigrationConfig(), true);
                    customReplicationDao.deleteReplications(deviceId, lastVersion);
                } else {
                    List<String> formIds = masterConfigurationEntity.getAppLastVersionForms();
                    // Without migration, the store decides whether the last version's data needs
                    // an UPDATE replication over that version's forms. If it does not, the old
                    // version's records and replications are deleted.
                    boolean shouldAppDataBeUpdated = ((AppDataContract) getAppDbHelper(deviceId)).shouldUpdateAppData(deviceId, String.valueOf(applicationId), environmentId, lastVersion);
                    if (shouldAppDataBeUpdated) {
                        ReplicationRequest request = new ReplicationRequest();
                        request.setDeviceId(deviceId);
                        request.setAppId(String.valueOf(applicationId));
                        request.setEnvironmentId(environmentId);
                        request.setBatchId("");
                        request.setStatus(ReplicationStatus.UPDATE);
                        request.setAppVersion(lastVersion);
                        request.setUpdateRequested(true);
                        request.setFormIds(formIds);
                        request.setEnvironmentType(appDetailInfo.getEnvironmentType());
                        request.setEnvironmentName(appDetailInfo.getEnvironmentName());
                        request.setAppVersionName(appDetailInfo.getVersionName());
                        replicationManager.startReplication(request);
                    } else {
                        updateAppVersion(deviceId, String.valueOf(applicationId), environmentId, lastVersion);
                    }
                }
            }
        }
    }

    /**
     * Creates a fresh install model marked STARTED with operation INSTALL, even for a run already
     * marked as an update. The model is only kept in memory until extractApp saves it.
     */
    private void startInstallation(String deviceId, int appTypeId) {
        InstallationManagerInfo installationManagerInfo = getInstallationInfo(deviceId);
        if (installationManagerInfo != null) {
            AppInstallInfo appInstallInfo = new AppInstallInfo();
            appInstallInfo.setAppId(installationManagerInfo.getAppId());
            appInstallInfo.setEnvironmentId(installationManagerInfo.getEnvironmentId());
            appInstallInfo.setInstallationStatus(InstallationStatus.STARTED);
            appInstallInfo.setInstallationType(InstallOperation.INSTALL);
            appInstallInfo.setAppTypeId(appTypeId);
            installationManagerInfo.setInstallModel(appInstallInfo);
        }
    }

    /**
     * Persists the PROCESS_SPLASH step before the splash processor runs, so a failure leaves that
     * step recorded.
     */
    private void processSplash(String deviceId) throws DatabaseException {
        InstallationManagerInfo installationManagerInfo = getInstallationInfo(deviceId);
        if (installationManagerInfo != null) {
            AppInstallInfo installModel = installationManagerInfo.getInstallModel();
            installModel.setInstallationStep(AppInstallStep.PROCESS_SPLASH);
            installWorkFlowDao.updateAppInstallInfo(installModel, deviceId);
            splashProcessor.execute(installationManagerInfo.getCommand());
        }
    }

    /**
     * Builds one status map and hands it to the lockdown callback handler first, then sends it as
     * the post-installation message. A null AppInfo, or any exception while filling the map,
     * yields APP_INSTALL_FAILED with only the device id guaranteed. Otherwise the status follows
     * isInstallSuccess.
     */
    private void sendPostInstallationEvent(String deviceId, InstallationManagerInfo installationManagerInfo, boolean isInstallSuccess) {
        Map<String, Object> result = new ConcurrentHashMap<>();
        result.put("deviceId", deviceId);
        try {
            AppInfo appInfo = installationManagerInfo.getCommand().getAppInfo();
            if (appInfo == null) {
                result.put("status", "APP_INSTALL_FAILED");
            } else {
                result.put("appId", Integer.toString(appInfo.getAppId()));
                result.put("environmentId", appInfo.getEnvironmentId());
                result.put("deviceId", deviceId);
                result.put("appVersion", appInfo.getAppVersion());
                result.put("appVersionName", appInfo.getAppVersionName());
                if (appSharedPreferences.isGuidEnabled(deviceId)) {
                    result.put("environmentGuid", appInfo.getEnvironmentGuid());
                    result.put("appGuid", appInfo.getAppGuid());
                }
                if (isInstallSuccess) {
                    result.put("status", "APP_INSTALL_SUCCESS");
                } else {
                    result.put("status", "APP_INSTALL_FAILED");
                }
            }
        } catch (Exception ex) {
            Logger.logException("[InstallationManager][handlePostInstallation] Exception while handling post app installation", ex);
            result.put("status", "APP_INSTALL_FAILED");
        }
        mcCallbacksHandler.handleSnapAppInstallationCallback(result);
        messengerUtils.sendMessage("POST_APP_INSTALLATION", result);
    }

    /**
     * Sends the post-installation event with a failed status.
     */
    private void handleInstallFailure(String deviceId, InstallationManagerInfo installationManagerInfo) {
        sendPostInstallationEvent(deviceId, installationManagerInfo, false);
    }

    /**
     * Sends the post-installation event with a success status.
     */
    private void handleInstallSuccess(String deviceId, InstallationManagerInfo installationManagerInfo) {
        sendPostInstallationEvent(deviceId, installationManagerInfo, true);
    }

    /**
     * Returns true only when a migration mapping exists and at least one matching record is
     * counted. The mapping keys are used as older app versions. The environment id falls back to the
     * command's own value when the detail has none.
     */
    private boolean migrateAppData(String deviceId, AppDetailInfo appDetailInfo, AppInfo appInfo) {
        MigrationConfig migrationConfig = appDetailInfo.getMigrationConfig();
        if (migrationConfig != null && migrationConfig.getMapping() != null) {
            Map<String, ?> migrationMapping = migrationConfig.getMapping();
            // The mapping keys are copied into a list of older versions. Example: keys "3" and "4"
            // with a matching count of 0 return false.
            List<String> olderAppVersions = new ArrayList<>(migrationMapping.keySet());
            String environmentId = appDetailInfo.getEnvironmentId() != null ? appDetailInfo.getEnvironmentId() : appInfo.getEnvironmentId();
            AppDataMigrationRequest migrationRequest = new AppDataMigrationRequest(deviceId, String.
                    valueOf(appDetailInfo.getAppId()), environmentId, appDetailInfo.getAppVersion(), olderAppVersions);
            long migratableRecordCount = ((AppDataContract) getAppDbHelper(deviceId)).countMigratableRecords(migrationRequest);
            if (migratableRecordCount > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the download as complete using the ids stored in the record, not those in the app
     * details.
     */
    private void sendDownloadCompleteEvent(InstallationManagerInfo installationManagerInfo) {
        Map<String, Object> data = new ConcurrentHashMap<>();
        data.put("deviceId", installationManagerInfo.getDeviceId());
        data.put("appId", installationManagerInfo.getAppId());
        data.put("environmentId", installationManagerInfo.getEnvironmentId());
        messengerUtils.sendMessage("SET_APP_DOWNLOAD_COMPLETE", data);
    }

    /**
     * Always reports progress as 55 for the installed app. It is sent only just before a data
     * migration starts.
     */
    private void sendDownloadProgressEvent(String deviceId, AppDetailInfo installedAppDetail) {
        Map<String, Object> data = new ConcurrentHashMap<>();
        data.put("deviceId", deviceId);
        data.put("appId", installedAppDetail.getAppId());
        data.put("environmentId", installedAppDetail.getEnvironmentId());
        data.put("appDownloadProgress", 55);
        messengerUtils.sendMessage("SET_APP_DOWNLOAD_PROGRESS", data);
    }

    /**
     * Deletes the persisted install record first. A DatabaseException there is logged and ends the
     * method, so no success log or catalog message is sent. App log storage is created only for
     * fresh installs. The update flag is cleared here after it selects the update-success log and
     * message.
     */
    @SuppressWarnings("squid:S00112")
    private void onInstallationComplete(String deviceId, boolean isAppOnlySync) {
        InstallationManagerInfo installationManagerInfo = getInstallationInfo(deviceId);
        if (installationManagerInfo != null) {
            try {
                installWorkFlowDao.deleteAppInstallInfo(installationManagerInfo.getAppId(), installationManagerInfo.getEnvironmentId(), deviceId);
                String appName = String.valueOf(installationManagerInfo.getAppId());
                String environmentName = "";
                String environmentType = "";
                // When the app name is null, the app id is used as the name and both environment
                // strings stay empty. Example: app id 12 is logged as "12".
                if (installationManagerInfo.getCommand().getAppInfo().getAppName() != null) {
                    appName = installationManagerInfo.getCommand().getAppInfo().getAppName();
                    environmentName = installationManagerInfo.getCommand().getAppInfo().getEnvironmentName();
                    environmentType = installationManagerInfo.getCommand().getAppInfo().getEnvironmentType();
                }
                // Per-app log storage is created only when this run did not find an existing
                // config.
                if (!installationManagerInfo.isAppUpdate()) {
                    loggingStorageUtils.createAppLogStorage(deviceId, Integer.toString(installationManagerInfo.appId), installationManagerInfo.getEnvironmentId());
                }
                sendDownloadCompleteEvent(installationManagerInfo);
                EventLog.EventLogBuilder builder = new EventLog.EventLogBuilder();
                builder.setAppId(Integer.toString(installationManagerInfo.appId));
                builder.setAppCode(installationManagerInfo.getCommand().getAppInfo().getAppCode());
                builder.setAppVersion(installationManagerInfo.getCommand().getAppInfo().getAppVersion());
                builder.setClassName("InstallationManager");
                builder.setMethodName("onInstallationComplete");
                builder.setEnvironmentId(installationManagerInfo.getEnvironmentId());
                builder.setEnvironmentName(environmentName);
                builder.setThreadId(Thread.currentThread().getId());
                builder.setLogLevel(LogLevel.INFO);
                builder.setLogCategory(LogCategory.APP);
                builder.setMessage("appVersion :" + installationManagerInfo.getCommand().getAppInfo().getAppVersion());
                if (installationManagerInfo.isAppUpdate()) {
                    // The update flag is reset before logging, so this record no longer reads as
                    // an update.
                    installationManagerInfo.setAppUpdate(false);
                    Logger.logWithName(String.format("App upgraded; App=%s; Version=%s", appName, installationManagerInfo.getCommand().getAppInfo().getAppVersionName()), "AppUpdated");
                    eventLogsDaoHelper.saveLog(EventLog.createSuccessLog("el_app_update_success_v1", deviceId, builder, appName, environmentName, environmentType));
                    ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<>();
                    data.put("appId", installationManagerInfo.getAppId());
                    data.put("environmentId", installationManagerInfo.getEnvironmentId());
                    data.put("deviceId", deviceId);
                    data.put("status", "APP_UPDATE_SUCCESS");
                    // Only the update-success message carries the app-only-sync flag and the app
                    // name. The install-success message has just ids and status.
                    data.put("APP_ONLY_SYNC", isAppOnlySync);
                    data.put("APP_NAME", appName);
                    messengerUtils.sendMessage("CATALOG_UPDATE", data);
                } else {
                    Logger.logWithName(String.format("App installed; App=%s; Version=%s", appName, installationManagerInfo.getCommand().getAppInfo().getAppVersionName()), "AppInstalled");
                    eventLogsDaoHelper.saveLog(EventLog.createSuccessLog("el_app_install_success_v1", deviceId, builder, appName, environmentName, environmentType));
                    ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<>();
                    data.put("appId", installationManagerInfo.getAppId());
                    data.put("environmentId", installationManagerInfo.getEnvironmentId());
                    data.put("deviceId", deviceId);
                    data.put("status", "APP_INSTALL_SUCCESS");
                    messengerUtils.sendMessage("CATALOG_UPDATE", data);
                }
            } catch (DatabaseException e) {
                Logger.logException("[InstallationManager][onInstallationComplete] Exception while deleting the install info", e);
            }
        }
    }

    /**
     * Invalidates and deletes the existing big rounded logo, then creates a new one from the given
     * logo file. Any exception is logged without its cause and not rethrown.
     */
    private void refreshBigRoundedLogo(String deviceId, int appId, String environmentId, File imageFile) {
        try {
            File roundImageFile = MultiAppsFileUtils.getBigRoundedLogoFile(storageHelper, deviceId, appId, environmentId);
            if (roundImageFile.exists()) {
                Picasso.get().invalidate(roundImageFile);
                Logger.logDebug("[InstallationManager][refreshBigRoundedLogo] rounded logo deleted deviceId :" + deviceId + " appId :" + appId + " isSuccess" + roundImageFile.delete());
            }
            MultiAppsFileUtils.createBigRoundedLogo(storageHelper, context, deviceId, appId, environmentId, imageFile);
        } catch (Exception e) {
            Logger.logError("[InstallationManager][refreshBigRoundedLogo] exception while generating round logo");
        }
    }

    /**
     * Only business apps get their access timestamp updated, keyed by device and app id.
     */
    private void updateBusinessAppEntry(String deviceId, AppDetailInfo installedAppDetail, AppType appType) {
        if (AppType.BUSINESS_APP == appType) {
            appAccessTypeTimeStampDaoHelper.updateTimeStamp(deviceId, Integer.toString(installedAppDetail.getAppId()));
        }
    }

    /**
     * Holds the state of one workflow run for a device. The command and ids are fixed at creation.
     * The install model is set by startInstallation. The update flag is set by markAppForUpdate
     * and cleared by onInstallationComplete.
     */
    static class InstallationManagerInfo {
        private final AppCommand command;
        private final int appId;
        private final String deviceId;
        private final String environmentId;
        private AppInstallInfo installModel;
        private boolean appUpdate;

        InstallationManagerInfo(AppCommand command, int appId, String deviceId, String environmentId) {
            this.command = command;
            this.appId = appId;
            this.deviceId = deviceId;
            this.environmentId = environmentId;
        }

        int getAppId() {
            return appId;
        }

        AppInstallInfo getInstallModel() {
            return this.installModel;
        }

        void setInstallModel(AppInstallInfo installModel) {
            this.installModel = installModel;
        }

        AppCommand getCommand() {
            return command;
        }

        String getDeviceId() {
            return deviceId;
        }

        String getEnvironmentId() {
            return environmentId;
        }

        boolean isAppUpdate() {
            return appUpdate;
        }

        void setAppUpdate(boolean appUpdate) {
            this.appUpdate = appUpdate;
        }
    }

}
