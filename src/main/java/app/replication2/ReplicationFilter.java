/*
 * Mutable criteria for a replication run: device, app, environment, app version and form ids, a
 * force-accept flag and an int direction. The strings default to null, forceAccept to false and
 * the direction to 0. Nothing here validates the values or limits direction to a fixed set.
 */
package app.replication2;

public class ReplicationFilter {
    private String deviceId;
    private String appId;
    private String environmentId;
    private String appVersion;
    private String formId;
    private boolean forceAccept;
    /**
     * Read and written through getDirection and setDirection; any int value is accepted.
     */
    private int customReplicationDirection;

    public String getAppId() {
        return this.appId;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public int getDirection() {
        return this.customReplicationDirection;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getEnvironmentId() {
        return this.environmentId;
    }

    public String getFormId() {
        return this.formId;
    }

    public boolean isForceAccept() {
        return this.forceAccept;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDirection(int customReplicationDirection) {
        this.customReplicationDirection = customReplicationDirection;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
    }

    public void setForceAccept(boolean forceAccept) {
        this.forceAccept = forceAccept;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
