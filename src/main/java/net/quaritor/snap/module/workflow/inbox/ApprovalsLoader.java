/*
 * Fetches a single workflow approval item with a GET and delivers the parsed WorkflowItemResponse
 * through a WorkFlowApprovalCallBack. loadApprovals stores the callback in a field and passes this
 * object as the network callback, so onSuccess and onFailure answer whichever callback was stored
 * last. The item is handed over only when both the HTTP status and the parsed server status are
 * 200 and the success flag is set; otherwise a null item and an error code are returned.
 */
package net.quaritor.snap.module.workflow.inbox;

import com.google.inject.Inject;

import access.AccessType;
import callbacks.WorkFlowApprovalCallBack;
import app.workflow.model.WorkflowRequestParams;
import net.quaritor.snap.module.workflow.utils.WorkflowNetworkUtils;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;
import app.network.AuthType;
import app.network.EnvironmentConfig;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import preferences.AppSharedPreferences;
import app.workflow.model2.WorkflowItemResponse;

public class ApprovalsLoader implements NetworkCallback {
    /**
     * Initial StringBuilder capacity only; longer URLs still work because the builder grows.
     */
    private static final int URL_BUFFER_SIZE = 200;
    private final GsonHelper gsonHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final NetworkHelper networkHelper;
    private final WorkflowNetworkUtils workflowNetworkUtils;
    private WorkFlowApprovalCallBack approvalsCallBack;

    @Inject
    ApprovalsLoader(GsonHelper gsonHelper, AppSharedPreferences appSharedPreferences, NetworkHelper networkHelper,
                    WorkflowNetworkUtils workflowNetworkUtils) {
        this.gsonHelper = gsonHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.networkHelper = networkHelper;
        this.workflowNetworkUtils = workflowNetworkUtils;
    }

    /**
     * Unlike the action request, this config includes the form id, and extra headers come from
     * workflowNetworkUtils keyed by the device id.
     */
    private NetworkRequest createRequest(WorkflowRequestParams workFlowRequestsParams) {
        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setAuthType(AuthType.User);
        networkRequest.setEnvironmentConfig(new EnvironmentConfig(workFlowRequestsParams.getAppId(), workFlowRequestsParams.getEnvironmentId(), workFlowRequestsParams.getFormId(), "", AccessType.Public));
        networkRequest.setHttpMethod(HttpMethod.GET);
        String deviceId = workFlowRequestsParams.getDeviceId();
        workflowNetworkUtils.addHeaders(networkRequest, deviceId);
        StringBuilder urlStringBuilder = new StringBuilder(URL_BUFFER_SIZE);
        urlStringBuilder.append(appSharedPreferences.getBaseUrl(deviceId));
        // Yields base +
        // "device/workFlowItemTypes/{itemTypeId}/approvals/{approvalSysId}/?appVersionId={appVersion}",
        // values appended without encoding.
        urlStringBuilder.append("device/workFlowItemTypes/").append(workFlowRequestsParams.getWorkFlowItemTypeId()).append("/approvals/")
                .append(workFlowRequestsParams.getWorkflowApprovalSysId()).append("/?appVersionId=").append(workFlowRequestsParams.getAppVersion());
        networkRequest.setUrl(urlStringBuilder.toString());
        return networkRequest;
    }

    public void loadApprovals(WorkflowRequestParams workFlowRequestsParams, WorkFlowApprovalCallBack workFlowApprovalCallBack) {
        this.approvalsCallBack = workFlowApprovalCallBack;
        // sendRequest is used for this GET, not sendPostRequest.
        networkHelper.sendRequest(createRequest(workFlowRequestsParams), this);

    }

    @Override
    public void onFailure(NetworkResponse networkResponse) {

        // A transport failure gives a null item and the HTTP status code.
        approvalsCallBack.onResult(null, false, networkResponse.getStatusCode());
    }

    @Override
    public void onSuccess(NetworkResponse networkResponse) {
        // Checks the HTTP layer first, then the status and success flag inside the parsed body.
        if (networkResponse.getStatusCode() == 200 && networkResponse.getBody() != null) {
            WorkflowItemResponse workflowItemResponse = gsonHelper.fromJson(networkResponse.getBody(), WorkflowItemResponse.class);
            if (workflowItemResponse.getStatusCode() == 200 && workflowItemResponse.isSuccess()) {


                approvalsCallBack.onResult(workflowItemResponse, true, 0);
            } else {
                // The body parsed but the server reported a failure, so its own status code is
                // returned.
                approvalsCallBack.onResult(null, false, workflowItemResponse.getStatusCode());
            }
        } else {
            approvalsCallBack.onResult(null, false, networkResponse.getStatusCode());
        }
    }
}
