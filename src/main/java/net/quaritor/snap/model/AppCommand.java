/*
 * Holds one command aimed at an app on a device: the app's AppInfo, the target device id, a
 * command type string and an optional install path.
 */
package net.quaritor.snap.model;

import apps.AppInfo;

public class AppCommand {

    private AppInfo appInfo;
    private String commandType;
    private String deviceId;
    /**
     * The constructor does not set this field, so it stays null until setInstallPath is called.
     */
    private String installPath;

    public AppCommand(AppInfo appInfo, String deviceId, String commandType) {
        this.appInfo = appInfo;
        this.deviceId = deviceId;
        this.commandType = commandType;
    }

    public AppInfo getAppInfo() {
        return this.appInfo;
    }

    public String getCommandType() {
        return this.commandType;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getInstallPath() {
        return this.installPath;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }
}
