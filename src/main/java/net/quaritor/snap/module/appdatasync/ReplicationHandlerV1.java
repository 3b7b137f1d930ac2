/*
 * Queues and runs app data replication for each device id. A request becomes one pull entity, only
 * for active apps, and one push entity per form; these are stored through CustomReplicationDao and
 * handed to a new AppDataReplicationManager. Sync_Start and Sync_End local broadcasts bracket each
 * run. The manager calls back into onReplicationFinished, which reads the next queued entities for
 * the same device id and, when none remain, for the other device ids held in shared preferences. A
 * restart flag kept in a field is reset when a request is prepared and set by both the pull and
 * push lookups, so their call order decides which entities come back.
 */
package net.quaritor.snap.module.appdatasync;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.AppMasterConfigurationsDaoHelper;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.model.ConnectionStatus;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.appdatamanager.AppDeleteHelper;
import net.quaritor.snap.module.datasyncengine.CustomReplicationManager;
import net.quaritor.snap.module.datasyncengine.db.CustomReplicationDao;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;
import net.quaritor.snap.utils.SnapUtils;
import contract.AppConfigProvider;
import contract.ContractManager;
import dialogs.FormFieldKeys;
import app.replication.entity.ReplicationMetaEntity;
import messaging.MessengerUtils;
import preferences.AppSharedPreferences;
import app.replication2.ReplicationRecord;
import replicationtypes.ReplicationDirection;
import replication.ReplicationMode;
import app.state.ReplicationState;
import syncstatus.ReplicationStatus;
import syncrequest.ReplicationRequest;
import sqlite.SqLiteContractManager;

/**
 * Implements both the engine interface and the callback the replication manager uses, so a
 * finished run re-enters this object to schedule the next batch.
 */
public class ReplicationHandlerV1 implements DataSyncEngine, AppDataReplicationCallback {
    /**
     * Only used to map a request's device id to the tenant id stored on each new entity.
     */
    private final DeviceIdStore appConfig;
    private final CustomReplicationManager customReplicationManager;
    private final SqLiteContractManager sqLiteContractManager;
    private final AppDeleteHelper appDeleteHelper;
    private final CustomReplicationDao customReplicationDao;
    private final EventLogsDaoHelper eventLogsDaoHelper;
    private final ContractManager contractManager;
    private final AppConfigDao appConfigDao;
    private final Context context;
    private final UiHelper uiHelper;
    private final GlobalSettingsManager globalSettingsManager;
    private final AppSharedPreferences appSharedPreferences;
    private final AppMasterConfigurationsDaoHelper appMasterConfigDaoHelper;
    private final MessengerUtils messengerUtils;
    /**
     * Set when the manager reports a replication for the current request as active; written by
     * getAppReplicationMetaDetails and getPushReplicationMetaEntity, and only meaningful while one
     * request is being prepared.
     */
    private boolean restartRequested;

    /**
     * Guice builds the handler; the constructor only stores its collaborators and starts nothing.
     */
    @Inject
    ReplicationHandlerV1(final DeviceIdStore appConfig, UiHelper uiHelper, Context context,
                         GlobalSettingsManager globalSettingsManager,
                         EventLogsDaoHelper eventLogsDaoHelper, CustomReplicationDao customReplicationDao,
                         CustomReplicationManager customReplicationManager,
                         SqLiteContractManager sqLiteContractManager, AppDeleteHelper appDeleteHelper,
                         MessengerUtils messengerUtils, AppConfigDao appConfigDao, AppSharedPreferences appSharedPreferences,
                         AppMasterConfigurationsDaoHelper appMasterConfigDaoHelper,
                         ContractManager contractManager) {
        this.appConfig = appConfig;
        this.uiHelper = uiHelper;
        this.context = context;
        this.globalSettingsManager = globalSettingsManager;
        this.eventLogsDaoHelper = eventLogsDaoHelper;
        this.customReplicationDao = customReplicationDao;
        this.customReplicationManager = customReplicationManager;
        this.sqLiteContractManager = sqLiteContractManager;
        this.appDeleteHelper = appDeleteHelper;
        this.messengerUtils = messengerUtils;
        this.appConfigDao = appConfigDao;
        this.appSharedPreferences = appSharedPreferences;
        this.appMasterConfigDaoHelper = appMasterConfigDaoHelper;
        this.contractManager = contractManager;
    }

