/*
 * Hosts a kiosk home screen in a Cordova web view. It picks between an installed lockdown app and
 * a bundled default page, using the device and app records stored for the enrolled device.
 * Lifecycle callbacks, a message subscriber, local broadcast receivers and a remote event listener
 * all lead to the same few paths: reading app details into inherited fields, loading the app or
 * the default page, refreshing the notification drawer, and showing dialogs. A second plain
 * WebView shows external links over the Cordova view, and back presses walk its history before
 * reaching the kiosk page. A pull-down gesture, passed through a shared list of touch trackers,
 * opens a notification drawer that is filled by an asynchronous notification query, while a
 * scheduled check reloads the app when the page stays on the default one after the home screen
 * record appears.
 */
package net.quaritor.snap.ui.activities.lockdown;

import static net.quaritor.snap.utils.Logger.logDebug;
import static net.quaritor.snap.utils.Logger.logError;
import static net.quaritor.snap.utils.Logger.logException;
import static net.quaritor.snap.utils.Logger.logInfo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.sharedservice.SotiEventListener;
import net.quaritor.mobicontrol.sharedservice.contracts.SotiUnifiedResponseType;
import net.quaritor.mobicontrol.sharedservice.contracts.SotiUnifiedServiceResponse;
import net.quaritor.mobicontrol.sharedservice.policy.action.SotiLockdownActionPolicy;
import net.quaritor.mobicontrol.sharedservice.policy.event.SotiEventPolicy;
import net.quaritor.mobicontrol.sharedservice.policy.macro.SotiMacroResolverPolicy;
import net.quaritor.mobicontrol.sharedservice.policy.notification.SotiNotificationPolicy;
import net.quaritor.mobicontrol.sharedservice.policy.script.SotiScriptExecutionPolicy;
import net.quaritor.snap.R;
import net.quaritor.snap.model.ErrorResponse;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.lockdown.utils.MCCallbacksHandler;
import net.quaritor.snap.module.lockdown.utils.MCLockdownHelper;
import net.quaritor.snap.module.lockdown.utils.webviewsettings.HttpAuthDialog;
import net.quaritor.snap.module.lockdown.utils.webviewsettings.WebViewConfigurator;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.ui.activities.BackPressListener;
import net.quaritor.snap.ui.activities.BackPressRegistrar;
import net.quaritor.snap.ui.activities.base.CordovaBaseActivity;
import net.quaritor.snap.ui.views.SNAPCordovaWebView;
import net.quaritor.snap.utils.EdgeToEdgeUtils;

import app.lockdown.analysis.XTTriggerEventHelper;
import appmodel.AppAsset;
import appmodel.AppDetailInfo;
import catalogue.CatalogueController;
import contract.AppRenderListener;
import net.quaritor.snap.database.McLockdownAppDetailDaoHelper;
import dialogs.DialogStyle;
import entity.McLockdownAppDetailEntity;
import exceptions.DatabaseException;
import app.kiosk.AppType;
import messaging.Message2;
import messaging.MessageSubscriber;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that renders the lockdown app of the MC managed device.
 */
public class LockdownAppActivity extends CordovaBaseActivity implements BackPressListener {
    /**
     * Bundled page shown when no lockdown app is resolved. Its prefix also marks the "stuck on
     * initialize" state, and updateLockdownDefaultPageText appends title and body query parameters
     * to it.
     */
    public static final String DEFAULT_LOCKDOWN_PAGE = "file:///android_asset/lockdowndefault.html";
    /**
     * Seconds before the first render check. Later checks use the period below with a fixed delay,
     * so each gap is counted from the end of the previous check.
     */
    private static final int INITIAL_DELAY_TO_CHECK_LOCKDOWN_RENDER_OR_NOT = 20;
    private static final int PERIOD_DELAY_TO_CHECK_LOCKDOWN_RENDER_OR_NOT = 5;
    /**
     * Milliseconds the back key must stay down before the admin dialog path runs instead of a
     * normal back.
     */
    private static final long LONG_BACK_PRESS_THRESHOLD = 450;
    /**
     * Secondary plain browser used by openWebPage for external links. It is shown while the
     * Cordova view is hidden, and closeWebPage swaps the two back.
     */
    private WebView webView;
    private CordovaWebView cordovaWebView;
    private HttpAuthHandler authHandler;
    /**
     * True while the Cordova home page is what the user sees. openWebPage clears it; closeWebPage
     * and loadLockdownApp set it. handleBackPress reads it to choose between browser history and
     * the back event.
     */
    private boolean isKioskHomePageVisible = false;

    /**
     * Dialog id passed to showDialog for HTTP auth prompts and matched again in onCreateDialog.
     */
    private final int DLG_AUTH = 2;

    /**
     * The one warning dialog owned by showDialog. Each new dialog dismisses the previous one
     * first, so at most one dialog from this field is showing.
     */
    private Dialog dialog;
    protected LinearLayout lockdownSplashView;

    /**
     * Holds only the pending long-press check. ACTION_UP removes every callback on it, so anything
     * else posted here would be dropped too.
     */
    private final Handler longBackPressHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once the long-press check fires, so the matching key-up skips the normal back handling.
     */
    private boolean isLongBackPress = false;

    private SotiNotificationPolicy sotiNotificationPolicy;
    private SotiLockdownActionPolicy sotiLockdownActionPolicy;
    private SotiEventPolicy sotiEventPolicy;
    private SotiMacroResolverPolicy sotiMacroResolverPolicy;
    private SotiScriptExecutionPolicy sotiScriptExecutionPolicy;

    /**
     * Set when a refresh message names this device. A later SWITCH_LOCKDOWN_HOME_SCREEN restarts
     * the activity only while this is set and the page still looks stuck. Both restart paths reset
     * it, so one refresh causes at most one restart through it.
     */
    private boolean isLockdownActivityRestartRequired = false;
    /**
     * Injected into the page as a JavaScript global in onAppLoad. readIntentDetails fills it from
     * the database only when it is null; the switch message overwrites it.
     */
    private String homeScreenId;
    /**
     * Executor for the repeating render check. It is replaced on each start and set to null by
     * stopBackgroundCheck.
     */
    private ScheduledExecutorService scheduler;

    @Inject
    private CatalogueController catalogueController;
    @Inject
    private MCCallbacksHandler mcCallbacksHandler;
    @Inject
    private McLockdownAppDetailDaoHelper mcLockdownAppDetailDaoHelper;
    @Inject
    private MCLockdownHelper mcLockdownHelper;
    @Inject
    private NotificationListGenerator notificationListGenerator;

    private View topView;
    private View bottomView;
    private TextView clearAllTxtView;
    private RecyclerView notificationsRecyclerView;
    private ItemTouchHelper itemTouchhelper;
    private LockdownNotificationAdapter notificationGroupingAdapter;
    /**
     * Current drawer items, replaced as a whole on each refresh. The swipe listener indexes it by
     * adapter position, so it must match what the adapter shows.
     */
    private List<NotificationModel> notificationModelList = new ArrayList<>();
    /**
     * Direction state of each drawer. init and the drawer close paths reset it to NONE; the
     * package-level accessors below let other trackers change it.
     */
    private LockdownDrawerDirection topDrawerDirection = LockdownDrawerDirection.NONE;
    private LockdownDrawerDirection bottomDrawerDirection = LockdownDrawerDirection.NONE;
    /**
     * Gates the root touch listener, the scroll-end listener and the pull-down drawer. While
     * false, a request to show notifications only shows a toast.
     */
    private boolean isLockdownAppDrawerEnabled = false;
    /**
     * Trackers that receive every touch on the app root view. trackTopDrawerTouch and
     * trackBottomDrawerTouch each remove the other tracker before adding their own.
     */
    private final List<TouchTrackListener> appViewTouchListenerList = new ArrayList<>();

    /**
     * Detects a downward drag that starts after the page has scrolled to its top. The first event,
     * or an ACTION_DOWN, records the start Y; on ACTION_UP the drawer opens if the drag passed the
     * touch slop. It always returns false so the web view still gets the event.
     */
    private final TouchTrackListener topDrawerTouchTrackListener = new TouchTrackListener() {
        // A value of -1 means no gesture is being tracked. Raw screen Y is used so page scrolling
        // does not shift the measurement.
        private float touchStartY = -1;

        @Override
        public void init() {
            touchStartY = -1;
            topDrawerDirection = LockdownDrawerDirection.NONE;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Because of the negative check, the first event seen after init becomes the start
            // point, even if it is a move and not a down.
            if (touchStartY < 0 || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touchStartY = motionEvent.getRawY();
                return false;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Example: with a slop of 24 px, a touch starting at raw Y 100 and released at 130
                // moves 30 px and opens the drawer. Released at 120, it moves only 20 px and does
                // nothing.
                int touchSlop = ViewConfiguration.get(LockdownAppActivity.this).getScaledTouchSlop();
                // Pulled down from the top of the page, open the notification center
                if (motionEvent.getRawY() - touchStartY > touchSlop) {
                    showNotificationsCenterWithAnimation();
                }
                // Reset after every release, so each pull needs a fresh start point.
                touchStartY = -1;
            }
            return false;
        }
    };

