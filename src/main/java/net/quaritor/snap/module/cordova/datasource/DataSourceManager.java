/*
 * Starts and deletes per-app data-source replications for a device. startDataSourceSync covers all
 * apps of the device and startDataSourceSyncForApp covers one. Both first check the global sync
 * setting and whether a replication is already running. startReplications then reads or creates
 * the replication record for each app, keyed by getReplicationId, and hands the de-duplicated list
 * to a single AppDataSourceReplication. deleteDataSources removes the data through the custom
 * replication manager, then the replication records.
 */
package net.quaritor.snap.module.cordova.datasource;

import com.google.inject.Inject;

import datasourceentities.DataSourceReplicationsMetaEntity;
import replication.ReplicationMode;
import app.state.ReplicationState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.datasyncengine.CustomReplicationDataSourceManager;
import net.quaritor.snap.module.datasyncengine.db.CustomReplicationDao;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.utils.Logger;

/**
 * Manages the data-source replications of the apps on a device: starts them and deletes their data.
 */
public class DataSourceManager {
    private final CustomReplicationDataSourceManager customReplicationDataSourceManager;
    private final CustomReplicationDao customReplicationDao;
    private final AppConfigDao appConfigDao;
    private final GlobalSettingsManager globalSettingsManager;

    @Inject
    public DataSourceManager(CustomReplicationDataSourceManager customReplicationDataSourceManager,
                             CustomReplicationDao customReplicationDao, AppConfigDao appConfigDao,
                             GlobalSettingsManager globalSettingsManager) {
        this.customReplicationDataSourceManager = customReplicationDataSourceManager;
        this.customReplicationDao = customReplicationDao;
        this.appConfigDao = appConfigDao;
        this.globalSettingsManager = globalSettingsManager;
    }

    /**
     * For example app 42 on device "d1" gives "42-d1". The same format is used both to look up and
     * to create records, so changing it means records stored under the old ids are no longer found
     * by getCustomReplication.
     */
    private String getReplicationId(String deviceId, String appId) {
        return appId + "-" + deviceId;
    }

    /**
     * An existing record is reused with whatever state it holds. A missing one is created as
     * QUEUED with default priority and inserted before any replication starts.
     */
    private void startReplications(String deviceId, List<AppConfigInfo> appConfigInfoList) {
        final List<DataSourceReplicationsMetaEntity> replications = new ArrayList<>();
        // ConcurrentHashMap rejects null keys, so containsKey throws NullPointerException if a
        // replication's getReplicationId() returns null.
        final Map<Object, DataSourceReplicationsMetaEntity> replicationIds = new ConcurrentHashMap<>();
        for (final AppConfigInfo appConfig : appConfigInfoList) {
            final String replicationId = getReplicationId(deviceId, String.valueOf(appConfig.getAppId()));
            DataSourceReplicationsMetaEntity replication = customReplicationDao.getCustomReplication(deviceId, replicationId);
                if (replication == null) {
                    replication = new DataSourceReplicationsMetaEntity();
                    replication.setAppId(String.valueOf(appConfig.getAppId()));
                    replication.setDeviceId(deviceId);
                    replication.setReplicationId(replicationId);
                    replication.setReplicationState(ReplicationState.QUEUED.getId());
                replication.setPriority(ReplicationMode.DEFAULT.getId());
                customReplicationDao.insertReplication(replication);
                }

                // If the same app appears twice in the list, both yield the same id and only the
                // first record is started.
                if (!replicationIds.containsKey(replication.getReplicationId())) {
                    replications.add(replication);
                    replicationIds.putIfAbsent(replication.getReplicationId(), replication);
                }

        }
        // Nothing starts when the list is empty; otherwise one AppDataSourceReplication receives
        // every collected record.
        if (!replications.isEmpty()) {
            new AppDataSourceReplication(customReplicationDataSourceManager, replications).start();
        }

    }

    /**
     * Data is deleted first, then the replication records through two separate DAO deletions.
     */
    public void deleteDataSources(String deviceId, String appId) {
        customReplicationDataSourceManager.deleteDataSources(deviceId, appId);
        customReplicationDao.deleteReplicationsForApp(deviceId, appId);
        customReplicationDao.deleteReplications(deviceId, appId);
    }

    public boolean isReplicationRunning(String deviceId) {
        return customReplicationDataSourceManager.isReplicationRunning(deviceId);
    }

    /**
     * Does nothing when data-source sync is disabled in the device's global settings, when a
     * replication is already running for the device, or when the device has no apps.
     */
    public void startDataSourceSync(String deviceId) {
        Logger.logDebug("[DataSourceManager][startDataSourceSync] begins, deviceId: " + deviceId);

            if (globalSettingsManager.getGlobalSettings(deviceId).isDataSourceSyncEnabled()) {
                if (isReplicationRunning(deviceId)) {
                    Logger.logDebug(
                            "[DataSourceManager][startDataSourceSync] replication of deviceId: " + deviceId + " is already in progress");
                    return;
                }
                final List<AppConfigInfo> appConfigInfoList = appConfigDao.getAppDetailsList(deviceId);
                if (!appConfigInfoList.isEmpty()) {
                    startReplications(deviceId, appConfigInfoList);
                }
            }

    }

    public void startDataSourceSyncForApp(String deviceId, AppConfigInfo appConfigInfo) {
        final String appId = String.valueOf(appConfigInfo.getAppId());

        Logger.logDebug("[DataSourceManager][startDataSourceSyncForApp] begins, deviceId: " + deviceId
                + " and appId: " + appId);

            if (globalSettingsManager.getGlobalSettings(deviceId).isDataSourceSyncEnabled()) {
                String replicationId = getReplicationId(deviceId, appId);
                // Uses the two-argument check with this app's replication id rather than the
                // device-wide check used by startDataSourceSync.
                if (isReplicationRunning(deviceId, replicationId)) {
                    Logger.logDebug("[DataSourceManager][startDataSourceSyncForApp] replication of deviceId: " + deviceId
                            + " and replicationId: " + replicationId + " is already in progress");
                    return;
                }

                // Wraps the single app in a list so it goes through the same startReplications
                // path.
                final List<AppConfigInfo> appConfigInfoList = new ArrayList<>();
                appConfigInfoList.add(appConfigInfo);
                startReplications(deviceId, appConfigInfoList);
            }

    }

    public boolean isReplicationRunning(String deviceId, String replicationId) {
        return customReplicationDataSourceManager.isReplicationRunning(deviceId, replicationId);
    }

}
