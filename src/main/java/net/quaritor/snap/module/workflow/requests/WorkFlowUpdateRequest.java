/*
 * Sends a workflow item update to the server once its pending attachments are uploaded.
 * submitUpdate stores the caller's callback and calls sendWorkFlowRequest, which builds the full
 * NetworkRequest (method, auth type, URL, headers, JSON body) but does not send it. Instead it
 * wraps the request in a WorkFlowS3UploadRequest and hands it to WorkFlowS3UploadManager. When the
 * uploads finish, onAssetUploadResult executes the stored request as PUT or POST with this object
 * as the NetworkCallback, and onSuccess or onFailure report the outcome to the stored callback.
 * The callback is a single field, so a second submitUpdate before the first finishes sends both
 * results to the newer callback.
 */
package net.quaritor.snap.module.workflow.requests;

import com.google.inject.Inject;

import app.network.AuthType;
import app.network.EnvironmentConfig;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;

import app.workflow.model.WorkflowRequestParams;

import response.WorkFlowUpdateResponse;

import records.AppRecordData;

import access.AccessType;

import room.entities.AppElementAccess;

import preferences.AppSharedPreferences;

import callbacks.WorkFlowAssetUploadCallback;
import callbacks.WorkFlowUpdateCallback;

import net.quaritor.snap.database.AppElementsAccessTypeDaoHelper;
import net.quaritor.snap.module.workflow.parsers.WorkFlowCreateRequestParser;
import net.quaritor.snap.module.workflow.requests.s3.WorkFlowS3UploadManager;
import net.quaritor.snap.module.workflow.requests.s3.WorkFlowS3UploadRequest;
import net.quaritor.snap.module.workflow.utils.WorkflowNetworkUtils;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;

import workflow.models.UpdateViewRequest;

public class WorkFlowUpdateRequest implements NetworkCallback, WorkFlowAssetUploadCallback {

    private final AppElementsAccessTypeDaoHelper daoHelper;
    private final WorkFlowS3UploadManager s3UploadManager;
    private final WorkFlowCreateRequestParser requestParser;
    private final GsonHelper gsonHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final WorkflowNetworkUtils networkUtils;
    private final NetworkHelper networkHelper;

    /**
     * Set by submitUpdate before any request is built; every result path (asset failure, HTTP
     * failure, parsed response) reports through it.
     */
    WorkFlowUpdateCallback updateCallback;

    private boolean isApprover;

    WorkflowRequestParams requestParams;

    /**
     * Guice constructor injection; every update this instance sends shares these collaborators.
     */
    @Inject
    WorkFlowUpdateRequest(GsonHelper gsonHelper,
                          AppSharedPreferences appSharedPreferences,
                          NetworkHelper networkHelper,
                          WorkFlowCreateRequestParser workFlowRequestParser,
                          WorkFlowS3UploadManager workFlowS3UploadManager,
                          WorkflowNetworkUtils workflowNetworkUtils,
                          AppElementsAccessTypeDaoHelper appElementsAccessTypeDaoHelper
    ) {
        this.gsonHelper = gsonHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.networkHelper = networkHelper;
        this.requestParser = workFlowRequestParser;
        this.s3UploadManager = workFlowS3UploadManager;
        this.networkUtils = workflowNetworkUtils;
        this.daoHelper = appElementsAccessTypeDaoHelper;
    }


