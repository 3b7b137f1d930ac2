/*
 * Single-method contract that receives the request params, a GetRequestsCallback, a string flag
 * and a list of ApprovalRecord items.
 */
package net.quaritor.snap.module.workflow.inbox;

import java.util.List;

import callbacks.GetRequestsCallback;
import app.workflow.model.ApprovalRecord;
import app.workflow.model.WorkflowRequestParams;

public interface ItemsCallBack {
    void onItemsLoaded(WorkflowRequestParams workFlowRequestsParams, GetRequestsCallback getRequestsCallback,String flag, List<ApprovalRecord> cardDetails);
}
