/*
 * Plain mutable holder for the values used to set up an AWS Cognito session: device id, token,
 * identity pool id, developer provider name, identity id, a temporary bucket name and the region.
 * It has no serialization annotations and no validation. Every value starts null and is set and
 * read through its own accessor pair, so a caller fills in each value it needs before passing the
 * object on.
 */
package app.sync;

import com.amazonaws.regions.Regions;

/**
 * Represents the Cognito session related info required for making AWS calls
 *
 */
public class CognitoSessionConfig {

    private String deviceId;
    /**
     * Stored as a plain string; nothing here checks or refreshes it.
     */
    private String token;
    private String tempBucketName;
    private String identityPoolId;
    private String developerProviderName;
    private String identityId;
    /**
     * Region is held twice, as this name string and as the SDK Regions enum below; the setters do
     * not keep the two in step, so a caller that reads both sets both.
     */
    private String regionName;
    private Regions region;

    public String getDeveloperProviderName() {
        return developerProviderName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getIdentityPoolId() {
        return identityPoolId;
    }

    public String getRegionName() {
        return this.regionName;
    }

    public Regions getRegion() {
        return region;
    }

    public String getTempBucketName() {
        return tempBucketName;
    }

    public String getToken() {
        return token;
    }

    public void setDeveloperProviderName(String developerProviderName) {
        this.developerProviderName = developerProviderName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setIdentityPoolId(String identityPoolId) {
        this.identityPoolId = identityPoolId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setRegion(Regions region) {
        this.region = region;
    }

    public void setTempBucketName(String tempBucketName) {
        this.tempBucketName = tempBucketName;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
