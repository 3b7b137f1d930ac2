package environment;

/** Which tenant (device id), app and environment a record or a page belongs to. */
public class AppDeviceEnvironmentDetails {
    private final String deviceId;
    private final int appId;
    private final String environmentId;

    public AppDeviceEnvironmentDetails(String deviceId, int appId, String environmentId) {
        this.deviceId = deviceId;
        this.appId = appId;
        this.environmentId = environmentId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getAppId() {
        return appId;
    }

    public String getEnvironmentId() {
        return environmentId;
    }
}
