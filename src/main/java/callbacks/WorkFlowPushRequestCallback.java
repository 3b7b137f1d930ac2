package callbacks;

/** The outcome of pushing a workflow app's local records to the server. */
public interface WorkFlowPushRequestCallback {
    void onSuccess(boolean nothingToSync);

    void onError(int errorCode, String message);
}
