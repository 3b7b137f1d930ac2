package callbacks;

import app.workflow.model2.WorkflowItemResponse;

/** One workflow request as the server sent it, or the error code. */
public interface WorkFlowGetRequestCallback {
    void onGetRequestResult(WorkflowItemResponse request, boolean success, int errorCode);
}
