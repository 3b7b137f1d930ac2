package callbacks;

/** Whether an edited workflow request was sent to the server. */
public interface WorkFlowUpdateCallback {
    void onUpdateWorkFlowRequestResult(boolean success, int errorCode);
}
