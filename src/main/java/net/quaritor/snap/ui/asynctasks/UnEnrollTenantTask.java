/*
 * Unenrolls a device from its tenant on the server, after first waiting for an app sync of that
 * device to finish. doInBackground starts the sync and polls a flag that the sync listener sets.
 * It then sends the unenroll request only when the internet is reported available, and the request
 * callbacks record whether it completed and whether it succeeded. onPostExecute must run after
 * doInBackground, and it turns those recorded flags into one Callback call or none.
 */
package net.quaritor.snap.ui.asynctasks;

import app.network.NetworkRequest;
import app.network.NetworkResponse;
import app.network.RequestType;

import preferences.AppSharedPreferences;

import net.quaritor.snap.module.appsyncmanager.AppSyncListener;
import net.quaritor.snap.module.appsyncmanager.AppSyncManager;
import net.quaritor.snap.module.deployment.DeploymentInfoProvider;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;

public class UnEnrollTenantTask extends BackgroundTask<Void> {
    /**
     * Set by the sync listener and read by the polling loop in doInBackground; it is volatile so
     * that a write made on another thread becomes visible to the loop.
     */
    private volatile boolean appSyncCompleted;
    /**
     * Stays false when no request was sent because the device was offline, or when no network
     * callback has run yet; onPostExecute treats both the same as the offline case.
     */
    private boolean requestCompleted;
    private boolean unEnrollSucceeded;
    private final DeploymentInfoProvider deploymentUrlUtils;
    private final AppSharedPreferences appSharedPreferences;
    private final String deviceId;
    private final NetworkHelper networkHelper;
    private final Callback callback;
    private final AppSyncManager appSyncManager;
    private GlobalSettingsManager globalSettingsManager;
    private boolean unEnrollEvenIfOffline;

    /**
     * Creates a task that unenrolls the given device from its tenant.
     */
    public UnEnrollTenantTask(String deviceId, NetworkHelper networkHelper,
                              Callback callback, DeploymentInfoProvider deploymentUrlUtils, AppSharedPreferences appSharedPreferences,
                              AppSyncManager appSyncManager, GlobalSettingsManager globalSettingsManager, boolean unEnrollEvenIfOffline) {
        this.networkHelper = networkHelper;
        this.callback = callback;
        this.deviceId = deviceId;
        this.deploymentUrlUtils = deploymentUrlUtils;
        this.appSharedPreferences = appSharedPreferences;
        this.appSyncManager = appSyncManager;
        this.globalSettingsManager = globalSettingsManager;
        this.unEnrollEvenIfOffline = unEnrollEvenIfOffline;
    }

    private void unEnrollDevice() {
        NetworkRequest request = new NetworkRequest();
        // The endpoint is appended directly to the per-device server URL, so that URL must already
        // end with a path separator.
        request.setUrl(appSharedPreferences.getServerUrl(deviceId)
                + "Sync/UnenrollDevice");
        request.setDeviceId(deviceId);
        request.setRequestType(RequestType.UNENROLL_TENANT);
        networkHelper.execute(request,
                new NetworkCallback() {

                    @Override
                    public void onFailure(NetworkResponse response) {
                        unEnrollSucceeded = false;
                        requestCompleted = true;
                    }

                    @Override
                    public void onSuccess(NetworkResponse response) {
                        unEnrollSucceeded = true;
                        requestCompleted = true;
                    }
                });
    }

    @Override
    public Void doInBackground() {
        AppSyncListener appSyncListener = new AppSyncListener() {
            @Override
            public void onSyncCompleted() {
                appSyncCompleted = true;
            }
        };
        appSyncManager.syncApps(deviceId, appSyncListener);
        // Wait until the app sync reports completion
        while (!appSyncCompleted) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // When offline no request is sent, so requestCompleted stays false and the outcome depends
        // only on unEnrollEvenIfOffline in onPostExecute.
        if(globalSettingsManager.isInternetAvailable()){
            unEnrollDevice();
        } else {
            Logger.logDebug("[UnEnrollTenantTask][doInBackground] Unable to execute unEnroll tenant API, Internet not available");
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // A completed, successful request gives onSuccess, and a completed but failed one gives
        // onFailure3. A request that did not complete gives onSuccess only when
        // unEnrollEvenIfOffline is set, and otherwise no callback at all.
        if (requestCompleted) {
            if (unEnrollSucceeded) {
                callback.onSuccess();
            } else {
                callback.onFailure3();
            }
        } else {
            if (unEnrollEvenIfOffline) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Receives the outcome; at most one of its methods is called per onPostExecute.
     */
    public interface Callback {
        void onSuccess();

        void onFailure3();
    }
}
