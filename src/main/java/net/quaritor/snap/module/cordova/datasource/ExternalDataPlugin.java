/*
 * Bridges a JavaScript external widget to a native search screen and streams results back to the
 * page. openSearchWindow parses the widget config, stores it in shared AppState and starts
 * ExternalWidgetActivity with the device, app and environment ids. It keeps the callback so
 * onActivityResult can return the search result. registerSelectionChangeCallback keeps a second
 * callback that receives selection updates arriving as app messages, handled on the UI thread.
 * pluginInitialize injects members before subscribing to messages, and onDestroy unsubscribes.
 */
package net.quaritor.snap.module.cordova.datasource;

import messaging.Message2;
import messaging.MessageSubscriber;
import messaging.MessengerUtils;

import android.app.Activity;
import android.content.Intent;

import com.google.inject.Inject;

import app.externalsearch.ExternalWidgetConfig;

import net.quaritor.snap.AppState;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.ui.activities.ExternalWidgetActivity;
import net.quaritor.snap.ui.activities.base.CordovaBaseActivity;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plugin for Java script based external widget.
 */
public class ExternalDataPlugin extends CordovaPlugin {

    /**
     * Passed to startActivityForResult and checked in onActivityResult to route the returned
     * intent.
     */
    public static final int REQUEST_CODE_OPEN_SEARCH = 100;
    private static final String ACTION_OPEN_SEARCH_WINDOW = "openSearchWindow";
    private static final String ACTION_SELECTION_CHANGE_CALLBACK = "registerSelectionChangeCallback";
    /**
     * Holds the callback of the latest openSearchWindow call; each new call replaces it, so
     * results go to the most recent caller.
     */
    private CallbackContext callbackContext;
    private CallbackContext selectionChangeCallback;

    /**
     * Null until pluginInitialize injects members through the service locator.
     */
    @Inject
    private GsonHelper gsonHelper;

    @Inject
    private MessengerUtils messengerUtils;

    private final MessageSubscriber messageSubscriber = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(final Message2 appMessage) {
            // Work is posted to the UI thread before any callback is touched. Only messages with
            // this name are forwarded, and their RESULT value is cast to String.
            cordova.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if ("EXTERNAL_WIDGET_SELECTION_CHANGE_DATA".equals(appMessage.getName())) {
                        String result = (String) appMessage.getValue("RESULT");
                        onSelectionChange(result);
                    }
                }
            });

        }
    };

    /**
     * Triggered when user made selections.
     *
     * @param selections the latest selection users made
     */
    private void onSelectionChange(String selections) {

        // Selections arriving before registerSelectionChangeCallback has run are not delivered.
        if (selectionChangeCallback == null) {
            return;
        }
        PluginResult pr = new PluginResult(PluginResult.Status.OK, selections);
        // keepCallback leaves the JavaScript callback registered, so each later selection reuses
        // it.
        pr.setKeepCallback(true);
        selectionChangeCallback.sendPluginResult(pr);
    }

    private void sendBackSearchResults(String resultString) {

        Logger.logDebug("[ExternalDataPlugin][sendBackSearchResults] result :" + resultString);
        PluginResult pr = new PluginResult(PluginResult.Status.OK, resultString);
        // Kept open as well, so repeated searches from the same window can answer the same
        // callback.
        pr.setKeepCallback(true);
        callbackContext.sendPluginResult(pr);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (ACTION_OPEN_SEARCH_WINDOW.equalsIgnoreCase(action)) {
            Intent intent = new Intent(cordova.getActivity(), ExternalWidgetActivity.class);
            ExternalWidgetConfig config = gsonHelper.fromJson(args.getString(0), ExternalWidgetConfig.class);
            // The parsed config is placed in shared AppState rather than on the intent.
            AppState.valueSets.setExternalWidgetConfig(config);
            // The cast assumes the host activity is a CordovaBaseActivity; any other host throws
            // ClassCastException.
            intent.putExtra("deviceId", ((CordovaBaseActivity) cordova.getActivity()).getTenantDeviceId());
            intent.putExtra("appId", ((CordovaBaseActivity) cordova.getActivity()).getAppId());
            intent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID",
                    ((CordovaBaseActivity) cordova.getActivity()).getEnvironmentId());
            this.callbackContext = callbackContext;
            cordova.startActivityForResult(this, intent, REQUEST_CODE_OPEN_SEARCH);

        } else if (ACTION_SELECTION_CHANGE_CALLBACK.equalsIgnoreCase(action)) {
            // Registration is acknowledged at once with an empty OK result that stays open for
            // later selections.
            PluginResult pr = new PluginResult(PluginResult.Status.OK);
            pr.setKeepCallback(true);
            this.selectionChangeCallback = callbackContext;
            callbackContext.sendPluginResult(pr);
        }
        // Returns true for every action, so an unknown action counts as handled and gets no reply.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result;
        // Cancelled or failed activities send nothing, leaving the stored JavaScript callback
        // waiting.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_OPEN_SEARCH:
                    result = data.getStringExtra("INTENT_EXTRA_SEARCH_RESULT");
                    sendBackSearchResults(result);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messengerUtils.unsubscribe(messageSubscriber);
    }

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // Injection has to come first, because messengerUtils is null until injectMembers runs.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        messengerUtils.subscribe(messageSubscriber);
    }

}
