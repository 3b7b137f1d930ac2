package callbacks;

/** Whether a workflow request was deleted on the server. */
public interface WorkFlowDeleteRequestCallback {
    void onDeleteRequestResult(boolean success, int errorCode);
}
