package callbacks;

import app.workflow.model2.WorkflowItemResponse;

/** One approval as the server sent it, or the error code. */
public interface WorkFlowApprovalCallBack {
    void onResult(WorkflowItemResponse approval, boolean success, int errorCode);
}
