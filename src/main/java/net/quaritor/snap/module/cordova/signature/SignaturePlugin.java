/*
 * Connects the JavaScript actions CaptureSignature and PreviewSignature to the two native
 * signature screens. execute answers at once with NO_RESULT to keep the JavaScript callback open,
 * then copies the host activity's device, app and environment ids into an Intent and starts the
 * matching activity for a result. onActivityResult later turns the returned extras into a final OK
 * or ERROR reply. The callback is held in a single field that each execute call overwrites.
 */
package net.quaritor.snap.module.cordova.signature;

import android.content.Intent;
import android.os.Bundle;

import net.quaritor.snap.ui.activities.base.CordovaBaseActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignaturePlugin extends CordovaPlugin {

    /**
     * Error message sent whenever a screen comes back with any result code other than OK.
     */
    private static final String USER_CANCELED = "User Canceled";
    private static final String JSON_ARRAY = "JSONArray";
    private static final String ACTION_CAPTURE = "CaptureSignature";
    private static final String ACTION_PREVIEW = "PreviewSignature";
    private static final String SIGNATURE_TEXT = "SignatureText";
    private static final String IS_CANCELED = "IsCanceled";


    private static final String RESULT = "result";
    private static final int ACTION_CAPTURE_REQUEST = 1;
    private static final int ACTION_PREVIEW_REQUEST = 2;
    private PluginResult pluginResult;
    private CallbackContext ctx;
    /**
     * Same value as Activity.RESULT_OK.
     */
    private static final int RESULT_OK = -1;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        this.ctx = callbackContext;
        pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        // keepCallback true lets the later reply from onActivityResult reach this same callback.
        pluginResult.setKeepCallback(true);
        this.ctx.sendPluginResult(pluginResult);
        // The host activity must be a CordovaBaseActivity; otherwise these casts throw
        // ClassCastException.
        String deviceId = ((CordovaBaseActivity) this.cordova.getActivity())
                .getTenantDeviceId();
        int appId = ((CordovaBaseActivity) this.cordova.getActivity()).getAppId();
        String environmentId = ((CordovaBaseActivity) this.cordova.getActivity()).getEnvironmentId();

        if (action.equalsIgnoreCase(ACTION_CAPTURE)) {

            Intent intent = new Intent(this.cordova.getActivity(),
                    SignatureCaptureActivity.class);
            // Only the first argument is used, as the prompt shown above the pad.
            intent.putExtra(SIGNATURE_TEXT, data.getString(0));
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("appId", appId);
            intent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", environmentId);

            ((CordovaBaseActivity) cordova.getActivity()).updateTheme(intent);

            // Passing this plugin routes the screen's result back to onActivityResult with request
            // code 1.
            this.cordova.startActivityForResult(this, intent, ACTION_CAPTURE_REQUEST);
        } else if (action.equalsIgnoreCase(ACTION_PREVIEW)) {
            Intent intent = new Intent(this.cordova.getActivity(),
                    SignaturePreviewActivity.class);
            Bundle bundle = new Bundle();
            // The whole argument array travels as a string; SignaturePreviewActivity reads indexes
            // 0 to 4 as edit record id, asset id, asset path, thumbnail path and prompt text.
            bundle.putString(JSON_ARRAY, data.toString());
            intent.putExtras(bundle);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("appId", appId);
            intent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", environmentId);
            ((CordovaBaseActivity) cordova.getActivity()).updateTheme(intent);

            this.cordova.startActivityForResult(this, intent, ACTION_PREVIEW_REQUEST);
        } else {
            // Unknown actions are closed with INVALID_ACTION, yet execute still returns true.
            pluginResult = new PluginResult(
                    PluginResult.Status.INVALID_ACTION);
            pluginResult.setKeepCallback(false);
            this.ctx.sendPluginResult(pluginResult);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {

            if (requestCode == ACTION_CAPTURE_REQUEST) {
                // A missing IsCanceled extra counts as canceled.
                boolean isCanceled = intent.getBooleanExtra(IS_CANCELED, true);
                if (isCanceled) {
                    pluginResult = new PluginResult(PluginResult.Status.ERROR, intent.getStringExtra(RESULT));
                } else {
                    try {
                        // Result text that is not valid JSON is sent as an error carrying the raw
                        // string.
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra(RESULT));
                        pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        //when any parse error occurs. We need to send signature error
                        pluginResult = new PluginResult(PluginResult.Status.ERROR, intent.getStringExtra(RESULT));
                    }

                }
                pluginResult.setKeepCallback(false);
                if (ctx != null) {
                    ctx.sendPluginResult(pluginResult);
                }

            } else if (requestCode == ACTION_PREVIEW_REQUEST) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // For previews, a result that fails to parse leaves an empty JSON object,
                    // which is still sent as OK.
                    jsonObject = new JSONObject(intent.getStringExtra(RESULT));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                pluginResult.setKeepCallback(false);
                if (ctx != null) {
                    ctx.sendPluginResult(pluginResult);
                }
            }
        } else {
            // Both screens set RESULT_OK whenever they call sendResult. A non-OK code therefore
            // means the screen finished without a result, for example after the preview's
            // asset-not-available dialog.
            pluginResult = new PluginResult(PluginResult.Status.ERROR, USER_CANCELED);
            pluginResult.setKeepCallback(false);
            if (ctx != null) {
                ctx.sendPluginResult(pluginResult);
            }


        }
    }

}
