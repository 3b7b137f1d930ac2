/*
 * Sends one approval action (action, comment, signature and asset fields) to the workflow server
 * as a JSON POST and reports the outcome through a WorkFlowActionCallBack. If the params carry a
 * file name, the signature executor is initialized first and the POST goes out only from its
 * upload callback after a successful upload; otherwise the POST is sent at once. The instance is
 * itself the network callback, so the action callback stored by requestAction is shared state read
 * later by onSuccess and onFailure. A call to requestAction before an earlier one has answered
 * replaces that stored callback.
 */
package net.quaritor.snap.module.workflow.inbox;

import com.google.inject.Inject;

import access.AccessType;
import action.WorkFlowActionResponse;
import callbacks.WorkFlowActionCallBack;
import callbacks.WorkFlowS3UploadCallback;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;
import app.network.AuthType;
import app.network.EnvironmentConfig;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import params.WorkFlowInboxParams;
import payload.WorkFlowActionBody;
import payload.WorkFlowAsset;
import preferences.AppSharedPreferences;

public class ActionRequester implements NetworkCallback {
    private final GsonHelper gsonHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final NetworkHelper networkHelper;
    private final WorkFlowSignatureActionExecutor signatureActionExecutor;
    /**
     * Null until requestAction runs; onSuccess and onFailure read it, so they rely on
     * requestAction having been called first.
     */
    private WorkFlowActionCallBack actionCallBack;

    @Inject
    ActionRequester(GsonHelper gsonHelper, AppSharedPreferences appSharedPreferences, NetworkHelper networkHelper, WorkFlowSignatureActionExecutor workFlowSignatureActionExecutor) {
        this.gsonHelper = gsonHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.networkHelper = networkHelper;
        this.signatureActionExecutor = workFlowSignatureActionExecutor;
    }

    /**
     * The URL has the form base +
     * "device/workFlowItemTypes/{itemTypeId}/approvals/{approvalSysId}/action/?appVersionId={appVersion}",
     * with each value concatenated as is and not encoded.
     */
    private NetworkRequest buildRequest(WorkFlowInboxParams workFlowInboxParams) {
        NetworkRequest networkRequest = new NetworkRequest();
        // Only app and environment ids are set here; the other two config strings are empty and
        // access is Public.
        networkRequest.setEnvironmentConfig(new EnvironmentConfig(workFlowInboxParams.getAppId(), workFlowInboxParams.getEnvironmentId(), "", "", AccessType.Public));
        networkRequest.setAuthType(AuthType.User);
        networkRequest.setHttpMethod(HttpMethod.POST);
        String baseUrl = appSharedPreferences.getBaseUrl(workFlowInboxParams.getDeviceId());
        String formGetUrl = baseUrl + "device/workFlowItemTypes/";
        networkRequest.setUrl(formGetUrl + workFlowInboxParams.getWorkFlowItemTypeId() + "/approvals/" + workFlowInboxParams.getWorkflowApprovalSysId() + "/action/?appVersionId=" + workFlowInboxParams.getAppVersion());
        networkRequest.setDeviceId(workFlowInboxParams.getDeviceId());
        WorkFlowActionBody workFlowActionBody = new WorkFlowActionBody();
        workFlowActionBody.setAction(workFlowInboxParams.getAction());
        workFlowActionBody.setComment(workFlowInboxParams.getComment());
        workFlowActionBody.setSignature(workFlowInboxParams.getSignature());
        workFlowActionBody.setAssetName(workFlowInboxParams.getAssetName());
        workFlowActionBody.setSignatureId(workFlowInboxParams.getSignatureId());
        workFlowActionBody.setAssetVersion(workFlowInboxParams.getAssetVersion());
        // The body is the WorkFlowActionBody serialized by gsonHelper, so only the six fields set
        // above come from the params.
        networkRequest.setBody(gsonHelper.toJson(workFlowActionBody));
        return networkRequest;
    }

    public void requestAction(final WorkFlowInboxParams workFlowInboxParams, final WorkFlowActionCallBack workFlowActionCallBack) {
        this.actionCallBack = workFlowActionCallBack;
        String fileName = workFlowInboxParams.getFileName();
        // A null or empty file name skips the upload and takes the direct POST below.
        if (fileName != null && !fileName.isEmpty()) {
            signatureActionExecutor.initialize(workFlowInboxParams, new WorkFlowS3UploadCallback() {
                @Override
                public void onS3UploadResult(boolean isSuccess, int errorCode, String errorMessage, String assetId) {
                    if (isSuccess) {
                        String filename = workFlowInboxParams.getFileName();
                        // Takes the text after the last dot, e.g. "sign.png" gives "png"; with no
                        // dot lastIndexOf returns -1, so the start index is 0 and the whole name,
                        // e.g. "sign", is used.
                        String extension = filename.substring(filename.lastIndexOf(".") + 1);
                        WorkFlowAsset workFlowAsset = new WorkFlowAsset(assetId, extension);
                        workFlowInboxParams.setAsset(workFlowAsset);
                        // ActionRequester.this is needed because a bare this here would be the
                        // anonymous upload callback, not the NetworkCallback.
                        networkHelper.sendPostRequest(buildRequest(workFlowInboxParams), ActionRequester.this);
                    } else {
                        // An upload failure is reported with the fixed code 1101; the upload's own
                        // errorCode and errorMessage are not passed on.
                        workFlowActionCallBack.onRequestActionResult(false, 1101);
                    }
                }
            });

        } else {
            networkHelper.sendPostRequest(buildRequest(workFlowInboxParams), this);
        }
    }

    @Override
    public void onFailure(NetworkResponse networkResponse) {

        // Failures carry the HTTP status code from the response.
        actionCallBack.onRequestActionResult(false, networkResponse.getStatusCode());
    }

    @Override
    public void onSuccess(NetworkResponse networkResponse) {
        // Success needs an HTTP 200 with a body and, after parsing, a server status of 200 plus
        // the success flag; any other case reports failure with the relevant status code.
        if (networkResponse.getStatusCode() == 200 && networkResponse.getBody() != null) {
            WorkFlowActionResponse workflowActionResponse = gsonHelper.fromJson(networkResponse.getBody(), WorkFlowActionResponse.class);
            if (workflowActionResponse.getStatusCode() == 200 && workflowActionResponse.isSuccess()) {
                // Code 0 marks success.
                actionCallBack.onRequestActionResult(true, 0);
            } else {
                actionCallBack.onRequestActionResult(false, workflowActionResponse.getStatusCode());
            }
        } else {
            actionCallBack.onRequestActionResult(false, networkResponse.getStatusCode());
        }
    }
}
