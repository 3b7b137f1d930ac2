/*
 * Serves version 12 of the page API. Guice supplies the four collaborators, and initialize
 * attaches the web view and ids and then injects the common libraries. injectApiScripts adds
 * all_v12_min.js and the shared v1 finalstyle.css afterwards.
 */
package net.quaritor.snap.controllers.impl;

import android.content.Context;

import com.google.inject.Inject;

import contract.ContractManager;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.utils.StorageHelper;
import preferences.AppSharedPreferences;

import org.apache.cordova.CordovaWebView;

public class WebAppHandlerV12 extends WebAppHandlerBase {

    @Inject
    public WebAppHandlerV12(final Context context, final ContractManager contractManager, final AppSharedPreferences appSharedPreferences, final StorageHelper storageHelper) {
        this.context = context;
        this.contractManager = contractManager;
        this.appSharedPreferences = appSharedPreferences;
        this.storageHelper = storageHelper;
    }

    private void injectSotiAgentApi(CordovaWebView webView) {
        webView.loadUrl("javascript:performJSInjection('file:///android_asset/InjectModule/libs/SotiAgentJSAPI/v12/js/all_v12_min.js')");
        webView.loadUrl("javascript:performCSSInjection('file:///android_asset/InjectModule/libs/SotiAgentJSAPI/v1/css/finalstyle.css')");
    }

    @Override
    public void initialize(CordovaWebView webView, final String deviceId, final int appId, final String environmentId) {
        // The constructor is not run again here; only @Inject members are filled. webView and the
        // ids must be assigned before injectPageScripts, which uses them.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        this.webView = webView;
        this.deviceId = deviceId;
        this.appId = appId;
        this.environmentId = environmentId;
        injectPageScripts();
    }

    @Override
    public void injectApiScripts() {
        injectSotiAgentApi(webView);
    }
}
