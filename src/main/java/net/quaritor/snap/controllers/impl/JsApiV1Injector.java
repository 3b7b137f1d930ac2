/*
 * Loads the version 1 script bundle and its stylesheet into a Cordova web view by calling
 * page-side injection functions through javascript: URLs. initialize keeps the view and
 * identifiers and then runs the inherited page-script step. injectApiScripts later uses that kept
 * view, so it depends on initialize having run.
 */
package net.quaritor.snap.controllers.impl;

import android.content.Context;

import com.google.inject.Inject;

import contract.ContractManager;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.utils.StorageHelper;
import preferences.AppSharedPreferences;

import org.apache.cordova.CordovaWebView;

public class JsApiV1Injector extends WebAppHandlerBase {

    @Inject
    public JsApiV1Injector(final Context context, final ContractManager contractManager,
                           final AppSharedPreferences appSharedPreferences,
                           final StorageHelper storageHelper) {
        this.context = context;
        this.contractManager = contractManager;
        this.appSharedPreferences = appSharedPreferences;
        this.storageHelper = storageHelper;
    }

    @Override
    public void injectApiScripts() {

        loadInjectionScripts(webView);
    }

    @Override
    public void initialize(CordovaWebView webView, String udid, int appId, String environmentId) {
        // Guice fills any @Inject fields and methods on this already built object, including those
        // of the base class, without rerunning the constructor.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        this.webView = webView;
        this.deviceId = udid;
        this.appId = appId;
        this.environmentId = environmentId;
        injectPageScripts();
    }

    private void loadInjectionScripts(CordovaWebView view) {

        // The URL is evaluated inside the current page, so performJSInjection has to be defined
        // there.
        view.loadUrl("javascript:performJSInjection('file:///android_asset/InjectModule/libs/SotiAgentJSAPI/v1/js/all_v1_min.js')");
        // Sent after the script, through performCSSInjection, which the page must likewise define.
        view.loadUrl("javascript:performCSSInjection('file:///android_asset/InjectModule/libs/SotiAgentJSAPI/v1/css/finalstyle.css')");

    }

}
