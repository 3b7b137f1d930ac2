/*
 * Cordova plugin that plays a video in YoutubePlayerActivity when the connection policy for the
 * current tenant device allows it, and reports the outcome to the JavaScript caller. The action
 * name is not checked: every call does the same thing. execute first sends a kept NO_RESULT, then
 * either launches the player for a result or closes the callback with the policy's error message.
 * onActivityResult turns the player's IsError and result extras into a final OK or ERROR on that
 * same callback. ctx and pluginResult carry the open callback from execute to onActivityResult, so
 * a second execute before the player returns replaces ctx.
 */
package net.quaritor.snap.module.cordova.youtube;

import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.ConnectionStatus;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.ui.activities.base.CordovaBaseActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class YoutubePlugin extends CordovaPlugin {

    private static final String START_ON = "StartOn";
    private static final String VIDEO_ID = "VideoId";
    private static final String IS_ERROR = "IsError";
    private static final String RESULT = "result";
    /**
     * Same value as Android's Activity.RESULT_OK.
     */
    private static final int RESULT_OK = -1;
    /**
     * Request code that tags the player launch and is matched in onActivityResult.
     */
    private static final int ACTION_PLAY_VIDEO_REQUEST = 1;
    private String deviceId;
    private CallbackContext ctx;

    private PluginResult pluginResult;
    @Inject
    private GlobalSettingsManager globalSettingsManager;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Fills the @Inject fields on every call; globalSettingsManager must be set before
        // getConnectionStatus runs below.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        ctx = callbackContext;

        // A kept NO_RESULT leaves the JavaScript callback open so that onActivityResult can answer
        // it later.
        pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        pluginResult.setKeepCallback(true);
        ctx.sendPluginResult(pluginResult);

        deviceId = ((CordovaBaseActivity) cordova.getActivity()).getTenantDeviceId();
        ConnectionStatus connectionStatus = globalSettingsManager.getConnectionStatus(deviceId);

        if (connectionStatus.isConnectionAllowed()) {
            Intent intent = new Intent(cordova.getActivity(), YoutubePlayerActivity.class);
            String deviceId = ((CordovaBaseActivity) cordova.getActivity()).getTenantDeviceId();
            int appId = ((CordovaBaseActivity) cordova.getActivity()).getAppId();
            String environmentId = ((CordovaBaseActivity) cordova.getActivity()).getEnvironmentId();
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("appId", appId);
            intent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", environmentId);
            intent.putExtra(VIDEO_ID, args.optString(0));
            // optInt gives 0 for a missing or non-numeric argument, so args ["abc"] sends StartOn
            // "0" and ["abc", 30] sends "30".
            intent.putExtra(START_ON, String.valueOf(args.optInt(1)));
            cordova.startActivityForResult(this, intent, ACTION_PLAY_VIDEO_REQUEST);
        } else {
            // Closes the callback with the policy's error text; no activity is started in this
            // case.
            pluginResult = new PluginResult(PluginResult.Status.ERROR, connectionStatus.getErrorMessage());
            pluginResult.setKeepCallback(false);
            ctx.sendPluginResult(pluginResult);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK && requestCode == ACTION_PLAY_VIDEO_REQUEST) {

            // A missing IsError extra counts as an error.
            boolean isError = intent.getBooleanExtra(IS_ERROR, true);

            if (isError) {
                pluginResult = new PluginResult(PluginResult.Status.ERROR, intent.getStringExtra(RESULT));
            } else {
                try {
                    String strResult = intent.getStringExtra(RESULT);
                    pluginResult = new PluginResult(PluginResult.Status.OK, strResult);
                } catch (Exception e) {
                    e.printStackTrace();
                    pluginResult = new PluginResult(PluginResult.Status.ERROR, intent.getStringExtra(RESULT));
                }
            }

            // A final result with keepCallback false closes the JavaScript callback.
            pluginResult.setKeepCallback(false);
            ctx.sendPluginResult(pluginResult);
        } else if (requestCode == ACTION_PLAY_VIDEO_REQUEST) {
            pluginResult = new PluginResult(PluginResult.Status.ERROR);
            pluginResult.setKeepCallback(false);
            ctx.sendPluginResult(pluginResult);
        }
    }
}
