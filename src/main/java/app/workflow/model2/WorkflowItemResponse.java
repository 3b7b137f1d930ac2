/*
 * Wraps a single WorkflowItem in the shared success, data, statusCode, message and errorDetails
 * envelope, as Gson reads it from one server reply.
 */
package app.workflow.model2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WorkflowItemResponse {
    @SerializedName("isSuccess")
    private boolean success;
    /**
     * Has no initial value, so it is null when "data" is missing, and callers must handle that
     * before reading the item.
     */
    @SerializedName("data")
    private WorkflowItem data;
    /**
     * As a primitive int read from the body, this reads 0 when the key is missing.
     */
    @SerializedName("statusCode")
    private int statusCode;
    @SerializedName("message")
    private String message;
    /**
     * Starts empty, so an absent key gives no entries instead of null.
     */
    @SerializedName("errorDetails")
    private List<String> errorDetails = new ArrayList();

    public WorkflowItem getData() {
        return this.data;
    }

    public List<String> getErrorDetails() {
        return this.errorDetails;
    }

    public String getMessage() {
        return this.message;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setData(WorkflowItem data) {
        this.data = data;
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
}
