/*
 * Runs sign-in to an identity provider for one device's tenant inside a WebView, then decides
 * whether the user may open the requested app. If a user token is already stored, it skips the web
 * page and checks access directly. Otherwise it loads a login page whose URL carries a hash of a
 * fresh random verifier. When the page redirects to a "sasso:" URL, the access code and verifier
 * go to a background token request, then a user-details request, then the access check. That check
 * either launches the app or offers refresh or logout, and local broadcasts about this device can
 * interrupt the flow.
 */
package net.quaritor.snap.ui.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.inject.Inject;

import app.businessdata.BusinessUserDetailResponse;

import dialogs.DialogStyle;

import preferences.AppSharedPreferences;
import userlist.UserListManager;
import callbacks.DeleteDeviceCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

import net.quaritor.snap.R;
import net.quaritor.snap.database.BusinessAppEnvironmentRolesEntityDaoHelper;
import net.quaritor.snap.database.BusinessAppRolePermissionsInfoEntityDaoHelper;
import net.quaritor.snap.database.UserInfoDaoHelper;
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeDetail;
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeResolver;
import net.quaritor.snap.module.deployment.DeploymentInfoProvider;
import net.quaritor.snap.module.deployment.ServerConnectionStore;
import net.quaritor.snap.module.enrollment.utils.TenantDeletionHelper;
import net.quaritor.snap.module.idplogin.AccessTokenUpdater;
import net.quaritor.snap.module.idplogin.IdpLoginCallback;
import net.quaritor.snap.module.idplogin.IdpLoginHelper;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.idpLogin.BusinessAppFetchUserDetailsWorkRequest;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.idpLogin.FetchUserTokenWorkRequest;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.idpLogin.UpdateAccessTokenWorkRequest;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.idpLogin.WorkFlowFetchUserDetailsWorkRequest;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.module.workflow.utils.WorkflowNetworkUtils;
import net.quaritor.snap.ui.activities.base.RootActivity;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.AppTypeUtils;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.SnapUtils;
import net.quaritor.snap.utils.UiHelper;

import org.jetbrains.annotations.Nullable;

public class IDPLoginActivity extends RootActivity {

    /**
     * Every injected field stays null until the injector call in onCreate runs, so nothing may
     * touch these helpers before that call.
     */
    @Inject
    private UserInfoDaoHelper userInfoDaoHelper;

    @Inject
    private ServerConnectionStore serverConnectionUtils;

    @Inject
    private TenantUpgradeResolver tenantUpgradeResolver;

    /**
     * The two result codes reach the caller only when parentId is
     * "APP_SOURCE_WITHIN_BUSINESS_APP". Every exit path checks this before calling setResult.
     */
    public static final int LOGIN_COMPLETE = 100;
    public static final int LOGIN_CANCELLED = 101;
    /**
     * Stops a second access-denied dialog from stacking on the first, since onCreate and onStart
     * can both reach showAppNotAccessibleDialog. Either dialog button clears it.
     */
    private boolean isRefreshDialogVisible;

    private LinearLayout errorLayout;
    private ProgressBar progressBar;
    private WebView loginWebView;
    /**
     * Read again on every loadIDPLoginView call and later sent as the server base URL of the token
     * request.
     */
    private String webApiBaseUrl;
    /**
     * Set in onPageStarted from the text after the access_code marker of the "sasso:" URL, and
     * sent by fetchDeviceUserToken.
     */
    private String accessCode;
    /**
     * Equality with "APP_SOURCE_WITHIN_BUSINESS_APP" selects two things: whether a result is set,
     * and whether closing uses finish() or finishAndRemoveTask().
     */
    private String parentId;
    /**
     * Keys every preference read, DAO lookup and task group name in this activity. It is null when
     * the intent has no deviceId extra.
     */
    private String deviceId;
    private String environmentId;
    /**
     * Replaced each time getIDPLoginUrl builds a URL, including on refresh. The token request
     * sends the latest value, which pairs with the challenge of the page most recently loaded.
     */
    private String codeVerifier;


    @Inject
    private BusinessAppRolePermissionsInfoEntityDaoHelper businessAppRolePermissionsInfoEntityDaoHelper;

    @Inject
    private BusinessAppEnvironmentRolesEntityDaoHelper businessAppEnvironmentRolesEntityDaoHelper;

    @Inject
    private UserListManager userListManager;

    @Inject
    private GlobalSettingsManager globalSettingsManager;

    @Inject
    private ReplicationManager replicationManager;

    @Inject
    private AccessTokenUpdater updateAccessTokenHelper;

    @Inject
    private UiHelper uiHelper;

    @Inject
    private TaskPoolManager taskPoolManager;

    @Inject
    private TenantDeletionHelper deleteDeviceHelper;

