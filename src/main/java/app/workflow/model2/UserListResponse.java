/*
 * Wraps the server's reply to a user-list request in the same success, data, statusCode, message
 * and errorDetails envelope as the workflow responses, with "data" read as a list of FormUserValue
 * entries.
 */
package app.workflow.model2;

import com.google.gson.annotations.SerializedName;

import app.form.FormUserValue;

import java.util.ArrayList;
import java.util.List;

public class UserListResponse {
    /**
     * Bound to "isSuccess"; as a primitive it reads false when the key is missing.
     */
    @SerializedName("isSuccess")
    private boolean success;
    /**
     * Unlike errorDetails this has no initial value, so it is null when "data" is absent and
     * callers must check it before iterating.
     */
    @SerializedName("data")
    private List<FormUserValue> userListValueList;
    @SerializedName("statusCode")
    private int statusCode;
    @SerializedName("message")
    private String message;
    /**
     * Starts as an empty list, so an absent key gives no entries rather than null.
     */
    @SerializedName("errorDetails")
    private List<String> errorDetails = new ArrayList();

    public List<String> getErrorDetails() {
        return this.errorDetails;
    }

    public String getMessage() {
        return this.message;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public List<FormUserValue> getUserListValueList() {
        return this.userListValueList;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setErrorDetails(List<String> errorDetails) {
        this.errorDetails = errorDetails;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUserListValueList(List<FormUserValue> userListValueList) {
        this.userListValueList = userListValueList;
    }
}
