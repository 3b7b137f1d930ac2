/*
 * Takes a request to open one catalogue app, named by app id, device id and environment id in the
 * launching intent, and either launches that app or sends it through the catalogue. onCreate first
 * hands off to the agent upgrade or the tenant upgrade activity when one is needed, and both
 * results come back through onActivityResult into the same handleIntentData path. That path checks
 * whether the device was deleted, blocked or archived. With the locked catalog off it launches
 * from local data; with it on it queues an app-state task and acts on the answer in
 * handleAppState. Messenger messages (from onCreate to onDestroy) and local broadcasts (from
 * onResume to onPause) can start the launch again, show upgrade dialogs or tear down a device. The
 * app identity fields are shared by the launch, dialog and message-handling methods.
 */
package net.quaritor.snap.ui.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import catalogue.CatalogueController;
import com.google.inject.Inject;

import dialogs.DialogStyle;

import java.util.List;

import messaging.AppMessenger;
import messaging.Message2;
import messaging.Message;
import messaging.MessageSubscriber;

import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.database.UserInfoDaoHelper;
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper;
import net.quaritor.snap.database.WorkflowViewsInfoDaoHelper;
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
import net.quaritor.snap.ui.activities.fragments.DeviceCatalogData;
import net.quaritor.snap.utils.AppStateResponse;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.AppTypeUtils;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.MultiTenantUtils;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.SnapUtils;
import net.quaritor.snap.utils.UiHelper;
import net.quaritor.snap.utils.WorkScheduler;

import preferences.AppSharedPreferences;
import registration.DeviceRegistrationManager;
import login.DeviceLogin;

/**
 * All launch apps request are received by this component
 * It can receive the sync completion event and displays the latest app to the user
 */
public class ShortcutHandlerActivity extends AppCompatActivity implements BackPressListener, AppStateListener {

    /**
     * Widgets
     */
    private Dialog baseDialog;

    /**
     * Calculated Element values
     */
    private String deviceId;
    /**
     * Read from the INTENT_EXTRA_APP_ENVIRONMENT_ID extra; when that is null or empty,
     * resolveIntentData falls back to the device's Production environment for the app, and the
     * field stays unset if none matches.
     */
    private String environmentId;
    /**
     * Bundle.getInt gives 0 when the appId extra is absent, so a request without that extra looks
     * up app 0.
     */
    private int appId;
    /**
     * Only passed on to CatalogueActivity in handleShortcut; it is never used for lookups.
     */
    private String appName;
    /**
     * Launch-source marker, replaced by INTENT_EXTRA_PARENT when the intent carries it. It is
     * forwarded to the IdP login, to multiAppsManager.launchApp and to the catalogue intent.
     */
    private String parent = "APP_SOURCE_SHORTCUT";
    /**
     * Filled by isTenantUpgradeRequired in onCreate and then put into the TenantUpgradeActivity
     * intent, so it must be resolved before startTenantUpgrade runs.
     */
    private TenantUpgradeDetail tenantUpgradeDetail;

    @Inject
    private UserInfoDaoHelper userInfoDaoHelper;
    @Inject
    private DeviceIdStore appConfig;
    @Inject
    private WorkScheduler workManagerHelper;
    @Inject
    private GsonHelper gsonHelper;

    @Inject
    private MultiTenantUtils multiTenantUtils;

    @Inject
    private WorkFlowSyncHandler workFlowSyncHandlerV1;

    @Inject
    private AppMessenger appMessenger;

    @Inject
    private AppSharedPreferences appSharedPreferences;

    /**
     * Helpers
     */
    @Inject
    private EventLogsDaoHelper eventLogsDaoHelper;
    @Inject
    private DialogFactory dialogHelper;
    @Inject
    private UiHelper uiHelper;
    @Inject
    private LoggingStorageUtils loggingStorageUtils;
    @Inject
    private LoginHelper loginHelper;
    @Inject
    private WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper;
    @Inject
    private WorkflowViewsInfoDaoHelper workflowViewsInfoDaoHelper;
    @Inject
    private AppTypeUtils appTypeUtils;
    @Inject
    private DeviceCatalogData deviceCatalogData;
    @Inject
    private AppConfigDao appConfigDao;
    @Inject
    private ApplicationUpgradeUtils applicationUpgradeUtils;
    @Inject
    private TenantUpgradeResolver tenantUpgradeResolver;
    @Inject
    private MultiAppsManager multiAppsManager;
    @Inject
    private ReplicationManager replicationManager;
    @Inject
    private GlobalSettingsManager globalSettingsManager;
    @Inject
    private BackPressRegistrar backPressHandler;
    @Inject
    private DeviceRegistrationManager deviceRegistrationManager;
    @Inject
    private AppSyncManager appSyncManager;

    @Inject
    private IdpLoginHelper idpLoginHelper;

    @Inject
    private TaskPoolManager taskPoolManager;

    @Inject
    private CatalogueController catalogueController;


    /**
     * Non-null only after showLoadingUI has run; the instance that onCreate obtains from
     * AndroidProgressDialog is not stored here.
     */
    private AndroidProgressDialog androidProgressDialog;

