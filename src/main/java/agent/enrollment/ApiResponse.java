/*
 * Gson envelope for an API reply, with a success flag, a numeric status code, a message list,
 * error text and a ConnectResponse payload under the Data key. The fields are plain and unchecked.
 * When the JSON omits a key, Gson leaves the field at its default: null for the objects, false for
 * the flag and 0 for the status code.
 */
package agent.enrollment;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName("IsSuccess")
    private boolean success;

    @SerializedName("StatusCode")
    private int statusCode;

    /**
     * The Message key holds a JSON array, so several messages land in one String array;
     * getMessages returns that same array reference.
     */
    @SerializedName("Message")
    private String[] messages;

    @SerializedName("ErrorDetails")
    private String errorDetails;

    @SerializedName("Data")
    private ConnectResponse data;

    public String getErrorDetails() {
        return errorDetails;
    }

    public String[] getMessages() {
        return messages;
    }

    public ConnectResponse getData() {
        return data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    public void setMessages(String[] message) {
        messages = message;
    }

    public void setData(ConnectResponse reEnrollmentResponse) {
        data = reEnrollmentResponse;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
