/*
 * Holds a server response envelope that Gson fills from JSON: each field is bound to a capitalised
 * key by its SerializedName annotation, and its Data payload is parsed as a TokenInfo.
 */
package app.api;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName("ErrorDetails")
    private String errorDetails;
    @SerializedName("Message")
    private String[] messages;
    @SerializedName("StatusCode")
    private int statusCode;
    @SerializedName("Data")
    private TokenInfo data;
    @SerializedName("IsSuccess")
    private boolean success;

    public String getErrorDetails() {
        return errorDetails;
    }

    public String[] getMessages() {
        return messages;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public TokenInfo getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    public void setMessages(String[] message) {
        this.messages = message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setData(TokenInfo tokenAPIResponse) {
        this.data = tokenAPIResponse;
    }
}
