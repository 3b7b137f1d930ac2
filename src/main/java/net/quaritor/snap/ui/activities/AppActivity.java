/*
 * Runs one web app inside a Cordova-based activity, identified by device, app and environment ids,
 * and adds a native toolbar with search, announcements, recents and a pop-up action menu. onCreate
 * reads the launch intent, sends a boot relaunch to the catalogue, loads the app and checks that a
 * workflow app has permissions. onResume registers the local broadcast receivers and the message
 * subscriber, and onPause removes them again. Each receiver checks the ids in the broadcast and
 * then passes sync results, record updates, pulled assets, announcements and app-state replies on
 * to the JS helper, the toolbar or a dialog. A manual sync can run through an app-state check
 * before startAppSync sends a replication request. The toolbar listeners and the methods the web
 * side calls share the search fields.
 */
package net.quaritor.snap.ui.activities;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebBackForwardList;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import announcement.AnnouncementManager;
import catalogue.CatalogueController;
import dialogs.DialogStyle;
import dialogs.FormFieldKeys.AppFieldKey;
import dialogs.FormFieldKeys.MetadataFieldKey;
import environment.AppDeviceEnvironmentDetails;
import appmodel.NativeDependency;
import app.lockdown.analysis.XTTriggerEventHelper;
import messaging.Message2;
import messaging.MessageSubscriber;
import net.quaritor.snap.R;
import net.quaritor.snap.database.BusinessAppEnvironmentRolesEntityDaoHelper;
import net.quaritor.snap.database.BusinessAppRolePermissionsInfoEntityDaoHelper;
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper;
import net.quaritor.snap.model.AppSummary;
import net.quaritor.snap.model.ErrorResponse;
import net.quaritor.snap.model.LayoutConfig;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.model.db.EventLog.EventLogBuilder;
import net.quaritor.snap.model.plugin.webapplicationcontext.PageContext;
import net.quaritor.snap.model.plugin.webapplicationcontext.RecordContext;
import net.quaritor.snap.model.plugin.webapplicationcontext.WebApplicationContext;
import net.quaritor.snap.module.appdatamigration.formdetails.FormDetailHelper;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.businessappmodule.services.accesstype.BusinessAppAccessTypeExecutor;
import net.quaritor.snap.module.cordova.WebApplicationContextHelper;
import net.quaritor.snap.module.cordova.workflow.AppMenuOptionSelectionCallback;
import net.quaritor.snap.module.cordova.workflow.SearchEventCallback;
import net.quaritor.snap.module.idplogin.IdpLoginHelper;
import net.quaritor.snap.module.lockdown.utils.MCLockdownHelper;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.multiapps.MultiAppsFileUtils;
import app.session.SessionState;
import net.quaritor.snap.module.settings.NetworkSettingHelper;
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.AppStateSyncTask;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.ui.activities.base.CordovaBaseActivity;
import net.quaritor.snap.ui.customwidgets.applevel.CustomTextInputEditText;
import net.quaritor.snap.ui.customwidgets.applevel.CustomTextView;
import net.quaritor.snap.ui.views.BadgeView;
import net.quaritor.snap.utils.AppStateResponse;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.HeaderVisibilityHandler;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.SnapUtils;
import syncrequest.ReplicationRequest;
import announcement.AnnouncementRequest;
import text.StringHelper;
import syncstatus.ReplicationStatus;

/**
 * Acts as the AppStateListener, through handleAppState and handleAppStateFailure, and as the
 * BackPressListener, through onBackPress. appId, deviceId and environmentId pick out the open app,
 * and most receivers, helpers and DAO lookups key on all three.
 */
public class AppActivity extends CordovaBaseActivity implements AppStateListener, BackPressListener {
    private AppMenuOptionSelectionCallback optionSelectionCallback;
    private BadgeView announcementBadge;
    private LinearLayout announcementButton;
    /**
     * Holds the total taken from the announcement list, stored by refreshAnnouncementIcon. The
     * announcement button is shown only while this is above zero.
     */
    private int announcementCount;
    @Inject
    private AnnouncementManager announcementManager;
    @Inject
    private BusinessAppAccessTypeExecutor businessAppAccessTypeExecutor;
    @Inject
    private BusinessAppEnvironmentRolesEntityDaoHelper businessAppEnvironmentRolesEntityDaoHelper;
    @Inject
    private BusinessAppRolePermissionsInfoEntityDaoHelper businessAppRolePermissionsInfoEntityDaoHelper;
    @Inject
    private CatalogueController catalogueController;
    private LinearLayout dataSyncButton;
    private RelativeLayout defaultToolBar;
    private LinearLayout deleteBusinessRecordButton;
    private LinearLayout deleteRecordButton;
    private LinearLayout editRequestButton;
    private LinearLayout exitAppContainer;
    @Inject
    private FormDetailHelper formDetailHelper;
    @Inject
    private IdpLoginHelper idpLoginHelper;
    /**
     * Holds the trimmed text of the last search submitted from the keyboard. Null means no search
     * is in effect, and cancelSearch checks this before it tells the web side to cancel.
     */
    private String lastSearchText;
    private LinearLayout logoutUser;
    @Inject
    private NetworkSettingHelper networkSettingHelperAndroidM;
    @Inject
    private ReplicationManager replicationManager;
    private LinearLayout searchButton;
    private SearchEventCallback searchEventCallback;
    private ConstraintLayout searchToolBar;
    private CustomTextInputEditText searchToolBarEditText;
    private LinearLayout threeDotMenuContainer;
    private LinearLayout trackRequestButton;
    private TextView trackRequestLabel;
    /**
     * Holds the unread count stored by refreshAnnouncementIcon. It is written into the badge only
     * when it is positive.
     */
    private int unreadAnnouncementCount;
    private LinearLayout viewEventLogs;
    @Inject
    private WorkFlowSyncHandler workFlowSyncHandlerV1;
    @Inject
    private WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper;