    /**
     * Creates a fresh AppDataReplicationManager for each run, with the given list as its work
     * list, and routes its completion back to onReplicationFinished so that finishing one batch
     * can start the next.
     */
    private void startReplicationTask(List<ReplicationMetaEntity> appReplicationsMetaEntityV1List) {
        AppDataReplicationManager replicationManager = new AppDataReplicationManager(context, uiHelper, customReplicationManager,
                customReplicationDao, appReplicationsMetaEntityV1List, sqLiteContractManager, appDeleteHelper, messengerUtils,
                appConfigDao, eventLogsDaoHelper, globalSettingsManager, appMasterConfigDaoHelper);
        replicationManager.setAppDataReplicationCallback(this::onReplicationFinished);
        replicationManager.start();
    }

    /**
     * Called when the device id whose run just finished has nothing queued. Visits every other
     * stored device id in order and skips those with an empty queue. The first one whose
     * connection is not allowed shows its error and ends the whole scan, so later device ids are
     * not tried. For the others, the full queued list is started when a slot is free and none of
     * its entities is running. The loop then goes on, so one call can start runs for several
     * device ids.
     */
    private void startNextTenantPendingSync(String currentDeviceId) {
        for (String tenant : appSharedPreferences.getDeviceIds()) {
            if (tenant.equals(currentDeviceId)) {
                continue;
            }
            List<ReplicationMetaEntity> appReplicationsMetaEntityV1List = getReplicationEntities(tenant);
            if (appReplicationsMetaEntityV1List == null || appReplicationsMetaEntityV1List.isEmpty()) { // Check if there no replication to process
                continue;
            }
            // Connection status is checked for the device id being visited, not for the one that
            // just finished.
            ConnectionStatus connectionStatus = globalSettingsManager.getConnectionStatus(tenant);
            if (!connectionStatus.isConnectionAllowed()) {
                uiHelper.showToast(connectionStatus.getErrorMessage(), 0);
                return;
            }
            // An exception while starting one device id is logged, and the loop moves on to the
            // next one.
            try {
                if (isReady()) {
                    if(!hasActiveReplication(tenant, appReplicationsMetaEntityV1List)) {
                        startReplicationTask(appReplicationsMetaEntityV1List);
                    }
                } else {
                    Logger.logCdr("[ReplicationHandlerV1][startReplications] Wait max number of replications already in progress");
                }
            } catch (Exception e) {
                Logger.logException("[ReplicationHandlerV1][startReplications] Error caught while staring replication ", e);
            }
        }

        Logger.logCdr("[ReplicationHandlerV1][startNextTenantPendingSync] No replication in queue");
    }

    /**
     * Builds a new metadata entity in its initial form: state IDLE, default priority, restart not
     * requested. replicationDirection is the numeric id of a ReplicationDirection and is stored as
     * the replication type.
     */
    private ReplicationMetaEntity buildReplicationEntity(ReplicationRequest replicationRequest, int appPackageVersion,
                                                         String replicationId, int replicationDirection, boolean isDeleteAfterSync,
                                                         boolean isTwoWaySync, String appName, String lastBatch, String formId) {

        ReplicationMetaEntity replicationMetaEntity = new ReplicationMetaEntity();
        replicationMetaEntity.setReplicationId(replicationId);
        replicationMetaEntity.setAppId(replicationRequest.getAppId());
        replicationMetaEntity.setEnvironmentId(replicationRequest.getEnvironmentId());
        replicationMetaEntity.setVersion(replicationRequest.getVersion());
        replicationMetaEntity.setFormId(formId);
        replicationMetaEntity.setTwoWaySync(isTwoWaySync);
        replicationMetaEntity.setDeleteAfterSync(isDeleteAfterSync);
        replicationMetaEntity.setSupportedAppPackageId(appPackageVersion);
        // The tenant id comes from appConfig for the request's device id and is stored as its
        // string form.
        replicationMetaEntity.setTenantId(String.valueOf(appConfig.getAppIdFor(replicationRequest.getDeviceId())));
        replicationMetaEntity.setReplicationState(ReplicationState.IDLE.getId());
        replicationMetaEntity.setReplicationType(replicationDirection);
        replicationMetaEntity.setPriority(ReplicationMode.DEFAULT.getId());
        replicationMetaEntity.setDeviceId(replicationRequest.getDeviceId());
        replicationMetaEntity.setRestartRequested(false);
        replicationMetaEntity.setName(appName);
        replicationMetaEntity.setAppStatus(replicationRequest.getAppStatus().getKey());
        replicationMetaEntity.setForcePush(replicationRequest.isForcePush());
        replicationMetaEntity.setEnvironmentType(replicationRequest.getEnvironmentType());
        replicationMetaEntity.setEnvironmentName(replicationRequest.getEnvironmentName());
        replicationMetaEntity.setVersionName(replicationRequest.getVersionName());
        replicationMetaEntity.setLastBatch(lastBatch);
        return replicationMetaEntity;
    }

