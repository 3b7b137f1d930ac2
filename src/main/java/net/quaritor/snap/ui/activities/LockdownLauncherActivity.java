/*
 * Resolves an incoming link that carries app, tenant, deployment and environment ids to one stored
 * device and app, checks that device and the app's server state, and then starts the app or closes
 * with a message. onCreate first routes through the agent or tenant upgrade activities, and their
 * result reruns handleExternalLink on the same launch intent. handleIntentData then fills the
 * shared fields shortcutAppId, shortcutAppEnvironmentId and expectedDeviceId, which every later
 * step and message filter reads. When login is enabled it starts a catalogue sync and queues an
 * AppStateSyncTask whose answer comes back through handleAppState or handleAppStateFailure.
 * Messages from AppMessenger and local broadcasts can also rerun the launch path or end the
 * activity for deleted, blocked or archived devices.
 */
package net.quaritor.snap.ui.activities;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;

import java.util.List;

import app.session.SessionState;
import dialogs.DialogStyle;
import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.database.UniversalAppConfigDao;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.AppSummary;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.ErrorResponse;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.appsyncmanager.AppSyncManager;
import net.quaritor.snap.module.appupgrade.agentupgrade.ApplicationUpgradeUtils;
import net.quaritor.snap.module.appupgrade.agentupgrade.UpgradeActivity;
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeActivity;
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeDetail;
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeResolver;
import net.quaritor.snap.module.cordova.AndroidProgressDialog;
import net.quaritor.snap.module.enrollment.utils.LoginHelper;
import net.quaritor.snap.module.idplogin.IdpLoginHelper;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.logging.LoggingStorageUtils;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.AppStateSyncTask;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.ui.activities.base.RootActivity;
import net.quaritor.snap.ui.activities.fragments.DeviceCatalogData;
import net.quaritor.snap.utils.AppStateResponse;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.AppTypeUtils;
import net.quaritor.snap.utils.DialogHelper;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.MultiTenantUtils;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.SnapUtils;
import net.quaritor.snap.utils.UiHelper;
import net.quaritor.snap.utils.WorkManagerHelper;
import catalogue.CatalogueController;
import apps.AppInfo;
import messaging.AppMessenger;
import messaging.Message2;
import messaging.Message;
import messaging.MessageSubscriber;
import preferences.AppSharedPreferences;
import registration.DeviceRegistrationManager;
import login.DeviceLogin;

/**
 * Opens a catalogue app requested through an external link, if it exists on the device.
 */


public class LockdownLauncherActivity extends RootActivity implements AppStateListener {

    @Inject
    private AppMessenger appMessenger;

    @Inject
    private ApplicationUpgradeUtils applicationUpgradeUtils;

    /**
     * App id parsed from the link. It stays 0 until handleIntentData parses a non-empty value, and
     * it is compared with message extras and with the stored active app id.
     */
    private int shortcutAppId;
    /**
     * Environment of the target app, taken from the link or, when the link has none, from the
     * first Production entry for the app; null until resolved.
     */
    private String shortcutAppEnvironmentId;
    /**
     * Stored device whose tenant and deployment ids match the link. It is null until
     * handleIntentData finds a match, and while it is null the subscriber's device-id comparisons
     * fail because equalsIgnoreCase(null) returns false.
     */
    private String expectedDeviceId;
    /**
     * Tenant id parsed from the link and matched against each stored device's tenant id.
     */
    private int expectedTenantId;

    @Inject
    private DeviceIdStore appConfig;

    @Inject
    private EventLogsDaoHelper eventLogsDaoHelper;

    @Inject
    private TaskPoolManager taskPoolManager;
    @Inject
    private WorkFlowSyncHandler workFlowSyncHandlerV1;
    @Inject
    private ReplicationManager replicationManager;
    @Inject
    private GsonHelper gsonHelper;
    /**
     * Result of the last tenantUpgradeResolver.resolve() call. isTenantUpgradeRequired must run
     * before startTenantUpgrade, which passes this object to the upgrade screen.
     */
    private TenantUpgradeDetail tenantUpgradeDetail;

    @Inject
    private MultiTenantUtils multiTenantUtils;

    @Inject
    private TenantUpgradeResolver tenantUpgradeResolver;
    /**
     * True only when the link's isMCManagedSnapApp parameter is exactly "true". Together with the
     * device's MC-managed preference, it selects the session-reuse path in handleShortcut.
     */
    private boolean isMCManagedSnapApp = false;
    @Inject
    private IdpLoginHelper idpLoginHelper;

    @Inject
    private AppTypeUtils appTypeUtils;

    @Inject
    private AppSyncManager appSyncManager;

    @Inject
    private CatalogueController catalogueController;

    @Inject
    private LoggingStorageUtils loggingStorageUtils;

    @Inject
    private LoginHelper loginHelper;

    @Inject
    private MultiAppsManager multiAppsManager;
    @Inject
    private WorkManagerHelper workManagerHelper;

    @Inject
    private DeviceCatalogData deviceCatalogData;

    @Inject
    private DeviceRegistrationManager deviceRegistrationManager;
    @Inject
    private GlobalSettingsManager globalSettingsManager;

    @Inject
    private UniversalAppConfigDao universalAppConfigDao;

    @Inject
    private DialogHelper dialogHelper;

    @Inject
    private AppConfigDao appConfigDao;

    @Inject
    private AppSharedPreferences appSharedPreferences;

    @Inject
    private UiHelper uiHelper;

    /**
     * Progress dialog shown while catalogue commands run; showLoadingUI replaces it each time and
     * hideLoadingUI dismisses it.
     */
    private AndroidProgressDialog androidProgressDialog;

    /**
     * The optional-upgrade dialog last shown, kept so that a second request does not open another
     * one while it is still visible.
     */
    private Dialog baseDialog;