    @Inject
    private DialogFactory dialogHelper;

    @Inject
    private AppTypeUtils appTypeUtils;

    @Inject
    private WorkFlowSyncHandler workFlowSyncHandlerV1;

    @Inject
    private WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper;

    @Inject
    private WorkflowNetworkUtils workflowNetworkUtils;

    @Inject
    private AppSharedPreferences appSharedPreferences;

    @Inject
    private DeviceIdStore appConfig;

    @Inject
    private MultiAppsManager multiAppsManager;

    @Inject
    private DeploymentInfoProvider deploymentUrlUtils;

    @Inject
    private GsonHelper gsonHelper;

    @Inject
    private IdpLoginHelper idpLoginHelper;

    @Inject
    private NetworkHelper networkHelper;

    /**
     * Defaults to 0 when the intent has no appId extra.
     */
    private int appId;

    /**
     * Handles the five local broadcasts registered in onResume, so it is active only while the
     * activity is resumed. Blocked and inactive-blocked actions open the deactivation dialog. The
     * archived action opens the archive dialog. Anything else opens the delete dialog.
     */
    private final BroadcastReceiver tenantRedundantReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventTenantDeviceId = intent.getStringExtra("deviceId");

            // An event with no deviceId extra counts as addressed to this device. An event whose
            // id differs, ignoring case, is dropped.
            if (eventTenantDeviceId != null && !eventTenantDeviceId.equalsIgnoreCase(deviceId)) {
                return;
            }