    /**
     * Creates missing entity rows for one direction from the stored app configuration: app name,
     * package version and the delete-after-sync and two-way flags for the request's device, app
     * and environment. The app id must be a numeric string, because Integer.parseInt throws
     * otherwise. Rows created here get a null last batch. A direction other than PULL or PUSH
     * saves nothing.
     */
    private void createDefaultReplication(ReplicationRequest replicationRequest, ReplicationDirection appReplicationType) {
        String deviceId = replicationRequest.getDeviceId();
        int appId = Integer.parseInt(replicationRequest.getAppId());
        String environmentId = replicationRequest.getEnvironmentId();

        String appName = appConfigDao.getAppDetailById(appId, deviceId, environmentId).getAppName();
        int appPkgVersion = contractManager.getAppPackageVersion(deviceId, appId, environmentId);

        AppConfigProvider appConfigProvider = contractManager.getAppConfigProvider(deviceId, appId, environmentId);
        boolean isDeleteAfterSync = appConfigProvider.isDeleteAfterSync(deviceId, appId, environmentId);
        boolean isTwoWaySync = appConfigProvider.isTwoWaySync(deviceId, appId, environmentId);

        if (ReplicationDirection.PULL == appReplicationType) {
            savePullReplication(replicationRequest, appPkgVersion, isDeleteAfterSync, isTwoWaySync, appName, null);
        } else if (ReplicationDirection.PUSH == appReplicationType) {
            savePushReplication(replicationRequest, appPkgVersion, isDeleteAfterSync, isTwoWaySync, appName, null);
        }
    }

