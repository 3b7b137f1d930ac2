/*
 * Shows one device's app catalog as a grid and drives app launches from it. AppListLoaderTask, run
 * through the task pool, merges the stored app configs with the sync state held in
 * deviceCatalogData, then hands the result to showAppList, which updates the grid, the progress
 * indicators and the sync result toast. Messenger messages and the "update-ui-event" local
 * broadcast, both filtered by deviceId, trigger reloads and the close-app dialogs. A grid tap may
 * queue an AppStateSyncTask whose answer returns through handleAppState, which launches, resyncs
 * or shows a dialog. The messenger listener lives from onCreateView to onDetach, and the broadcast
 * receiver and click listener from onResume to onPause.
 */
package net.quaritor.snap.ui.activities.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import apps.AppInfo;
import settings.DeviceRecord;
import apps.DownloadProgress;
import catalogue.CatalogueController;
import compatibility.AppCompatibilityService;
import compatibility.ContractCompatibilityService;
import app.records.AppDataContract;
import contract.ContractManager;
import messaging.Message2;
import messaging.MessageSubscriber;
import messaging.MessengerUtils;
import app.migration.MigrationConfig;
import preferences.AppSharedPreferences;
import registration.DeviceRegistrationManager;
import sqlite.SqLiteContractManager;

import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.AppStatus;
import net.quaritor.snap.model.AppSummary;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.ErrorResponse;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.appdatamigration.AppDataMigrationService;
import net.quaritor.snap.module.appsyncmanager.appsinfoupdater.AppsInfoUpdater;
import net.quaritor.snap.module.appsyncmanager.commandhandlers.NotificationIdUpdater;
import net.quaritor.snap.module.customfont.FontDownloadHelper;
import net.quaritor.snap.module.idplogin.IdpLoginHelper;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.multiapps.MultiAppsFileUtils;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.eventlogs.DeleteEventLogsWorkRequest;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.uiasynctasks.UpdateDeviceSystemDetailOnServerWorkRequest;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.AppStateSyncTask;
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;
import net.quaritor.snap.ui.activities.CatalogueActivity;
import net.quaritor.snap.ui.activities.MessagesListActivity;
import net.quaritor.snap.ui.activities.AppStateListener;
import net.quaritor.snap.ui.adapters.AppCatalogAdapter;
import net.quaritor.snap.utils.AppStateResponse;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.AppTypeUtils;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;
import net.quaritor.snap.utils.SnapUtils;
import net.quaritor.snap.utils.DialogHelper;
import net.quaritor.snap.utils.RemoteConfig;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as the grid's click listener, so taps arrive in onItemClick. It also acts as the
 * AppStateListener handed to AppStateSyncTask, so the server's answer about a tapped app comes
 * back through handleAppState or handleAppStateFailure.
 */
public class DeviceCatalogFragment extends Fragment implements AdapterView.OnItemClickListener, AppStateListener {

    /**
     * Caller codes for handleAppLaunchRequest and launchAppFromSource: 101 runs only the update
     * check, 102 opens the catalog, and 103 launches one given app.
     */
    private static final int CALLER_CATALOGUE_UPDATE = 101;
    private static final int CALLER_APP_LAUNCH = 102;
    private static final int CALLER_APP_CLOSE = 103;
    /**
     * Set by newInstance and read again from the arguments in onCreateView. It scopes every
     * controller and settings query, the task group names and the filtering of incoming messages
     * and broadcasts.
     */
    private String deviceId;
    private ProgressBar appSyncProgressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View noAppsLayout;
    private View rootView;
    private GridView appGridView;
    /**
     * Uptime in ms of the last accepted grid tap, used by the 1000 ms debounce in onItemClick; the
     * start value 0 lets the first tap through.
     */
    private long lastItemClickTime = 0;
    private AppCatalogAdapter appCatalogAdapter;
    private static final String DEVICE_ID_KEY = "DEVICE_ID";
    /**
     * True while an AppListLoaderTask is running, from onPreExecute to onPostExecute, so
     * refreshAppsListing does not queue a second load. onResume and several message cases force it
     * back to false so that a fresh load can start.
     */
    private Boolean fetchInProgress = false;
    /**
     * One-shot flag: when true, the next showSyncStatusToast clears it and returns without a
     * toast, log or update check. It is set from the broadcast extra and from the dialog,
     * network-failure and cancel messages.
     */
    private boolean skipErrorMessage;
    /**
     * These three dialog references stay after the dialogs are shown, so handleAppState can see
     * that one is still open and ignore a tap on an app.
     */
    Dialog closeOpenedAppsDialog;
    Dialog reconfirmCloseDialog;
    Dialog closeSingleAppDialog;
    @Inject
    private CatalogueController catalogueController;
    @Inject
    private UiHelper uiHelper;
    @Inject
    private net.quaritor.snap.module.settings.GlobalSettingsManager settingsManager;

    @Inject
    private DeviceIdStore appConfig;

    @Inject
    private EventLogsDaoHelper eventLogsDaoHelper;

    @Inject
    private MessengerUtils messengerUtils;

    @Inject
    private AppsInfoUpdater appsInfoUpdater;

    @Inject
    private NotificationIdUpdater notificationIdUpdater;

    @Inject
    private net.quaritor.snap.module.businessappmodule.services.accesstype.AccessTypeManager accessTypeManager;

    @Inject
    private DeviceCatalogData deviceCatalogData;
    @Inject
    private DeviceRegistrationManager deviceRegistrationManager;

    @Inject
    private AppSharedPreferences preferences;

    @Inject
    private MultiAppsManager multiAppsManager;

    @Inject
    private IdpLoginHelper idpLoginHelper;

    @Inject
    private AppConfigDao appConfigDao;
    @Inject
    private SqLiteContractManager sqLiteContractManager;
    @Inject
    private ContractManager contractManager;
    @Inject
    private AppDataMigrationService appDataMigrator;

    @Inject
    private TaskPoolManager taskPoolManager;

    @Inject
    private DialogHelper dialogHelper;

    @Inject
    private FontDownloadHelper fontDownloadHelper;

    @Inject
    private AppTypeUtils appTypeUtils;

    @Inject
    private GsonHelper gsonHelper;


