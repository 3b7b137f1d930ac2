/*
 * Drives a Cordova web view that renders an app's forms by loading javascript: URLs into it, and
 * passes app events to a WebAppHandlerBase chosen by contract version. onPageLoaded stores the web
 * view and the device, app and environment ids in fields, and most other methods read those
 * fields, so it must run first. On the page finished event it initializes the chosen handler, asks
 * the contract handler to load the app's assets, then signals page ready. loadAssets turns asset
 * lists into CSS or JS injection calls. Toast and image back actions are posted to a UI thread
 * before they call into the page.
 */
package net.quaritor.snap.controllers.impl;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import java.util.List;

import contract.AppRenderListener;
import contract.ContractManager;
import appmodel.AppAsset;
import environment.AppDeviceEnvironmentDetails;
import net.quaritor.snap.module.cordova.ApplicationContextHelperCollection;
import net.quaritor.snap.utils.StorageHelper;
import net.quaritor.snap.utils.Logger;

import org.apache.cordova.CordovaWebView;

/**
 * This class provides helper methods for rendering form in Cordova.
 */

public class JsHelper {

    /**
     * Compared case-insensitively with the url argument of onPageLoaded; only this value starts
     * the render pipeline.
     */
    private static final String PAGE_FINISHED_EVENT = "onPageFinished";
    private static final String CSS_EXTENSION = "css";
    /**
     * Put between a JS asset path and the launch timestamp, giving for example
     * path?ts=<timestamp>.
     */
    private static final String TIMESTAMP_QUERY_PREFIX = "?ts=";

    private final ContractManager contractManager;
    private final StorageHelper storageHelper;
    private final WebAppHandlerRegistry webAppHandlerRegistry;
    private final ApplicationContextHelperCollection applicationContextHelperCollection;
    /**
     * The current app's context, set by onPageLoaded; until then appId is 0 and the references are
     * null.
     */
    private int appId;
    private String deviceId;
    private CordovaWebView cordovaWebView;
    private String environmentId;
    private AppRenderListener splashListener;

    @Inject
    public JsHelper(StorageHelper storageHelper,
                    ApplicationContextHelperCollection applicationContextHelperCollection,
                    ContractManager contractManager,
                    WebAppHandlerRegistry webAppHandlerRegistry) {
        this.storageHelper = storageHelper;
        this.applicationContextHelperCollection = applicationContextHelperCollection;
        this.contractManager = contractManager;
        this.webAppHandlerRegistry = webAppHandlerRegistry;
    }

    /**
     * Passes the page JSON to the context helper chosen for the stored device, app and
     * environment, with the app id given as a string.
     */
    public void addPageInformation(String formPageJsonString) {

        applicationContextHelperCollection.getSuitableObject(deviceId, appId, environmentId)
                .addPage(formPageJsonString, String.valueOf(appId));
        Logger.logDebug("[JsController][addPageInformation] adding page information");
    }

    /**
     * Forwards a back-button event to the current contract's handler.
     */
    public void dispose() {
        getAppHandler(deviceId, appId, environmentId).onBackButton();
    }

    /**
     * Package-level accessor to the stored web view; it is null before onPageLoaded has run.
     */
    static CordovaWebView getWebView(final JsHelper jsHelper) {
        return jsHelper.cordovaWebView;
    }

    /** Builds the injection call for a css asset; js assets are injected directly.
     *
     * @param asset asset to load
     * @return css injection call as String, or null for a js asset
     */

    private String buildAssetInjection(final AppAsset asset) {
        String finalCssInjection = null;
        if (CSS_EXTENSION.equalsIgnoreCase(asset.getFileType())) {
            StringBuilder cssInjectionMethod = new StringBuilder();
            cssInjectionMethod.append("javascript:performCSSInjection(");
            cssInjectionMethod.append("'file://" + storageHelper.getAppEnvironmentDirectory(deviceId, appId, environmentId) + asset.getFilePath() + "')");
            finalCssInjection = cssInjectionMethod.toString();
            Logger.logDebug("[JsController][loadAppDependencies] loading CSS file" + finalCssInjection);
        } else {
            injectJsFile(storageHelper.getAppEnvironmentDirectory(deviceId, appId, environmentId) + asset.getFilePath());
            Logger.logDebug("[JsController][loadAppDependencies] loading JS file");
        }
        return finalCssInjection;
    }

