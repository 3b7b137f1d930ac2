/*
 * Maps an enrollment JSON reply through Gson, with @SerializedName tying each capitalized key to a
 * field.
 */
package net.quaritor.snap.model;

import com.google.gson.annotations.SerializedName;

public class EnrollResponse {

    /**
     * Keys missing from the JSON leave their defaults: null objects, false for IsSuccess and 0 for
     * StatusCode.
     */
    @SerializedName("Data")
    private EnrollData data;
    @SerializedName("ErrorDetails")
    private String errorDetails;
    @SerializedName("IsSuccess")
    private boolean isSuccess;
    /**
     * Message arrives as a JSON array, not a single string.
     */
    @SerializedName("Message")
    private String[] message;
    @SerializedName("StatusCode")
    private int statusCode;

    public EnrollData getData() {
        return this.data;
    }

    public String getErrorDetails() {
        return this.errorDetails;
    }

    public String[] getMessage() {
        return this.message;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public boolean isSuccess() {
        return this.isSuccess;
    }

    public void setData(EnrollData enrollData) {
        this.data = enrollData;
    }

    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    public void setMessage(String[] message) {
        this.message = message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
