/*
 * Runs the main catalogue screen for one or more tenants, each kept as a device id in
 * DeviceIdStore. A swipe fragment shows the tenant pages, while the toolbar, options menu, bottom
 * bar and recents button follow the tenant whose id is currently stored. onCreate injects members,
 * asks for notification permission, builds the toolbar and swipe fragment, then routes the launch
 * intent's action; onNewIntent routes later intents the same way. Two message subscribers react to
 * tenant, PIN, login and app events, and logout paths broadcast a completion message that makes
 * the pager rebuild. For tenants marked MC managed, notification checks must pass before the
 * lockdown foreground service starts.
 */
package net.quaritor.snap.ui.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import userlist.UserListManager;

import messaging.Message2;
import messaging.MessageSubscriber;
import messaging.MessengerUtils;
import catalogue.CatalogueController;
import settings.DeviceRecord;
import dialogs.DialogStyle;
import preferences.AppSharedPreferences;
import net.quaritor.snap.R;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.database.UserInfoDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.AppSummary;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.appsyncmanager.AppSyncListener;
import net.quaritor.snap.module.appsyncmanager.AppSyncManager;
import net.quaritor.snap.module.enrollment.utils.ForceUpgradeHelper;
import net.quaritor.snap.module.enrollment.utils.LoginHelper;
import net.quaritor.snap.module.enrollment.utils.MobiControlHelper;
import net.quaritor.snap.module.idplogin.IdpLoginHelper;
import net.quaritor.snap.module.lockdown.service.MCLockdownService;
import net.quaritor.snap.module.lockdown.utils.MCCallbacksHandler;
import net.quaritor.snap.module.lockdown.utils.MCLockdownHelper;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.multiapps.MultiAppsFileUtils;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.ui.activities.fragments.DeviceCatalogData;
import net.quaritor.snap.ui.activities.fragments.DeviceLoginFragmentData;
import net.quaritor.snap.ui.activities.fragments.DeviceSwipeFragment;
import net.quaritor.snap.ui.views.CirclePageIndicator;
import net.quaritor.snap.utils.DialogHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.MultiTenantUtils;
import net.quaritor.snap.utils.NotificationHelper;
import net.quaritor.snap.utils.PreferenceUtils;

import org.jetbrains.annotations.NotNull;

public class CatalogueActivity extends BaseActivity {
    /**
     * Window in milliseconds after the first back press during which a second press exits;
     * onBackPress posts the reset with this delay.
     */
    public static final int DOUBLE_BACK_DELAY = 2000;
    /**
     * True from the first back press until DOUBLE_BACK_DELAY has passed; read by onBackPress to
     * tell a first press from a second one.
     */
    boolean doubleBackToExitPressedOnce = false;
    @Inject
    private CatalogueController catalogueController;
    /**
     * Holds only the most recent dialog created by showAppCheckProgressBar;
     * hideAppCheckProgressBar dismisses that one.
     */
    private ProgressDialog appCheckProgressDialog;
    private CirclePageIndicator circlePageIndicator;
    @Inject
    private AppSharedPreferences appSharedPreferences;
    @Inject
    private AppSyncManager appSyncManager;
    @Inject
    private UserListManager userListManager;
    @Inject
    private ReplicationManager replicationManager;
    @Inject
    private WorkFlowSyncHandler workFlowSyncHandlerV1;
    @Inject
    private UserInfoDaoHelper userInfoDaoHelper;
    @Inject
    private IdpLoginHelper idpLoginHelper;
    @Inject
    private DeviceLoginFragmentData deviceLoginFragmentData;
    @Inject
    private DeviceCatalogData deviceCatalogData;
    @Inject
    private DeviceIdStore appConfig;
    @Inject
    private DialogHelper dialogHelper;
    /**
     * Created in setupSwipeUI during onCreate; every intent and message handler that selects or
     * rebuilds pages goes through it, so those handlers assume initViews has already run.
     */
    private DeviceSwipeFragment swipeFragment;
    /**
     * Last notification settings dialog shown, kept so validateNotificationAndStartService can
     * dismiss it before checking again.
     */
    private Dialog dialog;
    @Inject
    private MessengerUtils messengerUtils;
    @Inject
    private MultiAppsManager multiAppsManager;
    @Inject
    private MobiControlHelper mobiControlHelper;
    @Inject
    private EventLogsDaoHelper eventLogsDaoHelper;
    @Inject
    private ForceUpgradeHelper forceUpgradeHelper;
    @Inject
    private LoginHelper loginHelper;
    @Inject
    private MultiTenantUtils multiTenantUtils;
    @Inject
    private MCCallbacksHandler mcCallbacksHandler;

    /**
     * Set once a permission request has been sent, or when none is needed. Together with
     * permissionResultReceived it decides whether onResume may run the notification checks.
     */
    private boolean permissionRequested = false;
    /**
     * False only while a runtime permission request is pending. onRequestPermissionsResult flips
     * it to true exactly once per request and then runs the checks itself.
     */
    private boolean permissionResultReceived = false;

    /**
     * Request code passed to requestPostNotificationPermission; onRequestPermissionsResult acts
     * only on results that carry this code.
     */
    public static final int REQUEST_NOTIFICATION_PERMISSION = 13;

    /**
     * Refreshes the options menu before the logout confirmation and again on either outcome, so
     * menu visibility is recomputed by onPrepareOptionsMenu whether or not the user confirmed. No
     * local tenant cleanup happens here, unlike onLogout.
     */
    private void IDPLogout(String deviceId) {
        invalidateOptionsMenu();
        idpLoginHelper.showLogoutConfirmation(this, deviceId, new IdpLoginHelper.LogoutCallback() {
            @Override
            public void onComplete() {
                invalidateOptionsMenu();
            }

            @Override
            public void onCancel() {
                invalidateOptionsMenu();
            }
        });
    }

