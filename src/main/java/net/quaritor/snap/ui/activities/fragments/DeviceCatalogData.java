/*
 * Keeps catalogue state for each device in concurrent maps keyed by device id: the app list, two
 * dialog flags, the latest download progress, the pull-to-refresh flag and whether the device's
 * catalogue fragment is in the foreground. Most changes arrive through the message subscriber,
 * which is handed to the messenger only by registerMessageListener. Each handled action updates
 * these maps and usually posts a follow-up message, most often REFRESH_CATALOG, so the UI redraws
 * from the new state. The confirmation-dialog handlers read the foreground state set by
 * setMovedIntoForeground and setMovedIntoBackground to decide between showing a dialog and
 * stopping the sync. The getters return an empty list, null or false for ids that have no entry.
 */
package net.quaritor.snap.ui.activities.fragments;

import apps.AppInfo;
import apps.AppListInfo;
import apps.DownloadProgress;

import messaging.Message2;
import messaging.MessageSubscriber;
import messaging.MessengerUtils;

import catalogue.CatalogueController;

import android.content.Context;
import android.widget.Toast;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.R;
import net.quaritor.snap.model.DeviceFragmentState;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;

public class DeviceCatalogData {
    private final MessengerUtils messenger;
    private final UiHelper uiHelper;
    private final CatalogueController catalogueController;
    private final DeviceIdStore appConfig;
    private final Context context;

    /**
     * Holds the list object from CATALOG_APPS_COUNT_FOUND, not a copy, so clearing or removing
     * through getAppInfos changes the stored list itself.
     */
    private Map<String, List<AppInfo>> appInfosByDevice = new ConcurrentHashMap<>();
    /**
     * ConcurrentHashMap rejects null keys and values, so every setter on these maps needs a
     * non-null device id and a non-null flag.
     */
    private Map<String, Boolean> showDialogFlags = new ConcurrentHashMap<>();
    private Map<String, Boolean> dialogDismissedFlags = new ConcurrentHashMap<>();
    /**
     * Keeps one entry per device, so only the most recently reported app download is tracked for
     * each device.
     */
    private Map<String, DownloadProgress> downloadProgressByDevice = new ConcurrentHashMap<>();
    /**
     * An entry exists only between onSyncRestarted and onSyncFinished for that device.
     */
    private final Map<String, Boolean> refreshShown = new ConcurrentHashMap<>();
    /**
     * A device with no entry counts as not active when the dialog handlers check it.
     */
    private Map<String, DeviceFragmentState> catalogStateByDevice = new ConcurrentHashMap<>();

    /**
     * Constructs device specific data
     */
    @Inject
    public DeviceCatalogData(MessengerUtils messengerUtils,
                             UiHelper uiHelper,
                             CatalogueController catalogueController,
                             DeviceIdStore appConfig,
                             Context context) {
        this.messenger = messengerUtils;
        this.uiHelper = uiHelper;
        this.catalogueController = catalogueController;
        this.appConfig = appConfig;
        this.context = context;
    }

