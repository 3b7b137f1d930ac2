/*
 * Immutable snapshot of one app's state and version on a device in an environment, with every
 * field held as a String.
 */
package net.quaritor.snap.model;

public class AppSummary {
    private final String appId;
    private final String deviceId;
    private final String environmentId;
    private final String state;
    private final String version;

    /**
     * State comes first and appId second, which differs from the field order, so swapped arguments
     * still compile and go unnoticed.
     */
    public AppSummary(String state, String appId, String version, String deviceId, String environmentId) {
        this.state = state;
        this.appId = appId;
        this.version = version;
        this.deviceId = deviceId;
        this.environmentId = environmentId;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getEnvironmentId() {
        return this.environmentId;
    }

    public String getState() {
        return this.state;
    }

    public String getVersion() {
        return this.version;
    }
}
