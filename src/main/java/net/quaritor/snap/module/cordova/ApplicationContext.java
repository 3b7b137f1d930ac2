/*
 * Cordova plugin that lets the web layer record the current page context, leave for the catalogue,
 * or exit the running app. Each action reads the tenant device id, app id and environment id from
 * the hosting activity, and these select the matching helper from the injected collections. The
 * fields are injected through the service locator in initialize, so execute relies on that having
 * run first. Every branch, including an unknown action, ends with a success callback and a true
 * return.
 */
package net.quaritor.snap.module.cordova;

import android.content.Intent;

import com.google.inject.Inject;

import preferences.AppSharedPreferences;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.plugin.webapplicationcontext.WebApplicationContext;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.ui.activities.CatalogueActivity;
import net.quaritor.snap.ui.activities.base.CordovaBaseActivity;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.PreferenceUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

import net.quaritor.snap.model.plugin.webapplicationcontext.PageContext;

/**
 * Application context plugin used by the JS layer to set the current page context.
 */
public class ApplicationContext extends CordovaPlugin {

    /**
     * Action names as sent from JavaScript; all of them except the exit action are matched
     * case-sensitively.
     */
    private static final String KEY_SET_APPLICATION_CONTEXT = "setApplicationCurrentContext";
    private static final String KEY_SET_APPLICATION_CONTEXT_V1 = "setApplicationCurrentContextV1";
    private static final String KEY_SWITCH_CATALOG = "switchToCatalog";
    private static final String KEY_EXIT_APPLICATION = "exitApplication";

    @Inject
    private ApplicationContextHelperCollection applicationContextHelperCollection;

    @Inject
    private WebApplicationContextHelperCollection webApplicationContextHelperCollection;

    @Inject
    private GsonHelper gsonHelper;

    @Inject
    private MultiAppsManager multiAppsManager;

    @Inject
    private AppSharedPreferences appSharedPreferences;

    @Override
    public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Fills the @Inject fields; until this runs they are null and execute would fail on them.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    @Override
    public boolean execute(final String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException {

        Logger.logDebug("[ApplicationContext][execute] Received. " + data);

        // The host activity must be a CordovaBaseActivity, or this cast throws.
        final CordovaBaseActivity cordovaBaseActivity = (CordovaBaseActivity) cordova.getActivity();
        final int appId = cordovaBaseActivity.getAppId();
        final String environmentId = cordovaBaseActivity.getEnvironmentId();
        final String tenantDeviceId = cordovaBaseActivity.getTenantDeviceId();

        if (KEY_SET_APPLICATION_CONTEXT.equals(action)) {
            // parseJson yields null when the first argument cannot be read, and that null is then
            // passed to addPage.
            final PageContext pageModel = parseJson(data);
            final ApplicationContextHelper applicationContextToBeUsed = applicationContextHelperCollection.getSuitableObject(tenantDeviceId, appId, environmentId);
            applicationContextToBeUsed.addPage(pageModel);
        } else if (KEY_SET_APPLICATION_CONTEXT_V1.equals(action)) {
            // optString does not throw when the first element is missing, unlike the data.get call
            // used by parseJson.
            final String stringifiedJson = data.optString(0);
            final WebApplicationContext webApplicationContext = gsonHelper.fromJson(stringifiedJson, WebApplicationContext.class);
            final WebApplicationContextHelper webApplicationContextHelper = webApplicationContextHelperCollection.getSuitableObject(tenantDeviceId, appId,
                    environmentId);
            webApplicationContextHelper.setWebApplicationContext(webApplicationContext);
        } else if (KEY_EXIT_APPLICATION.equalsIgnoreCase(action)) {
            // killApp finishes the activity's task, but the success callback below still runs
            // afterwards.
            killApp(appId, tenantDeviceId, environmentId);
        } else if (KEY_SWITCH_CATALOG.equals(action)) {
            // The source comes from the activity here, while killApp reads it from the launching
            // intent's extra.
            final String appSource = cordovaBaseActivity.getSource();
            //If app is launched via Lockdown service, switchCatalog will move to background.
            if ("APP_SOURCE_LOCKDOWN".equals(appSource)) {
                cordova.getActivity().moveTaskToBack(true);
            } else if ("APP_SOURCE_JS_API".equals(appSource)) {
                cordova.getActivity().moveTaskToBack(true);
            } else if (appSharedPreferences.isActiveTenant(tenantDeviceId)) {
                // Lockdown launches, JS API launches and any tenant that preferences mark as
                // active all just move to the background; only other cases open the catalogue.
                cordova.getActivity().moveTaskToBack(true);
            } else {
                //else it moves to Catalog.
                PreferenceUtils.getPreferences(cordova.getActivity()).edit()
                        .putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true)
                        .apply();

                // NEW_TASK combined with CLEAR_TASK starts the catalogue at the root of a cleared
                // task rather than on top of the current screens.
                final Intent catalogueIntent = new Intent(cordova.getActivity(), CatalogueActivity.class);
                catalogueIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                cordova.getActivity().startActivity(catalogueIntent);
            }
        }
        // Reached for every action, including unrecognised ones; no branch here sends an error
        // result.
        callbackContext.success();
        return true;
    }

    private void killApp(final int appId, final String tenantDeviceId, final String environmentId) {
        // Lockdown launches skip the catalogue restart, but every launch still removes the app and
        // finishes the task.
        final String appSource = cordova.getActivity().getIntent().getStringExtra("INTENT_EXTRA_PARENT");
        if (!"APP_SOURCE_LOCKDOWN".equals(appSource)) {
            PreferenceUtils.getPreferences(cordova.getActivity()).edit()
                    .putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true)
                    .apply();
            final Intent catalogueIntent = new Intent(cordova.getActivity(), CatalogueActivity.class);
            catalogueIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            cordova.getActivity().startActivity(catalogueIntent);
        }
        // Uses the same three ids that select the helpers in execute; it runs after the catalogue
        // is started and before the task is finished.
        multiAppsManager.removeApp(tenantDeviceId, appId, environmentId);
        cordova.getActivity().finishAndRemoveTask();
    }

    /**
     * Reads the first array element as JSON text into a PageContext; a missing element makes
     * data.get throw, and that exception is printed and turned into a null result.
     */
    private PageContext parseJson(final JSONArray data) {
        try {
            return gsonHelper.fromJson(data.get(0).toString(), PageContext.class);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
