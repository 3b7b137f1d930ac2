package callbacks;

/** Whether an approval action (approve, reject, send back ...) was taken on the server. */
public interface WorkFlowActionCallBack {
    void onRequestActionResult(boolean success, int errorCode);
}
