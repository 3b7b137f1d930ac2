package net.quaritor.snap.module.appsyncmanager;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.database.entity.AppMasterConfigurationEntity;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import apps.AppInfo;
import apps.AppListInfo;
import messaging.MessengerUtils;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.services.AppCatalogSyncService;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;
import preferences.AppSharedPreferences;

/**
 * Syncs a tenant's apps with its catalogue on the server (Sync/GetApps): works out the command
 * each app needs (Install, Update, Pause, Activate, Delete, GroupChange, UpdateAppInfo), hands the list to AppCatalogSyncService,
 * which runs one AppSyncTask per app through AppSyncHandler, and keeps the state of each tenant's
 * sync until AppSyncHandler finishes it.
 */
@Singleton
public class AppSyncManager {

    public static final String COMMAND_TASK_GROUP_SUFFIX = "_COMMANDS_EXECUTE_TASK_GROUP_";

    private final Context context;
    private final NetworkHelper networkHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final GsonHelper gsonHelper;
    private final AppConfigDao appConfigDao;
    private final MessengerUtils messengerUtils;
    private final TaskPoolManager taskPoolManager;
    private final Provider<AppSyncHandler> appSyncHandlerProvider;

    /** The apps whose commands are still to run, per device. */
    private final Map<String, List<AppInfo>> syncingApps = new ConcurrentHashMap<>();
    private final Map<String, Boolean> appOnlySync = new ConcurrentHashMap<>();
    private final Map<String, Boolean> running = new ConcurrentHashMap<>();
    private final Map<String, Boolean> completed = new ConcurrentHashMap<>();
    private final Map<String, Boolean> failed = new ConcurrentHashMap<>();
    private final Map<String, List<AppSyncListener>> listeners = new ConcurrentHashMap<>();
    private final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();

    @Inject
    public AppSyncManager(Context context, NetworkHelper networkHelper, AppSharedPreferences appSharedPreferences,
                          GsonHelper gsonHelper, AppConfigDao appConfigDao, MessengerUtils messengerUtils,
                          TaskPoolManager taskPoolManager, Provider<AppSyncHandler> appSyncHandlerProvider) {
        this.context = context;
        this.networkHelper = networkHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.gsonHelper = gsonHelper;
        this.appConfigDao = appConfigDao;
        this.messengerUtils = messengerUtils;
        this.taskPoolManager = taskPoolManager;
        this.appSyncHandlerProvider = appSyncHandlerProvider;
        // The sync service asks for the pending lists each time it starts.
        messengerUtils.subscribe(message -> {
            if ("RESTART_CATALOG_SYNC".equals(message.getAction())) {
                dispatchPending((String) message.getValue(MessengerUtils.KEY_DEVICE_ID));
            }
        });
    }

    // ---- starting ----

    /** Fetches the catalogue and runs the command of every app that needs one. */
    public void syncAllApps(String deviceId) {
        startSync(deviceId, -1, null);
    }

    /** As syncAllApps; the listener is told when the sync has completed. */
    public void syncApps(String deviceId, AppSyncListener listener) {
        addListener(deviceId, listener);
        syncAllApps(deviceId);
    }

    /** Runs the command of one app of the catalogue only. */
    public void syncApp(String deviceId, int appId, String environmentId) {
        startSync(deviceId, appId, environmentId);
    }

    /** Callers include the UI thread (pull to refresh), so the sync runs on the manager's own thread. */
    private void startSync(String deviceId, int appId, String environmentId) {
        running.put(deviceId, true);
        completed.put(deviceId, false);
        failed.remove(deviceId);
        syncExecutor.execute(() -> runSync(deviceId, appId, environmentId));
    }

    private void runSync(String deviceId, int appId, String environmentId) {
        List<AppInfo> catalogue = fetchCatalogue(deviceId);
        if (catalogue == null) {
            running.put(deviceId, false);
            onSyncFailed(deviceId);
            notifySyncEnded(deviceId);
            return;
        }
        List<AppInfo> commands = workOutCommands(deviceId, catalogue);
        if (appId != -1) {
            commands.removeIf(app -> app.getAppId() != appId || !app.getEnvironmentId().equals(environmentId));
        }
        syncingApps.put(deviceId, new CopyOnWriteArrayList<>(commands));
        appOnlySync.put(deviceId, appId != -1);
        Map<String, Object> found = new HashMap<>();
        found.put("deviceId", deviceId);
        found.put("appListInfo", new AppListInfo(new ArrayList<>(commands)));
        messengerUtils.sendMessage("CATALOG_APPS_COUNT_FOUND", found);
        if (commands.isEmpty()) {
            onSyncFinished(deviceId);
            return;
        }
        appSharedPreferences.setSyncPending(deviceId, true);
        // The service queues the tasks when it starts (RESTART_CATALOG_SYNC).
        ContextCompat.startForegroundService(context, new Intent(context, AppCatalogSyncService.class));
    }