    public DeviceCatalogFragment() {
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    /**
     * Worker that builds the same catalog list as AppListLoaderTask. It reads the device id and a
     * FetchCallback from its input data and reports to the callback on the UI thread:
     * onFetchStarted first, then onFetchSucceeded with the finished list.
     */
    public static class FetchDeviceListWorkRequest extends LegacyBaseWorkRequest {

        @Inject
        private CatalogueController catalogueController;
        @Inject
        private DeviceCatalogData deviceCatalogData;
        /**
         * Result list kept as a field so that notifyCallbackResult, running later on the UI
         * thread, can hand it to the callback.
         */
        List<AppStatus> catalogueModels = new ArrayList();

        public FetchDeviceListWorkRequest(Context context, WorkerParameters params) {
            super(context, params);
            ServiceLocator.getInstance().getInjector().injectMembers(this);
        }

        @NotNull
        @Override
        public ListenableWorker.Result doWork() {
            Keys.Companion companion = Keys.Companion;
            // The callback is read as an input value and used directly; it may be null, and each
            // use below checks for that.
            String deviceId = (String) getInputValue(companion.getDeviceId());
            FetchCallback callback = (FetchCallback) getInputValue(companion.getCallback());
            // The start notice is posted before any loading, so the UI can show a busy state right
            // away.
            runOnUiThread(() -> {
                if (callback != null) callback.onFetchStarted();
                return Unit.INSTANCE;
            });
            // Every stored config except lockdown apps becomes an entry marked ready; lockdown
            // apps never show in the grid.
            for (AppConfigInfo appConfigInfo : catalogueController.getAppConfigInfoList(deviceId)) {
                if (AppType.LOCKDOWN_APP.getId() != appConfigInfo.getAppTypeId()) {
                    AppStatus catalogueModel = new AppStatus(true, appConfigInfo);
                    catalogueModels.add(catalogueModel);
                }
            }
            // With the sync completed, or not running at all, the stored configs alone are the
            // answer and no sync data is merged in.
            if (catalogueController.isSyncCompleted(deviceId)) {
                runCallback(callback);
                return super.doWork();
            }
            if (!catalogueController.isSyncInProgress(deviceId)) {
                runCallback(callback);
                return super.doWork();
            }

            // The app infos are copied into a local list, so the loops below work on a snapshot of
            // what deviceCatalogData holds.
            List<AppInfo> downloadedAppList = new ArrayList<>();
            downloadedAppList.addAll(deviceCatalogData.getAppInfos(deviceId));

            // Marks an app not ready when the sync carries a Delete or GroupChange command for it.
            // Ids and environments match case-insensitively: config appId "12", env "prod" matches
            // AppInfo appId 12, env "PROD", command "delete", so the tile becomes not ready.
            for (AppInfo appInfo : downloadedAppList) {
                for (AppStatus catalogueModel : catalogueModels) {
                    AppConfigInfo appConfigInfo = catalogueModel.getAppConfigInfo();
                    if (appConfigInfo != null && appConfigInfo.getAppId().equalsIgnoreCase("" + appInfo.getAppId())
                            && appConfigInfo.getEnvironmentId().equalsIgnoreCase(appInfo.getEnvironmentId())) {
                        String commandName = appInfo.getCommand();

                        if (commandName != null && (commandName.equalsIgnoreCase("Delete") ||
                                commandName.equalsIgnoreCase("GroupChange"))) {
                            catalogueModel.setAppReady(false);
                        }
                    } else if (appConfigInfo == null) {
                        Logger.logDebug("[DeviceCatalogFragment][getAppCatalogModelList] appConfigInfo is null. scenario unknown");
                    }
                }
            }

            // New entries are gathered in a separate list and added after the loop, because adding
            // to catalogueModels while iterating over it would throw
            // ConcurrentModificationException.
            List<AppStatus> _newCatalogueModels = new ArrayList();

            for (AppInfo downloadedAppInfo : downloadedAppList) {
                if (downloadedAppInfo == null || downloadedAppInfo.getCommand() == null) {
                    continue;
                }
                // An Install command for an app that has no config yet produces a placeholder that
                // is not ready and holds only id, name, environment and icon, so the incoming app
                // shows during the sync.
                if (downloadedAppInfo.getCommand().equalsIgnoreCase("Install")) {
                    AppStatus matchedApp = null;
                    for (AppStatus catalogApp : catalogueModels) {
                        AppConfigInfo appConfigInfo = catalogApp.getAppConfigInfo();
                        if (appConfigInfo.getAppId().equalsIgnoreCase("" + downloadedAppInfo.getAppId()) &&
                                appConfigInfo.getEnvironmentId().equalsIgnoreCase(downloadedAppInfo.getEnvironmentId())) {
                            matchedApp = catalogApp;
                        }
                    }

                    if (matchedApp == null) {
                        AppConfigInfo appConfigInfo = new AppConfigInfo();
                        appConfigInfo.setAppId("" + downloadedAppInfo.getAppId());
                        appConfigInfo.setAppName(downloadedAppInfo.getAppName());
                        appConfigInfo.setEnvironmentId(downloadedAppInfo.getEnvironmentId());
                        appConfigInfo.setIconUrl(downloadedAppInfo.getIconUrl());

                        AppStatus catalogueModel = new AppStatus(false, appConfigInfo);
                        _newCatalogueModels.add(catalogueModel);
                    }
                }
            }

            catalogueModels.addAll(_newCatalogueModels);

            // Only one app carries download progress. The first entry matching its id and
            // environment gets the percentage and the downloading flag, and the loop stops there.
            // The environment match here is case-sensitive, unlike the matching above.
            DownloadProgress downloadProgressInfo = deviceCatalogData.getDownloadProgress(deviceId);

            if (downloadProgressInfo != null) {

            for (AppStatus catalogueModel : catalogueModels) {

                    AppConfigInfo appConfigInfo = catalogueModel.getAppConfigInfo();

                    if (appConfigInfo.getAppId().equalsIgnoreCase(Integer.toString(downloadProgressInfo.getAppId()))
                            && appConfigInfo.getEnvironmentId().equals(downloadProgressInfo.getEnvironmentId())) {
                        catalogueModel.setDownloadProgress(downloadProgressInfo.getProgress());
                        catalogueModel.setAppInDownload(downloadProgressInfo.isDownloading());
                        break;
                    }
                }
            }
            // The finished list goes to the callback on the UI thread before the base class result
            // is returned.
            runCallback(callback);

            return super.doWork();
        }

        /**
         * Returns Unit because runOnUiThread takes a Kotlin function; a null callback makes this a
         * no-op.
         */
        private Unit notifyCallbackResult(FetchCallback callback) {
            if (callback != null) callback.onFetchSucceeded(catalogueModels);
            return Unit.INSTANCE;
        }

        void runCallback(FetchCallback callback) { runOnUiThread(() -> notifyCallbackResult(callback)); }
    }

    /**
     * Receives the worker's progress: onFetchStarted before loading and onFetchSucceeded with the
     * merged list, both on the UI thread.
     */
    interface FetchCallback {
        void onFetchSucceeded(List<AppStatus> updatedItems);

        void onFetchStarted();
    }

    /**
     * Registered for "update-ui-event" in onResume and removed in onPause. It reacts only while
     * the fragment is attached and visible and the "deviceId" extra names this device
     * (case-insensitive). It copies the error-suppression extra, defaulting to false, before
     * reloading.
     */
    private final BroadcastReceiver updateUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && isAdded() && isVisible() && !isDetached()) {
                if (intent.getStringExtra("deviceId").equalsIgnoreCase(deviceId)) {
                    if (intent.getExtras() != null) {
                        skipErrorMessage = intent.getExtras().getBoolean("don_not_show_default_error_message", false);
                    }
                    refreshAppsListing();
                }
            }
        }
    };

    /**
     * Returns the name of the first config whose numeric id equals appId and whose environment
     * matches exactly, or "" when none does. Each config id goes through Integer.parseInt, so a
     * non-numeric id throws NumberFormatException.
     */
    private String findAppName(List<AppConfigInfo> list, int appId, String environmentId) {
        for (AppConfigInfo appConfig : list) {
            int appId1 = Integer.parseInt(appConfig.getAppId());
            if (appId1 == appId && appConfig.getEnvironmentId().equals(environmentId)) {
                return appConfig.getAppName();
            }
        }
        return "";
    }

    /**
     * Log for the ui handling for the app with non-compatible app version.
     *
     * @param appConfigInfo AppConfigInfo can be used to extract data fields.
     */
    private void logNonCompatibleAppsError(AppConfigInfo appConfigInfo) {
        EventLog.EventLogBuilder logBuilder = new EventLog.EventLogBuilder();
        logBuilder.setAppId(appConfigInfo.getAppId());
        logBuilder.setAppName(appConfigInfo.getAppName());
        logBuilder.setAppType(appConfigInfo.getAppTypeValue());
        logBuilder.setClassName("DeviceCatalogFragment");
        // Records "handleAppState" as the method because that is the only caller, on the 486 error
        // path.
        logBuilder.setMethodName("handleAppState");
        logBuilder.setEnvironmentId(appConfigInfo.getEnvironmentId());
        logBuilder.setVersion(appConfigInfo.getVersion());
        logBuilder.setThreadId(Thread.currentThread().getId());
        logBuilder.setCategory(LogCategory.APP);
        logBuilder.setLevel(LogLevel.ERROR);

        eventLogsDaoHelper.saveLog(EventLog.createEventLog("el_catalog_refresh_non_compatible_apps", deviceId, logBuilder, appConfigInfo.getAppName()));
    }

    /**
     * Registered with messengerUtils in initViews and removed in onDetach. FORCE_UPDATE_APP only
     * hides the progress bar and skips the device check; every other action applies only when the
     * message's deviceId equals this fragment's.
     */
    private final MessageSubscriber appSyncListener = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(final Message2 message) {
            if (getActivity() != null && isAdded() && isVisible() && !isDetached()) {

                if (message.getAction().equalsIgnoreCase("FORCE_UPDATE_APP")) {
                    hideProgressBar();
                    return;
                }

                final String deviceId = (String) message.getValue("deviceId");
                if (deviceId != null && deviceId.contentEquals(DeviceCatalogFragment.this.deviceId)) {
                    // The switch runs on the UI thread because it touches views and shows dialogs.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String action = message.getAction();

                            switch (action) {
                                // A cancel-reset message and a catalog update share this case;
                                // only the status "APP_ACTIVATE_SUCCESS" does anything, launching
                                // the app found by id, device and environment.
                                case "APP_SYNC_CANCELLED_BY_USER_RESET_UI":
                                case "CATALOG_UPDATE":
                                    String status = (String) message.getValue("status");
                                    if ("APP_ACTIVATE_SUCCESS".equals(status)) {
                                        int appId = (int) message.getValue("appId");
                                        String envId = (String) message.getValue("environmentId");
                                        launchSelectedApp(appConfigDao.getAppDetailById(appId, deviceId, envId));
                                    }
                                    break;

                                case "APP_SYNC_COMPLETED_FOR_SINGLE_APP":
                                    // For a sync that covered a single app only, the update check
                                    // runs with caller 101, which never launches an app.
                                    if ((boolean) message.getValue("APP_ONLY_SYNC")) {
                                        handleAppLaunchRequest(CALLER_CATALOGUE_UPDATE, -1, "");
                                    }
                                    break;

                                // Shows the dialog listing the apps that must close.
                                // fetchInProgress is then forced to false so a new load is queued
                                // even if a previous one left the flag set, and skipErrorMessage
                                // hides the toast that load would raise.
                                case "SHOW_DIALOG_CLOSE_OPENED_APPS":
                                    List<AppInfo> openedAppList = (List<AppInfo>) message.getValue("openedAppInfoList");
                                    showCloseOpenedAppsDialog(openedAppList);
                                    skipErrorMessage = true;
                                    fetchInProgress = false;
                                    refreshAppsListing();
                                    break;

                                // A network download failure and a sync cancel both reload the
                                // grid silently, with the same flag reset as above.
                                case "APP_DOWNLOAD_FAILED_INVALID_NETWORK_NOTIFY_UI":
                                case "APP_SYNC_CANCELLED_RESET_UI":
                                    skipErrorMessage = true;
                                    fetchInProgress = false;
                                    refreshAppsListing();
                                    break;

                                // Same as the list case, but the dialog names one app given by
                                // appId and environmentId.
                                case "SHOW_DIALOG_CLOSE_OPENED_APPS_SINGLE_APP":
                                    int appId = (int) message.getValue("appId");
                                    String envId = (String) message.getValue("environmentId");
                                    showCloseSingleAppDialog(appId, envId);
                                    skipErrorMessage = true;
                                    fetchInProgress = false;
                                    refreshAppsListing();
                                    break;
                                // Reloads without touching the flags, so a load that is still
                                // running absorbs this request.
                                case "REFRESH_CATALOG":
                                    refreshAppsListing();
                                    break;
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * The first call, when the grid has no adapter, creates one keyed by this device's app id;
     * later calls only replace the adapter's items. With no grid view nothing happens.
     */
    private void updateGridAdapter(final List<AppStatus> appCatalogModels) {
        if (appGridView != null && appGridView.getAdapter() == null) {
            appCatalogAdapter = new AppCatalogAdapter(getActivity(), "" + appConfig.getAppIdFor(deviceId), appCatalogModels, preferences);
            appGridView.setAdapter(appCatalogAdapter);
        } else if (appGridView != null && appCatalogAdapter != null) {
            appCatalogAdapter.setItems(appCatalogModels);
        }
    }

    public String getDeviceIdValue() {
        return deviceId;
    }

    /**
     * Landscape uses 6 columns and any other orientation 4. This callback fires only for
     * configuration changes the host activity handles itself.
     */
    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int numColumns = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 4;
        appGridView.setNumColumns(numColumns);
    }

    /**
     * Parses the status JSON into an AppStateResponse. Error 486 wins first: the sync is reset,
     * the obsolete-app dialog shown and logged. "Updated" starts a priority sync of this app
     * unless a sync is running or a close dialog is open. "Active" launches the app, or forwards
     * the status when it differs from the stored one. Other statuses are only forwarded when they
     * differ. A null status string or a response that parses to null falls back to launching the
     * installed app.
     */
    @Override
    public void handleAppState(final String status, final AppConfigInfo appConfigInfo) {
        // Hidden first because every outcome below ends the check that onItemClick started.
        hideProgressBar();
        if (getActivity() != null) {
            if (status != null) {
                AppStateResponse appStateResponse = gsonHelper.fromJson(status, AppStateResponse.class);

                if (appStateResponse != null) {
                    final String parsedStatus = appStateResponse.getStatus();
                    ErrorResponse errorResponse = appStateResponse.getError();
                    if (errorResponse != null && 486 == errorResponse.getCode()) {
                        if (catalogueController.isSyncInProgress(deviceId)) {
                            catalogueController.resetSync(deviceId);
                        }
                        // Posts to the UI thread so the dialog appears there whichever thread
                        // delivered the answer.
                        showObsoleteAppOnUiThread(appConfigInfo);
                        logNonCompatibleAppsError(appConfigInfo);
                        return;
                    }
                    if ("Updated".equals(parsedStatus)) {
                        // A running sync blocks a new one, so the user gets a toast and the tap is
                        // dropped.
                        if (catalogueController.isSyncInProgress(deviceId)) {
                            uiHelper.showToastResource(R.string.error_message_app_sync_in_progress, 0);
                            Logger.logDebug("[DeviceCatalogFragment][handleAppState] app sync is syncing for deviceId: " + deviceId + " on clicking app appId: " + appConfigInfo.getAppId() + " environmentId: " + appConfigInfo.getEnvironmentId());
                        } else {

                            if (catalogueController.isSyncCompleted(deviceId)) {

                                // Any of the three close-app dialogs still showing means the user
                                // has an open choice, so this tap is ignored.
                                if (closeOpenedAppsDialog != null && closeOpenedAppsDialog.isShowing()) {
                                    Logger.logDebug("[CatalogueFragment][handleAppState] app close dialog is already visible to user to take action hence dismissing the click");
                                    return;
                                }

                                if (reconfirmCloseDialog != null && reconfirmCloseDialog.isShowing()) {
                                    Logger.logDebug("[CatalogueFragment][handleAppState] app close dialog is already visible to user to take action hence dismissing the click");
                                    return;
                                }

                                if (closeSingleAppDialog != null && closeSingleAppDialog.isShowing()) {
                                    Logger.logDebug("[CatalogueFragment][handleAppState] app close dialog is already visible to user to take action hence dismissing the click");
                                    return;
                                }
                            }

                            Logger.logDebug("[CatalogueFragment][handleAppState] fetching apps deviceId: " + deviceId + " on clicking app appId: " + appConfigInfo.getAppId() + " environmentId: " + appConfigInfo.getEnvironmentId());
                            // The stored sync state is reset, then a priority sync of only this
                            // app starts; a non-numeric app id is logged and nothing starts.
                            catalogueController.resetSync(deviceId);
                            try {
                                fetchAllApps(Integer.parseInt(appConfigInfo.getAppId()), appConfigInfo.getEnvironmentId(), true);
                            } catch (NumberFormatException e) {
                                Logger.logException("[CatalogueFragment][handleAppState]", e);
                            }
                        }
                    } else if ("Active".equals(parsedStatus)) {
                        Logger.logDebug("[CatalogueFragment][handleAppState] opening existing app deviceId: " + deviceId + " on clicking app appId: " + appConfigInfo.getAppId() + " environmentId: " + appConfigInfo.getEnvironmentId());

                        // The app is launched only when the server status matches the stored one;
                        // for example stored "Paused" against server "Active" forwards an
                        // AppSummary with "Active" to the controller instead.
                        if (!appConfigInfo.getStatus().equals(parsedStatus)) {
                            Logger.logDebug("[ShortcutHandlerActivity][handleAppState] executing other command deviceId: "
                                    + appConfigInfo.getDeviceId() + " on clicking app appId: " + appConfigInfo.getAppId() + " environmentId: " + appConfigInfo.getEnvironmentId());

                            AppSummary appSummary = new AppSummary(parsedStatus, appConfigInfo.getAppId(),
                                    appConfigInfo.getAppVersion(), appConfigInfo.getDeviceId(), appConfigInfo.getEnvironmentId());
                            catalogueController.onAppCommandState(appSummary);
                        } else {
                            launchSelectedApp(appConfigInfo);
                        }
                    } else {
                        // For any other status the stored state is updated only on a mismatch; a
                        // matching status does nothing and launches nothing.
                        if (!appConfigInfo.getStatus().equals(parsedStatus)) {
                            Logger.logDebug("[CatalogueFragment][handleAppState] executing other command deviceId: " + deviceId + " on clicking app appId: " + appConfigInfo.getAppId() + " environmentId: " + appConfigInfo.getEnvironmentId());
                            AppSummary appSummary = new AppSummary(parsedStatus, appConfigInfo.getAppId(), appConfigInfo.getAppVersion(),
                                    deviceId, appConfigInfo.getEnvironmentId());
                            catalogueController.onAppCommandState(appSummary);
                        }
                    }
                } else {
                    Logger.logError("[DeviceCatalogFragment][handleAppState] getAppVersionStatusResponse is null, launching existing installed app on the device");
                    hideProgressBar();
                    launchSelectedApp(appConfigInfo);
                }
            } else {
                Logger.logError("[DeviceCatalogFragment][handleAppState] GetAppVersionStatus API response is null, launching existing installed app on the device");
                hideProgressBar();
                launchSelectedApp(appConfigInfo);
            }
        }
    }

    /**
     * When the state check fails outright, the app installed on the device opens anyway.
     */
    @Override
    public void handleAppStateFailure(AppConfigInfo appConfigInfo) {
        Logger.logError("[DeviceCatalogFragment][handleAppStateFailure] Launching existing installed app on the device");
        hideProgressBar();
        launchSelectedApp(appConfigInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.catalogue_devicefragment_layout, container, false);
        // Read from the arguments, which survive recreation, whereas the field set by newInstance
        // is lost when the framework rebuilds the fragment with the plain constructor.
        deviceId = getArguments().getString(DEVICE_ID_KEY);
        // initViews must follow the inflate, since it looks up its views in rootView.
        initViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        // Pairs with registerListener in initViews, so no message reaches a detached fragment.
        messengerUtils.unregisterListener(appSyncListener);
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Debounce: with the last accepted tap at 4500 ms, a tap at 5000 ms is dropped (500 <
        // 1000) and does not move the timestamp, while a tap at 5600 ms goes through.
        if (SystemClock.elapsedRealtime() - lastItemClickTime < 1000L) {
            return;
        }

        lastItemClickTime = SystemClock.elapsedRealtime();
        AppCatalogAdapter catalogAdapter = (AppCatalogAdapter) parent.getAdapter();
        AppStatus catalogueModel = catalogAdapter.getItem(position);
        // Only ready entries with status "Active" or "Paused" respond; placeholders, apps pending
        // delete and other statuses ignore the tap silently.
        if (catalogueModel.isAppReady()) {
            AppConfigInfo appConfigInfo = catalogueModel.getAppConfigInfo();
            if ("Active".equals(appConfigInfo.getStatus()) || "Paused".equals(appConfigInfo.getStatus())) {
                showProgressBar();
                // A tap on an app that is syncing hides the progress bar again and shows the
                // update-in-progress toast.
                if (isAppReady(Integer.parseInt(appConfigInfo.getAppId()), appConfigInfo.getEnvironmentId())) {
                    Logger.logDebug("[DeviceCatalogFragment][onItemClick] app is ready");
                    // If the device's settings require an app sync, an AppStateSyncTask goes into
                    // this device's app-state group and the bar stays visible until handleAppState
                    // or handleAppStateFailure replies. Otherwise the app opens at once.
                    if (settingsManager.getGlobalSettings(appConfigInfo.getDeviceId()).isAppSyncRequired()) {
                        AppStateSyncTask appStateSyncTask = new AppStateSyncTask(appConfigInfo, this);
                        try {
                            taskPoolManager.addTask(deviceId + "_APP_STATE_TASK_GROUP", appStateSyncTask, ParallelTaskGroup.class);
                        } catch (IllegalAccessException e) {
                            // Reflective group creation in the task pool can fail; those checked
                            // exceptions are rethrown unchecked.
                            throw new RuntimeException(e);
                        } catch (java.lang.InstantiationException e) {
                            throw new RuntimeException(e);
                        }
                    } else {
                        hideProgressBar();
                        launchSelectedApp(appConfigInfo);
                    }
                } else {
                    Logger.logDebug("[DeviceCatalogFragment][onItemClick] app is updating");
                    hideProgressBar();
                    uiHelper.showToastResource(R.string.app_update_on_process, 0);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the click listener ignores taps while paused; onResume sets it back.
        if (appGridView != null) {
            appGridView.setOnItemClickListener(null);
        }

        deviceCatalogData.onFragmentPaused(deviceId);
        // Unregisters the receiver registered in onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateUiReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appGridView != null) {
            appGridView.setOnItemClickListener(this);
        }

        // Cleared before the reload so that a load left marked by an earlier pause cannot block
        // it.
        fetchInProgress = false;
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateUiReceiver, new IntentFilter("update-ui-event"));
        refreshAppsListing();
        checkAppsInfoUpdate();
        checkFcmToken();
        // Clears the stored selection: -1 for the app and "" for the device.
        appConfig.setSelectedAppId(-1);
        appConfig.setSelectedDeviceId("");
        deviceCatalogData.setMovedIntoForeground(deviceId);
        // Pending launches run only when the device has no pending action. The lockdown intent is
        // checked first, then pending messages, then a shortcut launch, and the first two return,
        // so at most one runs per resume.
        if (settingsManager.getPendingAction(deviceId) == null) {
            Intent intent = getActivity().getIntent();
            if (intent.getBooleanExtra("lockdownLauncherUsed", false)) {
                launchFromLockdown(intent);
                return;
            }

            if (settingsManager.hasPendingMessages(deviceId)) {
                startActivity(new Intent(getActivity(), MessagesListActivity.class));
                // The pending-messages flag is cleared right after the messages screen starts, so
                // it opens once.
                settingsManager.setPendingMessages(false, deviceId);
                return;
            }

            if (settingsManager.hasPendingAppLaunch(deviceId)) {
                launchFromShortcut(intent);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The back handler is added here because getViewLifecycleOwner is only valid once the view
        // exists.
        super.onViewCreated(view, savedInstanceState);
        registerBackHandler();
    }

    /**
     * Both branches route back presses to CatalogueActivity.onBackPress. From TIRAMISU on, the
     * callback is tied to the view lifecycle and is removed with the view. Below that it is also
     * tied to the view lifecycle, so it is removed with the view as well.
     */
    void registerBackHandler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OnBackPressedDispatcher dispatcher = requireActivity().getOnBackPressedDispatcher();

            OnBackPressedCallback onBackInvokedCallback = new OnBackPressedCallback(true) {

                @Override
                public void handleOnBackPressed() {
                    Logger.logError("[DeviceCatalogFragment][onViewCreated][onBackInvoked] back press received here");
                    FragmentActivity activity = getActivity();
                    if (activity instanceof CatalogueActivity) {
                        ((CatalogueActivity) activity).onBackPress();
                    }
                }
            };

            dispatcher.addCallback(getViewLifecycleOwner(), onBackInvokedCallback);

        } else {
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {

                @Override
                public void handleOnBackPressed() {
                    Logger.logError("[DeviceCatalogFragment][onViewCreated][handleOnBackPressed] back press received here");
                    FragmentActivity activity = getActivity();
                    if (activity instanceof CatalogueActivity) {
                        ((CatalogueActivity) activity).onBackPress();
                    }
                }
            });
        }
    }

    public static DeviceCatalogFragment newInstance(String deviceId) {
        // The id goes both into the field and into the arguments bundle; onCreateView reads it
        // back from the bundle.
        DeviceCatalogFragment catalogFragment = new DeviceCatalogFragment();
        catalogFragment.setDeviceId(deviceId);
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_ID_KEY, deviceId);
        catalogFragment.setArguments(bundle);

        return catalogFragment;
    }
		
    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Show toast message for catalog fetch result.
     */
    private void showSyncStatusToast() {
        // The log entry has no app fields because the event concerns the whole device catalog.
        EventLog.EventLogBuilder logBuilder = new EventLog.EventLogBuilder();
        logBuilder.setAppId(null); // app id is null for this case
        logBuilder.setAppName(null); // app name is null for this case
        logBuilder.setAppType(null); // no appTypeValue name for this case
        logBuilder.setClassName("DeviceCatalogFragment");
        logBuilder.setMethodName("showAppSyncToast");
        logBuilder.setEnvironmentId(null); //environment id is null for this case
        logBuilder.setVersion(null); // version is null for this case
        logBuilder.setThreadId(Thread.currentThread().getId());
        logBuilder.setCategory(LogCategory.TENANT);

        // Blocked takes precedence over the second check when both hold, so only one reason is
        // recorded.
        if (deviceRegistrationManager.isDeviceBlocked(deviceId)) {
            logBuilder.setReason("reason :deviceBlocked");
        } else if (appConfig.isExpectedDeviceId(deviceId)) {
            logBuilder.setReason("reason :deviceDeleted");
        }

        // device is blocked or deleted
        if (deviceRegistrationManager.isDeviceBlocked(deviceId) || appConfig.isExpectedDeviceId(deviceId)) {
            // A blocked or deleted device gets no toast, only an error log entry.
            logBuilder.setLevel(LogLevel.ERROR);
            eventLogsDaoHelper.saveLog(EventLog.createEventLog("el_catalog_refresh_failed", deviceId, logBuilder));
            return;
        }

        // With toasts suppressed for the device, nothing is logged and the update check is skipped
        // too.
        if (deviceRegistrationManager.isSyncToastSuppressed(deviceId)) {
            return;
        }

        if (skipErrorMessage) {
            // Consumed here so that only one result is silenced; the log and update check are
            // skipped as well.
            skipErrorMessage = false;
            return;
        }

        DeviceRecord record = settingsManager.getDeviceRecord(deviceId);
        // The portal name fills the toast text; with no device record the word "account" is used.
        String portalName = record == null ? "account" : record.getPortalName();

        ErrorResponse errorResponse = settingsManager.getLastError(deviceId);
        boolean isCatalogueErrorIgnored = false;

        if (catalogueController.isSyncFailed(deviceId)) {

            // Failure path: the message is formatted with the portal name. If the last error is
            // 486 it is replaced by the non-compatible-apps text and logged under that event. Any
            // error code goes in as the reason: code 500 gives "reason :500" under
            // el_catalog_refresh_failed.
            String message = String.format(getString(R.string.error_catalog_updating), portalName);

            if (errorResponse != null) {
                int errorCode = errorResponse.getCode();
                if (errorCode == 486) {
                    message = getString(R.string.catalogue_sync_fail_non_compatible_apps);
                    isCatalogueErrorIgnored = true;
                }

                logBuilder.setReason("reason :" + errorCode);
            }

            uiHelper.showToastWithDuration(message, 0, Toast.LENGTH_LONG);

            // Caller 101 runs the update check without launching an app.
            handleAppLaunchRequest(CALLER_CATALOGUE_UPDATE, -1, "");

            logBuilder.setLevel(LogLevel.ERROR);
            if (isCatalogueErrorIgnored) {
                eventLogsDaoHelper.saveLog(EventLog.createEventLog("el_catalog_refresh_non_compatible_apps", deviceId, logBuilder));
            } else {
                eventLogsDaoHelper.saveLog(EventLog.createEventLog("el_catalog_refresh_failed", deviceId, logBuilder));
            }
        } else {
            String message = String.format(getString(R.string.apps_updated_message), portalName);
            // A 486 left from the last error changes even a successful sync's toast and logs it as
            // an error.
            if (errorResponse != null && errorResponse.getCode() == 486) {
                message = getString(R.string.catalogue_sync_success_non_compatible_apps);
                isCatalogueErrorIgnored = true;
            }

            uiHelper.showToast(message, 0);

            handleAppLaunchRequest(CALLER_CATALOGUE_UPDATE, -1, "");

            if (isCatalogueErrorIgnored) {
                logBuilder.setLevel(LogLevel.ERROR);
                eventLogsDaoHelper.saveLog(EventLog.createEventLog("el_catalog_refresh_non_compatible_apps", deviceId, logBuilder));
            } else {
                logBuilder.setLevel(LogLevel.INFO);
                eventLogsDaoHelper.saveLog(EventLog.createSuccessEventLog("el_catalog_refresh_success", deviceId, logBuilder));
            }

            // Fonts and the device system detail update are refreshed only after a successful
            // sync.
            fontDownloadHelper.refreshFonts(deviceId);
            //trigger system details update
            scheduleDeviceSystemDetailUpdate();
        }
    }

    private void hideProgressBar() {
        // The host is cast to CatalogueActivity inside the try, so any other host only logs the
        // exception.
        try {
            final Activity activity = getActivity();
            if (activity != null) {
                ((CatalogueActivity) activity).hideAppCheckProgressBar();
            } else {
                Logger.logDebug("[CatalogueFragment][hideProgressBar] getActivity() is null");
            }
        } catch (Exception e) {
            Logger.logException("[CatalogueFragment][hideProgressBar]", e);
        }
    }

    /**
     * Same pattern as hideProgressBar: the cast and call run inside a try, and failures are only
     * logged.
     */
    private void showProgressBar() {
        try {
            final Activity activity = getActivity();
            if (activity != null) {
                ((CatalogueActivity) activity).showAppCheckProgressBar();
            } else {
                Logger.logDebug("[CatalogueFragment][showProgressBar] getActivity() is null");
            }
        } catch (Exception e) {
            Logger.logException("[CatalogueFragment][showProgressBar]", e);
        }
    }

    /**
     * Wires the views of rootView: shows the activity toolbar, tints the sync progress bar and the
     * refresh spinner with the loader color, and sets the pull-to-refresh handler. It also
     * registers the messenger listener that onDetach removes.
     */
    private void initViews() {

        if (getActivity() != null) {
            Toolbar toolBar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            if (toolBar != null) {
                toolBar.setVisibility(View.VISIBLE);
            }
        }
        appSyncProgressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_app_sync);
        appSyncProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.ctlg_loader_color), PorterDuff.Mode.SRC_IN);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.ctlg_loader_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh is refused with a toast while a sync runs. Otherwise both dialog
                // flags are set, a completed sync is reset so a new one can start, and a full sync
                // is requested; the 0 and "" are ignored when onlyApp is false.
                if (catalogueController.isSyncInProgress(deviceId)) {
                    uiHelper.showToastResource(R.string.error_message_app_sync_in_progress, 0);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    deviceCatalogData.setDialogDismissedFlag(deviceId, true);
                    deviceCatalogData.setShowDialogFlag(deviceId, false);
                    if (catalogueController.isSyncCompleted(deviceId)) {
                        catalogueController.resetSync(deviceId);
                    }
                    fetchAllApps(0, "", false);
                }
            }
        });
        noAppsLayout = rootView.findViewById(R.id.no_apps_layout);
        appGridView = (GridView) rootView.findViewById(R.id.catalogueGridView);

        messengerUtils.registerListener(appSyncListener);
    }

    /**
     * Queues an AppListLoaderTask into this device's fetch group unless one is marked running. If
     * the pool cannot create the group, an empty list is shown, which leaves the no-apps layout
     * unless a sync is running.
     */
    private void refreshAppsListing() {
        synchronized (fetchInProgress) {
            if (!fetchInProgress) {
                final AppListLoaderTask appListLoaderTask = new AppListLoaderTask();
                try {
                    taskPoolManager.addTask(deviceId + "_FETCH_DEVICE_LIST_TASK_GROUP",
                            appListLoaderTask, ParallelTaskGroup.class);
                } catch (IllegalAccessException
                        | java.lang.InstantiationException e) {
                    Logger.logException("[DeviceCatalogFragment][refreshAppsListing] error occurred", e);
                    showAppList(new ArrayList<AppStatus>());
                }
            }
        }
    }

    /**
     * Starts a sync for one app when onlyApp is true, otherwise for the whole catalog. While a
     * sync runs it only stops the spinner. With no network it clears the dismissed flag, stops the
     * spinner, shows a toast and logs the failure. After a successful start the app access type is
     * cleared.
     */
    private void fetchAllApps(int appId, String envId, boolean onlyApp) {
        if (catalogueController.isSyncInProgress(deviceId)) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            if (settingsManager.isNetworkConnected()) {
                Logger.logDebug("[DeviceCatalogFragment][fetchAllAppsOnSwipeRefresh] Initiating app catalogue refresh due to Pull to refresh");
                if (onlyApp) {
                    catalogueController.startPriorityAppSync(deviceId, appId, envId, true);
                } else {
                    catalogueController.syncAllApps(deviceId);
                }

                resetAppSyncState();
            } else {
                deviceCatalogData.setDialogDismissedFlag(deviceId, false);
                swipeRefreshLayout.setRefreshing(false);
                uiHelper.showToastResource(R.string.no_network_message, 0);

                EventLog.EventLogBuilder logBuilder = new EventLog.EventLogBuilder();
                logBuilder.setAppId(null); // app id is null for this case
                logBuilder.setAppName(null); // app name is null for this case
                logBuilder.setAppType(null); // no appTypeValue name for this case
                logBuilder.setClassName("DeviceCatalogFragment");
                logBuilder.setMethodName("fetchAllAppsOnSwipeRefresh");
                logBuilder.setEnvironmentId(null); //environment id is null for this case
                logBuilder.setVersion(null); // version is null for this case
                logBuilder.setThreadId(Thread.currentThread().getId());
                logBuilder.setCategory(LogCategory.TENANT);
                logBuilder.setLevel(LogLevel.ERROR);
                eventLogsDaoHelper.saveLog(EventLog.createEventLog("el_catalog_refresh_failed_no_network", deviceId, logBuilder));
            }
        }
        // Submitted on every call, whichever branch ran above, including the one where a sync was
        // already running.
        TaskGroupRegistry.INSTANCE.submitToGroup(
                DeleteEventLogsWorkRequest.class,
                "DELETE_EVENT_LOGS_TASK_GROUP",
                new WorkRequestData(),
                ParallelWorkRequestGroup.class
        );
    }

    /**
     * Builds a new compatibility service over the device's app store on each call, casting the
     * store to AppDataContract.
     */
    private AppCompatibilityService getCompatibilityService(String deviceId) {
        return new ContractCompatibilityService((AppDataContract) sqLiteContractManager.getAppStore(deviceId));
    }

    /**
     * False when there is no migration config or no mapping; otherwise the mapping's keys go to
     * requiresMigration. The cast is sound because getCompatibilityService always returns a
     * ContractCompatibilityService.
     */
    private boolean needsMigration(String appId, String environmentId, String deviceId, MigrationConfig migrationModel) {
        if (migrationModel != null && migrationModel.getMapping() != null) {
            ArrayList list = new ArrayList<>(migrationModel.getMapping().keySet());
            return ((ContractCompatibilityService) getCompatibilityService(deviceId)).requiresMigration(appId, environmentId, deviceId, list);
        }
        return false;
    }

    /**
     * Runs only while the fragment is attached and visible. The deviceCatalogData flags are applied
     * to the progress bar and the refresh spinner first because the toast check below reads those
     * same views: a sync restored from deviceCatalogData still counts as a visible refresh. The
     * result toast appears only after the downloading list empties and the sync has stopped or
     * failed. The sync error is then cleared so the same failure toasts once.
     */
    private void showAppList(final List<AppStatus> appCatalogModelList) {
        if (getActivity() != null && isAdded() && isVisible() && !isDetached()) {
            // A non-empty list shows the grid; an empty one hides it, and the no-apps layout
            // appears only when no sync is running, so an empty state does not flash mid-sync.
            if (appCatalogModelList != null && !appCatalogModelList.isEmpty()) {
                appGridView.setVisibility(View.VISIBLE);
                noAppsLayout.setVisibility(View.GONE);
                updateGridAdapter(appCatalogModelList);
            } else {
                appGridView.setVisibility(View.GONE);
                if (catalogueController.isSyncInProgress(deviceId)) {
                    noAppsLayout.setVisibility(View.GONE);
                } else {
                    noAppsLayout.setVisibility(View.VISIBLE);
                }
            }

            // The bar is only switched on here; it is switched off when the sync finishes or
            // completes below.
            if (catalogueController.isSyncInProgress(deviceId)) {
                appSyncProgressBar.setVisibility(View.VISIBLE);
            }

            if (deviceCatalogData.isRefreshShown(deviceId)) {
                swipeRefreshLayout.setRefreshing(true);
            }

            // An empty list of pending app infos from deviceCatalogData means no app is left to
            // process for this device.
            if (deviceCatalogData.getAppInfos(deviceId).isEmpty()) {
                if (!catalogueController.isSyncInProgress(deviceId) || catalogueController.isSyncFailed(deviceId)) {
                    deviceCatalogData.setDialogDismissedFlag(deviceId, false);
                    deviceCatalogData.setShowDialogFlag(deviceId, false);
                    // show the result toast only when a refresh was visible or failed
                    if (appSyncProgressBar.getVisibility() == View.VISIBLE
                            || swipeRefreshLayout.isRefreshing()
                            || catalogueController.isSyncFailed(deviceId)) {
                        showSyncStatusToast();
                        catalogueController.clearSyncError(deviceId); // clear app sync error for the next refresh
                    }

                    // deviceCatalogData is told the sync finished before the indicators are
                    // cleared and the access type reset.
                    deviceCatalogData.onSyncFinished(deviceId);

                    swipeRefreshLayout.setRefreshing(false);
                    appSyncProgressBar.setVisibility(View.GONE);
                    resetAppSyncState();
                }
            }

            // Apart from the checks above, a completed sync always stops both indicators and
            // clears both dialog flags.
            if (catalogueController.isSyncCompleted(deviceId)) {
                swipeRefreshLayout.setRefreshing(false);
                appSyncProgressBar.setVisibility(View.GONE);
                deviceCatalogData.setDialogDismissedFlag(deviceId, false);
                deviceCatalogData.setShowDialogFlag(deviceId, false);
            }
            // Runs after every refresh, so a progress bar left by a tap never outlives a reload.
            hideProgressBar();
        }
    }

    private void resetAppSyncState() {
        // clear the app access type unless the device is blocked
        if (deviceRegistrationManager.isDeviceBlocked(deviceId)) {
            return;
        }
        accessTypeManager.clearAccessType(deviceId);
    }

    /**
     * Only CALLER_APP_LAUNCH and CALLER_APP_CLOSE go on to launch an app; CALLER_CATALOGUE_UPDATE
     * only runs the update check. When update checks are disabled, the check is skipped but a
     * queued app is still opened.
     */
    private void handleAppLaunchRequest(final int callerType, int appId, String envId) {
        if (preferences.isUpdateCheckDisabled()) {
            launchAppFromSource(callerType, appId, envId);
            return;
        }

        ErrorResponse errorResponse = settingsManager.getLastError(deviceId);
        boolean obsolete = false;
        boolean requiredCheck = false;

        if (errorResponse != null) {
            // The last error being 486 means an app is obsolete.
            obsolete = errorResponse.getCode() == 486;
        }

        // Compares the installed version code with the device's required one: installed 40 against
        // required 42 sets requiredCheck and shows the update dialog.
        requiredCheck = SnapUtils.getAppVersionCode(getContext()) < preferences.getRequiredVersionCode(deviceId);

        if (obsolete || requiredCheck) {
            showOptionalUpdateDialog(callerType, appId, envId);
            return;
        }

        // The pending-dialog flag is cleared only when neither condition calls for an update.
        preferences.setUpdateDialogPending(deviceId, false);

        // launch the queued app, if any
        if (callerType == CALLER_APP_LAUNCH || callerType == CALLER_APP_CLOSE) {
            launchAppFromSource(callerType, appId, envId);
        }
    }

    private void launchAppFromSource(int callerType, int appId, String envId) {
        // Caller 102 opens the catalog with no specific app (-1 and ""). Caller 103 launches one
        // app, but only when appId is not -1 and envId is not blank. Any other caller does
        // nothing.
        if (callerType == CALLER_APP_LAUNCH) {
            MultiAppsFileUtils.openFromCatalog(getActivity(), deviceId, "APP_SOURCE_CATALOG", -1, "", false);
        } else if (callerType == CALLER_APP_CLOSE) {
            if (appId != -1 && envId.trim().length() > 0) {
                multiAppsManager.launchApp(deviceId, appId, envId, "APP_SOURCE_CATALOG", getActivity());
            }
        }
    }

    private void scheduleDeviceSystemDetailUpdate() {
        // Submits the system detail update only when the device config flag is false; the default
        // false means a missing flag also submits it.
        if (!RemoteConfig.getBooleanValue(RemoteConfig.getDeviceConfig(getContext(), deviceId), "deviceSystemDetailUpdateStatus", false)) {
            TaskGroupRegistry.INSTANCE.submitToGroup(
                    UpdateDeviceSystemDetailOnServerWorkRequest.class,
                    "UPDATE_DEVICE_SYSTEM_DETAILS_TASK_GROUP",
                    new WorkRequestData(),
                    ParallelWorkRequestGroup.class
            );
        }
    }

    private boolean isAppReady(int appId, String envId) {
        // The inverse of the controller's per-app syncing check for this device.
        return !catalogueController.isAppSyncing(appId, envId, deviceId);
    }

    private boolean isAppSyncInProgress() {
        return catalogueController.isSyncInProgress(deviceId);
    }

    private void showObsoleteAppOnUiThread(final AppConfigInfo appConfigInfo) {
        // Without an activity the dialog is dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> showObsoleteAppDialog(appConfigInfo));
        }
    }

    private void showCloseOpenedAppsDialog(List<AppInfo> openedAppList) {
        // No dialog without a context.
        if (getContext() == null) {
            return;
        }

        StringBuilder message = new StringBuilder();
        List<AppConfigInfo> appConfigInfoList = appConfigDao.getAppDetailsList(deviceId);
        // Joins the open apps' names with ", " and no separator after the last; for two apps this
        // gives "Alpha, Beta". Null entries are skipped, and names not found come out as "".
        for (int i = 0; i < openedAppList.size(); i++) {
            AppInfo appInfo = openedAppList.get(i);
            if (appInfo != null) {
                String appName = findAppName(appConfigInfoList, appInfo.getAppId(), appInfo.getEnvironmentId());
                if (i == openedAppList.size() - 1) {
                    message.append(appName);
                } else {
                    message.append(appName).append(", ");
                }
            }
        }
        String messageContent = getString(R.string.close_opened_apps_dialog_message, message);
        // OK resets the sync and opens the catalog through caller 102; force close opens a second
        // dialog that asks again.
        View.OnClickListener closeAndLaunchListener = view -> onCloseOpenedAppsConfirmed(view);
        View.OnClickListener forceCloseListener = view -> onForceCloseOpenedApps(openedAppList, view);

        // The dialog is kept in its field so handleAppState can see it is open.
        closeOpenedAppsDialog = dialogHelper.showType1Dialog(getContext(), R.drawable.ic_updateappcatalog,
                getString(R.string.close_opened_apps_dialog_title),
                messageContent,
                getString(R.string.button_ok), 0, closeAndLaunchListener, 0,
                getString(R.string.close_opened_apps_dialog_force_close), 0, forceCloseListener, 0,
                dialogs.DialogStyle.DEFAULT);
    }

    private void onCloseOpenedAppsConfirmed(View view) {
        // The sync is reset before the catalog opens, so a tap afterwards is not refused as
        // sync-in-progress.
        catalogueController.resetSync(deviceId);
        handleAppLaunchRequest(CALLER_APP_LAUNCH, -1, "");
    }

    private void onForceCloseOpenedApps(List<AppInfo> openedAppList, View view) {
        showReconfirmCloseDialog(openedAppList);
    }

    private void showReconfirmCloseDialog(List<AppInfo> openedAppList) {
        if (getContext() == null) {
            return;
        }

        // Stay cancels the sync; proceed closes the listed apps and restarts it.
        View.OnClickListener stayListener = view -> onReconfirmStay(view);
        View.OnClickListener proceedListener = view -> onReconfirmProceed(openedAppList, view);

        reconfirmCloseDialog = dialogHelper.showType1Dialog(getContext(), R.drawable.ic_warning,
                getString(R.string.reconfirm_close_opened_apps_dialog_title), getString(R.string.reconfirm_close_opened_apps_dialog_message),
                getString(R.string.text_stay), 0, stayListener, 0,
                getString(R.string.reconfirm_close_opened_apps_dialog_proceed),
                0, proceedListener, 0, dialogs.DialogStyle.DEFAULT);
    }

    private void onReconfirmStay(View view) {
        // Caller 101 means only the update check runs; the 0 app id is never used.
        uiHelper.showToastResource(R.string.error_message_app_sync_canceled, 0);

        catalogueController.resetSync(deviceId);
        handleAppLaunchRequest(CALLER_CATALOGUE_UPDATE, 0, "");
    }

    private void onReconfirmProceed(List<AppInfo> openedAppList, View view) {
        // Every listed app is closed before the sync restarts; the spinner is turned on to show
        // the new sync.
        for (AppInfo appInfo : openedAppList) {
            multiAppsManager.closeApp(deviceId, appInfo.getAppId(), appInfo.getEnvironmentId());
        }

        swipeRefreshLayout.setRefreshing(true);
        // deviceCatalogData is marked restarted before the controller restarts the sync.
        deviceCatalogData.onSyncRestarted(deviceId);
        catalogueController.restartSync(deviceId);
    }

    private void showCloseSingleAppDialog(int appId, String envId) {
        List<AppConfigInfo> appConfigInfoList = appConfigDao.getAppDetailsList(deviceId);
        String appName = findAppName(appConfigInfoList, appId, envId);
        if (appName == null) {
            return;
        }

        // The app name is wrapped in bold tags and then parsed with HtmlCompat's legacy mode, so
        // it shows bold inside the message.
        String messageContent = getString(R.string.close_opened_app_dialog_message, "<b>" + appName + "</b>");
        Spanned spanned = HtmlCompat.fromHtml(messageContent, HtmlCompat.FROM_HTML_MODE_LEGACY);

        // Close app closes it and syncs only that app; the cancel button resets the sync and
        // launches the app through caller 103.
        View.OnClickListener closeAndLaunchListener = view -> onCloseSingleAppConfirmed(appId, envId, view);
        View.OnClickListener launchOnlyListener = view -> onLaunchAfterSingleAppClose(appId, envId, view);

        closeSingleAppDialog = dialogHelper.showType1SpannedDialog(getContext(), R.drawable.ic_download,
                getString(R.string.close_opened_app_dialog_title), spanned, getString(R.string.dialog_btn_close_app), 0,
                closeAndLaunchListener, 0, getString(R.string.dialog_content_cancel_btn), 0, launchOnlyListener, 0);
    }

    private void onCloseSingleAppConfirmed(int appId, String envId, View view) {
        // Closes the running app first, then syncs it.
        multiAppsManager.closeApp(deviceId, appId, envId);
        catalogueController.syncApp(deviceId, appId, envId);
    }

    private void onLaunchAfterSingleAppClose(int appId, String envId, View view) {
        // Resets the sync, then launches the app through caller 103, which still passes the update
        // check in handleAppLaunchRequest.
        catalogueController.resetSync(deviceId);
        handleAppLaunchRequest(CALLER_APP_CLOSE, appId, envId);
    }

    private void showObsoleteAppDialog(AppConfigInfo appConfigInfo) {
        // A single OK button with a null listener, so the dialog only informs.
        dialogHelper.showType2Dialog(getContext(), 0, getString(R.string.cannot_use_obsolete_app_title),
                getString(R.string.cannot_use_obsolete_app_body, appConfigInfo.getAppName()),
                getString(R.string.button_ok), 0, null, 0, dialogs.DialogStyle.DEFAULT);
    }

    private void showOptionalUpdateDialog(int callerType, int appId, String envId) {
        // The required version code keys the "already shown" and suppression records as a string,
        // for example 42 becomes "42".
        long updateVersionCode = preferences.getRequiredVersionCode(deviceId);
        // Marks an update prompt as pending before either early return below.
        preferences.setUpdateDialogPending(deviceId, true);
        // If this version's dialog was already shown, the queued app launches without asking
        // again.
        if (preferences.isUpdateDialogShown(deviceId, Long.toString(updateVersionCode))) {
            launchAppFromSource(callerType, appId, envId);
            return;
        }

        // When optional upgrades are suppressed for the device, the method returns without a
        // dialog and without launching the queued app.
        if (settingsManager.isOptionalUpgradeSuppressed(deviceId)) {
            return;
        }

        // One listener opens the store and the other launches the queued app; both save the
        // version as suppressed when the checkbox is ticked.
        DialogHelper.CheckedClickListener donotShowListener = (v, isChecked) -> openAppStore(updateVersionCode, v, isChecked);
        DialogHelper.CheckedClickListener updateNowListener = (v, isChecked) -> onOptionalUpdateConfirmed(updateVersionCode, callerType, appId, envId, v, isChecked);

        dialogHelper.showType7CheckboxDialog(getContext(), R.drawable.ic_download,
                getString(R.string.dialog_snap_optional_update_title), getString(R.string.message_compatible_apps_not_supported),
                getString(R.string.donot_show_again), getString(R.string.dialog_btn_update), 0, donotShowListener, 0,
                getString(R.string.dialog_content_cancel_btn), 0, updateNowListener, 0);
    }

    private void openAppStore(long updateVersionCode, View view, boolean isChecked) {
        // A ticked checkbox stores this version as suppressed before the store opens.
        if (isChecked) {
            preferences.saveSuppressedVersion(deviceId, Long.toString(updateVersionCode));
        }

        // The store page is looked up by this app's own package name.
        String packageName = getContext().getPackageName();
        SnapUtils.openPlayStoreForUpdate(getContext(), packageName, multiAppsManager);
    }

    private void onOptionalUpdateConfirmed(long updateVersionCode, int callerType, int appId, String envId, View view, boolean isChecked) {
        // Same suppression rule as openAppStore; then the app launches for the original caller.
        if (isChecked) {
            preferences.saveSuppressedVersion(deviceId, Long.toString(updateVersionCode));
        }
        launchAppFromSource(callerType, appId, envId);
    }

    private void checkAppsInfoUpdate() {
        // Runs the apps info update only when the global flag is false; the default true skips it
        // when the flag is missing.
        if (!RemoteConfig.getBooleanValue(RemoteConfig.getGlobalConfig(getContext()), "appsinfoupdate", true)) {
            appsInfoUpdater.updateAppsInfo(deviceId);
        }
    }

    private void checkFcmToken() {
        // Refreshes the notification id when the device flag is true; the default true means a
        // missing flag also triggers it.
        if (RemoteConfig.getBooleanValue(RemoteConfig.getDeviceConfig(getContext(), deviceId), "fcmtokenUpdated", true)) {
            notificationIdUpdater.updateNotificationId(deviceId);
        }
    }

    private void launchFromLockdown(Intent intent) {
        // The app id defaults to -1 and the environment to null, and either one blocks the launch
        // below.
        final int appId = intent.getIntExtra("appId", -1);
        final String envId = intent.getStringExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID");
        Logger.logError("[DeviceCatalogFragment][launchAppFromLockdownLauncher] launching with params : appId:" + appId + " envId:" + envId + " deviceId:" + deviceId);

        if (appId != -1 && envId != null && getActivity() != null) {
            // Workflow apps start through the IdP login screen; others launch directly, both
            // tagged with the lockdown source.
            if (appTypeUtils.getAppType(deviceId, appId, envId) == AppType.WORKFLOW_APP) {
                idpLoginHelper.startIdpLoginActivity(getContext(), deviceId, appId, envId, "APP_SOURCE_LOCKDOWN");
            } else {
                multiAppsManager.launchApp(deviceId, appId, envId, "APP_SOURCE_LOCKDOWN", getActivity());
            }
            // The hosting activity finishes after the launch, so the user returns to the launched
            // app, not to the catalog.
            getActivity().finish();
        }
    }

    /**
     * Open the selected application from Shortcut.
     *
     * @param intent intent
     */
    private void launchFromShortcut(Intent intent) {
        int appId = intent.getIntExtra("appId", -1);
        final String environmentId = intent.getStringExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID");
        // The launch source comes from the parent extra when present, otherwise
        // "APP_SOURCE_SHORTCUT".
        final String parentName = intent.hasExtra("INTENT_EXTRA_PARENT") ? intent.getStringExtra("INTENT_EXTRA_PARENT") : "APP_SOURCE_SHORTCUT";

        Activity activity = getActivity();
        if (activity == null) {
            Logger.logError("[DeviceContainerFragment][launchAppFromShortcut] activity is null");
            return;
        }

        if (appTypeUtils.getAppType(deviceId, appId, environmentId) == AppType.WORKFLOW_APP) {
            idpLoginHelper.startIdpLoginActivity(getContext(), deviceId, appId, environmentId, parentName);
        } else {
            multiAppsManager.launchApp(deviceId, appId, environmentId, parentName, getActivity());
        }
        // Cleared only after a launch attempt; when the activity is null it returns before this,
        // so the pending launch remains for the next resume.
        settingsManager.setPendingAppLaunch(false, deviceId);
    }

    private void launchSelectedApp(AppConfigInfo appConfigInfo) {
        String appId = appConfigInfo.getAppId();
        String envId = appConfigInfo.getEnvironmentId();
        // Integer.parseInt throws NumberFormatException for a non-numeric app id.
        int appIdNumber = Integer.parseInt(appConfigInfo.getAppId());

        // The migration config comes from the app's contract for this device, id and environment.
        MigrationConfig migrationModel = contractManager.getAppContract(deviceId, appIdNumber, envId).getMigrationConfig(deviceId, appIdNumber, envId);
        AppType appType = appTypeUtils.getAppType(deviceId, appIdNumber, envId);

        // When migration is needed, the user gets a toast, migration starts and the app is not
        // launched by this call.
        if (needsMigration(appId, envId, appConfigInfo.getDeviceId(), migrationModel)) {
            uiHelper.showToastResource(R.string.migration_progress_toast, 1);
            appDataMigrator.migrateApps(deviceId, appIdNumber, appConfigInfo.getEnvironmentId(), appConfigInfo.getAppVersion(), migrationModel, false);

            return;
        }

        final Activity activity = getActivity();
        // Checked after the migration step, so migration can still start without an activity.
        if (activity == null) {
            Logger.logError("[DeviceCatalogFragment][launchSelectedApp] activity is null");
            return;
        }

        // Workflow apps start through the IdP login screen with the catalog source; other apps
        // launch directly.
        if (appType == AppType.WORKFLOW_APP) {
            idpLoginHelper.startIdpLoginActivity(getActivity(), appConfigInfo.getDeviceId(), Integer.parseInt(appConfigInfo.getAppId()), appConfigInfo.getEnvironmentId(), "APP_SOURCE_CATALOG");

        } else {
            multiAppsManager.launchApp(appConfigInfo.getDeviceId(), Integer.parseInt(appConfigInfo.getAppId()), appConfigInfo.getEnvironmentId(), "APP_SOURCE_CATALOG", getActivity());
        }
    }

    /**
     * Runs the same merge as FetchDeviceListWorkRequest inside the task pool: doInBackground
     * builds the list and onPostExecute shows it. As an inner class it reads this fragment's
     * deviceId and flag directly.
     */
    private class AppListLoaderTask extends BackgroundTask<Void> {

        /**
         * Filled by doInBackground and read in onPostExecute.
         */
        List<AppStatus> catalogueModels = new ArrayList();


        @Override
        protected Void doInBackground() {
            // Non-lockdown configs become ready entries, as in the worker.
            for (AppConfigInfo appConfigInfo : catalogueController.getAppConfigInfoList(deviceId)) {
                if (AppType.LOCKDOWN_APP.getId() != appConfigInfo.getAppTypeId()) {
                    AppStatus catalogueModel = new AppStatus(true, appConfigInfo);
                    catalogueModels.add(catalogueModel);
                }
            }

            // Without a running sync the stored configs are the whole answer.
            if (catalogueController.isSyncCompleted(deviceId)) {
                return null;
            }

            if (!catalogueController.isSyncInProgress(deviceId)) {
                return null;
            }

            List<AppInfo> downloadedAppList = new ArrayList<>();
            // Snapshot of the in-flight app infos, so the merge reads a fixed list.
            downloadedAppList.addAll(deviceCatalogData.getAppInfos(deviceId));

            // Delete and GroupChange commands mark their app not ready, matching id and
            // environment case-insensitively.
            for (AppInfo appInfo : downloadedAppList) {
                for (AppStatus catalogueModel : catalogueModels) {
                    AppConfigInfo appConfigInfo = catalogueModel.getAppConfigInfo();
                    if (appConfigInfo != null && appConfigInfo.getAppId().equalsIgnoreCase("" + appInfo.getAppId())
                            && appConfigInfo.getEnvironmentId().equalsIgnoreCase(appInfo.getEnvironmentId())) {
                        String commandName = appInfo.getCommand();

                        if (commandName != null && (commandName.equalsIgnoreCase("Delete") || commandName.equalsIgnoreCase("GroupChange"))) {
                            catalogueModel.setAppReady(false);
                        }
                    } else if (appConfigInfo == null) {
                        Logger.logDebug("[DeviceCatalogFragment][getAppCatalogModelList] appConfigInfo is null. scenario unknown");
                    }
                }
            }

            // Collected apart and added after the loop to avoid changing catalogueModels while it
            // is iterated.
            List<AppStatus> _newCatalogueModels = new ArrayList();

            for (AppInfo downloadedAppInfo : downloadedAppList) {
                if (downloadedAppInfo == null || downloadedAppInfo.getCommand() == null) {
                    continue;
                }
                // An Install with no matching config adds a not-ready placeholder carrying only
                // id, name, environment and icon.
                if (downloadedAppInfo.getCommand().equalsIgnoreCase("Install")) {
                    AppStatus matchedApp = null;
                    for (AppStatus catalogApp : catalogueModels) {
                        AppConfigInfo appConfigInfo = catalogApp.getAppConfigInfo();
                        if (appConfigInfo.getAppId().equalsIgnoreCase("" + downloadedAppInfo.getAppId()) &&
                                appConfigInfo.getEnvironmentId().equalsIgnoreCase(downloadedAppInfo.getEnvironmentId())) {
                            matchedApp = catalogApp;
                        }
                    }

                    if (matchedApp == null) {
                        AppConfigInfo appConfigInfo = new AppConfigInfo();
                        appConfigInfo.setAppId("" + downloadedAppInfo.getAppId());
                        appConfigInfo.setAppName(downloadedAppInfo.getAppName());
                        appConfigInfo.setEnvironmentId(downloadedAppInfo.getEnvironmentId());
                        appConfigInfo.setIconUrl(downloadedAppInfo.getIconUrl());

                        AppStatus catalogueModel = new AppStatus(false, appConfigInfo);
                        _newCatalogueModels.add(catalogueModel);
                    }
                }
            }

            catalogueModels.addAll(_newCatalogueModels);

            // Only the first entry matching the download's id and environment (case-sensitive)
            // receives progress, then the loop stops.
            DownloadProgress downloadProgressInfo = deviceCatalogData.getDownloadProgress(deviceId);

            if (downloadProgressInfo != null) {

                for (AppStatus catalogueModel : catalogueModels) {

                    AppConfigInfo appConfigInfo = catalogueModel.getAppConfigInfo();

                    if (appConfigInfo.getAppId().equalsIgnoreCase(Integer.toString(downloadProgressInfo.getAppId()))
                            && appConfigInfo.getEnvironmentId().equals(downloadProgressInfo.getEnvironmentId())) {
                        catalogueModel.setDownloadProgress(downloadProgressInfo.getProgress());
                        catalogueModel.setAppInDownload(downloadProgressInfo.isDownloading());
                        break;
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared before showAppList, so a reload requested while showing the list is not
            // blocked.
            fetchInProgress = false;
            // A fresh copy goes to the adapter, so the grid does not hold this task's own list.
            List<AppStatus> catalogueModelsCopy = new ArrayList<>();
            catalogueModelsCopy.clear();
            catalogueModelsCopy.addAll(catalogueModels);
            showAppList(catalogueModelsCopy);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Set when the task starts; refreshAppsListing checks it before queueing another load.
            fetchInProgress = true;
        }
    }
}