    /**
     * The branch depends on whether an entity id is present. Without one, the request targets a
     * public environment with no element id. With one, the access record stored for that element
     * decides the path and auth.
     */
    private void sendWorkFlowRequest(WorkflowRequestParams workFlowRequestsParams,
                                     AppRecordData appRecordDataUpdated,
                                     AppRecordData appRecordDataOld, boolean isApprover) {
        final String deviceId = workFlowRequestsParams.getDeviceId();
        final String appElementId = workFlowRequestsParams.getEntityId();
        // Default query suffix; only non-approvers replace it, in either branch.
        String resubmitString = "/?appVersionId=";

        if (null == appElementId) {
            NetworkRequest networkRequest = new NetworkRequest();
            networkRequest.setEnvironmentConfig(new EnvironmentConfig(
                    workFlowRequestsParams.getAppId(),
                    workFlowRequestsParams.getEnvironmentId(), "", "", AccessType.Public));
            networkRequest.setAuthType(AuthType.User);
            this.isApprover = isApprover;
            // Without an entity id, approvers send PUT to .../items/{sysId}/?appVersionId={v} and
            // others POST to the resubmit endpoint. Example: type 7, item 42, version 3,
            // non-approver gives baseUrl +
            // device/workFlowItemTypes/7/items/42/resubmit?appVersionId=3.
            if (isApprover) {
                networkRequest.setHttpMethod(HttpMethod.PUT);
            } else {
                networkRequest.setHttpMethod(HttpMethod.POST);
                resubmitString = "/resubmit?appVersionId=";
            }

            /*Adding additional headers*/
            networkUtils.addHeaders(networkRequest, deviceId);

            String urlBuilder = appSharedPreferences.getBaseUrl(deviceId) + "device/workFlowItemTypes/" + workFlowRequestsParams.getWorkFlowItemTypeId() +
                    "/items/" +
                    workFlowRequestsParams.getWorkflowItemSysId() +
                    resubmitString +
                    workFlowRequestsParams.getAppVersion();
            networkRequest.setUrl(urlBuilder);
            networkRequest.setDeviceId(workFlowRequestsParams.getDeviceId());
            // No view id is passed in this branch; the entity branch passes the params' view id.
            final UpdateViewRequest request = requestParser.buildUpdateRequest(appRecordDataUpdated, appRecordDataOld, null);
            networkRequest.setBody(gsonHelper.toJson(request));
            // Passing this as the asset callback is what brings the prepared request back to
            // onAssetUploadResult after the uploads.
            WorkFlowS3UploadRequest workFlowS3UploadRequest = new WorkFlowS3UploadRequest(workFlowRequestsParams, this, null, networkRequest);
            // The manager reads the attachments from the create-request form of the body, so the
            // server call waits for any pending attachment uploads; with none pending the callback
            // fires at once.
            s3UploadManager.submitRequest(request.toCreateRequest(), workFlowS3UploadRequest);
        } else {
            // The record is dereferenced when the environment config is built just below, so one
            // must exist for this device, app and element.
            AppElementAccess appElementAccess = daoHelper.getAppElementAccess(deviceId, workFlowRequestsParams.getAppId(), appElementId);
            NetworkRequest networkRequest = new NetworkRequest();
            networkRequest.setEnvironmentConfig(new EnvironmentConfig(
                    workFlowRequestsParams.getAppId(), workFlowRequestsParams.getEnvironmentId(), "", appElementId, AccessType.Companion.fromValue(appElementAccess.getAccessType())));
            networkRequest.setHttpMethod(HttpMethod.PUT);
            String itemTypesPath = "device/workFlowItemTypes/";
            networkRequest.setAuthType(AuthType.User);
            this.isApprover = isApprover;

            String urlBuilder;
            // Path prefix and auth by access type: Public uses Device auth and public/device/...,
            // Private uses User auth and v3/device/..., and any other value keeps User auth and
            // device/....
            if (workFlowRequestsParams.getAccessType() == AccessType.Public.getValue()) {
                networkRequest.setAuthType(AuthType.Device);
                urlBuilder = "public/device/workFlowItemTypes/";
            } else {
                urlBuilder = "device/workFlowItemTypes/";
            }
            if (workFlowRequestsParams.getAccessType() == AccessType.Private.getValue()) {
                networkRequest.setAuthType(AuthType.User);
                urlBuilder = "v3/device/workFlowItemTypes/";
            }
            // approvers always use the plain device path, others the access-type specific one
            if (isApprover) {
                // Forces User auth even when the Public case chose Device auth; approvers also
                // keep the default /?appVersionId= suffix.
                networkRequest.setAuthType(AuthType.User);
            } else {
                // Non-approvers drop the slash before the query. Example: private access gives
                // baseUrl + v3/device/workFlowItemTypes/7/items/42?appVersionId=3.
                resubmitString = "?appVersionId=";
                itemTypesPath = urlBuilder;
            }

            /*Adding additional headers*/
            networkUtils.addHeaders(networkRequest, deviceId);


            urlBuilder = appSharedPreferences.getBaseUrl(deviceId) + itemTypesPath +
                    workFlowRequestsParams.getWorkFlowItemTypeId() +
                    "/items/" +
                    workFlowRequestsParams.getWorkflowItemSysId() +
                    resubmitString +
                    workFlowRequestsParams.getAppVersion();
            networkRequest.setUrl(urlBuilder);
            networkRequest.setDeviceId(workFlowRequestsParams.getDeviceId());
            final UpdateViewRequest request = requestParser.buildUpdateRequest(appRecordDataUpdated, appRecordDataOld, workFlowRequestsParams.getViewId());
            networkRequest.setBody(gsonHelper.toJson(request));
            WorkFlowS3UploadRequest workFlowS3UploadRequest = new WorkFlowS3UploadRequest(workFlowRequestsParams, this, null, networkRequest);
            s3UploadManager.submitRequest(request.toCreateRequest(), workFlowS3UploadRequest);
        }
    }

    /**
     * Called by the upload manager when all assets are uploaded or the first one fails. On success
     * the stored request is dispatched by its method, and only PUT and POST are built above. On
     * failure only the error code reaches the caller; the message and asset id are not passed on.
     */
    @Override
    public void onAssetUploadResult(boolean isSuccess, int errorCode, String errorMessage, String assetId, WorkFlowS3UploadRequest workFlowS3UploadRequest) {
        if (isSuccess) {
            NetworkRequest networkRequest = workFlowS3UploadRequest.getNetworkRequest();

            if (HttpMethod.PUT == networkRequest.getHttpMethod()) {
                networkHelper.executePut(networkRequest, this);
            } else if (HttpMethod.POST == networkRequest.getHttpMethod()) {
                networkHelper.executePost(networkRequest, this);
            }

        } else {
            //return error.
            updateCallback.onUpdateWorkFlowRequestResult(false, errorCode);
        }
    }


    public void submitUpdate(WorkflowRequestParams workFlowRequestsParams,
                             AppRecordData appRecordData,
                             AppRecordData appRecordDataOld,
                             WorkFlowUpdateCallback workFlowUpdateRequestCallBack,
                             boolean isApprover) {
        this.updateCallback = workFlowUpdateRequestCallBack;
        this.requestParams = workFlowRequestsParams;
        sendWorkFlowRequest(workFlowRequestsParams, appRecordData, appRecordDataOld, isApprover);
    }


    @Override
    public void onFailure(NetworkResponse networkResponse) {
        // Reports the HTTP status code as the error code of a failed update.
        updateCallback.onUpdateWorkFlowRequestResult(false, networkResponse.getStatusCode());
    }

    @Override
    public void onSuccess(NetworkResponse networkResponse) {

        // A completed HTTP call can still be a failed update: the success flag and error code come
        // from the parsed body, not the status.
        WorkFlowUpdateResponse update = gsonHelper.fromJson(networkResponse.getBody(), WorkFlowUpdateResponse.class);
        updateCallback.onUpdateWorkFlowRequestResult(update.isSuccess(), update.getErrorCode());
    }
}
