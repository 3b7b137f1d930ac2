package app.network;

import dialogs.ErrorCode;

/**
 * What a NetworkCallback receives: the request, the HTTP status, the body (on success) or the
 * error text (on failure), and, when no usable answer came, why (ErrorCode).
 */
public class NetworkResponse {

    private NetworkRequest request;
    private int statusCode;
    private String body;
    private String message;
    private ErrorCode errorType;

    public NetworkResponse() {
    }

    public NetworkResponse(NetworkRequest request, ErrorCode errorType, String message, int statusCode) {
        this.request = request;
        this.errorType = errorType;
        this.message = message;
        this.statusCode = statusCode;
    }

    public NetworkRequest getRequest() {
        return request;
    }

    public NetworkRequest getNetworkRequest() {
        return request;
    }

    public NetworkRequest getRequestInfo() {
        return request;
    }

    public void setRequest(NetworkRequest request) {
        this.request = request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getResponseCode() {
        return statusCode;
    }

    public void setResponseCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /** A failure code from the token path (401, or the token service's code) stands as the status. */
    public void setErrorCode(int errorCode) {
        this.statusCode = errorCode;
    }

    public void setErrorCode(ErrorCode errorType) {
        this.errorType = errorType;
    }

    public String getBody() {
        return body;
    }

    public String getResponseBody() {
        return body;
    }

    public void setResponse(String body) {
        this.body = body;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ErrorCode getErrorCode() {
        return errorType;
    }

    public ErrorCode getErrorType() {
        return errorType;
    }
}