    /**
     * Receives app-wide messages and replays them on the UI thread. It is subscribed in onCreate
     * and removed in onDestroy, so unlike the broadcast receivers it still acts while the activity
     * is paused.
     */
    private final MessageSubscriber messageSubscriber = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(final Message2 message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    switch (message.getAction()) {

                        // Launches only when the device, app id and environment all equal the ones
                        // this link resolved to; messages for other apps are ignored.
                        case "PRIORITY_APP_NOT_FOUND":
                            // The extras are cast directly, so appId must arrive as an Integer to
                            // be unboxed.
                            int appId = (int) message.getExtra("appId");
                            String deviceId = (String) message.getExtra("deviceId");
                            String environmentId = (String) message.getExtra("environmentId");
                            if (deviceId.equalsIgnoreCase(expectedDeviceId) &&
                                    appId == shortcutAppId && environmentId.equals(shortcutAppEnvironmentId)) {
                                launchAppIfExists();
                            }
                            break;
                        // Closes the launcher on any failed priority sync; the message extras are
                        // not read.
                        case "APP_SYNC_PRIORITY_FAILED":
                            closeActivity();
                            break;

                        // Shows the spinner only for this link's device, and only when that device
                        // is not blocked and not flagged by isExpectedDeviceId, the check that
                        // handleIntentData sends to the deletion flow.
                        case "CATALOG_COMMAND_EXECUTION_BEGINS":
                            String deviceId1 = (String) message.getExtra("deviceId");

                            if (deviceId1.equalsIgnoreCase(expectedDeviceId)) {
                                if (!appConfig.isExpectedDeviceId(deviceId1) && !deviceRegistrationManager.isDeviceBlocked(deviceId1)) {
                                    showLoadingUI();
                                }
                            }
                            break;
                        // Handles the deletion for whichever device the message names, not only
                        // the one this link resolved to.
                        case "DELETE_DEVICE_CONTAINER":
                            deviceDeviceUserTaskCallbackReceived((String) message.getExtra("deviceId"));
                            break;
                        // A completed catalogue update for this device retries the launch with the
                        // refreshed local data.
                        case "CATALOG_UPDATE_COMPLETE":
                            String completedDeviceId = (String) message.getExtra("deviceId");
                            if (completedDeviceId.equalsIgnoreCase(expectedDeviceId)) {
                                launchAppIfExists();
                            }
                            break;
                        // Two independent checks follow. A matching app update retries the launch.
                        // Separately, any successful app-only sync shows a toast with the app's
                        // name, looked up under the updated app's own device and environment.
                        case "CATALOG_UPDATE":
                            int updatedApp = (int) message.getExtra("appId");
                            String deviceIdForAppUpdated = (String) message.getExtra("deviceId");
                            String envIdForAppUpdated = (String) message.getExtra("environmentId");

                            if (deviceIdForAppUpdated.equalsIgnoreCase(expectedDeviceId) &&
                                    updatedApp == shortcutAppId && envIdForAppUpdated.equals(shortcutAppEnvironmentId)) {
                                launchAppIfExists();
                            }
                            if ("APP_UPDATE_SUCCESS".equals(message.getExtra("status"))) {
                                // The APP_ONLY_SYNC extra is unboxed directly, so it must be
                                // present as a Boolean whenever the status is APP_UPDATE_SUCCESS.
                                if ((boolean) message.getExtra("APP_ONLY_SYNC")) {
                                    AppConfigInfo appDetailFromMDM = appConfigDao.getAppDetailById(updatedApp,
                                            deviceIdForAppUpdated,
                                            envIdForAppUpdated);
                                    String message = getString(R.string.app_update_success_toast, appDetailFromMDM.getAppName());
                                    uiHelper.showToast(message, Toast.LENGTH_SHORT);
                                }
                            }
                            break;
                        // Shows the store update dialog whatever the message extras contain.
                        case "FORCE_UPDATE_APP":
                            showUpgradeDialog();
                            break;
                        // The extras carry the app and environment to ask about; the dialog looks
                        // the app up under expectedDeviceId.
                        case "SHOW_DIALOG_CLOSE_OPENED_APPS_SINGLE_APP":
                            int appId1 = (int) message.getExtra("appId");
                            String environmentId1 = (String) message.getExtra("environmentId");
                            showDialogToCloseAppsSingleApp(appId1, environmentId1);

                    }
                }
            });
        }
    };

    /**
     * Registered in onResume for "new-apps-not-available-event"; it shows the store update dialog.
     */
    private final BroadcastReceiver upgradeSnapBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUpgradeDialog();
        }
    };

    /**
     * One receiver is registered under several action filters. Deleted devices and tenants go to
     * the deletion path, blocked devices to the block path, and archived tenants to the archive
     * path, each using the intent's deviceId extra. Action matching ignores case, and intents
     * without an action are dropped.
     */
    private final BroadcastReceiver deviceIdRedundantReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            if (action.equalsIgnoreCase("INTENT_DEVICE_DELETED") ||
                    action.equalsIgnoreCase("INTENT_INACTIVE_DEVICE_DELETED") ||
                    action.equalsIgnoreCase("INTENT_TENANT_DELETED")) {
                String deviceId = intent.getStringExtra("deviceId");
                showDeleteDeviceMsg(deviceId);
            } else if (action.equalsIgnoreCase("INTENT_DEVICE_BLOCKED") || action.equalsIgnoreCase("INTENT_INACTIVE_DEVICE_BLOCKED")) {
                String blockedDeviceId = intent.getStringExtra("deviceId");
                showBlockedDeviceMsg(blockedDeviceId);
            } else if (action.equalsIgnoreCase("INTENT_TENANT_DELETED")) {
                String blockedTenantDeviceId = intent.getStringExtra("deviceId");
                showDeleteDeviceMsg(blockedTenantDeviceId);
            } else if (action.equalsIgnoreCase("INTENT_TENANT_ARCHIVED") || action.equalsIgnoreCase("INTENT_INACTIVE_TENANT_ARCHIVED")) {
                String archivedDeviceId = intent.getStringExtra("deviceId");
                showTenantArchivedMsg(archivedDeviceId);
            }
        }
    };

    /**
     * After a device is removed, and only while stored device ids remain, rewrites each tenant's
     * order preference to its current list position (0, 1, 2 ...). It then makes the first tenant
     * of the re-read list the active device and tenant. In every case the removed device's
     * settings are reset before this activity closes and the kill broadcast is sent.
     */
    private void deviceDeviceUserTaskCallbackReceived(String deviceId) {
        if (appConfig.getStoredDeviceIds().size() > 0) {
            List<DeviceLogin> tenantList = multiTenantUtils.getTenantList();
            for (int index = 0; index < tenantList.size(); index++) {
                DeviceLogin tenantData = tenantList.get(index);
                appSharedPreferences.setTenantOrder(tenantData.getDeviceId(), index);
            }
            List<DeviceLogin> updatedTenantList = multiTenantUtils.getTenantList();
            String activeDeviceId = updatedTenantList.get(0).getDeviceId();
            appConfig.resetDeviceId(activeDeviceId);
            appConfig.setTenantId(updatedTenantList.get(0).getTenantId());
        }
        globalSettingsManager.resetDeviceSettings(deviceId);
        closeActivity();
        killRunningActivities();
    }

    /**
     * finishAffinity ends this activity and the activities below it in the task that share its
     * affinity. Passing 0, 0 to overridePendingTransition drops the exit animation.
     */
    private void closeActivity() {
        finishAffinity();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Members must be injected before anything below reads the @Inject fields.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        overridePendingTransition(0, 0);
        // Resets the shared progress dialog instance and recreates it for this activity.
        AndroidProgressDialog.resetInstance();
        AndroidProgressDialog.getInstance(LockdownLauncherActivity.this);
        appMessenger.subscribe(messageSubscriber);
        // Agent upgrade takes priority over tenant upgrade, and both come before the link is read.
        // Each upgrade screen receives the link's data, and the link is processed again afterwards
        // through onActivityResult.
        if (applicationUpgradeUtils.shouldUpgrade()) {
            startUpgrade(getIntent());
        } else if (isTenantUpgradeRequired()) {
            startTenantUpgrade(getIntent());
        } else {
            handleExternalLink(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the subscribe in onCreate, so the messenger stops calling into this activity
        // once it is destroyed.
        appMessenger.unsubscribe(messageSubscriber);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering removes the receiver from every filter it was registered with in onResume,
        // so these broadcasts are handled only while this activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(upgradeSnapBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceIdRedundantReceiver);
        // Reports background state for the resolved device; expectedDeviceId can still be null
        // here if the link was never resolved.
        deviceCatalogData.setMovedIntoBackground(expectedDeviceId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).
                registerReceiver(upgradeSnapBroadcastReceiver, new IntentFilter("new-apps-not-available-event"));
        // Each registration adds another action filter to the same receiver, and a single
        // unregister call in onPause removes them all.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(deviceIdRedundantReceiver, new IntentFilter("INTENT_DEVICE_DELETED"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(deviceIdRedundantReceiver, new IntentFilter("INTENT_TENANT_DELETED"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(deviceIdRedundantReceiver, new IntentFilter("INTENT_INACTIVE_DEVICE_DELETED"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(deviceIdRedundantReceiver, new IntentFilter("INTENT_DEVICE_BLOCKED"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(deviceIdRedundantReceiver, new IntentFilter("INTENT_INACTIVE_DEVICE_BLOCKED"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(deviceIdRedundantReceiver, new IntentFilter("INTENT_TENANT_ARCHIVED"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(deviceIdRedundantReceiver, new IntentFilter("INTENT_INACTIVE_TENANT_ARCHIVED"));
        deviceCatalogData.setMovedIntoForeground(expectedDeviceId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 133 is the agent upgrade request from startUpgrade and 134 is the tenant upgrade request
        // from startTenantUpgrade. The result code is not checked, so the link is processed again
        // however the upgrade screen ended.
        switch (requestCode) {
            case 133:
            case 134:
                onUpgradeComplete(data);
                break;
            default:
                //do nothing
        }
    }

    /**
     * Ignores the returned intent and reprocesses the activity's own launch intent, which still
     * carries the original link.
     */
    private void onUpgradeComplete(Intent intent) {
        handleExternalLink(getIntent());
    }

    /**
     * Chooses between launching, prompting for an optional upgrade, and stopping, based on the
     * last stored server error for the device. With no error, an installed version code below the
     * stored minimum, for example 40 against 42, opens the prompt, while 42 against 42 launches
     * directly. Error code 486 also opens the prompt. Any other error code takes no further step
     * here, so the activity stays open with its spinner hidden. The upgrade-prompt flag is cleared
     * first and set again only if the prompt path is taken.
     */
    private void launchAppIfExists() {
        hideLoadingUI();
        ErrorResponse errorResponse = globalSettingsManager.getLastError(expectedDeviceId);
        appSharedPreferences.setUpgradePromptActive(expectedDeviceId, false);
        if (errorResponse == null) {
            //if min version code is greater than app version code, prompt user for update
            if (SnapUtils.getAppVersionCode(LockdownLauncherActivity.this) < appSharedPreferences.getMinimumVersionCode(expectedDeviceId)) {
                showOptionalUpgradeDialog(expectedDeviceId);
            } else {
                launchAppWithoutErrors();
            }
        } else {
            if (errorResponse.getCode() == 486) {
                showOptionalUpgradeDialog(expectedDeviceId);
            }
        }
    }

    /**
     * Launches only for a device that is neither blocked nor flagged by isExpectedDeviceId. The
     * app's local state decides the outcome: "Active" sends the kill broadcast and starts the app,
     * "Paused" and a missing record show a toast, and any other state shows nothing. In each of
     * these cases the activity then closes. For a flagged or blocked device the call only logs and
     * leaves the activity open.
     */
    private void launchAppWithoutErrors() {
        if (!appConfig.isExpectedDeviceId(expectedDeviceId) && !deviceRegistrationManager.isDeviceBlocked(expectedDeviceId)) {
            AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(shortcutAppId, expectedDeviceId, shortcutAppEnvironmentId);
            if (appConfigInfo == null) {
                Logger.logError("[LockdownLauncherActivity][launchAppWithoutErrors] appConfigInfo is null");
                uiHelper.showToast(getString(R.string.lockdown_app_not_available_msg), Toast.LENGTH_SHORT);
            } else if ("Paused".equals(appConfigInfo.getState())) {
                uiHelper.showToast(getString(R.string.app_blocked), Toast.LENGTH_SHORT);
            } else if ("Active".equals(appConfigInfo.getState())) {
                killRunningActivities();
                handleShortcut(shortcutAppId, shortcutAppEnvironmentId, appConfigInfo.getAppName(), expectedDeviceId);
            }
            closeActivity();
        } else {
            Logger.logError("[LockdownLauncherActivity][launchAppWithoutErrors] cannot launch app if device " +
                    "is deleted or deactivated :" + expectedDeviceId);
        }
    }

    /**
     * The prompt is skipped, and the app launched instead, when "do not show again" was already
     * recorded for this exact minimum version or when the device suppresses optional upgrades. The
     * record is keyed by the version as text. Checking the box at minimum 42 therefore silences
     * prompts for "42", but a later minimum of 43 prompts again.
     */
    private void showOptionalUpgradeDialog(String deviceId) {
        long minimumVersionCode = appSharedPreferences.getMinimumVersionCode(expectedDeviceId);
        appSharedPreferences.setUpgradePromptActive(expectedDeviceId, true);
        if (appSharedPreferences.wasUpgradePromptShown(expectedDeviceId, Long.toString(minimumVersionCode)) ||
                globalSettingsManager.isOptionalUpgradeSuppressed(deviceId)) {
            launchAppWithoutErrors();
        } else {
            // Stops a second call from stacking another prompt on top of one that is still
            // showing.
            if (baseDialog != null && baseDialog.isShowing()) {
                return;
            }
            // Update records the opt-out if it was checked, closes this activity and opens the
            // store listing. Cancel records the opt-out if it was checked and launches the app
            // anyway.
            DialogHelper.CheckedClickListener dialogContentUpdateCallback = (v, isDoNotShowAgainChecked) -> {
                if (isDoNotShowAgainChecked) {
                    appSharedPreferences.setLastUpgradePrompt(expectedDeviceId, Long.toString(minimumVersionCode));
                }
                closeActivity();
                SnapUtils.openPlayStoreForUpdate(this, getPackageName(), multiAppsManager);
            };
            DialogHelper.CheckedClickListener dialogContentCancelUpdateCallback = (v, isDoNotShowAgainChecked) -> {
                if (isDoNotShowAgainChecked) {
                    appSharedPreferences.setLastUpgradePrompt(expectedDeviceId, Long.toString(minimumVersionCode));
                }
                launchAppWithoutErrors();
            };
            baseDialog = dialogHelper.showType7CheckboxDialog(this, R.drawable.ic_download,
                    getString(R.string.dialog_snap_optional_update_title),
                    getString(R.string.message_compatible_apps_not_supported),
                    getString(R.string.donot_show_again), getString(R.string.dialog_btn_update), 0,
                    dialogContentUpdateCallback, 0, getString(R.string.dialog_content_cancel_btn),
                    0, dialogContentCancelUpdateCallback, 0);
        }
    }

    /**
     * Tells the user the app cannot be used with this agent. OK hides the spinner and finishes
     * only this activity, unlike closeActivity, which ends the whole affinity. The dialog is
     * posted through runOnUiThread, so the caller's thread does not matter.
     */
    private void showNonCompatibleAgentDialog(AppConfigInfo appConfigInfo) {
        runOnUiThread(() -> dialogHelper.showType2Dialog(LockdownLauncherActivity.this, 0,
                getString(R.string.cannot_use_obsolete_app_title),
                getString(R.string.cannot_use_obsolete_app_body, appConfigInfo.getAppName()),
                getString(R.string.button_ok),
                0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideLoadingUI();
                        finish();
                    }
                }, 0, DialogStyle.DEFAULT));
    }

    /**
     * Returns without a dialog once the activity is finishing or has no base context.
     */
    private void showUpgradeDialog() {
        if (isActivityNotSuitableForUI()) return;
        hideLoadingUI();
        // When the server bars updating the app for this device, the only option is OK, which
        // closes the activity; otherwise the user may open the store.
        if (expectedDeviceId != null && globalSettingsManager.isUpgradeBlocked(expectedDeviceId)) {
            final View.OnClickListener contactAdminDialogBtnOkListener = v -> closeActivity();
            dialogHelper.showType2Dialog(this, R.drawable.ic_upgrade, getString(R.string.force_update_app_title),
                    getString(R.string.force_update_app_message), getString(R.string.button_ok), 0, contactAdminDialogBtnOkListener,
                    0, DialogStyle.DEFAULT);
        } else {
            // Opens the URL stored under "marketAppUrl", or the store page for this package when
            // none is stored. Sessions are cleared and the activity closed only after
            // startActivity returns. If startActivity throws, for example because no app handles
            // the URL, the contact-admin dialog takes over.
            final View.OnClickListener forceUponDialogBtnOkListener = v -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PreferenceUtils.getString(PreferenceUtils.getSharedPreferences(this),
                            "marketAppUrl", "market://details?id=" + getPackageName()))));
                    multiAppsManager.clearAllSessions();
                    closeActivity();
                } catch (Exception e) {
                    Logger.logError("[LockdownLauncherActivity][showForceUpdateDialoge]res:" + e);
                    showContactAdminDialog();
                }
            };
            final View.OnClickListener forceUponDialogBtnCancelListener = v -> closeActivity();
            dialogHelper.showType1Dialog(this, R.drawable.ic_upgrade, getString(R.string.force_update_app_title), getString(R.string.force_update_app_message),
                    getString(R.string.force_update_app_button), 0, forceUponDialogBtnOkListener, 0, getString(R.string.text_cancel),
                    0, forceUponDialogBtnCancelListener, 0, DialogStyle.DEFAULT);
        }
    }

    /**
     * Fallback when the store cannot be opened; its only button closes the activity.
     */
    private void showContactAdminDialog() {
        if (isActivityNotSuitableForUI()) return;
        final View.OnClickListener contactAdminDialogBtnCancelListener = v -> closeActivity();
        dialogHelper.showType2Dialog(LockdownLauncherActivity.this, R.drawable.ic_upgrade, getString(R.string.cannot_upgrade_snap),
                getString(R.string.contact_system_admin), getString(R.string.button_ok), 0, contactAdminDialogBtnCancelListener,
                0, DialogStyle.DEFAULT);
    }

    /**
     * Sends a local broadcast with the action INTENT_KILL_SELF_LOCKDOWN_LAUNCHER_FIRED. This class
     * registers no receiver for it, so only other registered components react.
     */
    private void killRunningActivities() {
        Intent killLaunchIntent = new Intent("INTENT_KILL_SELF_LOCKDOWN_LAUNCHER_FIRED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(killLaunchIntent);
    }

    /**
     * Reads the target from the link's query parameters. For example, a link ending in
     * ?appId=12&tenantId=3&deploymentId=d1&environmentId=e7 goes straight to
     * handleIntentData("12", "e7", "3", "d1", false). If any of those four is absent, the aId and
     * eId parameters are used to look the app up in the universal app table instead, and the
     * activity closes when that lookup finds nothing.
     */
    private void handleExternalLink(Intent intent) {
        if (intent.getData() == null) {
            Logger.logError("[LockdownLauncherActivity][handleExternalLink] intent data is null");
            closeActivity();
            return;
        }
        String shortcutAppId = intent.getData().getQueryParameter("appId");
        String tenantId = intent.getData().getQueryParameter("tenantId");
        String deploymentId = intent.getData().getQueryParameter("deploymentId");
        String environmentId = intent.getData().getQueryParameter("environmentId");
        String aId = intent.getData().getQueryParameter("aId");
        String eId = intent.getData().getQueryParameter("eId");
        // Only the exact text "true" counts; a missing parameter or "TRUE" gives false.
        String isMCManagedSnapAppValue = intent.getData() != null ? intent.getData().getQueryParameter("isMCManagedSnapApp") : "false";
        boolean isMCManagedSnapApp = "true".equals(isMCManagedSnapAppValue);
        if (shortcutAppId == null || tenantId == null || deploymentId == null || environmentId == null) {
            // The lookup answers through a callback, and the entry it finds is passed to
            // handleIntentData on the UI thread. This method returns at once without waiting.
            universalAppConfigDao.getUniversalAppDetails(aId, eId, universalAppsEntity -> {
                if (universalAppsEntity != null) {
                    runOnUiThread(() -> handleIntentData(universalAppsEntity.getAppId(), universalAppsEntity.getAppEnvironmentId(),
                            universalAppsEntity.getTenantId(), universalAppsEntity.getDeploymentId(), isMCManagedSnapApp));
                } else {
                    closeActivity();
                }
            });
            return;
        }
        handleIntentData(shortcutAppId, environmentId, tenantId, deploymentId, isMCManagedSnapApp);
    }

    /**
     * Resolves the link to a device and environment, checks that device's status, and starts the
     * launch path. It logs the launch request, parses the ids, picks the device and fills in the
     * environment. When login is disabled it then launches from local data; when login is enabled
     * it syncs the catalogue and asks the server for the app's current state. Failed id parsing,
     * device matching or environment lookup shows a toast and closes.
     */
    private void handleIntentData(String shortcutAppId,
                                  String deepLinkAppEnvId,
                                  String tenantId,
                                  String deploymentId,
                                  boolean isMCManagedSnapApp) {
        Logger.logDebug("[LockdownLauncherActivity][handleIntentData] Begins");
        this.isMCManagedSnapApp = isMCManagedSnapApp;
        // The launch event is written before any id is validated, so it is recorded even for links
        // that fail below.
        EventLog.EventLogBuilder eventlogBuilder = new EventLog.EventLogBuilder();
        eventlogBuilder.setAppId(null);
        eventlogBuilder.setAppName(null);
        eventlogBuilder.setAppVersion(null);
        eventlogBuilder.setSource("LockdownLaunchActivity");
        eventlogBuilder.setMethodName("handleIntentData");
        eventlogBuilder.setEnvironmentId(null);
        eventlogBuilder.setEnvironmentType(null);
        eventlogBuilder.setThreadId(Thread.currentThread().getId());
        eventlogBuilder.setLevel(LogLevel.INFO);
        eventlogBuilder.setCategory(LogCategory.TENANT);
        eventlogBuilder.setMessage("sourceOfLaunch: lockdownLauncher; shortcutAppId :" + shortcutAppId
                + " ;appEnvironmentId :" + deepLinkAppEnvId + " ;expectedTenantId :" +
                tenantId + " ;deploymentId :" + deploymentId);
        EventLog eventLog = EventLog.createEvent("el_snap_launch_success", "UNKNOWN", eventlogBuilder);
        eventLogsDaoHelper.saveLog(eventLog);
        // A null or empty id keeps the previous value, which is 0 on first use. A non-numeric
        // value closes the activity.
        try {
            if (shortcutAppId != null && !shortcutAppId.isEmpty()) {
                this.shortcutAppId = Integer.parseInt(shortcutAppId);
            }
            if (tenantId != null && !tenantId.isEmpty()) {
                this.expectedTenantId = Integer.parseInt(tenantId);
            }
        } catch (NumberFormatException e) {
            Logger.logError("[LockdownLauncherActivity][handleIntentData] appId or tenantId is not a number");
            uiHelper.showToast(getString(R.string.lockdown_app_not_available_msg), Toast.LENGTH_SHORT);
            closeActivity();
            return;
        }

        // Cleared so that a device matched on an earlier pass, such as before an upgrade, cannot
        // carry over to this one.
        expectedDeviceId = null;

        // Every stored device is checked, so when several share the tenant and deployment ids, the
        // last one in iteration order wins. Tenant ids compare as ints and deployment ids ignore
        // case, so "D1" matches "d1".
        for (String devId : appConfig.getStoredDeviceIds()) {
            int tId = appSharedPreferences.getTenantId(devId);
            String dId = appSharedPreferences.getDeploymentId(devId);
            if (tId == expectedTenantId && dId.equalsIgnoreCase(deploymentId)) {
                expectedDeviceId = devId;
            } else {
                Logger.logError("[LockdownLauncherActivity][handleIntentData] tenantId or deploymentId mismatched");
            }
        }

        if (expectedDeviceId == null) {
            Logger.logError("[LockdownLauncherActivity][handleIntentData] expectedDeviceId is null");
            uiHelper.showToast(getString(R.string.lockdown_app_not_available_msg), Toast.LENGTH_SHORT);
            closeActivity();
            return;
        }
        // Without an environment in the link, the first stored entry for this app id whose
        // environment type is Production is used. The int id is compared as text, so 12 matches
        // "12".
        if (deepLinkAppEnvId == null || deepLinkAppEnvId.isEmpty()) {
            List<AppConfigInfo> appInfoList = appConfigDao.getAppDetailsList(expectedDeviceId);
            for (AppConfigInfo appConfigInfo : appInfoList) {
                if (appConfigInfo.getAppId().equals(String.valueOf(this.shortcutAppId)) && appConfigInfo.getEnvironmentType().equals("Production")) {
                    shortcutAppEnvironmentId = appConfigInfo.getEnvironmentId();
                    break;
                }
            }
        } else {
            shortcutAppEnvironmentId = deepLinkAppEnvId;
        }
        if (shortcutAppEnvironmentId == null || shortcutAppEnvironmentId.isEmpty()) {
            Logger.logError("[LockdownLauncherActivity][handleIntentData] environmentId is null");
            uiHelper.showToast(getString(R.string.lockdown_app_not_available_msg), Toast.LENGTH_SHORT);
            closeActivity();
            return;
        }
        // The layout is set only after every id is resolved, so links that fail above close
        // without showing it.
        setContentView(R.layout.activity_lockdown);
        // Clears the stored device and tenant state for the resolved device before its status is
        // checked below.
        globalSettingsManager.resetDeviceState(expectedDeviceId);
        globalSettingsManager.resetTenantState(expectedDeviceId);

        // A device flagged here goes to the deletion flow, which enqueues removal work and leaves
        // this activity open.
        final boolean isStoredExpectedDeviceId = appConfig.isExpectedDeviceId(expectedDeviceId);
        if (isStoredExpectedDeviceId) {
            showDeleteDeviceMsg(expectedDeviceId);
            return;
        }
        // With login disabled, blocked and archived devices are handled first, and the app then
        // launches from local data alone, with no catalogue sync or server status query.
        if (!globalSettingsManager.isLoginEnabled()) {
            if (deviceRegistrationManager.isDeviceBlocked(expectedDeviceId)) {
                showBlockedDeviceMsg(expectedDeviceId);
                return;
            }
            if (deviceRegistrationManager.isTenantArchived(expectedDeviceId)) {
                showTenantArchivedMsg(expectedDeviceId);
                return;
            }
            loginHelper.loginAllAutoLoginTenants();
            launchAppIfExists();
            return;
        } else if (catalogueController.isSyncInProgress(expectedDeviceId)) {
            uiHelper.showToast(getString(R.string.error_message_app_sync_in_progress), Toast.LENGTH_SHORT);
            closeActivity();
        } else {
            loginHelper.loginAllAutoLoginTenants();

            // If the link targets the app already marked active on the stored device, the active
            // markers are cleared to -1 and an empty environment id.
            if (expectedDeviceId.equals(appConfig.getStoredDeviceId())) {
                if (this.shortcutAppId == appConfig.getActiveAppId() && shortcutAppEnvironmentId.equals(appConfig.getActiveAppEnvironmentId())) {
                    appConfig.setActiveAppId(-1);
                    appConfig.setActiveAppEnvironmentId("");
                }
            }
            // The server answer for the queued task comes back through handleAppState or
            // handleAppStateFailure, which this activity implements as the task's listener.
            catalogueController.startCatalogSync(expectedDeviceId);
            ///poll to GetAppversionStatus service
            getAppVersionStatus();
        }
        Logger.logDebug("[LockdownLauncherActivity][handleIntentData] End");
    }

    /**
     * Recreates the shared progress dialog for this activity before showing it, and does nothing
     * once the activity is finishing.
     */
    private void showLoadingUI() {
        if (isActivityNotSuitableForUI()) return;
        AndroidProgressDialog.resetInstance();
        androidProgressDialog = AndroidProgressDialog.getInstance(LockdownLauncherActivity.this);
        androidProgressDialog = androidProgressDialog.show(this, getString(R.string.fetch_app_info), true, false, null, null);
    }

    /**
     * Does nothing when no spinner exists or it is already hidden, so callers can invoke it
     * unconditionally.
     */
    private void hideLoadingUI() {
        if (androidProgressDialog != null && androidProgressDialog.isShowing()) {
            androidProgressDialog.dismiss();
        }

    }

    /**
     * Queues a task that requests the app's version status.
     */
    private void getAppVersionStatus() {

        // The app must already be stored locally for the resolved device and environment,
        // otherwise the launch ends here. Tasks go into a parallel group keyed per device, for
        // example "dev1_APP_STATE_TASK_GROUP". If the task pool cannot instantiate the group
        // class, the error is only logged here.
        AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(shortcutAppId, expectedDeviceId, shortcutAppEnvironmentId);
        if (appConfigInfo == null) {
            Logger.logError("[LockdownLauncherActivity][getAppVersionStatus] appConfigInfo is null");
            uiHelper.showToast(getString(R.string.lockdown_app_not_available_msg), Toast.LENGTH_SHORT);
            closeActivity();
            return;
        }
        AppStateSyncTask task = new AppStateSyncTask(appConfigInfo, this);
        try {
            taskPoolManager.addTask(expectedDeviceId + "_APP_STATE_TASK_GROUP",
                    task, ParallelTaskGroup.class);
        } catch (IllegalAccessException | InstantiationException e) {
            Logger.logException("[LockdownLauncherActivity][getAppVersionStatus] error", e);
        }
    }

    /**
     * Starts a priority sync of only the target app. The subscriber's PRIORITY_APP_NOT_FOUND and
     * CATALOG_UPDATE cases retry the launch when matching messages for this app arrive.
     */
    private void fetchAppLatest() {
        catalogueController.startPriorityAppSync(expectedDeviceId, shortcutAppId, shortcutAppEnvironmentId, true);
    }

    /**
     * Starts the resolved app along one of two paths. When both the device preference and the link
     * mark it MC-managed, an existing session for the app is brought to the front by matching its
     * task id, or the app is started fresh. Otherwise, sessions not opened from the lockdown
     * source are closed first, and the login state decides between starting the app and sending
     * the user to the catalogue. In each branch that launches directly, workflow apps go through
     * the IdP login screen instead of a launch intent.
     */
    private void handleShortcut(int shortcutAppId, String deepLinkAppEnvId, String appName, String deviceId) {
        if (appSharedPreferences.isMCManaged(deviceId) && isMCManagedSnapApp) {
            SessionState sessionState = null;
            for (SessionState session : multiAppsManager.getSessionsForDevice(deviceId)) {
                AppConfigInfo appConfigInfo = session.getAppConfig();
                if (appConfigInfo.getDeviceId().equals(deviceId)
                        && Integer.parseInt(appConfigInfo.getAppId()) == shortcutAppId
                        && appConfigInfo.getEnvironmentId().equals(deepLinkAppEnvId)) {
                    sessionState = session;
                    break;
                }
            }
            if (sessionState != null) {
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
                for (ActivityManager.AppTask task : tasks) {
                    // From Android Q the task id is read from taskId; older versions use the id
                    // field.
                    int taskId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? task.getTaskInfo().taskId : task.getTaskInfo().id;
                    if (taskId == sessionState.getTaskId()) {
                        task.moveToFront();
                        return;
                    }
                }
                // A session whose task is no longer among this app's tasks is launched again, the
                // same way as a new one.
                if (appTypeUtils.getAppType(deviceId, shortcutAppId, deepLinkAppEnvId) == AppType.WORKFLOW_APP) {
                    idpLoginHelper.startIdpLoginActivity(this, deviceId, shortcutAppId, deepLinkAppEnvId, "APP_SOURCE_LOCKDOWN");
                } else {
                    Intent launchAppIntent = multiAppsManager.getLaunchIntent(deviceId, shortcutAppId, deepLinkAppEnvId, "APP_SOURCE_LOCKDOWN", this);
                    // setFlags replaces any flags the launch intent already had with CLEAR_TOP and
                    // SINGLE_TOP, so an instance of the target already on top receives the intent
                    // instead of a new instance being created.
                    launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(launchAppIntent);
                }
            } else {
                if (appTypeUtils.getAppType(deviceId, shortcutAppId, deepLinkAppEnvId) == AppType.WORKFLOW_APP) {
                    idpLoginHelper.startIdpLoginActivity(this, deviceId, shortcutAppId, deepLinkAppEnvId, "APP_SOURCE_LOCKDOWN");
                } else {
                    Intent launchAppIntent = multiAppsManager.getLaunchIntent(deviceId, shortcutAppId, deepLinkAppEnvId, "APP_SOURCE_LOCKDOWN", this);
                    launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(launchAppIntent);
                }
            }
        } else {
            // Sessions started from the lockdown source are kept; every other session for this
            // device is closed before launching.
            List<SessionState> sessionStates = multiAppsManager.getSessionsForDevice(deviceId);
            for (SessionState session : sessionStates) {
                if (!"APP_SOURCE_LOCKDOWN".equals(session.getParentSource())) {
                    multiAppsManager.closeSession(deviceId, Integer.parseInt(session.getAppConfig().getAppId()),
                            session.getAppConfig().getEnvironmentId());
                }
            }
            if (globalSettingsManager.isUserLoggedIn(deviceId)) {
                Logger.logInfo("[LockdownLauncherActivity][handleShortcut] User Status : Logged In");
                if (appTypeUtils.getAppType(deviceId, shortcutAppId, deepLinkAppEnvId) == AppType.WORKFLOW_APP) {
                    idpLoginHelper.startIdpLoginActivity(this, deviceId, shortcutAppId, deepLinkAppEnvId, "APP_SOURCE_LOCKDOWN");
                } else {
                    Intent launchAppIntent = multiAppsManager.getLaunchIntent(deviceId, shortcutAppId, deepLinkAppEnvId, "APP_SOURCE_LOCKDOWN", this);
                    // Relaunching the app that is already active reuses its activity. Any other
                    // app keeps its existing flags and also gets NEW_DOCUMENT and
                    // RETAIN_IN_RECENTS, so it opens as its own entry in recents.
                    if (deviceId.equalsIgnoreCase(appConfig.getStoredDeviceId()) &&
                            shortcutAppId == appConfig.getActiveAppId() &&
                            deepLinkAppEnvId.equals(appConfig.getActiveAppEnvironmentId())) {
                        launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else {
                        launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
                    }
                    startActivity(launchAppIntent);
                }
            } else { //User Logged out
                // When logged out, marks the device and tenant as logged out, asks for the active
                // tenant to be shown, and makes this device active. It then hands the launch to
                // CatalogueActivity with the app's ids and name as extras.
                globalSettingsManager.setDeviceLoggedIn(deviceId, false);
                //set tenant user login state
                globalSettingsManager.setTenantLoggedIn(deviceId, false);
                PreferenceUtils.putBoolean(PreferenceUtils.getSharedPreferences(this), "KEY_SHOULD_SHOW_ACTIVE_TENANT", true);
                appConfig.resetDeviceId(deviceId);
                appConfig.setTenantId(appConfig.getAppIdFor(deviceId));
                Logger.logInfo("[LockdownLauncherActivity][handleShortcut] User Status : Logged Out");
                Intent catalogueIntent = new Intent(this, CatalogueActivity.class);
                catalogueIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                catalogueIntent.putExtra("action", "launchAppShortcut");
                catalogueIntent.putExtra("shortcutIntent", false);
                catalogueIntent.putExtra("lockdownLauncherUsed", true);
                catalogueIntent.putExtra("appId", shortcutAppId);
                catalogueIntent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", deepLinkAppEnvId);
                catalogueIntent.putExtra("deviceId", deviceId);
                catalogueIntent.putExtra("appName", appName);
                catalogueIntent.setAction(Intent.ACTION_MAIN);
                startActivity(catalogueIntent);
            }
        }
    }

    /**
     * Shows the unavailable toast and enqueues background work that deletes the device's user. The
     * tenant name comes from the tenant list, or is empty when the device is not in it. The
     * activity is not closed here.
     */
    private void showDeleteDeviceMsg(String deviceId) {
        Logger.logDebug("[LockdownLauncherActivity][showDeleteDeviceMsg] showing");
        hideLoadingUI();
        uiHelper.showToastResource(R.string.lockdown_app_not_available_msg, Toast.LENGTH_SHORT);
        List<DeviceLogin> tenantList = multiTenantUtils.getTenantList();
        String tenantTitle = "";
        for (DeviceLogin tenantData : tenantList) {
            String tDeviceId = tenantData.getDeviceId();
            if (deviceId.equals(tDeviceId)) {
                tenantTitle = tenantData.getTenantName();
                break;
            }
        }
        String deviceDeploymentId = appSharedPreferences.getDeviceDeploymentId(deviceId);
        workManagerHelper.enqueueDeleteDeviceUser(this, deviceId, tenantTitle, deviceDeploymentId, "DELETE_TENANT", true, false);
    }

    /**
     * True once the activity is finishing or has lost its base context; the dialog methods use it
     * to skip showing UI.
     */
    private boolean isActivityNotSuitableForUI() {
        return getBaseContext() == null || isFinishing();
    }

    /**
     * Records at error level that the server rejected the app as incompatible, with the app's id,
     * name, version, environment and device.
     */
    private void writeEventLogForceUpgradeRequired(AppConfigInfo appConfigInfo) {
        EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
        eventLogBuilder.setAppId(appConfigInfo.getAppId());
        eventLogBuilder.setAppName(appConfigInfo.getAppName());
        eventLogBuilder.setAppVersion(appConfigInfo.getVersion());
        eventLogBuilder.setSource("LockdownLauncherActivity");
        eventLogBuilder.setMethodName("handleAppState");
        eventLogBuilder.setEnvironmentId(appConfigInfo.getEnvironmentId());
        eventLogBuilder.setEnvironmentType(appConfigInfo.getEnvironmentType());
        eventLogBuilder.setThreadId(Thread.currentThread().getId());
        eventLogBuilder.setCategory(LogCategory.APP);
        eventLogBuilder.setLevel(LogLevel.ERROR);
        EventLog log = EventLog.createDeviceEvent("el_catalog_refresh_non_compatible_apps",
                appConfigInfo.getDeviceId(),
                eventLogBuilder,
                appConfigInfo.getAppName());
        eventLogsDaoHelper.saveLog(log);
    }

    /**
     * Handles the server's answer for the queued state task, and the order of the checks matters.
     * Error code 486 wins over any status. A status that differs from the app's local state is
     * sent to the catalogue controller as a command before the Paused, GroupChanged and Deleted
     * cases are reached. Those three toasts therefore appear only when the local state already
     * matches: server "Paused" with local "Active" becomes a command, not the blocked toast. A
     * null body, or one that parses to null, falls back to launching from local data.
     */
    @Override
    public void handleAppState(String responseBody, AppConfigInfo appConfigInfo) {
        if (responseBody != null) {
            AppStateResponse appStateResponse = gsonHelper.fromJson(responseBody, AppStateResponse.class);
            if (appStateResponse != null) {
                String state = appStateResponse.getStatus();
                ErrorResponse errorResponse = appStateResponse.getError();
                if (errorResponse != null && 486 == errorResponse.getCode()) {
                    if (catalogueController.isSyncInProgress(expectedDeviceId)) {
                        catalogueController.startCatalogSync(expectedDeviceId);
                    }
                    showNonCompatibleAgentDialog(appConfigInfo);
                    writeEventLogForceUpgradeRequired(appConfigInfo);
                } else if ("Updated".equals(state)) {
                    if (catalogueController.isSyncInProgress(expectedDeviceId)) {
                        uiHelper.showToastResource(R.string.error_message_app_sync_in_progress, Toast.LENGTH_SHORT);
                        Logger.logDebug("[LockdownLauncherActivity][handleAppState] app sync is syncing for deviceId: " + expectedDeviceId + " on clicking app " +
                                "appId: " + appConfigInfo.getAppId() + " environmentId: " + appConfigInfo.getEnvironmentId());
                    } else {
                        Logger.logDebug("[LockdownLauncherActivity][handleAppState] fetching apps deviceId: " + expectedDeviceId + " on clicking app " +
                                "appId: " + appConfigInfo.getAppId() + " environmentId: " + appConfigInfo.getEnvironmentId());
                        catalogueController.startCatalogSync(expectedDeviceId);
                        fetchAppLatest();
                    }
                } else if ("Active".equals(state)) {
                    Logger.logDebug("[LockdownLauncherActivity][handleAppState] opening existing app deviceId: " + appConfigInfo.getDeviceId() + " on clicking app " +
                            "appId: " + appConfigInfo.getAppId() + " environmentId: " + appConfigInfo.getEnvironmentId());
                    hideLoadingUI();
                    if (!appConfigInfo.getState().equals(state)) {
                        Logger.logDebug("[LockdownLauncherActivity][handleAppState] executing other command deviceId: " + appConfigInfo.getDeviceId() +
                                " on clicking " +
                                "app " +
                                "appId: " + appConfigInfo.getAppId() + " environmentId: " + appConfigInfo.getEnvironmentId());
                        AppSummary appSummary = new AppSummary(state, appConfigInfo.getAppId(), appConfigInfo.getVersion(), appConfigInfo.getDeviceId(),
                                appConfigInfo.getEnvironmentId());
                        catalogueController.onAppCommandState(appSummary);
                    } else {
                        launchAppIfExists();
                    }
                } else if (!appConfigInfo.getState().equals(state)) {
                    Logger.logDebug("[LockdownLauncherActivity][handleAppState] executing other command deviceId: " + appConfigInfo.getDeviceId() + " " +
                            "on clicking app " +
                            "appId: " + appConfigInfo.getAppId() + " environmentId: " + appConfigInfo.getEnvironmentId());
                    AppSummary appSummary = new AppSummary(state, appConfigInfo.getAppId(), appConfigInfo.getVersion(), appConfigInfo.getDeviceId(),
                            appConfigInfo.getEnvironmentId());
                    catalogueController.onAppCommandState(appSummary);
                } else if ("Paused".equals(state)) {
                    uiHelper.showToast(getString(R.string.app_blocked), Toast.LENGTH_SHORT);
                    closeActivity();
                } else if ("GroupChanged".equals(state)) {
                    uiHelper.showToast(getString(R.string.web_app_access_revoked_toast), Toast.LENGTH_SHORT);
                    closeActivity();
                } else if ("Deleted".equals(state)) {
                    uiHelper.showToast(getString(R.string.web_app_access_revoked_toast), Toast.LENGTH_SHORT);
                    closeActivity();
                } else {
                    uiHelper.showToast(getString(R.string.lockdown_app_not_available_msg), Toast.LENGTH_SHORT);
                    closeActivity();
                }
            } else {
                Logger.logError("[LockdownLauncherActivity][handleAppState] getAppVersionStatusResponse is null, " +
                        "launching existing installed app on the device");
                hideLoadingUI();
                launchAppIfExists();
            }
        } else {
            Logger.logError("[LockdownLauncherActivity][handleAppState] GetAppVersionStatus API response is null, " +
                    "launching existing installed app on the device");
            hideLoadingUI();
            launchAppIfExists();
        }
    }

    private boolean isCurrentAppStuckInSync() {
        List<AppInfo> syncingApps = appSyncManager.getSyncState(expectedDeviceId).getAppInfos();
        for (AppInfo appInfo : syncingApps) {
            if (appInfo.getAppId() == shortcutAppId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handleAppStateFailure(AppConfigInfo appConfigInfo) {
        Logger.logError("[LockdownLauncherActivity][handleAppState] Launching existing installed app on the device");
        hideLoadingUI();
        launchAppIfExists();
    }

    /**
     * Resolves the tenant upgrade detail and stores it in the field that startTenantUpgrade reads.
     */
    private boolean isTenantUpgradeRequired() {
        tenantUpgradeDetail = tenantUpgradeResolver.resolve();
        return tenantUpgradeDetail.requiresUpgrade();
    }

    /**
     * Forwards the link data and the resolved detail; the result returns to onActivityResult under
     * request code 134.
     */
    private void startTenantUpgrade(Intent getIntent) {
        Logger.logDebug("[LockdownLauncherActivity] [startTenantUpgrade] begins");
        Intent upgradeIntent = new Intent(this, TenantUpgradeActivity.class);
        upgradeIntent.setData(getIntent.getData());
        upgradeIntent.putExtra("TENANT_UPGRADE_DETAILS", tenantUpgradeDetail);
        startActivityForResult(upgradeIntent, 134);
    }

    /**
     * Forwards the link data; the result returns under request code 133 and the link is then
     * reprocessed.
     */
    private void startUpgrade(Intent getIntent) {
        Logger.logDebug("[LockdownLauncherActivity] [startUpgrade] begins");
        Intent upgradeIntent = new Intent(this, UpgradeActivity.class);
        upgradeIntent.setData(getIntent.getData());
        startActivityForResult(upgradeIntent, 133);
    }

    /**
     * For an archived tenant, stops workflow and replication work for the device, clears its
     * tenant state and login, and clears its flag. It then closes and drops the device's sessions.
     * Unlike the blocked path, it resets tenant state rather than device state and logs the tenant
     * out.
     */
    private void showTenantArchivedMsg(String deviceId) {
        Logger.logDebug("[LockdownLauncherActivity][showTenantArchivedMsg] showing");
        hideLoadingUI();
        workFlowSyncHandlerV1.cancelTaskGroups(deviceId);
        replicationManager.cancelReplications(deviceId);
        uiHelper.showToastResource(R.string.tenant_archived_short_message, Toast.LENGTH_SHORT);
        globalSettingsManager.resetTenantState(deviceId);
        globalSettingsManager.setTenantLoggedIn(deviceId, false);
        appConfig.disableDeviceIdFlag(deviceId);
        closeActivity();
        multiAppsManager.clearSessionsForDevice(deviceId);
    }

    /**
     * For a blocked device, runs the same teardown as the archived path, but resets device state
     * and leaves the tenant login flag untouched.
     */
    private void showBlockedDeviceMsg(String deviceId) {
        Logger.logDebug("[LockdownLauncherActivity][showBlockedDeviceMsg] showing");
        hideLoadingUI();
        workFlowSyncHandlerV1.cancelTaskGroups(deviceId);
        replicationManager.cancelReplications(deviceId);
        uiHelper.showToastResource(R.string.lockdown_app_not_available_msg, Toast.LENGTH_SHORT);
        globalSettingsManager.resetDeviceState(deviceId);
        appConfig.disableDeviceIdFlag(deviceId);
        closeActivity();
        multiAppsManager.clearSessionsForDevice(deviceId);
    }

    /**
     * Asks the user whether to close the open app. The app name is bolded with HTML, inserted into
     * the message string and rendered with HtmlCompat's legacy mode. Close ends the session and
     * syncs just that app; cancel runs a full catalogue sync and retries the launch. No dialog
     * appears when the app record or its name is missing.
     */
    private void showDialogToCloseAppsSingleApp(int appId, String envId) {
        AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appId, expectedDeviceId, envId);
        if (appConfigInfo != null) {
            String appName = appConfigInfo.getAppName();
            if (appName != null) {
                String message = "<b>" + appName + "</b>";
                message = getString(R.string.close_opened_app_dialog_message, message);
                Spanned closeStr = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY);
                final View.OnClickListener closeBtnCallback = v -> {
                    multiAppsManager.closeSession(expectedDeviceId, appId, envId);
                    catalogueController.syncApp(expectedDeviceId, appId, envId);
                };
                final View.OnClickListener canceBtnCallback = v -> {
                    catalogueController.startCatalogSync(expectedDeviceId);
                    launchAppIfExists();
                };
                dialogHelper.showType1SpannedDialog(this, R.drawable.ic_download, getString(R.string.close_opened_app_dialog_title),
                        closeStr,
                        getString(R.string.dialog_btn_close_app), 0, closeBtnCallback, 0, getString(R.string.dialog_content_cancel_btn), 0,
                        canceBtnCallback, 0);
            }
        }
    }
}
