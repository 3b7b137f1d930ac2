package net.quaritor.snap.module.appsyncmanager;

import com.google.inject.Inject;

import apps.AppInfo;
import preferences.AppSharedPreferences;

/**
 * The address of an app's package on the tenant's server when the catalogue gave none: the
 * package path under the server's files.
 */
public class InstallUrlHelper {

    private final AppSharedPreferences appSharedPreferences;

    @Inject
    public InstallUrlHelper(AppSharedPreferences appSharedPreferences) {
        this.appSharedPreferences = appSharedPreferences;
    }

    /** Null when the tenant has no server address or the app no package. */
    public String getInstallUrl(AppInfo appInfo, String deviceId) {
        String serverUrl = appSharedPreferences.getServerBaseUrl(deviceId);
        if (serverUrl == null || serverUrl.isEmpty() || appInfo.getAppPackage() == null
                || appInfo.getAppPackage().getPackageId() == null) {
            return null;
        }
        return serverUrl + "files/" + appInfo.getAppPackage().getPackageId();
    }
}