    /**
     * Prepares the entities for one request and decides whether a run may start. The pull entity
     * is loaded or created, forced to QUEUED and saved only when something changed. Each push
     * entity goes through getPushReplicationMetaEntity, which saves unconditionally. If any lookup
     * found an active replication, every collected entity is flagged for restart and an empty list
     * is returned, which tells setChangeListener not to start a run.
     */
    private List<ReplicationMetaEntity> getAppReplicationMetaDetails(ReplicationRequest replicationRequest) {
        // Reset for each request, because the pull branch below and every push lookup may set it.
        restartRequested = false;
        boolean shouldUpdateReplicationDb;
        List<ReplicationMetaEntity> appReplicationsMetaEntityList = new ArrayList<>();

        // Pull replication is only queued for active apps
        if (replicationRequest.getAppStatus().getKey().equals(ReplicationStatus.ACTIVE.getKey())) {
            shouldUpdateReplicationDb = false;
            // The pull id is built from the version alone, so one pull row per device id and
            // version covers all forms.
            String replicationId = SnapUtils.buildPullTag(replicationRequest.getVersion());
            ReplicationMetaEntity replicationMetaEntity = customReplicationDao.getReplication(replicationRequest.getDeviceId(), replicationId);
            
            // if no pull replication is found then create a new replication with default configuration
            if (replicationMetaEntity == null) {
                String logMessage = "[ReplicationHandlerV1][getAppReplicationMetaDetails] Custom pull replication is null, "
                                        + "it means there is no entry for pull replication in DB. Creating new entry";
                Logger.logError(logMessage);
                createDefaultReplication(replicationRequest, ReplicationDirection.PULL);
                // Re-read after creation so the entity used below is the stored row; if creation
                // saved nothing it stays null and the else branch logs.
                replicationMetaEntity = customReplicationDao.getReplication(replicationRequest.getDeviceId(), replicationId);
            }

            if (replicationMetaEntity != null) {
                // update app status if different
                if (!replicationMetaEntity.getAppStatus().equals(ReplicationStatus.ACTIVE.getKey())) {
                    shouldUpdateReplicationDb = true;
                    replicationMetaEntity.setAppStatus(replicationRequest.getAppStatus().getKey());
                }

                // update replication state if different
                if (replicationMetaEntity.getReplicationState() != ReplicationState.QUEUED.getId()) {
                    shouldUpdateReplicationDb = true;
                    replicationMetaEntity.setReplicationState(ReplicationState.QUEUED.getId());
                }

                // The activity check uses the request's formId, not a per-form id, so the pull
                // check and every push check in one request pass the same arguments.
                boolean isReplicationActive = customReplicationManager.isReplicationActive(replicationRequest.getDeviceId(),
                        Integer.parseInt(replicationRequest.getAppId()), replicationRequest.getVersion(),
                        replicationRequest.getEnvironmentId(), replicationRequest.getFormId());
                Logger.logCdr("[ReplicationHandlerV1][getAppReplicationMetaDetails] isReplicationActive: " + isReplicationActive);
                if (isReplicationActive) {
                    Logger.logCdr("[ReplicationHandlerV1][getAppReplicationMetaDetails] " + replicationId
                            + " is active, updating restart request");
                    replicationMetaEntity.setRestartRequested(true);
                    shouldUpdateReplicationDb = true;
                    restartRequested = true;
                }

                // The write is skipped when the row was already ACTIVE, QUEUED and not running.
                if (shouldUpdateReplicationDb) {
                    customReplicationDao.saveReplication(replicationMetaEntity);
                }

                // Queue the pull replication unless a restart was requested
                if(!restartRequested) {
                    appReplicationsMetaEntityList.add(replicationMetaEntity);
                }
            } else {
                String logMessage = "[ReplicationHandlerV1][getAppReplicationMetaDetails] Custom pull replication is still null, "
                        + "unable to pull records from the server";
                Logger.logError(logMessage);
            }
        }

        // Push replications: one per form, or only the requested form
        if (replicationRequest.getFormId().isEmpty()) {
            // An empty formId means the request covers every form listed in getFormIds.
            List<String> formList = replicationRequest.getFormIds();
            if (formList != null && !formList.isEmpty()) {
                // Once restartRequested is true, getPushReplicationMetaEntity still saves each
                // form's row as QUEUED but returns null, so later forms add nothing to the list.
                for (String formId : replicationRequest.getFormIds()) {
                    addFormReplicationEntity(replicationRequest, formId, appReplicationsMetaEntityList);
                }
            } else {
                Logger.logCdr("[ReplicationHandlerV1][getAppReplicationMetaDetails] form list is null ");
            }
        } else {
            ReplicationMetaEntity replicationMetaEntity = getPushReplicationMetaEntity(replicationRequest,
                                                               SnapUtils.buildPushTag(replicationRequest.getVersion(), replicationRequest.getFormId()));
            if (replicationMetaEntity != null) {
                appReplicationsMetaEntityList.add(replicationMetaEntity);
            }
        }

        // If any replication is active, we need to restart replication
        if (restartRequested) {
            Logger.logCdr("[ReplicationHandlerV1][getAppReplicationMetaDetails] No replication in queue");
            // Only entities added before the flag was set are in the list; they are flagged and
            // saved here so their stored rows carry the restart request too. Example: an ACTIVE
            // app, empty formId, forms f1 and f2. With nothing running the method returns [pull,
            // f1, f2]. If every activity check returns true, the pull row is saved flagged and not
            // added, both push rows are saved flagged and return null, and the loop has nothing
            // left to do.
            for (ReplicationMetaEntity appReplicationsMetaEntity : appReplicationsMetaEntityList) {
                // No point in updating replications already marked for restart.
                if(!appReplicationsMetaEntity.isRestartRequested()) {
                    appReplicationsMetaEntity.setRestartRequested(true);
                    customReplicationDao.saveReplication(appReplicationsMetaEntity);
                }
            }

            // An empty list means no run starts for this request; the flagged rows stay stored.
            return Collections.emptyList();
        }

        return appReplicationsMetaEntityList;
    }

    /**
     * Adds one form's push entity when the lookup returns one; a null result, from a still-missing
     * row or a requested restart, adds nothing.
     */
    private void addFormReplicationEntity(ReplicationRequest replicationRequest, String formId,
                                          List<ReplicationMetaEntity> appReplicationsMetaEntityList) {
        ReplicationMetaEntity replicationMetaEntity = getPushReplicationMetaEntity(
                replicationRequest, SnapUtils.buildPushTag(replicationRequest.getVersion(), formId));
        if (replicationMetaEntity != null) {
            appReplicationsMetaEntityList.add(replicationMetaEntity);
        }
    }

    // Keeps the first entity and the next one that belongs to the same tenant
    private static List<ReplicationMetaEntity> filterDuplicateEntities(List<ReplicationMetaEntity> replicationMetaEntities) {
        // Expects a non-empty list, since get(0) throws on an empty one; saveReplicationStatus
        // checks for that first. The result holds at most two entities. Example: tenant ids A, B,
        // a, A give [first A, a], because the match ignores case and the loop returns at the first
        // hit; B, A gives just [B].
        List<ReplicationMetaEntity> filteredEntities = new ArrayList<>();
        filteredEntities.add(replicationMetaEntities.get(0));
        for (int index = 1; index < replicationMetaEntities.size(); index++) {
            if (replicationMetaEntities.get(index).getTenantId().equalsIgnoreCase(filteredEntities.get(0).getTenantId())) {
                filteredEntities.add(replicationMetaEntities.get(index));
                return filteredEntities;
            }
        }
        return filteredEntities;
    }

