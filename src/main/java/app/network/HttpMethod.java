package app.network;

/**
 * The verb of a NetworkRequest. getValue() is what HttpURLConnection is given;
 * UPLOAD_EVENT_LOGS_POST marks a multipart event-log upload, which NetworkHelper.uploadEventLogs
 * sends as POST, so that a retry after a token refresh goes back through the upload path.
 */
public enum HttpMethod {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE"),
    UPLOAD_EVENT_LOGS_POST("UPLOAD_EVENT_LOGS_POST"),
    INVALID("INVALID");

    private final String value;

    HttpMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
