package models;

/** The error part of a sync-server answer: the HTTP-like status, the app's error code and text. */
public class ErrorInfo {
    private String statusCode;
    private int errorCode;
    private String errorMessage;

    public String getStatusCode() {
        return statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
