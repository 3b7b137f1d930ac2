/*
 * Fronts a per-device app sync manager for the catalogue screen. Most query and control calls pass
 * straight to AppSyncManager, while syncAllApps and syncApp also mark the device as syncing in a
 * concurrent map, so isSyncInProgress reports true while they run. Background work starts in two
 * ways: the data source sync is queued on TaskPoolManager, and catalogue and priority app syncs
 * are submitted to TaskGroupRegistry, each in a parallel group keyed by the device. App command
 * states from AppSummary either update the sync manager or raise a user alert message, and the app
 * list is read from the DAO, filtered and sorted.
 */
package net.quaritor.snap.controllers.impl;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import catalogue.CatalogueController;
import messaging.MessengerUtils;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.model.AppSummary;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.appsyncmanager.AppSyncManager;
import net.quaritor.snap.module.appsyncmanager.AppSyncRequest;
import net.quaritor.snap.module.cordova.datasource.DataSourceManager;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.catalogsync.CatalogSyncWorkRequest;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.controllersimpl.PriorityAppSyncWorkRequest;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup;
import net.quaritor.snap.utils.Logger;

/**
 * Implementation of {@link CatalogueController}.
 */
public class CatalogueControllerImpl implements CatalogueController {

    private final AppConfigDao appConfigDao;
    public final AppSyncManager appSyncManager;
    private final GlobalSettingsManager globalSettingsManager;
    private final MessengerUtils messengerUtils;
    private final TaskPoolManager taskPoolManager;
    private final DataSourceManager dataSourceManager;
    /**
     * Local sync-running flag per device id, written by setSyncStatus and read by isSyncing. It is
     * a ConcurrentHashMap, which takes no null keys and allows access from several threads.
     */
    private final Map<String, Boolean> syncStatusByDevice;

    /**
     * Id of the app currently in focus, with -1 meaning none. It is one value for all devices,
     * since the deviceId arguments of its getter and setter are not used.
     */
    private int currentAppId = -1;

    @Inject
    public CatalogueControllerImpl(
            AppConfigDao appConfigDao,
            AppSyncManager appSyncManager,
            GlobalSettingsManager globalSettingsManager,
            MessengerUtils messengerUtils,
            TaskPoolManager taskPoolManager,
            DataSourceManager dataSourceManager) {

        this.appConfigDao = appConfigDao;
        this.appSyncManager = appSyncManager;
        this.globalSettingsManager = globalSettingsManager;
        this.messengerUtils = messengerUtils;
        this.taskPoolManager = taskPoolManager;
        this.dataSourceManager = dataSourceManager;
        this.syncStatusByDevice = new ConcurrentHashMap<>();
    }

    @Override
    public void stopSync(String deviceId) {
        // The local flag is cleared after the manager is told to stop, so isSyncInProgress then
        // depends only on what the manager reports.
        appSyncManager.stopSync(deviceId);
        setSyncStatus(deviceId, false);
    }

    @Override
    public boolean hasPendingSync(String deviceId) {
        return appSyncManager.hasPendingSync(deviceId);
    }

    @Override
    public boolean isSyncInProgress(String deviceId) {
        // True if either the local flag set around syncAllApps/syncApp is on or the manager
        // reports a running sync; for example, a false flag with the manager still running gives
        // true.
        return isSyncing(deviceId) || appSyncManager.isSyncRunning(deviceId);
    }

    @Override
    public int getCurrentAppId(String deviceId) {
        return currentAppId;
    }

    @Override
    public List<AppConfigInfo> getAppConfigInfoList(String deviceId) {
        List<AppConfigInfo> appArray;

        // The DAO's list is filtered and sorted in place, and that same list object is returned.
        appArray = appConfigDao.getAppDetailsList(deviceId);
        removePausedApps(appArray, deviceId);
        Collections.sort(appArray, AppConfigInfo.COMPARATOR);
        return appArray;
    }

    @Override
    public void resetSync(String deviceId) {
        appSyncManager.resetSync(deviceId);
    }

    @Override
    public boolean isSyncCompleted(String deviceId) {
        return appSyncManager.isSyncCompleted(deviceId);
    }

    @Override
    public boolean isAppSyncing(int appId, String environmentId, String deviceId) {
        return appSyncManager.isAppSyncing(deviceId, appId, environmentId);
    }


    /**
     * Sets appId.
     * @param appId - Unique identifier of an application.
     * @param deviceId - Id of the selected device.
     */
    @Override
    public void setCurrentAppId(int appId, String deviceId) {
        this.currentAppId = appId;
    }

    @Override
    public void startDataSourceSync(final GlobalSettingsManager globalSettingsManager, final String deviceId) {
        // The settings object passed in, not the injected field, decides whether data source sync
        // is enabled for this device. When it is disabled, nothing is queued.
        if (globalSettingsManager.getGlobalSettings(deviceId).isDataSourceSyncEnabled()) {
            final DataSourceSyncTask dataSourceSyncTask = new DataSourceSyncTask(deviceId, dataSourceManager);
            try {
                // The group key is the device id plus a fixed suffix, so device "d7" gives
                // "d7_SYNC_ASYNC_TASK_GROUP" and all of one device's tasks share a parallel group.
                // The same key string is used for the work requests submitted through
                // TaskGroupRegistry below.
                taskPoolManager.addTask(
                        deviceId + "_SYNC_ASYNC_TASK_GROUP",
                        dataSourceSyncTask,
                        ParallelTaskGroup.class);
            } catch (IllegalAccessException | InstantiationException exception) {
                // addTask declares these checked exceptions. They are only logged, so the caller
                // gets no sign that the task was not queued.
                Logger.logException("[CatalogueControllerImpl][startDataSourceSync]", exception);
            }
        }
    }

