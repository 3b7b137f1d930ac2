/*
 * Hosts a Cordova web app inside an Android activity and connects it to the host's services.
 * Set-up runs in order: onPreCreate (NFC redirect, member injection, the setUIView hook), then
 * onCreate, whose init builds appView from the layout's R.id.appView, then initializeViews, which
 * installs the JS bridge and the intercepting and console-logging clients. readIntentDetails fills
 * deviceId, appId and environmentId, and that triple is the key for the contract, DAO and helper
 * lookups behind the launch URL, theme, splash and message queue. The inner client routes page
 * links and requests. Dialogs for tenant deletion, archiving, low memory and upgrades close apps
 * and move to the catalogue or lockdown screen.
 */
package net.quaritor.snap.ui.activities.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import appmodel.AppAsset;
import appmodel.AppDetailInfo;
import apps.AppInfo;
import callbacks.DeleteDeviceCallback;
import dialogs.AppState;
import dialogs.DialogStyle;
import contract.AppRenderListener;
import contract.ContractManager;
import exceptions.DatabaseException;
import messaging.AppMessenger;
import messaging.MessengerUtils;
import net.quaritor.snap.R;
import net.quaritor.snap.controllers.impl.JsHelper;
import net.quaritor.snap.controllers.impl.JsHelperRegistry;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.AssetExtras;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.cordova.ApplicationContextHelperCollection;
import net.quaritor.snap.module.cordova.WebApplicationContextHelperCollection;
import net.quaritor.snap.module.cordova.datasource.DataSourceManager;
import net.quaritor.snap.module.cordova.imageannotation.PhotoEditorActivity;
import net.quaritor.snap.module.enrollment.utils.TenantDeletionHelper;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.DataSourceSyncTask;
import net.quaritor.snap.ui.activities.AppActivity;
import net.quaritor.snap.ui.activities.CatalogueActivity;
import net.quaritor.snap.ui.activities.ImageViewerActivityV2;
import net.quaritor.snap.ui.activities.JsToNativeInterface;
import net.quaritor.snap.ui.activities.lockdown.LockdownAppActivity;
import net.quaritor.snap.ui.activities.oscompatibleversions.App11_13Activity;
import net.quaritor.snap.ui.views.SNAPCordovaWebView;
import net.quaritor.snap.utils.AppTypeUtils;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.EdgeToEdgeUtils;
import net.quaritor.snap.utils.HeaderVisibilityHandler;
import net.quaritor.snap.utils.StorageHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.LowMemoryUtils;
import net.quaritor.snap.utils.UiHelper;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.PreferenceUtils;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import preferences.AppSharedPreferences;

/**
 * base class for apache cordova activities
 */
public class CordovaBaseActivity extends CordovaActivity implements AppRenderListener, AppCompatCallback, CordovaInterface {

    /**
     * Query-parameter names read from photo and editphoto links; a link without one yields null,
     * which escapeJsString turns into the text null.
     */
    protected static final String KEY_CONTAINER = "container";
    protected static final String KEY_IMAGE_ID = "imageID";
    /**
     * Separator between the launch URL and the contract's launch timestamp, so index.html with
     * timestamp 42 becomes index.html?ts=42.
     */
    protected static final String TIMESTAMP = "?ts=";

    /**
     * Content container that nativeCallback makes opaque and clickable once the page is ready.
     */
    protected LinearLayout appAactivityContent;
    /**
     * Found by R.id.web_browser and separate from the Cordova appView built by makeWebView;
     * initializeViews only turns on content and file access for it.
     */
    protected WebView web_browser;

    protected ProgressBar webSplashProgressBar;

    protected ImageView backgroundImage;

    @Inject
    protected UiHelper uiHelper;
    @Inject
    protected DialogFactory dialogHelper;
    @Inject
    protected GsonHelper gsonHelper;
    @Inject
    protected StorageHelper storageHelper;
    @Inject
    protected LowMemoryUtils lowMemoryUtils;
    @Inject
    protected AppTypeUtils appTypeUtils;
    protected FrameLayout parentLayout;

    @Inject
    protected JsHelper jsHelper;
    @Inject
    protected JsHelperRegistry jsHelperCollection;

    @Inject
    protected DataSourceManager dataSourceManager;

    @Inject
    protected DeviceIdStore appConfig;
    @Inject
    protected ContractManager contractManager;

    @Inject
    protected MultiAppsManager multiAppsManager;

    @Inject
    protected TaskPoolManager taskPoolManager;

    @Inject
    protected AppConfigDao appConfigDao;

    @Inject
    protected AppSharedPreferences appSharedPreferences;

    /**
     * Row for the current app, assigned only by loadNewApp and loadNewApp1 here; null before that
     * or when the DAO has no row.
     */
    protected AppConfigInfo appConfigInfo;

    @Inject
    protected GlobalSettingsManager globalSettingsManager;

    @Inject
    protected EventLogsDaoHelper eventLogsDaoHelper;
    @Inject
    protected AppMessenger appMessenger;
    @Inject
    protected MessengerUtils messengerUtils;

    @Inject
    protected TenantDeletionHelper deleteDeviceHelper;
    @Inject
    protected ApplicationContextHelperCollection applicationContextHelperCollection;
    @Inject
    protected WebApplicationContextHelperCollection webApplicationContextHelperCollection;