    /**
     * Dispatches on the message action; any action not listed here is ignored, and the casts to
     * int unbox the value, so a message missing "appId" or "appDownloadProgress" throws here.
     */
    private MessageSubscriber messageListener = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(Message2 msg) {
            String messageAction = msg.getAction();
            switch (messageAction) {

                // On a low-memory failure, drops the device's app list and both dialog flags, then
                // asks the catalogue to redraw.
                case "APP_DOWNLOAD_FAILED_LESS_MEMORY":
                    String deviceId = (String) msg.getValue("deviceId");
                    getAppInfos(deviceId).clear();
                    setShowDialogFlag(deviceId, false);
                    setDialogDismissedFlag(deviceId, false);
                    messenger.postMessage("REFRESH_CATALOG", deviceId);
                    break;

                // Both dialog flags are reset before showCloseOpenedAppsDialog decides whether to
                // show the dialog or stop the sync.
                case "APP_SYNC_NEEDS_USER_CONFIRMATION":
                    String deviceId2 = (String) msg.getValue("deviceId");
                    setShowDialogFlag(deviceId2, false);
                    setDialogDismissedFlag(deviceId2, false);
                    List<AppInfo> openedAppInfoList2 = (List<AppInfo>) msg.getValue("openedAppInfoList");
                    showCloseOpenedAppsDialog(deviceId2, openedAppInfoList2);
                    break;

                // Same as the case above, but the app id and environment id are carried on to the
                // single-app dialog.
                case "APP_SYNC_NEEDS_USER_CONFIRMATION_SINGLE_APP":
                    String deviceId3 = (String) msg.getValue("deviceId");
                    setShowDialogFlag(deviceId3, false);
                    setDialogDismissedFlag(deviceId3, false);
                    List<AppInfo> openedAppInfoList3 = (List<AppInfo>) msg.getValue("openedAppInfoList");
                    int appId3 = (int) msg.getValue("appId");
                    String environmentId3 = (String) msg.getValue("environmentId");
                    showCloseSingleAppDialog(deviceId3, openedAppInfoList3, appId3, environmentId3);
                    // the sync state is reset only once the user cancels
                    break;

                // A user cancel and a sync failure reset the same state but post different UI
                // messages, so the UI can tell the two apart.
                case "APP_SYNC_CANCELLED_BY_USER":
                    String cancelledDeviceId = (String) msg.getValue("deviceId");
                    getAppInfos(cancelledDeviceId).clear();
                    setShowDialogFlag(cancelledDeviceId, false);
                    setDialogDismissedFlag(cancelledDeviceId, false);
                    messenger.postMessage("APP_SYNC_CANCELLED_BY_USER_RESET_UI", cancelledDeviceId);
                    break;

                case "APP_SYNC_FAILED":
                    String deviceId1 = (String) msg.getValue("deviceId");
                    getAppInfos(deviceId1).clear();
                    setShowDialogFlag(deviceId1, false);
                    setDialogDismissedFlag(deviceId1, false);
                    messenger.postMessage("APP_SYNC_CANCELLED_RESET_UI", deviceId1);
                    break;

                case "APP_DOWNLOAD_FAILED_INVALID_NETWORK":
                    String deviceId5 = (String) msg.getValue("deviceId");
                    getAppInfos(deviceId5).clear();
                    setShowDialogFlag(deviceId5, false);
                    setDialogDismissedFlag(deviceId5, false);
                    messenger.postMessage("APP_DOWNLOAD_FAILED_INVALID_NETWORK_NOTIFY_UI", deviceId5);
                    break;

                // A null AppListInfo or a null list leaves the previously stored list in place,
                // yet the refresh is still posted.
                case "CATALOG_APPS_COUNT_FOUND":
                    String deviceId4 = (String) msg.getValue("deviceId");
                    AppListInfo appListInfo = (AppListInfo) msg.getValue("appListInfo");
                    if (appListInfo != null && appListInfo.getAppInfos() != null)
                        storeAppInfos(deviceId4, appListInfo.getAppInfos());

                    messenger.postMessage("REFRESH_CATALOG", deviceId4);
                    break;

                case "SET_APP_DOWNLOAD_PROGRESS":
                    String deviceId6 = (String) msg.getValue("deviceId");
                    int appId6 = (int) msg.getValue("appId");
                    String environmentId6 = (String) msg.getValue("environmentId");
                    int appDownloadProgress = (int) msg.getValue("appDownloadProgress");
                    updateDownloadProgress(deviceId6, appId6, environmentId6, appDownloadProgress);
                    messenger.postMessage("REFRESH_CATALOG", deviceId6);
                    break;

                case "SET_APP_DOWNLOAD_COMPLETE":
                    String deviceId7 = (String) msg.getValue("deviceId");
                    int appId7 = (int) msg.getValue("appId");
                    String environmentId7 = (String) msg.getValue("environmentId");
                    markDownloadFinished(deviceId7, appId7, environmentId7);
                    messenger.postMessage("REFRESH_CATALOG", deviceId7);
                    break;

                // Drops the progress entry without posting a refresh, so the UI sees the change
                // only on its next redraw.
                case "CLEAR_APP_DOWNLOAD_PROGRESS_BAR_HASH_MAP":
                    String deviceId8 = (String) msg.getValue("deviceId");
                    clearDownloadProgress(deviceId8);
                    break;

                case "CATALOG_UPDATE":
                    String deviceId9 = (String) msg.getValue("deviceId");
                    int appId9 = (int) msg.getValue("appId");
                    String environmentId9 = (String) msg.getValue("environmentId");
                    //remove the updated app from the device's list
                    List<AppInfo> appInfoList = getAppInfos(deviceId9);
                    // The iterator's remove drops the entry without breaking the loop's own
                    // iteration, and the break stops after the first app matching both id and
                    // environment.
                    for (Iterator<AppInfo> iterator = appInfoList.iterator(); iterator.hasNext(); ) {
                        AppInfo appInfo = iterator.next();
                        if (appInfo.getAppId() == appId9 && appInfo.getEnvironmentId().equals(environmentId9)) {
                            iterator.remove();
                            break;
                        }
                    }
                    // toast for app only sync
                    if ("APP_UPDATE_SUCCESS".equals((String) msg.getValue("status"))) {
                        String appName = (String) msg.getValue("APP_NAME");
                        boolean isAppOnlySync = (boolean) msg.getValue("APP_ONLY_SYNC");
                        if (isAppOnlySync) {
                            String toastMsg = context.getString(R.string.app_update_success_toast, appName);
                            uiHelper.showToast(toastMsg, Toast.LENGTH_SHORT);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Shows the dialog only when the message is for the stored device and that device's fragment
     * is marked active. For example, if the stored id is "A" and the message is for "B", it shows
     * the inactivity toast and stops B's sync instead.
     */
    private void showCloseOpenedAppsDialog(String deviceId, List<AppInfo> openedAppInfoList) {
        boolean isFragmentResumed = false;
        String storedDeviceId = appConfig.getStoredDeviceId();
        if ((storedDeviceId.equals(deviceId)) && (catalogStateByDevice.containsKey(deviceId))) {
            DeviceFragmentState deviceFragmentState = catalogStateByDevice.get(deviceId);
            if (deviceFragmentState != null) {
                isFragmentResumed = deviceFragmentState.isFragmentActive();
            }
        }
        if (isFragmentResumed) {
            ConcurrentHashMap<String, Object> appInfo = new ConcurrentHashMap<>();
            appInfo.put("deviceId", deviceId);
            appInfo.put("openedAppInfoList", openedAppInfoList);
            messenger.sendMessage("SHOW_DIALOG_CLOSE_OPENED_APPS", appInfo);
        } else {
            uiHelper.showToastResource(R.string.cancel_sync_due_to_user_inactive, Toast.LENGTH_SHORT);
            catalogueController.stopSync(deviceId);
        }
    }

    /**
     * Uses the same foreground check as showCloseOpenedAppsDialog, but adds the app id and
     * environment id to the dialog payload.
     */
    private void showCloseSingleAppDialog(String deviceId, List<AppInfo> openedAppInfoList, int appId, String environmentId) {
        boolean isFragmentResumed = false;
        String storedDeviceId = appConfig.getStoredDeviceId();
        if ((storedDeviceId.equals(deviceId)) && (catalogStateByDevice.containsKey(deviceId))) {
            DeviceFragmentState deviceFragmentState = catalogStateByDevice.get(deviceId);
            if (deviceFragmentState != null) {
                isFragmentResumed = deviceFragmentState.isFragmentActive();
            }
        }
        if (isFragmentResumed) {
            ConcurrentHashMap<String, Object> appInfo = new ConcurrentHashMap<>();
            appInfo.put("deviceId", deviceId);
            appInfo.put("openedAppInfoList", openedAppInfoList);
            appInfo.put("appId", appId);
            appInfo.put("environmentId", environmentId);
            messenger.sendMessage("SHOW_DIALOG_CLOSE_OPENED_APPS_SINGLE_APP", appInfo);
        } else {
            uiHelper.showToastResource(R.string.cancel_sync_due_to_user_inactive, Toast.LENGTH_SHORT);
            catalogueController.stopSync(deviceId);
        }
    }

    /**
     * Reuses the device's entry only when both app id and environment id match the incoming ones;
     * otherwise it starts a fresh entry. For example, an entry for app 5 in "e1" at 40 followed by
     * progress 10 for app 7 becomes a new entry for app 7 at 10.
     */
    private void updateDownloadProgress(final String deviceId,
                                        final int downloadingAppId,
                                        final String downloadingAppEnvironmentId,
                                        final int downloadingAppProgress) {
        DownloadProgress progress = null;
        if (downloadProgressByDevice.containsKey(deviceId)) {
            progress = downloadProgressByDevice.get(deviceId);
        }

        // get can still return null if another thread removed the entry after the containsKey
        // check.
        if (progress == null) {
            progress = new DownloadProgress(deviceId, downloadingAppId, downloadingAppEnvironmentId);
        }

        if (progress.getAppId() != downloadingAppId) {
            progress = new DownloadProgress(deviceId, downloadingAppId, downloadingAppEnvironmentId);
        } else if (!progress.getEnvironmentId().equals(downloadingAppEnvironmentId)) {
            progress = new DownloadProgress(deviceId, downloadingAppId, downloadingAppEnvironmentId);
        }

        progress.setProgress(downloadingAppProgress);
        progress.setDownloading(true);
        // A progress value of -1 is stored as is, and the entry is left neither downloading nor
        // finished.
        if (downloadingAppProgress == -1) {
            progress.setDownloading(false);
            progress.setFinished(false);
        }
        downloadProgressByDevice.put(deviceId, progress);
    }

    /**
     * Marks whatever entry the device already has as finished without comparing its app id; a new
     * entry for the given app is created only when none exists.
     */
    private void markDownloadFinished(final String deviceId,
                                      final int downloadingAppId,
                                      final String environmentId) {
        DownloadProgress progress = null;
        if (downloadProgressByDevice.containsKey(deviceId)) {
            progress = downloadProgressByDevice.get(deviceId);
        }
        if (progress == null) {
            progress = new DownloadProgress(deviceId, downloadingAppId, environmentId);
        }
        progress.setDownloading(false);
        progress.setFinished(true);
        downloadProgressByDevice.put(deviceId, progress);
    }

    private void storeAppInfos(final String deviceId, List<AppInfo> appInfos) {
        appInfosByDevice.put(deviceId, appInfos);
    }

    /**
     * The null check is needed because ConcurrentHashMap.containsKey(null) throws. For an unknown
     * id, the returned empty list is not stored, so changes made to it are lost.
     */
    List<AppInfo> getAppInfos(String deviceId) {
        if (deviceId != null && appInfosByDevice.containsKey(deviceId)) {
            return appInfosByDevice.get(deviceId);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns null when the device has no progress entry; deviceId must not be null, because
     * containsKey throws on a null key.
     */
    DownloadProgress getDownloadProgress(String deviceId) {
        if (downloadProgressByDevice.containsKey(deviceId)) {
            return downloadProgressByDevice.get(deviceId);
        } else {
            return null;
        }
    }

    public void registerMessageListener() {
        messenger.subscribe(messageListener);
    }

    /**
     * Guards against a null id because ConcurrentHashMap.remove throws on a null key.
     */
    void clearDownloadProgress(String deviceId) {
        if (deviceId != null) {
            downloadProgressByDevice.remove(deviceId);
        }
    }

    /**
     * Setting dismissed to true marks the pause, whereas the message handlers always set it back
     * to false.
     */
    public void onFragmentPaused(String deviceId) {
        // pause already shown dialog flag also
        setShowDialogFlag(deviceId, false);
        setDialogDismissedFlag(deviceId, true);
    }

    /**
     * Synchronized with setMovedIntoForeground, so the get-modify-put of one device's state is not
     * interleaved between the two methods. An empty or null id is only logged.
     */
    public synchronized void setMovedIntoBackground(String deviceId) {
        if (deviceId != null && !deviceId.isEmpty()) {
            DeviceFragmentState deviceFragmentState = null;
            if (catalogStateByDevice.containsKey(deviceId)) {
                deviceFragmentState = catalogStateByDevice.get(deviceId);
            } else {
                deviceFragmentState = new DeviceFragmentState();
            }
            if (deviceFragmentState != null) {
                deviceFragmentState.setDeviceId(deviceId);
                deviceFragmentState.setFragmentActive(false);
                catalogStateByDevice.put(deviceId, deviceFragmentState);
            }
        } else {
            Logger.logError("[DeviceCatalogData][setCatalogFragmentMoveIntoBackground] " +
                    "invalid data deviceId :" + deviceId);
        }
    }

    /**
     * Creates the state if it is missing and marks it active, which is the value the dialog
     * handlers check before showing a dialog.
     */
    public synchronized void setMovedIntoForeground(String deviceId) {
        if (deviceId != null && !deviceId.isEmpty()) {
            DeviceFragmentState deviceFragmentState = null;
            if (catalogStateByDevice.containsKey(deviceId)) {
                deviceFragmentState = catalogStateByDevice.get(deviceId);
            } else {
                deviceFragmentState = new DeviceFragmentState();
            }
            if (deviceFragmentState != null) {
                deviceFragmentState.setDeviceId(deviceId);
                deviceFragmentState.setFragmentActive(true);
                catalogStateByDevice.put(deviceId, deviceFragmentState);
            }
        } else {
            Logger.logError("[DeviceCatalogData][setCatalogFragmentMoveIntoForeground] " +
                    "invalid data deviceId :" + deviceId);
        }
    }

    /** Drops every tenant's cached catalogue state; LoginActivity calls it when a login switches the device. */
    public void reset() {
        // The maps are cleared one after another rather than all at once, so a message handled at
        // the same time can put entries back.
        appInfosByDevice.clear();
        showDialogFlags.clear();
        dialogDismissedFlags.clear();
        downloadProgressByDevice.clear();
        refreshShown.clear();
        catalogStateByDevice.clear();
    }

    public void setShowDialogFlag(String deviceId, Boolean showDialog) {
        showDialogFlags.put(deviceId, showDialog);
    }

    public void setDialogDismissedFlag(String deviceId, Boolean dialogDismissed) {
        dialogDismissedFlags.put(deviceId, dialogDismissed);
    }

    boolean isShowDialogFlag(String deviceId) {
        if (showDialogFlags.containsKey(deviceId)) {
            Boolean showDialogFlag = showDialogFlags.get(deviceId);
            if (showDialogFlag != null) {
                return showDialogFlag.booleanValue();
            }
        }
        return false;
    }

    boolean isDialogDismissedFlag(String deviceId) {
        if (dialogDismissedFlags.containsKey(deviceId)) {
            Boolean dialogDismissedFlag = dialogDismissedFlags.get(deviceId);
            if (dialogDismissedFlag != null) {
                return dialogDismissedFlag.booleanValue();
            }
        }
        return false;
    }

    /** A pull-to-refresh sync was started for the tenant; its spinner shows until the sync finishes. */
    void onSyncRestarted(String deviceId) {
        refreshShown.put(deviceId, true);
    }

    /**
     * Removing the entry makes isRefreshShown return false for that device.
     */
    void onSyncFinished(String deviceId) {
        refreshShown.remove(deviceId);
    }

    /**
     * Comparing against Boolean.TRUE makes a missing entry read as false.
     */
    boolean isRefreshShown(String deviceId) {
        return Boolean.TRUE.equals(refreshShown.get(deviceId));
    }
}