    /**
     * Loads or creates the push row for one id, then overwrites its app status with the request's,
     * copies forcePush, sets QUEUED and saves it, even when a restart is requested. Returns the
     * row only while restartRequested is false. Because the field may have been set by the pull
     * lookup or an earlier form, a row can be saved and still yield null.
     */
    private ReplicationMetaEntity getPushReplicationMetaEntity(ReplicationRequest replicationRequest, String pushReplicationId) {
        ReplicationMetaEntity replicationMetaEntity = customReplicationDao.getReplication(replicationRequest.getDeviceId(), pushReplicationId);

        // if no push replication is found then create a new replication with default configuration
        if (replicationMetaEntity == null) {
            Logger.logError("[ReplicationHandlerV1][getPushReplicationMetaEntity] Custom push replication is null, it means there is no entry for push replication in DB. Creating new entry");
            // With an empty request formId, creating the default push entries saves a row for
            // every form in getFormIds, so later forms in the same request find their rows already
            // present.
            createDefaultReplication(replicationRequest, ReplicationDirection.PUSH);
            replicationMetaEntity = customReplicationDao.getReplication(replicationRequest.getDeviceId(), pushReplicationId);
        }

        if (replicationMetaEntity != null) {
            replicationMetaEntity.setAppStatus(replicationRequest.getAppStatus().getKey());
            if (replicationMetaEntity.isForcePush() != replicationRequest.isForcePush()) {
                replicationMetaEntity.setForcePush(replicationRequest.isForcePush());
            }

            if (replicationMetaEntity.getReplicationState() != ReplicationState.QUEUED.getId()) {
                replicationMetaEntity.setReplicationState(ReplicationState.QUEUED.getId());
            }

            boolean isReplicationActive = customReplicationManager.isReplicationActive(replicationRequest.getDeviceId(),
                    Integer.parseInt(replicationRequest.getAppId()), replicationRequest.getVersion(),
                    replicationRequest.getEnvironmentId(), replicationRequest.getFormId());
            Logger.logCdr("[ReplicationHandlerV1][getPushReplicationMetaEntity] isReplicationActive: " + isReplicationActive);
            if (isReplicationActive) {
                Logger.logCdr("[ReplicationHandlerV1][getPushReplicationMetaEntity] " + pushReplicationId
                        + " is active, updating restart request");
                replicationMetaEntity.setRestartRequested(true);
                restartRequested = true;
            }

            // Saved on every call, unlike the pull row, so each push lookup costs one write.
            customReplicationDao.saveReplication(replicationMetaEntity);
        } else {
            Logger.logError("[ReplicationHandlerV1][getPushReplicationMetaEntity] Custom push replication is still null, unable to push records to the server");
        }

        if (!restartRequested) {
            return replicationMetaEntity;
        }
        return null;
    }

