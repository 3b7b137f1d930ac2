/*
 * Contract for requesting workflow approvals from a set of request params, with the result handed
 * to the supplied callback.
 */
package net.quaritor.snap.module.workflow.inbox;

import callbacks.WorkFlowApprovalsCallBack;
import app.workflow.model.WorkflowRequestParams;

public interface ApprovalsCallBack {
    void requestApprovals(WorkflowRequestParams workFlowRequestsParams, WorkFlowApprovalsCallBack workFlowAssignCallBack);
}
