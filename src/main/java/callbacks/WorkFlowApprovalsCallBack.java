package callbacks;

/** The approvals list (as JSON for the web app), or the error code. */
public interface WorkFlowApprovalsCallBack {
    void onResult(String approvalsJson, boolean success, int errorCode);
}