    /**
     * Subscribed in onCreate and unsubscribed in onDestroy. Each message type either re-runs the
     * launch for the matching app, shows a dialog or spinner, or tears down a device container.
     */
    private final MessageSubscriber messageSubscriber = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(final Message2 message) {
            // The handling is posted to the UI thread because every branch can show dialogs,
            // toasts or the spinner.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (message.getType()) {
                        case "FORCE_UPDATE_APP": {
                            showUpgradeDialog();
                            break;
                        }
                        case "PRIORITY_APP_NOT_FOUND": {
                            // The extras are cast without checks, so the message must carry all
                            // three: a null deviceId makes equalsIgnoreCase throw, and a null
                            // appId makes the int unboxing throw.
                            final String deviceId = (String) message.getExtra("deviceId");
                            final int appId = (int) message.getExtra("appId");
                            final String environmentId = (String) message.getExtra("environmentId");
                            // Reacts only when the message is about the app this activity was
                            // opened for. Device ids are compared ignoring case and environment
                            // ids exactly; for example, "DEV1"/42/"env7" matches a shortcut for
                            // "dev1"/42/"env7".
                            if (deviceId.equalsIgnoreCase(getShortcutDeviceId()) && appId == getAppId() && environmentId.equals(getEnvironmentId())) {
                                launchAppIfExists();
                            }
                            break;
                        }
                        case "CATALOG_UPDATE": {
                            final int appId = (int) message.getExtra("appId");
                            final String deviceId = (String) message.getExtra("deviceId");
                            final String environmentId = (String) message.getExtra("environmentId");
                            if (deviceId.equalsIgnoreCase(getShortcutDeviceId()) && appId == getAppId() && environmentId.equals(getEnvironmentId())) {
                                launchAppIfExists();
                            }
                            // Thanks to short-circuit evaluation, the APP_ONLY_SYNC extra is
                            // unboxed only when the status is APP_UPDATE_SUCCESS, so that extra is
                            // needed only on success messages.
                            if ("APP_UPDATE_SUCCESS".equals(message.getExtra("status")) && (boolean) message.getExtra("APP_ONLY_SYNC")) {
                                // The name is looked up with the app, device and environment
                                // carried by the message, not with the activity's fields, so the
                                // toast names whichever app was updated.
                                final String message = getString(R.string.app_update_success_toast, appConfigDao.getAppDetailById(appId, deviceId, environmentId).getAppName());
                                uiHelper.showToast(message, Toast.LENGTH_SHORT);
                            }
                            break;
                        }
                        // Uses the appId and environmentId from the message, but
                        // showDialogToCloseAppsSingleApp looks the app up under the activity's own
                        // deviceId.
                        case "SHOW_DIALOG_CLOSE_OPENED_APPS_SINGLE_APP": {
                            final int appId = (int) message.getExtra("appId");
                            final String environmentId = (String) message.getExtra("environmentId");
                            showDialogToCloseAppsSingleApp(appId, environmentId);
                            break;
                        }
                        // Matches on the device alone, so the end of any catalogue update for this
                        // device re-runs the launch check for the shortcut's app.
                        case "CATALOG_UPDATE_COMPLETE": {
                            final String deviceId = (String) message.getExtra("deviceId");
                            if (deviceId.equalsIgnoreCase(getShortcutDeviceId())) {
                                launchAppIfExists();
                            }
                            break;
                        }
                        case "CATALOG_COMMAND_EXECUTION_BEGINS": {
                            final String deviceId = (String) message.getExtra("deviceId");
                            if (deviceId.equalsIgnoreCase(getShortcutDeviceId())) {
                                // The spinner is skipped for a device that is deleted or blocked,
                                // because the teardown paths for such devices finish the activity
                                // anyway.
                                if (!getAppConfig().isDeviceDeleted(deviceId) && !getDeviceRegistrationManager().isDeviceBlocked(deviceId)) {
                                    showLoadingUI();
                                }
                            }
                            break;
                        }
                        // Acts on whatever device the message names, which need not be this
                        // shortcut's device; the handler also finishes this activity.
                        case "DELETE_DEVICE_CONTAINER": {
                            final String deviceId = (String) message.getExtra("deviceId");
                            deviceDeviceUserTaskCallbackReceived(deviceId);
                            break;
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before anything that touches an @Inject field, since every line after it
        // depends on those fields.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        backPressHandler.registerBackPressCallback(this, this);
        // Resets the shared progress-dialog singleton and binds a fresh instance to this activity
        // before any spinner is shown.
        AndroidProgressDialog.resetInstance();
        AndroidProgressDialog.getInstance(this);
        appMessenger.subscribe(messageSubscriber);
        // The agent upgrade takes priority over the tenant upgrade. isTenantUpgradeRequired is
        // only evaluated when no agent upgrade is due, and it also stores tenantUpgradeDetail for
        // startTenantUpgrade.
        if (applicationUpgradeUtils.shouldUpgrade()) {
            startUpgrade(getIntent());
        } else if (isTenantUpgradeRequired()) {
            startTenantUpgrade(getIntent());
        } else {
            handleIntentData(getIntent());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 133 comes from startUpgrade and 134 from startTenantUpgrade. Either way the flow resumes
        // with the returned data whatever the resultCode; null or extra-less data leaves the
        // identity fields as they were.
        if (requestCode == 133 || requestCode == 134) {
            onUpgradeComplete(data);
        }
    }

    /**
     * Registered in onResume for "new-apps-not-available-event"; it shows the same force-update
     * dialog as the FORCE_UPDATE_APP message.
     */
    private BroadcastReceiver upgradeSnapBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            showUpgradeDialog();
        }
    };

