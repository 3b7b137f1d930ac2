/*
 * Gson model of an enrollment reply. It holds an access code, an auth server URI, tenant and
 * device names, a success flag and status code, and an ErrorResponse for failures. It only maps
 * JSON keys to fields through plain accessors, and no method checks that the success flag and the
 * error object agree with each other.
 */
package agent.enrollment;

import com.google.gson.annotations.SerializedName;

import net.quaritor.snap.model.ErrorResponse;

public class EnrollResponse {

    @SerializedName("AccessCode")
    private String accessCode;

    /**
     * Gson builds this nested ErrorResponse from the Error object and leaves it null when that key
     * is absent.
     */
    @SerializedName("Error")
    private ErrorResponse error;

    @SerializedName("AuthServerUri")
    private String authServerUri;

    @SerializedName("IsSuccess")
    private boolean success;

    /**
     * A primitive int, so a reply without StatusCode reads as 0 rather than null.
     */
    @SerializedName("StatusCode")
    private int statusCode;

    @SerializedName("TenantName")
    private String tenantName;

    @SerializedName("DeviceName")
    private String deviceName;

    public String getAccessCode() {
        return accessCode;
    }

    public String getAuthServerUri() {
        return authServerUri;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public ErrorResponse getError() {
        return error;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTenantName() {
        return tenantName;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setAuthServerUri(String authServerUri) {
        this.authServerUri = authServerUri;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setError(ErrorResponse enrollError) {
        error = enrollError;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }
}
