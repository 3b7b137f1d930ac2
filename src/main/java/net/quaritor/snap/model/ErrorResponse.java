package net.quaritor.snap.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for an error body with PascalCase keys Code, ErrorData, Message and StatusCode. A missing Code
 * reads as 0.
 */
public class ErrorResponse {

    @SerializedName("Code")
    private int code;
    @SerializedName("ErrorData")
    private String errorData;
    @SerializedName("Message")
    private String message;
    @SerializedName("StatusCode")
    private String statusCode;

    public int getCode() {
        return code;
    }

    public String getErrorData() {
        return errorData;
    }

    public String getMessage() {
        return message;
    }

    /** The HTTP-like status the sync server reports with an error, or null. */
    public String getStatusCode() {
        return statusCode;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorData(String errorData) {
        this.errorData = errorData;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