    private List<AppInfo> fetchCatalogue(String deviceId) {
        final List<AppInfo> result = new ArrayList<>();
        final boolean[] succeeded = {false};
        NetworkRequest request = new NetworkRequest();
        request.setDeviceId(deviceId);
        request.setUrl(appSharedPreferences.getServerBaseUrl(deviceId) + "Sync/GetApps");
        networkHelper.get(request, new NetworkCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                AppListInfo appListInfo = gsonHelper.fromJson(response.getBody(), AppListInfo.class);
                appSharedPreferences.setLastSyncError(deviceId, appListInfo == null || appListInfo.getError() == null
                        ? null : gsonHelper.toJson(appListInfo.getError()));
                if (appListInfo != null && appListInfo.getAppInfos() != null) {
                    result.addAll(appListInfo.getAppInfos());
                }
                succeeded[0] = true;
            }

            @Override
            public void onFailure(NetworkResponse response) {
                Logger.logError("[AppSyncManager][fetchCatalogue] catalogue not fetched for " + deviceId
                        + ": " + response.getStatusCode());
                appSharedPreferences.setLastSyncError(deviceId, response.getBody());
            }
        });
        return succeeded[0] ? result : null;
    }

    /** The apps of the catalogue that differ from the installed ones, each with its command. */
    private List<AppInfo> workOutCommands(String deviceId, List<AppInfo> catalogue) {
        Map<String, AppConfigInfo> installed = new HashMap<>();
        for (AppConfigInfo info : appConfigDao.getAppDetailsList(deviceId)) {
            installed.put(info.getAppId() + "|" + info.getEnvironmentId(), info);
        }
        List<AppInfo> commands = new ArrayList<>();
        for (AppInfo app : catalogue) {
            AppConfigInfo local = installed.remove(app.getAppId() + "|" + app.getEnvironmentId());
            boolean pausedOnServer = "Paused".equals(app.getAppState());
            if ("GroupChanged".equals(app.getAppState())) {
                // The device's user left the app's group: the app goes, its pending records are handed back first.
                if (local == null) {
                    continue;
                }
                app.setCommand("GroupChange");
            } else if (local == null) {
                app.setCommand("Install");
            } else if (app.getAppVersion() != null && !app.getAppVersion().equals(local.getAppVersion())) {
                // A new version downloads and installs over the old one (InstallationManager makes it an update).
                app.setCommand("Install");
            } else if (pausedOnServer && !"Paused".equals(local.getStatus())) {
                app.setCommand("Pause");
            } else if (!pausedOnServer && "Paused".equals(local.getStatus())) {
                app.setCommand("Activate");
            } else if (app.getAppTypeId() != local.getAppTypeId()) {
                app.setCommand("UpdateAppInfo");
            } else {
                continue;
            }
            commands.add(app);
        }
        // Installed apps the catalogue no longer lists are deleted.
        for (AppConfigInfo local : installed.values()) {
            AppInfo app = new AppInfo();
            app.setAppId(Integer.parseInt(local.getAppId()));
            app.setEnvironmentId(local.getEnvironmentId());
            app.setCommand("Delete");
            commands.add(app);
        }
        return commands;
    }

    private void dispatchPending(String deviceId) {
        List<AppInfo> apps = syncingApps.get(deviceId);
        if (apps == null || apps.isEmpty()) {
            return;
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("APP_INFO_LIST", new ArrayList<>(apps));
        payload.put("deviceId", deviceId);
        payload.put("IS_APP_ONLY_SYNC", Boolean.TRUE.equals(appOnlySync.get(deviceId)));
        payload.put("APP_SYNC_HANDLER", appSyncHandlerProvider.get());
        payload.put("APP_MASTER_CONFIGURATIONS_PENDING_ENTITIES", Collections.<AppMasterConfigurationEntity>emptyList());
        messengerUtils.sendMessage("INITIATE_CATALOG_SYNC", payload);
    }

    /** Runs the command of a state the server gave for one app (Paused, Active, Deleted, GroupChanged ...) on the manager's thread. */
    public void updateAppState(String state, AppSyncRequest request) {
        AppInfo app = new AppInfo();
        app.setAppId(Integer.parseInt(request.getAppId()));
        app.setEnvironmentId(request.getEnvironmentId());
        app.setCommand("Paused".equals(state) ? "Pause" : "Deleted".equals(state) ? "Delete"
                : "GroupChanged".equals(state) ? "GroupChange" : "Activate");
        syncExecutor.execute(() -> {
            try {
                appSyncHandlerProvider.get().executeAppCommand(request.getDeviceId(), app, true,
                        Collections.<AppMasterConfigurationEntity>emptyList());
            } catch (InterruptedException e) {
                Logger.logException("[AppSyncManager][updateAppState] interrupted", e);
                Thread.currentThread().interrupt();
            }
        });
    }

    // ---- ending ----

    /** Called by AppSyncHandler once the last app's command has run. */
    void onSyncFinished(String deviceId) {
        syncingApps.remove(deviceId);
        running.put(deviceId, false);
        completed.put(deviceId, true);
        appSharedPreferences.setSyncPending(deviceId, false);
        messengerUtils.sendMessage("REFRESH_CATALOG", deviceId);
        notifySyncEnded(deviceId);
    }

    /** Those waiting for the sync (syncApps) are told it has ended, also when it failed. */
    private void notifySyncEnded(String deviceId) {
        List<AppSyncListener> waiting = listeners.remove(deviceId);
        if (waiting != null) {
            for (AppSyncListener listener : waiting) {
                listener.onSyncCompleted();
            }
        }
    }

    /** The catalogue could not be fetched, or an app's command failed. */
    void onSyncFailed(String deviceId) {
        failed.put(deviceId, true);
        messengerUtils.sendMessage("APP_SYNC_FAILED", deviceId);
    }

    /** Drops an app whose task was cancelled from the apps still to sync. */
    void removeApp(AppInfo appInfo) {
        for (List<AppInfo> apps : syncingApps.values()) {
            apps.remove(appInfo);
        }
    }

    public void stopSync(String deviceId) {
        taskPoolManager.cancelTaskGroup(deviceId + COMMAND_TASK_GROUP_SUFFIX);
        resetSync(deviceId);
    }

    public void cancelSync(String deviceId, AppSyncListener listener) {
        stopSync(deviceId);
        listener.onCancelled();
    }

    public void stopAppSync(String deviceId, AppSyncListener listener) {
        cancelSync(deviceId, listener);
    }

    public void resetSync(String deviceId) {
        syncingApps.remove(deviceId);
        running.put(deviceId, false);
        completed.put(deviceId, false);
        appSharedPreferences.setSyncPending(deviceId, false);
    }

    private void addListener(String deviceId, AppSyncListener listener) {
        listeners.computeIfAbsent(deviceId, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    // ---- state ----

    public boolean hasPendingSync(String deviceId) {
        return appSharedPreferences.isSyncPending(deviceId);
    }

    public boolean isSyncRunning(String deviceId) {
        return Boolean.TRUE.equals(running.get(deviceId));
    }

    public boolean isSyncFailed(String deviceId) {
        return Boolean.TRUE.equals(failed.get(deviceId));
    }

    public void clearSyncError(String deviceId) {
        failed.remove(deviceId);
    }

    public boolean isSyncCompleted(String deviceId) {
        return Boolean.TRUE.equals(completed.get(deviceId));
    }

    public boolean isAppSyncing(String deviceId, int appId, String environmentId) {
        for (AppInfo app : getSyncState(deviceId).getAppInfos()) {
            if (app.getAppId() == appId && app.getEnvironmentId().equals(environmentId)) {
                return true;
            }
        }
        return false;
    }

    /** The apps of the tenant whose commands are still to run. */
    public AppListInfo getSyncState(String deviceId) {
        List<AppInfo> apps = syncingApps.get(deviceId);
        return new AppListInfo(apps == null ? new ArrayList<>() : new ArrayList<>(apps));
    }
}
