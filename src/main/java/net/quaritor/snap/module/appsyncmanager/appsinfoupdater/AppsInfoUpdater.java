/*
 * Routes apps-info update requests for a device through a debouncer. When the debouncer runs the
 * update, it checks that device's global settings. If sync is enabled, it submits a background
 * work request carrying the device id and an update action from the web API contract manager. As a
 * network callback, it records the outcome in the device's own shared preferences under
 * "appsinfoupdate": false on failure, or the server's IsSuccessful value on success.
 */
package net.quaritor.snap.module.appsyncmanager.appsinfoupdater;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;

import kotlin.Unit;

import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.appsyncmanager.appsinfoupdater.AppsInfoUpdaterWorkRequest;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.PreferenceUtils;

import app.network.NetworkResponse;

import webapicontract.WebApiContractManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsInfoUpdater implements NetworkCallback {
    private final Context context;
    private final GlobalSettingsManager globalSettingsManager;
    private final TaskPoolManager taskPoolManager;
    /**
     * Created by the constructor rather than injected, so each AppsInfoUpdater instance has its
     * own debouncer and debouncing state.
     */
    private final UpdateAppsInfoWithDebouncer debouncer;
    private final WebApiContractManager webApiContractManager;

    /**
     * AppsInfoUpdater, constructs debouncer for the API calls
     */

    @Inject
    public AppsInfoUpdater(final Context context,
                           final GlobalSettingsManager globalSettingsManager,
                           final TaskPoolManager taskPoolManager,
                           final WebApiContractManager webApiContractManager) {
        this.context = context;
        this.globalSettingsManager = globalSettingsManager;
        this.taskPoolManager = taskPoolManager;
        this.webApiContractManager = webApiContractManager;
        this.debouncer = new UpdateAppsInfoWithDebouncer();
    }

    /**
     * updateAppsInfo, hands the update for the given device to the debouncer
     *
     * @param deviceId - for what device we need to update the apps info
     */
    public void updateAppsInfo(String deviceId) {
        Logger.logDebug("[AppsInfoUpdater][updateAppsInfo] Handling updateAppInfo API with debouncing");
        // The update is not run directly here; the debouncer is given runUpdate and the device id
        // to invoke.
        this.debouncer.debounce(this::runUpdate, deviceId);
    }

    /**
     * Adapter that returns Unit.INSTANCE so this void-style work fits the Kotlin function type the
     * debouncer is called with.
     */
    private Unit runUpdate(String deviceId) {
        updateAppsInfoWithDebouncer(deviceId);
        return Unit.INSTANCE;
    }

    /**
     * updateAppsInfoWithDebouncer, submits the apps info update work request when app sync is enabled
     *
     * @param deviceId - for what device we need to update the apps info
     */
    public void updateAppsInfoWithDebouncer(String deviceId) {
        Logger.logDebug("[AppsInfoUpdater][updateAppsInfoWithDebouncer] Start executing updateAppInfo API");
        // Settings are read per device; when sync is off for this device nothing is submitted and
        // the call returns without logging further.
        if (globalSettingsManager.getGlobalSettings(deviceId).isSyncEnabled()) {
            DebouncedUpdateAction debouncedUpdateAction = webApiContractManager.getAppsInfoUpdateAction(deviceId);
            WorkRequestData requestData = new WorkRequestData();
            requestData.put(Keys.Companion.getDeviceId(), deviceId);
            // The update action is placed in the work data under its own key, next to the device
            // id, for the submitted work request to read.
            requestData.put(Keys.Companion.getIAppsInfoUpdater(), debouncedUpdateAction);
            TaskGroupRegistry taskGroupRegistry = TaskGroupRegistry.INSTANCE;
            // The group name is built per device, e.g. device "42" goes to
            // "42_SYNC_ASYNC_TASK_GROUP", so requests for different devices land in separate
            // parallel groups.
            taskGroupRegistry.submitToGroup(
                    AppsInfoUpdaterWorkRequest.class,
                    deviceId + "_SYNC_ASYNC_TASK_GROUP",
                    requestData,
                    ParallelWorkRequestGroup.class
            );
        }
    }

    @Override
    public void onFailure(final NetworkResponse networkResponse) {
        Logger.logInfo("[AppsInfoUpdateListener][onFailure]:" + networkResponse.getErrorMessage());
        // The device id comes from the request attached to the response, so the flag is written
        // for the device the request was made for.
        SharedPreferences sharedPreferences = PreferenceUtils.getPreferencesFor(context, networkResponse.getRequest().getDeviceId());
        PreferenceUtils.putBoolean(sharedPreferences, "appsinfoupdate", false);
    }

    @Override
    public void onSuccess(final NetworkResponse networkResponse) {
        String body = networkResponse.getBody();
        Logger.logInfo("[AppsInfoUpdater][onSuccess]:" + body);
        try {
            JSONObject jsonBody = new JSONObject(body);
            // getBoolean throws JSONException when IsSuccessful is absent or cannot be read as a
            // boolean, and so does the constructor when the body is not a JSON object; either way
            // the catch logs it and the stored flag keeps its previous value.
            boolean isInstallApplicationsListProcessed = jsonBody.getBoolean("IsSuccessful");
            SharedPreferences sharedPreferences = PreferenceUtils.getPreferencesFor(context, networkResponse.getRequest().getDeviceId());
            PreferenceUtils.putBoolean(sharedPreferences, "appsinfoupdate", isInstallApplicationsListProcessed);
        } catch (JSONException e) {
            Logger.logException("[AppsInfoUpdater][onSuccess]", e);
        }
    }
}