    /**
     * Bottom tracker. init only clears its direction, and onTouch never consumes or reacts to a
     * touch.
     */
    private final TouchTrackListener bottomDrawerTouchTrackListener = new TouchTrackListener() {
        @Override
        public void init() {
            bottomDrawerDirection = LockdownDrawerDirection.NONE;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    };

    private void closeWebPage() {
        logDebug("[LockdownAppActivity][closeWebPage]");
        // Marked before the swap, so a following back press fires the back event instead of
        // stepping browser history.
        isKioskHomePageVisible = true;
        try {
            // Load blank url before hiding web browser to avoid 404 webview page to be
            // displayed.
            if (webView.getUrl() != null && !webView.getUrl().contains("about:blank")) {
                webView.loadUrl("about:blank");
            }
            // The plain browser is hidden and the Cordova view shown and focused, so key events go
            // back to the kiosk page.
            webView.setVisibility(View.GONE);
            cordovaWebView.getView().setVisibility(View.VISIBLE);
            cordovaWebView.getView().requestFocus();
        } catch (Exception e) {
            logError("[LockdownAppActivity][closeWebPage] Exception occurred " + e);
        }
    }

    /**
     * Applies the web view settings stored for the enrolled device. Nothing happens until
     * initialize has fetched the browser.
     */
    private void configureWebViewHttpSettings() {
        final WebViewConfigurator webViewConfigurator = WebViewConfigurator.INSTANCE;
        if (webView != null) {
            webViewConfigurator.configureHttpWebViewSettings(webView, mcLockdownAppDetailDaoHelper.getWebViewSettings(getMCManagedDeviceId()), uiHelper);
        }
    }

    private void deleteNonExistMCLockdownAppDetailFromDB(String deviceId, String appId, String environmentId,
                                                         String appGuid, String environmentGuid, String appVersion
    ) {
        // Called when a stored lockdown record points at an app whose details file could not be
        // parsed. The helper is given every identifier of that app.
        mcLockdownHelper.keepOnlyLatestMCLockdownEntity(deviceId, appId, environmentId, appGuid, environmentGuid, appVersion);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * finishAndRemoveTask also drops the task from recents. Failures are only logged, so a finish
     * message cannot crash the subscriber.
     */
    private void finishLockdownActivity() {
        logDebug("[LockdownAppActivity][finishLockdownActivity]");
        try {
            finishAndRemoveTask();
        } catch (Exception e) {
            logException("[LockdownAppActivity][finishLockdownActivity] Exception occurred while finishing lockdown activity", e);
        }
    }

    /**
     * Walks every configured device id and returns the last one the preferences report as
     * enrolled, or null when none is enrolled. Example: ids [a, b, c] with a and c enrolled gives
     * c.
     */
    private String getMCManagedDeviceId() {
        String mcManagedDeviceId = null;
        if (!appConfig.getDeviceIds().isEmpty()) {
            for (final String currentDeviceId : appConfig.getDeviceIds()) {
                if (appSharedPreferences.isDeviceEnrolled(currentDeviceId)) {
                    mcManagedDeviceId = currentDeviceId;
                }
            }
        } else {
            logInfo("[LockdownAppActivity][getMCManagedDeviceId] device is not enrolled to any tenant");
        }

        return mcManagedDeviceId;
    }

    /**
     * Lays the activity out edge to edge, with the status-bar spacer view filling the top inset.
     * The status bar theme callback calls it again.
     */
    private void handleActionBar() {
        EdgeToEdgeUtils.setupEdgeToEdgeFullscreen(
                this,
                findViewById(R.id.app_activity_parent),
                findViewById(R.id.status_bar_view_lockdown_app_activity)
        );
    }

    /**
     * The order matters. An open notification drawer closes first; then the shown web browser steps
     * back through its history; then, on the kiosk home page, the back event is fired; otherwise
     * the web page is closed.
     */
    private void handleBackPress() {
        logDebug("[LockdownAppActivity][handleBackPress] Begins");
        if(topView != null && topView.getVisibility() == View.VISIBLE) {
            hideTopViewWithAnimation();
            return;
        }

        // Get the previous web browser page url
        String previousPageUrl = "";
        // The back/forward list is copied so the URL of the previous entry can be checked.
        // Stepping back onto about:blank, which openWebPage and closeWebPage load, would only show
        // an empty page.
        WebBackForwardList mWebBackForwardList = web_browser.copyBackForwardList();
        // At index 0 there is no previous entry, so the URL stays empty and is not counted as
        // about:blank.
        if (mWebBackForwardList.getCurrentIndex() > 0) {
            previousPageUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
        }
        if (!isKioskHomePageVisible && web_browser.canGoBack() && (!previousPageUrl.contains("about:blank"))) {
            logDebug("[LockdownAppActivity][onBackPressed] Web browser can go back, executing web_browser.goBack()");
            web_browser.goBack();
        } else {
            logDebug("[LockdownAppActivity][onBackPressed] Web browser can't go back and isKioskHomePageVisible is: " + isKioskHomePageVisible);
            if (isKioskHomePageVisible) {
                fireBackEvent();
            } else {
                // webView is set only by initialize, so before the first link is opened there is
                // nothing to close.
                if (webView == null) {
                    logDebug("[LockdownAppActivity][handleBackPress] webView is null, no need to call closeWebPage()");
                } else {
                    closeWebPage();
                }
            }
        }
        logDebug("[LockdownAppActivity][handleBackPress] End");
    }

    private void handleCatalogueUpdateComplete() {
        logDebug("[LockdownAppActivity][handleCatalogueUpdateComplete] ");
    }

    /**
     * Shows the admin dialog through the lockdown action policy. If the policy is null, nothing
     * happens. Exceptions are logged so a failing remote call cannot break key handling.
     */
    private void handleLongBackPress() {
        logDebug("[LockdownAppActivity][handleLongBackPress] Begins");
        try {
            if (sotiLockdownActionPolicy != null) {
                logDebug("[LockdownAppActivity][handleLongBackPress] Displaying admin dialog");
                SotiPolicyInvoker.INSTANCE.showAdminDialog(sotiLockdownActionPolicy);
            }
        } catch (Exception e) {
            logException("[LockdownAppActivity][handleLongBackPress] Exception occurred while displaying admin dialog", e);
        }
        logDebug("[LockdownAppActivity][handleLongBackPress] End");
    }

    /**
     * For each of the two known message ids it writes an event log, shows a warning dialog, and
     * reloads the default page with the same title and body. Any other id is ignored.
     */
    private void handleNonCompatibleLockdownApp(final String deviceId, String messageId) {
        logDebug("[LockdownAppActivity][handleNonCompatibleLockdownApp] messageId: " + messageId);
        if ("LOCKDOWN_APP_NON_COMPATIBLE".equals(messageId)) {
            writeEventLog(deviceId, "el_non_compatible_lockdown_app");
            showDialog(getString(R.string.snap_agent_upgrade_required),
                    getString(R.string.snap_agent_upgrade_required_body_message));
            updateLockdownDefaultPageText(getString(R.string.snap_agent_upgrade_required),
                    getString(R.string.snap_agent_upgrade_required_body_message));
        } else if ("LOCKDOWN_APP_DELETED_ON_SERVER".equals(messageId)) {
            writeEventLog(deviceId, "el_lockdown_app_deleted_on_server");
            showDialog(getString(R.string.lockdown_app_deleted_title),
                    getString(R.string.lockdown_app_deleted_body_message));
            updateLockdownDefaultPageText(getString(R.string.lockdown_app_deleted_title),
                    getString(R.string.lockdown_app_deleted_body_message));
        }
    }

    private void handlePackageStateInfo(JSONObject data) {
        logDebug("[LockdownAppActivity][handlePackageStateInfo] data: " + data.toString());
    }

    /**
     * The payload is only logged. The refresh itself is sent on as a REFRESH_LOCKDOWN message for
     * other parts of the app to handle.
     */
    private void handleRefreshLockdown(JSONObject data) {
        logDebug("[LockdownAppActivity][handleRefreshLockdown] data: " + data.toString());
        messengerUtils.sendMessage("REFRESH_LOCKDOWN");
    }

    /**
     * Rebuilds the drawer from the latest status bar notifications. The first call creates the
     * adapter, the swipe helper and the footer; later calls only give the new list to the existing
     * adapter.
     */
    private void handleUpdateNotificationList(List<? extends StatusBarNotification> statusBarNotifications) {
        notificationModelList = notificationListGenerator.buildNotificationList(statusBarNotifications);

        // "Clear all" is shown only when at least one item is in the list.
        if (notificationModelList.isEmpty()) {
            clearAllTxtView.setVisibility(View.GONE);
        } else {
            clearAllTxtView.setVisibility(View.VISIBLE);
        }

        final LockdownNotificationAdapter.NotificationActionCallback callback = new LockdownNotificationAdapter.NotificationActionCallback() {
            @Override
            public void onNotificationClicked(LockdownNotification statusBarNotification) {

                // The pending intent is sent first. The notification is then cancelled when it is
                // clearable or not ongoing, which is looser than the swipe and clear-all paths,
                // where both conditions must hold.
                final StatusBarNotification statusNotification = statusBarNotification.getStatusBarNotification();

                logError("[NotificationActionCallback][onNotificationClick] item has been clicked :" + statusBarNotification);
                try {
                    PendingIntent pendingIntent = statusBarNotification.getPendingIntent();
                    if (pendingIntent != null) {
                        pendingIntent.send();
                    }
                } catch (PendingIntent.CanceledException e) {
                    logException("[NotificationActionCallback][onNotificationClick]", e);
                }

                if (statusNotification.isClearable() || !statusNotification.isOngoing()) {
                    try {
                        if (sotiNotificationPolicy != null) {
                            logDebug("[NotificationActionCallback][onNotificationClick]");
                            SotiPolicyInvoker.INSTANCE.cancelNotification(sotiNotificationPolicy, statusNotification.getKey());
                        }
                    } catch (Exception e) {
                        logException("[NotificationActionCallback][onNotificationClick] Exception occurred while clearing notification on clicked", e);
                    }
                }
                // Each callback ends with a refresh that re-queries notifications asynchronously
                // and rebuilds the list on the UI thread.
                updateNotificationsList();
            }

            @Override
            public void onNotificationRemoved(final LockdownNotification lockdownNotification) {
                final StatusBarNotification statusNotification = lockdownNotification.getStatusBarNotification();
                if (statusNotification.isClearable() && !statusNotification.isOngoing()) {
                    try {
                        if (sotiNotificationPolicy != null) {
                            logDebug("[NotificationActionCallback][onNotificationDismissed]");
                            SotiPolicyInvoker.INSTANCE.cancelNotification(sotiNotificationPolicy, statusNotification.getKey());
                        }
                    } catch (Exception e) {
                        logException("[NotificationActionCallback][onNotificationDismissed] Exception occurred while dismissing notification", e);
                    }
                }
                updateNotificationsList();
            }

            @Override
            public void onGroupToggled(LockdownNotificationGroup group) {
                // Cancels each child of the group that is clearable and not ongoing. Ongoing
                // children stay and reappear after the refresh.
                for (LockdownNotification item : group.getNotifications()) {
                    final StatusBarNotification statusNotification = item.getStatusBarNotification();
                    if (statusNotification.isClearable() && !statusNotification.isOngoing()) {
                        try {
                            if (sotiNotificationPolicy != null) {
                                logDebug("[NotificationActionCallback][onNotificationGroupDismissed]");
                                SotiPolicyInvoker.INSTANCE.cancelNotification(sotiNotificationPolicy, statusNotification.getKey());
                            }
                        } catch (Exception e) {
                            logException("[NotificationActionCallback][onNotificationGroupDismissed] Exception occurred while dismissing group notification", e);
                        }
                    }
                }
                updateNotificationsList();
            }
        };
        // First use, or first use after onConfigurationChanged dropped the adapter: the adapter,
        // layout manager, swipe helper and footer are all wired here.
        if (notificationGroupingAdapter == null) {
            this.notificationGroupingAdapter = new LockdownNotificationAdapter(getContext(), notificationModelList, callback);
            this.notificationsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            final NotificationDismissSwipeCallback.PositionDismissListener dismissListener = new NotificationDismissSwipeCallback.PositionDismissListener() {
                @Override
                public void onItemDismissed(int position) {
                    LockdownAppActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // position indexes notificationModelList. Type 1 is a single
                            // notification and type 2 a group, matching the casts below.
                            final NotificationModel notificationModel = notificationModelList.get(position);
                            if (notificationModel.getType() == 1) {
                                LockdownNotification lockdownNotification = (LockdownNotification) notificationModel;
                                //Cancel the notification
                                callback.onNotificationRemoved(lockdownNotification);
                            } else if (notificationModel.getType() == 2) {
                                //Cancel all the notifications in the group
                                LockdownNotificationGroup actualNotificationGroup = (LockdownNotificationGroup) notificationModel;
                                callback.onGroupToggled(actualNotificationGroup);
                            }
                            updateNotificationsList();
                        }
                    });
                }
            };
            final NotificationDismissSwipeCallback notificationDismissSwipeCallback = new NotificationDismissSwipeCallback(dismissListener);
            this.itemTouchhelper = new ItemTouchHelper(notificationDismissSwipeCallback);
            this.itemTouchhelper.attachToRecyclerView(notificationsRecyclerView);
            // The footer's listener only closes the drawer.
            NotificationUpdateListener notificationUpdateListener = () -> {
                hideTopViewWithAnimation();
            };
            NotificationFooterAdapter notificationFooterAdapter = new NotificationFooterAdapter(notificationUpdateListener);
            // The notification rows come first and the footer row last, in one RecyclerView.
            final ConcatAdapter build = new ConcatAdapter(notificationGroupingAdapter, notificationFooterAdapter);
            this.notificationsRecyclerView.setAdapter(build);
        } else {
            if (itemTouchhelper != null) {
                this.itemTouchhelper.attachToRecyclerView(notificationsRecyclerView);
            }
            // The list reference is replaced, so the adapter and the swipe listener both see the
            // new items.
            notificationGroupingAdapter.setNotifications(notificationModelList);
        }
    }

    /**
     * Shrinks the drawer from its current height to 0 over 500 ms. Alpha is height divided by
     * screen height; for example, on a 2000 px screen a height of 1000 gives alpha 0.5.
     */
    private void hideTopViewWithAnimation(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        ValueAnimator animator = ValueAnimator.ofInt(topView.getHeight(), 0);
        final int finalHeight = height;
        animator.addUpdateListener(valueAnimator -> {
            int value = (int)valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            layoutParams.height = value;
            topView.setLayoutParams(layoutParams);
            topView.setAlpha((float)value/finalHeight);
        });
        animator.setDuration(500);

        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // End state: the drawer is gone and transparent, and the top tracker is removed,
                // so a new pull needs the page to reach its top again.
                topView.setVisibility(View.GONE);
                topView.setAlpha(0);
                topDrawerDirection = LockdownDrawerDirection.NONE;
                appViewTouchListenerList.remove(topDrawerTouchTrackListener);
            }
        });
        animator.start();
    }

    /**
     * Runs on every opened link. Clearing the history keeps back presses from returning to earlier
     * links, and the client below handles auth, SSL and page-load events.
     */
    private void initialize() {
        webView = getWebBrowser();
        webView.clearHistory();
        cordovaWebView = getCordovaWebView();
        webView.setWebViewClient(new LockdownWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        configureWebViewHttpSettings();
    }

    /**
     * The policies are fetched once here; every later use checks them for null.
     * registerMCLockdownEventListener in onCreate needs the event policy set first.
     */
    private void initializeMCSnapBridgeViews() {
        this.sotiNotificationPolicy = SotiNotificationPolicy.Companion.get(this);
        this.sotiLockdownActionPolicy = SotiLockdownActionPolicy.Companion.get(this);
        this.sotiEventPolicy = SotiEventPolicy.Companion.get(this);
        this.sotiMacroResolverPolicy = SotiMacroResolverPolicy.Companion.get(this);
        this.sotiScriptExecutionPolicy = SotiScriptExecutionPolicy.Companion.get(this);
    }

    private void initializeNotificationView() {
        notificationsRecyclerView = findViewById(R.id.notificationsRecyclerView);
        clearAllTxtView = findViewById(R.id.clearAllTxtView);

        // Cancels every clearable, non-ongoing notification, both single and grouped, then closes
        // the drawer. Ongoing ones remain.
        clearAllTxtView.setOnClickListener(view -> {
            for (NotificationModel item : notificationModelList) {
                if (item.getType() == 1) {

                    final StatusBarNotification lockdownNotification = ((LockdownNotification) item).getStatusBarNotification();
                    if (lockdownNotification.isClearable() && !lockdownNotification.isOngoing()) {
                        try {
                            if (sotiNotificationPolicy != null) {
                                logDebug("[LockdownAppActivity][initializeNotificationView] Clearing all notifications");
                                SotiPolicyInvoker.INSTANCE.cancelNotification(sotiNotificationPolicy, lockdownNotification.getKey());
                            }
                        } catch (Exception e) {
                            logException("[LockdownAppActivity][initializeNotificationView] Exception occurred while clearing all notifications", e);
                        }
                    }

                } else if (item.getType() == 2) {
                    for (LockdownNotification notification : ((LockdownNotificationGroup) item).getNotifications()) {
                        final StatusBarNotification lockdownNotification = notification.getStatusBarNotification();
                        if (lockdownNotification.isClearable() && !lockdownNotification.isOngoing()) {
                            try {
                                if (sotiNotificationPolicy != null) {
                                    logDebug("[LockdownAppActivity][initializeNotificationView] Clearing all notifications");
                                    SotiPolicyInvoker.INSTANCE.cancelNotification(sotiNotificationPolicy, lockdownNotification.getKey());
                                }
                            } catch (Exception e) {
                                logException("[LockdownAppActivity][initializeNotificationView] Exception occurred while clearing all notifications", e);
                            }
                        }
                    }
                }
            }
            hideTopViewWithAnimation();
        });
    }

    /**
     * Uses a prefix match, so the default page with title and body parameters also counts as
     * loaded.
     */
    private boolean isLockdownDefaultPageLoaded() {
        final String currentUrl = appView.getUrl();
        return currentUrl != null && currentUrl.startsWith(DEFAULT_LOCKDOWN_PAGE);
    }

    /**
     * Called from the scheduler thread. The URL is read in a runnable posted to the Cordova view,
     * so the callback and any reload it starts run on that view's thread.
     */
    private void isLockdownStuckOnInitialize(StuckCheckCallback stuckCheckCallback) {
        appView.getView().post(new Runnable() {
            @Override
            public void run() {
                String currentUrl = appView.getUrl();
                // A null URL counts as stuck, as does the default page with or without query
                // parameters.
                boolean isStuck = currentUrl == null || currentUrl.contains(LockdownAppActivity.DEFAULT_LOCKDOWN_PAGE);
                stuckCheckCallback.onStuckCheck(isStuck);
            }
        });
    }

    /**
     * Same test as the posted version. It reads the view directly, so only UI-thread code may call
     * it.
     */
    private boolean isLockdownStuckOnInitializeOnUiThread() {
        String currentUrl = appView.getUrl();
        return currentUrl == null || currentUrl.contains(DEFAULT_LOCKDOWN_PAGE);
    }

    /**
     * Order: mark the home page visible, load the app through the base class, record the loaded
     * flag for the device, report success, then start a data source sync.
     */
    private void loadLockdownApp() {
        logDebug("[LockdownAppActivity][loadLockdownApp] Begins");
        isKioskHomePageVisible = true;
        loadNewApp1();
        appSharedPreferences.setLockdownAppLoaded(deviceId, true);
        mcCallbacksHandler.sendMCLockdownAppliedSuccessCallback();
        callDataSourceSync();
        logDebug("[LockdownAppActivity][loadLockdownApp] End");
    }

    private void loadLockdownAppIfExistsElseDefaultPage() {
        // appId stays 0 unless readIntentDetails resolved a lockdown app.
        if (appId != 0) {
            loadLockdownApp();
        } else {
            loadLockdownDefaultPageIfRequired();
        }
    }

    private void loadLockdownDefaultPage() {
        logDebug("[LockdownAppActivity][loadLockdownDefaultPage]");
        // Posted to the UI thread so callers on other threads can use it.
        runOnUiThread(() -> appView.loadUrl(DEFAULT_LOCKDOWN_PAGE));
    }

    private void loadLockdownDefaultPageIfRequired() {
        if (!isLockdownDefaultPageLoaded()) {
            loadLockdownDefaultPage();
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so these dialogs and toasts appear only
     * while the activity is in the foreground. One receiver handles both device and tenant
     * deletion.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mDeviceDeleteReceiver, new IntentFilter("INTENT_DEVICE_DELETED"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mDeviceDeleteReceiver, new IntentFilter("INTENT_TENANT_DELETED"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mTenantArchivedReceiver, new IntentFilter("INTENT_TENANT_ARCHIVED"));

        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mUpdateUIEventReceiver, new IntentFilter("update-ui-event"));
    }

    /**
     * When fields are reset, appId becomes 0, so the else branch re-reads details from the
     * database and loads the app or the default page. Without the reset, a known appId is loaded
     * again directly.
     */
    private void reloadLockdownApp(boolean isSetAppInfoFieldsToDefault) {
        logDebug("[LockdownAppActivity][reloadLockdownApp] Begins, setAppInfoFieldsToDefault: " + isSetAppInfoFieldsToDefault);
        if (isSetAppInfoFieldsToDefault) {
            setAppInfoFieldsToDefault();
        }
        if (appId != 0) {
            loadLockdownApp();
        } else {
            readIntentDetails(getIntent());
            loadLockdownAppIfExistsElseDefaultPage();
        }
        logDebug("[LockdownAppActivity][reloadLockdownApp] End");
    }

    /**
     * Checks the same three conditions readIntentDetails checks first: a record, a non-empty home
     * screen id, and the install flag.
     */
    private void restartActivityIfHomeScreenIdInDB() {
        logDebug("[LockdownAppActivity][restartActivityIfHomeScreenIdInDB] Begins");
        McLockdownAppDetailEntity mcLockdownAppDetailEntity  = mcLockdownAppDetailDaoHelper.getEntityByDeviceId(deviceId);
        if (mcLockdownAppDetailEntity != null && mcLockdownAppDetailEntity.getHomeScreenId() != null &&
                !mcLockdownAppDetailEntity.getHomeScreenId().isEmpty() && mcLockdownAppDetailEntity.isLockdownAppInstall()) {
            logDebug("[LockdownAppActivity][restartActivityIfHomeScreenIdInDB] Home screen id is saved in DB, " +
                    "restart lockdown activity to render it. This scenario will occur mostly when Lockdown app download APIs " +
                    "received 401 error code and gets added in refresh token callbacks");
            // Cleared before the reload, so a later home-screen switch message does not restart
            // the activity a second time.
            isLockdownActivityRestartRequired = false;
            reloadLockdownApp(true);
        }
        logDebug("[LockdownAppActivity][restartActivityIfHomeScreenIdInDB] End");
    }

    /**
     * Resets the inherited app fields to the "no app" state. homeScreenId becomes null so the next
     * readIntentDetails takes the stored one.
     */
    private void setAppInfoFieldsToDefault() {
        dismissDialog();
        appId = 0;
        appName = "";
        source = "APP_SOURCE_LOCKDOWN";
        environmentId = "";
        appVersion = "";
        appConfigInfo = null;
        homeScreenId = null;
    }

    private void setStatusBarColor() {
        // Of the theme callbacks, only updateStatusBarTheme acts: it re-applies the edge-to-edge
        // layout. The colour name is ignored.
        contractManager.getAppContract(deviceId, appId, environmentId).applyAppTheme(deviceId, appId, environmentId, new AppRenderListener() {
            @Override
            public void applyTheme(String deviceId, String colorName) {}
            @Override
            public void updateStatusBarTheme(String colorName) {
                handleActionBar();
            }
            @Override
            public void loadAppAssets(List<AppAsset> colorItems, List<AppAsset> imageItems) {}
            @Override
            public void updateSplash(String loadingImagePath, String appLogoBase64String, String loadingMessage) {}
            @Override
            public void applyThemeToIntents(String deviceId, String colorName, Intent appIntent) {}
        });
    }

    private void showAppSyncToast() {
        logDebug("[LockdownAppActivity][showAppSyncToast] Begins");
        //Show the toast only when the last sync failed with code 486
        ErrorResponse errorResponse = globalSettingsManager.getLastError(deviceId);
        // With no stored error, the code stays 0 and nothing is shown or logged.
        int code = 0;
        if (errorResponse != null) {
            code = errorResponse.getCode();
        }
        if (486 == code) {
            String message;

            EventLog.EventLogBuilder builder = new EventLog.EventLogBuilder();
            builder.setTenantId(null);
            builder.setAppId(null);
            builder.setAppName(null);
            builder.setClassName("LockdownAppActivity");
            builder.setMethodName("showAppSyncToast");
            builder.setReason(null);
            builder.setExtra(null);
            builder.setThreadId(Thread.currentThread().getId());
            builder.setCategory(LogCategory.TENANT);

            // The toast text and its duration depend on whether the catalogue sync failed. Either
            // way, an ERROR event log recording the code is saved.
            if (catalogueController.isSyncFailed(deviceId)) {
                message = getString(R.string.catalogue_sync_fail_non_compatible_apps);
                uiHelper.showToastWithDuration(message, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
            } else {
                message = getString(R.string.catalogue_sync_success_non_compatible_apps);
                uiHelper.showToast(message, Toast.LENGTH_SHORT);
            }

            builder.setMessage("reason :" + code);
            builder.setLevel(LogLevel.ERROR);
            eventLogsDaoHelper.saveLog(
                    EventLog.build("el_catalog_refresh_non_compatible_apps", deviceId,
                            builder)
            );
        }
        logDebug("[LockdownAppActivity][showAppSyncToast] End");
    }

    /**
     * Dismisses any previous dialog first, then shows a warning dialog with a single OK button.
     * The zero and null arguments leave out any other button.
     */
    private void showDialog(String titleKey, String messageKey) {
        dismissDialog();
        dialog = dialogHelper.showType2DialogStyled(
                this,
                R.drawable.ic_warning,
                titleKey,
                messageKey,
                getString(R.string.button_ok),
                0,
                null,
                0,
                DialogStyle.DEFAULT
        );
    }

    /**
     * Grows the drawer from 0 to full screen height over 500 ms, with alpha following height over
     * screen height. On end it is fully shown, the top tracker is removed and the list is
     * refreshed.
     */
    private void showNotificationsCenterWithAnimation() {
        if(!isLockdownAppDrawerEnabled){
            uiHelper.showToastResource(R.string.action_not_supported, Toast.LENGTH_SHORT);
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int currentHeight = 0;
        int targetHeight = displayMetrics.heightPixels;
        ValueAnimator animator = ValueAnimator.ofInt(currentHeight, targetHeight);
        final int finalTargetHeight = targetHeight;
        animator.addUpdateListener(valueAnimator -> {
            int value = (int)valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            layoutParams.height = value;
            topView.setLayoutParams(layoutParams);
            topView.setAlpha((float)value/finalTargetHeight);
        });
        animator.setDuration(500);

        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                topView.setVisibility(View.VISIBLE);
                topView.setAlpha(1);

                topDrawerDirection = LockdownDrawerDirection.NONE;
                appViewTouchListenerList.remove(topDrawerTouchTrackListener);

                updateNotificationsList();

                // One-shot listener: the next touch on the drawer view removes the listener,
                // consumes the touch and closes the drawer.
                topView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.setOnTouchListener(null);
                        hideTopViewWithAnimation();
                        return true;
                    }
                });
            }
        });
        animator.start();
    }

    /**
     * Checks after an initial delay of 20 seconds and then every 5 seconds whether the lockdown activity is stuck
     * on the initialize page; once the home screen id is saved in the DB and the lockdown app is installed,
     * the lockdown app is reloaded.
     */
    private void startCheckingLockdownRenderedOrNot() {
        logDebug("[LockdownAppActivity][startCheckingLockdownRenderedOrNot] ");
        if (this.scheduler != null && !this.scheduler.isShutdown()) {
            logDebug("[LockdownAppActivity][startCheckingLockdownRenderedOrNot] Scheduler is already running," +
                    " shutting it down to start a new one.");
            // Only one executor runs at a time. shutdownNow also interrupts a check that is in
            // progress.
            this.scheduler.shutdownNow();
        }
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.scheduler.scheduleWithFixedDelay(() -> isLockdownStuckOnInitialize(new StuckCheckCallback() {
                    @Override
                    public void onStuckCheck(boolean isStuck) {
                        if (!isStuck) {
                            logDebug("[LockdownAppActivity][startCheckingLockdownRenderedOrNot] Lockdown is not stuck, stopping background check");
                            // Once the page has left the default URL, checking stops for good
                            // until the next start.
                            stopBackgroundCheck();
                        } else {
                            McLockdownAppDetailEntity mcLockdownAppDetailEntity = mcLockdownAppDetailDaoHelper.getEntityByDeviceId(deviceId);
                            if (mcLockdownAppDetailEntity != null && mcLockdownAppDetailEntity.getHomeScreenId() != null &&
                                    !mcLockdownAppDetailEntity.getHomeScreenId().isEmpty() && mcLockdownAppDetailEntity.isLockdownAppInstall()) {
                                logDebug("[LockdownAppActivity][startCheckingLockdownRenderedOrNot] Lockdown app " + "is installed but stuck on initialize page, restarting activity");
                                // Runs on the Cordova view's thread because the callback is
                                // invoked from the posted runnable. A successful reload makes the
                                // next check find the page not stuck, which stops the scheduler.
                                reloadLockdownApp(true);
                            } else {
                                logDebug("[LockdownAppActivity][startCheckingLockdownRenderedOrNot] MCLockdownAppDetailEntity " + "is null or home screen id is not yet updated in DB, will check after 5s");
                            }
                        }
                    }
                }),
                INITIAL_DELAY_TO_CHECK_LOCKDOWN_RENDER_OR_NOT,//initial delay
                PERIOD_DELAY_TO_CHECK_LOCKDOWN_RENDER_OR_NOT,//delay period
                TimeUnit.SECONDS//time unit is SECONDS
        );
    }

    /**
     * Setting the field to null lets the next start create a fresh executor. onDestroy and
     * restartActivity call it so no check runs against a finished activity.
     */
    private void stopBackgroundCheck() {
        if (this.scheduler != null && !this.scheduler.isShutdown()) {
            this.scheduler.shutdownNow(); // Forcefully stops the scheduler
            this.scheduler = null;
        }
    }

    /**
     * Switches tracking to the bottom drawer only while the top drawer is hidden and the bottom
     * tracker is not already present; init clears its direction.
     */
    private void trackBottomDrawerTouch() {
        if(topView.getVisibility() != View.VISIBLE && !appViewTouchListenerList.contains(bottomDrawerTouchTrackListener)){
            appViewTouchListenerList.remove(topDrawerTouchTrackListener);
            bottomDrawerTouchTrackListener.init();
            appViewTouchListenerList.add(bottomDrawerTouchTrackListener);
        }
    }

    /**
     * Called when the page scrolls to its top. It adds the top tracker only while the bottom
     * drawer is hidden; init clears the start Y so the next touch begins a new gesture.
     */
    private void trackTopDrawerTouch() {
        if(bottomView.getVisibility() != View.VISIBLE && !appViewTouchListenerList.contains(topDrawerTouchTrackListener)){
            appViewTouchListenerList.remove(bottomDrawerTouchTrackListener);
            topDrawerTouchTrackListener.init();
            appViewTouchListenerList.add(topDrawerTouchTrackListener);
        }
    }

    private void updateLockdownDefaultPageText(final String title, final String body) {
        logDebug("[LockdownAppActivity][updateLockdownDefaultPageText] Begins");
        // Apostrophes get a backslash, then Uri.encode encodes the whole text. Example: "It's"
        // becomes It\'s and then It%5C's, because a backslash is encoded but an apostrophe is not.
        final String escapedTitle = title.replace("'", "\\'");
        final String escapedBody = body.replace("'", "\\'");
        final String newUri =
                DEFAULT_LOCKDOWN_PAGE +
                        "?title=" + Uri.encode(escapedTitle) +
                        "&body=" + Uri.encode(escapedBody);

        runOnUiThread(() -> appView.loadUrl(newUri));
        logDebug("[LockdownAppActivity][updateLockdownDefaultPageText] End");
    }

    /**
     * Asynchronous. The notification list arrives through the listener and is handed to
     * handleUpdateNotificationList on the UI thread. With no notification policy it does nothing.
     */
    private void updateNotificationList() {
        logDebug("[LockdownAppActivity][updateNotificationList]");
        try {
            if (sotiNotificationPolicy != null) {
                logDebug("[LockdownAppActivity][updateNotificationList] Fetching notifications");
                SotiPolicyInvoker.INSTANCE.getNotifications(sotiNotificationPolicy, new LockdownNotificationListener() {
                    @Override
                    public void onNotificationReceived(@NonNull List<? extends StatusBarNotification> statusBarNotifications) {
                        logDebug("[LockdownAppActivity][updateNotificationList] onNotificationReceived: " + statusBarNotifications.toString());
                        runOnUiThread(() -> dispatchNotifications(statusBarNotifications));
                    }

                    private void dispatchNotifications(List<? extends StatusBarNotification> statusBarNotifications) {
                        handleUpdateNotificationList(statusBarNotifications);
                    }
                });
            }
        } catch (Exception e) {
            logException("[LockdownAppActivity][updateNotificationList]", e);
        }
    }

    private void updateNotificationsList() {
        this.updateNotificationList();
    }

    /**
     * The method name is fixed because handleNonCompatibleLockdownApp is the only caller in this
     * class.
     */
    private void writeEventLog(final String deviceId, final String eventName) {
        final EventLog.EventLogBuilder builder = new EventLog.EventLogBuilder();
        builder.setTenantId(null);
        builder.setAppId(null);
        builder.setAppName(null);
        builder.setClassName("LockdownAppActivity");
        builder.setMethodName("handleNonCompatibleLockdownApp");
        builder.setReason(null);
        builder.setExtra(null);
        builder.setThreadId(Thread.currentThread().getId());
        builder.setCategory(LogCategory.TENANT);
        builder.setLevel(LogLevel.ERROR);

        eventLogsDaoHelper.saveLog(EventLog.build(eventName, deviceId, builder));
    }

    public void disableLockdownAppDrawer(){
        isLockdownAppDrawerEnabled = false;
        // The views are looked up here as well, since this may run before enableLockdownAppDrawers
        // set them.
        topView = findViewById(R.id.notificationDrawer);
        bottomView = findViewById(R.id.appDrawerView);
        if(topView.getVisibility() == View.VISIBLE) {
            hideTopViewWithAnimation();
        }
        // Hidden at once even while the close animation runs. Clearing every tracker leaves the
        // root touch listener with nothing to call.
        topView.setVisibility(View.GONE);
        appViewTouchListenerList.clear();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Below API level 35 the back key is handled here so that a long back press can be detected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Repeated key-down events of a held key are consumed without effect.
                    if (event.getRepeatCount() > 0) {
                        return true;
                    }
                    // Reset the flag
                    isLongBackPress = false;
                    // Each first ACTION_DOWN clears the flag and schedules the long-press check 450 ms
                    // later. If the key is still down then, the admin dialog path runs, and the
                    // flag stops the matching ACTION_UP from also doing a normal back.
                    longBackPressHandler.postDelayed(() -> {
                        if (!isLongBackPress) {
                            isLongBackPress = true;
                            logDebug("[LockdownAppActivity][dispatchKeyEvent] Long back press detected");
                            handleLongBackPress();
                        }
                    }, LONG_BACK_PRESS_THRESHOLD);
                    // Consuming the key-down keeps the framework from starting its own back
                    // handling for this key.
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Cancel the long press handler and handle normal back press
                    longBackPressHandler.removeCallbacksAndMessages(null);
                    if (!isLongBackPress) {
                        handleBackPress();
                    }
                    // Both outcomes consume the key-up, so the base class never sees a back key
                    // below API 35.
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void enableLockdownAppDrawers(){
        isLockdownAppDrawerEnabled = true;
        View appRootView = findViewById(R.id.appView);

        topView = findViewById(R.id.notificationDrawer);
        bottomView = findViewById(R.id.appDrawerView);
        // Passes each touch to every registered tracker but always returns false, so the page
        // still receives it.
        appRootView.setOnTouchListener((view, motionEvent) -> {
            if (!isLockdownAppDrawerEnabled) {
                return false;
            }
            appViewTouchListenerList.forEach(touchListener -> touchListener.onTouch(view, motionEvent));
            return false;
        });

        ((SNAPCordovaWebView)appView.getEngine().getView()).setScrollEndListener(new SNAPCordovaWebView.ScrollEndListener() {
            @Override
            public void onScrollEndVerticallyTop() {
                if (!isLockdownAppDrawerEnabled) {
                    return;
                }
                logError("[LockdownAppActivity][onScrollEndVerticallyTop] reached top");
                trackTopDrawerTouch();
            }

            @Override
            public void onScrollEndVerticallyBottom() {
                if (!isLockdownAppDrawerEnabled) {
                    return;
                }
                logError("[LockdownAppActivity][onScrollEndVerticallyBottom] reached bottom");
            }
        });
    }

    public String getHomeScreenId() {
        return homeScreenId;
    }

    public SotiLockdownActionPolicy getSotiLockdownActionPolicy() {
        return sotiLockdownActionPolicy;
    }

    public SotiMacroResolverPolicy getSotiMacroResolverPolicy() {
        return sotiMacroResolverPolicy;
    }

    public SotiNotificationPolicy getSotiNotificationPolicy() {
        return sotiNotificationPolicy;
    }

    /**
     * The toolbar may be missing from the layout in use, so null is only logged.
     */
    public void hideToolbar() {
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        } else {
            logInfo("[LockdownAppActivity][hideToolbar] toolbar is null");
        }
    }

    @Override
    protected void initializeViews() {
        // The base class sets up its views first; the notification views and policies depend on
        // the layout being in place.
        super.initializeViews();
        lockdownSplashView = findViewById(R.id.lockdownSplashView);
        initializeNotificationView();
        initializeMCSnapBridgeViews();
    }

    @Override
    protected void onAppLoad() {
        // Posted to the Cordova view so it runs on that view's thread after any pending work
        // there. A null id becomes the text null through String.valueOf.
        appView.getView().post(new Runnable() {
            public void run() {
                logDebug("HOMESCREEN [LockdownAppActivity][onAppLoad] homeScreenId " + homeScreenId);
                // Escape the id so it cannot break out of the JavaScript string literal
                String escapedHomeScreenId = String.valueOf(homeScreenId).replace("\\", "\\\\").replace("'", "\\'");
                // Example: an id of a'b is written as 'a\'b' in the script, so the quote stays
                // inside the string.
                appView.loadUrl("javascript:var mcActiveHomeScreenSysId = '" + escapedHomeScreenId + "';");
                setStatusBarColor();
            }
        });
    }

    @Override
    public void onBackPress() {
        handleBackPress();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer is hidden at once and the adapter dropped, so the next refresh builds a new
        // adapter, swipe helper and footer for the new configuration.
        if(topView != null && topView.getVisibility() == View.VISIBLE){
            topView.setVisibility(View.GONE);
            topView.setAlpha(0);
            topDrawerDirection = LockdownDrawerDirection.NONE;
            appViewTouchListenerList.remove(topDrawerTouchTrackListener);
            notificationGroupingAdapter = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logDebug("[LockdownAppActivity][onCreate]");
        // The back callback is registered and the subscriber added before super.onCreate, so
        // messages arriving during creation are handled.
        new BackPressRegistrar().registerBackPressCallback(this, this);
        onPreCreate();
        appMessenger.subscribe(messageSubscriber);
        // App fields are read before super.onCreate and before choosing between the app and the
        // default page, which depends on appId.
        readIntentDetails(getIntent());
        super.onCreate(savedInstanceState);
        initializeViews();
        hideToolbar();
        if (appId != 0) {
            loadLockdownApp();
        } else {
            // Loaded without the "if required" check because nothing has been loaded yet.
            loadLockdownDefaultPage();
        }
        clearCacheData();
        registerMCLockdownEventListener();
        // Clearing activeAppPackageId here keeps the first onResume from firing the return-home event.
        setActiveAppPackageId("");
        // Started even when the app loaded, so a home screen record that arrives later still
        // triggers a reload.
        startCheckingLockdownRenderedOrNot();
    }

    @Override
    @Nullable
    protected Dialog onCreateDialog(int id, Bundle params) {
        // The auth dialog is built only when a handler was stored by onReceivedHttpAuthRequest;
        // otherwise the base class decides.
        if (id == DLG_AUTH) {
            if (authHandler != null) {
                return new HttpAuthDialog(this, authHandler, params.getString("host"), params.getString("realm"));
            } else {
                return super.onCreateDialog(id, params);

            }
        }
        return super.onCreateDialog(id, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logDebug("[LockdownAppActivity][onDestroy]");
        dismissDialog();

        // Cancel automatic starting lockdown rendered or not execultors
        stopBackgroundCheck();

        // Releases the app and clears the loaded flag that loadLockdownApp set for this device.
        multiAppsManager.releaseApp(deviceId, appId, environmentId);
        appSharedPreferences.setLockdownAppLoaded(deviceId, false);

        //Recycle Bitmap
        try {
            // Background bitmaps are recycled inside try, so a failure there does not skip the
            // cleanup below.
            if (backgroundImage != null && backgroundImage.getDrawable() != null) {
                Drawable drawable = backgroundImage.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    ((BitmapDrawable) drawable).getBitmap().recycle();
                }
            }
            if (parentLayout != null) {
                Drawable backgroundDrawable = parentLayout.getBackground();
                if (backgroundDrawable instanceof BitmapDrawable) {
                    ((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
                }
                parentLayout.removeAllViews();
            }
        } catch (Exception e) {
            logException("[LockdownAppActivity][onDestroy] Exception occurred", e);
        }

        // Resets the last app markers and unregisters the JavaScript helpers keyed by the app
        // version, when a config was resolved.
        appConfig.setLastAppId(-1);
        appConfig.setLastAppName("");
        if (appConfigInfo != null) {
            jsHelperCollection.unregister(appConfigInfo.getAppVersion());
        }
        clearCacheData();
        unregisterMCLockdownEventListener();
        appMessenger.unsubscribe(messageSubscriber);

        //App Package Id
        setActiveAppPackageId("");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logDebug("[LockdownAppActivity][onNewIntent]");
        // Only the launch action re-reads the records. readIntentDetails does not reset fields
        // when it returns early, so a previously resolved appId is kept and loaded again.
        if ("net.quaritor.mobicontrol.LAUNCH_SNAP_LOCKDOWN".equals(intent.getAction())) {
            readIntentDetails(intent);
            loadLockdownAppIfExistsElseDefaultPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        logDebug("[LockdownAppActivity][onPause]");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeviceDeleteReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTenantArchivedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateUIEventReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logDebug("[LockdownAppActivity][onResume]");
        registerReceivers();
        // setActiveAppPackageId stores into activeAppPackageId; a non-empty value fires the
        // return-home event once and is then cleared.
        if (!MCLockdownHelper.Companion.getActiveAppPackageId().isEmpty()) {
            final XTTriggerEventHelper xtEventHelper = new XTTriggerEventHelper();
            String packageName = "net.quaritor.snap";
            xtEventHelper.triggerLockdownAppEvent(deviceId, AppType.RETURNHOMESCREEN.getAppTypeId(), packageName);
            MCLockdownHelper.Companion.setActiveAppPackageId("");
        }

        // Checked on every resume because the archive receiver is unregistered while paused, and a
        // broadcast sent during that time is missed.
        if (globalSettingsManager.isTenantArchived(deviceId)) {
            showTenantArchivedDialog(deviceId);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        logDebug("[LockdownAppActivity][onStop]");
    }

    public void openWebPage(final String linkUrl) {
        logDebug("[LockdownAppActivity][openWebPage] linkUrl: " + linkUrl);
        // Cleared before the swap so back presses step this browser's history.
        isKioskHomePageVisible = false;
        initialize();
        // With existing history, about:blank is loaded first and the link 300 ms later. The blank
        // entry sits between the new page and older history, and handleBackPress will not step
        // back onto it.
        if (webView.canGoBack()) {
            webView.loadUrl("about:blank");
            // This Handler uses the calling thread's looper, so the delayed load runs on the same
            // thread that called openWebPage.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    webView.loadUrl(linkUrl);
                    webView.setVisibility(View.VISIBLE);
                    cordovaWebView.getView().setVisibility(View.GONE);
                }
            }, 300);
        } else {
            webView.loadUrl(linkUrl);
            webView.setVisibility(View.VISIBLE);
            cordovaWebView.getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void readIntentDetails(final Intent intent) {
        // The intent argument is not read. Everything comes from the enrolled device id and its
        // stored records.
        deviceId = getMCManagedDeviceId();
        logDebug("[LockdownAppActivity][readIntentDetails] mc managed device found device id " + deviceId +
                " tenant identifier " + appSharedPreferences.getTenantIdentifier(deviceId));
        if (deviceId != null) {
            McLockdownAppDetailEntity mcLockdownAppDetailEntity = mcLockdownAppDetailDaoHelper.getEntityByDeviceId(deviceId);
            if (mcLockdownAppDetailEntity != null) {
                // Without a home screen id and the install flag, it returns before touching any
                // app field.
                if (mcLockdownAppDetailEntity.getHomeScreenId() == null || mcLockdownAppDetailEntity.getHomeScreenId().isEmpty() || !mcLockdownAppDetailEntity.isLockdownAppInstall()) {
                    logDebug("HOMESCREEN [LockdownAppActivity][readIntentDetails] home screen id is null or empty in DB or lockdown app not install");
                    return;
                }
                // An id already set, for example by the switch message, is kept;
                // setAppInfoFieldsToDefault clears it to allow a fresh read.
                if(homeScreenId == null) {
                    homeScreenId = mcLockdownAppDetailEntity.getHomeScreenId();
                }
                logDebug("HOMESCREEN [LockdownAppActivity][readIntentDetails] homeScreenId " + homeScreenId);
                // Stored ids are parsed with Integer.parseInt, so a non-numeric id throws here;
                // only DatabaseException is caught below.
                AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(Integer.parseInt(mcLockdownAppDetailEntity.getAppId()), deviceId,
                        mcLockdownAppDetailEntity.getEnvironmentId());
                if (appConfigInfo != null) {
                    AppDetailInfo appDetailInfo = null;
                    try {
                        String appDetail = storageHelper.readAppDetailsFile(deviceId, Integer.parseInt(appConfigInfo.getAppId()),
                                appConfigInfo.getEnvironmentId());
                        appDetailInfo = gsonHelper.fromJson(appDetail, AppDetailInfo.class);
                    } catch (DatabaseException e) {
                        logError("[LockdownAppActivity][readIntentDetails] Exception occurred while fetching appDetailInfo");
                    }
                    // A record without a readable details file is pruned and the app fields are
                    // left unchanged.
                    if (appDetailInfo == null) {
                        logError("[LockdownAppActivity][readIntentDetails] appDetailInfo is null, means lockdown app is saved in DB but actual file does not exists");
                        this.deleteNonExistMCLockdownAppDetailFromDB(deviceId, appConfigInfo.getAppId(), appConfigInfo.getEnvironmentId(),
                                appConfigInfo.getAppGuid(), appConfigInfo.getEnvironmentGuid(), appConfigInfo.getAppVersion());
                        return;
                    }

                    // These fields are what loadLockdownApp and the rest of the activity use to
                    // find the app; appId becoming non-zero is what selects the app over the
                    // default page.
                    appId = Integer.parseInt(appConfigInfo.getAppId());
                    appName = appConfigInfo.getAppName();
                    source = "APP_SOURCE_LOCKDOWN";
                    environmentId = appConfigInfo.getEnvironmentId();
                    logDebug("[LockdownAppActivity][readIntentDetails] lockdown app with appGuid: " + mcLockdownAppDetailEntity.getAppGuid() + " is installed");
                } else {
                    logDebug("[LockdownAppActivity][readIntentDetails] lockdown app with appGuid: " + mcLockdownAppDetailEntity.getAppGuid() + " not installed yet");
                }
            } else {
                logDebug("[LockdownAppActivity][readIntentDetails] lockdown app profile payload is not saved in DB");
            }
        } else {
            logDebug("[LockdownAppActivity][readIntentDetails] device is not MC managed");
        }
    }

    public void registerMCLockdownEventListener() {
        logDebug("[LockdownAppActivity][registerMCLockdownEventListener] Register event listener");

        // onResponse may run on a thread other than the UI thread, so the notification cases post
        // their UI work. A payload without a type throws JSONException, which is logged.
        final SotiEventListener.SotiEventListenerStub eventListener = new SotiEventListener.SotiEventListenerStub() {
            @Override
            public void onResponse(final SotiUnifiedServiceResponse sotiSnapResponse) throws RemoteException {
                logDebug("[LockdownAppActivity][onEvent] sotiSnapResponse:" + sotiSnapResponse.getResponseData());
                try {
                    String type = sotiSnapResponse.getResponseData().getString("type");
                    if (SotiUnifiedResponseType.NOTIFICATION_POSTED.name().equals(type)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Map<String, Object> dataMap = new HashMap<>();
                                dataMap.put("packageId", sotiSnapResponse.getResponseData().optString("package", ""));
                                // A posted notification first tells the rest of the app which
                                // package to badge, then refreshes the drawer.
                                messengerUtils.sendMessageWithParams("MC_LOCKDOWN_SHOW_BADGE", dataMap);
                                updateNotificationsList();
                            }
                        });
                    } else if (SotiUnifiedResponseType.NOTIFICATION_REMOVED.name().equals(type)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateNotificationList();
                            }
                        });
                    } else if (SotiUnifiedResponseType.LOCKDOWN_REFRESH.name().equals(type)) {
                        handleRefreshLockdown(sotiSnapResponse.getResponseData());
                    } else if (SotiUnifiedResponseType.PACKAGE_STATUS.name().equals(type)) {
                        handlePackageStateInfo(sotiSnapResponse.getResponseData());
                    }
                } catch (JSONException e) {
                    logException("[ISotiSnapEventListener][onEvent] exception", e);
                }
            }
        };

        // Needs initializeMCSnapBridgeViews to have run; otherwise registration is skipped and no
        // remote events arrive.
        if (this.sotiEventPolicy == null) {
            logDebug("[LockdownAppActivity][registerMCLockdownEventListener] Unable to register notification listener, snapBridge is null");
            return;
        }
        try {
            SotiPolicyInvoker.INSTANCE.register(sotiEventPolicy, eventListener);
        } catch (Exception e) {
            logError("[LockdownAppActivity][registerMCLockdownEventListener] Exception occurred while registering notification listener");
        }
    }

    public void restartActivity() {
        logDebug("[LockdownAppActivity][restartActivity]");
        // The check is stopped before recreate; the new instance's onCreate starts a fresh one.
        stopBackgroundCheck();
        recreate();
    }

    /**
     * Stored through the helper's companion. onResume fires the return-home event when the stored
     * value is non-empty, then clears it.
     */
    public void setActiveAppPackageId(String packageId) {
        MCLockdownHelper.Companion.setActiveAppPackageId(packageId);
    }

    @Override
    protected void setUIView() {
        // API 33 and above use a separate layout; both must contain the views looked up by id in
        // this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setContentView(R.layout.lockdown_app_activity_layout_tiramisu);
        } else {
            setContentView(R.layout.lockdown_app_activity_layout);
        }
    }

    public void unregisterMCLockdownEventListener() {
        logDebug("[LockdownAppActivity][unregisterMCLockdownEventListener] Un-register EventListener listener");
        if (this.sotiEventPolicy == null) {
            logDebug("[LockdownAppActivity][unRegisterNotificationListener] SnapBridge is null");
            return;
        }
        SotiPolicyInvoker.INSTANCE.unregister(sotiEventPolicy);
    }

    private final BroadcastReceiver mDeviceDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String deviceId = intent.getStringExtra("deviceId");
            // Acts only when the extra names this activity's device, matched exactly; the message
            // subscriber matches ids without regard to case.
            if (null != deviceId && !deviceId.isEmpty() && deviceId.equals(LockdownAppActivity.this.deviceId)) {
                if ("INTENT_DEVICE_DELETED".equals(intent.getAction())) {
                    showDeleteDeviceDialog(deviceId);
                } else if ("INTENT_TENANT_DELETED".equals(intent.getAction())) {
                    showDeleteTenantDialog(deviceId);
                }
            }
        }
    };

    private final BroadcastReceiver mTenantArchivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String deviceId = intent.getStringExtra("deviceId");
            if (null != deviceId && !deviceId.isEmpty() && deviceId.equals(LockdownAppActivity.this.deviceId)) {
                showTenantArchivedDialog(deviceId);
            }
        }
    };

    private final BroadcastReceiver mUpdateUIEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the device id without regard to case before showing the sync toast.
            if (intent.getStringExtra("deviceId").equalsIgnoreCase(deviceId)) {
                showAppSyncToast();
            }
        }
    };

    private final MessageSubscriber messageSubscriber = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(final Message2 message) {
            logDebug("[LockdownAppActivity][onReceiveMessage] appMessageId :" + message.getMessageId());
            // The device id is read before posting, and several cases re-read it inside. Every
            // case runs on the UI thread.
            final String deviceId = (String) message.getValue("deviceId");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (message.getMessageId()) {
                        case "REFRESH_LOCKDOWN_ACTIVITY": {
                            String deviceId = (String) message.getValue("deviceId");
                            // Order: restart the render check, reset the app fields and show the
                            // default page, for any device. Only when the message names this
                            // device is the restart flag set and a reload tried immediately.
                            startCheckingLockdownRenderedOrNot();
                            setAppInfoFieldsToDefault();
                            loadLockdownDefaultPageIfRequired();
                            if (deviceId.equalsIgnoreCase(LockdownAppActivity.this.deviceId)) {
                                isLockdownActivityRestartRequired = true;
                                restartActivityIfHomeScreenIdInDB();
                            }
                            break;
                        }
                        case "CATALOG_UPDATE_COMPLETE": {
                            String mDeviceId = (String) message.getValue("deviceId");
                            // Only logs; kept per device.
                            if (mDeviceId.equalsIgnoreCase(LockdownAppActivity.this.deviceId)) {
                                handleCatalogueUpdateComplete();
                            }
                            break;
                        }
                        case "LOCKDOWN_APP_DELETED_ON_SERVER":
                            if (deviceId.equalsIgnoreCase(LockdownAppActivity.this.deviceId)) {
                                handleNonCompatibleLockdownApp(deviceId, "LOCKDOWN_APP_DELETED_ON_SERVER");
                            } else {
                                logError("[LockdownAppActivity][onReceiveMessage][LOCKDOWN_APP_DELETED_ON_SERVER] Device id mismatched, unable to process further");
                            }
                            break;
                        case "LOCKDOWN_APP_NON_COMPATIBLE":
                            if (deviceId.equalsIgnoreCase(LockdownAppActivity.this.deviceId)) {
                                handleNonCompatibleLockdownApp(deviceId, "LOCKDOWN_APP_NON_COMPATIBLE");
                            } else {
                                logError("[LockdownAppActivity][onReceiveMessage][LOCKDOWN_APP_NON_COMPATIBLE] Device id mismatched, unable to process further");
                            }
                            break;
                        case "MC_LOCKDOWN_SHOW_NOTIFICATIONS":
                            // Opens the drawer, or shows "not supported" when drawers are
                            // disabled.
                            showNotificationsCenterWithAnimation();
                            break;
                        case "FORCE_UPDATE_APP":
                            showUpgradeDialog();
                            break;
                        case "APP_UPDATE_REQUIRED":
                            showNotCompatibleDialog();
                            break;
                        case "RECORD_SYNC_FAILED_LESS_MEMORY":
                            showLowMemoryDialog("RECORD_SYNC_FAILED_LESS_MEMORY");
                            break;
                        case "APP_DOWNLOAD_FAILED_LESS_MEMORY":
                            showLowMemoryDialog("APP_DOWNLOAD_FAILED_LESS_MEMORY");
                            break;
                        case "DELETE_DEVICE_CONTAINER": {
                            String mcManageDeviceId = (String) message.getValue("deviceId");
                            // Settings are cleared for this activity's device and the activity is
                            // restarted only when the message names that device.
                            if (mcManageDeviceId.equalsIgnoreCase(LockdownAppActivity.this.deviceId)) {
                                globalSettingsManager.clearDeviceSettings(LockdownAppActivity.this.deviceId);
                                restartActivity();
                            }
                            break;
                        }
                        case "SWITCH_LOCKDOWN_HOME_SCREEN":
                            // The new id is stored even when no restart follows; onAppLoad injects
                            // it on the next load.
                            homeScreenId = (String) message.getValue("HOME_SCREEN_ID");
                            logDebug("[LockdownAppActivity][messageSubscriber] homeScreenId: " + homeScreenId +
                                    ", isLockdownActivityRestartRequired: " + isLockdownActivityRestartRequired + ", isLockdownStuckOnInitializeOnUiThread(): " + isLockdownStuckOnInitializeOnUiThread());
                            // Restarts only if a refresh for this device asked for it and the page
                            // still shows the default URL or none.
                            if (isLockdownActivityRestartRequired && isLockdownStuckOnInitializeOnUiThread()) {
                                isLockdownActivityRestartRequired = false;
                                restartActivity();
                            }
                            break;
                        case "FINISH_LOCKDOWN_ACTIVITY":
                            finishLockdownActivity();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };

    /**
     * Receives the result of the posted stuck check on the Cordova view's thread.
     */
    public interface StuckCheckCallback {
        void onStuckCheck(boolean isStuck);
    }

    /**
     * init resets a tracker's state before it is added to the touch list; onTouch receives every
     * root view touch while registered.
     */
    interface TouchTrackListener {
        void init();
        boolean onTouch(View view, MotionEvent motionEvent);
    }

    /**
     * Client for the secondary browser only. The Cordova view keeps its own client.
     */
    class LockdownWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            logDebug("[LockdownAppActivity][HTTPWebViewClient] onPageFinished url: " + url);
            // Clear the cache after every loaded page
            view.clearCache(true);
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            // The error is logged and the default handling still runs.
            logError("[LockdownAppActivity][HTTPWebViewClient] onReceivedError url: " + failingUrl + ", description: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            logDebug("[LockdownAppActivity][HTTPWebViewClient] onReceivedHttpAuthRequest");
            //store the auth handler so we can use it later
            authHandler = handler;
            Bundle bundle = new Bundle();
            bundle.putString("host", host);
            bundle.putString("realm", realm);
            // showDialog(int, Bundle) leads to onCreateDialog with this id and bundle, which
            // builds the auth dialog from the host and realm.
            LockdownAppActivity.this.showDialog(DLG_AUTH, bundle);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load, so pages with certificate errors are not
            // displayed.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Returning false lets this WebView load each link itself instead of passing it to
            // another app.
            return false;
        }
    }

    // The drawer trackers of this package read and set the activity's drawer state through these.
    static View getTopView(LockdownAppActivity activity) {
        return activity.topView;
    }

    static View getBottomView(LockdownAppActivity activity) {
        return activity.bottomView;
    }

    static void setBottomView(LockdownAppActivity activity, View bottomView) {
        activity.bottomView = bottomView;
    }

    static LockdownDrawerDirection getTopDrawerDirection(LockdownAppActivity activity) {
        return activity.topDrawerDirection;
    }

    static void setTopDrawerDirection(LockdownAppActivity activity, LockdownDrawerDirection direction) {
        activity.topDrawerDirection = direction;
    }

    static LockdownDrawerDirection getBottomDrawerDirection(LockdownAppActivity activity) {
        return activity.bottomDrawerDirection;
    }

    static void setBottomDrawerDirection(LockdownAppActivity activity, LockdownDrawerDirection direction) {
        activity.bottomDrawerDirection = direction;
    }

    static List<TouchTrackListener> getAppViewTouchListeners(LockdownAppActivity activity) {
        return activity.appViewTouchListenerList;
    }

    static TouchTrackListener getBottomDrawerTouchTrackListener(LockdownAppActivity activity) {
        return activity.bottomDrawerTouchTrackListener;
    }

    /**
     * Asynchronous, like updateNotificationList: the drawer updates when the notification query
     * answers.
     */
    static void refreshNotifications(LockdownAppActivity activity) {
        activity.updateNotificationList();
    }

    /**
     * Animated close; the drawer trackers use it when a gesture closes the drawer.
     */
    static void hideTopView(LockdownAppActivity activity) {
        activity.hideTopViewWithAnimation();
    }
}
