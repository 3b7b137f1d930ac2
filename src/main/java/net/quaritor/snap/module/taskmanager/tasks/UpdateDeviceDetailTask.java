/*
 * Uploads the device's OS version, RAM, build number, WebView version, tenant id and notification
 * token when any tracked value has changed since the last successful upload. doInBackground first
 * checks the settings manager, then compares five values cached in preferences with their current
 * readings. If one differs, it posts a JSON body with the task itself as the network callback.
 * onSuccess writes the current readings back to the cache so the next run skips the upload.
 * onFailure only logs, which leaves the cache unchanged so the next run tries again.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import android.content.Context;

import com.google.inject.Inject;

import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import preferences.AppSharedPreferences;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.SnapUtils;

import org.json.JSONObject;

public class UpdateDeviceDetailTask extends BackgroundTask implements NetworkCallback {

    private NetworkHelper networkHelper;
    private GlobalSettingsManager globalSettingsManager;
    private Context context;
    private AppSharedPreferences appSharedPreferences;


    @Inject
    public UpdateDeviceDetailTask(NetworkHelper networkHelper, GlobalSettingsManager globalSettingsManager, Context context, AppSharedPreferences appSharedPreferences){
        this.networkHelper = networkHelper;
        this.globalSettingsManager = globalSettingsManager;
        this.context = context;
        this.appSharedPreferences = appSharedPreferences;
    }
    @Override
    protected Void doInBackground(){
        try {
            // No comparison or request happens unless the settings manager reports that an update
            // is required.
            if (globalSettingsManager.isUpdateRequired()) {

                int  tenentId = appSharedPreferences.getTenantId();
                String appId = appSharedPreferences.getAppId();
                // All five values are read through PreferenceUtils for appId. A missing key reads
                // as an empty string, so on a first run any non-empty current reading counts as
                // changed.
                String lastUpdatedOsVersion = PreferenceUtils.getSharedPreferences(context, appId).getString("lastUpdatedOsVersion", "");
                String lastUpdatedAgentVersion = PreferenceUtils.getSharedPreferences(context, appId).getString("lastUpdatedAgentVersion", "");
                String lastUpdatedDeviceRam = PreferenceUtils.getSharedPreferences(context, appId).getString("lastUpdatedDeviceRam", "");
                String lastUpdatedBuildNumber = PreferenceUtils.getSharedPreferences(context, appId).getString("lastUpdatedBuildNumber", "");
                String lastUpdatedWebViewVersion = PreferenceUtils.getSharedPreferences(context, appId).getString("lastUpdatedWebViewVersion", "");
                // Matching ignores case, and the upload runs if any single value differs; for
                // example, a changed WebView version alone is enough.
                if (!(lastUpdatedOsVersion.equalsIgnoreCase(SnapUtils.getOsVersion())
                        && lastUpdatedAgentVersion.equalsIgnoreCase(SnapUtils.getAppVersionWithBuild(context))
                        && lastUpdatedDeviceRam.equalsIgnoreCase(SnapUtils.getTotalRam(context))
                        && lastUpdatedBuildNumber.equalsIgnoreCase(SnapUtils.getBuildNumber())
                        && lastUpdatedWebViewVersion.equalsIgnoreCase(SnapUtils.getWebViewVersion(context)))) {
                    // The path is appended with no separator: a server URL "x/" gives
                    // "x/Sync/Device/UpdateDeviceDetail".
                    String updateDeviceDetailOnServerUrl = appSharedPreferences.getServerUrl(appId) + "Sync/Device/UpdateDeviceDetail";


                    // The app version with build is compared and cached, but it is not included in
                    // this body.
                    JSONObject data = new JSONObject();
                    data.put("TenantId", tenentId);
                    data.put("OSVersion", SnapUtils.getOsVersion());
                    data.put("deviceRam", SnapUtils.getTotalRam(context));
                    data.put("deviceBuildNumber", SnapUtils.getBuildNumber());
                    data.put("deviceWebViewVersion", SnapUtils.getWebViewVersion(context));
                    // put is declared to throw JSONException; if it does, the outer catch logs it
                    // and no request is sent.
                    data.put("NotificationId", getFcmToken());

                    NetworkRequest request = new NetworkRequest();
                    request.setMethod(HttpMethod.POST);
                    request.setUrl(updateDeviceDetailOnServerUrl);
                    request.setAppId(appId);
                    request.setBody(data.toString());
                    // Passing this as the callback means the response arrives at onSuccess or
                    // onFailure below.
                    networkHelper.sendRequest(request, this);
                }
            }
        }catch (Exception e){
            Logger.logException("[UpdateDeviceDetailOnServerTask][doInBackground]",e);
        }
        return null;
    }


    public String getFcmToken() {
        // Reads the notification token from the default preferences under "fcmtoken", falling back
        // to an empty string.
        return PreferenceUtils.getStringValue(PreferenceUtils.getDefaultPreferences(context), "fcmtoken", "");
    }


    @Override
    public void onFailure(NetworkResponse networkResult) {
        // Nothing is cached on failure, so the values still differ and the next run posts again.
        Logger.logWithName("[UpdateDeviceDetailOnServerTask][onFailure]", "UpdateDeviceDetailOnServerTask fails");
    }

    @Override
    public void onSuccess(NetworkResponse networkResult) {
        try {
            // The preferences file is picked here by the stored app id, as doInBackground
            // reads it. The next check skips the upload only
            // when both name the same file.
            String appId = appSharedPreferences.getAppId();
            // The current readings are taken again here rather than reused from the request. A
            // value that changed between the two reads is cached in its newer form.
            PreferenceUtils.putStringValue(PreferenceUtils.getSharedPreferences(context, appId), "lastUpdatedOsVersion", SnapUtils.getOsVersion());
            PreferenceUtils.putStringValue(PreferenceUtils.getSharedPreferences(context, appId), "lastUpdatedAgentVersion", SnapUtils.getAppVersionWithBuild(context));
            PreferenceUtils.putStringValue(PreferenceUtils.getSharedPreferences(context, appId), "lastUpdatedDeviceRam", SnapUtils.getTotalRam(context));
            PreferenceUtils.putStringValue(PreferenceUtils.getSharedPreferences(context, appId), "lastUpdatedBuildNumber", SnapUtils.getBuildNumber());
            PreferenceUtils.putStringValue(PreferenceUtils.getSharedPreferences(context, appId), "lastUpdatedWebViewVersion", SnapUtils.getWebViewVersion(context));
        }catch (Exception e){
            Logger.logException("[UpdateDeviceDetailOnServerTask][onSuccess]",e);
        }
    }
}
