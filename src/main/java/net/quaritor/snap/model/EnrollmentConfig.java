/*
 * Gson model of three enrollment settings read from the camelCase keys authUrl, deploymentId and
 * enrollmentUrl; each is a String that is null when its key is missing.
 */
package net.quaritor.snap.model;

import com.google.gson.annotations.SerializedName;

public class EnrollmentConfig {

    @SerializedName("authUrl")
    private String authUrl;

    @SerializedName("deploymentId")
    private String deploymentId;

    @SerializedName("enrollmentUrl")
    private String enrollmentUrl;

    public String getAuthUrl() {
        return this.authUrl;
    }

    public String getDeploymentId() {
        return this.deploymentId;
    }

    public String getEnrollmentUrl() {
        return this.enrollmentUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public void setDeploymentId(String deploymentId) {
        this.deploymentId = deploymentId;
    }

    public void setEnrollmentUrl(String enrollmentUrl) {
        this.enrollmentUrl = enrollmentUrl;
    }
}