    private void forwardOtherActions(final Intent intent) {
        // Runs 20 ms later on the main looper rather than inline. The handlers therefore run after
        // onCreate or onNewIntent has returned, and after work already queued on the main thread,
        // such as the swipe fragment transaction committed in setupSwipeUI.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Intents with no extras, or with an action not listed below, are silently
                // ignored.
                if (intent.getExtras() != null) {
                    String action = intent.getExtras().getString("action");
                    if ("showMessageCenter".equals(action)) {
                        handleNotificationClick(intent);
                    } else if ("launchAppShortcut".equals(action)) {
                        handleAppShortcutLaunch(intent);
                    } else if ("actionHandleWorkflowNotificationClick".equals(action)) {
                        handleWorkflowNotification(intent);
                    } else if ("actionHandleAnnouncementClick".equals(action)) {
                        handleAnnouncementNotification(intent);
                    }else if ("actionHandleAccessTypeChanged".equals(action)) {
                        handleAccessTypeChanged(intent);
                    }
                }
            }
        }, 20);
    }

    private void handleAccessTypeChanged(Intent intent) {
        // The intent's content is not used; any access type change simply resets the pager to its
        // initial page.
        swipeFragment.selectInitialPage();
    }

    private void handleActionBar() {
        handleStatusBarInsets(findViewById(R.id.app_bar_layout_catalogue), 0);
        handleNavigationBarInsets(findViewById(R.id.root_layout_catalogue_activity));
    }

    private void handleAnnouncementNotification(Intent intent) {
        // Writes the flag with apply(), which returns before the write reaches disk; the in-memory
        // value is still visible to later reads at once.
        PreferenceUtils.getDefaultPreferences(this).edit().putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true).apply();
        String deviceId = intent.getStringExtra("deviceId");
        // A null or empty deviceId leaves the stored tenant unchanged, so the pager then reopens
        // on whatever tenant was already current.
        if (deviceId != null && !deviceId.isEmpty()) {
            appConfig.resetDeviceId(deviceId);
        }
        swipeFragment.selectInitialPage();
    }

    private void handleAppShortcutLaunch(Intent intent) {
        String targetDeviceId = intent.getStringExtra("deviceId");
        // The target must be one of the enrolled tenants; for example a shortcut left over from a
        // tenant that has since been removed shows the unknown tenant toast and changes no page.
        if (appConfig.getStoredDeviceIds().contains(targetDeviceId)) {
            swipeFragment.selectInitialPage();
        } else {
            uiHelper.showToastResource(R.string.unknown_tenant_message, Toast.LENGTH_SHORT);
        }
    }

    private void handleNotificationClick(Intent intent) {
        String notifiedDeviceId = intent.getStringExtra("deviceId");
        if (appConfig.getStoredDeviceIds().contains(notifiedDeviceId)) {
            // Pending messages are marked first. If the tenant's getDeviceIdFlag is false, the
            // flag stays set and the messages list is not opened now.
            globalSettingsManager.setPendingMessages(true, notifiedDeviceId);
            swipeFragment.selectInitialPage();
            if (appConfig.getDeviceIdFlag(notifiedDeviceId)) {
                startActivity(new Intent(CatalogueActivity.this, MessagesListActivity.class));
                // Cleared only after the messages list has been started, so the pending mark
                // covers only the case where the list could not be shown.
                globalSettingsManager.setPendingMessages(false, notifiedDeviceId);
            }
        } else {
            uiHelper.showToastResource(R.string.unknown_tenant_message, Toast.LENGTH_SHORT);
        }
    }

    private void handleWorkflowNotification(Intent intent) {
        // Same steps as handleAnnouncementNotification: set the active-tenant flag, switch to the
        // notified tenant when an id is given, then reset the pager.
        PreferenceUtils.getDefaultPreferences(this).edit().putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true).apply();
        String deviceId = intent.getStringExtra("deviceId");
        if (deviceId != null && !deviceId.isEmpty()) {
            appConfig.resetDeviceId(deviceId);
        }
        swipeFragment.selectInitialPage();
    }

    private void initViews() {
        circlePageIndicator = findViewById(R.id.pagerIndicator);
        // Needs circlePageIndicator to be assigned first, because the swipe fragment later calls
        // attachViewPager and setIndicatorCurrentPosition, which use it.
        setupSwipeUI();
    }

    private void launchHelpPopupToSwipeIfRequired() {
        // The swipe help is shown once, when a second tenant is present
        if (appConfig.getStoredDeviceIds().size() == 2 && !appSharedPreferences.isHelpPopupShown(1)) {
            // Marked as shown before the popup is displayed, so a recreated activity does not show
            // it a second time. The index 1 here matches the ID argument passed to the popup.
            appSharedPreferences.setHelpPopupShown(1);
            HelpPopupDialogFragment helpPopup = new HelpPopupDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("ID", 1);
            helpPopup.setArguments(arguments);
            helpPopup.show(getSupportFragmentManager().beginTransaction(), "HelpPopupDialogFragment");
        }
    }

    private void launchSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void logoutAllUsers() {
        String actionName = "logoutAllUsers";
        // Iterates over a copy of the stored ids, so changes that the calls inside the loop make
        // to the stored set do not disturb the iteration.
        List<String> allDeviceIds = new ArrayList<>(appConfig.getStoredDeviceIds());
        for (String deviceId : allDeviceIds) {
            appSyncManager.cancelSync(deviceId, new AppSyncListener() {
                @Override
                public void onCancelled() {
                    Logger.logDebug("[CatalogueActivity][logoutUser] app sync cancelled");
                }
            });
            // For each tenant, in order: reset both catalogue dialog flags, stop replications and
            // task groups, remove the tenant's running apps, then clear the tenant's flag.
            deviceCatalogData.setDialogDismissedFlag(deviceId, false);
            deviceCatalogData.setShowDialogFlag(deviceId, false);
            replicationManager.stopAllReplications(deviceId);
            workFlowSyncHandlerV1.cancelTaskGroups(deviceId);
            multiAppsManager.removeApps(deviceId);
            appConfig.disableDeviceIdFlag(deviceId);
            // The builder's app, device and environment ids are left null; the tenant id is passed
            // to EventLog.create instead, together with the event key.
            EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
            eventLogBuilder.setAppId(null);
            eventLogBuilder.setDeviceId(null);
            eventLogBuilder.setEnvironmentId(null);
            eventLogBuilder.setSource("CatalogueActivity");
            eventLogBuilder.setMethodName(actionName);
            eventLogBuilder.setMessage(null);
            eventLogBuilder.setDetails(null);
            eventLogBuilder.setThreadId(Thread.currentThread().getId());
            eventLogBuilder.setLevel(LogLevel.INFO);
            eventLogBuilder.setCategory(LogCategory.TENANT);
            EventLog eventLog = EventLog.create("el_logged_out", deviceId, eventLogBuilder);
            eventLogsDaoHelper.saveLog(eventLog);

            // Here the logging-out mark is set after all cleanup for the tenant, whereas
            // logoutUser sets it first.
            userListManager.setLoggingOut(deviceId, true);
            // One completion message per tenant; messageSubscriber answers each by rebuilding the
            // pager, so with three tenants the pager is rebuilt three times.
            messengerUtils.sendMessage("DEVICE_LOGOUT_COMPLETED", deviceId);
        }
    }

    /**
     * Logs out one tenant without touching its replications; callers that need replication stopped
     * do that before calling here. The completion message at the end makes messageSubscriber
     * rebuild and reset the pager.
     */
    private void logoutUser(String deviceId) {
        String actionName = "logoutUser";
        // Marked as logging out before any cancellation starts, which is the reverse of the order
        // in logoutAllUsers.
        userListManager.setLoggingOut(deviceId, true);
        workFlowSyncHandlerV1.cancelTaskGroups(deviceId);
        // The listener only logs a debug line; the rest of logout goes on without waiting for the
        // cancellation to finish.
        appSyncManager.cancelSync(deviceId, new AppSyncListener() {
            @Override
            public void onCancelled() {
                Logger.logDebug("[CatalogueActivity][logoutUser] app sync cancelled");
            }
        });
        deviceCatalogData.setDialogDismissedFlag(deviceId, false);
        deviceCatalogData.setShowDialogFlag(deviceId, false);
        EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
        eventLogBuilder.setAppId(null);
        eventLogBuilder.setDeviceId(null);
        eventLogBuilder.setEnvironmentId(null);
        eventLogBuilder.setSource("CatalogueActivity");
        eventLogBuilder.setMethodName(actionName);
        eventLogBuilder.setMessage(null);
        eventLogBuilder.setDetails(null);
        eventLogBuilder.setThreadId(Thread.currentThread().getId());
        eventLogBuilder.setLevel(LogLevel.INFO);
        eventLogBuilder.setCategory(LogCategory.TENANT);
        EventLog eventLog = EventLog.create("el_logged_out", deviceId, eventLogBuilder);
        eventLogsDaoHelper.saveLog(eventLog);
        appConfig.disableDeviceIdFlag(deviceId);
        multiAppsManager.removeApps(deviceId);
        messengerUtils.sendMessage("DEVICE_LOGOUT_COMPLETED", deviceId);
    }

    private void onLogout() {
        // Captured once for the identity provider path; the dialog listeners below instead read
        // the stored id again at click time.
        final String deviceId = appConfig.getStoredDeviceId();
        if (shouldShowIDPLogout(deviceId)) {
            // With identity provider login, local logout runs only after the provider confirms;
            // cancelling leaves the tenant logged in and the menu unchanged.
            idpLoginHelper.showLogoutConfirmation(this, deviceId, new IdpLoginHelper.LogoutCallback() {
                @Override
                public void onComplete() {
                    logoutUser(deviceId);
                    invalidateOptionsMenu();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // Reads the stored id when the button is pressed, not the deviceId captured above.
            View.OnClickListener listener = v -> logoutUser(appConfig.getStoredDeviceId());
            int msg = R.string.dialog_exit_channel_msg;
            // When any replication is running, the message warns about data sync, and confirming
            // stops the current tenant's replications before logging it out.
            if (replicationManager.isAnyReplicationActive()) {
                msg = R.string.logout_confirmation_data_sync;
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replicationManager.stopAllReplications(appConfig.getStoredDeviceId());
                        logoutUser(appConfig.getStoredDeviceId());
                    }
                };
            }
            // Only the exit button has a listener; the cancel button gets null, so it just closes
            // the dialog.
            dialogHelper.showType1Dialog(this, R.drawable.ic_exit_channel,
                    getString(R.string.dialog_title_exit_channel),
                    getString(msg),
                    getString(R.string.dialog_btn_exit),
                    0, listener, 0, getString(R.string.dialog_content_cancel_btn), 0,
                    null, 0, DialogStyle.DEFAULT);
        }
    }

    private void onLogoutAll() {
        boolean showIdpLogout = false;
        // If any one tenant uses identity provider login, every tenant goes through the provider's
        // logout-all flow. For example, tenants A (password) and B (provider) both take the
        // provider path. The flag only ever turns from false to true in this loop.
        List<String> deviceIds = new ArrayList<>(appConfig.getStoredDeviceIds());
        for (String deviceId : deviceIds) {
            if (showIdpLogout || shouldShowIDPLogout(deviceId)) {
                showIdpLogout = true;

            }
        }
        if (showIdpLogout) {
            idpLoginHelper.logoutAll(this, deviceIds, new IdpLoginHelper.LogoutAllCallback() {
                @Override
                public void onSuccess() {
                    // Full success is handled as a partial success with every tenant logged out
                    // and no errors.
                    onPartialSuccess(deviceIds, null);
                }

                @Override
                public void onPartialSuccess(List<String> logouts, List<String> errors) {
                    // Only tenants the provider reported as logged out get local cleanup; failed
                    // ones stay logged in, and a single toast covers all failures.
                    for (String deviceId : logouts) {
                        logoutUser(deviceId);
                    }
                    if (errors != null && !errors.isEmpty()) {
                        uiHelper.showToastResource(R.string.user_logout_failed, Toast.LENGTH_SHORT);
                    }
                    invalidateOptionsMenu();
                }

                @Override
                public void onAllFailed() {
                    // Total failure means no local logouts and every tenant listed as an error, so
                    // the only visible result is the failure toast and a menu refresh.
                    onPartialSuccess(new ArrayList<>(), deviceIds);
                }
            }, false);
        } else {
            View.OnClickListener listener = view -> logoutAllUsers();
            int msg = R.string.logout_confirm;
            if (replicationManager.isAnyReplicationActive()) {
                msg = R.string.logout_confirmation_data_sync;
                listener = view -> {
                    // Stops replications only for the currently stored tenant; logoutAllUsers then
                    // stops them for each tenant in its own loop.
                    replicationManager.stopAllReplications(appConfig.getStoredDeviceId());
                    logoutAllUsers();
                };
            }

            // Same dialog as single logout apart from the title and default message; cancel closes
            // it without any action.
            dialogHelper.showType1Dialog(this, R.drawable.ic_exit_channel,
                    getString(R.string.dialog_exit_all_channels_title),
                    getString(msg),
                    getString(R.string.dialog_btn_exit),
                    0, listener, 0, getString(R.string.dialog_content_cancel_btn), 0,
                    null, 0, DialogStyle.DEFAULT);
        }
    }

    private void requestNotificationPermissionIfNeeded() {
        // Below API 33 the notification permission is granted at install, so both flags are set
        // and onResume goes straight to the checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionRequested = true;
            permissionResultReceived = true;
            return;
        }

        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;

        // Already granted: both flags are set, so no request is sent and onResume runs the checks.
        if (notificationHelper.hasActivityPostNotificationPermission(this)) {
            permissionRequested = true;
            permissionResultReceived = true;
            return;
        }

        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.POST_NOTIFICATIONS);
        // No rationale after a request was already sent usually means the user declined with
        // do-not-ask-again, so the request cannot show UI; the app settings dialog is shown
        // instead.
        if (!showRationale && permissionRequested) {
            showAppSettingsDialog();
            return;
        }

        // Sends at most one request per activity instance. While it is pending,
        // permissionResultReceived is false, which makes onResume skip the checks until the result
        // arrives.
        if (!permissionRequested) {
            permissionRequested = true;
            permissionResultReceived = false;
            notificationHelper.requestPostNotificationPermission(this, REQUEST_NOTIFICATION_PERMISSION);
        }
    }

    private void sendSnapEnrollmentCallbackToMC(Intent intent) {
        // A null intent or an intent without extras is ignored.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        // Only intents whose action is ACTION_LOGIN_ACTIVITY report success, and the report is for
        // the currently stored tenant.
        if ("ACTION_LOGIN_ACTIVITY".equals(intent.getExtras().getString("action"))) {
            Logger.logDebug("[CatalogueActivity][sendSnapAgentEnrollmentSuccessCallback]");
            mcCallbacksHandler.sendSnapAgentEnrollmentSuccessCallback(appConfig.getStoredDeviceId());
        }
    }

    private void setUnknownTenantInToolbar() {
        ImageView appIcon = findViewById(R.id.toolbar_img);
        // Puts the default tenant look in place, a circular default icon and a 60 percent opaque
        // name background, until updateToolBar draws the real tenant.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.default_tenant_icon);
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bm);
        roundedDrawable.setCircular(true);
        appIcon.setBackground(roundedDrawable);
        ImageView tenantNameBg = findViewById(R.id.toolbar_title_bg);
        tenantNameBg.setImageResource(R.drawable.tenant_name_container);
        tenantNameBg.setAlpha(0.6f);
        // Both invalidate calls make onPrepareOptionsMenu run again, so menu visibility follows
        // the current tenant.
        invalidateOptionsMenu();
        supportInvalidateOptionsMenu();
    }

    private void setupSwipeUI() {
        swipeFragment = new DeviceSwipeFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added under the tag "catalog" into fragHolder. commit() is asynchronous,
        // so the fragment is not yet attached when this method returns.
        transaction.add(R.id.fragHolder, swipeFragment, "catalog");
        // Added to the back stack under "showCatalog", so a back stack pop can remove the
        // catalogue fragment.
        transaction.addToBackStack("showCatalog");
        transaction.commit();
    }

    private void setupToolbar() {
        Toolbar appBar = findViewById(R.id.toolbar);
        setSupportActionBar(appBar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is emptied because the toolbar shows the tenant name in its own title
            // view, which updateToolBar fills.
            actionBar.setTitle("");
        }
        setUnknownTenantInToolbar();
        findViewById(R.id.toolbar_img)
                .setOnClickListener(v -> {
                    // The tenant icon opens settings only when the current tenant's
                    // getDeviceIdFlag is true, the same condition that shows the settings menu
                    // item.
                    if (appConfig.getDeviceIdFlag(appConfig.getStoredDeviceId())) {
                        launchSettings();
                    }
                });
    }

    private boolean shouldShowIDPLogout(String deviceId) {
        // Identity provider login is recorded per tenant; a tenant without a stored value follows
        // whatever default isIdpLogin returns.
        return appSharedPreferences.isIdpLogin(deviceId);
    }

    private boolean shouldShowLogoutAll() {
        // Logout-all appears only with more than one tenant and at least one tenant that qualifies
        // for logout. For example, three tenants with one qualifying gives true, while one
        // qualifying tenant on its own gives false.
        int totalConnected = appConfig.getStoredDeviceIds().size();
        int totalActive = 0;
        for (String deviceId : appConfig.getStoredDeviceIds()) {
            if (shouldShowLogoutMenu(deviceId)) {
                totalActive++;
            }
        }
        return totalActive >= 1 && totalConnected > 1;
    }

    private boolean shouldShowLogoutMenu(String deviceId) {
        // A tenant qualifies for logout only when its flag is set and a device record exists for
        // it; either one missing hides the logout item.
        boolean deviceInfoAvailable = globalSettingsManager.getDeviceRecord(deviceId) != null;
        return appConfig.getDeviceIdFlag(deviceId) && deviceInfoAvailable;
    }

    private boolean shouldShowSettingsMenu() {
        return appConfig.getDeviceIdFlag(appConfig.getStoredDeviceId());
    }

    private void showAppSettingsDialog() {
        // Opens the system notification settings for the whole app, which is the screen needed
        // when the permission is missing or all notifications are off.
        View.OnClickListener listener = v -> NotificationHelper.INSTANCE.openAppNotificationSettings(this);
        // Stored in the dialog field so the next validation run dismisses it before checking
        // again, and stacked dialogs do not pile up.
        dialog = dialogHelper.showType2DialogStyled(this, 0,
                getString(R.string.enable_notification_for_snap_app),
                getString(R.string.notification_are_currently_turned_off),
                getString(R.string.go_to_settings), 0, listener, 0, DialogStyle.DEFAULT);
    }

    private void showChannelSettingsDialog() {
        // Opens settings for the "communication_channel" channel only, the one created for the
        // lockdown service notification.
        View.OnClickListener listener = v -> NotificationHelper.INSTANCE.openChannelNotificationSettings(this, "communication_channel");
        dialog = dialogHelper.showType2DialogStyled(this, 0,
                getString(R.string.enable_notification_for_snap_app),
                getString(R.string.notification_are_currently_turned_off),
                getString(R.string.go_to_settings), 0, listener, 0, DialogStyle.DEFAULT);
    }

    private void showUserAlert(final AppSummary appSummary) {
        // For the GroupChanged state no dialog is shown: a toast is shown and the command state is
        // applied at once. Every other state waits until the user presses OK.
        if ("GroupChanged".equals(appSummary.getState())) {
            uiHelper.showToastWithDuration(getString(R.string.web_app_access_revoked_toast), Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
            catalogueController.applyAppCommandState(appSummary);
            return;
        }
        View.OnClickListener listener = v -> catalogueController.applyAppCommandState(appSummary);
        dialogHelper.showType2Dialog(this, R.drawable.ic_remove,
                getString(R.string.title_app_error),
                getString(R.string.message_app_removed),
                getString(R.string.button_ok), 0, listener, 0, DialogStyle.DEFAULT);
    }

    private void startEnrollmentViaMCIni() {
        Intent intent = new Intent(this, LoginActivity.class);
        // SINGLE_TOP reuses an existing LoginActivity at the top of the stack instead of creating
        // another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String prefilledEnrollmentId = mobiControlHelper.getUsername();
        // Nothing happens when the agent provides no username, or when that username is already
        // enrolled as a tenant; the catalogue then stays open.
        if (prefilledEnrollmentId != null && !prefilledEnrollmentId.isEmpty()) {
            if (!multiTenantUtils.isUserNameExisting(prefilledEnrollmentId)) {
                // Marks enrollment as prefilled and hands LoginActivity the id with type P2, which
                // tells the next step apart from the P1 type that brought the flow here.
                globalSettingsManager.setAutoEnrollmentPrefilled(true);
                intent.putExtra("INTENT_EXTRA_PREFILLED_ENROLLMENT_ID", prefilledEnrollmentId);
                intent.putExtra("INTENT_EXTRA_AUTO_ENROLLMENT_TYPE", "P2");
                // Handler() is bound to the looper of the calling thread, here the main thread
                // from onCreate. After 1000 ms the activity starts the login screen, finishes, and
                // turns off the transition animation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                        finish();
                        CatalogueActivity.this.overridePendingTransition(0, 0);
                    }
                }, 1000);
            }
        }
    }

    private void startMCLockdownService() {
        try {
            // Returns early when the service reports it is already running, so a start is not sent
            // on every onResume.
            if (MCLockdownService.Companion.isMCLockdownServiceRunning()) {
                Logger.logDebug("[CatalogueActivity][startMCLockdownService] MCLockdownService is already running, no need to start it again");
                return;
            }
            Logger.logDebug("[CatalogueActivity][startMCLockdownService] Starting MCLockdownService");
            Intent serviceIntent = new Intent(this, MCLockdownService.class);

            // From API 26 a service started while the app may be in the background must be started
            // as a foreground service, and it has to call startForeground soon after starting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        } catch (Exception exception) {
            Logger.logException("[CatalogueActivity][startMCLockdownService] exception occurred while starting MCLockdownService", exception);
        }
    }

    private void updateBottomBar() {
        // Hidden only when exactly one tenant is stored; any other count, zero included, shows the
        // bottom bar.
        if (appConfig.getStoredDeviceIds().size() == 1) {
            findViewById(R.id.bottomBar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bottomBar).setVisibility(View.VISIBLE);
        }
    }

    private void updateMCDeviceNameAndDeviceIdOnServer() {
        // Only the currently stored tenant is checked; if it is not MC managed, just a debug line
        // is written.
        if (appSharedPreferences.isMcManaged(appConfig.getStoredDeviceId())) {
            Logger.logDebug("[CatalogueActivity][updateMCDeviceNameAndDeviceIdOnServer] Start updating MC device id and device name on server");
            // The group key joins the stored id with a fixed suffix, for example tenant "abc"
            // gives "abc_UPDATE_MC_DEVICE_NAME_TO_SERVER". The worker runs in a parallel group
            // with empty request data.
            TaskGroupRegistry.INSTANCE.submitToGroup(UpdateMCDeviceNameWorkRequest.class,
                    appConfig.getStoredDeviceId() + "_UPDATE_MC_DEVICE_NAME_TO_SERVER",
                    new WorkRequestData(),
                    ParallelWorkRequestGroup.class);
        } else {
            Logger.logDebug("[CatalogueActivity][updateMCDeviceNameAndDeviceIdOnServer] Enrolled tenant is not MC managed");
        }
    }

    private void validateNotificationAndStartService() {
        Logger.logDebug("[CatalogueActivity][validateNotificationAndStartService] Begins");
        // Dismisses the dialog from a previous run first, so at most one settings dialog from this
        // flow is on screen when a check fails again.
        if (dialog != null && dialog.isShowing()) {
            Logger.logDebug("[CatalogueActivity][validateNotificationAndStartService] Dismissing dialog");
            dialog.dismiss();
        }
        // The checks run in order and stop at the first failure: permission (API 33+), app-level
        // notifications, channel creation (API 26+), then channel importance. The service starts
        // only when all pass.
        if(appSharedPreferences.isMcManaged(appConfig.getStoredDeviceId())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !NotificationHelper.INSTANCE.hasActivityPostNotificationPermission(this)) {
                Logger.logDebug("[CatalogueActivity][validateNotificationAndStartService] Notification permission not granted, opening custom dialog");
                showAppSettingsDialog();
                return;
            }
            if (!NotificationHelper.INSTANCE.areNotificationsEnabled(this)) {
                Logger.logDebug("[CatalogueActivity][validateNotificationAndStartService] Notifications are not enabled, opening custom dialog");
                showAppSettingsDialog();
                return;
            }
            // The channel is created when missing, before the importance check, so that check
            // always sees an existing channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !NotificationHelper.INSTANCE.hasNotificationChannel(this, "communication_channel")) {
                Logger.logDebug(" [CatalogueActivity][validateNotificationAndStartService] Creating MC lockdown service notification channel");
                NotificationHelper.INSTANCE.createNotificationChannel(this, "communication_channel", "Communication Channel");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !NotificationHelper.INSTANCE.isChannelImportanceEnabled(this, "communication_channel")) {
                Logger.logDebug(" [CatalogueActivity][validateNotificationAndStartService] MC Lockdown service notification channel is disabled, opening custom dialog");
                showChannelSettingsDialog();
                return;
            }
            Logger.logDebug(" [CatalogueActivity][validateNotificationAndStartService] End, Starting service");
            startMCLockdownService();
        }
    }

    public void attachViewPager(ViewPager pager) {
        // Requires initViews to have run, because circlePageIndicator is assigned there.
        circlePageIndicator.setViewPager(pager);
    }

    public void hideAppCheckProgressBar() {
        // Does nothing when no progress dialog exists or it is not showing, so it is harmless to
        // call from onStop.
        if (appCheckProgressDialog != null && appCheckProgressDialog.isShowing()) {
            appCheckProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPress() {
        // A second press within DOUBLE_BACK_DELAY finishes the activity and then logs out every
        // tenant.
        if (doubleBackToExitPressedOnce) {
            finish();
            logoutAllUsers();
            return;
        }
        doubleBackToExitPressedOnce = true;
        uiHelper.showToastResource(R.string.double_back_msg, Toast.LENGTH_SHORT);
        // Handler() runs on the calling thread's looper; after 2000 ms it clears the flag, so a
        // later press counts as a first press again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, DOUBLE_BACK_DELAY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalogue_activity_layout);
        Logger.logDebug("[CatalogueActivity][onCreate]");
        // Applies status and navigation bar insets using views only, so it can run before member
        // injection.
        handleActionBar();

        // Injected fields are null until this line runs; every use of them below depends on this
        // order.
        ServiceLocator.getInstance().getInjector().injectMembers(this);

        // With no enrolled tenants, the app restarts at the splash screen and returns before
        // subscribing or building views.
        if (appConfig.getStoredDeviceIds().isEmpty()) {
            restartApp();
            return;
        }

        // Subscribed for the activity's whole life and removed in onDestroy, so tenant and login
        // events are handled even while paused.
        messengerUtils.subscribe(messageSubscriber);

        // Runs before the toolbar and pager are built; when no request is needed, both flags are
        // set so onResume runs the notification checks.
        requestNotificationPermissionIfNeeded();
        setupToolbar();
        loginHelper.loginAllAutoLoginTenants();
        initViews();
        // Routes the launch intent's action after the swipe fragment has been created by
        // initViews, because every handler uses swipeFragment.
        forwardOtherActions(getIntent());
        deviceCatalogData.registerMessageListener();

        deviceLoginFragmentData.registerListener();

        launchHelpPopupToSwipeIfRequired();

        String autoEnrollmentType = getIntent().getStringExtra("INTENT_EXTRA_AUTO_ENROLLMENT_TYPE");
        // P1 auto-enrollment first queues the device name update for the current tenant, then may
        // continue to LoginActivity with type P2.
        if (autoEnrollmentType != null && autoEnrollmentType.contentEquals("P1")) {
            updateMCDeviceNameAndDeviceIdOnServer();
            startEnrollmentViaMCIni();
        }

        sendSnapEnrollmentCallbackToMC(getIntent());
        // After enrolment (LoginActivity) the enrolled tenant's catalogue is synced, as the startup app's page asks for it.
        if (getIntent().getBooleanExtra("KEY_IS_CATALOGUE_SYNC_REQUIRED", false)) {
            // The sync is for the currently stored tenant, not a tenant id taken from the intent.
            catalogueController.syncAllApps(appConfig.getStoredDeviceId());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.catalogue_menu, menu);
        // Returning true shows the menu; the visibility of each item is set afterwards in
        // onPrepareOptionsMenu.
        return true;
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug("[CatalogueActivity][onDestroy]");
        // Pairs with the subscribe in onCreate, so a destroyed activity no longer receives
        // messages.
        messengerUtils.unsubscribe(messageSubscriber);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents delivered to this same instance go through the same delayed routing as the
        // launch intent.
        forwardOtherActions(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int itemId = item.getItemId();
        // Settings, exit and tenant manager consume the event by returning true. Logout-all and
        // identity provider logout fall through to the superclass result.
        if (itemId == R.id.action_settings) {
            launchSettings();
            return true;
        }
        if (itemId == R.id.action_exit) {
            onLogout();
            return true;
        }
        if (itemId == R.id.action_tenant_manager) {
            startActivity(new Intent(this, TenantManagerActivity.class));
            return true;
        }
        if (itemId == R.id.action_logoutall) {
            onLogoutAll();
        } else if (itemId == R.id.action_logout) {
            IDPLogout(appConfig.getStoredDeviceId());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.logDebug("[CatalogueActivity][onPause]");
        // Force-update and user-alert messages are handled only while the activity is resumed,
        // between this unsubscribe and the subscribe in onResume.
        appMessenger.unsubscribe(messageSubscriberForceUpdate);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each item's visibility is recomputed from the currently stored tenant every time the
        // menu is invalidated; logout-all instead looks at all tenants.
        if (shouldShowSettingsMenu()) {
            menu.findItem(R.id.action_settings).setVisible(true);
        } else {
            menu.findItem(R.id.action_settings).setVisible(false);
        }
        if (shouldShowIDPLogout(appConfig.getStoredDeviceId())) {
            menu.findItem(R.id.action_logout).setVisible(true);
        } else {
            menu.findItem(R.id.action_logout).setVisible(false);
        }
        if (shouldShowLogoutMenu(appConfig.getStoredDeviceId())) {
            menu.findItem(R.id.action_exit).setVisible(true);
        } else {
            menu.findItem(R.id.action_exit).setVisible(false);
        }
        if (shouldShowLogoutAll()) {
            menu.findItem(R.id.action_logoutall).setVisible(true);
        } else {
            menu.findItem(R.id.action_logoutall).setVisible(false);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_NOTIFICATION_PERMISSION) {
            // Grant and denial are only logged differently; the validation below runs in both
            // cases and checks the permission itself.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.logDebug("[CatalogueActivity][onRequestPermissionsResult] Notification permission granted, permissionResultReceived: " + permissionResultReceived);
            } else {
                Logger.logDebug("[CatalogueActivity][onRequestPermissionsResult] Notification permission not granted, permissionResultReceived: " + permissionResultReceived);
            }

            // Guarded so the checks run only once per request, even if this callback fires more
            // than once; the flag also lets onResume run them from now on.
            if (!permissionResultReceived) {
                permissionResultReceived = true;
                validateNotificationAndStartService();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug("[CatalogueActivity][onResume] permissionRequested: " + permissionRequested + ", permissionResultReceived: " + permissionResultReceived);
        appMessenger.subscribe(messageSubscriberForceUpdate);

        // Skipped while a permission request is pending, so the settings dialog does not appear on
        // top of the system permission prompt.
        if (permissionRequested && permissionResultReceived) {
            validateNotificationAndStartService();
        }

        updateBottomBar();
        // updateToolBar returns at once unless the stored tenant is also the active device id.
        updateToolBar(appConfig.getStoredDeviceId());
    }

    @Override
    protected void onStop() {
        Logger.logDebug("[CatalogueActivity][onStop]");
        // Dismisses the progress dialog before the activity stops.
        hideAppCheckProgressBar();
        super.onStop();
    }

    protected void restartApp() {
        Intent startActivity = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing task, so the splash screen becomes the only
        // activity.
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startActivity);
        finish();
    }

    public void setIndicatorCurrentPosition(int position) {
        Logger.logDebug("[CatalogueActivity][setIndicatorCurrentPosition] index:" + position);
        circlePageIndicator.setCurrentItem(position);
    }

    public void showAppCheckProgressBar() {
        // Each call creates a new dialog; it cannot be cancelled by back or outside touches, so
        // only hideAppCheckProgressBar or onStop closes it.
        appCheckProgressDialog = new ProgressDialog(this);
        appCheckProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        appCheckProgressDialog.setCancelable(false);
        appCheckProgressDialog.setCanceledOnTouchOutside(false);
        appCheckProgressDialog.show();
        // The custom layout is set after show(), once the dialog has created its own content, so
        // this layout replaces it.
        appCheckProgressDialog.setContentView(R.layout.progressbar_catalogue_screen);
    }

    public void updateRecentBtn(final String deviceId) {
        // Returns early for a destroyed activity, because this method is also called from message
        // handlers that can arrive late.
        if (isDestroyed()) {
            return;
        }
        View recentButton = findViewById(R.id.recents_button_container);
        if (recentButton == null) {
            return;
        }
        // Visible only when the tenant's flag is set and the tenant has at least one app in
        // multiAppsManager; for example a flagged tenant with zero apps hides the button.
        if (appConfig.getDeviceIdFlag(deviceId) && multiAppsManager.getApps(deviceId).size() > 0) {
            recentButton.setVisibility(View.VISIBLE);
            recentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens from the catalogue source with -1 and an empty string as the remaining
                    // arguments, for the tenant this button was set up for.
                    MultiAppsFileUtils.openApp(CatalogueActivity.this, deviceId, "APP_SOURCE_CATALOG", -1, "", false);
                }
            });
        } else {
            recentButton.setVisibility(View.GONE);
        }
    }

    public void updateToolBar(final String deviceId) {
        // Compared ignoring case; a tenant that is not active leaves the toolbar, menu and recents
        // button unchanged.
        if (!appSharedPreferences.getActiveDeviceId().equalsIgnoreCase(deviceId)) {
            return; // No change required if device is not active
        }
        invalidateOptionsMenu();
        supportInvalidateOptionsMenu();
        DeviceRecord deviceRecord = globalSettingsManager.getDeviceRecord(deviceId);
        TextView appName = findViewById(R.id.toolbar_title);
        ImageView tenantNameBg = findViewById(R.id.toolbar_title_bg);
        String name = "";
        // A missing record or a null or empty tenant name leaves the name as an empty string.
        if (deviceRecord != null) {
            String deviceName = deviceRecord.getTenantName();
            if (deviceName != null && !deviceName.isEmpty()) {
                name = deviceName;

            }
        }
        appName.setText(name);
        // An empty name keeps the 60 percent opaque placeholder background; a real name makes the
        // background transparent and fully opaque.
        if (name.isEmpty()) {
            tenantNameBg.setImageResource(R.drawable.tenant_name_container);
            tenantNameBg.setAlpha(0.6f);
        } else {
            tenantNameBg.setImageResource(R.color.transparent);
            tenantNameBg.setAlpha(1f);
        }
        ImageView appIcon = findViewById(R.id.toolbar_img);
        // A tenant logo is looked for only when the record names one; the image used is the first
        // file listed in the tenant's logo directory.
        if (deviceRecord != null && deviceRecord.getTenantLogo() != null && !deviceRecord.getTenantLogo().isEmpty()) {
            String tenantLogoDirectory = storageHelper.getTenantLogoPath(deviceId);
            File dir = new File(tenantLogoDirectory);
            RoundedBitmapDrawable roundedDrawable = null;
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files.length > 0) {
                    File file = files[0];
                    roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), file.getAbsolutePath());
                }
            }
            // Falls back to the default icon when the directory is missing or empty, or when the
            // file does not decode to a bitmap.
            if (roundedDrawable == null || roundedDrawable.getBitmap() == null) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.default_tenant_icon);
                roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bm);
            }
            roundedDrawable.setCircular(true);
            appIcon.setBackground(roundedDrawable);
        } else {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.default_tenant_icon);
            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bm);
            roundedDrawable.setCircular(true);
            appIcon.setBackground(roundedDrawable);
        }
        // The recents button is refreshed together with the toolbar, since it also depends on the
        // tenant being active.
        updateRecentBtn(deviceId);
    }

    private final MessageSubscriber messageSubscriberForceUpdate = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(final Message2 message) {
            // Moves handling to the UI thread, so dialogs and view updates happen there whatever
            // thread delivers the message.
            CatalogueActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String deviceId;
                    switch (message.getAction()) {
                        case "FORCE_UPDATE_APP":
                            // The upgrade dialog decides for the given tenant whether it is
                            // needed; this handler just passes the id on.
                            deviceId = (String) message.get("deviceId");

                            forceUpgradeHelper.showUpgradeDialogIfNeeded(CatalogueActivity.this, deviceId);
                            break;
                        case "SHOW_USER_ALERT":
                            // The AppSummary travels under the "appCommandState" key and is handed
                            // to showUserAlert.
                            AppSummary appSummary = (AppSummary) message.get("appCommandState");
                            showUserAlert(appSummary);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };

    private final MessageSubscriber messageSubscriber = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(final Message2 message) {
            // Like the force-update subscriber, every action is handled on the UI thread.
            CatalogueActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String deviceId;
                    switch (message.getAction()) {
                        case "DELETE_DEVICE_CONTAINER":
                            // When the last tenant has been deleted, the app opens LoginActivity
                            // and finishes, unless the activity is already finishing.
                            if (appConfig.getStoredDeviceIds().isEmpty()) {
                                if (isFinishing()) {
                                    return;
                                }
                                Intent startActivity = new Intent(CatalogueActivity.this, LoginActivity.class);
                                startActivity(startActivity);
                                finish();
                            } else {
                                // Otherwise the remaining stored tenant becomes the toolbar's
                                // subject and the pager is rebuilt without the deleted tenant's
                                // page.
                                deviceId = appConfig.getStoredDeviceId();
                                updateBottomBar();
                                updateToolBar(deviceId);
                                swipeFragment.setupPager();
                                swipeFragment.selectInitialPage();
                            }
                            break;
                        case "TENANT_NAME_UPDATED":
                            deviceId = (String) message.get("deviceId");
                            // Only updates for the currently stored tenant redraw the toolbar;
                            // updateToolBar also requires that tenant to be the active one.
                            if (appConfig.getStoredDeviceId().equalsIgnoreCase(deviceId)) {
                                updateToolBar(deviceId);
                            }
                            break;
                        case "TENANT_IMAGE_UPDATED":
                            deviceId = (String) message.get("deviceId");
                            if (appConfig.getStoredDeviceId().equalsIgnoreCase(deviceId)) {
                                updateToolBar(deviceId);
                            }
                            break;
                        case "RESET_PIN_VIA_SERVER":
                            // deviceIdWithAction is declared here and, sharing the switch's scope,
                            // assigned again in the SETUP_PIN case.
                            String deviceIdWithAction = (String) message.get("deviceId");
                            Intent enablePin = new Intent(CatalogueActivity.this, PinLockActivity.class);
                            enablePin.putExtra("deviceId", deviceIdWithAction);
                            // The source extra tells PinLockActivity why it was opened:
                            // NOTIFICATION here for a server-driven reset, CATALOG for PIN setup.
                            enablePin.putExtra("source", "NOTIFICATION");
                            startActivity(enablePin);
                            break;
                        case "APP_KILLED":
                            deviceId = (String) message.get("deviceId");
                            // The recents button is refreshed in case the killed app was that
                            // tenant's last running app.
                            updateRecentBtn(deviceId);
                            break;
                        case "LAUNCH_START_UP_APP":
                            // DeviceAppStartupFragment: the tenant's startup app opens, and its page becomes the catalogue.
                            multiAppsManager.launchApp((String) message.get("deviceId"), Integer.parseInt((String) message.get("appId")),
                                    (String) message.get("environmentId"), "APP_SOURCE_CATALOG", CatalogueActivity.this);
                        // The launch case has no break, so after launching the startup app control
                        // also runs this case and then the pager rebuild below.
                        case "OPEN_DEVICE_CATALOGUE_FRAGMENT":
                            // The startup app's state changed on the server (paused): the tenant's catalogue is synced again.
                            if (Boolean.TRUE.equals(message.get("IS_CATALOGUE_SYNC_REQUIRED"))) {
                                // message.get returns an Object, so only a Boolean TRUE starts a
                                // sync; a missing key or any other value skips it.
                                catalogueController.syncAllApps((String) message.get("deviceId"));
                            }
                        // A tenant's login page (password or PIN pad) let its user in, or its user logged out: its page changes.
                        case "DEVICE_LOGIN_COMPLETED":
                        case "DEVICE_LOGOUT_COMPLETED":
                            // Rebuilds the pages from the current tenant states, then selects the
                            // initial page.
                            swipeFragment.setupPager();
                            swipeFragment.selectInitialPage();
                            break;
                        case "SETUP_PIN":
                            deviceIdWithAction = (String) message.get("deviceId");
                            Intent actionPin = new Intent(CatalogueActivity.this, PinLockActivity.class);
                            actionPin.putExtra("deviceId", deviceIdWithAction);
                            // Same steps as RESET_PIN_VIA_SERVER, but marked as coming from the
                            // catalogue.
                            actionPin.putExtra("source", "CATALOG");
                            startActivity(actionPin);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };

    /**
     * Static nested class with a public (Context, WorkerParameters) constructor, the shape
     * WorkManager's default factory needs to create a worker by reflection.
     */
    public static class UpdateMCDeviceNameWorkRequest extends LegacyBaseWorkRequest {

        @Inject
        private MCLockdownHelper lockdownHelper;

        public UpdateMCDeviceNameWorkRequest(Context appContext, WorkerParameters params) {
            super(appContext, params);
            // Injection happens in the constructor, so lockdownHelper is set before WorkManager
            // calls doWork.
            ServiceLocator.getInstance().getInjector().injectMembers(this);
        }

        @NotNull
        @Override
        public ListenableWorker.Result doWork() {
            Logger.logDebug("[UpdateMCDeviceNameWorkRequest][doWork] Begins");
            // Asks the lockdown helper to update the device name with false as its argument; the
            // worker's result is whatever the base class returns.
            lockdownHelper.updateDeviceName(false);
            Logger.logDebug("[UpdateMCDeviceNameWorkRequest][doWork] End");
            return super.doWork();
        }
    }
}