    /**
     * Picks the handler from the contract version stored for this app, and the numbers don't match
     * the handler suffixes one to one. For example, 1 and 2 map to V1, 5 and 6 to V4, 18 to V16
     * and 22 to V22, while any other value, including 19 to 21 or 0, falls to V21. The version is
     * looked up on every call, so each caller gets the handler for the version current at that
     * moment.
     */
    private WebAppHandlerBase getAppHandler(final String deviceId, final int appId, final String environmentId) {
        final int contractVersion = contractManager.getContractVersion(deviceId, appId, environmentId);
        WebAppHandlerBase webAppHandler;
        switch (contractVersion) {
            case 1:
            case 2: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV1();
                break;
            }
            case 3: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV2();
                break;
            }
            case 4: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV3();
                break;
            }
            case 5:
            case 6: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV4();
                break;
            }
            case 7: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV5();
                break;
            }
            case 8: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV6();
                break;
            }
            case 9: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV7();
                break;
            }
            case 10: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV8();
                break;
            }
            case 11: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV9();
                break;
            }
            case 12: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV10();
                break;
            }
            case 13: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV11();
                break;
            }
            case 14: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV12();
                break;
            }
            case 15: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV13();
                break;
            }
            case 16: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV14();
                break;
            }
            case 17: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV15();
                break;
            }
            case 18: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV16();
                break;
            }
            case 22: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV22();
                break;
            }
            default: {
                webAppHandler = webAppHandlerRegistry.getWebAppHandlerV21();
            }
        }
        return webAppHandler;
    }

    private void injectJsFile(final String assetPath) {
        String assetInjection = assetPath + TIMESTAMP_QUERY_PREFIX + contractManager.getContractHandler(deviceId, appId, environmentId).getLaunchTimestamp(deviceId, appId, environmentId);

        StringBuilder jsMethod = new StringBuilder();
        jsMethod.append("javascript:performJSInjection(");
        jsMethod.append("'" + assetInjection + "')");
        String jsInjectionCall = jsMethod.toString();

        // With no web view stored yet, the call is dropped without any notice.
        if (cordovaWebView != null) {
            cordovaWebView.loadUrl(jsInjectionCall);
        }
    }

    private void injectAssets(final List<AppAsset> assets) {
        // Assets are handled in list order: a JS asset is loaded inside buildAssetInjection and a
        // CSS asset right after it, so the order holds across both types.
        for (final AppAsset asset : assets) {
            final String assetNameWithInjection = buildAssetInjection(asset);
            if (assetNameWithInjection != null && cordovaWebView != null) {
                cordovaWebView.loadUrl(assetNameWithInjection);
            }
        }
    }

    /**
     * Hands the splash listener to the contract specific handler of the current app.
     */
    private void persistSplashState() {
        // Uses the fields stored by onPageLoaded and hands the splash listener on unchanged;
        // loading the assets is left to the contract handler.
        contractManager.getContractHandler(deviceId, appId, environmentId)
                .loadAppAssets(deviceId, appId, environmentId, splashListener);
    }

    /**
     * Injects the app's assets into the page again, e.g. after newer global assets were pulled.
     */
    public void reloadDependencies() {
        // Runs the same asset step as the page finished event, but without initialize or
        // onPageReady.
        persistSplashState();
    }

    /**
     * Injects the theme assets and then the app assets into the web view.
     *
     * @param assets collection of app assets
     * @param themeAssets collection of theme assets
     */
    public void loadAssets(final List<AppAsset> assets, final List<AppAsset> themeAssets) {
        // Theme assets go first so app assets are injected after them; a null or empty list is
        // skipped.
        if (themeAssets != null && !themeAssets.isEmpty()) {
            injectAssets(themeAssets);
        }
        if (assets != null && !assets.isEmpty()) {
            injectAssets(assets);
        }

    }

    /**
     * This method represents the rendering pipeline and is invoked when the Cordova Web View
     * is ready. This method gives an update if the Cordova Web View has finished loading or not.
     *
     * @param cordovaWebView Reference to the Cordova Web View
     * @param url            id of the page event
     * @param deviceId       DeviceId
     * @param appId          App Id
     * @param environmentId  Environment Id
     * @param splashListener Listener for splash screen
     */
    public void onPageLoaded(final CordovaWebView cordovaWebView, final String url,
                             final String deviceId, final int appId, final String environmentId,
                             final AppRenderListener splashListener) {

        //Store the reference to data objects / reference objects for future use
        this.cordovaWebView = cordovaWebView;
        // The fields are updated on every event, not only the finished one, so later calls use the
        // latest context.
        this.appId = appId;
        this.deviceId = deviceId;
        this.environmentId = environmentId;
        this.splashListener = splashListener;

        if (PAGE_FINISHED_EVENT.equalsIgnoreCase(url)) {
            // The order matters: the handler gets the web view before assets are requested and
            // before it is told the page is ready. Each getAppHandler call reads the contract
            // version again.
            getAppHandler(deviceId, appId, environmentId).initialize(cordovaWebView,
                    deviceId, appId, environmentId);
            persistSplashState();
            getAppHandler(deviceId, appId, environmentId).onPageReady();
        }
    }

    public void initImageControls() {
        // Does nothing until onPageLoaded has stored a web view.
        if (cordovaWebView != null) {
            cordovaWebView.loadUrl("javascript:ImageModule.initAllImageControls()");
        }
    }

    public void updateAssetPath(final String assetId, final String assetPath) {
        // Delegates to the current contract's handler, using the stored context.
        getAppHandler(deviceId, appId, environmentId).updateThumbnail(assetId, assetPath);
    }

    public void clearAsset(final String assetId) {
        getAppHandler(deviceId, appId, environmentId).deleteThumbnail(assetId);
    }

    /**
     * Inject performBack to image editor
     */
    public void performImageBack() {
        // Runs on the web view's UI thread through View.post, and needs onPageLoaded to have
        // stored a web view.
        getWebView(this).getView().post(new Runnable() {
            @Override
            public void run() {
                getWebView(JsHelper.this).loadUrl("javascript:uiservices.getInstance().imageService().performBack()");
            }
        });
    }

    /**
     * Displays a toast message in the current form that is being displayed.
     *
     * @param message to be displayed
     */
    public void showToast(final String message) {
        // The task is posted to the main looper, so callers on any thread can use this method; the
        // web view null check happens when the task runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getWebView(JsHelper.this) != null) {
                    // Escape the message so it stays inside the JavaScript string literal
                    final String escapedMessage = message == null ? null : message.replace("\\", "\\\\")
                            .replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                    // Backslashes are doubled before quotes and line breaks are escaped, so the
                    // backslashes added later are not doubled again; for example, it's becomes
                    // it\'s. A null message is joined in as the text null.
                    getWebView(JsHelper.this).loadUrl("javascript:displayToastMessages('" + escapedMessage + "')");
                }
            }
        });
    }

    public void updateListView(int totalRecords, String deviceId, int appId, String environmentId) {
        // Uses the ids passed in, not the stored ones, both to choose the handler and for the
        // reset.
        getAppHandler(deviceId, appId, environmentId).resetListView(totalRecords, appId);
    }

    public void updateRecord(final AppDeviceEnvironmentDetails appDeviceEnvironmentDetails,
                                  final String recordId, final String controlId) {
        // The handler is chosen from the ids in the given details rather than from the stored
        // context.
        getAppHandler(appDeviceEnvironmentDetails.getDeviceId(),
                appDeviceEnvironmentDetails.getAppId(),
                appDeviceEnvironmentDetails.getEnvironmentId()).updateRecordInListView(appDeviceEnvironmentDetails.getAppId(), recordId, controlId);
    }
}