    /**
     * readIntentDetails fills these from intent extras. appId stays 0 when its extra is missing,
     * which onMessage treats as no app.
     */
    protected int appId;
    protected String source;
    protected String environmentId;
    protected String appVersion;
    protected String appName;
    protected String deviceId;

    /**
     * Empty until updateStatusBarTheme stores a color; showStatusBar applies a color only when
     * this is non-empty, so Color.parseColor never sees the empty default.
     */
    protected String statusBarColor = "";

    /**
     * Set through setSelectedAsset and read by onActivityResult when the image editor returns; may
     * be null if nothing was selected.
     */
    private AssetExtras selectedAsset;

    protected HeaderVisibilityHandler headerVisibilityHandler = new HeaderVisibilityHandler();

    /**
     * Shared by launchImageEditor and onActivityResult; both must use the same value for an edited
     * path to reach the page.
     */
    private final int START_ANNOTATION_REQUEST = 2000;

    /**
     * Looks up the contract for the current triple, stores the result in Cordova's inherited
     * launchUrl field and also returns it. The loadNewApp1 recovery path depends on that field.
     */
    private String getLaunchUrl(boolean printLaunchUrlInLogs) {
        launchUrl = contractManager.getContract(deviceId, appId, environmentId).getLaunchUrl(deviceId, appId, environmentId);

        launchUrl += TIMESTAMP + contractManager.getContract(deviceId, appId, environmentId).getLaunchTimestamp(deviceId, appId, environmentId);
        if(printLaunchUrlInLogs) {
            Logger.logDebug("[CordovaBaseActivity][getLaunchUrl] launchUrl: " + launchUrl);
        }

        return launchUrl;
    }

    private void loadAppDependencies() {
    }

