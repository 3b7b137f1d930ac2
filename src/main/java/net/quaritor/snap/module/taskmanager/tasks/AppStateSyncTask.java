/*
 * Asks the server for the status of one app version and hands either the raw response body or the
 * failure to an AppStateListener, together with the app config. The constructor injects the
 * network helper and preferences into the fields through the service locator, so they are set
 * before doInBackground runs. The task acts as its own network callback.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import com.google.inject.Inject;

import app.network.NetworkRequest;
import app.network.NetworkResponse;
import app.network.RequestType;
import preferences.AppSharedPreferences;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.ui.activities.AppStateListener;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;

public class AppStateSyncTask extends BackgroundTask implements NetworkCallback {

    public AppStateSyncTask(AppConfigInfo appConfigInfo , AppStateListener appStateListener){
        this.appConfigInfo = appConfigInfo;
        this.appStateListener = appStateListener;
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    @Inject
    private NetworkHelper networkHelper;
    @Inject
    private AppSharedPreferences appSharedPreferences;

    private final AppConfigInfo appConfigInfo;
    private final AppStateListener appStateListener;

    @Override
    protected Object doInBackground() {
        // The URL is the device's server URL plus Sync/GetAppVersionStatus/, the app id and the
        // version; for example, app id 42 and version 3 end the path with
        // GetAppVersionStatus/42/3.
        String serverUrl = appSharedPreferences.getServerUrl(appConfigInfo.getDeviceId()) + "Sync/GetAppVersionStatus/" + appConfigInfo.getAppId() + "/" + appConfigInfo.getAppVersion();
        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setUrl(serverUrl);
        networkRequest.setDeviceId(appConfigInfo.getDeviceId());
        networkRequest.setRequestType(RequestType.APP_STATE_UPDATE);
        networkRequest.setQueryString("MaxSupportAppPackageVersion=23");
        // The outcome comes back through onSuccess or onFailure on this object; when the listener
        // is null, both are ignored.
        networkHelper.request(networkRequest, this);
        return null;
    }

    @Override
    public void onFailure(NetworkResponse networkResponse) {
        if (appStateListener != null) {
            appStateListener.handleAppStateFailure(appConfigInfo);
        }
    }

    @Override
    public void onSuccess(NetworkResponse networkResponse) {
        if (appStateListener != null) {
            String data = networkResponse.getBody();
            appStateListener.handleAppState(data , appConfigInfo);
        }
    }
}