            if ("INTENT_DEVICE_BLOCKED".equalsIgnoreCase(intent.getAction()) || "INTENT_INACTIVE_DEVICE_BLOCKED".equalsIgnoreCase(intent.getAction())) {
                showDeviceDeactivateDialog(deviceId);
            } else if ("INTENT_TENANT_ARCHIVED".equalsIgnoreCase(intent.getAction())) {
                showArchiveTenantDialog(deviceId);
            } else {
                deleteTenantDialog();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before readIntentValues and the token check below, because appSharedPreferences
        // and every other injected helper is null until then.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        overridePendingTransition(0, 0);

        // Runs before the token lookup, since deviceId keys that lookup.
        readIntentValues();

        // A user already signed in (with a user token) skips the web login and goes straight to
        // the access check.
        if (appSharedPreferences.getUserAccessToken(deviceId) != null)
            handleAppAccess();
        else {
            // The network is checked only on the web-login path. The signed-in path above goes
            // ahead offline.
            if (globalSettingsManager.isNetworkAvailable()) {
                initUI();
                loadIDPLoginView();
            } else {
                uiHelper.showToastWithDuration(getString(R.string.no_network_message), Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
                // Only a caller inside a business app gets a result. Other launches simply close.
                if ("APP_SOURCE_WITHIN_BUSINESS_APP".equals(parentId)) {
                    setResult(LOGIN_CANCELLED);
                }
                closeActivity();
            }
        }
    }

    /**
     * Only runs on the web-login path, so loginWebView, progressBar and errorLayout stay null when
     * a stored token sends onCreate straight to handleAppAccess.
     */
    private void initUI() {
        setContentView(R.layout.activity_idplogin);
        View rootView = findViewById(R.id.root_layout_idp_login_activity);
        handleActionBar(rootView, findViewById(R.id.status_bar_view_idp_login_activity));
        final FloatingActionButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v -> {
            if ("APP_SOURCE_WITHIN_BUSINESS_APP".equals(parentId)) {
                setResult(LOGIN_CANCELLED);
            }
            closeActivity();
        });
        loginWebView = findViewById(R.id.loginWebView);
        progressBar = findViewById(R.id.webViewProgressBar);

        errorLayout = findViewById(R.id.web_browser_error);

        RelativeLayout refreshWebPage = findViewById(R.id.refresh_webpage);
        // Reloading rebuilds the login URL, which also creates a new code verifier.
        refreshWebPage.setOnClickListener(v -> {
            errorLayout.setVisibility(View.GONE);
            loginWebView.setVisibility(View.VISIBLE);
            loadIDPLoginView();
        });

        // Draws edge to edge, then pads the root's bottom by the keyboard height so the login form
        // stays above it. Top, left and right padding are set to zero, and the insets are passed
        // on unchanged.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            v.setPadding(0, 0, 0, windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
            return windowInsets;
        });

    }

    private void handleActionBar(View layoutIdpLogin, View statusBarLayout) {
        handleStatusBarInsetAndCustomColor(0, layoutIdpLogin, statusBarLayout);
    }

    private void readIntentValues() {
        Intent intent = getIntent();
        appId = intent.getIntExtra("appId", 0);
        environmentId = intent.getStringExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID");
        deviceId = intent.getStringExtra("deviceId");
        parentId = intent.getStringExtra("INTENT_EXTRA_PARENT");
    }

    /**
     * Inside a business app, finish() returns control to the calling activity. Otherwise
     * finishAndRemoveTask() removes the whole task. Calling overridePendingTransition after
     * finishing suppresses the exit animation.
     */
    private void closeActivity() {
        if ("APP_SOURCE_WITHIN_BUSINESS_APP".equals(parentId)) {
            finish();
        } else {
            finishAndRemoveTask();
        }
        overridePendingTransition(0, 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadIDPLoginView() {
        // Read on every load so a refresh picks up the current base URL for this device.
        webApiBaseUrl = appSharedPreferences.getApiBaseUrl(deviceId);

        // Also replaces codeVerifier as a side effect. It returns null when no auth host is known
        // for the device's deployment.
        String idpLoginUrl = getIDPLoginUrl();

        WebSettings webSettings = loginWebView.getSettings();
        // JavaScript is enabled for the login page, while access to local files is turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);

        loginWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // After the "sasso:" hand-off, the view's children, drawing cache, history and
                // form data are wiped. The spinner stays visible because the token request is
                // still running. Any other page hides the spinner only when its URL does not
                // contain the full login URL.
                if (url.contains("about:blank") || url.startsWith("sasso:")) {
                    if (loginWebView != null) {
                        loginWebView.removeAllViews();
                        loginWebView.destroyDrawingCache();
                        loginWebView.clearHistory();
                        loginWebView.clearFormData();
                    }
                } else if (!url.contains(idpLoginUrl) && progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                // The older error callback passes an error to handleError only when the failed URL
                // is the page being shown (ignoring case) or when a host lookup failed.
                Logger.logError("Error in [IDPLoginActivity][onReceivedError] " + description + "webview url : " + view.getUrl() + " failingUrl: " + failingUrl + "");

                if (view.getUrl().equalsIgnoreCase(failingUrl) || errorCode == ERROR_HOST_LOOKUP) {
                    handleError();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // requestUrl stays empty if converting the request URL throws. handleError then
                // runs only when the failing request is the page currently shown, so errors on
                // sub-resources are just logged.
                String webViewUrl = view.getUrl();
                String requestUrl = "";
                try {
                    requestUrl = request.getUrl().toString();
                } catch (Exception e) {
                    Logger.logException("Exception in [IDPLoginActivity][onReceivedHttpError] ", e);
                }
                Logger.logError("[IDPLoginActivity][onReceivedHttpError] error " + errorResponse.getReasonPhrase() + " ,description: "
                        + errorResponse.getStatusCode() + "webview url : " + view.getUrl() + " request url: " + request.getUrl() + "");
                if (webViewUrl.equalsIgnoreCase(requestUrl)) {
                    handleError();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                Logger.logError("[IDPLoginActivity][onReceivedError] error " + error.getErrorCode() + " ,description: "
                        + error.getDescription() + "webview url : " + view.getUrl() + " request url: " + request.getUrl() + "");

                // By this point the code has already been taken from the "sasso:" URL and loading
                // has been stopped, so a failure on that URL is expected and ignored.
                if (request.getUrl() != null && request.getUrl().toString().startsWith("sasso:")) {
                    Logger.logDebugLong("[IDPLoginActivity][onReceivedError] Url starts with sasso, no need to handle error");
                    return;
                }

                // The WebViewClient error constants are negative, so any platform-level failure
                // counts, as does any failed redirect. Positive codes on other requests are only
                // logged.
                if (request.isRedirect() || error.getErrorCode() < 0) {
                    handleError();
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedClientCertRequest(final WebView view, final ClientCertRequest request) {
                try {
                    Logger.logError("[IDPLoginActivity][onReceivedClientCertRequest] error webview url : " + view.getUrl() + " request host: " + request.getHost() + " request keys: " + request.getKeyTypes() + "");
                    request.cancel();
                    handleError();
                } catch (Exception e) {
                    Logger.logException("Exception in [WebPagePlugin][onReceivedClientCertRequest] ", e);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Intercepts the redirect that carries the access code. The login view is hidden
                // and the spinner shown while the token is fetched.
                if (url.startsWith("sasso:")) {
                    loginWebView.setVisibility(View.INVISIBLE);
                    Logger.logDebug("[IDPLoginActivity][onPageStarted] sasso url loading started : " + url);
                    // "access_code" has 11 characters, so adding 12 also skips the following "=".
                    // For example, "sasso:cb?access_code=abc123" yields "abc123". Everything after
                    // the marker is kept. If the marker is absent, indexOf returns -1 and the code
                    // becomes the URL from its 12th character on.
                    accessCode = url.substring(url.indexOf("access_code") + 12);
                    // Stops the WebView from trying to display the custom-scheme URL before the
                    // background token request starts.
                    view.stopLoading();
                    progressBar.setVisibility(View.VISIBLE);
                    fetchDeviceUserToken();
                    // Only changes the URL handed to the superclass call below.
                    url = "about:blank";
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The default WebViewClient implementation cancels the load, so the page never
                // goes on past the certificate problem. The dialog that follows then closes the
                // activity.
                super.onReceivedSslError(view, handler, error);
                showSslErrorDialog();
            }

            private void showSslErrorDialog() {
                final View.OnClickListener negativeButtonAction = v -> {
                    if ("APP_SOURCE_WITHIN_BUSINESS_APP".equals(parentId)) {
                        setResult(LOGIN_CANCELLED);
                    }
                    closeActivity();
                };
                // Both dialog buttons share one action. Each sets a cancelled result for
                // business-app callers and then closes.
                final View.OnClickListener positiveButtonAction = negativeButtonAction;

                dialogHelper.showType1Dialog(IDPLoginActivity.this, R.drawable.ic_warning, getString(R.string.dialog_title_warning),
                        getString(R.string.dialog_content_ssl_problem), getString(R.string.dialog_content_ok_btn), 0, positiveButtonAction, 0,
                        getString(R.string.dialog_content_cancel_btn), 0, negativeButtonAction, 0, DialogStyle.APP_LEVEL);
            }

        });

        WebSettings settings = loginWebView.getSettings();
        // DOM storage, automatic images and a wide viewport with overview mode are turned on for
        // the login page.
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        //Delete cookies of previous login session
        CookieManager.getInstance().removeAllCookies(null);
        // Writes the cookie removal to storage right away, before the login page loads.
        CookieManager.getInstance().flush();

        // Shown until onPageFinished hides it, or until a "sasso:" redirect keeps it up for the
        // token request.
        progressBar.setVisibility(View.VISIBLE);
        // Clears leftover children, history, form values and the HTTP cache so each load starts
        // fresh.
        loginWebView.removeAllViews();
        loginWebView.destroyDrawingCache();
        loginWebView.clearHistory();
        loginWebView.clearFormData();
        loginWebView.clearCache(true);
        loginWebView.loadUrl(idpLoginUrl);
    }

    private void handleError() {
    }

    /**
     * Sends the access code, the verifier and the base URL to a background token request. The task
     * group name is built from the device id; for example, device "d1" uses
     * "d1_FETCH_USER_TOKEN_TASK_GROUP".
     */
    private void fetchDeviceUserToken() {
        WorkRequestData workRequestData = new WorkRequestData();

        workRequestData.put(Keys.Companion.getServerBaseUrl(), webApiBaseUrl);
        workRequestData.put(Keys.Companion.getAccessCode(), accessCode);
        workRequestData.put(Keys.Companion.getCodeVerifier(), codeVerifier);
        workRequestData.put(Keys.Companion.getDeviceId(), deviceId);

        workRequestData.put(Keys.Companion.getCallback(), new FetchUserTokenWorkRequest.TokenCallback() {
            @Override
            public void onSuccess(String accessToken, String refreshToken) {
                // Both tokens are stored per device before any further step, so the detail fetch
                // that follows can use them.
                appSharedPreferences.setAccessToken(deviceId, accessToken);
                appSharedPreferences.setRefreshToken(deviceId, refreshToken);

                // Records a value parsed from the new access token before the upgrade check below
                // runs.
                serverConnectionUtils.saveAgentApiVersion(deviceId, SnapUtils.parseToken(accessToken, gsonHelper), false);

                TenantUpgradeDetail tenantUpgradeDetail = tenantUpgradeResolver.getTenantUpgradeDetail(deviceId);

                // When the tenant needs an upgrade, the upgrade is applied and the activity
                // finishes. User details are not fetched and no result is set.
                if(tenantUpgradeDetail.requiresUpgrade()) {
                    tenantUpgradeResolver.applyUpgrade(tenantUpgradeDetail);
                    runOnUiThread(this::hideAndFinish);
                    return;
                }
                fetchUserDetails();
            }

            @Override
            public void onFailure() {
                Logger.logError("[IDPLoginActivity][fetchDeviceUserToken] IDP login failed");
                // UI work is moved to the main thread with runOnUiThread.
                runOnUiThread(this::failAndFinish);
            }

            private void failAndFinish() {
                if ("APP_SOURCE_WITHIN_BUSINESS_APP".equals(parentId)) {
                    setResult(LOGIN_CANCELLED);
                }
                progressBar.setVisibility(View.INVISIBLE);
                // Removes the whole task for every caller, after setting the cancelled result for
                // business-app callers.
                finishAndRemoveTask();
            }

            private void hideAndFinish() {
                progressBar.setVisibility(View.INVISIBLE);
                finishAndRemoveTask();
            }
        });

        TaskGroupRegistry.INSTANCE.submitToGroup(FetchUserTokenWorkRequest.class,
                deviceId + "_FETCH_USER_TOKEN_TASK_GROUP",
                workRequestData, ParallelWorkRequestGroup.class);
    }


    /**
     * Uses the workflow user-details request only when the app type is WORKFLOW_APP and the stored
     * app flag is 1. Any other combination uses the business-app request, for example WORKFLOW_APP
     * with flag 0. Both share the "_FETCH_USER_DETAILS_TASK_GROUP" name.
     */
    private void fetchUserDetails() {
        AppType appType = appTypeUtils.getAppType(deviceId, appId, environmentId);

        IdpLoginCallback callback = new IdpLoginCallback() {
            @Override
            public void onSuccess(@Nullable BusinessUserDetailResponse response) {

                // Saves the user to the device's user list and marks the device as IDP-logged-in.
                // The access check then runs on the main thread.
                userListManager.saveUser(deviceId, appId, environmentId);
                appSharedPreferences.setIdpLogin(deviceId, true);
                runOnUiThread(this::handleLoginSuccessUIOperations);
            }

            @Override
            public void onFailed(int errorCode, @NonNull String message) {
                runOnUiThread(() -> handleLoginFailureUIOperations(errorCode, message));
            }

            private void handleLoginSuccessUIOperations() {
                progressBar.setVisibility(View.INVISIBLE);
                handleAppAccess();
            }

            private void handleLoginFailureUIOperations(int errorCode, String errorMessage) {
                progressBar.setVisibility(View.INVISIBLE);
                Logger.logError("[IDPLoginActivity][fetchUserDetails] IDP login failed code " + errorCode + " message " + errorMessage);
                // Clears the tokens stored by fetchDeviceUserToken, then closes with a cancelled
                // result for business-app callers.
                appSharedPreferences.setAccessToken(deviceId, null);
                appSharedPreferences.setRefreshToken(deviceId, null);
                if ("APP_SOURCE_WITHIN_BUSINESS_APP".equals(parentId)) {
                    setResult(LOGIN_CANCELLED);
                }
                closeActivity();
            }
        };

        int appType1 = appSharedPreferences.getAppFlag(deviceId);

        WorkRequestData workRequestData = new WorkRequestData();
        workRequestData.put(Keys.Companion.getDeviceId(), deviceId);
        workRequestData.put(Keys.Companion.getAppId(), appId);
        workRequestData.put(Keys.Companion.getEnvironmentId(), environmentId);
        workRequestData.put(Keys.Companion.getCallback(), callback);
        workRequestData.put(Keys.Companion.getShouldCloseRevokedPermissionApps(), true);

        if (AppType.WORKFLOW_APP == appType && appType1 == 1) {
            TaskGroupRegistry.INSTANCE.submitToGroup(WorkFlowFetchUserDetailsWorkRequest.class,
                    deviceId + "_FETCH_USER_DETAILS_TASK_GROUP",
                    workRequestData, ParallelWorkRequestGroup.class);
        } else {
            TaskGroupRegistry.INSTANCE.submitToGroup(BusinessAppFetchUserDetailsWorkRequest.class,
                    deviceId + "_FETCH_USER_DETAILS_TASK_GROUP",
                    workRequestData, ParallelWorkRequestGroup.class);
        }
    }


    /**
     * Starts any pending workflow sync, then decides access. Apps that are not WORKFLOW_APP launch
     * directly. For a workflow app with flag 1, launching needs a permissions record for the app
     * and environment. Otherwise it needs role permissions for the environment's roles. Failing
     * either check shows the access-denied dialog.
     */
    private void handleAppAccess() {
        Logger.logDebugLong("[IDPLoginActivity][handleAppAccess] Start pending replications");

        workFlowSyncHandlerV1.startPendingSync(deviceId);

        if (appTypeUtils.getAppType(deviceId, appId, environmentId) == AppType.WORKFLOW_APP) {
            int appType = appSharedPreferences.getAppFlag(deviceId);

            if (appType == 1) {
                // environmentId must be a decimal integer here, because Integer.parseInt throws on
                // null or on non-numeric text.
                if (workflowPermissionsInfoDaoHelper.getPermissionsInfoForApp(deviceId, appId, Integer.parseInt(environmentId)) == null)
                    showAppNotAccessibleDialog();
                else
                    launchApp();
            } else {
                List<Integer> roleList = businessAppEnvironmentRolesEntityDaoHelper.getEnvironmentRoles(deviceId,  Integer.toString(appId), environmentId);
                // The role permissions are checked against the list of environment roles fetched
                // just above.
                Boolean hasAccess = businessAppRolePermissionsInfoEntityDaoHelper.hasRolePermissions(deviceId, appId, roleList);

                if (hasAccess)
                    launchApp();
                else
                    showAppNotAccessibleDialog();
            }
        } else
            launchApp();
    }

    /**
     * Reached from the access-denied dialog's refresh button. On success it returns LOGIN_COMPLETE
     * to business-app callers and closes, without running the access check again. A 401 failure
     * logs out without asking. Other failures close with a cancelled result and a toast.
     */
    private void handleUpdateAccessToken() {

        if (globalSettingsManager.isNetworkAvailable()) {
            // Blocks the screen until the request calls back. Both callback paths dismiss it.
            ProgressDialog progressDialog = new ProgressDialog(IDPLoginActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.plz_wait));
            progressDialog.show();

            // Prepare request
            WorkRequestData workRequestData = new WorkRequestData();
            workRequestData.put(Keys.Companion.getDeviceId(), deviceId);
            workRequestData.put(Keys.Companion.getAppId(), appId);
            workRequestData.put(Keys.Companion.getEnvironmentId(), environmentId);
            workRequestData.put(Keys.Companion.getCallback(), new UpdateAccessTokenWorkRequest.AccessTokenCallback() {
                @Override
                public void onSuccess() {
                    progressDialog.dismiss();
                    if ("APP_SOURCE_WITHIN_BUSINESS_APP".equals(parentId)) {
                        setResult(LOGIN_COMPLETE);
                    }
                    closeActivity();
                }

                @Override
                public void onFailure(int errorCode) {
                    progressDialog.dismiss();
                    if (401 == errorCode) {
                        logoutWithoutConfirmation();
                    } else {
                        if ("APP_SOURCE_WITHIN_BUSINESS_APP".equals(parentId)) {
                            setResult(LOGIN_CANCELLED);
                        }
                        closeActivity();
                        uiHelper.showToast(getString(R.string.user_refresh_failed), Toast.LENGTH_SHORT);
                    }
                }
            });

            TaskGroupRegistry.INSTANCE.submitToGroup(UpdateAccessTokenWorkRequest.class,
                    deviceId + "_UPDATE_ACCESS_TOKEN_TASK_GROUP",
                    workRequestData, ParallelWorkRequestGroup.class);

        } else {
            uiHelper.showToast(getString(R.string.no_network_message), Toast.LENGTH_SHORT);
            if ("APP_SOURCE_WITHIN_BUSINESS_APP".equals(parentId)) {
                setResult(LOGIN_CANCELLED);
            }
            closeActivity();
        }
    }


    /**
     * Dialog To Delete Tenant
     */
    private void deleteTenantDialog() {
        // On confirmation it finishes, flags the active-tenant prompt, disables the device id and
        // clears the tenant's settings. It then opens CatalogueActivity with NEW_TASK and
        // CLEAR_TASK, replacing the task that would hold it.
        deleteDeviceHelper.confirmDeleteTenant(deviceId, this, new DeleteDeviceCallback() {
            @Override
            public void onComplete() {
                finishAndRemoveTask();
                PreferenceUtils.getSharedPreferences(IDPLoginActivity.this).edit().putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true).apply();
                appConfig.disableDeviceIdFlag(deviceId);
                globalSettingsManager.clearTenantSettings(deviceId);
                Intent intent = new Intent(IDPLoginActivity.this, CatalogueActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void showDeviceDeactivateDialog(final String deviceId) {
        // Pending sync and replications stop as soon as the dialog appears, whether or not the
        // user presses OK.
        workFlowSyncHandlerV1.cancelPendingRequests(deviceId);
        replicationManager.cancelReplications(deviceId);

        final View.OnClickListener onPositiveBtnAction = v -> {
            // Deactivates the device, resets its deactivated flag, flags the active-tenant prompt,
            // disables the device id and removes the tenant's apps. Only then does it close.
            globalSettingsManager.deactivateDevice(deviceId);
            globalSettingsManager.setDeactivatedFlag(deviceId, false);
            PreferenceUtils.getSharedPreferences(IDPLoginActivity.this).edit().putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true).apply();
            appConfig.disableDeviceIdFlag(deviceId);
            multiAppsManager.removeTenantApps(deviceId);

            if ("APP_SOURCE_WITHIN_BUSINESS_APP".equals(parentId)) {
                setResult(LOGIN_CANCELLED);
            }
            closeActivity();
        };

        dialogHelper.showType2Dialog(this, R.drawable.ic_devicedisabled, getString(R.string.account_disabled),
                getString(R.string.account_disabled_content), getString(R.string.button_ok), 0, onPositiveBtnAction, 0, DialogStyle.APP_LEVEL);
    }

    private void showArchiveTenantDialog(String deviceId) {
        // Pending sync and replications are cancelled before the dialog shows, just as in the
        // deactivation case.
        workFlowSyncHandlerV1.cancelPendingRequests(deviceId);
        replicationManager.cancelReplications(deviceId);

        final View.OnClickListener onPositiveBtnAction = v -> {
            // Archives the tenant, resets its archived flag, flags the active-tenant prompt,
            // disables the device id and removes the tenant's apps. Only then does it close.
            globalSettingsManager.archiveTenant(deviceId);
            globalSettingsManager.setArchivedFlag(deviceId, false);
            PreferenceUtils.getSharedPreferences(IDPLoginActivity.this).edit().putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true).apply();
            appConfig.disableDeviceIdFlag(deviceId);
            multiAppsManager.removeTenantApps(deviceId);

            if ("APP_SOURCE_WITHIN_BUSINESS_APP".equals(parentId)) {
                setResult(LOGIN_CANCELLED);
            }
            closeActivity();
        };

        dialogHelper.showType2DialogStyled(this, R.drawable.ic_devicedisabled, getString(R.string.tenant_archived),
                getString(R.string.tenant_archived_message), getString(R.string.button_ok), 0, onPositiveBtnAction, 0, DialogStyle.APP_LEVEL);
    }

    /**
     * A business-app caller receives LOGIN_COMPLETE and takes over. Otherwise the app is started
     * through multiAppsManager and this task is removed.
     */
    private void launchApp() {
        if ("APP_SOURCE_WITHIN_BUSINESS_APP".equals(parentId)) {
            setResult(LOGIN_COMPLETE);
            finish();
        } else {
            multiAppsManager.startApp(deviceId, appId, environmentId, parentId, this);
            finishAndRemoveTask();
        }
    }

    private void showAppNotAccessibleDialog() {
        String email = userInfoDaoHelper.getUserInfo(deviceId).getEmailId();
        // The user's stored email is wrapped in a font tag using the dialog email colour. The
        // resource string is then parsed as HTML, so the address shows in that colour inside the
        // body.
        Spanned body2 = HtmlCompat.fromHtml(getString(R.string.dialog_access_denied_body2, "<font color=" + getColor(R.color.dialog_email_text_color) + ">" + email + "</font>"), HtmlCompat.FROM_HTML_MODE_LEGACY);

        final View.OnClickListener logoutButtonListener = v -> {
            isRefreshDialogVisible = false;
            idpLogout();
        };

        // Dismisses the dialog first, then requests a fresh access token.
        final View.OnClickListener refreshButtonListener = v -> {
            isRefreshDialogVisible = false;
            if (logoutDialog != null)
                logoutDialog.dismiss();
            handleUpdateAccessToken();
        };

        // Only one access-denied dialog is shown at a time, and its handle is kept so the refresh
        // and logout paths can dismiss it.
        if (!isRefreshDialogVisible) {
            isRefreshDialogVisible = true;
            logoutDialog = dialogHelper.showType3Dialog(this, getString(R.string.dialog_access_denied_body1), body2, getString(R.string.refresh_caps), 0,
                    refreshButtonListener, 0, getString(R.string.dialog_btn_logout), 0, logoutButtonListener, 0);
        }
    }

    /**
     * Null until the access-denied dialog is first shown.
     */
    Dialog logoutDialog = null;

    /**
     * Used after a 401 from the token update. On completion, a business-app caller gets a
     * cancelled result. Any other caller gets a new login activity for the same device, app,
     * environment and parent. Cancelling only stops asset tasks and finishes.
     */
    private void logoutWithoutConfirmation() {
        idpLoginHelper.logoutWithoutConfirmation(this, deviceId, new IdpLoginHelper.LogoutCallback() {
            @Override
            public void onComplete() {
                idpLoginHelper.cancelAssetTasks(deviceId);
                if ("APP_SOURCE_WITHIN_BUSINESS_APP".equals(parentId)) {
                    setResult(LOGIN_CANCELLED);
                    finishAndRemoveTask();
                } else {
                    finishAndRemoveTask();
                    idpLoginHelper.startIdpLoginActivity(IDPLoginActivity.this, deviceId, appId, environmentId, parentId);
                }
            }

            @Override
            public void onCancel() {
                idpLoginHelper.cancelAssetTasks(deviceId);
                finishAndRemoveTask();
            }
        }, false);
    }

    /**
     * Dismisses the access-denied dialog before asking for confirmation. Confirming restarts the
     * login activity for every caller, while cancelling just finishes. Both paths stop asset tasks
     * and set a cancelled result for business-app callers.
     */
    private void idpLogout() {
        if(logoutDialog != null)
                logoutDialog.dismiss();

        idpLoginHelper.showLogoutConfirmation(this, deviceId, new IdpLoginHelper.LogoutCallback() {
            @Override
            public void onComplete() {
                if (logoutDialog != null)
                    logoutDialog.dismiss();

                idpLoginHelper.cancelAssetTasks(deviceId);

                if("APP_SOURCE_WITHIN_BUSINESS_APP".equals(parentId)) {
                    setResult(LOGIN_CANCELLED);
                }

                finishAndRemoveTask();
                idpLoginHelper.startIdpLoginActivity(IDPLoginActivity.this, deviceId, appId, environmentId, parentId);
            }

            @Override
            public void onCancel() {
                if (logoutDialog != null)
                    logoutDialog.dismiss();

                idpLoginHelper.cancelAssetTasks(deviceId);

                if("APP_SOURCE_WITHIN_BUSINESS_APP".equals(parentId)) {
                    setResult(LOGIN_CANCELLED);
                }

                finishAndRemoveTask();
            }
        });
    }

    /**
     * This method handle the back-press event
     */
    @Override
    public void onBackPress() {
        // The result is set before the superclass back handling and the close, so it is in place
        // when the activity finishes.
        if ("APP_SOURCE_WITHIN_BUSINESS_APP".equals(parentId)) {
            setResult(LOGIN_CANCELLED);
        }

        super.onBackPress();
        closeActivity();
    }

    /**
     * Builds the identity provider login url.
     *
     * @return idp login url, or null if no deployment host is known
     */
    private String getIDPLoginUrl() {

        // Runs before the host check, so the verifier is replaced even when null is returned.
        String codeChallenge = generateCodeChallenge();

        String idpHost = deploymentUrlUtils.getAuthUrl(appSharedPreferences.getDeploymentId(deviceId));

        if (idpHost != null) {
            // Uri.Builder encodes both query values. For example, host H and realm R give
            // "H/login.html?codeChallenge=C&realmId=R", where C is the challenge.
            return Uri.parse(idpHost + "/login.html").buildUpon().appendQueryParameter("codeChallenge", codeChallenge).
                    appendQueryParameter("realmId", appSharedPreferences.getRealmId(deviceId)).build().toString();
        }

        return null;
    }

    @NonNull
    private String generateCodeVerifier() {
        // A random version-4 UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }

    /**
     * Stores the verifier in the field as a side effect and returns its hash. The stored value is
     * what fetchDeviceUserToken sends later.
     */
    private String generateCodeChallenge() {
        codeVerifier = generateCodeVerifier();
        return getSHAHashValue(codeVerifier);
    }

    /**
     * Hashes the verifier's default-charset bytes with SHA-256 and writes the 32 bytes as 64
     * lowercase hex characters. It then Base64-encodes that hex text without line breaks: 64 bytes
     * become 22 four-character groups, 88 characters ending in "==". It returns an empty string if
     * SHA-256 is unavailable.
     */
    private String getSHAHashValue(String codeVerifier) {
        String out = "";
        MessageDigest sha256 = null;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
            sha256.reset();
            byte[] hashBytes = sha256.digest(codeVerifier.getBytes());
            StringBuilder sb = new StringBuilder(hashBytes.length * 2);
            for (byte b : hashBytes) {
                // With a byte argument, %02x prints the unsigned value in two digits. For example,
                // -1 becomes "ff" and 10 becomes "0a".
                sb.append(String.format("%02x", b));
            }
            String sha256Hex = sb.toString();
            out = Base64.encodeToString(sha256Hex.getBytes(), Base64.NO_WRAP);

        } catch (NoSuchAlgorithmException e) {
            Logger.logError("[IDPLoginActivity][getSHAHashValue] Exception while getting SHA 256 instance: " + e);
        }
        return out;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rechecks access each time the activity becomes visible. On a launch that is already
        // signed in, this repeats the check onCreate just made.
        if (appSharedPreferences.getUserAccessToken(deviceId) != null)
            handleAppAccess();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One receiver is registered under five separate filters. The single unregister call in
        // onPause removes all of them.
        LocalBroadcastManager.getInstance(this).registerReceiver(tenantRedundantReceiver, new IntentFilter("INTENT_TENANT_DELETED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(tenantRedundantReceiver, new IntentFilter("INTENT_DEVICE_DELETED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(tenantRedundantReceiver, new IntentFilter("INTENT_DEVICE_BLOCKED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(tenantRedundantReceiver, new IntentFilter("INTENT_INACTIVE_DEVICE_BLOCKED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(tenantRedundantReceiver, new IntentFilter("INTENT_TENANT_ARCHIVED"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here keeps broadcasts from reaching the dialogs while the activity is not
        // in front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tenantRedundantReceiver);
    }
}
