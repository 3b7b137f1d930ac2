/*
 * Gson model of enrollment data: tenant identity (numeric id, GUID, identifier and name), the
 * device name, server connection details, PIN rules and app links for Android and iOS.
 */
package net.quaritor.snap.model;

import com.google.gson.annotations.SerializedName;

import agent.enrollment.ServerConnectionDetails;

public class EnrollData {

    /**
     * All keys are PascalCase, so JSON with camelCase keys leaves these fields at their defaults.
     */
    @SerializedName("AndroidAppLink")
    private String androidAppLink;
    @SerializedName("ConnectDetails")
    private ServerConnectionDetails connectDetails;
    @SerializedName("DeviceName")
    private String deviceName;
    @SerializedName("IosAppLink")
    private String iosAppLink;
    /**
     * A nested object parsed into PinSettings; it is null when the key is absent, so check it
     * before reading PIN rules.
     */
    @SerializedName("PinSettings")
    private PinSettings pinSettings;
    /**
     * The JSON key differs from the field name, so search for the key string, not tenantGuid, when
     * tracing payloads.
     */
    @SerializedName("SnapTenantGuid")
    private String tenantGuid;
    @SerializedName("TenantIdentifier")
    private String tenantIdentifier;
    /**
     * A primitive int, so a missing TenantId reads as 0, while the string identifiers read as
     * null.
     */
    @SerializedName("TenantId")
    private int tenantId;
    @SerializedName("TenantName")
    private String tenantName;

    public String getAndroidAppLink() {
        return this.androidAppLink;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public PinSettings getPinSettings() {
        return this.pinSettings;
    }

    public ServerConnectionDetails getConnectDetails() {
        return this.connectDetails;
    }

    public String getTenantGuid() {
        return this.tenantGuid;
    }

    public int getTenantId() {
        return this.tenantId;
    }

    public String getTenantIdentifier() {
        return this.tenantIdentifier;
    }

    public String getTenantName() {
        return this.tenantName;
    }

    public String getIosAppLink() {
        return this.iosAppLink;
    }

    public void setAndroidAppLink(String androidAppLink) {
        this.androidAppLink = androidAppLink;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setPinSettings(PinSettings pinSettings) {
        this.pinSettings = pinSettings;
    }

    public void setConnectDetails(ServerConnectionDetails connectDetails) {
        this.connectDetails = connectDetails;
    }

    public void setTenantGuid(String tenantGuid) {
        this.tenantGuid = tenantGuid;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public void setTenantIdentifier(String tenantIdentifier) {
        this.tenantIdentifier = tenantIdentifier;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public void setIosAppLink(String iosAppLink) {
        this.iosAppLink = iosAppLink;
    }
}