    /**
     * True when any listed entity has the same app id and environment id as the given one,
     * ignoring case; version, form and direction are not compared. A null entity gives false.
     */
    private static boolean isSameReplication(ReplicationMetaEntity appReplicationsMetaEntityV1,
                                             List<ReplicationMetaEntity> appReplicationsMetaEntityV1List) {
        if (appReplicationsMetaEntityV1 != null) {
            for (ReplicationMetaEntity appReplicationsMetaEntityV1Temp : appReplicationsMetaEntityV1List) {
                if (appReplicationsMetaEntityV1Temp.getAppId().equalsIgnoreCase(appReplicationsMetaEntityV1.getAppId())
                        && appReplicationsMetaEntityV1Temp.getEnvironmentId().equalsIgnoreCase(appReplicationsMetaEntityV1.getEnvironmentId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the manager, entity by entity, whether a replication with that id is running for the
     * device id, and stops at the first true; an empty list gives false.
     */
    private boolean hasActiveReplication(final String deviceId, List<ReplicationMetaEntity> replicationMetaEntities) {
        for (ReplicationMetaEntity replicationMetaEntity : replicationMetaEntities) {
            boolean isActive = customReplicationManager.isReplicationRunning(deviceId, replicationMetaEntity.getReplicationId());
            if (isActive) {
                return true;
            }
        }

        return false;
    }

    /**
     * Pull rows get an empty form id and an id built from the version alone, so the row is shared
     * by all forms of that version.
     */
    private void savePullReplication(final ReplicationRequest replicationRequest, final int appPkgVersion,
                                     final boolean isDeleteAfterSync, final boolean isTwoWaySync, final String appName, final String lastBatch) {
        String replicationId = SnapUtils.buildPullTag(replicationRequest.getVersion());
        final ReplicationMetaEntity replicationMetaEntity = buildReplicationEntity(replicationRequest, appPkgVersion, replicationId,
                    ReplicationDirection.PULL.getId(), isDeleteAfterSync, isTwoWaySync, appName, lastBatch, "");

        customReplicationDao.saveReplication(replicationMetaEntity);
    }

    /**
     * Writes one push row per form: each id in getFormIds when the request's formId is empty,
     * otherwise only that formId. Example: formId "" with forms [f1, f2] saves two rows, tagged
     * from (version, f1) and (version, f2); an empty form list saves no push row.
     */
    private void savePushReplication(final ReplicationRequest replicationRequest, final int appPkgVersion,
                                     final boolean isDeleteAfterSync, final boolean isTwoWaySync, final String appName, final String lastBatch) {
        String replicationId;
        ReplicationMetaEntity replicationMetaEntity;

        if (replicationRequest.getFormId().isEmpty()) {
            List<String> formList = replicationRequest.getFormIds();
            if (!formList.isEmpty()) {
                for (String formId : formList) {
                    replicationId = SnapUtils.buildPushTag(replicationRequest.getVersion(), formId);
                    replicationMetaEntity = buildReplicationEntity(replicationRequest, appPkgVersion, replicationId, ReplicationDirection.PUSH.getId(), isDeleteAfterSync, isTwoWaySync, appName, lastBatch, formId);
                    customReplicationDao.saveReplication(replicationMetaEntity);
                }
            }
        } else {
            replicationId = SnapUtils.buildPushTag(replicationRequest.getVersion(), replicationRequest.getFormId());
            replicationMetaEntity = buildReplicationEntity(replicationRequest, appPkgVersion, replicationId, ReplicationDirection.PUSH.getId(), isDeleteAfterSync, isTwoWaySync, appName, lastBatch, replicationRequest.getFormId());
            customReplicationDao.saveReplication(replicationMetaEntity);
        }
    }

    /**
     * Starts a run for a request coming from setChangeListener. A disallowed connection shows the
     * error and sends Sync_End with pullCount 0 and pendingChangesCount 1 without a Sync_Start.
     * Otherwise Sync_Start is sent before the isReady gate. When no slot is free only a log line
     * follows, and the entities remain saved in the DAO with state QUEUED.
     */
    private void startAppDataReplication(int appId, String environmentId, String deviceId,
                                         List<ReplicationMetaEntity> appReplicationsMetaEntityList) {
        Logger.logCdr("[ReplicationHandlerV1][startAppDataReplication] begins ");
        ConnectionStatus connectionStatus = globalSettingsManager.getConnectionStatus(deviceId);

        if (!connectionStatus.isConnectionAllowed()) {
            Logger.logCdr("[ReplicationHandlerV1][startAppDataReplication] No internet available");
            uiHelper.showToast(connectionStatus.getErrorMessage(), 0);
            // Send sync end broadcast if replication cannot be started
            sendSyncEndBroadcast(appId, environmentId, 0, 1, deviceId);
            return;
        }

        try {
            sendSyncStartBroadcast(appId, environmentId, deviceId);
            if (isReady()) {
                // Built the same way as in startReplicationTask: a new manager per run whose
                // completion re-enters onReplicationFinished.
                AppDataReplicationManager replicationManager = new AppDataReplicationManager(context, uiHelper, customReplicationManager,
                        customReplicationDao, appReplicationsMetaEntityList, sqLiteContractManager, appDeleteHelper, messengerUtils,
                        appConfigDao, eventLogsDaoHelper, globalSettingsManager, appMasterConfigDaoHelper);
                replicationManager.setAppDataReplicationCallback(this::onReplicationFinished);
                replicationManager.start();
            } else {
                Logger.logCdr("[ReplicationHandlerV1][startAppDataReplication] please wait, max number of replications are already in progress");
            }
        } catch (Exception e) {
            // Any failure while starting is logged with the app id and shown to the user as the
            // no-network message string.
            String logMessage = "[ReplicationHandlerV1][startAppDataReplication] error caught while doing replication: " + appId;
            Logger.logException(logMessage, e);
            String result = context.getResources().getString(R.string.no_network_message);
            uiHelper.showToast(result, 0);
        }
    }

    /**
     * Local broadcast inside this app's process; receivers match the action Sync_Start and read
     * app id, environment id and device id from these extra keys.
     */
    protected void sendSyncStartBroadcast(int appId, String environmentId, String currentTenant) {
        Intent intent = new Intent("Sync_Start");
        intent.putExtra("appId", appId);
        intent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", environmentId);
        intent.putExtra("deviceId", currentTenant);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sync_End is sent with the given counts in every case; the result text is shown as a toast
     * only for apps that keep their data after sync.
     */
    protected void notifySyncResult(int appId, String environmentId, final String result,
                                    final boolean isDeleteAfterSync, int pullCount, int pendingChangesCount, String currentTenant) {
        sendSyncEndBroadcast(appId, environmentId, pullCount, pendingChangesCount, currentTenant);
        if (!isDeleteAfterSync) {
            uiHelper.showToast(result, 0);
        }
    }

    /**
     * True if the manager has any replication running, for any device id.
     */
    @Override
    public boolean isSyncInProgress() {
        return customReplicationManager.isAnyReplicationRunning();
    }

    @Override
    public boolean hasReplications(final String deviceId) {
        return customReplicationManager.hasReplications(deviceId);
    }

    /**
     * Delegates straight to the manager; the entities prepared by setChangeListener are not
     * involved.
     */
    @Override
    public void startReplication(final String deviceId, final int appId, final String appVersion,
                                 final String environmentId, String formId) {
        customReplicationManager.startReplication(deviceId, appId, appVersion, environmentId, formId);
    }

    /**
     * Stopping, pausing and deleting are all delegated to the manager by device id; this class
     * keeps no state for them.
     */
    @Override
    public void stopReplication(final String deviceId) {
        customReplicationManager.stopReplication(deviceId);
    }

    /**
     * Completion callback from AppDataReplicationManager; a null entity is ignored. Sends Sync_End
     * with pullCount 10 and pendingChangesCount 0, then hands the entity and its device id to
     * saveReplicationStatus so the next queued batch can start.
     */
    @Override
    public void onReplicationFinished(final ReplicationMetaEntity replicationMetaEntity) {
        Logger.logCdr("[ReplicationHandlerV1][onComplete] begins: ");
        if(replicationMetaEntity == null) return;
        // The stored app id must parse as an integer here, or the callback throws before the next
        // batch is scheduled.
        sendSyncEndBroadcast(Integer.parseInt(replicationMetaEntity.getAppId()),
                replicationMetaEntity.getEnvironmentId(), 10, 0, replicationMetaEntity.getDeviceId());

        saveReplicationStatus(replicationMetaEntity, replicationMetaEntity.getDeviceId());
    }

    /**
     * pullCount is stored under the key from FormFieldKeys' PULL_COUNT and the other extras under
     * literal keys, so receivers must read the same keys.
     */
    protected void sendSyncEndBroadcast(int appId, String environmentId, int pullCount,
                                        int pendingChangesCount, String currentTenant) {
        Intent intent = new Intent("Sync_End");
        intent.putExtra("appId", appId);
        intent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", environmentId);
        intent.putExtra("deviceId", currentTenant);
        intent.putExtra(FormFieldKeys.AppFieldKey.PULL_COUNT.toString(), pullCount);
        intent.putExtra("pendingChangesCount", pendingChangesCount);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void deleteReplications(final String deviceId, final String appVersion,
                                   String formId) {
        customReplicationManager.deleteReplications(deviceId, appVersion, formId);
    }

    /**
     * The result is the manager's isReplicationActive check for these arguments, logged before it
     * is returned.
     */
    @Override
    public boolean hasPendingReplication(final String deviceId, int appId, String appVersion, String environmentId, String formId) {
        boolean isReplicationActive = customReplicationManager.isReplicationActive(deviceId, appId, appVersion, environmentId, formId);
        Logger.logCdr(
                "[ReplicationHandlerV1][isReplicationActive] isReplicationActive status of appId: " + appId + ", appVersion: "
                        + appVersion + ", environmentId: " + environmentId + ", formId: " + formId + "deviceId: " + deviceId
                        + " is: " + isReplicationActive);
        return isReplicationActive;
    }

    @Override
    public List<ReplicationRecord> getReplicationSummaries(final String deviceId) {
        return customReplicationDao.getReplicationRecords(deviceId);
    }

    @Override
    public void pauseReplication(final String deviceId) {
        customReplicationManager.pauseReplication(deviceId);
    }

    /**
     * Gate checked before every start; when it is false, callers only log and start nothing.
     */
    @Override
    public boolean isReady() {
        return customReplicationManager.canStartReplication();
    }

    /**
     * Returns the DAO's queued rows for the device id; callers treat null and an empty list alike
     * as nothing to run.
     */
    @Override
    public List<ReplicationMetaEntity> getReplicationEntities(final String deviceId) {
        return customReplicationDao.getQueuedReplications(deviceId);
    }

    /**
     * Runs after each finished replication to chain the next batch for currentTenant, and hands
     * over to startNextTenantPendingSync when that queue is empty. Otherwise the queue is cut to
     * at most two same-tenant entities and the connection is checked. A new run starts only when a
     * slot is free, none of those entities is running and none shares app and environment with the
     * entity that just finished.
     */
    @Override
    public void saveReplicationStatus(final ReplicationMetaEntity replicationMetaEntity, final String currentTenant) {
        Logger.logCdr("[ReplicationHandlerV1][startReplications] start queued replication ");
        final List<ReplicationMetaEntity> replicationMetaEntityList = getReplicationEntities(currentTenant);
        if (replicationMetaEntityList == null || replicationMetaEntityList.isEmpty()) { // Check if there no replication to process
            String logMessage = "[ReplicationHandlerV1][startReplications] No replication in queue for deviceId: " + currentTenant
                    + ", starting queued replications of other deviceId";
            Logger.logCdr(logMessage);
            startNextTenantPendingSync(currentTenant);
            return;
        }
        // Filtering comes before the connection check, and a disallowed connection returns without
        // trying other device ids.
        List<ReplicationMetaEntity> replicationMetaEntities = filterDuplicateEntities(replicationMetaEntityList);
        ConnectionStatus connectionStatus = globalSettingsManager.getConnectionStatus(currentTenant);
        if (!connectionStatus.isConnectionAllowed()) {
            uiHelper.showToast(connectionStatus.getErrorMessage(), 0);
            return;
        }
        try {
            if (isReady()) {
                if(!hasActiveReplication(currentTenant, replicationMetaEntities)) {
                    // Start sync only if the finished replication is not still at the head of the queue
                    if (isSameReplication(replicationMetaEntity, replicationMetaEntities)) {
                        Logger.logCdr("[ReplicationHandlerV1][startReplications] Replication state is not updated and still in queue");
                    } else {
                        startReplicationTask(replicationMetaEntities);
                    }
                }
            } else {
                Logger.logCdr("[ReplicationHandlerV1][startReplications] Wait max number of replications already in progress");
            }
        } catch (Exception e) {
            Logger.logException("[ReplicationHandlerV1][startReplications] Error caught while staring replication ", e);
        }
    }

    /**
     * Entry point for a replication request: builds the queued entities and, if any come back,
     * starts a run for the request's app, environment and device id. An empty list covers both a
     * requested restart and a request with nothing to run; both paths only log.
     */
    @Override
    public void setChangeListener(ReplicationRequest replicationRequest) {
        // Get replication entity for all processing entities
        List<ReplicationMetaEntity> appReplicationsMetaEntityList = getAppReplicationMetaDetails(replicationRequest);

        if (appReplicationsMetaEntityList.isEmpty()) {
            Logger.logCdr("[ReplicationHandlerV1][initiateReplication] Replication is already running and marked request restart true");
        } else {
            // The request's app id must be numeric, as Integer.parseInt throws otherwise.
            startAppDataReplication(Integer.parseInt(replicationRequest.getAppId()), replicationRequest.getEnvironmentId(), replicationRequest.getDeviceId(), appReplicationsMetaEntityList);
        }
        Logger.logCdr("[ReplicationHandlerV1][initiateReplication] end");
    }

    /**
     * Stores pull and push rows for an app in their initial IDLE state with the given last batch;
     * the pull row is written whatever the app status. It starts no replication and sends no
     * broadcast.
     */
    @Override
    public void startSync(final ReplicationRequest replicationRequest, final int appPkgVersion, final boolean isDeleteAfterSync,
                          final boolean isTwoWaySync, final String appName, final String lastBatch) {

        // save pull replication in db
        savePullReplication(replicationRequest, appPkgVersion, isDeleteAfterSync, isTwoWaySync, appName, lastBatch);

        // save push replication in db
        savePushReplication(replicationRequest, appPkgVersion, isDeleteAfterSync, isTwoWaySync, appName, lastBatch);
    }
}
