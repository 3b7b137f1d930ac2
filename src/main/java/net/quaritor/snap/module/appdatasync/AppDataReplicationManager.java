/*
 * Runs one app's data replication cycle over a list of replication meta entities and is its own
 * change listener. start builds a push replication or pull worker per entity, persists QUEUED and
 * marks each id incomplete. It then starts the pull worker, or drains pushes one at a time through
 * processPendingReplications and stopPushReplication. onReplicationChange collects errors, marks
 * ids finished and cleans up pushed records. Once every id is done it restarts with refreshed
 * entities or calls finishReplicationCycle, which notifies the user, logs, clears replications and
 * calls back. Entity 0 of the list stands for the whole app in status, name and device checks.
 */
package net.quaritor.snap.module.appdatasync;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import messaging.MessengerUtils;
import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.AppMasterConfigurationsDaoHelper;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.datasyncengine.CustomReplicationManager;
import net.quaritor.snap.module.datasyncengine.db.CustomReplicationDao;
import net.quaritor.snap.module.datasyncengine.replications.CustomPullReplicationWorker;
import net.quaritor.snap.module.datasyncengine.replications.CustomPushReplication;
import net.quaritor.snap.module.datasyncengine.replications.CustomReplicationBase;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;
import app.records.RecordContract;
import app.records.RecordDeleteHelper;
import app.replication.entity.ReplicationMetaEntity;
import listeners.ReplicationChangeListener;
import app.replication2.PendingDocs;
import app.replication2.ReplicationChangeEvent;
import app.replication2.ReplicationError;
import app.replication2.ReplicationFilter;
import app.replication2.ReplicationMeta;
import replicationtypes.ReplicationDirection;
import app.state.ReplicationState;
import syncstatus.ReplicationStatus;
import sqlite.SqLiteContractManager;
import text.StringHelper;

/**
 * An implementation of {@link ReplicationChangeListener} to receive change notifications for all app data
 * replications initiated by the app.
 * <p>
 * It is Basically the core of the code for App Data Replication.
 */
public class AppDataReplicationManager implements ReplicationChangeListener {

    private final Context context;
    private final UiHelper uiHelper;
    private final CustomReplicationManager customReplicationManager;
    private final CustomReplicationDao customReplicationDao;
    private final SqLiteContractManager sqLiteContractManager;
    private final net.quaritor.snap.module.appdatamanager.AppDeleteHelper appDeleteHelper;
    private final MessengerUtils messengerUtils;
    private final AppConfigDao appConfigDao;
    private final EventLogsDaoHelper eventLogsDaoHelper;
    private final GlobalSettingsManager globalSettingsManager;
    private final AppMasterConfigurationsDaoHelper appMasterConfigDaoHelper;
    /**
     * Replication id to TRUE once its change event reports STOPPED; start puts FALSE for every
     * replication it creates, and allReplicationsCompleted reads only this map.
     */
    private final ConcurrentHashMap<String, Boolean> completionFlags = new ConcurrentHashMap<>();
    /**
     * Pushes still waiting to be drained, keyed by replication id; whether it is empty decides
     * most branches in onReplicationChange and processPendingReplications.
     */
    private final ConcurrentHashMap<String, CustomPushReplication> pushReplications = new ConcurrentHashMap<>();
    /**
     * Errors gathered from change events across restarts of this instance; only the last entry's
     * code is checked for the app update case (701).
     */
    private final List<ReplicationError> replicationErrors = new ArrayList<>();
    /**
     * Replaced only by refreshReplications with a non-empty list; element 0 is read for app
     * status, name, device and version throughout.
     */
    private List<ReplicationMetaEntity> replicationEntities;
    /**
     * Holds the pull worker created last by start; set back to null when its change event arrives
     * or replications are cleared.
     */
    private CustomPullReplicationWorker pullReplication;
    private AppDataReplicationCallback callback;

