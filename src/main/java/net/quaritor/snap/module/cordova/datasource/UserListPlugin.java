/*
 * Lets the web page open the native user list screen and receive what the user picked. A
 * showUserList call stores its callback, holds it open with a NO_RESULT keep-alive, and launches
 * UserListActivity. The launch bundle carries the host activity's app, environment and device
 * identifiers plus the options from JavaScript. onActivityResult later closes that callback with
 * the result or an error. Separately, registerSelectionChangeCallback keeps a long-lived callback
 * that is fed live selection changes, which arrive as messages through messageSubscriber while it
 * is registered.
 */
package net.quaritor.snap.module.cordova.datasource;

import messaging.Message2;
import messaging.MessageSubscriber;
import messaging.MessengerUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.ui.activities.base.CordovaBaseActivity;
import net.quaritor.snap.ui.activities.usergrouplist.UserListActivity;
import net.quaritor.snap.utils.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListPlugin extends CordovaPlugin {
    /**
     * Request code for the launch made here; onActivityResult acts only on results carrying this
     * value.
     */
    private static final int ACTIVITY_CODE_GET_USER_LIST = 12;
    private static final String ACTION_GET_SHOW_USER_LIST = "showUserList";
    private static final String ACTION_SELECTION_CHANGE_CALLBACK = "registerSelectionChangeCallback";
    /**
     * Callback of the latest showUserList call; each call replaces it, so only the most recent
     * caller gets the final result.
     */
    private CallbackContext callbackContext;
    /**
     * Kept open across many sends, unlike callbackContext, which is closed by the final result.
     */
    private CallbackContext selectionChangeCallback;
    /**
     * Filled once in pluginInitialize from the host activity and copied into every launch bundle.
     */
    private String deviceId;
    private String environmentId;
    private int appId;

    @Inject
    private MessengerUtils messengerUtils;

    /**
     * May be invoked off the UI thread, so handling is posted to the UI thread; only the
     * selection-change message name is acted on, and its RESULT extra must be a String or the cast
     * throws.
     */
    private final MessageSubscriber messageSubscriber = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(final Message2 appMessage) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("USER_LIST_SELECTION_CHANGE_DATA".equals(appMessage.getName())) {
                        String result = (String) appMessage.getExtra("RESULT");
                        onSelectionChange(result);
                    }
                }
            });
        }
    };

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        // The host activity must be a CordovaBaseActivity or this cast throws during
        // initialization.
        CordovaBaseActivity baseActivity = (CordovaBaseActivity) this.cordova.getActivity();
        appId = baseActivity.getAppId();
        deviceId = baseActivity.getTenantDeviceId();
        environmentId = baseActivity.getEnvironmentId();
        messengerUtils.registerSubscriber(messageSubscriber);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (ACTION_GET_SHOW_USER_LIST.equalsIgnoreCase(action)) {
            // onActivityResult unregisters the subscriber after each launch, so it is registered
            // again here for the new session.
            messengerUtils.registerSubscriber(messageSubscriber);
            this.callbackContext = callbackContext;
            // NO_RESULT with keepCallback leaves the JavaScript callback pending until
            // onActivityResult sends the final result.
            PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
            r.setKeepCallback(true);
            callbackContext.sendPluginResult(r);
            handleDataSearch(args);
        } else if (ACTION_SELECTION_CHANGE_CALLBACK.equalsIgnoreCase(action)) {
            // OK with keepCallback acknowledges the registration and keeps the callback usable for
            // repeated onSelectionChange sends.
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);
            selectionChangeCallback = callbackContext;
            callbackContext.sendPluginResult(result);
        }
        return true;
    }

    private void handleDataSearch(JSONArray args) {
        launchUserListUI(args);
    }

    private void launchUserListUI(JSONArray args) {
        final CordovaInterface cordova = this.cordova;
        Intent intent = new Intent(cordova.getActivity().getApplicationContext(), UserListActivity.class);
        // args must hold a JSON object at index 0; the opt getters give "" for missing strings and
        // false for a missing boolean.
        JSONObject data = args.optJSONObject(0);
        String appVersion = data.optString("appVersion");
        String widgetDataGenyId = data.optString("widgetDataGenyId");
        String selectedItems = data.optString("selectedUsers");
        boolean allowMultipleSelection = data.optBoolean("allowMultipleSelection");

        Bundle bundle = new Bundle();
        // appId is stored as a string, not an int extra.
        bundle.putString("appId", String.valueOf(appId));
        bundle.putString("environmentId", environmentId);
        bundle.putString("deviceId", deviceId);
        bundle.putString("appVersion", appVersion);
        bundle.putString("widgetDataGenyId", widgetDataGenyId);
        bundle.putBoolean("allowMultipleSelection", allowMultipleSelection);
        bundle.putString("selectedUsers", selectedItems);

        intent.putExtras(bundle);

        // Passing this plugin makes Cordova route the activity's result to onActivityResult below.
        cordova.startActivityForResult(this, intent, ACTIVITY_CODE_GET_USER_LIST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("[UserListPlugin][onActivityResult]  : " + requestCode + ", " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes only reach the superclass.
        if (ACTIVITY_CODE_GET_USER_LIST == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // A result with keepCallback false closes the JavaScript callback. Null data or a
                // missing callback sends nothing to it.
                if (data != null && callbackContext != null) {
                    // A missing "result" extra gives null, which is still sent as an OK result.
                    String result = data.getStringExtra("result");
                    PluginResult r = new PluginResult(PluginResult.Status.OK, result);
                    r.setKeepCallback(false);
                    callbackContext.sendPluginResult(r);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Logger.logError("[UserListPlugin][onActivityResult] Result is cancelled");
                if (callbackContext != null) {
                    callbackContext.error("Result is cancelled");
                }
            }
            // Runs for every result of this request, ending live selection messages until the next
            // showUserList.
            messengerUtils.unregisterSubscriber(messageSubscriber);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messengerUtils.unregisterSubscriber(messageSubscriber);
    }

    /**
     * Reached from messageSubscriber on the UI thread; keepCallback stays true so every change
     * goes to the same JavaScript callback.
     */
    public void onSelectionChange(String result) {
        // No callback registered yet from the web side
        if (selectionChangeCallback == null) {
            return;
        }
        PluginResult r = new PluginResult(PluginResult.Status.OK, result);
        r.setKeepCallback(true);
        selectionChangeCallback.sendPluginResult(r);
    }
}
