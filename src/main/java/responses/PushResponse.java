package responses;

/** The answer of sending a workflow app's local records as workflow items. */
public class PushResponse {
    private boolean isSuccess;
    private boolean isRetryable;
    private int statusCode;
    private String message;

    public boolean isSuccess() {
        return isSuccess;
    }

    public boolean isRetryable() {
        return isRetryable;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