    /**
     * One receiver instance is registered in onResume under seven separate filters and dispatches
     * on the action. Every branch reads the device id from the broadcast itself, which may differ
     * from this shortcut's device.
     */
    private BroadcastReceiver deviceIdRedundantReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action != null) {
                // Deleted devices and deleted tenants both go to showDeleteDeviceMsg, which queues
                // background deletion instead of closing the activity directly.
                if (action.equalsIgnoreCase("INTENT_DEVICE_DELETED") ||
                    action.equalsIgnoreCase("INTENT_INACTIVE_DEVICE_DELETED") ||
                    action.equalsIgnoreCase("INTENT_TENANT_DELETED")) {
                    final String deviceId = intent.getStringExtra("deviceId");
                    showDeleteDeviceMsg(deviceId);
                } else {
                    if (action.equalsIgnoreCase("INTENT_DEVICE_BLOCKED") ||
                        action.equalsIgnoreCase("INTENT_INACTIVE_DEVICE_BLOCKED")) {
                        final String deviceId = intent.getStringExtra("deviceId");
                        showBlockedDeviceMsg(deviceId);
                    } else {
                        if (action.equalsIgnoreCase("INTENT_TENANT_DELETED")) {
                            final String deviceId = intent.getStringExtra("deviceId");
                            showDeleteDeviceMsg(deviceId);
                        } else {
                            if (action.equalsIgnoreCase("INTENT_TENANT_ARCHIVED") ||
                                action.equalsIgnoreCase("INTENT_INACTIVE_TENANT_ARCHIVED")) {
                                final String deviceId = intent.getStringExtra("deviceId");
                                showTenantArchivedMsg(deviceId);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Offers one of two dialogs. If upgrades are blocked for this device, a single OK button only
     * closes the activity; otherwise Update opens the store and Cancel closes. Nothing is shown
     * once the activity is finishing.
     */
    private void showUpgradeDialog() {
        if (isActivityNotSuitableForUI()) {
            return;
        }

        hideLoadingUI();
        // deviceId is still null when this runs before resolveIntentData, for example during an
        // upgrade hand-off, and then the two-button variant is used.
        if (deviceId != null && globalSettingsManager.isUpgradeBlocked(deviceId)) {
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    closeActivity();
                }
            };

            dialogHelper.showSingleButtonDialog(this, // context
                    R.drawable.ic_upgrade, // imageResource
                    getString(R.string.force_update_app_title), // title
                    getString(R.string.force_update_app_message), // message
                    getString(R.string.button_ok), // positiveButtonTitle
                    0,
                    onClickListener, // positiveButtonCallback
                    0,
                    DialogStyle.DEFAULT); // style
            return;
        }

        final View.OnClickListener positiveButtonCallback = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    // The default store URI is built from this package name, and a stored
                    // "marketAppUrl" preference replaces it when one is present.
                    String pUrl = "market://details?id=" + getPackageName();
                    pUrl = PreferenceUtils.getString(PreferenceUtils.getSharedPreferences(ShortcutHandlerActivity.this), "marketAppUrl", pUrl);
                    final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
                    startActivity(playStoreIntent);
                    // Running apps are closed and the task finished only after the store intent
                    // has started, so a failed start leaves them untouched.
                    multiAppsManager.closeAllApps();
                    closeActivity();

                } catch (final Exception res) {
                    Logger.logError("[LockdownLauncherActivity][showForceUpdateDialoge]res:" + res);
                    showContactAdminDialog();
                }
            }
        };

        final View.OnClickListener negativeButtonCallback = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                closeActivity();
            }
        };

        final String title = getString(R.string.force_update_app_title);
        final String message = getString(R.string.force_update_app_message);
        final String positiveButtonTitle = getString(R.string.force_update_app_button);
        final String neutralButtonTitle = getString(R.string.text_cancel);
        final int imageResource = R.drawable.ic_upgrade;
        dialogHelper.showStyledTwoButtonDialog(this, // context
                imageResource, // imageResource
                title, // title
                message, // message
                positiveButtonTitle, // positiveButtonTitle
                0,
                positiveButtonCallback, // positiveButtonCallback
                0,
                neutralButtonTitle, // negativeButtonTitle
                0,
                negativeButtonCallback, // negativeButtonCallback
                0,
                DialogStyle.DEFAULT); // style

    }

    /**
     * Hides the loading UI
     */
    private void hideLoadingUI() {
        // Dismisses only a spinner that is currently showing, so it can be called repeatedly and
        // before any spinner exists.
        if (androidProgressDialog != null && androidProgressDialog.isShowing()) {
            androidProgressDialog.dismiss();
        }
    }

    /**
     * Shows the loading UI
     */
    private void showLoadingUI() {
        if (isActivityNotSuitableForUI()) {
            return;
        }
        // Any spinner already showing is dismissed and the singleton reset, so that show() builds
        // a new dialog bound to this activity rather than reusing an old one.
        if (androidProgressDialog != null && androidProgressDialog.isShowing()) {
            androidProgressDialog.dismiss();
        }
        AndroidProgressDialog.resetInstance();
        androidProgressDialog = AndroidProgressDialog.getInstance(this);
        androidProgressDialog = androidProgressDialog.show(this, getString(R.string.fetch_app_info), true, false, null, null);
    }

    private void showContactAdminDialog() {
        if (isActivityNotSuitableForUI()) {
            return;
        }

        final View.OnClickListener positiveButtonCallback = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                closeActivity();
            }
        };
        final String title = getString(R.string.cannot_upgrade_snap);
        final String message = getString(R.string.contact_system_admin);
        final String positiveButtonTitle = getString(R.string.button_ok);
        final int imageResource = R.drawable.ic_upgrade;
        dialogHelper.showSingleButtonDialog(this, // context
                imageResource, // imageResource
                title, // title
                message, // message
                positiveButtonTitle, // positiveButtonTitle
                0,
                positiveButtonCallback, // positiveButtonCallback
                0,
                DialogStyle.DEFAULT); // style

    }

    /**
     * getBaseContext is null before the activity is attached, and isFinishing is true after
     * finish; dialogs are skipped in both cases.
     */
    private boolean isActivityNotSuitableForUI() {
        return (getBaseContext() == null || isFinishing());
    }

    /**
     * Start Android Snap App upgrade activity
     *
     * @param intent
     */
    private void startUpgrade(final Intent intent) {
        Logger.logDebug("[ShortcutHandlerActivity] [startUpgrade] begins");
        final Intent upgradeIntent = new Intent(this, UpgradeActivity.class);
        // The launch extras are copied so the upgrade can return them as result data, which
        // onUpgradeComplete feeds back into handleIntentData.
        upgradeIntent.putExtras(intent);
        // Request code 133 is the one onActivityResult matches to resume after the agent upgrade.
        startActivityForResult(upgradeIntent, 133);
    }

    /**
     * start Tenant upgrade activity
     *
     * @param intent
     */
    private void startTenantUpgrade(final Intent intent) {
        Logger.logDebug("[LockdownLauncherActivity] [startTenantUpgrade] begins");
        final Intent upgradeIntent = new Intent(this, TenantUpgradeActivity.class);
        // The data URI, the launch extras and the resolved upgrade detail are passed on; the upgrade
        // hands them back (OPEN_CATALOGUE false) rather than opening the catalogue.
        upgradeIntent.setData(intent.getData());
        upgradeIntent.putExtras(intent);
        upgradeIntent.putExtra("OPEN_CATALOGUE", false);
        upgradeIntent.putExtra("TENANT_UPGRADE_DETAILS", tenantUpgradeDetail);
        // Request code 134 is matched in onActivityResult exactly like 133.
        startActivityForResult(upgradeIntent, 134);
    }

    /**
     * Resolves and extracts the intent data
     *
     * @param intent
     */
    private void resolveIntentData(final Intent intent) {
        // Without extras, every field keeps its previous value: appId 0, null ids and the default
        // parent on the first call.
        if (intent != null && intent.getExtras() != null) {
            appId = intent.getExtras().getInt("appId");
            deviceId = intent.getExtras().getString("deviceId");
            appName = intent.getExtras().getString("appName");
            environmentId = intent.getExtras().getString("INTENT_EXTRA_APP_ENVIRONMENT_ID");
            if (intent.hasExtra("INTENT_EXTRA_PARENT")) {
                parent = intent.getExtras().getString("INTENT_EXTRA_PARENT");
            }
            // The fallback takes the first stored entry whose app id string equals the int field
            // and whose environment type is "Production"; for example, appId 42 matches getAppId()
            // "42".
            if (environmentId == null || environmentId.isEmpty()) {
                for (final AppConfigInfo appConfigInfo : appConfigDao.getAppDetailsList(deviceId)) {
                    if (appConfigInfo.getAppId().equals(String.valueOf(appId)) && appConfigInfo.getEnvironmentType().equals("Production")) {
                        environmentId = appConfigInfo.getEnvironmentId();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns true if the device is deleted, blocked or archived, and each matching condition also
     * starts its own teardown. With the locked catalog enabled, only deletion is checked.
     */
    private boolean isDeviceDeletedOrDeactivated() {
        // Device settings are reset first, so that isLockedCatalogEnabled below reflects this
        // device.
        globalSettingsManager.resetDeviceSettings(deviceId);

        boolean isDeviceDeactivated = false;
        if (appConfig.isDeviceDeleted(deviceId)) {
            showDeleteDeviceMsg(deviceId);
            isDeviceDeactivated = true;
        }

        if (!globalSettingsManager.isLockedCatalogEnabled()) {
            if (deviceRegistrationManager.isDeviceBlocked(deviceId)) {
                showBlockedDeviceMsg(deviceId);
                isDeviceDeactivated = true;
            }

            if (deviceRegistrationManager.isTenantArchived(deviceId)) {
                showTenantArchivedMsg(deviceId);
                isDeviceDeactivated = true;
            }
        }

        if (!isDeviceDeactivated && appConfig.isDeviceDeleted(deviceId)) {
            showDeleteDeviceMsg(deviceId);
            isDeviceDeactivated = true;
        }

        return isDeviceDeactivated;
    }

    /**
     * Handles the intent data from different call backs
     *
     * @param intent
     */
    private void handleIntentData(final Intent intent) {
        // Auto-login tenants are signed in before the shortcut's device is resolved and checked.
        loginHelper.loginAllAutoLoginTenants();

        resolveIntentData(intent);
        // A shortcut to an app missing from local config shows a toast, moves the task back and
        // finishes; setContentView is not reached in that case.
        final AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);
        if (appConfigInfo == null) {
            uiHelper.showToast(getString(R.string.app_not_exists), Toast.LENGTH_SHORT);
            moveTaskToBack(true);
            closeActivity();
            return;
        }
        // The layout is set only once the app is known to exist locally.
        setContentView(R.layout.activity_shortcut);
        if (isDeviceDeletedOrDeactivated()) {
            return;
        }

        // Without the locked catalog the app is launched from local data. With it, the shortcut's
        // device becomes current and the server is asked for the app state, whose answer arrives
        // in handleAppState or handleAppStateFailure.
        if (!globalSettingsManager.isLockedCatalogEnabled()) {
            launchAppIfExists();
        } else {
            appConfig.setCurrentDeviceId(deviceId);
            appConfig.setCurrentTenantName(appConfig.getTenantName(deviceId));
            // Clears the remembered last app only when it is exactly this app on this device and
            // environment. Both deviceId and environmentId must be non-null here, because equals
            // is called on them.
            if (deviceId.equals(appConfig.getLastAppDeviceId()) && appId == appConfig.getLastAppId() && environmentId.equals(appConfig.getLastAppEnvironmentId())) {
                appConfig.setLastAppId(-1);
                appConfig.setLastAppEnvironmentId("");
            }
            showLoadingUI();
            getAppVersionStatus();
        }
    }

    /**
     * Get the app latest as per server
     */
    private void getAppVersionStatus() {
        // Re-reads the app from local config, since it can change between the check in
        // handleIntentData and this call.
        final AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);
        if (appConfigInfo == null) {
            Logger.logError("[ShortcutHandlerActivity][getAppVersionStatus] appConfigInfo is null");
            uiHelper.showToast(getString(R.string.lockdown_app_not_available_msg), Toast.LENGTH_SHORT);
            closeActivity();
            return;
        }

        // The task reports back to this activity through the AppStateListener methods.
        final AppStateSyncTask appStateTask = new AppStateSyncTask(appConfigInfo, this);
        try {
            // The group key is per device, for example "dev1_APP_STATE_TASK_GROUP", so state
            // requests for one device share one parallel group. A failure to create the group is
            // only logged.
            taskPoolManager.addTask(deviceId + "_APP_STATE_TASK_GROUP", appStateTask, ParallelTaskGroup.class);
        } catch (final IllegalAccessException | InstantiationException e) {
            Logger.logException("[ShortcutHandlerActivity][getAppVersionStatus] error", e);
        }
    }

    /**
     * A null or unparsable response launches the local copy. Error code 486 is checked before any
     * status and shows the obsolete-app dialog. "Updated" starts a priority sync. "Active" either
     * runs the new state as a command or launches. Any other server state that differs from the
     * stored status is handed to the catalogue as a command.
     */
    @Override
    public void handleAppState(final String responseAppState, final AppConfigInfo appConfigInfo) {

        if (responseAppState != null) {
            final AppStateResponse getAppVersionStatusResponse = gsonHelper.fromJson(responseAppState, AppStateResponse.class);

            if (getAppVersionStatusResponse != null) {

                final String state = getAppVersionStatusResponse.getStatus();
                final ErrorResponse errorResponse = getAppVersionStatusResponse.getError();

                // A sync still running for the device is reset first, so that it does not continue
                // for an app that cannot be used.
                if (errorResponse != null && 486 == errorResponse.getCode()) {
                    if (catalogueController.isSyncInProgress(deviceId)) {
                        catalogueController.resetSync(deviceId);
                    }

                    showNonCompatibleAgentDialog(appConfigInfo);
                    writeEventLogForceUpgradeRequired(appConfigInfo);
                } else if ("Updated".equals(state)) {
                    // Repeated taps while a sync runs, or while the close-apps dialog is waiting,
                    // are ignored with a toast or a log line.
                    final boolean isAppSyncInProgress = catalogueController.isSyncInProgress(deviceId);
                    if (isAppSyncInProgress) {
                        uiHelper.showToastResource(R.string.error_message_app_sync_in_progress, Toast.LENGTH_SHORT);
                        Logger.logDebug("[ShortcutHandlerActivity][handleAppState] app sync is syncing for deviceId: " + deviceId + " on clicking app appId: "
                            + appConfigInfo.getAppId() + " environmentId: " + appConfigInfo.getEnvironmentId());
                        return;
                    }
                    final boolean isAppCloseDialogVisible = (catalogSyncCloseAppDialog1 != null && catalogSyncCloseAppDialog1.isShowing());
                    if (catalogueController.hasPendingSync(deviceId) && isAppCloseDialogVisible) {
                        Logger.logDebug("[ShortcutHandlerActivity][handleAppState] app close dialog is already visible to user to take action hence dismissing the click");
                        return;
                    }
                    Logger.logDebug("[ShortcutHandlerActivity][handleAppState] fetching apps deviceId: " + deviceId + " on clicking app appId: " + appConfigInfo.getAppId()
                        + " environmentId: " + appConfigInfo.getEnvironmentId());
                    // Clears the sync state before fetchAppLatest, whose own guards would
                    // otherwise stop on a stale pending sync.
                    catalogueController.resetSync(deviceId);
                    fetchAppLatest(appConfigInfo);
                } else if ("Active".equals(state)) {
                    Logger.logDebug("[ShortcutHandlerActivity][handleAppState] opening existing app deviceId: " + deviceId + " on clicking app appId: " + appConfigInfo.getAppId()
                        + " environmentId: " + appConfigInfo.getEnvironmentId());
                    //if the stored state differs from the latest one, execute the state command
                    hideLoadingUI();
                    // appConfigInfo.getStatus() must not be null, or equals throws.
                    if (!appConfigInfo.getStatus().equals(state)) {
                        Logger.logDebug("[ShortcutHandlerActivity][handleAppState] executing other command deviceId: " + appConfigInfo.getDeviceId() + " on clicking app appId: " + appConfigInfo.getAppId()
                            + " environmentId: " + appConfigInfo.getEnvironmentId());
                        // The catalogue controller applies the server state using the stored row's
                        // version, device and environment.
                        final AppSummary appSummary = new AppSummary(state, appConfigInfo.getAppId(), appConfigInfo.getAppVersion(), appConfigInfo.getDeviceId(), appConfigInfo.getEnvironmentId());
                        catalogueController.onAppCommandState(appSummary);

                    } else {
                        launchAppIfExists();
                    }
                } else if (!appConfigInfo.getStatus().equals(state)) {            // for other command execution
                    Logger.logDebug("[ShortcutHandlerActivity][handleAppState] executing other command deviceId: " + deviceId + " on clicking app appId: " + appConfigInfo.getAppId()
                        + " environmentId: " + appConfigInfo.getEnvironmentId());
                    final AppSummary appSummary = new AppSummary(state, appConfigInfo.getAppId(), appConfigInfo.getAppVersion(), deviceId, appConfigInfo.getEnvironmentId());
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
                // The JSON body did not map to an AppStateResponse, so the local copy is launched
                // as if the request had failed.
                Logger.logError("[ShortcutHandlerActivity][handleAppState] getAppVersionStatusResponse is null, launching existing installed app on the device");
                hideLoadingUI();
                launchAppIfExists();
            }
        } else {
            Logger.logError("[ShortcutHandlerActivity][handleAppState] GetAppVersionStatus API response is null, launching existing installed app on the device");
            hideLoadingUI();
            launchAppIfExists();
        }
    }

    /**
     * Posted to the UI thread so the dialog can be shown whichever thread delivers the state. OK
     * hides the spinner and calls finish, which finishes only this activity, unlike closeActivity.
     */
    private void showNonCompatibleAgentDialog(final AppConfigInfo appConfigInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogHelper.showSingleButtonDialog(ShortcutHandlerActivity.this, // context
                        0,
                        getString(R.string.cannot_use_obsolete_app_title), // title
                        getString(R.string.cannot_use_obsolete_app_body, appConfigInfo.getAppName()), // message
                        getString(R.string.button_ok), // positiveButtonTitle
                        0,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                hideLoadingUI();
                                finish();
                            }
                        }, // positiveButtonCallback
                        0,
                        DialogStyle.DEFAULT); // style
            }
        });
    }

    /**
     * Stores an ERROR event in the APP category under el_catalog_refresh_non_compatible_apps, with
     * the app name as its argument, tied to the shortcut's device.
     */
    private void writeEventLogForceUpgradeRequired(final AppConfigInfo appConfigInfo) {
        final EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
        eventLogBuilder.setAppId(appConfigInfo.getAppId());
        eventLogBuilder.setAppName(appConfigInfo.getAppName());
        eventLogBuilder.setAppVersion(appConfigInfo.getAppVersion());
        eventLogBuilder.setClassName("ShortcutHandlerActivity");
        eventLogBuilder.setMethodName("handleAppState");
        eventLogBuilder.setEnvironmentId(appConfigInfo.getEnvironmentId());
        eventLogBuilder.setEnvironmentName(appConfigInfo.getEnvironmentName());
        eventLogBuilder.setThreadId(Thread.currentThread().getId());
        eventLogBuilder.setLogCategory(LogCategory.APP);
        eventLogBuilder.setLogLevel(LogLevel.ERROR);
        final EventLog eventLog = EventLog.createWithArgument("el_catalog_refresh_non_compatible_apps", deviceId, eventLogBuilder, appConfigInfo.getAppName());
        eventLogsDaoHelper.saveLog(eventLog);
    }

    /**
     * When the state request fails, the installed copy is launched instead of blocking the user.
     */
    @Override
    public void handleAppStateFailure(final AppConfigInfo appConfigInfo) {
        Logger.logError("[ShortcutHandlerActivity][handleAppStateFailure] Launching existing installed app on the device");
        hideLoadingUI();
        launchAppIfExists();
    }

    /**
     * Holds the most recent close-apps dialog so that handleAppState and fetchAppLatest can ignore
     * taps while it is still showing.
     */
    Dialog catalogSyncCloseAppDialog1 = null;

    /**
     * Returns silently when the app or its name is missing, so no dialog appears for an unknown
     * app.
     */
    private void showDialogToCloseAppsSingleApp(final int appId, final String environmentId) {
        final AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);
        if (appConfigInfo == null) {
            return;
        }
        final String appName = appConfigInfo.getAppName();
        if (appName == null) {
            return;
        }

        // The app name is wrapped in <b> tags and converted with HtmlCompat, so it shows in bold
        // in the message.
        final String message = getString(R.string.close_opened_app_dialog_message, "<b>" + appName + "</b>");
        final Spanned spannedMessage = HtmlCompat.fromHtml(message, 0);

        final View.OnClickListener positiveButtonCallback = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Close app shuts the running instance before syncing it again; Cancel drops the
                // pending sync and launches the existing copy.
                multiAppsManager.closeApp(deviceId, appId, environmentId);
                catalogueController.syncApp(deviceId, appId, environmentId);
            }
        };

        final View.OnClickListener negativeButtonCallback = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                catalogueController.resetSync(deviceId);
                launchAppIfExists();
            }
        };

        catalogSyncCloseAppDialog1 = dialogHelper.showTwoButtonDialog(this, R.drawable.ic_download,
                getString(R.string.close_opened_app_dialog_title), spannedMessage,
                getString(R.string.dialog_btn_close_app), 0, positiveButtonCallback, 0,
                getString(R.string.dialog_content_cancel_btn), 0, negativeButtonCallback, 0);
    }

    /**
     * Clears the optional-upgrade prompt flag, then uses the device's stored last error. With no
     * error, an agent version below the compatible version (for example 120 below 125) shows the
     * optional upgrade dialog; otherwise the app launches. Error code 486 also shows the dialog,
     * and any other error leaves things as they are after hiding the spinner.
     */
    private void launchAppIfExists() {
        hideLoadingUI();
        final ErrorResponse errorResponse = globalSettingsManager.getLastError(deviceId);
        appSharedPreferences.setOptionalUpgradePrompted(deviceId, false);
        if (errorResponse == null) {
            if (SnapUtils.getAppVersionCode(this) < appSharedPreferences.getCompatibleAgentVersion(deviceId)) {
                showOptionalUpgradeDialog();
            } else {
                launchAppWithoutErrors();
            }

        } else if (errorResponse.getCode() == 486) {
            showOptionalUpgradeDialog();
        }
    }

    /**
     * Launches only an app whose stored status is "Active"; "Paused" gives a toast and moves the
     * task back, and any other status launches nothing. The activity is closed in every case once
     * the app was found.
     */
    private void launchAppWithoutErrors() {
        final AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);
        if (appConfigInfo == null) {
            uiHelper.showToast(getString(R.string.app_not_exists), Toast.LENGTH_SHORT);
            moveTaskToBack(true);
            closeActivity();
            return;
        }
        if ("Paused".equals(appConfigInfo.getStatus())) {
            uiHelper.showToast(getString(R.string.app_blocked), Toast.LENGTH_SHORT);
            moveTaskToBack(true);
        } else if ("Active".equals(appConfigInfo.getStatus())) {
            // Broadcasts to other launcher activities to finish before the new app is started.
            killRunningActivities();
            handleShortcut(appId, environmentId, deviceId, appName);
        }
        closeActivity();
    }

    /**
     * Dismissal is remembered per device and per compatible version string, for example "125", so
     * a later compatible version prompts again. A dismissed or suppressed prompt goes straight to
     * the launch.
     */
    private void showOptionalUpgradeDialog() {
        final long backendConfiguredCompatibleAgentVersion = appSharedPreferences.getCompatibleAgentVersion(deviceId);
        appSharedPreferences.setOptionalUpgradePrompted(deviceId, true);
        if (appSharedPreferences.isUpgradeReminderDismissed(deviceId, Long.toString(backendConfiguredCompatibleAgentVersion)) || globalSettingsManager.isOptionalUpgradeSuppressed(deviceId)) {
            launchAppWithoutErrors();
            return;
        }
        // Keeps a second checkbox dialog from stacking on one that is still showing; in that case
        // the call does nothing more.
        if (baseDialog == null || !baseDialog.isShowing()) {
            // the boolean tells whether the "do not show again" box is checked
            final DialogFactory.OnCheckboxDialogClickListener positiveButtonCallback = (view, isChecked) -> {
                if (isChecked) {
                    appSharedPreferences.setUpgradeReminderDismissed(deviceId, Long.toString(backendConfiguredCompatibleAgentVersion));
                }
                // Update finishes the task before opening the store; Cancel still launches the
                // app, after storing the dismissal if the box was checked.
                closeActivity();
                SnapUtils.openPlayStoreForUpdate(ShortcutHandlerActivity.this, getPackageName(), multiAppsManager);
            };
            final DialogFactory.OnCheckboxDialogClickListener negativeButtonCallback = (view, isChecked) -> {
                if (isChecked) {
                    appSharedPreferences.setUpgradeReminderDismissed(deviceId, Long.toString(backendConfiguredCompatibleAgentVersion));
                }
                launchAppWithoutErrors();
            };

            final String title = getString(R.string.dialog_snap_optional_update_title);
            final String message = getString(R.string.message_compatible_apps_not_supported);
            final String positiveButtonTitle = getString(R.string.dialog_btn_update);
            final String neutralButtonTitle = getString(R.string.dialog_content_cancel_btn);
            final String checkboxTitle = getString(R.string.donot_show_again);
            final int imageResource = R.drawable.ic_download;
            baseDialog = dialogHelper.showCheckboxDialog(this, // context
                    imageResource, // imageResource
                    title, // title
                    message, // message
                    checkboxTitle, // checkboxString
                    positiveButtonTitle, // positiveButtonTitle
                    0,
                    positiveButtonCallback, // positiveButtonCallback
                    0,
                    neutralButtonTitle, // negativeButtonTitle
                    0,
                    negativeButtonCallback, // negativeButtonCallback
                    0);
        }
    }

    /**
     * Fetches the app latest for the given app details
     *
     * @param appConfigInfo
     */
    private void fetchAppLatest(final AppConfigInfo appConfigInfo) {

        // The result is not returned here; the subscriber's PRIORITY_APP_NOT_FOUND and
        // CATALOG_UPDATE cases re-run launchAppIfExists when they match this app.
        final boolean isAppSyncing = catalogueController.isSyncInProgress(deviceId);
        if (isAppSyncing) {
            uiHelper.showToastResource(R.string.error_message_app_sync_in_progress, Toast.LENGTH_SHORT);
            Logger.logDebug("[ShortcutHandlerActivity][fetchAppLatest] app sync is syncing for deviceId: " + deviceId + " on clicking app appId: "
                + appConfigInfo.getAppId() + " environmentId: " + appConfigInfo.getEnvironmentId());
            return;
        }
        final boolean isAppCloseDialogVisible = (catalogSyncCloseAppDialog1 != null && catalogSyncCloseAppDialog1.isShowing());
        if (catalogueController.hasPendingSync(deviceId) && isAppCloseDialogVisible) {
            Logger.logDebug("[ShortcutHandlerActivity][fetchAppLatest] app close dialog is already visible to user to take action hence dismissing the click");
            return;
        }
        // Pending sync state is cleared so that the priority sync for this one app can start.
        catalogueController.resetSync(deviceId);
        catalogueController.startPriorityAppSync(deviceId, appId, environmentId, true);
    }

    /**
     * Throws the intent to handle the shortcut for the given appconfig details
     *
     * @param shortcutAppId
     * @param environmentId
     * @param deviceId
     * @param appName
     */
    private void handleShortcut(final int shortcutAppId, final String environmentId, final String deviceId, final String appName) {

        // The event message reads "sourceOfLaunch :appShortcut"; the app fields are left null, so
        // the event is recorded at tenant level.
        String sourceOfLaunch = "sourceOfLaunch :" + "appShortcut";
        final EventLog.EventLogBuilder builder = new EventLog.EventLogBuilder();
        builder.setAppId(null);
        builder.setAppName(null);
        builder.setAppVersion(null);
        builder.setClassName("ShortcutHandlerActivity");
        builder.setMethodName("handleShortcut");
        builder.setEnvironmentId(null);
        builder.setEnvironmentName(null);
        builder.setThreadId(Thread.currentThread().getId());
        builder.setLogLevel(LogLevel.INFO);
        builder.setLogCategory(LogCategory.TENANT);
        builder.setMessage(sourceOfLaunch);

        // With an active device session, workflow apps open through IdP login and other apps
        // through multiAppsManager, and then the pending-shortcut flag is cleared. Otherwise the
        // flag is set and the same identity extras go to CatalogueActivity under action
        // launchAppShortcut.
        if (appConfig.isDeviceSessionActive(deviceId)) {
            // An app id of -1 skips the event and the launch but still clears the pending flag.
            if (shortcutAppId != -1) {
                EventLog eventLog = EventLog.create("el_snap_launch_success", deviceId, builder);
                eventLogsDaoHelper.saveLog(eventLog);
                appConfig.setCurrentDeviceId(deviceId);
                appConfig.setCurrentTenantName(appConfig.getTenantName(deviceId));
                final AppType mAppEnableType = appTypeUtils.getAppType(deviceId, appId, environmentId);
                if (mAppEnableType == AppType.WORKFLOW_APP) {

                    idpLoginHelper.startIdpLoginActivity(this, deviceId, appId, environmentId, parent);
                } else {
                    multiAppsManager.launchApp(deviceId, appId, environmentId, parent, this);
                }

            }
            globalSettingsManager.setPendingShortcutLaunch(false, deviceId);
        } else {
            EventLog eventLog = EventLog.create("el_snap_launch_success", deviceId, builder);
            eventLogsDaoHelper.saveLog(eventLog);
            appConfig.setCurrentDeviceId(deviceId);
            appConfig.setCurrentTenantName(appConfig.getTenantName(deviceId));
            globalSettingsManager.setPendingShortcutLaunch(true, deviceId);
            final Intent intent = new Intent(this, CatalogueActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing CatalogueActivity to the front with the
            // new extras instead of stacking a copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("action", "launchAppShortcut");
            intent.putExtra("shortcutIntent", false);
            intent.putExtra("appId", shortcutAppId);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("appName", appName);
            intent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", environmentId);
            intent.putExtra("INTENT_EXTRA_PARENT", parent);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        }
    }

    /**
     * If any device ids remain, tenant order is rewritten to list positions 0, 1, 2, and so on,
     * and the first listed tenant becomes current; the list must then be non-empty for get(0).
     * After that the named device's data is deleted and the activities are shut down.
     */
    private void deviceDeviceUserTaskCallbackReceived(final String deviceId) {

        if (appConfig.getDeviceIds().size() > 0) {
            final List<DeviceLogin> tenantList1 = multiTenantUtils.getTenantList();
            for (int i = 0; i < tenantList1.size(); i++) {
                final DeviceLogin deviceLogin1 = tenantList1.get(i);
                appSharedPreferences.setTenantOrder(deviceLogin1.getDeviceId(), i);
            }

            final List<DeviceLogin> tenantList = multiTenantUtils.getTenantList();
            final String deviceId1 = tenantList.get(0).getDeviceId();
            appConfig.setCurrentDeviceId(deviceId1);
            appConfig.setCurrentTenantName(tenantList.get(0).getTenantName());
        }

        globalSettingsManager.deleteDeviceData(deviceId);
        closeActivity();
        killRunningActivities();
    }

    /**
     * finishAffinity finishes this activity and those below it with the same affinity in the task;
     * the zero transitions turn off the exit animation.
     */
    private void closeActivity() {
        finishAffinity();
        overridePendingTransition(0, 0);
    }

    /**
     * The action is sent through LocalBroadcastManager, so only receivers registered in this
     * process get it.
     */
    private void killRunningActivities() {
        final Intent intent = new Intent("INTENT_KILL_SELF_LOCKDOWN_LAUNCHER_FIRED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Event for upgrade completion
     *
     * @param data
     */
    private void onUpgradeComplete(final Intent data) {
        // The upgrade activities return the original launch extras, so the normal launch path runs
        // again with the same identity.
        handleIntentData(data);
    }

    @Override
    public void onBackPress() {
        // Back finishes only this activity, not the whole affinity as closeActivity does.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The subscriber is removed before teardown so no message starts UI work on a destroyed
        // activity, and the spinner is dismissed while the window still exists.
        appMessenger.unsubscribe(messageSubscriber);
        hideLoadingUI();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the registrations in onResume, so broadcasts are handled only while the activity
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(upgradeSnapBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceIdRedundantReceiver);
        // Tells the catalogue data that this shortcut's device moved to the background; onResume
        // reports the matching foreground move.
        deviceCatalogData.setMovedIntoBackground(deviceId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(upgradeSnapBroadcastReceiver, new IntentFilter("new-apps-not-available-event"));
        // Each action gets its own filter on the same receiver instance, whose dispatch inside
        // onReceive tells the actions apart.
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceIdRedundantReceiver, new IntentFilter("INTENT_DEVICE_DELETED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceIdRedundantReceiver, new IntentFilter("INTENT_INACTIVE_DEVICE_DELETED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceIdRedundantReceiver, new IntentFilter("INTENT_DEVICE_BLOCKED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceIdRedundantReceiver, new IntentFilter("INTENT_INACTIVE_DEVICE_BLOCKED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceIdRedundantReceiver, new IntentFilter("INTENT_TENANT_ARCHIVED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceIdRedundantReceiver, new IntentFilter("INTENT_INACTIVE_TENANT_ARCHIVED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceIdRedundantReceiver, new IntentFilter("INTENT_TENANT_DELETED"));
        deviceCatalogData.setMovedIntoForeground(deviceId);
    }

    /**
     * These accessors are used by the anonymous subscriber to read the current identity fields
     * when each message arrives.
     */
    private DeviceIdStore getAppConfig() {
        return appConfig;
    }

    private String getEnvironmentId() {
        return environmentId;
    }

    private int getAppId() {
        return appId;
    }

    private String getShortcutDeviceId() {
        return deviceId;
    }

    private DeviceRegistrationManager getDeviceRegistrationManager() {
        return deviceRegistrationManager;
    }

    /**
     * Cancels the device's workflow task groups and replications, resets its settings and removes
     * its id before closing this activity and the device's running apps.
     */
    private void showBlockedDeviceMsg(final String deviceId) {

        Logger.logDebug("[ShortcutHandlerActivity][showBlockedDeviceMsg] showing");
        hideLoadingUI();
        workFlowSyncHandlerV1.cancelTaskGroups(deviceId);
        replicationManager.cancelReplications(deviceId);
        uiHelper.showToastResource(R.string.lockdown_app_not_available_msg, Toast.LENGTH_SHORT);
        globalSettingsManager.resetDeviceSettings(deviceId);
        appConfig.removeDeviceId(deviceId);
        closeActivity();
        multiAppsManager.closeDeviceApps(deviceId);
    }

    /**
     * Same teardown as for a blocked device, except that the tenant is marked inactive and its
     * archived-tenant settings are reset instead of the device settings.
     */
    private void showTenantArchivedMsg(final String deviceId) {

        Logger.logDebug("[ShortcutHandlerActivity][showTenantArchivedMsg] showing");
        hideLoadingUI();
        workFlowSyncHandlerV1.cancelTaskGroups(deviceId);
        replicationManager.cancelReplications(deviceId);
        uiHelper.showToastResource(R.string.tenant_archived_short_message, Toast.LENGTH_SHORT);
        globalSettingsManager.setTenantActive(deviceId, false);
        globalSettingsManager.resetArchivedTenantSettings(deviceId);
        appConfig.removeDeviceId(deviceId);
        closeActivity();
        multiAppsManager.closeDeviceApps(deviceId);
    }

    /**
     * Does not close the activity itself. It queues a background delete job with the tenant name
     * found for this device id, empty if no tenant matches, and the stored user name.
     */
    private void showDeleteDeviceMsg(final String deviceId) {
        Logger.logDebug("[LockdownLauncherActivity][showDeleteDeviceMsg] showing");
        hideLoadingUI();
        uiHelper.showToastResource(R.string.lockdown_app_not_available_msg, Toast.LENGTH_SHORT);

        String schemeTenant = "";

        for (DeviceLogin tenantList : multiTenantUtils.getTenantList()) {
            if (deviceId.equals(tenantList.getDeviceId())) {
                schemeTenant = tenantList.getTenantName();
                break;
            }
        }

        final String userName = appSharedPreferences.getUserName(deviceId);
        workManagerHelper.enqueueDeleteDeviceUser(this, deviceId, schemeTenant, userName, "DELETE_TENANT", true, false);
    }

    /**
     * Stores the resolved detail in a field as a side effect, because startTenantUpgrade passes it
     * to the upgrade activity.
     */
    private boolean isTenantUpgradeRequired() {
        tenantUpgradeDetail = tenantUpgradeResolver.resolveTenantUpgradeDetail();
        return tenantUpgradeDetail.requiresUpgrade();
    }

}
