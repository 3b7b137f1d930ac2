/*
 * Wraps a WorkflowItemPage, which holds one page's records plus the total count, in the reply
 * envelope shared with the other response classes here.
 */
package app.workflow.model2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WorkflowPageResponse {
    @SerializedName("isSuccess")
    private boolean success;
    /**
     * This is null when the reply lacks "data", so getData().getRecords() needs a null check
     * first. The page's own records list starts empty.
     */
    @SerializedName("data")
    private WorkflowItemPage data;
    @SerializedName("statusCode")
    private int statusCode;
    @SerializedName("message")
    private String message;
    /**
     * Defaults to an empty list when the key is missing, but a setter call with null replaces it
     * with null.
     */
    @SerializedName("errorDetails")
    private List<String> errorDetails = new ArrayList();

    public WorkflowItemPage getData() {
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

    public void setData(WorkflowItemPage data) {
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
