package callbacks;

/** The user's workflow requests (as JSON for the web app), or the error code. */
public interface GetRequestsCallback {
    void onGetRequestsResult(String requestsJson, boolean success, int errorCode);
}
