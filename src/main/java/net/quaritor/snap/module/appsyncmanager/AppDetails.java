package net.quaritor.snap.module.appsyncmanager;

import apps.AppInfo;

/** An app of a tenant whose command is to be run on its own (CommandListener.onAppCommand). */
public class AppDetails {

    private final String deviceId;
    private final AppInfo appInfo;

    public AppDetails(String deviceId, AppInfo appInfo) {
        this.deviceId = deviceId;
        this.appInfo = appInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }
}
