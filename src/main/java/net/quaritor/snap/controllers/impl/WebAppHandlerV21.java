/*
 * Feeds a Cordova web view the shared page scripts and the API version 21 bundle. The injector
 * calls the constructor. initialize injects the other members, stores the view and its ids, and
 * then runs the page scripts. injectApiScripts adds the v21 script and the same v1 stylesheet that
 * v20 and v22 use.
 */
package net.quaritor.snap.controllers.impl;

import android.content.Context;

import com.google.inject.Inject;

import contract.ContractManager;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.utils.StorageHelper;
import preferences.AppSharedPreferences;

import org.apache.cordova.CordovaWebView;

/**
 * Handler for API version 21: the shared page scripts plus all_v21_min.js, with the v1
 * finalstyle.css.
 */
public class WebAppHandlerV21 extends WebAppHandlerBase {

    @Inject
    public WebAppHandlerV21(final Context context, final ContractManager contractManager,
                            final AppSharedPreferences appSharedPreferences, final StorageHelper storageHelper) {
        this.context = context;
        this.contractManager = contractManager;
        this.appSharedPreferences = appSharedPreferences;
        this.storageHelper = storageHelper;
    }

    @Override
    public void initialize(CordovaWebView webView, final String deviceId, final int appId, final String environmentId) {
        // Constructor injection covers only the four parameters; this fills the remaining @Inject
        // members anywhere in the class hierarchy.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        this.webView = webView;
        this.deviceId = deviceId;
        this.appId = appId;
        this.environmentId = environmentId;
        // Called after every field above is set, so it sees the view and the ids.
        injectPageScripts();
    }

    @Override
    public void injectApiScripts() {
        // Runs in the currently loaded page, which must already define performJSInjection and
        // performCSSInjection.
        webView.loadUrl("javascript:performJSInjection('file:///android_asset/InjectModule/libs/SotiAgentJSAPI/v21/js/all_v21_min.js')");
        webView.loadUrl("javascript:performCSSInjection('file:///android_asset/InjectModule/libs/SotiAgentJSAPI/v1/css/finalstyle.css')");
    }
}