    @Override
    public void startPriorityAppSync(String deviceId, int appId, String environmentId, boolean isLockDownApp) {
        // Inputs reach the work request as keyed entries rather than constructor arguments; the
        // keys come from Keys.Companion.
        WorkRequestData workRequestData = new WorkRequestData();
        Keys.Companion keys = Keys.Companion;
        workRequestData.put(keys.getDeviceId(), deviceId);
        workRequestData.put(keys.getPriorityAppId(), appId);
        workRequestData.put(keys.getPriorityAppEnvironmentId(), environmentId);
        workRequestData.put(keys.isLockdownLauncherClicked(), isLockDownApp);
        TaskGroupRegistry.INSTANCE.submitToGroup(
                PriorityAppSyncWorkRequest.class,
                deviceId + "_SYNC_ASYNC_TASK_GROUP",
                workRequestData,
                ParallelWorkRequestGroup.class);
    }

    @Override
    public void onAppCommandState(final AppSummary appCommandState) {
        // The current app is reset for every incoming state, including states that neither branch
        // below handles.
        setCurrentAppId(-1, appCommandState.getDeviceId());
        // "Paused" and "Active" are applied to the sync manager. "Deleted" and "GroupChanged" only
        // raise a user alert. Any other state only resets the current app.
        if ("Paused".equals(appCommandState.getState()) || "Active".equals(appCommandState.getState())) {
            // applyAppCommandState resets the current app again and forwards the state string
            // together with an AppSyncRequest built from the summary.
            applyAppCommandState(appCommandState);
        } else if ("Deleted".equals(appCommandState.getState()) || "GroupChanged".equals(appCommandState.getState())) {
            // The whole summary is sent under the key "appCommandState" with the SHOW_USER_ALERT
            // message. Nothing in the sync manager changes for these states.
            final Map<String, Object> payload = new ConcurrentHashMap<>();
            payload.put("appCommandState", appCommandState);
            messengerUtils.sendMessage("SHOW_USER_ALERT", payload);
        }
    }

    @Override
    public void startCatalogSync(String deviceId) {
        WorkRequestData workRequestData = new WorkRequestData();
        Keys.Companion keys = Keys.Companion;
        // The controller itself is put into the work data so the catalogue sync work request can
        // call back into it.
        workRequestData.put(keys.getCatalogueController(), this);
        workRequestData.put(keys.getDeviceId(), deviceId);
        TaskGroupRegistry.INSTANCE.submitToGroup(CatalogSyncWorkRequest.class, deviceId + "_SYNC_ASYNC_TASK_GROUP", workRequestData, ParallelWorkRequestGroup.class);
    }

    @Override
    public void syncAllApps(String deviceId) {
        // The flag is set only for the duration of the manager call and cleared as soon as that
        // call returns. syncApp below follows the same pattern for a single app.
        setSyncStatus(deviceId, true);
        appSyncManager.syncAllApps(deviceId);
        setSyncStatus(deviceId, false);
    }

    @Override
    public void syncApp(String deviceId, int appId, String environmentId) {
        setSyncStatus(deviceId, true);
        appSyncManager.syncApp(deviceId, appId, environmentId);
        setSyncStatus(deviceId, false);
    }

    @Override
    public void applyAppCommandState(AppSummary appCommandState) {
        setCurrentAppId(-1, appCommandState.getDeviceId());
        // The request carries the app id, version, device id and environment id. The state string
        // decides in the manager what is done with it.
        AppSyncRequest appSyncRequest = new AppSyncRequest(appCommandState.getAppId(), appCommandState.getVersion(),
                appCommandState.getDeviceId(), appCommandState.getEnvironmentId());
        appSyncManager.updateAppState(appCommandState.getState(), appSyncRequest);
    }

    @Override
    public boolean isSyncFailed(String deviceId) {
        return appSyncManager.isSyncFailed(deviceId);
    }

    @Override
    public void clearSyncError(String deviceId) {
        appSyncManager.clearSyncError(deviceId);
    }

    public void setSyncStatus(final String deviceId, boolean status) {
        // Overwrites the previous flag for the device. Entries are never removed here, only set to
        // false.
        syncStatusByDevice.put(deviceId, status);
    }

    private boolean isSyncing(final String deviceId) {
        // The null check on deviceId guards containsKey, which throws on a null key in a
        // ConcurrentHashMap. An unknown device counts as not syncing.
        return deviceId != null && syncStatusByDevice != null && syncStatusByDevice.containsKey(deviceId) ?
                syncStatusByDevice.get(deviceId) : false;
    }

    private void removePausedApps(List<AppConfigInfo> clientInfoList, final String deviceId) {
        // Paused entries are gathered into a second list and removed afterwards, because removing
        // from the list inside the for-each loop would throw ConcurrentModificationException.
        final List<AppConfigInfo> pausedAppsList = new ArrayList<>();
        final boolean pauseApp = globalSettingsManager.isPauseAppEnabled(deviceId);
        // Filtering happens only when pause-app is enabled for the device. Otherwise the collected
        // list stays empty, removeAll changes nothing, and paused apps remain in the result.
        if (pauseApp) {
            for (AppConfigInfo appConfigInfo : clientInfoList) {
                if("Paused".equals(appConfigInfo.getStatus())) {
                    pausedAppsList.add(appConfigInfo);
                }
            }
        }
        // removeAll matches by equals, so every element equal to a collected paused entry is
        // removed.
        clientInfoList.removeAll(pausedAppsList);
    }
}
