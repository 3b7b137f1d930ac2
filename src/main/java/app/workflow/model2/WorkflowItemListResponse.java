/*
 * Wraps a server reply that carries a list of WorkflowItem records in the shared envelope, adding
 * list-level "isEdit" and "isDelete" flags.
 */
package app.workflow.model2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WorkflowItemListResponse {

    /**
     * As a primitive, this reads false when "isSuccess" is missing.
     */
    @SerializedName("isSuccess")
    private boolean success;
    /**
     * Starts empty, so a reply without "data" gives an empty list, though an explicit JSON null
     * replaces it with null.
     */
    @SerializedName("data")
    private List<WorkflowItem> data = new ArrayList();
    @SerializedName("statusCode")
    private int statusCode;
    @SerializedName("message")
    private String message;
    @SerializedName("errorDetails")
    private List<String> errorDetails = new ArrayList();
    /**
     * Unlike every other boolean in these models, these two default to true, so a reply that omits
     * "isEdit" or "isDelete" allows both. Only an explicit false turns them off.
     */
    @SerializedName("isEdit")
    private boolean edit = true;
    @SerializedName("isDelete")
    private boolean delete = true;

    public List<WorkflowItem> getData() {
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

    public boolean isDelete() {
        return this.delete;
    }

    public boolean isEdit() {
        return this.edit;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setData(List<WorkflowItem> data) {
        this.data = data;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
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