    public AppDataReplicationManager(Context context, UiHelper uiHelper, CustomReplicationManager customReplicationManager,
                                     CustomReplicationDao customReplicationDao, List<ReplicationMetaEntity> appReplicationsMetaEntities,
                                     SqLiteContractManager sqLiteContractManager, net.quaritor.snap.module.appdatamanager.AppDeleteHelper appDeleteHelper,
                                     MessengerUtils messengerUtils, AppConfigDao appConfigDao,
                                     EventLogsDaoHelper eventLogsDaoHelper, GlobalSettingsManager globalSettingsManager,
                                     AppMasterConfigurationsDaoHelper appMasterConfigDaoHelper) {
        this.context = context;
        this.uiHelper = uiHelper;
        this.customReplicationManager = customReplicationManager;
        this.customReplicationDao = customReplicationDao;
        this.replicationEntities = appReplicationsMetaEntities;
        this.sqLiteContractManager = sqLiteContractManager;
        this.appDeleteHelper = appDeleteHelper;
        this.messengerUtils = messengerUtils;
        this.appConfigDao = appConfigDao;
        this.eventLogsDaoHelper = eventLogsDaoHelper;
        this.globalSettingsManager = globalSettingsManager;
        this.appMasterConfigDaoHelper = appMasterConfigDaoHelper;
        // Member injection runs after all constructor fields are assigned.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    /**
     * Reset replications without changing all states to active
     */
    private void processPendingReplications() {
        // Without errors, only the first push is handed to stopPushReplication. That method either
        // restarts the push or removes it and calls back here, so pushes are drained one by one.
        // With errors, pushes that need no app update are removed and marked FAILED, and the first
        // that needs one is flagged and drained.
        if (pushReplications.size() > 0) {
            for (Map.Entry<String, CustomPushReplication> entry : pushReplications.entrySet()) {
                String replicationId = entry.getKey();
                CustomPushReplication currentReplication = entry.getValue();
                String deviceId = currentReplication.getReplicationMeta().getFilter().getDeviceId();
                if (!hasReplicationErrors()) {
                    stopPushReplication(deviceId, currentReplication, replicationId);
                    break; // Restart only one at a time
                } else if (!requiresAppUpdate(deviceId, currentReplication.getReplicationMeta().getFilter())) {
                    // Removing entries while iterating is allowed on a ConcurrentHashMap; its
                    // iterator is weakly consistent and throws no ConcurrentModificationException.
                    removeReplication(deviceId, replicationId);
                    /*
                     * Sync with timeout error, set push replication state as FAILED
                     * so that it will be picked in the retry request
                     */
                    ReplicationMetaEntity replicationMetaEntity = customReplicationDao.getReplicationEntity(deviceId,
                            replicationId);
                    if (replicationMetaEntity != null && replicationMetaEntity.getReplicationState() != ReplicationState.FAILED.getId()) {
                        replicationMetaEntity.setReplicationState(ReplicationState.FAILED.getId());
                        customReplicationDao.updateReplicationEntity(replicationMetaEntity);
                    }
                } else {
                    ReplicationMetaEntity replicationMetaEntity = customReplicationDao.getReplicationEntity(deviceId,
                            replicationId);
                    if (replicationMetaEntity != null) {
                        // GROUP_CHANGE on the entity makes a later deleteReplicationsFromDb delete
                        // the whole app instead of only records.
                        replicationMetaEntity.setAppStatus(ReplicationStatus.GROUP_CHANGE.getKey());
                        customReplicationDao.updateReplicationEntity(replicationMetaEntity);
                    }
                    stopPushReplication(deviceId, currentReplication, replicationId);
                    return; // Restart only one at a time
                }
            }

            // With errors and no push needing an app update, the loop above restarts nothing, so
            // the cycle ends here.
            if (hasReplicationErrors()) {
                finishReplicationCycle();
            }
        } else {
            // No pushes remain to drain, so the cycle ends now.
            finishReplicationCycle();
        }
    }

    /**
     * refresh app replication entities list
     *
     * @param deviceId      : device id
     * @param newAppVersion : newer app version for replication
     */
    private boolean refreshReplications(String deviceId,
                                        String newAppVersion) {
        // Loads the entities for the device and app version. The list is swapped in only when
        // non-empty, so on false the previous list stays in use for deletion and the final
        // notification.
        List<ReplicationMetaEntity> replicationEntities = customReplicationDao.getReplicationEntities(deviceId,
                newAppVersion, true);
        if (replicationEntities != null && !replicationEntities.isEmpty()) {
            this.replicationEntities = replicationEntities;
            return true;
        }
        return false;
    }

    /**
     * delete all the replication entities for non-existing app or when all replications are done and app version is changed.
     *
     * @param appId          : app id
     * @param appVersion     : app version
     * @param environmentId  : environment id
     * @param deviceId       : device id
     * @param fromStartCall  : flag for request from Start method
     */
    private void deleteReplicationsFromDb(String appId, String appVersion, String environmentId,
                                          String deviceId, boolean fromStartCall) {
        Logger.logCdr("[AppDataReplication][deleteReplicationsFromDb] begins");
        // From onReplicationChange, deletion waits until every push for this app, environment and
        // version is STOPPED or IDLE. Any other push state returns without deleting anything.
        if (!fromStartCall) {
            // Check push replications status, if they are not stopped yet do not proceed.
            List<ReplicationMetaEntity> replications = customReplicationDao.getAppReplicationEntities(deviceId,
                    appId, environmentId, appVersion);
            for (ReplicationMetaEntity replication : replications) {
                if (replication.getReplicationType() == ReplicationDirection.PUSH.getId() &&
                        replication.getReplicationState() != ReplicationState.STOPPED.getId() &&
                        replication.getReplicationState() != ReplicationState.IDLE.getId()) {
                    return;
                }
            }
        }

        // Check if app GROUP_CHANGE status; if yes - delete all data records associated with the app
        if (replicationEntities.get(0).getAppStatus().equals(ReplicationStatus.GROUP_CHANGE.getKey())) {
            customReplicationDao.deleteReplicationEntities(deviceId, appVersion);
            appDeleteHelper.deleteApp(Integer.parseInt(appId), environmentId, deviceId,
                    "GroupChange");
            return;
        }

        // Under UPDATE only the entities and the records of that app version are removed; any
        // other status deletes nothing.
        if (replicationEntities.get(0).getAppStatus().equals(ReplicationStatus.UPDATE.getKey())) {
            customReplicationDao.deleteReplicationEntities(deviceId, appVersion);
            RecordDeleteHelper recordDeleteHelper =
                    (RecordDeleteHelper) getRecordContract(deviceId);
            // The record contract is cast to RecordDeleteHelper, so another implementation type
            // throws ClassCastException.
            recordDeleteHelper.deleteRecordsByAppVersion(deviceId, appId, environmentId, appVersion);
        }
    }

    /**
     * notify app data replication result to user
     */
    private void notifySyncResult() {
        // Nothing is shown unless entity 0 is ACTIVE, which keeps GROUP_CHANGE and UPDATE cleanups
        // silent.
        if (replicationEntities.get(0).getAppStatus().equals(ReplicationStatus.ACTIVE.getKey())) {
            String message;
            // The placeholder ’App name’, written with typographic quotes, is swapped for the
            // entity name; String.valueOf turns a null name into "null".
            if (replicationErrors.isEmpty()) {
                message = context.getResources().getString(R.string.data_sync_success_message)
                        .replace("\u2019App name\u2019", String.valueOf(
                                replicationEntities.get(0).getName()));
            } else {
                message = context.getResources().getString(R.string.data_sync_failure_message)
                        .replace("\u2019App name\u2019", String.valueOf(
                                replicationEntities.get(0).getName()));
            }
            if (replicationErrors.isEmpty()) {
                uiHelper.showToast(message, Toast.LENGTH_SHORT);
            } else if (replicationErrors.get(replicationErrors.size() - 1).getErrorCode() ==
                    701) { // error code telling that an app update is required
                // The entity's app id must be numeric; a non-numeric value throws.
                AppConfigInfo appDetail = appConfigDao.getAppDetailById(Integer.parseInt(
                                replicationEntities.get(0).getAppId()),
                        replicationEntities.get(0).getDeviceId(),
                        replicationEntities.get(0).getEnvironmentId());
                // Without an app config row the failure event log is skipped, but the update
                // message below is still sent and no toast is shown.
                if (appDetail != null) {
                    EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
                    eventLogBuilder.setAppId(appDetail.getAppId());
                    eventLogBuilder.setAppName(appDetail.getAppName());
                    eventLogBuilder.setAppVersion(appDetail.getAppVersion());
                    eventLogBuilder.setClassName("AppDataReplication");
                    eventLogBuilder.setMethodName("displayMessage");
                    eventLogBuilder.setEnvironmentId(appDetail.getEnvironmentId());
                    eventLogBuilder.setEnvironmentName(appDetail.getEnvironmentName());
                    eventLogBuilder.setThreadId(Thread.currentThread().getId());
                    eventLogBuilder.setCategory(LogCategory.APP);
                    eventLogBuilder.setLevel(LogLevel.ERROR);

                    eventLogsDaoHelper.saveLog(EventLog.createFailureLog("el_app_replication_need_app_update",
                            replicationEntities.get(0).getDeviceId(),
                            eventLogBuilder, appDetail.getAppName(),
                            StringHelper.formatVersionName(appDetail.getAppVersionName()),
                            appDetail.getEnvironmentName(), appDetail.getEnvironmentType()));
                }
                // Reached only when the last recorded error has code 701; this message replaces
                // the failure toast.
                messengerUtils.sendMessage("APP_UPDATE_REQUIRED");
            } else {
                uiHelper.showToast(message, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Returns the Code Driven Record contract service.
     */
    private RecordContract getRecordContract(String deviceId) {
        return sqLiteContractManager.getRecordContract(deviceId);
    }

    /**
     * Returns the push replication meta.
     */
    private ReplicationMetaEntity findPushReplication(String replicationId) {
        // Matches on getReplicationId and the PUSH direction; returns null when nothing matches.
        for (ReplicationMetaEntity replicationMetaEntity : replicationEntities) {
            if (replicationMetaEntity.getReplicationId().equals(replicationId) &&
                    replicationMetaEntity.getReplicationType() == ReplicationDirection.PUSH.getId()) {
                return replicationMetaEntity;
            }
        }
        return null;
    }

    /**
     * Check if all replications are completed.
     */
    private boolean allReplicationsCompleted() {
        // An empty map counts as complete. Example: {a: TRUE, b: FALSE} gives false, because the
        // loop stops at the first FALSE.
        boolean completed = true;
        for (boolean complete : completionFlags.values()) {
            completed = complete;
            if (!completed) {
                break;
            }
        }
        return completed;
    }

    /**
     * check if any replication error occurred
     */
    private boolean hasReplicationErrors() {
        return !replicationErrors.isEmpty();
    }

    /**
     * check if newer app version is available on master config
     */
    private boolean requiresAppUpdate(String deviceId, ReplicationFilter filter) {
        // Both conditions are needed: a pending newer version on the master config and a last
        // error code of 701. Callers must ensure errors exist, or get throws
        // IndexOutOfBoundsException.
        boolean isNewVersionAvailable = appMasterConfigDaoHelper.isSyncPending(deviceId,
                filter.getAppId(), filter.getEnvironmentId());
        int lastErrorCode = replicationErrors.get(replicationErrors.size() - 1).getErrorCode();
        // 701: an app update is required
        return isNewVersionAvailable && lastErrorCode == 701;
    }

    /**
     * Clear out replication by id.
     */
    private void removeReplication(String deviceId, String replicationId) {
        // The manager's copy is removed first; the local map only drops the id, which keeps the
        // pending-push count in step.
        customReplicationManager.removeReplication(deviceId,
                replicationId);
        if (pushReplications.size() > 0) {
            pushReplications.remove(replicationId);
        }
    }

    /**
     * Clear out replications.
     */
    private void clearReplications(String deviceId) {
        // Every entity's replication id is removed from the manager and both worker references are
        // dropped. completionFlags is left as is; start overwrites the flags for the ids it
        // recreates.
        if (replicationEntities == null || replicationEntities.isEmpty()) {
            return;
        }
        for (ReplicationMetaEntity replicationMetaEntity : replicationEntities) {
            String replicationId = replicationMetaEntity.getReplicationId();
            customReplicationManager.removeReplication(deviceId, replicationId);
        }
        pullReplication = null;
        pushReplications.clear();
    }

    /**
     * This method is called when all replications are stopped.
     */
    private void finishReplicationCycle() {
        // The notification runs before the empty check and before clearing, since it reads entity
        // 0 and the collected errors.
        notifySyncResult();
        if (replicationEntities == null || replicationEntities.isEmpty()) {
            return;
        }
        ReplicationMetaEntity replicationMetaEntity = replicationEntities.get(0);
        // The cycle counts as a success only when no error was collected.
        writeSyncEventLog(replicationMetaEntity, replicationErrors.isEmpty());
        String deviceId = replicationMetaEntity.getDeviceId();
        clearReplications(deviceId);
        // replicationEntities survives clearReplications, so entity 0 is still there; the callback
        // fires only when sync is enabled on the device record.
        if (callback != null && globalSettingsManager.getDeviceRecord(deviceId).isSyncEnabled()) {
            callback.onReplicationFinished(replicationEntities.get(0));
        }
    }

    /**
     * Stop an active push replication
     */
    private void stopPushReplication(String deviceId, CustomPushReplication
            currentReplication, String replicationId) {
        // Before stopping push replication check if local database includes pending records
        PendingDocs pendingDocs = customReplicationDao.getPendingDocs(currentReplication.getReplicationMeta().getFilter());
        // When no parent docs are left, the push is persisted as STOPPED, removed, and the next
        // pending push is handled. Otherwise the same worker restarts with the pending docs and
        // reports back through onReplicationChange.
        if (pendingDocs == null || pendingDocs.getParentDocs().isEmpty()) {
            ReplicationMetaEntity replicationMetaEntity = customReplicationDao.getReplicationEntity(deviceId,
                    replicationId);
            if (replicationMetaEntity != null && replicationMetaEntity.getReplicationState() != ReplicationState.STOPPED.getId()) {
                replicationMetaEntity.setReplicationState(ReplicationState.STOPPED.getId());
                customReplicationDao.updateReplicationEntity(replicationMetaEntity);
            }
            removeReplication(deviceId, replicationId);
            // The push was just removed from the map, so each pass has one push fewer. Once the
            // map is empty, processPendingReplications ends the cycle.
            processPendingReplications();
        } else {
            // The same push is restarted with the pending documents attached, and its next change
            // event re-enters onReplicationChange.
            currentReplication.setPendingDocs(pendingDocs);
            currentReplication.start();
        }
    }

    /**
     * Reset restart flag for all replications
     */
    private void resetReplicationEntities() {
        // Each entity's restart-requested flag is cleared and persisted before start reuses the
        // entities.
        for (ReplicationMetaEntity replicationMetaEntity : replicationEntities) {
            replicationMetaEntity.setRestartRequested(false);
            customReplicationDao.updateReplicationEntity(replicationMetaEntity);
        }
    }

    /**
     * Null names and environment fields become "" before formatting. The entity's app id is logged
     * as the app id.
     */
    private void writeSyncEventLog(ReplicationMetaEntity replicationMetaEntity, boolean isSuccess) {
        String appVersionName;
        // Version is passed on as is, unlike the name and environment fields that default to "".
        String appVersion = replicationMetaEntity.getVersion();
        if (replicationMetaEntity.getVersionName() == null) {
            appVersionName = "";
        } else {
            appVersionName = replicationMetaEntity.getVersionName();
        }
        String environmentId = replicationMetaEntity.getEnvironmentId();
        String deviceId = replicationMetaEntity.getDeviceId();
        String environmentName;
        if (replicationMetaEntity.getEnvironmentName() == null) {
            environmentName = "";
        } else {
            environmentName = replicationMetaEntity.getEnvironmentName();
        }

        String environmentType;
        if (replicationMetaEntity.getEnvironmentType() == null) {
            environmentType = "";
        } else {
            environmentType = replicationMetaEntity.getEnvironmentType();
        }

        String appName;
        if (replicationMetaEntity.getName() == null) {
            appName = "";
        } else {
            appName = replicationMetaEntity.getName();
        }

        EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
        eventLogBuilder.setAppId(replicationMetaEntity.getAppId());
        eventLogBuilder.setAppName(appName);
        eventLogBuilder.setAppVersion(appVersion);
        eventLogBuilder.setClassName("AppDataReplication");
        eventLogBuilder.setMethodName("writeEventLog");
        eventLogBuilder.setEnvironmentId(environmentId);
        eventLogBuilder.setEnvironmentName(environmentName);
        eventLogBuilder.setThreadId(Thread.currentThread().getId());
        eventLogBuilder.setCategory(LogCategory.APP);
        eventLogBuilder.setLevel(LogLevel.INFO);

        // The success or failure log key is chosen here; both logs carry the same builder and
        // formatted version name.
        if (isSuccess) {
            eventLogsDaoHelper.saveLog(EventLog.createSuccessLog("el_sync_success_v1", deviceId, eventLogBuilder,
                    appName, StringHelper.formatVersionName(appVersionName), environmentName,
                    environmentType));
        } else {
            eventLogsDaoHelper.saveLog(EventLog.createFailureLog("el_sync_fail_v1", deviceId, eventLogBuilder,
                    appName, StringHelper.formatVersionName(appVersionName), environmentName,
                    environmentType));
        }
    }

    /**
     * Called when a replication has changed.
     */
    @Override
    public void onReplicationChange(ReplicationChangeEvent replicationChange) {
        Logger.logCdr("[AppDataReplication][onReplicationChange] begins");

        // Remove it from the replication list
        ReplicationMeta replicationMeta = replicationChange.getReplicationMeta();
        String replicationId = replicationMeta.getReplicationId();
        // The reporting replication no longer counts as a pending push, whatever its direction.
        if (pushReplications.size() > 0) {
            pushReplications.remove(replicationId);
        }

        List<ReplicationError> replicationErrorList =
                replicationChange.getErrors();
        // A null or empty error list adds nothing, so later checks still see the earlier errors.
        if (replicationErrorList != null && !replicationErrorList.isEmpty()) {
            replicationErrors.addAll(replicationErrorList);
        }

        // Keep the replication task if the state is not STOPPED
        if (replicationMeta.getState() == ReplicationState.STOPPED.getId()) {
            // Only a STOPPED report marks the id done; any other state leaves it FALSE, so
            // allReplicationsCompleted stays false.
            completionFlags.put(replicationId, Boolean.TRUE);
        }

        // While pushes remain, they are drained and the cleanup and completion checks below are
        // skipped. For example, when the pull worker reports, the pushes queued by start begin
        // here.
        if (pushReplications.size() > 0) {
            processPendingReplications();
            return;
        } else {
            // Code Driven sqlite data cleanup
            ReplicationFilter replicationFilter = replicationMeta.getFilter();
            if (replicationFilter.getDirection() == ReplicationDirection.PUSH.getId()) {

                ReplicationMetaEntity pushReplication = findPushReplication(replicationId);
                // Pushed records are deleted only for a PUSH entity with delete-after-sync set and
                // a status other than GROUP_CHANGE, since a group change deletes the whole app
                // later.
                if (pushReplication != null && pushReplication.isDeleteAfterSync() &&
                        !pushReplication.getAppStatus().equals(ReplicationStatus.GROUP_CHANGE.getKey())) {
                    List<String> pushedGenyIds = replicationChange.getStatusData().getSuccessParentDocs();
                    // Asset doc ids are appended to the list returned for parent docs, and the
                    // combined ids are deleted in one call.
                    pushedGenyIds.addAll(replicationChange.getStatusData().getSuccessAssetDocs());
                    if (!pushedGenyIds.isEmpty()) {
                        RecordDeleteHelper recordDeleteHelper =
                                (RecordDeleteHelper) getRecordContract(replicationFilter.getDeviceId());
                        recordDeleteHelper.deleteAppAndAssetRecords(replicationFilter.getAppId(),
                                replicationFilter.getEnvironmentId(), replicationFilter.getDeviceId(),
                                pushedGenyIds);
                        Logger.logCdr("[AppDataReplication][onReplicationChange] Records deleted after sync");
                    }
                }
            } else if (replicationFilter.getDirection() == ReplicationDirection.PULL.getId()) {
                pullReplication = null;
            }

            if (allReplicationsCompleted()) {

                // Start again if there are new replication entities
                String deviceId = replicationFilter.getDeviceId();
                // After clearing, the entities for the filter's app version are reloaded. New ones
                // restart the cycle when no error was collected, and with errors the cycle
                // finishes instead.
                clearReplications(deviceId);
                boolean isReplicationsExist = refreshReplications(deviceId,
                        replicationFilter.getAppVersion());
                if (isReplicationsExist) {
                    Logger.logCdr("[AppDataReplication][onReplicationChange] " +
                            "Start requestRestartState");
                    if (hasReplicationErrors()) {
                        finishReplicationCycle();
                    } else {
                        resetReplicationEntities();
                        Logger.logCdr("[AppDataReplication][onReplicationChange] " +
                                "Starting app data replication");
                        start();
                    }
                } else {
                    // fromStartCall is false, so deletion is skipped while any push for this app
                    // version is neither STOPPED nor IDLE.
                    deleteReplicationsFromDb(replicationFilter.getAppId(), replicationFilter.getAppVersion(),
                            replicationFilter.getEnvironmentId(), deviceId, false);
                    finishReplicationCycle();
                }
            } else {
                Logger.logCdr("[AppDataReplication][onReplicationChange] replication is " +
                        "not completed yet, starting push replication");
                // Reached with no pushes left but some id still FALSE, for example after a
                // non-STOPPED report; with an empty map processPendingReplications ends the cycle.
                processPendingReplications();
            }
        }

        Logger.logCdr("[AppDataReplication][onReplicationChange] end");
    }

    /**
     * The callback receives entity 0 when a cycle finishes or ends early; with null, no one is
     * notified.
     */
    public void setAppDataReplicationCallback(AppDataReplicationCallback callback) {
        this.callback = callback;
    }

    /**
     * Start app data replication
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void start() {
        Logger.logCdr("[AppDataReplication][start] begins");
        // Each entity gets a push or pull object; one the manager cannot create is persisted as
        // STOPPED and skipped.
        for (ReplicationMetaEntity replicationMetaEntity : replicationEntities) {
            if (replicationMetaEntity.getReplicationType() == ReplicationDirection.PUSH.getId()) {
                CustomReplicationBase customReplicationBase = customReplicationManager.createPushReplication(replicationMetaEntity);
                if (customReplicationBase == null) {
                    Logger.logCdr("[AppDataReplication][start] customPushReplication is null");
                    replicationMetaEntity.setReplicationState(ReplicationState.STOPPED.getId());
                    customReplicationDao.updateReplicationEntity(replicationMetaEntity);
                    // A lone ACTIVE entity whose push cannot be created reports completion at
                    // once, since no change event will arrive for it.
                    if (replicationEntities.size() == 1 && replicationEntities.get(0).
                            getAppStatus().equals(ReplicationStatus.ACTIVE.getKey()) && callback != null) {
                        callback.onReplicationFinished(replicationEntities.get(0));
                    }
                    continue;
                }
                Logger.logCdr("[AppDataReplication][start] begins customPushReplication " +
                        customReplicationBase.getReplicationMeta().getReplicationId());
                // QUEUED is written to the database only when the state differs, which avoids a
                // redundant update.
                if (replicationMetaEntity.getReplicationState() != ReplicationState.QUEUED.getId()) {
                    replicationMetaEntity.setReplicationState(ReplicationState.QUEUED.getId());
                    customReplicationDao.updateReplicationEntity(replicationMetaEntity);
                }
                customReplicationBase.setChangeListener(this::onReplicationChange);
                ((ConcurrentHashMap) pushReplications).put(customReplicationBase.getReplicationMeta().getReplicationId(),
                        customReplicationBase);
                // The flag starts FALSE and turns TRUE only when this replication reports STOPPED.
                completionFlags.put(customReplicationBase.getReplicationMeta().getReplicationId(),
                        Boolean.FALSE);
            } else {
                CustomPullReplicationWorker customPullReplicationWorker =
                        customReplicationManager.createPullReplication(replicationMetaEntity);
                if (customPullReplicationWorker == null) {
                    pullReplication = null;
                    Logger.logCdr("[AppDataReplication][start] customPullReplication is null");
                    replicationMetaEntity.setReplicationState(ReplicationState.STOPPED.getId());
                    customReplicationDao.updateReplicationEntity(replicationMetaEntity);
                    continue;
                }
                Logger.logCdr("[AppDataReplication][start] begins customPullReplication " +
                        customPullReplicationWorker.getReplicationMeta().getReplicationId());
                if (replicationMetaEntity.getReplicationState() != ReplicationState.QUEUED.getId()) {
                    replicationMetaEntity.setReplicationState(ReplicationState.QUEUED.getId());
                    customReplicationDao.updateReplicationEntity(replicationMetaEntity);
                }
                customPullReplicationWorker.setChangeListener(this::onReplicationChange);
                completionFlags.put(customPullReplicationWorker.getReplicationMeta().getReplicationId(),
                        Boolean.FALSE);
                // With more than one pull entity, the worker created last is the one kept and
                // started.
                pullReplication = customPullReplicationWorker;
            }
        }
        if (replicationEntities == null || replicationEntities.isEmpty()) {
            return;
        }
        ReplicationMetaEntity replicationEntity = replicationEntities.get(0);
        if (replicationEntity == null) {
            return;
        }
// Delete previous sqlite data after app GROUP_CHANGE, UPDATE status
        if (ReplicationStatus.GROUP_CHANGE.getKey().equals(replicationEntity.getAppStatus()) ||
                ReplicationStatus.UPDATE.getKey().equals(replicationEntity.getAppStatus())) {
            // Under GROUP_CHANGE or UPDATE, pushes are drained first, and deletion then runs from
            // onReplicationChange once they finish. With no pushes, data is deleted at once
            // and the callback fires.
            if (pushReplications.size() > 0) {
                processPendingReplications();
            } else {
                // fromStartCall is true, which skips the push-state check; no pushes were created
                // in this branch anyway.
                deleteReplicationsFromDb(replicationEntity.getAppId(), replicationEntity.getVersion(),
                        replicationEntity.getEnvironmentId(), replicationEntity.getDeviceId(), true);
                if (callback != null) {
                    callback.onReplicationFinished(replicationEntities.get(0));
                }
            }
        } else {
            // The pull runs first when one exists; its change event then drains the queued pushes
            // through onReplicationChange.
            if (pullReplication == null) {
                // There's no pull replications to start, start only push replications
                Logger.logCdr("[AppDataReplication][start] starting only push replication");
                processPendingReplications();
            } else {
                Logger.logCdr("[AppDataReplication][start] starting pull replication");
                pullReplication.start();
            }
        }
    }

    /**
     * Stop the active replications
     */
    public void stopAllReplications() {
        // Workers are only asked to stop; the push map and completion flags change only when
        // onReplicationChange runs.
        if (pullReplication != null) {
            pullReplication.stop();
        }
        for (CustomPushReplication pushReplication : pushReplications.values()) {
            pushReplication.stop();
        }
    }
}
