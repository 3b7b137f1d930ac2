package net.quaritor.snap.module.appsyncmanager;

/** One app of a tenant (its id, version and environment), as a server command names it. */
public class AppSyncRequest {

    private final String appId;
    private final String version;
    private final String deviceId;
    private final String environmentId;

    public AppSyncRequest(String appId, String version, String deviceId, String environmentId) {
        this.appId = appId;
        this.version = version;
        this.deviceId = deviceId;
        this.environmentId = environmentId;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEnvironmentId() {
        return environmentId;
    }
}