    /**
     * A value of -1 means no page. showSearchIcon stores the page index it is given in
     * tempSearchPageIndex, and a submitted search copies that into lastSearchPageIndex. A later
     * showSearchIcon call for the same page can then restore the search text.
     */
    private int lastSearchPageIndex = -1,tempSearchPageIndex = -1;
    private HeaderVisibilityHandler headerVisibilityHandler = new  HeaderVisibilityHandler();
    /**
     * The record id sent with the "deleteRecord" menu option. It stays empty until the menu has
     * been opened while a deletable record is in edit mode.
     */
    private String recordToDeleteId = "";
    /**
     * Each receiver is built once in the constructor. The same instance must go to both
     * registerReceivers and onPause, because LocalBroadcastManager unregisters a receiver by
     * object identity.
     */
    private final BroadcastReceiver mMessageReceiver;
    private final BroadcastReceiver mMessageReceiverEnd;
    private final BroadcastReceiver mMessageReceiverUpdateRecord;
    private final BroadcastReceiver mImageSyncReceiver;
    private final BroadcastReceiver mAppStateReceiver;
    private BroadcastReceiver mDeviceDeleteReceiver;
    private final BroadcastReceiver announcementUpdateReceiver;
    private BroadcastReceiver mAnnouncementFetchBroadcast;
    private BroadcastReceiver mDeviceDeactivateReceiver;
    private BroadcastReceiver mTenantArchivedReceiver;
    /**
     * Messages may arrive on any thread, so each one is posted to the UI thread before a dialog is
     * shown. Message types not listed in the switch are ignored.
     */
    private final MessageSubscriber messageSubscriber = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(Message2 message) {
            AppActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String str = message.getType();
                    switch (str) {
                        case "FORCE_UPDATE_APP":
                            AppActivity.this.showUpgradeDialog();
                            return;
                        case "APP_UPDATE_REQUIRED":
                            AppActivity.this.dialogHelper.showType2Dialog(AppActivity.this, R.drawable.ic_download, AppActivity.this.getString(R.string.web_app_not_compatible_title), AppActivity.this.getString(R.string.web_app_not_compatible_messge), AppActivity.this.getString(R.string.web_app_not_compatible_button), 0, null, 0, DialogStyle.APP_LEVEL);
                            return;
                        case "APP_DOWNLOAD_FAILED_LESS_MEMORY":
                            AppActivity.this.showLowMemoryDialog("APP_DOWNLOAD_FAILED_LESS_MEMORY");
                            return;
                        case "RECORD_SYNC_FAILED_LESS_MEMORY":
                            AppActivity.this.showLowMemoryDialog("RECORD_SYNC_FAILED_LESS_MEMORY");
                            return;
                        default:
                            return;
                    }
                }
            });
        }
    };

    /**
     * Set by a forced showToolbar or hideToolbar call. While it is true, handleHeaderVisibility
     * leaves the toolbar alone, so the header settings cannot undo a visibility the app chose
     * explicitly.
     */
    boolean ignoreHeaderConfig = false;

    /**
     * Builds all of the broadcast receivers. Each one reads its extras, drops broadcasts meant for
     * another device or app, and calls back into a method of this activity.
     */
    public AppActivity() {
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        // Handles "Sync_End". The app id defaults to -1 and a missing device id returns early, so
        // an incomplete broadcast is ignored. Device ids are compared without regard to case, and
        // the pull count defaults to 0 before the JS list view is refreshed.
        mMessageReceiverEnd = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    Logger.logError("[AppActivity][mMessageReceiverEnd] onReceive intent is null");
                    return;
                }
                int appId = intent.getIntExtra("appId", -1);
                String environmentId = intent.getStringExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID");
                String deviceId = intent.getStringExtra("deviceId");
                int pullSyncCount = intent.getIntExtra(AppFieldKey.PULL_COUNT.toString(), 0);
                if (appId != AppActivity.this.appId || deviceId == null || !deviceId.equalsIgnoreCase(AppActivity.this.deviceId)) {
                    return;
                }
                AppActivity.this.updateListViewData(pullSyncCount, appId, environmentId);
            }
        };

        // Handles "Update_Record" without filtering by device. A missing app id arrives as 0, and
        // updateRecordInListView pairs the ids from the intent with this activity's device id.
        mMessageReceiverUpdateRecord = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    Logger.logError("[AppActivity][mMessageReceiverUpdateRecord] onReceive intent is null");
                    return;
                }
                AppActivity.this.updateRecordInListView(intent.getIntExtra(AppFieldKey.APP_ID.toString(), 0), intent.getStringExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID"), intent.getStringExtra(MetadataFieldKey.RECORD_ID.toString()), intent.getStringExtra(AppFieldKey.CONTROL_ID.toString()));
            }
        };

        // Handles "global_assets_sync_end". It reads the names of the pulled global assets and
        // lets recheckAndLoadToDom decide whether anything this app depends on has changed.
        mImageSyncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String[] assetNames = intent.getExtras().getStringArray("pulledGlobalAssets");
                AppActivity.this.recheckAndLoadToDom(assetNames);
            }
        };

        // Handles "UpdateAppState". It loads the app's config for this activity's device, using
        // the app and environment ids from the intent. No stored config means the app is unknown
        // on this device, so the broadcast is ignored.
        mAppStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    Logger.logError("[AppActivity][mAppStateReceiver] onReceive intent is null");
                    return;
                }
                String environmentId = intent.getStringExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID");
                int appId = intent.getExtras().getInt(AppFieldKey.APP_ID.toString());
                AppConfigInfo receivedAppConfig = AppActivity.this.appConfigDao.getAppDetailById(appId, AppActivity.this.deviceId, environmentId);
                if (receivedAppConfig == null) {
                    return;
                }
                // An optional form-data id in the broadcast overrides the value on the loaded
                // config before the state is handled.
                if (intent.hasExtra("formdatagenyid")) {
                    receivedAppConfig.setFormDataGenyId(intent.getExtras().getString("formdatagenyid"));
                }
                // Bundle.getBoolean returns false when the flag is missing, so such a broadcast
                // takes the failure path. That path still starts a sync.
                if (intent.getExtras().getBoolean("isSuccess")) {
                    AppActivity.this.handleAppState(intent.getExtras().getString("appStateResponse"), receivedAppConfig);
                    return;
                }
                AppActivity.this.handleAppStateFailure(receivedAppConfig);
            }
        };

        // One receiver serves two actions, registered under two filters. The intent action decides
        // which dialog opens. Unlike the sync receivers, the device id match here is
        // case-sensitive and must not be empty.
        mDeviceDeleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    Logger.logError("[AppActivity][mDeviceDeleteReceiver] onReceive intent is null");
                    return;
                }
                String deletedDeviceId = intent.getStringExtra("deviceId");
                if (deletedDeviceId != null && !deletedDeviceId.isEmpty() && AppActivity.this.deviceId.equals(deletedDeviceId)) {
                    if ("INTENT_DEVICE_DELETED".equals(intent.getAction())) {
                        AppActivity.this.showDeleteDeviceDialog(deletedDeviceId);
                    } else if ("INTENT_TENANT_DELETED".equals(intent.getAction())) {
                        AppActivity.this.showDeleteTenantDialog(deletedDeviceId);
                    }
                }
            }
        };

        // Refreshes the toolbar icon only for this device and app. The hasExtra checks run before
        // the values are read, so a missing device id never reaches equalsIgnoreCase. The app id
        // is compared as an int.
        announcementUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    Logger.logError("[AppActivity][announcementUpdateReceiver] onReceive intent is null");
                } else if (intent.hasExtra("deviceId") && intent.getStringExtra("deviceId").equalsIgnoreCase(AppActivity.this.deviceId) && intent.hasExtra("appId") && intent.getIntExtra("appId", -1) == AppActivity.this.appId) {
                    AppActivity.this.refreshAnnouncementIcon();
                }
            }
        };

        // Here the app id is compared as a string. A sender that puts it in as an int extra gets
        // null back from getStringExtra, which fails Objects.equals. The environment id is matched
        // without regard to case, and requireNonNull throws if the extra is present but null.
        mAnnouncementFetchBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("environmentId")) {
                    String intentEnvironmentId = intent.getStringExtra("environmentId");
                    Objects.requireNonNull(intentEnvironmentId);
                    if (intentEnvironmentId.equalsIgnoreCase(AppActivity.this.environmentId) && intent.hasExtra("appId") && Objects.equals(intent.getStringExtra("appId"), String.valueOf(AppActivity.this.appId))) {
                        AppActivity.this.fetchAnnouncements();
                    }
                }
            }
        };

        // Handles "INTENT_DEVICE_BLOCKED" for this device only. An empty or null device id in the
        // broadcast is ignored.
        mDeviceDeactivateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    Logger.logError("[AppActivity][mDeviceDeactivateReceiver] onReceive intent is null");
                    return;
                }
                String deactivatedDeviceId = intent.getStringExtra("deviceId");
                if (deactivatedDeviceId != null && !deactivatedDeviceId.isEmpty() && AppActivity.this.deviceId.equals(deactivatedDeviceId)) {
                    AppActivity.this.showDeviceDeactivateDialog(deactivatedDeviceId);
                }
            }
        };

        // Handles "INTENT_TENANT_ARCHIVED". The id is read from the "deviceId" extra and must
        // equal this activity's device id exactly.
        mTenantArchivedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    Logger.logError("[AppActivity][mTenantArchivedReceiver] onReceive intent is null");
                    return;
                }
                String archivedTenantId = intent.getStringExtra("deviceId");
                if (archivedTenantId != null && !archivedTenantId.isEmpty() && AppActivity.this.deviceId.equals(archivedTenantId)) {
                    AppActivity.this.showTenantArchivedDialog(archivedTenantId);
                }
            }
        };
    }

    /**
     * Shows the identity-provider logout confirmation. invalidateOptionsMenu runs before the
     * dialog and again in both callbacks, so the menu is rebuilt whether the user confirms or
     * cancels. Only a completed logout closes the workflow and business app sessions.
     */
    private void IDPLogout() {
        invalidateOptionsMenu();
        idpLoginHelper.showLogoutConfirmation(this, deviceId, new IdpLoginHelper.LogoutCallback() {
            @Override
            public void onCancel() {
                invalidateOptionsMenu();
            }

            @Override
            public void onComplete() {
                invalidateOptionsMenu();
                AppActivity.this.closeAllBusinessWorkflowApps();
            }
        });
    }

    /**
     * Clears the search field and resets the search fields. The callback hears onSearch(false, "")
     * only when lastSearchText was set, so the web side is told of a cancel only after it has been
     * told of a search.
     */
    private void cancelSearch() {
        searchToolBarEditText.getText().clear();
        SearchEventCallback callback = this.searchEventCallback;
        if (!(callback == null || this.lastSearchText == null)) {
            callback.onSearch(false, "");
        }
        resetSearchData();
    }

    /**
     * Does nothing without a loaded config. When the app-state check is off in the device's global
     * settings, the sync starts at once. Otherwise an AppStateSyncTask is queued in a parallel
     * group named deviceId + "_APP_STATE_TASK_GROUP", and the activity is passed along with the
     * config. If the task manager fails to create the group, the exception is logged and this
     * click starts no sync.
     */
    private void checkAppStateAndProcessSync() {
        if (this.appConfigInfo != null) {
            if (!globalSettingsManager.getGlobalSettings(deviceId).isAppStateCheckEnabled()) {
                processAppSync(this.appConfigInfo);
                return;
            }
            AppStateSyncTask appStateSyncTask = new AppStateSyncTask(this.appConfigInfo, this);
            try {
                this.taskPoolManager.addTask(deviceId + "_APP_STATE_TASK_GROUP", appStateSyncTask, ParallelTaskGroup.class);
            } catch (IllegalAccessException | InstantiationException e) {
                Logger.logException("[AppActivity][checkAppStateAndProcessSync] error occurred", e);
            }
        }
    }

    /**
     * Walks this device's open sessions and closes only workflow and business apps, so standard
     * apps stay open. Each session stores its app id as a string, and Integer.parseInt turns it
     * back into the int key that appTypeUtils and closeSession expect.
     */
    private void closeAllBusinessWorkflowApps() {
        for (SessionState sessionState : multiAppsManager.getOpenSessions(deviceId)) {
            int appId = Integer.parseInt(sessionState.getAppConfig().getAppId());
            String environmentId = sessionState.getAppConfig().getEnvironmentId();
            AppType appType = this.appTypeUtils.getAppType(this.deviceId, appId, environmentId);
            if (AppType.WORKFLOW_APP == appType || AppType.BUSINESS_APP == appType) {
                multiAppsManager.closeSession(deviceId, appId, environmentId);
            }
        }
        // Only apps opened from the catalogue or a shortcut return to the catalogue. The flag is
        // stored before the launch.
        if ("APP_SOURCE_CATALOG".equalsIgnoreCase(source) || "APP_SOURCE_SHORTCUT".equalsIgnoreCase(source)) {
            PreferenceUtils.putBoolean(PreferenceUtils.getPreferences(this), "KEY_SHOULD_SHOW_ACTIVE_TENANT", true);
            Intent intent = new Intent(this, CatalogueActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Removes only this app's session and finishes the task. For catalogue and shortcut launches
     * it sets the same preference flag and opens the catalogue in a cleared task, while other
     * launch sources just close.
     */
    private void closeApp() {
        multiAppsManager.removeSession(deviceId, appId, environmentId);
        finishAndRemoveTask();
        if ("APP_SOURCE_CATALOG".equalsIgnoreCase(source) || "APP_SOURCE_SHORTCUT".equalsIgnoreCase(source)) {
            PreferenceUtils.putBoolean(PreferenceUtils.getPreferences(this), "KEY_SHOULD_SHOW_ACTIVE_TENANT", true);
            Intent intent = new Intent(this, CatalogueActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Asks for announcements newer than the stored last-updated value for this device, app and
     * environment. Any exception is logged, so a failed fetch does not interrupt onResume or the
     * broadcast that triggered it.
     */
    private void fetchAnnouncements() {
        try {
            AnnouncementRequest request = new AnnouncementRequest();
            request.setAppId(this.appId);
            request.setLastUpdated(this.announcementManager.getLastUpdated(deviceId, appId, environmentId));
            request.setDeviceId(deviceId);
            request.setEnvironmentId(environmentId);
            this.announcementManager.fetchAnnouncements(request);
        } catch (Exception e) {
            Logger.logError("[AppActivity][fetchAnnouncements] error " + e);
        }
    }

    /**
     * Starts from the string resource. A custom label from the web application context replaces it
     * only when the app type is 2, the track request option is displayed and the label is
     * non-empty.
     */
    private String getTrackRequestLabel() {
        String label = getString(R.string.track_request_label_v1);
        WebApplicationContextHelper webApplicationContextHelper = webApplicationContextHelperCollection.getSuitableObject(this.deviceId, this.appId, this.environmentId);
        if (!(webApplicationContextHelper == null || webApplicationContextHelper.getWebApplicationContext() == null)) {
            WebApplicationContext webApplicationContext = webApplicationContextHelper.getWebApplicationContext();
            if (webApplicationContext.getAppType() == 2 && webApplicationContext.isDisplayTrackRequest() && webApplicationContext.getTrackRequestLabel() != null && !webApplicationContext.getTrackRequestLabel().isEmpty()) {
                return webApplicationContext.getTrackRequestLabel();
            }
        }
        return label;
    }

    /**
     * The data-source sync and the double-click guard run first, and the event log is written
     * before the optional app-state check. The log entry therefore appears even if the sync later
     * stops for low storage or no network.
     */
    private void handleDataSyncClick() {
        callDataSourceSync();
        SnapUtils.preventDoubleClick(this.dataSyncButton);
        logSyncClick();
        checkAppStateAndProcessSync();
    }

    /**
     * Scans the services the ActivityManager reports and matches on the fully qualified class name
     * of the given service class.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        for (ActivityManager.RunningServiceInfo service : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private boolean isSearchToolBarVisible() {
        return this.searchToolBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Without a config, the app title and environment fields are logged as empty strings and no
     * app version is set. The title is passed through StringHelper.sanitize before it goes into
     * the sync event log.
     */
    private void logSyncClick() {
        AppConfigInfo appConfigInfo = this.appConfigInfo;
        String appTitle;
        String environmentName;
        String environmentType;
        if (appConfigInfo != null) {
            appTitle = appConfigInfo.getAppTitle();
            environmentName = this.appConfigInfo.getEnvironmentName();
            environmentType = this.appConfigInfo.getEnvironmentType();
        } else {
            appTitle = "";
            environmentName = "";
            environmentType = "";
        }
        EventLogBuilder log = new EventLogBuilder();
        log.setAppId(Integer.toString(this.appId));
        log.setAppName(this.appName);
        if (appConfigInfo != null) {
            log.setAppVersion(appConfigInfo.getVersion());
        }
        log.setClassName("AppActivity");
        log.setMethodName("logSyncClick");
        log.setEnvironmentId(this.environmentId);
        log.setEnvironmentName(environmentName);
        log.setThreadId(Thread.currentThread().getId());
        log.setLevel(LogLevel.INFO);
        log.setCategory(LogCategory.APP);
        this.eventLogsDaoHelper.saveLog(EventLog.createSyncLog("el_sync_initiated_v1", this.deviceId, log, this.appName, StringHelper.sanitize(appTitle), environmentName, environmentType));
    }

    /**
     * Builds a new menu dialog on each open and binds the button fields to that dialog's views, so
     * they always point at the latest menu. Every option's visibility is decided again from the
     * current web application context at open time.
     */
    private void openCustomOptionMenu() {
        LayoutConfig config = new LayoutConfig();
        config.setLayout(R.layout.app_activity_action_menu);
        config.setContext(this);
        config.setDismissible(true);
        final Dialog dialog = this.uiHelper.createDialog(config);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Anchor the menu to the top-right corner without dimming the screen behind it
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
        this.dataSyncButton = dialog.findViewById(R.id.sync_container);
        this.viewEventLogs = dialog.findViewById(R.id.view_event_logs);
        this.logoutUser = dialog.findViewById(R.id.logout_user_container);
        this.deleteRecordButton = dialog.findViewById(R.id.delete_record);
        this.trackRequestButton = dialog.findViewById(R.id.track_request);
        this.trackRequestLabel = dialog.findViewById(R.id.track_request_label);
        this.editRequestButton = dialog.findViewById(R.id.edit_record_app_container);
        this.deleteBusinessRecordButton = dialog.findViewById(R.id.delete_record_app_container);
        if (shouldShowIDPLogout()) {
            this.logoutUser.setVisibility(View.VISIBLE);
        } else {
            this.logoutUser.setVisibility(View.GONE);
        }
        if (shouldShowSyncData()) {
            this.dataSyncButton.setVisibility(View.VISIBLE);
        } else {
            this.dataSyncButton.setVisibility(View.GONE);
        }
        // shouldDisplayDeleteRecordOption must run on each open, before any delete click, because
        // the delete handler below sends the record id it stores.
        if (shouldDisplayDeleteRecordOption()) {
            this.deleteRecordButton.setVisibility(View.VISIBLE);
        } else {
            this.deleteRecordButton.setVisibility(View.GONE);
        }
        // The label is looked up only when the option is visible, so a hidden option never reads
        // the context's custom label.
        if (shouldDisplayTrackRequestOption()) {
            this.trackRequestLabel.setText(getTrackRequestLabel());
            this.trackRequestButton.setVisibility(View.VISIBLE);
        } else {
            this.trackRequestButton.setVisibility(View.GONE);
        }
        if (shouldDisplayEditRecordButton()) {
            this.editRequestButton.setVisibility(View.VISIBLE);
        } else {
            this.editRequestButton.setVisibility(View.GONE);
        }
        if (shouldDisplayDeleteBusinessRecordButton()) {
            this.deleteBusinessRecordButton.setVisibility(View.VISIBLE);
        } else {
            this.deleteBusinessRecordButton.setVisibility(View.GONE);
        }
        // The sync click starts the sync before dismissing, while the other options dismiss first
        // and then act.
        this.dataSyncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppActivity.this.handleDataSyncClick();
                dialog.dismiss();
            }
        });
        this.viewEventLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent launchIntent = new Intent(AppActivity.this, EventLogsActivity.class);
                AppActivity.this.startActivity(launchIntent);
            }
        });
        this.exitAppContainer = dialog.findViewById(R.id.exit_app_container);
        this.exitAppContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                AppActivity.this.closeApp();
            }
        });
        this.logoutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppActivity.this.IDPLogout();
            }
        });
        // The menu options below are delivered as string keys to the callback the web layer set.
        // With no callback set, a click only dismisses the menu and refreshes the options menu.
        this.deleteRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                AppActivity.this.invalidateOptionsMenu();
                if (AppActivity.this.optionSelectionCallback != null) {
                    AppActivity.this.optionSelectionCallback.onOptionMenuSelected("deleteRecord", AppActivity.this.recordToDeleteId);
                }
            }
        });
        this.trackRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                AppActivity.this.invalidateOptionsMenu();
                if (AppActivity.this.optionSelectionCallback != null) {
                    AppActivity.this.optionSelectionCallback.onOptionMenuSelected("trackRequest", "");
                }
            }
        });
        this.editRequestButton.setOnClickListener(v -> {
            dialog.dismiss();
            AppActivity.this.invalidateOptionsMenu();
            if (AppActivity.this.optionSelectionCallback != null) {
                AppActivity.this.optionSelectionCallback.onOptionMenuSelected("editMyRequest", "");
            }
        });
        this.deleteBusinessRecordButton.setOnClickListener(v -> {
            dialog.dismiss();
            AppActivity.this.invalidateOptionsMenu();
            if (AppActivity.this.optionSelectionCallback != null) {
                AppActivity.this.optionSelectionCallback.onOptionMenuSelected("deleteBusinessAppRecord", "");
            }
        });
    }

    /**
     * Acts on the app states "Paused", "Deleted" and "GroupChanged", and ignores any other state.
     * Each handled state notifies the catalogue controller with an AppSummary for this device and
     * environment and then finishes. A deleted app also closes its session, but only after the
     * user confirms the dialog.
     */
    private void processAppStateChange(String appState, String aId, String version) {
        AppSummary appSummary = new AppSummary(appState, aId, version, deviceId, environmentId);
        if ("Paused".equals(appState)) {
            this.catalogueController.onAppCommandState(appSummary);
            finish();
        } else if ("Deleted".equals(appState)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View.OnClickListener onClickListener = view -> {
                        AppActivity.this.closeApp();
                        AppActivity.this.catalogueController.onAppCommandState(appSummary);
                        AppActivity.this.finish();
                    };
                    AppActivity.this.dialogHelper.showType2Dialog(AppActivity.this, R.drawable.ic_remove, AppActivity.this.getString(R.string.title_app_error), AppActivity.this.getString(R.string.message_app_removed), AppActivity.this.getString(R.string.button_ok), 0, onClickListener, 0, DialogStyle.APP_LEVEL);
                }
            });
        } else if ("GroupChanged".equals(appState)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppActivity.this.uiHelper.showToastWithDuration(AppActivity.this.getActivity().getString(R.string.web_app_access_revoked_toast), 0, Toast.LENGTH_LONG);
                    AppActivity.this.catalogueController.onAppCommandState(appSummary);
                    AppActivity.this.finish();
                }
            });
        }
    }

    private void processAppSync(AppConfigInfo info) {
        startAppSync(info);
    }

    /**
     * Puts the pulled names in a set for lookup. If at least one of this app's native dependencies
     * was pulled, the dependencies are reloaded once, however many of them matched. Example: with
     * pulled {"a","b"} and dependencies a and c, one reload runs.
     */
    private void recheckAndLoadToDom(String[] pulledGlobalAssets) {
        Set<String> pulledAssetsSet = new HashSet<>(Arrays.asList(pulledGlobalAssets));
        boolean flag = false;
        for (NativeDependency dependency : this.contractManager.getContract(deviceId, appId, environmentId).getNativeDependencies(deviceId, appId, environmentId)) {
            if (pulledAssetsSet.contains(dependency.getName())) {
                flag = true;
            }
        }
        if (flag) {
            loadAppDependencies();
            this.jsHelper.reloadDependencies();
        }
    }

    /**
     * Passes false for the announcement list used as the total. INVISIBLE keeps the badge's space
     * in the toolbar, while GONE removes the button entirely. If the toolbar views are not bound
     * yet, the resulting exception is caught and logged.
     */
    private void refreshAnnouncementIcon() {
        try {
            this.announcementCount = this.announcementManager.getAnnouncements(deviceId, appId, environmentId, false).size();
            if (this.announcementCount > 0) {
                this.announcementButton.setVisibility(View.VISIBLE);
            } else {
                this.announcementButton.setVisibility(View.GONE);
            }
            this.unreadAnnouncementCount = this.announcementManager.getUnreadCount(deviceId, appId, environmentId);
            if (this.unreadAnnouncementCount > 0) {
                this.announcementBadge.setVisibility(View.VISIBLE);
                this.announcementBadge.setText(String.valueOf(this.unreadAnnouncementCount));
                return;
            }
            this.announcementBadge.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Logger.logError("[AppActivity][refreshAnnouncementIcon] error " + e);
        }
    }

    /**
     * Called from onResume and undone in onPause, so the receivers work only while the activity is
     * in the foreground. mDeviceDeleteReceiver is registered under two filters, one per action.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mImageSyncReceiver, new IntentFilter("global_assets_sync_end"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mMessageReceiver, new IntentFilter("Sync_Start"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mMessageReceiverEnd, new IntentFilter("Sync_End"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mMessageReceiverUpdateRecord, new IntentFilter("Update_Record"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mAppStateReceiver, new IntentFilter("UpdateAppState"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mDeviceDeleteReceiver, new IntentFilter("INTENT_DEVICE_DELETED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mDeviceDeleteReceiver, new IntentFilter("INTENT_TENANT_DELETED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mDeviceDeactivateReceiver, new IntentFilter("INTENT_DEVICE_BLOCKED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mTenantArchivedReceiver, new IntentFilter("INTENT_TENANT_ARCHIVED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.announcementUpdateReceiver, new IntentFilter("announcementsUpdateBroadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mAnnouncementFetchBroadcast, new IntentFilter("fetch-announcement-event"));
        this.appMessenger.subscribe(this.messageSubscriber);
    }

    private void resetSearchData() {
        this.lastSearchPageIndex = -1;
        this.lastSearchText = null;
    }

    /**
     * An empty environment or device id, or an app id of 0, means the app cannot be identified.
     * Its session is removed and the task finished without changing the active ids. Otherwise this
     * app becomes the active app and environment in the shared config.
     */
    private void setActiveAppIdAndEnvId() {
        if (this.environmentId == null || this.environmentId.isEmpty() || this.appId == 0 || this.deviceId == null || this.deviceId.isEmpty()) {
            Logger.logError("[AppActivity][loadNewApp] invalid environmentid :" + this.environmentId + ". hence closing app");
            multiAppsManager.removeSession(this.deviceId, this.appId, this.environmentId);
            finishAndRemoveTask();
            return;
        }
        this.appConfig.setActiveAppId(this.appId);
        this.appConfig.setActiveAppEnvironmentId(this.environmentId);
    }

    /**
     * Called after every configuration change. A cast or lookup failure, for example a view
     * without margin parameters, is caught and logged, and the margin stays as it was.
     */
    private void setNavigationDrawerListViewMargin(View view) {
        int bottomMargin = 0;
        try {
            // This is 25 dp in pixels. For example, at density 2.0 it gives 50 px.
            // The bottom margin applies only in landscape and is 0 otherwise.
            bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, getResources().getDisplayMetrics());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                params.setMargins(0, 0, 0, bottomMargin);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
            view.setLayoutParams(params);
        } catch (Exception e) {
            Logger.logError("[AppActivity][setNavigationDrawerListViewMargin] Exception occurred while setting margin " + e);
        }
    }

    /**
     * True only when the web application context exists, its app type is 2 and it reports delete
     * permission.
     */
    private boolean shouldDisplayDeleteBusinessRecordButton() {
        WebApplicationContextHelper webApplicationContextHelper = webApplicationContextHelperCollection.getSuitableObject(this.deviceId, this.appId, this.environmentId);
        if (!(webApplicationContextHelper == null || webApplicationContextHelper.getWebApplicationContext() == null)) {
            WebApplicationContext webApplicationContext = webApplicationContextHelper.getWebApplicationContext();
            if (webApplicationContext.getAppType() == 2 && webApplicationContext.isDeletePermission()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first form state that the map's values iterator returns is checked. The option
     * shows only when that record is in "edit" mode (any letter case), is not an online edit, and
     * the page on top of the navigation stack has a non-empty form-data id.
     */
    private boolean shouldDisplayDeleteRecordOption() {
        RecordContext currentDataContext = null;
        WebApplicationContextHelper webApplicationContextHelper = webApplicationContextHelperCollection.getSuitableObject(this.deviceId, this.appId, this.environmentId);
        if (!(webApplicationContextHelper == null || webApplicationContextHelper.getWebApplicationContext() == null)) {
            WebApplicationContext webApplicationContext = webApplicationContextHelper.getWebApplicationContext();
            if (webApplicationContext.getAppType() == 2) {
                Iterator<RecordContext> formStateIterator = webApplicationContext.getFormsState().values().iterator();
                if (formStateIterator.hasNext()) {
                    currentDataContext = formStateIterator.next();
                }
                if (!(currentDataContext == null || !currentDataContext.getMode().equalsIgnoreCase("edit") || currentDataContext.isOnlineRecordEdit() || ((PageContext) webApplicationContext.getNavigationStack().peek()).getFormDataGenyId().isEmpty())) {
                    // This side effect supplies the id that the delete click sends to
                    // optionSelectionCallback.
                    this.recordToDeleteId = currentDataContext.getRecordId();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the web application context exists, its app type is 2 and it reports edit
     * permission.
     */
    private boolean shouldDisplayEditRecordButton() {
        WebApplicationContextHelper webApplicationContextHelper = webApplicationContextHelperCollection.getSuitableObject(this.deviceId, this.appId, this.environmentId);
        if (!(webApplicationContextHelper == null || webApplicationContextHelper.getWebApplicationContext() == null)) {
            WebApplicationContext webApplicationContext = webApplicationContextHelper.getWebApplicationContext();
            if (webApplicationContext.getAppType() == 2 && webApplicationContext.isEditPermission()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the web application context exists, its app type is 2 and track requests are
     * displayed.
     */
    private boolean shouldDisplayTrackRequestOption() {
        WebApplicationContextHelper webApplicationContextHelper = webApplicationContextHelperCollection.getSuitableObject(this.deviceId, this.appId, this.environmentId);
        if (!(webApplicationContextHelper == null || webApplicationContextHelper.getWebApplicationContext() == null)) {
            WebApplicationContext webApplicationContext = webApplicationContextHelper.getWebApplicationContext();
            if (webApplicationContext.getAppType() == 2 && webApplicationContext.isDisplayTrackRequest()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logout is never offered for standard apps, and sync is offered only for them, so the two
     * menu options never appear together.
     */
    private boolean shouldShowIDPLogout() {
        return this.appTypeUtils.getAppType(this.deviceId, this.appId, this.environmentId) != AppType.STANDARD_APP && this.appSharedPreferences.isIdpLoginEnabled(this.deviceId);
    }

    private boolean shouldShowSyncData() {
        return this.appTypeUtils.getAppType(this.deviceId, this.appId, this.environmentId) == AppType.STANDARD_APP;
    }

    /**
     * Workflow task groups and replications for the device are cancelled at once, before the user
     * answers. Pressing OK clears the device data, marks the device inactive, asks the catalogue
     * to show the active tenant, removes the device, closes all its sessions and opens the
     * catalogue in a cleared task.
     */
    private void showDeviceDeactivateDialog(String deactivatedDeviceId) {
        this.workFlowSyncHandlerV1.cancelTaskGroups(deactivatedDeviceId);
        this.replicationManager.cancelReplications(deactivatedDeviceId);
        View.OnClickListener clickListener = view -> {
            globalSettingsManager.clearDeviceData(deactivatedDeviceId);
            globalSettingsManager.setDeviceActive(deactivatedDeviceId, false);
            PreferenceUtils.getPreferences(AppActivity.this).edit().putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true).apply();
            appConfig.removeDevice(deactivatedDeviceId);
            multiAppsManager.closeAllSessions(deactivatedDeviceId);
            Intent intent = new Intent(AppActivity.this, CatalogueActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            AppActivity.this.startActivity(intent);
        };
        this.dialogHelper.showType2Dialog(this, R.drawable.ic_devicedisabled, getString(R.string.account_disabled), getString(R.string.account_disabled_content), getString(R.string.button_ok), 0, clickListener, 0, DialogStyle.APP_LEVEL);
    }

    /**
     * Posts the dialog to the UI thread. The message includes the app's name, and no click
     * listener is given.
     */
    private void showNonCompatibleAgentDialog(AppConfigInfo appConfigInfo) {
        getActivity().runOnUiThread(() -> {
            dialogHelper.showType2Dialog(getContext(), 0, getString(R.string.cannot_use_obsolete_app_title), getString(R.string.cannot_use_obsolete_app_body, appConfigInfo.getAppName()), getString(R.string.button_ok), 0, null, 0, DialogStyle.DEFAULT);
        });
    }

    /**
     * Checks are made in order: free space through lowMemoryUtils.hasFreeSpace(50), then network.
     * A replication request is sent even when one is already active, and only the toast text
     * differs. forceSync stays false, and the form ids come from formDetailHelper for this app.
     */
    private void startAppSync(AppConfigInfo appConfigInfo) {
        if (!this.lowMemoryUtils.hasFreeSpace(50)) {
            showLowMemoryDialog("RECORD_SYNC_FAILED_LESS_MEMORY");
        } else if (globalSettingsManager.isNetworkAvailable()) {
            Logger.logDebug("[AppActivity][startAppSync] starting data sync replication");
            if (this.replicationManager.isReplicationActive(deviceId, appId, appConfigInfo.getVersion(), environmentId, appConfigInfo.getSyncVersion())) {
                this.uiHelper.showToast(getString(R.string.data_sync_in_progress), 0);
            } else {
                this.uiHelper.showToast(getString(R.string.data_sync_started), 0);
            }
            ReplicationRequest replicationRequest = new ReplicationRequest();
            replicationRequest.setDeviceId(deviceId);
            replicationRequest.setAppId(String.valueOf(appId));
            replicationRequest.setEnvironmentId(environmentId);
            replicationRequest.setSyncVersion(appConfigInfo.getSyncVersion());
            replicationRequest.setStatus(ReplicationStatus.ACTIVE);
            replicationRequest.setAppVersion(appConfigInfo.getVersion());
            replicationRequest.setForceSync(false);
            replicationRequest.setFormIds(this.formDetailHelper.getFormIds(appId, environmentId, deviceId));
            replicationRequest.setEnvironmentType(appConfigInfo.getEnvironmentType());
            replicationRequest.setEnvironmentName(appConfigInfo.getEnvironmentName());
            replicationRequest.setAppTitle(appConfigInfo.getAppTitle());
            this.replicationManager.startReplication(replicationRequest);
        } else {
            this.uiHelper.showToast(getString(R.string.no_network_message), 0);
        }
    }

    /**
     * Applies the theme first, then binds the toolbar. Every later search and announcement method
     * uses the views bound here, so they need this to have run with a toolbar present. Without a
     * toolbar nothing is bound.
     */
    private void updateActionBar() {
        updateTheme();
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((CustomTextView) toolbar.findViewById(R.id.toolbar_title)).setText(this.appName);
            toolbar.findViewById(R.id.back_button_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppActivity.this.fireBackEvent();
                }
            });
            this.announcementButton = toolbar.findViewById(R.id.announcement_button_container);
            this.announcementBadge = toolbar.findViewById(R.id.announcement_badge);
            this.announcementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SnapUtils.preventDoubleClick(AppActivity.this.announcementButton);
                    Intent intent = new Intent(AppActivity.this, AnnouncementListActivity.class);
                    intent.putExtra("appId", AppActivity.this.appId);
                    intent.putExtra("deviceId", AppActivity.this.deviceId);
                    intent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", AppActivity.this.environmentId);
                    AppActivity.this.contractManager.getContract(AppActivity.this.deviceId, AppActivity.this.appId, AppActivity.this.environmentId).applyThemeToIntents(AppActivity.this.deviceId, AppActivity.this.appId, AppActivity.this.environmentId, AppActivity.this, intent);
                    AppActivity.this.startActivity(intent);
                }
            });
            this.threeDotMenuContainer = toolbar.findViewById(R.id.three_dot_button_container);
            this.threeDotMenuContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SnapUtils.preventDoubleClick(AppActivity.this.threeDotMenuContainer);
                    AppActivity.this.openCustomOptionMenu();
                }
            });
            refreshAnnouncementIcon();
            toolbar.findViewById(R.id.recents_button_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The recents screen opens with the source "APP_SOURCE_WITHIN_APP" and is told
                    // whether this app was started from lockdown.
                    boolean isLockdownSource = "APP_SOURCE_LOCKDOWN".equals(AppActivity.this.source);
                    MultiAppsFileUtils.openRecents(AppActivity.this, AppActivity.this.deviceId, "APP_SOURCE_WITHIN_APP", AppActivity.this.appId, AppActivity.this.environmentId, isLockdownSource);
                }
            });
            this.searchToolBar = toolbar.findViewById(R.id.app_activity_search_header_view);
            this.searchToolBar.setBackgroundColor(getColor(R.color.black_workflow_search_header));
            this.defaultToolBar = toolbar.findViewById(R.id.app_activity_header_view);
            ConstraintLayout cancelSearchContainer = toolbar.findViewById(R.id.cancel_search_text_container);
            this.searchToolBarEditText = toolbar.findViewById(R.id.etSearchText);
            cancelSearchContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppActivity.this.cancelSearch();
                }
            });
            // Shows the clear button only while the trimmed text is non-empty, so whitespace alone
            // leaves it hidden.
            this.searchToolBarEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.toString().trim().length() == 0) {
                        cancelSearchContainer.setVisibility(View.GONE);
                    } else {
                        cancelSearchContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Only the keyboard's search action is handled. Blank text still consumes the action
            // but runs no search. Example: "  abc " is stored as "abc", and the page index given
            // to the last showSearchIcon call becomes lastSearchPageIndex.
            this.searchToolBarEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                        return false;
                    }
                    if (!AppActivity.this.searchToolBarEditText.getText().toString().trim().isEmpty()) {
                        AppActivity.this.lastSearchText = AppActivity.this.searchToolBarEditText.getText().toString().trim();
                        AppActivity.this.lastSearchPageIndex = AppActivity.this.tempSearchPageIndex;
                        if (AppActivity.this.searchEventCallback != null) {
                            AppActivity.this.searchEventCallback.onSearch(true, AppActivity.this.lastSearchText);
                        }
                        SnapUtils.hideKeyboard(AppActivity.this.getApplicationContext(), AppActivity.this.getCordovaWebView().getView());
                    }
                    return true;
                }
            });
            // Hides the search bar with the search icon still shown, then cancels, which notifies
            // the callback if a search was submitted.
            toolbar.findViewById(R.id.back_button_search_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppActivity.this.hideSearchToolBar(true);
                    AppActivity.this.cancelSearch();
                }
            });
            this.searchButton = toolbar.findViewById(R.id.search_button_container);
            // Clears old text before showing the bar, and passes true so the keyboard opens on the
            // field.
            this.searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppActivity.this.searchToolBarEditText.getText().clear();
                    AppActivity.this.showSearchToolBar(true);
                }
            });
        }
    }

    /**
     * Passes the pull count and the broadcast's app and environment ids to the JS layer, together
     * with this activity's device id.
     */
    private void updateListViewData(int pullSyncCount, int appID, String envID) {
        this.jsHelper.updateListView(pullSyncCount, this.deviceId, appID, envID);
    }

    private void updateRecentsView() {
        this.multiAppsManager.updateRecents(deviceId, appId, environmentId, this);
    }

    /**
     * Sends the record and control ids to the JS layer for the given app and environment on this
     * activity's device.
     */
    private void updateRecordInListView(int appID, String envID, String recordID, String controlID) {
        this.jsHelper.updateRecord(new AppDeviceEnvironmentDetails(deviceId, appID, envID), recordID, controlID);
    }

    /**
     * Both the app theme and the status bar theme come from the contract for this device, app and
     * environment.
     */
    private void updateTheme() {
        this.contractManager.getContract(deviceId, appId, environmentId).applyAppTheme(deviceId, appId, environmentId, this);
        this.contractManager.getContract(deviceId, appId, environmentId).updateStatusBarTheme(deviceId, appId, environmentId, this);
    }

    /**
     * Writes an error-level app event log for an app rejected as not compatible, using the method
     * name "handleAppState" and the config's ids and name.
     */
    private void writeEventLogForceUpgradeRequired(AppConfigInfo appConfigInfo) {
        EventLogBuilder appLogBuilder = new EventLogBuilder();
        appLogBuilder.setAppId(appConfigInfo.getAppId());
        appLogBuilder.setAppName(appConfigInfo.getAppName());
        appLogBuilder.setAppVersion(appConfigInfo.getVersion());
        appLogBuilder.setClassName("AppActivity");
        appLogBuilder.setMethodName("handleAppState");
        appLogBuilder.setEnvironmentId(appConfigInfo.getEnvironmentId());
        appLogBuilder.setEnvironmentName(appConfigInfo.getEnvironmentName());
        appLogBuilder.setThreadId(Thread.currentThread().getId());
        appLogBuilder.setCategory(LogCategory.APP);
        appLogBuilder.setLevel(LogLevel.ERROR);
        this.eventLogsDaoHelper.saveLog(EventLog.createLog("el_catalog_refresh_non_compatible_apps", deviceId, appLogBuilder, appConfigInfo.getAppName()));
    }

    /**
     * Cancels before hiding, so the web side is notified while the search fields still hold the
     * last search.
     */
    public void cancelSearchFromJS() {
        cancelSearch();
        hideSearchToolBar(true);
    }

    @Override
    public void handleAppState(final String appStateResponse, final AppConfigInfo appConfigInfo) {
        runOnUiThread(() -> {
            if (appStateResponse != null) {
                AppStateResponse appStateObj = gsonHelper.fromJson(appStateResponse, AppStateResponse.class);
                if (appStateObj != null) {
                    String response = appStateObj.getStatus();
                    ErrorResponse errorResponse = appStateObj.getError();
                    // No error object gives code 0, so the 486 branch is skipped and the status
                    // decides.
                    int errorCode = errorResponse != null ? errorResponse.getCode() : 0;
                    boolean storageLimitExceeded = appStateObj.isStorageLimitExceeded();
                    if (486 == errorCode) {
                        showNonCompatibleAgentDialog(appConfigInfo);
                        writeEventLogForceUpgradeRequired(appConfigInfo);
                    } else if ("Active".equals(response) || "Updated".equals(response)) {
                        if (storageLimitExceeded) {
                            this.uiHelper.showToastResource(R.string.storage_limit_exceeded_text, 0);
                            EventLogBuilder log = new EventLogBuilder();
                            log.setAppId(Integer.toString(this.appId));
                            log.setAppName(this.appName);
                            log.setAppVersion(appConfigInfo.getVersion());
                            log.setClassName("AppActivity");
                            log.setMethodName("handleAppState");
                            log.setEnvironmentId(appConfigInfo.getEnvironmentId());
                            log.setEnvironmentName(appConfigInfo.getEnvironmentName());
                            log.setThreadId(Thread.currentThread().getId());
                            log.setCategory(LogCategory.APP);
                            log.setLevel(LogLevel.ERROR);
                            this.eventLogsDaoHelper.saveLog(EventLog.createLog("el_storage_limit_exceeded", deviceId, log));
                            return;
                        }
                        processAppSync(appConfigInfo);
                    } else if (!appConfigInfo.getState().equals(response)) {
                        processAppStateChange(response, appConfigInfo.getAppId(), appConfigInfo.getVersion());
                    }
                } else {
                    Logger.logError("[AppActivity][handleAppState] getAppVersionStatusResponse is null, launching existing installed app on the device");
                    processAppSync(appConfigInfo);
                }
            } else {
                Logger.logError("[AppActivity][handleAppState] GetAppVersionStatus API response is null, launching existing installed app on the device");
                processAppSync(appConfigInfo);
            }
        });
    }

    @Override
    public void handleAppStateFailure(final AppConfigInfo appConfigInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logError("[AppActivity][handleAppStateFailure] Launching existing installed app on the device");
                AppActivity.this.processAppSync(appConfigInfo);
            }
        });
    }

    /**
     * Called from nativeCallback, onResume and every user interaction. A disabled header hides the
     * toolbar. Auto-hide shows it and schedules a hide after the configured delay, so each touch
     * shows the header again. Any exception, including a config that is not loaded, is logged.
     */
    protected void handleHeaderVisibility() {
        try {
            if (!this.ignoreHeaderConfig) {
                if (!this.appConfigInfo.isHeaderEnabled()) {
                    hideToolbar(false);
                } else if (this.appConfigInfo.isHeaderAutoHideEnabled()) {
                    showToolbar(false);
                    if (this.headerVisibilityHandler == null) {
                        this.headerVisibilityHandler = new HeaderVisibilityHandler();
                    }
                    Runnable runnable = () -> hideToolbar(false);
                    HeaderVisibilityHandler.schedule(runnable, this.appConfigInfo.getHeaderAutoHideDelay());
                }
            }
        } catch (Exception e) {
            Logger.logError("[AppActivity][handleHeaderVisibility] error " + e);
        }
    }

    /**
     * Shows the normal header and hides the search header. The flag decides whether the search
     * icon stays visible, and the keyboard is hidden against the web view.
     */
    public void hideSearchToolBar(boolean showSearchIcon) {
        this.defaultToolBar.setVisibility(View.VISIBLE);
        this.searchToolBar.setVisibility(View.GONE);
        if (showSearchIcon) {
            this.searchButton.setVisibility(View.VISIBLE);
        } else {
            this.searchButton.setVisibility(View.GONE);
        }
        SnapUtils.hideKeyboard(getApplicationContext(), getCordovaWebView().getView());
    }

    /**
     * force=true fixes the visibility and cancels any pending auto-hide. force=false, as used by
     * handleHeaderVisibility, clears that fix. The toolbar is changed only if it is visible at the
     * time.
     */
    public void hideToolbar(boolean force) {
        this.ignoreHeaderConfig = force;
        if (force) {
            HeaderVisibilityHandler.cancel();
        }
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null && toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logError("[AppActivity][hideToolbar] error " + e);
        }
    }

    @Override
    public void loadNewApp() {
        initializeViews();
        super.loadNewApp();
        updateActionBar();
    }

    @Override
    public void nativeCallback() {
        super.nativeCallback();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.this.showStatusBar();
                AppActivity.this.updateRecentsScreenshot();
                AppActivity.this.handleHeaderVisibility();
            }
        });
    }

    @Override
    public void onBackPress() {
        if (isSearchToolBarVisible()) {
            hideSearchToolBar(true);
            cancelSearch();
            return;
        }
        WebBackForwardList historyList = this.web_browser.copyBackForwardList();
        // At index 0 there is no previous entry, and the empty string keeps the about:blank check
        // false.
        String previousUrl = historyList.getCurrentIndex() > 0 ? historyList.getItemAtIndex(historyList.getCurrentIndex() - 1).getUrl() : "";
        if (!this.web_browser.canGoBack() || previousUrl.contains("about:blank")) {
            fireBackEvent();
        } else {
            this.web_browser.goBack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setNavigationDrawerListViewMargin(findViewById(R.id.hamburger_menu_item_list));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt != Build.VERSION_CODES.TIRAMISU && sdkInt != Build.VERSION_CODES.R) {
            new BackPressRegistrar().registerBackPressCallback(this, this);
        }
        onPreCreate();
        readIntentDetails(getIntent());
        super.onCreate(savedInstanceState);
        hideStatusBar();
        // This is a boot relaunch: no app id (0), no device or environment id, on the main thread,
        // and no open sessions. The activity redirects to the catalogue in a fresh task instead of
        // loading an app.
        if (this.appId == 0 && this.deviceId == null && this.environmentId == null && Looper.myLooper() == Looper.getMainLooper() && !multiAppsManager.hasOpenSessions()) {
            Logger.logInfo("[AppActivity][onCreate] Snap app opened after device boot; redirecting to catalogue view");
            Intent catalogIntent = new Intent(this, CatalogueActivity.class);
            catalogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(catalogIntent);
            finish();
            return;
        }
        loadNewApp();
        callDataSourceSync();
        clearCacheData();
        setActiveAppIdAndEnvId();
        AppType appType = this.appTypeUtils.getAppType(this.deviceId, this.appId, this.environmentId);
        // Workflow apps are checked for permission before they run. A workflow flag other than 1
        // checks the role permissions of the device's roles, and flag 1 looks up stored
        // permissions, parsing the environment id as an int. A failed check closes the task.
        if (appType == AppType.WORKFLOW_APP) {
            if (this.appSharedPreferences.getWorkflowFlag(this.deviceId) != 1) {
                List<Integer> roleIdsForDevice = this.businessAppEnvironmentRolesEntityDaoHelper.getRoleIds(this.deviceId, Integer.toString(this.appId), this.environmentId);
                if (!this.businessAppRolePermissionsInfoEntityDaoHelper.hasRolePermissions(this.deviceId, this.appId, roleIdsForDevice)) {
                    finishAndRemoveTask();
                    return;
                }
            } else if (this.workflowPermissionsInfoDaoHelper.getPermissionsInfoForApp(this.deviceId, this.appId, Integer.parseInt(this.environmentId)) == null) {
                finishAndRemoveTask();
                return;
            }
        }
        if (appType == AppType.BUSINESS_APP) {
            this.businessAppAccessTypeExecutor.execute(this.deviceId);
        }
        // Stored network requests are sent on a new thread, and only when the network is
        // available.
        if (globalSettingsManager.isNetworkAvailable()) {
            new Thread(() -> {
                this.networkSettingHelperAndroidM.sendStoredRequests(null);
            }).start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        menu.clear();
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mAnnouncementFetchBroadcast);
        multiAppsManager.removeSession(deviceId, appId, environmentId);
        finishAndRemoveTask();
        try {
            if (!(this.backgroundImage == null || this.backgroundImage.getDrawable() == null)) {
                Drawable drawable = this.backgroundImage.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    ((BitmapDrawable) drawable).getBitmap().recycle();
                }
            }
            if (this.parentLayout != null) {
                Drawable background = this.parentLayout.getBackground();
                if (background instanceof BitmapDrawable) {
                    ((BitmapDrawable) background).getBitmap().recycle();
                }
                this.parentLayout.removeAllViews();
            }
        } catch (Exception e) {
            Logger.logException("[AppActivity][onDestroy] Exception occurred", e);
        }
        this.appConfig.setActiveAppId(-1);
        this.appConfig.setActiveAppEnvironmentId("");
        if (this.appConfigInfo != null) {
            this.jsHelperCollection.unregister(String.valueOf(this.appConfigInfo.getVersionCode()));
        }
        clearCacheData();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        if (newIntent != null && newIntent.getExtras() != null && newIntent.hasExtra("INTENT_EXTRA_PARENT") && ("APP_SOURCE_SHORTCUT".equals(newIntent.getStringExtra("INTENT_EXTRA_PARENT")) || "APP_SOURCE_JS_API".equals(newIntent.getStringExtra("INTENT_EXTRA_PARENT")))) {
            int prsAppId = newIntent.getExtras().getInt("appId");
            String prsEnvId = newIntent.getExtras().getString("INTENT_EXTRA_APP_ENVIRONMENT_ID");
            String prsDeviceId = newIntent.getExtras().getString("deviceId");
            if (prsAppId != this.appId && prsEnvId != null && !prsEnvId.equals(this.environmentId) && prsDeviceId != null && !prsDeviceId.equalsIgnoreCase(this.deviceId)) {
                // setActiveAppIdAndEnvId reads the fields as they stand, before readIntentDetails
                // replaces them below.
                setActiveAppIdAndEnvId();
            }
            if (prsEnvId != null && prsEnvId.equals(this.environmentId) && prsDeviceId != null && prsDeviceId.equalsIgnoreCase(this.deviceId)) {
                Logger.logError("[AppActivity][onNewIntent] launched existing app appId:" + prsAppId + " ,environmentId: " + prsEnvId + " , deviceId: " + prsDeviceId);
            } else {
                hideStatusBar();
                readIntentDetails(newIntent);
                loadNewApp();
            }
        }
        callDataSourceSync();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID == android.R.id.home || itemID == R.id.action_sync) {
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        updateRecentsScreenshot();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mImageSyncReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mMessageReceiverEnd);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mMessageReceiverUpdateRecord);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mAppStateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mDeviceDeleteReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mDeviceDeactivateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mTenantArchivedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.announcementUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mAnnouncementFetchBroadcast);
        this.appMessenger.unsubscribe(this.messageSubscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.appView != null) {
            this.appConfig.resetDeviceId(deviceId);
            this.appConfig.setTenantId(this.appConfig.getAppIdFor(deviceId));
            this.appConfig.setActiveAppId(appId);
            this.appConfig.setActiveAppEnvironmentId(environmentId);
            updateRecentsView();
            registerReceivers();
            refreshAnnouncementIcon();
            fetchAnnouncements();
            getWindow().getDecorView().requestFocus();
            this.appView.handleResume(this.keepRunning);
            handleHeaderVisibility();
            if (this.deviceId != null) {
                // The lockdown app event fires once per appGuid. Storing the guid as the active app
                // package id stops every later resume from triggering it again.
                if (this.appSharedPreferences.isLockdownModeEnabled(deviceId) && this.appSharedPreferences.isAppEventsEnabled(deviceId) && !MCLockdownHelper.Companion.getActiveAppPackageId().equals(this.appConfigInfo.getAppGuid())) {
                    Logger.logDebug("[AppActivity][AppEvent] begin from appGuid" + this.appConfigInfo.getAppGuid());
                    MCLockdownHelper.Companion.setActiveAppPackageId(this.appConfigInfo.getAppGuid());
                    new XTTriggerEventHelper().triggerLockdownAppEvent(this.deviceId, app.kiosk.AppType.SNAP.getAppTypeId(), this.appConfigInfo.getAppGuid());
                }
            }
            showStatusBar();
            if (globalSettingsManager.isNetworkAvailable()) {
                new Thread(() -> {
                    this.networkSettingHelperAndroidM.sendStoredRequests(null);
                }).start();
            }
        }
    }

    /**
     * Stores the web layer's search callback. Later submits and cancels go to this single
     * callback.
     */
    public void onSearch(SearchEventCallback searchEventCallback) {
        this.searchEventCallback = searchEventCallback;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        handleHeaderVisibility();
    }

    /**
     * Stores the callback that receives the menu option keys. Setting a new one replaces the old
     * one.
     */
    public void setAppMenuSelectionCallback(AppMenuOptionSelectionCallback optionSelectionCallback) {
        this.optionSelectionCallback = optionSelectionCallback;
    }

    @Override
    protected void setUIView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setContentView(R.layout.app_activity_layout_android_tiramisu);
        } else {
            setContentView(R.layout.app_activity_layout);
        }
    }

    /**
     * Always shows the search icon and records the page. Revisiting the page of a submitted search
     * restores the bar and its text without opening the keyboard. Any other page closes and resets
     * the search. Example: after searching "abc" on page 3, showSearchIcon(3) restores "abc",
     * while showSearchIcon(4) clears it.
     */
    public void showSearchIcon(int searchPageIndex) {
        this.searchButton.setVisibility(View.VISIBLE);
        this.tempSearchPageIndex = searchPageIndex;
        if (searchPageIndex == this.lastSearchPageIndex) {
            if (this.lastSearchText != null) {
                showSearchToolBar(false);
                this.searchToolBarEditText.setText(this.lastSearchText);
                return;
            }
            resetSearchData();
            hideSearchToolBar(true);
            return;
        }
        hideSearchToolBar(true);
        resetSearchData();
    }

    /**
     * Swaps the normal header for the search header. The keyboard opens only when focus is
     * requested, so a search restored by showSearchIcon does not open it.
     */
    public void showSearchToolBar(boolean requestFocus) {
        this.defaultToolBar.setVisibility(View.GONE);
        this.searchToolBar.setVisibility(View.VISIBLE);
        if (requestFocus) {
            SnapUtils.showKeyboard(getApplicationContext(), this.searchToolBarEditText);
        }
    }

    /**
     * Mirrors hideToolbar: force=true fixes the visibility and cancels the pending hide, and the
     * toolbar is changed only if it is not already visible.
     */
    public void showToolbar(boolean force) {
        this.ignoreHeaderConfig = force;
        if (force) {
            HeaderVisibilityHandler.cancel();
        }
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null && toolbar.getVisibility() != View.VISIBLE) {
                toolbar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.logError("[AppActivity][showToolbar] error " + e);
        }
    }

    /**
     * Captures into the two storage paths. The orientation flag becomes landscape only after a
     * successful capture. Picasso's cached copies are invalidated so that views show the new
     * files. The multi-app manager is updated even when the capture fails.
     */
    public void updateRecentsScreenshot() {
        File captureFile = new File(this.storageHelper.getPortraitScreenshotPath(this.deviceId, this.appId, this.environmentId));
        File thumbnailFile = new File(this.storageHelper.getLandscapeScreenshotPath(this.deviceId, this.appId, this.environmentId));
        boolean isPortraitOrientation = true;
        if (MultiAppsFileUtils.captureScreenshot(this, captureFile, thumbnailFile)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isPortraitOrientation = false;
            }
            Picasso.get().invalidate(captureFile);
            Picasso.get().invalidate(thumbnailFile);
        }
        this.multiAppsManager.updateScreenshot(this.deviceId, this.appId, this.environmentId, captureFile, thumbnailFile, isPortraitOrientation);
    }

    private void loadAppDependencies() {
    }
}