    @Override
    public void applyTheme(String primaryColor, String statusBarColor) {
        Toolbar appToolbar = findViewById(R.id.toolbar);
        // Color.parseColor throws IllegalArgumentException for a string it can't parse, and the
        // layout must contain R.id.toolbar.
        int colorCode = Color.parseColor(primaryColor);
        appToolbar.setBackground(new ColorDrawable(colorCode));

        // Edge-to-edge set-up of the app bar and drawer runs only on Android 9 (P) and later;
        // older versions get only the toolbar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            handleAppActivityActionBar(colorCode);
        }
    }
    /**
     * Puts the given theme colors into the intent
     * @param intent Intent to update
     */
    @Override
    public void applyThemeToIntents(String primaryColor, String statusBarColor, Intent intent){
        // The started activity reads the theme colors from these extra keys.
        intent.putExtra("PrimaryColor", primaryColor);
        intent.putExtra("StatusBarColor", statusBarColor);
    }

    protected void callDataSourceSync() {
        // Needs all three: a device id, network per the global settings, and a loaded
        // appConfigInfo. Otherwise nothing is queued and no error is reported.
        if (deviceId != null && globalSettingsManager.isNetworkAvailable() && appConfigInfo != null) {
            AppInfo appDetailInfo = new AppInfo();
            appDetailInfo.setAppId(appId);
            appDetailInfo.setEnvironmentId(environmentId);
            DataSourceSyncTask dataSourceSyncTask = new DataSourceSyncTask(deviceId, appConfigInfo, dataSourceManager);
            try {
                // Tasks for one device share a group named after it; device d7 uses
                // d7_DATA_SOURCE_TASK_GROUP, created as a ParallelTaskGroup. The caught exceptions
                // come from the pool creating that group class by reflection and are only logged.
                taskPoolManager.addTask(deviceId + "_DATA_SOURCE_TASK_GROUP", dataSourceSyncTask, ParallelTaskGroup.class);
            } catch (IllegalAccessException | InstantiationException error) {
                Logger.logException("[CordovaBaseActivity][callDataSourceSync] error occurred", error);
            }
        }
    }

    protected void clearCacheData() {
        if (storageHelper != null) {
            String cachePath = storageHelper.getAppCacheDirectory(deviceId, appId, environmentId);
            // Deletes only when the helper returns a non-empty path that exists on disk, so a
            // second call, or a call before any cache exists, does nothing.
            if (cachePath != null && !cachePath.isEmpty() && new File(cachePath).exists())
                storageHelper.deleteDirectory(cachePath);
        }
    }

    /**
     * Replaces Cordova's createViews, which CordovaActivity.init calls after makeWebView. The view
     * already lives in the layout, so this only applies the BackgroundColor preference and takes
     * focus. contains is checked first so the -1 default never reaches setBackgroundColor.
     */
    @Override
    protected void createViews() {
        if (preferences.contains("BackgroundColor")) {
            int backgroundColorParam = preferences.getInteger("BackgroundColor", -1);
            appView.getView().setBackgroundColor(backgroundColorParam);
        }
        appView.getView().requestFocusFromTouch();
    }


    /**
     * Disposes the JS helper that is shared with the page bridge and asset loading.
     */
    protected void fireBackEvent() {
        jsHelper.dispose();
    }

    public AppConfigInfo getAppConfigInfo() {
        return appConfigInfo;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppSource() {
        return source;
    }

    /**
     * The view built by makeWebView during init; it is null before onCreate's init runs.
     */
    public CordovaWebView getCordovaWebView() {
        return this.appView;
    }

    public String getEnvironmentId() {
        return this.environmentId;
    }

    public String getSource() {
        return source;
    }

    public String getTenantDeviceId() {
        return this.deviceId;
    }

    public WebView getWebBrowser() {
        return web_browser;
    }

    /**
     * Turns an editphoto link into a javascript: URL that asks the page's ImageCaptureModule for
     * one asset and passes it to the JsToNativeInterface bridge. For container c1 and imageID img1
     * the request is
     * javascript:JsToNativeInterface.parseAsset(ImageCaptureModule.getAssetInformation('c1',
     * 'img1'),'img1');
     */
    protected void handleEditPictureClick(final String url) {
        Uri uri = Uri.parse(url);

        String id = uri.getQueryParameter(KEY_IMAGE_ID);
        String container = uri.getQueryParameter(KEY_CONTAINER);

        // Both values come from the link and go inside single-quoted JavaScript strings, so each
        // goes through escapeJsString first.
        String request = "javascript:JsToNativeInterface.parseAsset(ImageCaptureModule.getAssetInformation('" + escapeJsString(container) + "', '" + escapeJsString(id) + "'),'" + escapeJsString(id) + "');";
        loadUrl(request);
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
                builder.append(c);
            } else {
                // Locale.ROOT keeps the hex digits ASCII whatever the device locale is.
                builder.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return builder.toString();
    }

    /**
     * Like handleEditPictureClick, but asks getAssestsInformation for every asset in the container
     * and passes the tapped imageID as the second argument of parseAssets.
     */
    protected void handlePictureClick(final String url) {
        Uri uri = Uri.parse(url);

        String id = uri.getQueryParameter(KEY_IMAGE_ID);
        String container = uri.getQueryParameter(KEY_CONTAINER);

        String request = "javascript:JsToNativeInterface.parseAssets(ImageCaptureModule.getAssestsInformation('" + escapeJsString(container) + "'),'" + escapeJsString(id) + "');";
        loadUrl(request);
    }



    /**
     * Hides the status and navigation bars and lays content out beneath them; the IMMERSIVE flag
     * keeps them hidden until the user swipes from an edge. showStatusBar undoes this by replacing
     * all flags.
     */
    protected void hideStatusBar() {
        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Needs a content view holding all these ids, and needs appView from init, because
     * initializeCordovaWebView reads its engine. Called before onCreate's init, it fails on a null
     * appView.
     */
    protected void initializeViews() {
        appAactivityContent = findViewById(R.id.app_activity_content);
        parentLayout = findViewById(R.id.app_activity_parent);
        webSplashProgressBar = findViewById(R.id.web_splash_progress_bar);

        backgroundImage = findViewById(R.id.backgroundimage);
        web_browser = findViewById(R.id.web_browser);
        web_browser.getSettings().setAllowContentAccess(true);
        web_browser.getSettings().setAllowFileAccess(true);

        initializeCordovaWebView();
    }

    /**
     * Registers the bridge as JsToNativeInterface, the name the javascript: calls in the picture
     * handlers use. The new clients subclass Cordova's system clients on the same engine, so
     * Cordova's own handling still runs through super.
     */
    private void initializeCordovaWebView() {
        JsToNativeInterface jsToNativeInterface = new JsToNativeInterface(gsonHelper, this, jsHelper, uiHelper, storageHelper);
        WebView webView = (WebView) appView.getEngine().getView();
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.addJavascriptInterface(jsToNativeInterface, "JsToNativeInterface");
        SystemWebViewEngine webViewEngine = (SystemWebViewEngine) appView.getEngine();
        webView.setWebViewClient(new UrlInterceptingWebViewClient(webViewEngine));
        setWebChromeClient();
    }

    public void launchImageEditor(String inputFilePath) {
        Intent imageEditorIntent = new Intent(this, PhotoEditorActivity.class);
        imageEditorIntent.putExtra("image_editor_input_file_path", inputFilePath);
        imageEditorIntent.putExtra("image_editor_caller_type", 202);
        // A theme failure is logged and the editor still starts, without the theme.
        try {
            updateTheme(imageEditorIntent);
        } catch (Exception e) {
            Logger.logException("[CordovaBaseActivity][launchImageEditor] Exception occurred while setting color in intent", e);
        }
        // The result returns to onActivityResult under START_ANNOTATION_REQUEST.
        startActivityForResult(imageEditorIntent, START_ANNOTATION_REQUEST);
    }

    /**
     * Opens the viewer at the tapped index of the asset list. appConfigInfo is read once into a
     * local; with no config the version code is sent as an empty string.
     */
    public void launchImageViewer(ArrayList<AssetExtras> assets, int clickedIndex) {
        String appVersionCode = "";
        AppConfigInfo appConfigInfo = this.appConfigInfo;
        if (appConfigInfo != null) {
            appVersionCode = String.valueOf(appConfigInfo.getVersionCode());
        }

        Intent intent = new Intent(this, ImageViewerActivityV2.class);
        intent.putParcelableArrayListExtra("keyAssets", assets);
        intent.putExtra("assetClickedIndex", clickedIndex);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("appId", appId);
        intent.putExtra("currentVersionCode", appVersionCode);
        intent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", environmentId);
        try {
            updateTheme(intent);
        } catch (Exception e) {
            Logger.logException("[CordovaBaseActivity][launchImageViewer] Exception occurred while setting color in intent", e);
        }
        contractManager.getContract(deviceId, appId, environmentId).applyThemeToIntent(deviceId, appId, environmentId, this, intent);
        startActivity(intent);
    }

    @Override
    public void loadAppAssets(final List<AppAsset> assets, final List<AppAsset> themeAssets) {
        jsHelper.loadAssets(assets, themeAssets);
    }

    /**
     * Reloads the current app. In order, it clears the application context's page stack and the
     * pending message queue, marks the app USED, shows the contract's splash and loads the launch
     * URL. A database failure is logged and loading goes on. Afterwards it re-reads appConfigInfo
     * and registers jsHelper under the version code as text; version 12 gives key "12".
     */
    protected void loadNewApp() {
        // clear pages of applicationContext
        applicationContextHelperCollection.getSuitableObject(deviceId, appId, environmentId).clearPages();
        // clear messages queue
        contractManager.getContract(deviceId, appId, environmentId).clearMessageQueue(deviceId, appId, environmentId);
        try {
            appConfigDao.updateAppState(appId, deviceId, AppState.USED, environmentId);
        } catch (DatabaseException e) {
            Logger.logException("[CordovaBaseActivity][loadNewApp] Exception while changing the App State", e);
        }
        loadAppDependencies();
        updateSplashBackground();
        loadApp(false);
        // Puts appName on this activity's entry in the recent-apps list.
        ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(appName);
        setTaskDescription(description);
        
        // The refresh comes after loading, so callDataSourceSync and shouldInterceptRequest then
        // see the fresh row, or null.
        AppConfigInfo appConfigInfoNullCheck = appConfigDao.getAppDetailById(appId, deviceId, environmentId);
        appConfigInfo = appConfigInfoNullCheck;
        if (appConfigInfo != null) {
        	jsHelperCollection.register(String.valueOf(appConfigInfo.getVersionCode()), jsHelper);
        }
    }
    
    /**
     * Same sequence as loadNewApp, but without the splash update, with the launch URL logged, and
     * with a fallback when Cordova's loadUrl throws IllegalArgumentException.
     */
    protected void loadNewApp1() {        

        // clear pages of applicationContext
        applicationContextHelperCollection.getSuitableObject(deviceId, appId, environmentId).clearPages();
        // clear messages queue
        contractManager.getContract(deviceId, appId, environmentId).clearMessageQueue(deviceId, appId, environmentId);
        try {
            appConfigDao.updateAppState(appId, deviceId, AppState.USED, environmentId);
        } catch (DatabaseException e) {
            Logger.logException("[CordovaBaseActivity][loadNewApp1] Exception while changing the App State", e);
        }
        
        // Load the app with explicit error handling
        try {
            loadApp(true);
        } catch (IllegalArgumentException e) {
            Logger.logException("[CordovaBaseActivity][loadNewApp1] IllegalArgumentException during loadApp (likely CoreAndroid unregisterReceiver - non-fatal, loading URL directly)", e);
            // Explicitly load the URL on the WebView engine
            launchUrl = getLaunchUrl(true);
            if (launchUrl != null && !launchUrl.isEmpty()) {
                if (appView != null && appView.getEngine() != null) {
                    WebView webView = (WebView) appView.getEngine().getView();
                    if (webView != null) {
                        // The lambda reads the launchUrl field when it runs, not when it is
                        // posted, so whatever the field holds at that moment is what loads.
                        webView.post(() -> webView.loadUrl(launchUrl));
                        Logger.logDebug("[CordovaBaseActivity][loadNewApp1] URL loaded directly on WebView engine after exception: " + launchUrl);
                    }
                }
            }
        }
        ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(appName);
        setTaskDescription(description);
        
        AppConfigInfo appConfigInfoNullCheck = appConfigDao.getAppDetailById(appId, deviceId, environmentId);
        appConfigInfo = appConfigInfoNullCheck;
        if (appConfigInfo != null) {
        	jsHelperCollection.register(String.valueOf(appConfigInfo.getVersionCode()), jsHelper);
        }
    }
    

    /**
     * CordovaActivity.init calls this to build appView. It wraps the SNAPCordovaWebView already in
     * the layout instead of creating one, so the layout holding R.id.appView must be the content
     * view before init runs.
     */
    @Override
    protected CordovaWebView makeWebView() {
        SNAPCordovaWebView snapCordovaWebView = findViewById(R.id.appView);
        return new CordovaWebViewImpl(new SystemWebViewEngine(snapCordovaWebView));
    }

    /**
     * Ends the splash: makes the content opaque and clickable, hides the splash image and removes
     * the progress bar. The work is posted to the UI thread so it can be called from any thread.
     */
    public void nativeCallback() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug("[JsToNativeInterface][run] CALLED");
                appAactivityContent.setAlpha(1);
                backgroundImage.setVisibility(View.INVISIBLE);
                appAactivityContent.setClickable(true);
                webSplashProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts loadNewApp1 to the UI thread, which its view and WebView calls need.
     */
    public void nativeCallback1() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug("[JsToNativeInterface][run] CALLED");
                loadNewApp1();
            }
        });
    }

    /**
     * Handles only editor results that carry data, and doesn't check the result code. The page
     * gets the selected asset's id and path; with no selected asset only a debug line is logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_ANNOTATION_REQUEST) {
            if (data != null) {
                if (selectedAsset != null) {
                    jsHelper.updateAssetPath(selectedAsset.getAssetId(), selectedAsset.getAssetPath());
                } else {
                    Logger.logDebug("[CordovaBaseActivity][onActivityResult] selected image for edit is null");
                }
            }
        }
    }

    /**
     * super.onCreate runs Cordova's set-up, then init builds appView through makeWebView and calls
     * createViews. The views makeWebView looks up must exist by this point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        Logger.logDebug("[CordovaBaseActivity][onCreate]");
    }

    /**
     * Cordova sends page events here, for example with the loaded URL as data. jsHelper and
     * onAppLoad run only for a real page (data that is non-null and not about:blank) of a known
     * app (appId above 0). Every message still goes on to Cordova.
     */
    @Override
    public Object onMessage(String id, Object data) {
        Logger.logInfo("[CordovaBaseActivity][onMessage] id:" + id);
        if (data != null && !"about:blank".equals(data.toString()) && appId > 0) {
            jsHelper.onPageLoaded(appView, id, deviceId, appId, environmentId, this);

            onAppLoad();
        }
        return super.onMessage(id, data);
    }

    /**
     * Hook for subclasses, called right after jsHelper is told a page has loaded.
     */
    protected void onAppLoad() {
        // do nothing
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        // do nothing
    }

    public void onPreCreate() {
        Logger.logDebug("[CordovaBaseActivity][onPreCreate]");
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if(!redirectOldNFCIntents(getIntent()))
            return;

        ServiceLocator.getInstance()
                .getInjector()
                .injectMembers(this);

        setUIView();
    }

    /**
     * Hook for subclasses to set up their UI
     */
    protected void setUIView() {
        // Do nothing
    }

    /**
     * Returning null lets AppCompat create its own action mode.
     */
    @Override
    @Nullable
    public ActionMode onWindowStartingSupportActionMode(
            ActionMode.Callback callback) {
        return null;
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
    }

    /**
     * Missing keys give 0 for appId and null for the strings. The contract is then looked up with
     * these values, and appVersion keeps its old value when the contract has no detail info. A
     * null intent, or one without extras, changes nothing.
     */
    protected void readIntentDetails(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            appId = intent.getExtras().getInt("appId");
            deviceId = intent.getExtras().getString("deviceId");
            appName = intent.getExtras().getString("appName");
            source = intent.getExtras().getString("INTENT_EXTRA_PARENT");
            environmentId = intent.getExtras().getString("INTENT_EXTRA_APP_ENVIRONMENT_ID");
            AppDetailInfo appDetailInfo = contractManager.getContract(deviceId, appId, environmentId).getAppDetailInfo(deviceId, appId, environmentId);
            if (appDetailInfo != null) {
                appVersion = appDetailInfo.getVersion();
            }
        }
    }

    /**
     * For one of the three NFC discovery actions, this starts a copy of the intent on the app
     * activity, finishes this one and returns false. Any other action, including null, returns
     * true and does nothing.
     */
    protected boolean redirectOldNFCIntents(Intent intent) {
        String action = intent.getAction();
        Bundle intentData = intent.getExtras();

        List<String> allActions = new ArrayList<>();
        allActions.add("android.nfc.action.NDEF_DISCOVERED");
        allActions.add("android.nfc.action.TECH_DISCOVERED");
        allActions.add("android.nfc.action.TAG_DISCOVERED");

        if (allActions.contains(action)) {
            Logger.logWithName("[CordovaBaseActivity][redirectOldNFCIntents] intent: action " + intent.getAction(), "Opening app; App=%s; Version=%s");
            final Intent newIntent = new Intent(action);

            // Android 11 (R) and 13 (TIRAMISU) go to App11_13Activity; every other version goes to
            // AppActivity.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU || Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                newIntent.setClass(this, App11_13Activity.class);
            } else {
                newIntent.setClass(this, AppActivity.class);
            }

            // Copies the extras so the new activity gets the same NFC payload.
            if (intentData != null) {
                newIntent.putExtras(intentData);
            }

            newIntent.addFlags(604512256);
            startActivity(newIntent);
            finish();
            return false;
        }
        return true;
    }

    /**
     * Keep selected Image editable
     *
     * @param editableAsset : AssetExtras
     */
    public void setSelectedAsset(AssetExtras editableAsset) {
        this.selectedAsset = editableAsset;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin cordovaPlugin) {
        // Do nothing
    }

    /**
     * Only delegates to showDeleteTenantDialog.
     */
    protected void showDeleteDeviceDialog(final String deviceId) {
        showDeleteTenantDialog(deviceId);
    }

    protected void showDeleteTenantDialog(final String deviceId) {
        // On completion, in order: set the active-tenant flag, disable the device id, close this
        // app, remove the tenant from global settings, then start the catalogue as a new task,
        // clearing this one. deviceId here is the parameter, which may differ from the field;
        // appId and environmentId come from the fields.
        deleteDeviceHelper.confirmDeleteTenant(deviceId, this, new DeleteDeviceCallback() {

            @Override
            public void onComplete() {
                PreferenceUtils.getPreferences(getApplicationContext()).edit()
                        .putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true)
                        .apply();

                appConfig.disableDeviceIdFlag(deviceId);
                multiAppsManager.closeApp(deviceId, appId, environmentId);
                globalSettingsManager.removeTenant(deviceId);
                Intent intent = new Intent(getActivity(), CatalogueActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        // Do nothing
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        // Do nothing
    }

    /**
     * Matches the key ignoring case and picks a string resource according to whether the app is
     * installed internally. Any other key leaves 0 and shows no dialog. The argument must not be
     * null.
     */
    protected void showLowMemoryDialog(String lowMemoryMessage) {
        int low_memory_msg = 0;
        if (lowMemoryMessage.equalsIgnoreCase("APP_DOWNLOAD_FAILED_LESS_MEMORY")) {
            if (lowMemoryUtils.isInstalledInternally()) {
                low_memory_msg = R.string.app_download_failed_no_memory_internal;
            } else {
                low_memory_msg = R.string.app_download_failed_no_memory_external;
            }
        } else if (lowMemoryMessage.equalsIgnoreCase("RECORD_SYNC_FAILED_LESS_MEMORY")) {
            if (lowMemoryUtils.isInstalledInternally()) {
                low_memory_msg = R.string.record_sync_failed_no_memory_external;
            } else {
                low_memory_msg = R.string.record_sync_failed_no_memory_internal;
            }
        }

        if(low_memory_msg != 0) {
            dialogHelper.showType2Dialog(this, R.drawable.ic_warning, getString(R.string.low_memory), getString(low_memory_msg), getString(R.string.text_ok), 0, null, 0, DialogStyle.APP_LEVEL);
        }
    }

    protected void showNotCompatibleDialog(){
        dialogHelper.showType2Dialog(this, R.drawable.ic_download, getString(R.string.web_app_not_compatible_title),
                getString(R.string.web_app_not_compatible_messge), getString(R.string.web_app_not_compatible_button), 0, null, 0, DialogStyle.APP_LEVEL);
    }

    /**
     * Replaces all system UI flags with LAYOUT_STABLE, undoing hideStatusBar. The stored color is
     * applied 100 ms later on the main looper, and only if updateStatusBarTheme set one. The white
     * background is set at once.
     */
    protected void showStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!statusBarColor.isEmpty()) {
                    Window window = getWindow();
                    // FLAG_TRANSLUCENT_STATUS is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
                    // set so that setStatusBarColor takes effect.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.parseColor(statusBarColor));
                }
            }
        }, 100);

        // set the parent layout's background color to white
        setParentLayoutBackgroundWhite();
    }

    /**
     * OK removes the archived tenant, marks it inactive, sets the active-tenant flag, disables the
     * device id and closes all of that tenant's apps. It then opens the lockdown screen when
     * lockdown is both enabled and configured for the tenant, and otherwise opens the catalogue as
     * a new, cleared task.
     */
    protected void showTenantArchivedDialog(final String deviceId) {
        View.OnClickListener posButtonClickListener = view -> {
            globalSettingsManager.removeArchivedTenant(deviceId);
            globalSettingsManager.setTenantActive(deviceId, false);
            PreferenceUtils.getPreferences(this).edit()
                    .putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true)
                    .apply();

            appConfig.disableDeviceIdFlag(deviceId);
            multiAppsManager.closeTenantApps(deviceId);

            if (appSharedPreferences.isLockdownEnabled(deviceId) && appSharedPreferences.isLockdownAppConfigured(deviceId)) {
                Intent lockdownIntent = new Intent(this, LockdownAppActivity.class);
                lockdownIntent.putExtra("SHOW_ERROR_ON_LOCKDOWN_SCREEN", 0x1EB);
                startActivity(lockdownIntent);
                Logger.logDebug("[CordovaBaseActivity][showTenantArchivedDialog] user moving LockdownAppActivity activity");
            } else {
                Intent intent = new Intent(this, CatalogueActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                Logger.logDebug("[CordovaBaseActivity][showTenantArchivedDialog] user moving CatalogueActivity activity");
            }
        };
        dialogHelper.showType2DialogStyled(this, R.drawable.ic_devicedisabled, getString(R.string.tenant_archived), getString(R.string.tenant_archived_message), getString(R.string.button_ok), 0, posButtonClickListener, 0, DialogStyle.APP_LEVEL);
        Logger.logDebug("[CordovaBaseActivity][showTenantArchivedDialog] displayed to user");
    }

    /**
     * show dialog with button, to update the app from PlayStore
     */
    protected void showUpgradeDialog() {
        // When the server bars updating the app the dialog has no button. Otherwise the button opens
        // "marketAppUrl", which defaults to the store page for this package, and closes every app
        // 1500 ms later. A failure to start it shows a toast.
        if (deviceId != null && globalSettingsManager.isUpgradeBlocked(deviceId)) {
            dialogHelper.showType2WithoutButtonDialog(this, R.drawable.ic_upgrade, getString(R.string.force_update_app_title), getString(R.string.force_update_app_message),DialogStyle.APP_LEVEL);
        } else {
            View.OnClickListener posButtonClickListener = view -> {
                try {
                    //get the app path from shared preferences
                    SharedPreferences sharedPreferences = PreferenceUtils.getPreferences(CordovaBaseActivity.this);
                    String pathUrl = PreferenceUtils.getString(sharedPreferences, "marketAppUrl", "market://details?id=" + getPackageName());

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pathUrl));
                    startActivity(browserIntent);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            multiAppsManager.closeAllApps();
                        }
                    }, 1500);

                } catch (Exception res) {
                    Logger.logError("[LockdownLauncherActivity][showForceUpdateDialoge]res:" + res);
                    uiHelper.showToastWithDuration(getString(R.string.unable_to_upgrade_snap_from_playstore_or_browser),  0, Toast.LENGTH_LONG);
                }
            };
            dialogHelper.showType2Dialog(this, R.drawable.ic_upgrade, getString(R.string.force_update_app_title), getString(R.string.force_update_app_message), getString(R.string.force_update_app_button), 0, posButtonClickListener,0, DialogStyle.APP_LEVEL);
        }
    }

    /**
     * Records the request code in Cordova's interface, which Cordova uses to route the result. The
     * empty Bundle only picks the three-argument overload.
     */
    @Override
    public void startActivityForResult(CordovaPlugin cordovaPlugin, Intent intent, int requestCode) {
        this.cordovaInterface.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode, new Bundle());
    }

    /**
     * Updates the splash screen with the given icon, background image or background color
     *
     * @param backgroundPath  Path for the background image downloaded
     * @param iconPath        Path for the icon image downloaded
     * @param backgroundColor Color for the background
     */
    @Override
    public void updateSplash(String backgroundPath, String iconPath, String backgroundColor) {
        // All three arguments must be non-null, and empty means absent. With all three empty, the
        // progress bar shows. An icon path hides the bar and shows the icon if the file exists.
        // For example, ("", "", "#112233") leaves the bar as it was and only colors the
        // background.
        if (iconPath.isEmpty() && backgroundPath.isEmpty() && backgroundColor.isEmpty()) {
            webSplashProgressBar.setVisibility(View.VISIBLE);
        } else if (!iconPath.isEmpty()) {
            webSplashProgressBar.setVisibility(View.INVISIBLE);
            File imgFile = new File(iconPath);
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                backgroundImage.setImageDrawable(new BitmapDrawable(getResources(), myBitmap));
            }
        }

        if (!backgroundPath.isEmpty() || !backgroundColor.isEmpty()) {
            // A background color wins over a background image when both are given; with neither,
            // the background turns white.
            if (backgroundColor.isEmpty()) {
                parentLayout.setBackground(Drawable.createFromPath(backgroundPath));
            } else {
                parentLayout.setBackgroundColor(Color.parseColor(backgroundColor));
            }
        } else {
            // set the parent layout's background color to white
            setParentLayoutBackgroundWhite();
        }
    }

    /**
     * Updates theme with package color on status bar
     *
     * @param newStatusBarColor Color for the package
     */
    @Override
    public void updateStatusBarTheme(String newStatusBarColor) {
        // The color is parsed before it is stored, so a string that Color.parseColor rejects
        // throws here and never reaches statusBarColor, which showStatusBar reuses later.
        getWindow().setStatusBarColor(Color.parseColor(newStatusBarColor));
        statusBarColor = newStatusBarColor;
    }

    public void updateTheme(Intent intent) {
        contractManager.getContract(deviceId, appId, environmentId).applyThemeToIntent(deviceId, appId, environmentId, this, intent);
    }

    /**
     * Only writes a debug line, on the UI thread.
     */
    public void userActivityFromWebPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug("[JsToNativeInterface][userActivityFromWebPage] CALLED");
            }
        });
    }

    /**
     * Needs these views in the layout; EdgeToEdgeUtils gets the app bar root and drawer views
     * together with the toolbar color.
     */
    private void handleAppActivityActionBar(int colorCode) {
        View appBarLayout = findViewById(R.id.app_bar_layout_app_activity);
        EdgeToEdgeUtils.setupEdgeToEdgeRoot(appBarLayout, colorCode);

        EdgeToEdgeUtils.setupEdgeToEdgeWithDrawer(this, colorCode, findViewById(R.id.app_activity_parent),
                findViewById(R.id.hamburger_menu), findViewById(R.id.navigation_bar_view_app_activity),
                findViewById(R.id.hamburger_menu_item_list));
    }

    /**
     * Sets the parent layout's background color to white
     */
    private void setParentLayoutBackgroundWhite() {
        parentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * Loads through CordovaActivity.loadUrl; the flag only decides whether getLaunchUrl logs the
     * URL.
     */
    private void loadApp(boolean printLaunchUrlInLogs) {
        loadUrl(getLaunchUrl(printLaunchUrlInLogs));
    }

    /**
     * Logs each page console message at debug level before Cordova's own handling.
     */
    private void setWebChromeClient() {
        WebView webView1 = (WebView) appView.getEngine().getView();
        webView1.setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) appView.getEngine()) {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage){
                Logger.logDebug("[CordovaBaseActivity][setWebChromeClient] consoleMessage: " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }


    /**
     * Loads the splash background for the current app
     */
    private void updateSplashBackground() {
        // The contract gets this activity as the target for the splash it loads.
        contractManager.getContract(deviceId, appId, environmentId).loadSplashBackground(deviceId, appId, environmentId, this);

    }

    @Override
    public AppCompatActivity getActivity() {
        return (AppCompatActivity) this;
    }

    @Override
    public Context getContext() {
        return (Context) this;
    }


/**
 * Non-static inner class, so each request or link reads the activity's current deviceId, appId,
 * appName and appConfigInfo.
 */
public class UrlInterceptingWebViewClient extends SystemWebViewClient {

    public UrlInterceptingWebViewClient(SystemWebViewEngine parentEngine) {
        super(parentEngine);
    }

    /**
     * Shows one image in the viewer as an asset marked as coming from ImageControl. Any URL ending
     * in gif is skipped.
     */
    private void showImageFromUrl(String url) {
        // gif images are not opened in the image viewer
        if (!url.endsWith("gif")) {
            String idx = File.separator;
            // Takes everything from the last separator on, separator included:
            // photo:../../../../img/a.png gives /a.png. The only caller passes URLs starting with
            // photo:../../../../, so a slash is always present and lastIndexOf never returns -1
            // here.
            String imageName = url.substring(url.lastIndexOf(idx), url.length());
            ArrayList<AssetExtras> assets = new ArrayList<>();
            AssetExtras asset = new AssetExtras("", storageHelper.getGlobalAssetsDirectory() + idx + imageName, "", false, "false", "Edit");
            asset.setFrom("ImageControl");
            assets.add(asset);
            launchImageViewer(assets, 0);
        }
    }

    /**
     * For a request whose scheme is exactly http, to a tenant whose settings block insecure HTTP,
     * this saves an el_http_blocked event, shows a toast and answers locally with status 403 and a
     * small JSON body. https and all other requests go to Cordova's handling.
     */
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (request.getUrl().getScheme().equals("http") && globalSettingsManager.isInsecureHttpBlocked(deviceId)) {
            EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
            AppConfigInfo configInfo = appConfigInfo;
            eventLogBuilder.setAppId(Integer.toString(appId));
            eventLogBuilder.setAppName(appName);
            // appConfigInfo may be null, and then the version, type and platform stay unset in the
            // event.
            if (configInfo != null) {
                eventLogBuilder.setAppVersion(configInfo.getVersionCode());
            }
            eventLogBuilder.setClassName("CordovaBaseActivity");
            eventLogBuilder.setMethodName("shouldInterceptRequest");
            if (configInfo != null) {
                eventLogBuilder.setAppType(configInfo.getAppType());
                eventLogBuilder.setAppPlatform(configInfo.getAppPlatform());
            }
            eventLogBuilder.setThreadId(Thread.currentThread().getId());
            eventLogBuilder.setCategory(LogCategory.APP);
            eventLogBuilder.setLevel(LogLevel.INFO);
            eventLogsDaoHelper.saveLog(EventLog.create("el_http_blocked", deviceId, eventLogBuilder));
            ByteArrayInputStream inputStream = new ByteArrayInputStream("{\"error\": \"http request not allowed\"}".getBytes(StandardCharsets.UTF_8));
            WebResourceResponse webResourceResponse = new WebResourceResponse("text/html", "UTF-8", inputStream);
            webResourceResponse.setStatusCodeAndReasonPhrase(403, "http request not allowed");
            uiHelper.showToastWithDuration(getString(R.string.unable_to_make_insecure_HTTP_calls), 0, Toast.LENGTH_LONG);
            return webResourceResponse;
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Returning true means the WebView never navigates to these URLs itself. The
     * photo:../../../../ check must come before the plain photo prefix, which would also match it.
     * editphoto links don't start with photo, so they reach their own branch.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("photo:../../../../")) {
            showImageFromUrl(url);
        } else if (url.startsWith("photo")) {
            handlePictureClick(url);
        } else if (url.startsWith("editphoto")) {
            handleEditPictureClick(url);
        } else {
            // web links are opened outside only when data usage is allowed
            boolean isDataBlocked = (url.startsWith("http") || url.startsWith("www")) && !globalSettingsManager.isNetworkAvailable();
            // Only URLs starting with http or www are blocked while offline; other schemes always
            // go to the system.
            if (isDataBlocked) {
                uiHelper.showToast(getActivity().getString(R.string.no_network_message), 0);
            } else {
                // A URL that passes opens with ACTION_VIEW in whatever app handles it; if none
                // does, startActivity throws and the exception is logged.
                try {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                } catch (Exception ex) {
                    Logger.logException("[CordovaBaseActivity][shouldOverrideUrlLoading] exception while handling url", ex);
                }
            }
        }
        return true;
    }
}

    @Override
    public boolean hasPermission(String s) {
        return false;
    }

    @Override
    public ExecutorService getThreadPool() {
        return null;
    }


}
